/*
 * Lets the user name an event and pick a date and time on a WheelDate wheel, then reports the
 * picker's time string and the event name to OnDatePopupWindowClickListener. The constructor takes
 * an initial date and time; a negative year, month or day makes it start from today instead, while
 * hour and minute are always used as given. OK checks the name for blankness and two length limits
 * before calling back. Cancel and a release above the pop_layout panel close the popup without
 * calling back, and setEventName can prefill the name.
 */
package com.prinotro.www.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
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
import com.galverex.wheel.widget.JudgeDate;
import com.galverex.wheel.widget.ScreenInfo;
import com.galverex.wheel.widget.WheelDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClockPopupWindow extends PopupWindow implements
		View.OnClickListener {
	
	public ClockPopupWindow(Activity context, int year, int month, int day, int hour, int minute)
	{
		super(context);
		
		// Logs the arguments as received; the second log below shows them after any fallback to
		// today.
		Log.d("wpdebug", "year:"+year+"month:"+month+"day:"+day+"hour:"+hour+"min:"+minute);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context,"clock_popupmenu"), null);
		
		edittext_event = (EditText) mMenuView.findViewById(ResourceUtil.getId(context, "edittext_event"));
	    datepicker = (WheelDate) mMenuView.findViewById(ResourceUtil.getId(context,"wheelmain"));

	    buttonOK = (Button) mMenuView.findViewById(ResourceUtil.getId(context,"button_ok"));
		buttonCancel = (Button) mMenuView.findViewById(ResourceUtil.getId(context,"button_cancel"));
		// 设置按钮监听
		mMenuView.setOnClickListener(this);
		
	    Calendar nowDate = Calendar.getInstance();
	    // Builds today's date as text without zero padding, so a single-digit month stays one
	    // digit; the yyyy-MM-dd parse below still accepts such numbers.
	    String nowDate1 = String.valueOf(nowDate.get(Calendar.YEAR))+"-"+String.valueOf((nowDate.get(Calendar.MONTH) + 1))+"-"+String.valueOf(nowDate.get(Calendar.DAY_OF_MONTH));
		ScreenInfo screenInfo = new ScreenInfo(context);
	    // screenheight is assigned on the picker before initDateTimePicker runs further down.
	    datepicker.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(nowDate1, "yyyy-MM-dd")) {
			try {
				// dateFormat is a field initializer, which Java runs right after super returns, so
				// it is ready here. On success the calendar holds today at midnight; on a parse
				// failure it keeps the current instant, which has the same date.
				calendar.setTime(dateFormat.parse(nowDate1));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Any single negative part replaces all three, so passing -1 only for day also discards
		// the given year and month.
		if (year < 0 || month < 0 || day < 0) {
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based; the picker takes 1-12, as callers pass it.
			month = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		Log.d("wpdebug", "year:"+year+"month:"+month+"day:"+day+"hour:"+hour+"min:"+minute);
		// Hour and minute are passed through unchanged, even when the date fell back to today.
		datepicker.initDateTimePicker(year, month, day, hour, minute, true);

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
						// Unlike OK, an outside tap closes the popup without calling the listener.
						dismiss();
					}
				}				
				return true;
			}
		});
	}
	
	public void setEventName(String nameStr) {
		// Concatenating with an empty string makes a null argument appear as the text null.
		edittext_event.setText(""+nameStr);
	}

	
    public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
    	mMenuView.setOnClickListener(itemsOnClick);
    }
	
	private Activity context;
	private EditText edittext_event;
    /**
     * Used only to parse today's date in the constructor; the picker's result is forwarded as its
     * own string.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private WheelDate datepicker;
	
	private void selectedCallback(String date, String eventName) {
		if (mDatePopupWindowClickListener != null) {
			mDatePopupWindowClickListener.onDateClick(date, eventName);
		}
	}
	
	private View mMenuView;

	/**
	 * 定义监听接口
	 * 
	 */
	public interface OnDatePopupWindowClickListener {
		public void onDateClick(String date, String eventName);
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
			if (StringUtils.isBlank(edittext_event.getText().toString())) {
				Toast.makeText(context, context.getString(ResourceUtil.getStringId(context, "str_input_events")), Toast.LENGTH_SHORT).show();
				return;
			}
			else {
				String nameStr = ""+edittext_event.getText().toString();
				// Names of 20 characters or more are refused with string_188 and the popup stays
				// open; a 19-character name passes this check and still faces the lenWithChinese
				// limit below.
				if (nameStr.length() >= 20) {
					Toast.makeText(context, context.getString(ResourceUtil.getStringId(context, "string_188")), Toast.LENGTH_SHORT).show();
					return;
				}
				else if (StringUtils.lenWithChinese(nameStr) >= 10) {
					Toast.makeText(context, context.getString(ResourceUtil.getStringId(context, "string_189")), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The listener gets datepicker.getTime() in whatever format WheelDate returns,
				// plus the name text read again from the field.
				selectedCallback(datepicker.getTime(), edittext_event.getText().toString());
			}
			
		}
		dismiss();
	}
	
}
