/*
 * Wraps this web view in a FrameLayout together with a hidden container that lies over it, so a
 * page's fullscreen video can replace the page. The chrome client stores the view and callback
 * from onShowCustomView and swaps visibility between the container and the web view.
 * onHideCustomView reverses that swap. A non-null customView marks fullscreen as active. Callers
 * attach getLayout() instead of this view.
 */
package com.dradalio.xiaoxin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 播放网页视频的 WebView：开启脚本和存储，链接在本页内打开；网页要求全屏时把视频视图盖在页面上，
 * 退出全屏时移走。getLayout() 是放进 setContentView 的外层布局。
 */
public class HTML5WebView extends WebView {

	private FrameLayout layout;
	private FrameLayout customViewContainer;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	@SuppressLint("SetJavaScriptEnabled")
	public HTML5WebView(Context context) {
		super(context);
		layout = new FrameLayout(context);
		customViewContainer = new FrameLayout(context);
		customViewContainer.setVisibility(View.GONE);
		layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added second, the container draws above the web view whenever it is visible.
		layout.addView(customViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		// Wide viewport with overview mode lays the page out at its viewport width and zooms out
		// to fit the screen.
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A second fullscreen request while one is already shown is refused by telling its
				// callback the view is hidden.
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				customView = view;
				customViewCallback = callback;
				customViewContainer.addView(view);
				customViewContainer.setVisibility(View.VISIBLE);
				HTML5WebView.this.setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				if (customView == null) {
					return;
				}
				customViewContainer.removeView(customView);
				customViewContainer.setVisibility(View.GONE);
				customView = null;
				// The stored callback is told fullscreen has ended only after its view has been
				// removed from the container.
				customViewCallback.onCustomViewHidden();
				HTML5WebView.this.setVisibility(View.VISIBLE);
			}
		});
	}

	public FrameLayout getLayout() {
		return layout;
	}
}
