/*
 * Shows a static introduction screen: onCreate registers the activity with AppManager, inflates
 * the layout, binds the header and sets it up as a title bar whose back button finishes the
 * activity. Page analytics start in onResume and end in onPause under a fixed page name.
 */
package com.dradalio.xiaoxin.myself;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能介绍
 *
 */
public class SetJieShaoActivity extends BaseActivity  {

    private HeaderLayout headerLayout;
    private final String mPageName = "SetJieShaoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.set_aboutxiaoxin);


        findViewById();
        initView();
    }


    @Override
    protected void findViewById() {
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);

    }

    @Override
    protected void initView() {
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
        // The header bar is stretched to the full screen width in pixels, read from the default
        // display; its height stays wrap-content.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setTilte("功能介绍");
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        });
        headerLayout.leftButtoClickListener();
    }

    /**
     * onPageStart here pairs with onPageEnd in onPause, so time on this page is recorded between
     * the two callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
