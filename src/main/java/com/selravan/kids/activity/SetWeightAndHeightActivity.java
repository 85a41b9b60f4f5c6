/*
 * Runs a five-step wizard (0 gender, 1 weight, 2 height, 3 relation, 4 nickname and phone) that
 * fills a UserInfo and returns it to the caller as the "userinfo" extra with RESULT_OK.
 * currentStep holds the active step, and onClick moves it forward or back through changeStep,
 * which hides the old step's views and shows the new one's. Views change with 200 ms alpha fades,
 * and the kid image moves with 500 ms translations. pxPerUnit is set in onCreate before initViews
 * so the ruler padding there can use it. pxToWeight and pxToHeight turn scroll offsets into kg and
 * cm.
 */
package com.selravan.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selravan.kids.R;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.DensityUtil;
import com.selravan.kids.extra.ToastUtil;
import com.selravan.kids.extra.filter.PhoneNumberFilter;
import com.selravan.kids.extra.bean.UserInfo;
import com.selravan.kids.extra.view.MyHorizontalScrollView;
import com.selravan.kids.extra.view.MyScrollView;
import com.selravan.kids.model.KeyValue;
import com.selravan.kids.adapter.RelationAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SetWeightAndHeightActivity extends BaseActivity implements View.OnClickListener {
    View           rootView;
    boolean        rootLayoutChanged;
    TextView       numberValueText;
    MyHorizontalScrollView weightScrollView;
    MyScrollView heightScrollView;
    private EditText       nickNameEdit;
    private EditText       phoneNumberEdit;

    View inputLayout;
    UserInfo userInfo;

    View saveButton;

    /**
     * Time in ms of the last click that isClickAllowed accepted. It starts at 0, so the first
     * click always passes.
     */
    private long  lastClickTime;

    Button preButton;
    Button nextButton;
    float  pxPerUnit; // how many px per kg/cm
    /**
     * kidStartX and kidOffsetY are the kid's resting translation for steps 1 and 3. kidTargetX and
     * kidTargetY are where it sits during step 2. kidLeftX and kidGenderY are the start point set
     * when a gender is tapped.
     */
    private float kidStartX;
    private float kidOffsetY;
    private float kidGenderY;
    private float kidLeftX;
    private float kidTargetX;
    private float kidTargetY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selravan_activity_setweightandheight);
        // Must run before initViews, because the height ruler padding there is computed from
        // pxPerUnit. At density 2 this is 14 px per unit.
        pxPerUnit = dpToPx(7f);

        initViews();
        initData();
    }

    /**
     * Scales by the display density, for example 7 dp at density 3.0 gives 21 px.
     */
    private float dpToPx(float dp) {
        return getResources().getDisplayMetrics().density * dp;
    }

    /**
     * converts a scroll offset in px to scale units, plus 5
     */
    int pxToWeight(int i) {
        // Adding 0.5 before the int cast rounds to the nearest unit for non-negative offsets. With
        // pxPerUnit 14, offset 490 gives 35.5, which becomes 35, plus 5 gives 40, the default
        // weight.
        return (int) ((i / pxPerUnit) + 0.5f) + 5;
    }

    /**
     * converts a scroll offset in px to a height in cm, counted down from 200
     */
    final int pxToHeight(int i) {
        // Larger offsets mean smaller heights. Offset 0 gives 200. With pxPerUnit 14, offset 840
        // gives 60.5, which becomes 60, so the height is 140, the default.
        return 200 - (int) ((i / pxPerUnit) + 0.5f);
    }

    private void initData() {

        // getStringExtra returns null if the caller sent no "imei". Height 140 and weight 40 are
        // what steps 1 and 2 display before the user scrolls.
        String imei = getIntent().getStringExtra("imei");
        userInfo = new UserInfo();
        userInfo.imei = imei;
        userInfo.height = 140;
        userInfo.weight = 40;

        // Uses integer division of the screen width. kidStartX uses the same formula as kidLeftX,
        // so the kid returns to the same x it had after the gender step.
        kidStartX = (AppState.screenWidth / 2) - DensityUtil.dip2px(this, 56f);
        kidOffsetY = DensityUtil.dip2px(this, 70f);
        kidTargetX = AppState.screenWidth / 2 - DensityUtil.dip2px(this, 110f);
        kidTargetY = DensityUtil.dip2px(this, 180f);
    }

    /**
     * Sets absolute translations rather than offsets, animating from wherever the view currently
     * is. A move started while another is running continues from that point.
     */
    private void moveKid(float x, float y) {
        ViewPropertyAnimator.animate(kidImageView).translationX(x).translationY(y).setDuration(500)
                .start();
    }

    private void initViews() {

        findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_bar_title_tv)).setText("宝贝资料");

        preButton = (Button) this.findViewById(R.id.pre_btn);
        preButton.setOnClickListener(this);

        nextButton = (Button) this.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        // ------------------------------- kid image
        kidImageView = (ImageView) findViewById(R.id.kid_iv);
        kidLeftX = AppState.screenWidth / 2 - DensityUtil.dip2px(getApplicationContext(), 56f);

        View tempView = findViewById(R.id.weight_iv);
        // Both sides are padded by half the screen width less the ruler margin and 31 dp, so
        // scroll offset 0 lines up the ruler's start at that point. The right side gets one more
        // pixel.
        int padding = AppState.screenWidth / 2 - (int) getResources().getDimension(
                R.dimen.selravan_weight_rule_margin) - DensityUtil.dip2px(getApplicationContext(), 31f);
        tempView.setPadding(padding, 0, padding + 1, 0);

        // ------------------------------step1: setWeight begin
        setWeightLayout = findViewById(R.id.setWeight_rl);

        weightScrollView = (MyHorizontalScrollView) findViewById(R.id.weight_hsv);
        // Posted rather than run now, so the initial scroll happens after onCreate returns and the
        // view can be laid out first.
        weightScrollView.post(new WeightScrollInitTask(this));

       // Top padding is 85 dp less five units and bottom is 251 dp less nine units, each rounded.
       // At density 2 (14 px per unit) that is 170 − 70 = 100 px on top and 502 − 126 = 376 px at
       // the bottom.
       findViewById(R.id.height_iv).setPadding(0 ,
                DensityUtil.dip2px(getApplicationContext(), 85f) - (int) (pxPerUnit * 5f + 0.5f),
                0, DensityUtil.dip2px(this, 251f) - (int) (pxPerUnit * 9f + 0.5f));

        setHeightLayout = findViewById(R.id.setHeight_rl);
        heightScrollView = (MyScrollView) findViewById(R.id.height_sv);
        heightScrollView.post(new HeightScrollInitTask(this));

        numberLayout = findViewById(R.id.setting_number_ll);
        numberValueText = (TextView) findViewById(R.id.setting_number_tv1);
         numberUnitText = (TextView) findViewById(R.id.setting_number_tv2);

        // -------------------------------step0: setGender begin
        genderLayout = findViewById(R.id.setGender_ll);

        girlImageView = findViewById(R.id.gender_girl_iv);
        girlImageView.setOnClickListener(this);

        boyImageView = findViewById(R.id.gender_boy_iv);
        boyImageView.setOnClickListener(this);

        // ---------------------------------step4: save

        inputLayout = findViewById(R.id.input_rl);
        nickNameEdit = (EditText) findViewById(R.id.nick_name_et);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_number_et);
        nickNameEdit.setFilters(new InputFilter[] {
                new PhoneNumberFilter()
        });

        saveButton = findViewById(R.id.title_save_btn);
        saveButton.setOnClickListener(this);

        rootView = findViewById(R.id.root);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));

        // ------------------step3: setRelation

        relationGridView = (GridView) findViewById(R.id.set_relation_gv);
        relationAdapter = new RelationAdapter(this);
        relationGridView.setAdapter(relationAdapter);
        relationDescText = (TextView) findViewById(R.id.set_relation_desc_tv);

        relationGridView.setOnItemClickListener(new RelationItemClickListener(this));

    }

    /**
     * Animates alpha from its current value to 0. A fade reversed mid-way continues from where it
     * is rather than jumping.
     */
    private void fadeOut(View view) {
        ObjectAnimator transparent = ObjectAnimator.ofFloat(view, "alpha", 0);
        transparent.addListener(new FadeOutListener(this, view));
        transparent.setDuration(200).start();
    }

    private void fadeIn(View view, long delay) {
        ObjectAnimator transparent = ObjectAnimator.ofFloat(view, "alpha", 1);
        // The delay is applied only when positive. Step 1 passes 300 so the number appears after
        // the weight layout has started to show.
        if (delay > 0) {
            transparent.setStartDelay(delay);
        }
        transparent.addListener(new FadeInListener(this, view));
        transparent.setDuration(200).start();
    }

    /**
     * Hiding and showing both start their animations at once, so the old step fades out while the
     * new one fades in.
     */
    private void changeStep(int old, int now) {
        hideStep(old);
        showStep(now);
    }

    /**
     * Each case has a matching case in hideStep that undoes it. Step 0 hides the nav buttons and
     * the number. Steps 1 and 2 move the shared number block and relabel it as kg or cm. Step 3
     * hides the kid and shows the relation grid. Step 4 shows the inputs and relabels the next
     * button.
     */
    private void showStep(int step) {
        switch (step) {
            case 0:

                showGenderStep();

                fadeOut(nextButton);
                fadeOut(preButton);

                fadeOut(numberLayout);
                break;
            case 1:

                fadeIn(setWeightLayout, 0);
                //display number
                RelativeLayout.LayoutParams numberParams = (RelativeLayout.LayoutParams) numberLayout.getLayoutParams();
                numberParams.topMargin = DensityUtil.dip2px(getApplicationContext(), 270f);
                // Places the number block 70 dp left of the screen centre and 270 dp from the top.
                // Step 2 moves it to 110 dp from the top and (screenWidth − 240 dp) / 2 from the
                // left.
                numberParams.leftMargin = AppState.screenWidth / 2
                        - DensityUtil.dip2px(this, 70f);
                numberLayout.setLayoutParams(numberParams);
                
                numberValueText.setText(String.valueOf(userInfo.weight));
                numberUnitText.setText("kg");
                fadeIn(numberLayout, 300);
                break;

            case 2:
                fadeIn(setHeightLayout, 0);
                moveKid(kidTargetX, kidTargetY);

                RelativeLayout.LayoutParams numberParams2 = (RelativeLayout.LayoutParams) numberLayout.getLayoutParams();
                numberParams2.topMargin = DensityUtil.dip2px(getApplicationContext(), 110f);
                numberParams2.leftMargin = (AppState.screenWidth - DensityUtil.dip2px(this, 240f)) / 2;
                numberLayout.setLayoutParams(numberParams2);
                
                numberValueText.setText(String.valueOf(userInfo.height));
                numberUnitText.setText("cm");
                fadeIn(numberLayout, 0);
                break;

            case 3:

                fadeOut(kidImageView);
                fadeOut(numberLayout);
                fadeIn(relationGridView, 0);

                relationDescText.setText("我是宝贝的");
                fadeIn(relationDescText, 0);

                break;
            case 4:

                fadeIn(inputLayout, 0);

                nextButton.setText("完成");
                break;

            default:

        }

    }

    /**
     * Only accepted clicks update lastClickTime, so taps are measured against the last accepted
     * one. With an accept at 1000 ms, a tap at 1400 is dropped and one at 1500 is accepted.
     */
    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return false;
        } else {
            lastClickTime = now;
            return true;
        }
    }

    /**
     * Both trimmed fields must be non-empty, and the phone must match the whole regex, since
     * String.matches needs a full match. Otherwise a toast is shown and the wizard stays open. On
     * success the selected relation's key and value are copied in before the result is set and the
     * activity finishes.
     */
    private void submit() {

        userInfo.nickName = nickNameEdit.getText().toString().trim();
        userInfo.phoneNumber = phoneNumberEdit.getText().toString().trim();

        if (!"".equals(userInfo.nickName) && !"".equals(userInfo.phoneNumber)) {
            if (userInfo.phoneNumber.matches(getString(R.string.selravan_regex_terminal_phonenumber))) {
                KeyValue rela = relationAdapter.getSelectedRelation();
                userInfo.relationValue = rela.value;
                userInfo.relationKey = rela.key;

                Intent i = new Intent();
                i.putExtra("userinfo", userInfo);
                setResult(RESULT_OK, i);
                finish();
            } else {
                ToastUtil.show(getApplicationContext(),
                        getString(R.string.selravan_error_phonenumber_input));
            }
        } else {
            ToastUtil.show(getApplicationContext(), getString(R.string.selravan_input_empty));
        }

    }

    /**
     * hideStep mirrors showStep. Leaving step 0 brings back the nav buttons, leaving 2 moves the
     * kid back to its resting spot, leaving 3 fades the kid back in, and leaving 4 restores the
     * next button label.
     */
    private void hideStep(int step) {
        switch (step) {
            case 0:

                hideGenderStep();
                fadeIn(nextButton, 0);
                fadeIn(preButton, 0);
                break;
            case 1:
                fadeOut(setWeightLayout);
                break;

            case 2:
                fadeOut(setHeightLayout);
                moveKid(kidStartX, kidOffsetY);
                break;

            case 3:
                fadeIn(kidImageView, 0);
                fadeOut(relationGridView);
                fadeOut(relationDescText);

                break;

            case 4:

                fadeOut(inputLayout);
                nextButton.setText("下一步");
                break;

            default:

        }

    }

    /**
     * Ranges over 0–4 in the paths shown, and changes only in onClick.
     */
    private int currentStep;

    /**
     * With gender 0 the girl image slides back to translationY 0 while the boy image fades in, and
     * the reverse for gender 1. The slide starts from the offset that hideGenderStep left on the
     * chosen image.
     */
    private void showGenderStep() {
        fadeIn(genderLayout, 0);

        kidImageView.setVisibility(View.INVISIBLE);
        if (userInfo.gender == 0) {
            girlImageView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(girlImageView, "translationY", 0).setDuration(500).start();
            fadeIn(boyImageView, 0);
        } else {
            boyImageView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(boyImageView, "translationY", 0).setDuration(500).start();
            fadeIn(girlImageView, 0);
        }
    }

    private void hideGenderStep() {
        fadeOut(genderLayout);
        girlImageView.setVisibility(View.INVISIBLE);
        boyImageView.setVisibility(View.INVISIBLE);
        kidImageView.setVisibility(View.VISIBLE);
        // The kid, placed at the tapped image's height by onClick, slides up to kidOffsetY. The
        // chosen image is then pre-shifted (−60 dp girl, −225 dp boy) so that returning to step 0
        // animates it back down to 0.
        ObjectAnimator.ofFloat(kidImageView, "translationY", kidOffsetY).setDuration(500).start();
        if (userInfo.gender == 0) {
            ViewHelper.setTranslationY(girlImageView, DensityUtil.dip2px(this, -60f));
        } else {
            ViewHelper.setTranslationY(boyImageView, DensityUtil.dip2px(this, -225f));
        }
    }
    
    ImageView             kidImageView;
    private View          setWeightLayout;
    private View          setHeightLayout;
    private View          genderLayout;
    private View          girlImageView;
    private View          boyImageView;
    private View          numberLayout;
    private TextView      numberUnitText;
    private GridView      relationGridView;

    private TextView      relationDescText;

    RelationAdapter       relationAdapter;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_left_iv) {
            this.finish();
        } else if (id == R.id.gender_girl_iv) {
            if (currentStep == 0 && isClickAllowed()) {
                userInfo.gender = 0;

                kidImageView.setImageResource(R.drawable.selravan_s_girl);
                //from kid left
                kidGenderY = DensityUtil.dip2px(getApplicationContext(), 130f);
                ViewHelper.setTranslationX(kidImageView, kidLeftX);
                ViewHelper.setTranslationY(kidImageView, kidGenderY);

                // Java evaluates arguments left to right, so changeStep gets the old step and then
                // the incremented one, for example (0, 1).
                changeStep(currentStep, ++currentStep);

            }
        } else if (id == R.id.gender_boy_iv) {
            if (currentStep == 0 && isClickAllowed()) {
                userInfo.gender = 1;

                kidImageView.setImageResource(R.drawable.selravan_s_boy);
                //from kid left
                kidGenderY = DensityUtil.dip2px(getApplicationContext(), 295f);
                ViewHelper.setTranslationX(kidImageView, kidLeftX);
                ViewHelper.setTranslationY(kidImageView, kidGenderY);

                changeStep(currentStep, ++currentStep);

            }
        } else if (id == R.id.pre_btn) {
            if (isClickAllowed()) {
                changeStep(currentStep, --currentStep);
            }
        } else if (id == R.id.next_btn) {
            if (isClickAllowed()) {
                if (currentStep == 4) {
                    submit();
                } else {
                    changeStep(currentStep, ++currentStep);
                }

            }
        } else if (id == R.id.title_save_btn) {
            submit();
        }
    }

}
