/*
 * Activity that registers itself with AppManager, then shows a full-screen WebView with JavaScript
 * on; it loads no URL itself.
 */
package com.dradalio.xiaoxin.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dradalio.xiaoxin.AppManager;

/**
 * 没有装手表的应用时打开的网页界面(FindActivity)。
 */
public class MengWebView extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
	}
}
