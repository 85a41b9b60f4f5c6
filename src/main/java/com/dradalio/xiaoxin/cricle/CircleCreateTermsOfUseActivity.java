/*
 * Activity that shows the circle service agreement in an ESchoolWebView. On a fresh start it loads
 * the agreement page from the API host; after re-creation it restores the saved web state instead.
 * The web view's pause, resume, stop and destroy calls follow the activity's lifecycle, and page
 * and session timing go to Umeng analytics.
 */
package com.dradalio.xiaoxin.cricle;

import com.dradalio.xiaoxin.config.Global;
import android.annotation.SuppressLint;
import android.os.Bundle;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.view.ESchoolWebView;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: 创建圈子时跳转到使用条款
 */
public class CircleCreateTermsOfUseActivity extends BaseActivity {

    private ESchoolWebView webView;
    private final String mPageName = "CircleCreateTermsOfUseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The wrapper takes the title texts and builds its own layout, which becomes the content
        // view below.
        webView = new ESchoolWebView(this, "使用条款", "E校信圈子服务协议", "");
        // A saved state means re-creation, such as after rotation, so the earlier page and history
        // are restored instead of loading the page again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(Global.UrlApi + "data/file/group/serviceAgreement.html");
        }
        setContentView(webView.getLayout());
    }

    /**
     * Left empty because all views come from the web view wrapper created in onCreate.
     */
    @Override
    protected void findViewById() {
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the web view state into the same Bundle that onCreate reads on re-creation.
        webView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page load that is still running once the activity is no longer visible.
        webView.stopLoading();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
