/*
 * A PopupWindow anchored to the bottom of the screen: it inflates the given layout, shows itself
 * as soon as it is constructed and exposes the inflated view as popMean. For payment-password
 * layouts, setNumberPassword() wires ten digit keys and a delete key to an internal buffer. Each
 * change redraws six filled or empty dots, and the listener fires when the sixth digit is typed.
 * Callers read the digits with getpasswordStr() and call passwordError() to clear them for another
 * try.
 */
package com.dradalio.xiaoxin.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;

/**
 * 从底部弹出的窗口, 内容为传入的布局(popMean)。
 * 用 account_number_paypassword 布局时, setNumberPassword() 接上数字键盘:
 * 输满 6 位后回调 GetStrListener。
 */
public class NewShowPopupWindowUtils extends PopupWindow {

	/** 密码的位数 */
	private static final int PASSWORD_LENGTH = 6;

	/**
	 * The position in this array is the digit a key types: the view at index 3 enters "3".
	 */
	private static final int[] KEY_IDS = { R.id.pay_key_0, R.id.pay_key_1, R.id.pay_key_2,
			R.id.pay_key_3, R.id.pay_key_4, R.id.pay_key_5, R.id.pay_key_6, R.id.pay_key_7,
			R.id.pay_key_8, R.id.pay_key_9 };

	/** 弹出窗口的内容 */
	public View popMean;
	private GetStrListener getStrListener;
	private StringBuilder password = new StringBuilder();
	private TextView passwordText;

	public interface GetStrListener {
		/** 密码输满时调用 */
		void getStrListener();
	}

	/**
	 * 创建并在 parent 的底部显示, x、y 为偏移。
	 */
	public NewShowPopupWindowUtils(Context context, View parent, int x, int layoutId,
			int animationStyle, int y, String tag) {
		super(context);
		popMean = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(popMean);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background drawable lets outside touches and the back key close the window on
		// older Android releases; the fully transparent color keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setAnimationStyle(animationStyle);
		showAtLocation(parent, Gravity.BOTTOM, x, y);
	}

	/** 接上密码键盘 */
	public void setNumberPassword() {
		// Precondition: the inflated layout must contain pay_password_text, pay_key_0 to pay_key_9
		// and pay_key_delete; a missing key id makes findViewById return null and
		// setOnClickListener throw.
		passwordText = (TextView) popMean.findViewById(R.id.pay_password_text);
		for (int i = 0; i < KEY_IDS.length; i++) {
			final String digit = String.valueOf(i);
			popMean.findViewById(KEY_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Input past six digits is ignored, so the listener fires once per full entry,
					// at the moment the sixth digit is added; it fires again only after a delete
					// or passwordError() has made room.
					if (password.length() >= PASSWORD_LENGTH) {
						return;
					}
					password.append(digit);
					showPassword();
					if (password.length() == PASSWORD_LENGTH && getStrListener != null) {
						getStrListener.getStrListener();
					}
				}
			});
		}
		popMean.findViewById(R.id.pay_key_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() > 0) {
					password.deleteCharAt(password.length() - 1);
					showPassword();
				}
			}
		});
		// Draws the six empty dots right away, before any key is pressed.
		showPassword();
	}

	private void showPassword() {
		// Does nothing until setNumberPassword() has found the text view.
		if (passwordText == null) {
			return;
		}
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			// Example: with two digits typed this builds "● ● ○ ○ ○ ○ " and trim() removes the
			// trailing space.
			dots.append(i < password.length() ? "● " : "○ ");
		}
		passwordText.setText(dots.toString().trim());
	}

	public void setPasswordTitle(String title) {
		((TextView) popMean.findViewById(R.id.pay_password_title)).setText(title);
	}

	public void setPasswordSecondTitle(String title) {
		TextView view = (TextView) popMean.findViewById(R.id.pay_password_second_title);
		view.setText(title);
		// The second title and the amount view are made visible only when a value is set.
		view.setVisibility(View.VISIBLE);
	}

	/** 显示金额 */
	public void setMoneyLayout(String money) {
		TextView view = (TextView) popMean.findViewById(R.id.pay_password_money);
		view.setText(money);
		view.setVisibility(View.VISIBLE);
	}

	public void setGetStrListener(GetStrListener listener) {
		this.getStrListener = listener;
	}

	/** 输入的密码 */
	public String getpasswordStr() {
		return password.toString();
	}

	/** 密码不对: 清空重新输入 */
	public void passwordError() {
		// After the reset the six dots are empty and a new six-digit entry will fire the listener
		// again.
		password.setLength(0);
		showPassword();
	}
}
