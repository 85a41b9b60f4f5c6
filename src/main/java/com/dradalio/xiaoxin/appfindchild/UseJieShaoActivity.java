/*
 * Shows the guide page at Global.UrlApi + "file/child/" in a UseJieShaoWebView, which supplies the
 * content layout. The activity passes its lifecycle events to the view and reports page and
 * session events to Umeng.
 */
package com.dradalio.xiaoxin.appfindchild;

import com.dradalio.xiaoxin.config.Global;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.view.UseJieShaoWebView;
import com.umeng.analytics.MobclickAgent;

public class UseJieShaoActivity extends Activity {
	private UseJieShaoWebView webView;
	private final String mPageName = "UseJieShaoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		webView = new UseJieShaoWebView(this);
		// When the activity is recreated, the WebView restores its saved history and page from the
		// bundle instead of loading the URL again.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			System.out.println("Global.UseJieShaoUrl---------" + Global.UrlApi + "file/child/");
			webView.loadUrl(Global.UrlApi + "file/child/");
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

	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
		webView.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy, and the Umeng page and session are
		// ended here instead of in onPause.
		webView.destroy();
		super.onDestroy();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
