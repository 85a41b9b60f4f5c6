/*
 * Full-screen activity that shows the circle screen: a header with a back button, plus three
 * tabbed pages for hot circles, nearby circles and the user's own. onCreate runs in a fixed order:
 * it removes the title bar, registers with AppManager, inflates the layout, finds the views, and
 * then wires the ViewPager, its adapter and the tab strip to one shared fragment list. The pause
 * and resume hooks report the session to Umeng analytics.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ViewPagerFragmentPagerAdapter;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.view.ConsumingPagerSlidingTabStrip;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.HeaderLayout.HeaderStyle;
import com.dradalio.xiaoxin.view.HeaderLayout.onLeftButtonClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CircleClassActivity extends FragmentActivity {

    private HeaderLayout headerLayout;
    private ConsumingPagerSlidingTabStrip mTabs;
    /**
     * Tab titles, in the same order as the fragments added in initView; the adapter pairs them by
     * index.
     */
    private String[] TITLES = {"热门的圈子", "附近的圈子", "我的"};
    /**
     * Static, so the list outlives any one activity instance. initView clears it before refilling,
     * so that re-creating the activity leaves three pages rather than six.
     */
    public static List<LazyLoadBaseFragment> fragments = new ArrayList<LazyLoadBaseFragment>();
    /**
     * Static and replaced on every onCreate, so it always points at the pager of the most recently
     * created instance.
     */
    public static ViewPager mViewPager;
    private ViewPagerFragmentPagerAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.circle_activity);
        // initView uses the views found here, so the two calls must stay in this order.
        findViewById();
        initView();
    }

    protected void findViewById() {
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderStyle.TITLE_LEFT);
        mTabs = (ConsumingPagerSlidingTabStrip) findViewById(R.id.mtabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    protected void initView() {
        /* 获得手机屏幕分辨率 */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        // Sets the header bar's width to the full screen width in pixels, with height wrapping its
        // content.
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setLeftClickListener(new onLeftButtonClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        // Sets the header's left-button handling, which finishes the activity.
        headerLayout.leftButtoClickListener();
        headerLayout.setTilte("圈子");
        fragments.clear();
        fragments.add(new CircleHotFragment());
        fragments.add(new CircleNearFragment());
        fragments.add(new CircleInfoFragment());

        // Converts 4dp to pixels for the gap between pages; at density 2.0 this is 8px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);
        adapter = new ViewPagerFragmentPagerAdapter(getSupportFragmentManager(), fragments, TITLES);
        mViewPager.setAdapter(adapter);
        mTabs.setViewPager(mViewPager);
        // The tab strip also receives the fragment list itself, not only the pager.
        mTabs.addFragmentsLsit(fragments);
        mTabs.setBackgroundResource(R.color.white);
        mTabs.setDividerColorResource(R.color.main_color);
        // Indicator height is 3dp; at density 3.0 this is dip2px(3) = (int)(9.5) = 9px.
        mTabs.setIndicatorHeight(dip2px(this, 3));
        mTabs.setIndicatorColorResource(R.color.main_color);
    }

    /**
     * Multiplies dp by screen density and adds 0.5 before truncating, so the result rounds to the
     * nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
