/*
 * Lays this web view out above a full-width share button in a vertical LinearLayout. Pressing the
 * button dismisses an open share popup or, if none is open, builds a new one through
 * showSharePopup. Each choice in the popup dismisses it and passes DetailNewsActivity's static
 * url, title and picurl to Utils.shareWX, with the choice's index as the scene. flag is set after
 * showAtLocation and cleared by the dismiss listener.
 */
package com.dradalio.xiaoxin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradalio.xiaoxin.exiaoxin.DetailNewsActivity;
import com.dradalio.xiaoxin.util.Utils;

/**
 * 新闻详情的网页：页面下方有分享按钮 share_popup_btn，点它弹出分享框 popupWindow（微信好友、朋友圈），
 * 分享 DetailNewsActivity 当前的 url、title、picurl。flag 为 true 时分享框正在显示。
 * getLayout() 是放进 setContentView 的外层布局。
 */
public class HTML5WebViewDetail extends WebView {

	private LinearLayout layout;
	public PopupWindow popupWindow;
	public boolean flag = false;
	public Button share_popup_btn;

	@SuppressLint("SetJavaScriptEnabled")
	public HTML5WebViewDetail(final Context context) {
		super(context);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Zero height with weight 1 gives the page all the height left after the button.
		layout.addView(this, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		share_popup_btn = new Button(context);
		share_popup_btn.setText("分享");
		layout.addView(share_popup_btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		WebSettings s = getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		share_popup_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the button while the popup is showing closes it, so the button works as
				// a toggle.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					return;
				}
				showSharePopup(context);
			}
		});
	}

	/**
	 * Builds a fresh PopupWindow on every call and replaces the reference held in popupWindow.
	 */
	private void showSharePopup(final Context context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setBackgroundColor(0xFFFFFFFF);
		String[] names = { "微信好友", "朋友圈" };
		for (int i = 0; i < names.length; i++) {
			// Copied to a final local because the click listener captures it; the array index is
			// the scene, 0 for the first label and 1 for the second.
			final int scene = i;
			TextView item = new TextView(context);
			item.setText(names[i]);
			item.setGravity(Gravity.CENTER);
			item.setTextColor(0xFF333333);
			item.setPadding(0, 30, 0, 30);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// The title is passed twice, once as the title and once as the description.
					Utils.shareWX(context, DetailNewsActivity.url, DetailNewsActivity.title, DetailNewsActivity.picurl,
							DetailNewsActivity.title, scene);
				}
			});
			content.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		}
		// Passing true makes the popup focusable, so it can take back presses and outside touches.
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable lets outside touches dismiss the popup on older platform versions.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				flag = false;
			}
		});
		// Anchored to the outer layout at the bottom edge with no offset.
		popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		flag = true;
	}

	public LinearLayout getLayout() {
		return layout;
	}
}
