/*
 * Full-width popup inflated from a layout looked up by name at runtime, holding OK and Cancel
 * buttons. Both buttons route to one onClick, which reports the clicked view id to the optional
 * listener and then closes the popup. The listener is set after construction and may stay null.
 */
package com.prinotro.www.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galverex.mytools.utils.ResourceUtil;

/**
 * 忘记手表密码时的确认框: 确定后由服务器把手表密码发给用户。
 * 监听者收到所点按钮的 id (button_ok / button_cancel) 和空串。
 */
public class VerificationCodePopupWindow extends PopupWindow implements View.OnClickListener {

	private View mMenuView;
	private Button buttonOK;
	private Button buttonCancel;
	private OnVerificationCodePopupWindowClickListener mListener = null;

	public VerificationCodePopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layout and ids are resolved by resource name through ResourceUtil, so the layout must
		// contain views named button_ok and button_cancel, or setOnClickListener is called on null
		// and throws.
		mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context, "verificationcode_popupmenu"), null);
		buttonOK = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "button_ok"));
		buttonCancel = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "button_cancel"));
		buttonOK.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives touches and key events, including back.
		this.setFocusable(true);
		// Alpha 0xb0 is 176 of 255, a mostly opaque black behind the buttons.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public interface OnVerificationCodePopupWindowClickListener {
		public void onVerificationCodeClick(int viewID, String qr);
	}

	public void setOnVerificationCodePopupWindowClickListener(OnVerificationCodePopupWindowClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onVerificationCodeClick(v.getId(), "");
		}
		// Runs even with no listener set, so either button always closes the popup.
		dismiss();
	}
}
