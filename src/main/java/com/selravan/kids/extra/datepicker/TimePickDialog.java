/*
 * Dialog pairing a DatePicker with a 24-hour TimePicker and prefilling both from param. On confirm
 * it writes the choice into textView and passes a 14-digit string to the listener.
 */
package com.selravan.kids.extra.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * 选择轨迹的开始(type 1)或结束(type 2)时间。参数为 yyyyMMddHHmmss，显示为 yyyy-MM-dd HH:mm
 */
public class TimePickDialog extends AlertDialog {
	public interface OnTimePickListener {
		void onTimePicked(String param);
	}

	final DatePicker datePicker;
	final TimePicker timePicker;

	public TimePickDialog(Context context, final OnTimePickListener listener, String param,
			final int type, final TextView textView) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		// Only the first 12 characters are parsed, and they must be digits, while seconds are
		// ignored. A shorter or null param leaves the pickers at their defaults.
		if (param != null && param.length() >= 12) {
			// DatePicker months start at 0, so "03" becomes 2 here and gets 1 added back on
			// confirm.
			datePicker.updateDate(Integer.parseInt(param.substring(0, 4)),
					Integer.parseInt(param.substring(4, 6)) - 1, Integer.parseInt(param.substring(6, 8)));
			timePicker.setHour(Integer.parseInt(param.substring(8, 10)));
			timePicker.setMinute(Integer.parseInt(param.substring(10, 12)));
		}
		layout.addView(datePicker);
		layout.addView(timePicker);
		setView(layout);
		setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Zero padding keeps every part at a fixed width, so the substring offsets below
				// line up.
				String date = String.format("%04d%02d%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth());
				String time = String.format("%02d%02d", timePicker.getHour(), timePicker.getMinute());
				textView.setText(date.substring(0, 4) + "-" + date.substring(4, 6) + "-"
						+ date.substring(6) + " " + time.substring(0, 2) + ":" + time.substring(2));
				// Type 1 appends second 00 and any other type appends 59, so an end time covers
				// its whole minute.
				listener.onTimePicked(date + time + (type == 1 ? "00" : "59"));
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
