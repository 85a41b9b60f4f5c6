/*
 * Builds a vertical layout with a header bar above this web view, which fills the rest of the
 * height, so callers put getLayout() on screen rather than the web view itself. The constructor
 * stores title, desc and imgUrl. When the context is an Activity, it wires the header's back
 * button to finish that Activity. It also turns on JavaScript and DOM storage and keeps link loads
 * inside this view.
 */
package com.dradalio.xiaoxin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dradalio.xiaoxin.view.HeaderLayout.HeaderStyle;

/**
 * 带标题栏的网页：标题栏显示 title，返回键关闭所在页面；desc、imgUrl 是这一页的简介和配图。
 * getLayout() 是放进 setContentView 的外层布局。
 */
public class ESchoolWebView extends WebView {

	private LinearLayout layout;
	public String title;
	public String desc;
	public String imgUrl;

	@SuppressLint("SetJavaScriptEnabled")
	public ESchoolWebView(final Context context, String title, String desc, String imgUrl) {
		super(context);
		this.title = title;
		this.desc = desc;
		this.imgUrl = imgUrl;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		HeaderLayout header = new HeaderLayout(context);
		header.init(HeaderStyle.TITLE_LEFT);
		// A null title is shown as empty text.
		header.setTilte(title == null ? "" : title);
		// Only an Activity context can be finished, so any other context leaves the back button
		// with no listener.
		if (context instanceof Activity) {
			header.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
				@Override
				public void onClick() {
					((Activity) context).finish();
				}
			});
			// setLeftClickListener only stores the listener; this call binds it to the button.
			header.leftButtoClickListener();
		}
		layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 gives the web view all the space below the header.
		layout.addView(this, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps navigation inside this view
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	public LinearLayout getLayout() {
		return layout;
	}
}
