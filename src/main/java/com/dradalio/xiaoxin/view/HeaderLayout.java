/*
 * Inflates view_header into this vertical LinearLayout and keeps references to its bar, left
 * button, title and right button. init(style) sets which buttons are visible. The left listener is
 * stored apart from being bound, so it takes effect only after leftButtoClickListener() is called,
 * while setRightButtonTextAndListener stores and binds in one step. Bound handlers read the stored
 * listener at click time, so replacing a listener later needs no rebinding.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 界面顶部的标题栏：左边返回按钮，中间标题，右边文字按钮。
 */
public class HeaderLayout extends LinearLayout {

	/** 标题栏本身，调用者按屏幕宽度设置它的宽高 */
	public View set_top;

	private Button leftButton;
	private TextView titleView;
	private Button rightButton;

	private onLeftButtonClickListener leftListener;
	private onRightButtonClickListener rightListener;

	/** 标题栏样式 */
	public enum HeaderStyle {
		/** 只有标题 */
		DEFAULT_TITLE,
		/** 返回按钮和标题 */
		TITLE_LEFT,
		/** 返回按钮、标题和右边按钮 */
		TITLE_LEFT_RIGHTBUTTON
	}

	public interface onLeftButtonClickListener {
		void onClick();
	}

	public interface onRightButtonClickListener {
		void onClick();
	}

	public HeaderLayout(Context context) {
		super(context);
		initViews(context);
	}

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		setOrientation(VERTICAL);
		// attachToRoot true adds the inflated views as children of this layout, so the
		// findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.view_header, this, true);
		set_top = findViewById(R.id.header_set_top);
		leftButton = (Button) findViewById(R.id.header_left_button);
		titleView = (TextView) findViewById(R.id.header_title);
		rightButton = (Button) findViewById(R.id.header_right_button);
	}

	/** 按样式显示或隐藏左右按钮 */
	public void init(HeaderStyle style) {
		switch (style) {
		case TITLE_LEFT:
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			break;
		case TITLE_LEFT_RIGHTBUTTON:
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			break;
		// DEFAULT_TITLE lands here and hides both buttons.
		default:
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			break;
		}
	}

	/** 设置标题 */
	public void setTilte(String title) {
		titleView.setText(title);
	}

	/** 记下返回按钮的监听，由 leftButtoClickListener() 绑定到按钮 */
	public void setLeftClickListener(onLeftButtonClickListener listener) {
		leftListener = listener;
	}

	/** 返回按钮点击时调用记下的监听 */
	public void leftButtoClickListener() {
		// Calling this again only replaces the click handler; the null check allows binding before
		// any listener is set.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftListener != null) {
					leftListener.onClick();
				}
			}
		});
	}

	/** 右边按钮点击时调用记下的监听 */
	public void rightButtoClickListener() {
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onClick();
				}
			}
		});
	}

	/** 设置右边按钮的文字、图片（可为 null）和监听 */
	public void setRightButtonTextAndListener(String text, Drawable icon,
			onRightButtonClickListener listener) {
		rightButton.setText(text);
		if (icon != null) {
			// With a null icon the button keeps its current background.
			rightButton.setBackgroundDrawable(icon);
		}
		rightListener = listener;
		rightButtoClickListener();
	}
}
