/*
 * Fragment version of the circle screen: a header and a tab strip over a ViewPager of three pages,
 * plus a drop-down search panel and the network search behind it. Most state is static (header,
 * tabs, pager, host activity, popup, anchor view, query text), so the static methods
 * showSearchHead and search can be called without an instance, but only after onCreate and
 * onCreateView have set those fields. A search posts the query on a background thread; the static
 * handler then either shows a failure toast or opens CircleSearchResultActivity with the parsed
 * results and the query. onDestroy clears the shared lists and drops the popup so the next call
 * builds it again.
 */
package com.dradalio.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ViewPagerFragmentPagerAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.HeaderLayout.HeaderStyle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 圈子的主类
 */
@SuppressLint("InflateParams")
public class CircleClassFragment extends Fragment {

    public static HeaderLayout headerLayout;
    private View layoutView;
    public static ConsumingPagerSlidingTabStrip mTabs;
    public static List<LazyLoadBaseFragment> fragments = new ArrayList<LazyLoadBaseFragment>();
    private String[] TITLES = {"热门的圈子", "附近的圈子", "我的"};
    public static ViewPager mViewPager;
    private ViewPagerFragmentPagerAdapter adapter = null;
    /**
     * The host activity. It is the context for the popup, dialogs, toasts and the result Intent,
     * and it is set in onCreate.
     */
    public static Activity mContext;
    private final String mPageName = "CircleClassFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before showSearchHead or search, because both read mContext.
        mContext = getActivity();
        AppManager.getInstance().addActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.circle_mainactivity, container, false);
        findViewById(layoutView);
        initView();
        return layoutView;
    }

    private void findViewById(View view) {
        headerLayout = (HeaderLayout) view.findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderStyle.DEFAULT_TITLE);
        // An invisible-by-role anchor view; the search popup drops down directly below it.
        flag = view.findViewById(R.id.flag);
        mTabs = (ConsumingPagerSlidingTabStrip) view.findViewById(R.id.mtabs);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
    }

    protected void initView() {
        /* 获得手机屏幕分辨率 */
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, -2));
        headerLayout.setTilte("圈子");

        // Unlike the activity version, the list is not cleared here; it is emptied only in
        // onDestroy.
        fragments.add(new CircleHotFragment());
        fragments.add(new CircleNearFragment());
        fragments.add(new CircleInfoFragment());

        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        // Uses the host activity's fragment manager, not this fragment's child manager, to hold
        // the page fragments.
        adapter = new ViewPagerFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragments, TITLES);
        mViewPager.setAdapter(adapter);
        mTabs.setViewPager(mViewPager);
        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.color.white);
        mTabs.setDividerColorResource(R.color.main_color);
        mTabs.setIndicatorHeight(dip2px(getActivity(), 3));
        mTabs.setIndicatorColorResource(R.color.main_color);
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Built lazily on the first showSearchHead call and reused on later calls until onDestroy sets
     * it back to null.
     */
    private static PopupWindow popupWindow;
    private static View flag;

    /**
     * @Title: showSearchHead
     * @Description: 显示搜索的头部
     * @return: void
     */
    @SuppressWarnings("unused")
    public static void showSearchHead() {
        // Builds the view, its listeners and the popup only once. Later calls skip to showing the
        // existing popup.
        if (popupWindow == null) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_circle_search_head, null);
            final EditText et = (EditText) view.findViewById(R.id.et);
            Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
            final RelativeLayout re = (RelativeLayout) view.findViewById(R.id.search);
            btn_submit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty query does nothing and the panel stays open.
                    if (!TextUtils.isEmpty(et.getText().toString())) {
                        // Stored in the static field so the handler can pass the query text to the
                        // result screen.
                        content = et.getText().toString();
                        // Dismissing first runs the dismiss listener, which hides the keyboard,
                        // shows the header and tabs, and clears the text field, and only then
                        // starts the search.
                        popupWindow.dismiss();
                        search(content);
                    }
                }
            });
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A press outside the bounds of the search box closes the panel. Returning
                    // false leaves the event unconsumed, so child views still get it.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int[] l = new int[2];
                        re.getLocationInWindow(l);
                        int left = l[0];
                        int top = l[1];
                        int bottom = top + re.getHeight();
                        int right = left + re.getWidth();
                        if (event.getX() > left && event.getX() < right && event.getY() > top
                                && event.getY() < bottom) {
                            // 点击事件在区域内
                        } else {
                            popupWindow.dismiss();
                        }
                    }
                    return false;
                }
            });
            popupWindow = new PopupWindow(mContext);
            // A non-null background is what lets PopupWindow react to outside touches and the back
            // key.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(view);
            @SuppressWarnings("deprecation")
            int width = ViewGroup.LayoutParams.FILL_PARENT;
            popupWindow.setWidth(width);
            popupWindow.setHeight(width);
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding the keyboard needs the window token of the currently focused view; if
                    // nothing has focus, the step is skipped.
                    View focus = mContext.getCurrentFocus();
                    if (focus != null)
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    headerLayout.setVisibility(View.VISIBLE);
                    mTabs.setVisibility(View.VISIBLE);
                    et.setText("");
                }

            });
        }
        popupWindow.showAsDropDown(flag, 0, 0);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so it appears as the panel opens.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        popupWindow.update();
    }

    private static String content = "";
    /**
     * Receives results from the search thread. Message 0 closes the loading dialog and shows a
     * failure toast. Message 1 closes it and opens the result activity with the parsed map and the
     * query.
     */
    private static Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DialogManager.getInstance().cancelDialog();
                    CommonTools.showToast(mContext, R.string.fail_to_request);
                    break;

                case 1:
                    HashMap<String, ArrayList<CircleAndTopicModel>> map = (HashMap<String, ArrayList<CircleAndTopicModel>>) msg.obj;
                    Intent intent = new Intent(mContext, CircleSearchResultActivity.class);
                    Bundle data = new Bundle();
                    // The map's HashMap, ArrayList and CircleAndTopicModel types are all
                    // Serializable, which putSerializable requires.
                    data.putSerializable("map", map);
                    data.putString("content", content);
                    intent.putExtras(data);
                    DialogManager.getInstance().cancelDialog();
                    mContext.startActivity(intent);
                    break;
            }
        }
    };
    public static int which = 0;

    /**
     * If the network is down, it only shows a toast. Otherwise it shows a loading dialog and
     * starts a thread that posts a JSON body with the same text as both groupName and topicName,
     * flag "-1", and the user's uid and token.
     */
    public static void search(final String content) {
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            DialogManager.getInstance().createLoadingDialog(mContext, "搜索中...").show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("groupName", content);
                        json.put("topicName", content);
                        json.put("flag", "-1");
                        // This local variable shadows the parameter and holds the raw response
                        // text.
                        String content = JsonUtil.jsonDataPost(json.toString(),
                                Global.UrlApiCircle + "api/v2/groups/search", UserPreference.getInstance(mContext).getUid(),
                                UserPreference.getInstance(mContext).getToken());
                        System.out.println("===3===" + content);
                        // A response made only of digits is taken as a failure code (message 0).
                        // Any other response is parsed into the result map (message 1).
                        if (TextUtils.isDigitsOnly(content)) {
                            handler.sendEmptyMessage(0);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.obj = JsonUtil.getCircleToicSearchResult(content);
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            CommonTools.showToast(mContext, R.string.useless_network);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lists and views are static, so they are released here to keep the next instance from
        // inheriting old pages or the old popup.
        try {
            if (fragments != null)
                fragments.clear();
            if (mTabs != null)
                mTabs.removeAllViews();
            popupWindow = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        // Starts Umeng page timing under this fragment's name; onPause ends it.
        MobclickAgent.onPageStart(mPageName); // 统计页面
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
