/*
 * Shows a news item's H5 page full-screen in an HTML5WebViewDetail. The url, picurl, title and
 * newsCode come from intent extras and are published as statics. On first creation the page URL is
 * loaded; on recreation the WebView state saved by onSaveInstanceState is restored instead. Each
 * creation also sends a PUT to the item's browsetimes endpoint, when the network is up, to add one
 * view. Lifecycle events are forwarded to the WebView and to Umeng analytics. The back key closes
 * the page, and the menu key toggles the WebView's share popup.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HTML5WebViewDetail;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * H5详情页webView act
 */
@SuppressLint("SetJavaScriptEnabled")
public class DetailNewsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each onCreate overwrites these statics, so after it they describe the most recently created
     * page, and instance points to that activity until it is destroyed.
     */
    public static DetailNewsActivity instance = null;
    public static String url = "";
    public static String picurl = "";
    public static String title = "";
    public static String newsCode = "";
    HTML5WebViewDetail mWebView;
    private final String mPageName = "DetailNewsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AppManager.getInstance().addActivity(DetailNewsActivity.this);
        // The WebView is created before setContentView because the content is the layout it
        // supplies.
        mWebView = new HTML5WebViewDetail(this);
        // 隐藏垂直滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        // 接收传递过来的url值
        Bundle b = this.getIntent().getExtras();
        url = b.getString("url");
        picurl = b.getString("picurl");
        title = b.getString("title");
        newsCode = b.getString("newsCode");
        // 第一次打开的时候,返回的是null 其他时候都不为null;
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            // Only a fresh start loads url; after recreation the restored history supplies the
            // page.
            mWebView.loadUrl(url);
        }

        setContentView(mWebView.getLayout());
        initView();
        // 更新浏览量+1
        updateBrowsetimes();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores WebView history and state for restoreState in the next onCreate.
        mWebView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page load still in progress once the activity is no longer visible.
        mWebView.stopLoading();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        super.onPause(); /** UMeng统计 */
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
        mWebView.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume(); /** UMeng统计 */
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        mWebView.onResume();
    }

    // 浏览量+1
    private void updateBrowsetimes() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // For newsCode "abc" this yields Global.UrlApi + "api/v2/news/abc/browsetimes".
            String uri = Global.UrlApi + "api/v2/news/" + newsCode + "/browsetimes";
            JSONObject jsonObject = new JSONObject();
            try {
                AsyncHttpClient client = new AsyncHttpClient();
                // The stored access token and user id go in as request headers.
                client.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
                client.addHeader("Uid", UserPreference.getInstance(this).getUid());

                Header[] headers = { new BasicHeader("Host", "api.school-portal.example") };

                client.put(DetailNewsActivity.this, uri, headers, new StringEntity(jsonObject.toString(),
                        "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {

                    @Deprecated
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                    }

                    @Deprecated
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                        super.onFailure(statusCode, headers, error, content);

                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 销毁WebView
    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        // Clears the static only if it still points to this page, so destroying an older page does
        // not clear a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // 重写onKeyDown，点击手机返回按钮时直接关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down finishes at once and consumes the event instead of letting the WebView
        // go back in its history.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }

    // 菜单键用于打开或关闭分享弹窗
    @SuppressLint("NewApi")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // If the share popup is showing, the menu key hides it. Otherwise, including before
            // the popup has ever been made, it sets flag to false and clicks the share button to
            // open it.
            if (mWebView.popupWindow != null) {
                if (mWebView.popupWindow.isShowing()) {
                    mWebView.popupWindow.dismiss();
                } else {
                    mWebView.flag = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mWebView.share_popup_btn.callOnClick();
                    } else {
                        mWebView.share_popup_btn.performClick();
                    }
                }
            } else {
                mWebView.flag = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mWebView.share_popup_btn.callOnClick();
                } else {
                    mWebView.share_popup_btn.performClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false keeps the system options menu from showing, so the menu key only acts on
        // the share popup.
        return false;
    }

}
