/*
 * Shows an hour-and-minute wheel picker in a popup over the given Activity and reports a confirmed
 * time to OnTimePopupWindowClickListener. The constructor inflates the layout, gives the picker
 * the screen height and seeds it with the current time through tp_init. setHourMinute can reseed
 * it before the popup is shown. Pressing OK reads the wheel and calls the listener with the view
 * that was registered alongside it. Cancel, a content click or any touch on the content view only
 * dismiss, with no callback.
 */
package com.prinotro.www.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galverex.mytools.utils.ResourceUtil;
import com.galverex.wheel.widget.ScreenInfo;
import com.galverex.wheel.widget.WheelTime;

import java.util.Calendar;
import java.util.TimeZone;

public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    private View mMenuView;
    private Button buttonOK, buttonCancel;
    private WheelTime timepicker;
    private OnTimePopupWindowClickListener mTimePopupWindowClickListener = null;
    private View myView;
    /**
     * Hold the last seeded or confirmed time; onClick overwrites them with the wheel values before
     * reporting.
     */
    private int hourOfDay = 0, minute = 0;

    public TimePopupWindow(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context, "time_popupmenu"), null);

        timepicker = (WheelTime) mMenuView.findViewById(ResourceUtil.getId(context, "time_popupmenu_picker"));
        buttonOK = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "time_popupmenu_button_ok"));
        buttonCancel = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "time_popupmenu_button_cancel"));

        //buttonOK  、buttonCancel设置监听器
        mMenuView.setOnClickListener(this);
        buttonOK.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        ScreenInfo screenInfo = new ScreenInfo(context);
        // Assigned before tp_init runs, so the picker already has the height when
        // initDateTimePicker is first called.
        timepicker.screenheight = screenInfo.getHeight(); //获取屏幕高度

        // 设置TimePopupWindow的View
        this.setContentView(mMenuView);
        // 设置TimePopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置TimePopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置TimePopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置TimePopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听，触摸背景即销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fires on the first event of any action, ACTION_DOWN included, with no position
                // check, so any touch on the content view closes the window without reporting a
                // time.
                dismiss();
                return true;
            }
        });


        tp_init();
    }

    void tp_init() {
        // Uses the device's default time zone; HOUR_OF_DAY runs from 0 to 23, so at 14:05 the
        // wheel starts at 14 and 5.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        timepicker.initDateTimePicker(hourOfDay, minute);

    }

    public void setHourMinute(int hour, int minute) {
        this.hourOfDay = hour;
        this.minute = minute;
        timepicker.initDateTimePicker(hour, minute);
    }

    public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
        mMenuView.setOnClickListener(itemsOnClick);
    }

    private void selectedCallback(int hour, int minute) {
        if (mTimePopupWindowClickListener != null) {
            mTimePopupWindowClickListener.onTimeClick(myView, hour, minute);
        }
    }

    /**
     * The view is stored with the listener and passed back as the first argument of onTimeClick,
     * so one listener can tell which field opened the popup; registering again replaces both.
     */
    public void setOnTimePopupWindowClickListener(OnTimePopupWindowClickListener listener, View myView) {
        this.mTimePopupWindowClickListener = listener;
        this.myView = myView;
    }

    public interface OnTimePopupWindowClickListener {
        public void onTimeClick(View view, int hour, int minute);
    }


    @Override
    public void onClick(View v) {
        if (buttonOK == v) {
            // The fields are updated before the callback, so they hold the last confirmed time
            // even when no listener is set.
            hourOfDay = timepicker.getHour();
            minute = timepicker.getMinute();
            selectedCallback(hourOfDay, minute);
        }
        dismiss();
    }

}
