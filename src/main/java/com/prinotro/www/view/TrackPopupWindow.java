/*
 * Shows a year-month-day wheel picker in a popup over the given Activity and reports the chosen
 * day as a Date to OnTrackPopupWindowClickListener. The constructor seeds the wheel from its year,
 * month and day arguments and falls back to today's date when any of them is negative. Pressing OK
 * turns the wheel's text value into a Date through DateUtil and reports it. Lifting a finger above
 * the pop_layout panel reports null. The cancel button or a content click dismiss without any
 * callback.
 */
package com.prinotro.www.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class TrackPopupWindow extends PopupWindow implements View.OnClickListener {

    private View mMenuView;
    private Button buttonOK, buttonCancel;
    private WheelDate datepicker;
    /**
     * Used only in the constructor, to parse the string built from today's calendar fields.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private OnTrackPopupWindowClickListener mTrackPopupWindowClickListener = null;

    /**
     * month is zero-based like Calendar.MONTH, because one is added before it goes to the picker;
     * a negative value in any of the three arguments selects today instead.
     */
    public TrackPopupWindow(Activity context, int year, int month, int day) {
        super(context);

        Log.d("TrackPopupWindow", "year:" + year + "month:" + month + "day:" + day);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context, "track_popupmenu"), null);

        datepicker = (WheelDate) mMenuView.findViewById(ResourceUtil.getId(context, "wheelmain"));
        buttonOK = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "button_ok"));
        buttonCancel = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "button_cancel"));

        mMenuView.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
        // Builds today's date without zero padding, e.g. MONTH 2 and DATE 5 give a string ending
        // in -3-5; parsing it back moves the calendar to the start of that day and keeps its year,
        // month and day.
        String time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);

        ScreenInfo screenInfo = new ScreenInfo(context);
        datepicker.screenheight = screenInfo.getHeight(); //获取屏幕高度

        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
            try {
                // If the check fails or parsing throws, the calendar keeps the current moment,
                // which has the same date fields, so the fallback below gets the same values.
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A single negative argument replaces all three, so a valid year with month -1 still opens
        // on today.
        if (year < 0 || month < 0 || day < 0) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        }
        Log.d("TrackPopupWindow", "year:" + year + "month:" + month + "day:" + day);
        // Converts the zero-based month to the picker's one-based form, e.g. month 0 becomes 1.
        datepicker.initDateTimePicker(year, month + 1, day, 0, 0, false);

        //buttonOK  、buttonCancel设置监听器
        buttonOK.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        // 设置TrackPopupWindow的View
        this.setContentView(mMenuView);
        // 设置TrackPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置TrackPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置TrackPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置TrackPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(ResourceUtil.getId(context, "pop_layout")).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        // Only this outside-tap path reports null; the cancel button goes through
                        // onClick, which reports nothing.
                        selectedCallback(null);
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
        mMenuView.setOnClickListener(itemsOnClick);
    }

    private void selectedCallback(Date date) {
        if (mTrackPopupWindowClickListener != null) {
            mTrackPopupWindowClickListener.onTrackClick(date);
        }
    }

    public void setOnTrackPopupWindowClickListener(OnTrackPopupWindowClickListener listener) {
        this.mTrackPopupWindowClickListener = listener;
    }

    public interface OnTrackPopupWindowClickListener {
        // 如果返回值 为 空则选择属于取消
        public void onTrackClick(Date dateData);

    }

    @Override
    public void onClick(View v) {
        if (buttonOK == v) {
            String time = datepicker.getTime();
            // The wheel's text is converted by DateUtil and the result is passed on as returned,
            // before the window is dismissed.
            Date date = DateUtil.getDateFromString(time

            );
            selectedCallback(date);
        }
        dismiss();
    }

}
