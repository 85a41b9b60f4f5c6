/*
 * Shows the name and phone of a device to bind, asks for a single password, and passes the watch
 * id, the displayed name and phone, and the password to OnBindDevicePopupWindowClickListener_1.
 * setNamePhone fills both text views and keeps the watch id, so it should run before the user
 * submits. OK and a release above the pop_layout panel both call selectedCallback, which rejects a
 * blank password with a toast. Cancel only dismisses.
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
import android.widget.TextView;
import android.widget.Toast;

import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;

public class BindDevicePopupWindow_1 extends PopupWindow implements
		View.OnClickListener {
	
	public BindDevicePopupWindow_1(Activity context)
	{
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context,"binddevice_popupmenu_1"), null);
		
		textview_name = (TextView) mMenuView.findViewById(ResourceUtil.getId(context,"textview_name"));
		textview_phone = (TextView) mMenuView.findViewById(ResourceUtil.getId(context,"textview_phone"));
		edittext_password = (EditText) mMenuView.findViewById(ResourceUtil.getId(context,"edittext_password"));
		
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
				int height = mMenuView
						.findViewById(ResourceUtil.getId(context,"pop_layout")).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						// An outside tap submits just like OK, so a non-blank password typed
						// before tapping outside still reaches the listener.
						selectedCallback();
						BindDevicePopupWindow_1.this.dismiss();
					}
				}				
				return true;
			}
		});
	}
	
	
	/**
	 * Name and phone are held only in the text views and are read back from them in
	 * selectedCallback; watchId has no view, so it is kept in a field and stays null until this
	 * runs.
	 */
	public void setNamePhone(String watchId, String name, String phone) {
		this.watchId = watchId;
		textview_name.setText(name);
		textview_phone.setText(phone);
		
	}
	
    public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
    	mMenuView.setOnClickListener(itemsOnClick);
    }
	
	private Activity context;
	
	private void selectedCallback() {
		// Input that StringUtils.isBlank treats as blank gets only a toast, and the listener is
		// not called.
		if (StringUtils.isBlank(edittext_password.getText().toString())) {
			Toast.makeText(context, context.getString(ResourceUtil.getStringId(context,"str_input_psw")), Toast.LENGTH_SHORT).show();
		}
		else {
			if (mBindDevPopupWindowClickListener != null) {
				// Prefixing with an empty string turns the CharSequence from getText into a
				// String, so the listener gets whatever setNamePhone displayed.
				mBindDevPopupWindowClickListener.onBindDeviceClick_1(watchId, ""+textview_name.getText(), ""+textview_phone.getText(), edittext_password.getText().toString());
			}
		}
	}
	
	private View mMenuView;

	/**
	 * 定义监听接口
	 * 
	 */
	public interface OnBindDevicePopupWindowClickListener_1 {
		public void onBindDeviceClick_1(String watchId, String name, String phone, String password);
	}
	
	private OnBindDevicePopupWindowClickListener_1 mBindDevPopupWindowClickListener = null;

	/**
	 * 设置按键监听
	 * @param listener
	 */
	public void setOnBindDevicePopupWindowClickListener(OnBindDevicePopupWindowClickListener_1 listener) {
		this.mBindDevPopupWindowClickListener = listener;
	}
	
	private TextView textview_name;
	private TextView textview_phone;
	
	private EditText edittext_password;
	private Button buttonOK;
	private Button buttonCancel;
	
	private String watchId;
	
	@Override
	public void onClick(View v) {
		if (buttonOK == v) {
			selectedCallback();
		}
		// Runs even after a blank-password toast, so unlike the two-field bind popup this one
		// closes and must be reopened to retry.
		dismiss();
	}
	
}
