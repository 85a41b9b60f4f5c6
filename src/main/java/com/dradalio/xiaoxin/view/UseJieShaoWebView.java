/*
 * WebView for the usage guide, with JavaScript enabled and a plain WebViewClient so links load
 * inside the view. It is wrapped in a vertical LinearLayout that callers put on screen through
 * getLayout.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * 使用介绍的网页: 链接在本页内打开; getLayout() 是包着它的布局, 作为界面的内容。
 */
public class UseJieShaoWebView extends WebView {

	private LinearLayout layout;

	public UseJieShaoWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The view adds itself to its own wrapper here, so it already has a parent; other layouts
		// must take getLayout(), not this view.
		layout.addView(this, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public LinearLayout getLayout() {
		return layout;
	}
}
