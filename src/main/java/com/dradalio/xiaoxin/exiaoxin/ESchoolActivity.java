/*
 * Shows a school's H5 introduction page in an ESchoolWebView titled with the schoolName extra. It
 * builds the URL from Global.UrlApi and the schoolId extra and keeps it in a public static. The
 * page loads on first creation, and the WebView state is restored after recreation. Pause, resume
 * and stop are forwarded to the WebView. Umeng page start is reported in onResume, and page end
 * and pause in onDestroy.
 */
package com.dradalio.xiaoxin.exiaoxin;

import com.dradalio.xiaoxin.config.Global;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.view.ESchoolWebView;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @description h5学校详情webView页面
 */
public class ESchoolActivity extends Activity {
    private ESchoolWebView webView;
    public static String url = "";
    private final String mPageName = "ESchoolActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        webView = new ESchoolWebView(ESchoolActivity.this, getIntent().getStringExtra("schoolName"),
                "最新的学校介绍、学校新闻、师资力量、学校通知", "");
        // 根据传递过来的schoolId拼接url
        url = Global.UrlApi + "view/wap/index.html?schoolId=" + getIntent().getStringExtra("schoolId");

        // 第一次打开的时候,返回的是null 其他时候都不为null;
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(url);
        }
        setContentView(webView.getLayout());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.stopLoading();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        webView.onResume();
        /** UMeng统计 */
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    // 销毁WebView
    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
        /** UMeng统计 */
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
