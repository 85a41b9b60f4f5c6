/*
 * Collects a password twice for binding a device and passes it to
 * OnBindDevicePopupWindowClickListener, together with the watch id, name and phone given by
 * setNamePhone. If setNamePhone has not been called before submission, those three values reach
 * the listener as null. The constructor wires OK and Cancel to onClick and adds a touch handler
 * for releases above the pop_layout panel. OK and an outside tap both go through selectedCallback,
 * which checks that the two entries match, while Cancel only dismisses.
 */
package com.prinotro.www.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;

public class BindDevicePopupWindow extends PopupWindow implements
		View.OnClickListener {
	
	public BindDevicePopupWindow(Activity context)
	{
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context,"binddevice_popupmenu"), null);
		
		edittext_password = (EditText) mMenuView.findViewById(ResourceUtil.getId(context,"edittext_password"));
		edittext_password1 = (EditText) mMenuView.findViewById(ResourceUtil.getId(context,"edittext_password1"));
		
		buttonOK = (Button) mMenuView.findViewById(ResourceUtil.getId(context,"button_ok"));
		buttonCancel = (Button) mMenuView.findViewById(ResourceUtil.getId(context,"button_cancel"));
		// 设置按钮监听
		mMenuView.setOnClickListener(this);
		buttonOK.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体半透明背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release with y above the top of pop_layout counts as an outside tap, and like
				// OK it submits when both entries match, so two equal entries, even two empty
				// ones, still reach the listener.
				int height = mMenuView
						.findViewById(ResourceUtil.getId(context,"pop_layout")).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						selectedCallback();
						// Dismisses even after a mismatch, so on an outside tap the mismatch toast
						// appears as the popup closes.
						BindDevicePopupWindow.this.dismiss();
					}
				}				
				return true;
			}
		});
	}

	
    public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
    	mMenuView.setOnClickListener(itemsOnClick);
    }
	
	private Activity context;
	
	/**
	 * compareTo returns 0 only for identical strings, so the match is exact and case-sensitive:
	 * abc and abc pass, abc and ABC do not. On a mismatch both fields are cleared and a toast is
	 * shown instead of calling the listener.
	 */
	private void selectedCallback() {
		// 空密码在此不拦截
		StringUtils.isBlank(edittext_password.getText().toString());
		StringUtils.isBlank(edittext_password1.getText().toString());
		if (edittext_password.getText().toString().compareTo(edittext_password1.getText().toString()) != 0) {
			edittext_password.setText("");
			edittext_password1.setText("");
			Toast.makeText(context, context.getString(ResourceUtil.getStringId(context,"str_not_the_same")), Toast.LENGTH_SHORT).show();
		}
		else {
			if (mBindDevPopupWindowClickListener != null) {
				// Only the first field's text is sent, which equals the second field's text here;
				// null watchId, name or phone are forwarded unchanged.
				mBindDevPopupWindowClickListener.onBindDeviceClick(watchId, name, phone, edittext_password.getText().toString());
			}
		}
	}
	
	private View mMenuView;

	/**
	 * 定义监听接口
	 * 
	 */
	public interface OnBindDevicePopupWindowClickListener {
		public void onBindDeviceClick(String watchId, String name, String phone, String password);
	}
	
	private OnBindDevicePopupWindowClickListener mBindDevPopupWindowClickListener = null;

	/**
	 * 设置按键监听
	 * @param listener
	 */
	public void setOnBindDevicePopupWindowClickListener(OnBindDevicePopupWindowClickListener listener) {
		this.mBindDevPopupWindowClickListener = listener;
	}
	
	private EditText edittext_password;
	private EditText edittext_password1;
	private Button buttonOK;
	private Button buttonCancel;
	
	/**
	 * Stored by setNamePhone and only forwarded to the listener; this popup does not display them.
	 */
	private String watchId;
	private String name;
	private String phone;
	
	public void setNamePhone(String watchId, String name, String phone) {
		this.watchId = watchId;
		this.name = name;
		this.phone = phone;
	}

	@Override
	public void onClick(View v) {
		// Cancel and the root view skip the callback and go straight to dismiss.
		if (buttonOK == v) {
			// The match must be computed before selectedCallback, because a mismatch clears both
			// fields, after which they would compare equal as two empty strings and the early
			// return below would not happen.
			boolean same = edittext_password.getText().toString().compareTo(edittext_password1.getText().toString()) == 0;
			selectedCallback();
			if (!same) {
				return;
			}
		}
		// After a mismatch on OK the popup stays open so the user can retry.
		dismiss();
	}
	
}
