/*
 * Shows a popup for adding a device, where the user either types a device number or taps a QR
 * image, and reports the choice through OnAddDevicePopupWindowClickListener. The constructor
 * inflates the layout and wires the QR image, OK and Cancel to onClick. It also installs a touch
 * handler that treats a release above the pop_layout panel as a dismissal. Reported outcomes go
 * through selectedCallback, which does nothing until a listener is set, so
 * setOnAddDevicePopupWindowClickListener should be called before the popup is shown.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.mytools.utils.StringUtils;

public class AddDevicePopupWindow extends PopupWindow implements
		View.OnClickListener {
	
	public AddDevicePopupWindow(Activity context)
	{
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context,"adddevice_popupmenu"), null);
		
		imageview_qr = (ImageView) mMenuView.findViewById(ResourceUtil.getId(context,"imageview_qr"));
		edittext_id = (EditText) mMenuView.findViewById(ResourceUtil.getId(context,"edittext_id"));
		buttonOK = (Button) mMenuView.findViewById(ResourceUtil.getId(context,"button_ok"));
		buttonCancel = (Button) mMenuView.findViewById(ResourceUtil.getId(context,"button_cancel"));
		// 设置按钮监听
		mMenuView.setOnClickListener(this);
		imageview_qr.setOnClickListener(this);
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
		// 0xb0000000 is ARGB black with alpha 0xb0, which is 176 of 255, so this background is
		// semi-transparent.
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is the panel's top edge inside its parent, while getY is relative to
				// mMenuView; a release at y 120 against a top of 300 counts as a tap outside the
				// panel.
				int height = mMenuView
						.findViewById(ResourceUtil.getId(context,"pop_layout")).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						// -1 tells the listener the popup closed through an outside tap, as
						// distinct from the button_ok or imageview_qr resource ids that onClick
						// passes.
						selectedCallback(-1, "");
						AddDevicePopupWindow.this.dismiss();
					}
				}				
				// Returning true marks each touch that reaches the root view as handled, whether
				// or not it closed the popup.
				return true;
			}
		});
	}

	
    /**
     * Replaces only the root view's click listener set in the constructor; the QR image and both
     * buttons keep calling onClick.
     */
    public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
    	mMenuView.setOnClickListener(itemsOnClick);
    }
	
	private Activity context;
	
	/**
	 * Does nothing while no listener is registered, so outcomes before
	 * setOnAddDevicePopupWindowClickListener are dropped.
	 */
	private void selectedCallback(int viewID, String qr) {
		if (mAddDevPopupWindowClickListener != null) {
			mAddDevPopupWindowClickListener.onAddDeviceClick(viewID, qr);
		}
	}
	
	private View mMenuView;

	/**
	 * 定义监听接口
	 * 
	 */
	public interface OnAddDevicePopupWindowClickListener {
		public void onAddDeviceClick(int viewID, String qr);
	}
	
	private OnAddDevicePopupWindowClickListener mAddDevPopupWindowClickListener = null;

	/**
	 * 设置按键监听
	 * @param listener
	 */
	public void setOnAddDevicePopupWindowClickListener(OnAddDevicePopupWindowClickListener listener) {
		this.mAddDevPopupWindowClickListener = listener;
	}
	
	private EditText edittext_id;
	private ImageView imageview_qr;
	private Button buttonOK;
	private Button buttonCancel;

	@Override
	public void onClick(View v) {
		// Ids are looked up by name on each click; Cancel matches neither branch and only reaches
		// dismiss.
		if (v.getId() == ResourceUtil.getId(context,"button_ok")) {
			if (StringUtils.isBlank(edittext_id.getText().toString())) {
				Toast.makeText(context, context.getString(ResourceUtil.getStringId(context,"str_input_device_number")), Toast.LENGTH_SHORT).show();
				// Returning before dismiss keeps the popup open after the hint toast so the user
				// can type a number.
				return;
			}
			else {
				int viewID = v.getId();
				// The listener receives the button_ok id and the typed text as entered, with no
				// trimming here.
				selectedCallback(viewID, edittext_id.getText().toString());
			}
			
		}
		else if (v.getId() == ResourceUtil.getId(context,"imageview_qr")) {
			int viewID = v.getId();
			// The QR tap sends its own id with an empty string, and the popup then closes.
			selectedCallback(viewID, "");
		}
		dismiss();
	}
	
}
