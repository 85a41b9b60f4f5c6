/*
 * Shows a date-only WheelDate picker and reports the chosen day as a java.util.Date to
 * OnDatePopupWindowClickListener. The constructor expects a zero-based month, as Calendar.MONTH
 * gives, and adds one before handing it to the picker; a negative year, month or day starts the
 * picker at today. OK converts the picker's string with DateUtil.getDateFromString, a release
 * above the pop_layout panel reports null, and Cancel closes without calling back.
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
import android.widget.PopupWindow;

import com.galverex.mytools.utils.DateUtil;
import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.wheel.widget.JudgeDate;
import com.galverex.wheel.widget.ScreenInfo;
import com.galverex.wheel.widget.WheelDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePopupWindow extends PopupWindow implements
		View.OnClickListener {
	
	public DatePopupWindow(Activity context, int year, int month, int day)
	{
		super(context);
		// The Activity is not kept in a field; the touch listener below reads the constructor
		// parameter it captures.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context,"date_popupmenu"), null);
		
	    datepicker = (WheelDate) mMenuView.findViewById(ResourceUtil.getId(context,"wheelmain"));

	    buttonOK = (Button) mMenuView.findViewById(ResourceUtil.getId(context,"date_popupmenu_button_ok"));
		buttonCancel = (Button) mMenuView.findViewById(ResourceUtil.getId(context,"date_popupmenu_button_cancel"));
		// 设置按钮监听
		mMenuView.setOnClickListener(this);
		
	    Calendar nowDate = Calendar.getInstance();
	    // Today's date as unpadded text; if dateFormat parses it, the calendar starts at today's
	    // midnight, and otherwise it stays at the current instant.
	    String nowDate1 = String.valueOf(nowDate.get(Calendar.YEAR))+"-"+String.valueOf(nowDate.get(Calendar.MONTH)+1)+"-"+String.valueOf(nowDate.get(Calendar.DAY_OF_MONTH));
		ScreenInfo screenInfo = new ScreenInfo(context);
	    datepicker.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(nowDate1, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(nowDate1));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// If any part is negative, all three come from today; the month is taken zero-based here
		// so that the +1 below applies the same way on both paths.
		if (year < 0 || month < 0 || day < 0) {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		// Example: a caller passing month 0 puts 1 in the picker; hour and minute are fixed at 0.
		datepicker.initDateTimePicker(year, month+1, day, 0, 0, false);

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
						// null tells the listener the popup closed through an outside tap rather
						// than a confirmation.
						selectedCallback(null);
						DatePopupWindow.this.dismiss();
					}
				}				
				return true;
			}
		});
	}
	
    /**
     * Package-private and built by a field initializer, which runs after super and before the
     * constructor body uses it.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private WheelDate datepicker;
	
	
    public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
    	mMenuView.setOnClickListener(itemsOnClick);
    }
	
	private void selectedCallback(Date date) {
		if (mDatePopupWindowClickListener != null) {
			mDatePopupWindowClickListener.onDateClick(date);
		}
	}
	
	private View mMenuView;

	/**
	 * 定义监听接口
	 * 
	 */
	public interface OnDatePopupWindowClickListener {
		public void onDateClick(Date date);
	}
	
	private OnDatePopupWindowClickListener mDatePopupWindowClickListener = null;

	/**
	 * 设置按键监听
	 * @param listener
	 */
	public void setOnDatePopupWindowClickListener(OnDatePopupWindowClickListener listener) {
		this.mDatePopupWindowClickListener = listener;
	}
	
	private Button buttonOK;
	private Button buttonCancel;

	@Override
	public void onClick(View v) {
		if (buttonOK == v) {
			// The picker gives its selection as text, which DateUtil.getDateFromString turns into
			// a Date before it reaches the listener.
			Date date = DateUtil.getDateFromString(datepicker.getTime());
			selectedCallback(date);
		}
		// Cancel and the root view skip the callback and only dismiss.
		dismiss();
	}
	
}
