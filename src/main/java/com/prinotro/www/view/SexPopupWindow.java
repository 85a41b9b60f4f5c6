/*
 * Shows a sex chooser popup over the given Activity and reports the choice to
 * OnSexPopupWindowClickListener as an int code. The three buttons and the content view all route
 * to onClick. onClick reports 1 or 0 for the two choice buttons and nothing for cancel, then
 * dismisses. A touch listener on the content view treats a finger lifted above the pop_layout
 * panel as an outside tap: it reports 5, then dismisses. With no listener set, every path only
 * dismisses.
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

public class SexPopupWindow extends PopupWindow implements View.OnClickListener {
    private Button buttonMan, buttonWoman, buttonCancel;
    private View mMenuView;
    /**
     * Stays null until setOnSexPopupWindowClickListener is called; until then selectedCallback
     * drops every code.
     */
    private OnSexPopupWindowClickListener mSexClickListener = null;

    public SexPopupWindow(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context, "sex_popupmenu"), null);

        buttonMan = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "sex_popupmenu_button_man"));
        buttonWoman = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "sex_popupmenu_button_woman"));
        buttonCancel = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "sex_popupmenu_button_cancel"));

        //buttonMan  ，buttonWoman、buttonCancel设置监听器
        buttonMan.setOnClickListener(this);
        buttonWoman.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        mMenuView.setOnClickListener(this);

        // 设置SexPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SexPopupWindow弹出窗体的宽

        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置SexPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置SexPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SexPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event y is relative to mMenuView, so comparing it with the panel's top
                // separates the area above the panel from the panel itself; e.g. with a top of
                // 300, lifting at y 120 reports 5 and dismisses, while y 400 does nothing.
                int height = mMenuView.findViewById(ResourceUtil.getId(context, "pop_layout")).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        // The callback runs before dismiss, so the listener is notified while the
                        // popup is still showing.
                        selectedCallback(5);
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Replaces the content view's click listener, which is this window by default, so content
     * clicks no longer reach onClick.
     */
    public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
        mMenuView.setOnClickListener(itemsOnClick);
    }

    private void selectedCallback(int sex) {
        if (mSexClickListener != null) {
            mSexClickListener.onSexClick(sex);
        }
    }

    public void setOnSexPopupWindowClickListener(OnSexPopupWindowClickListener listener) {
        this.mSexClickListener = listener;
    }


    public interface OnSexPopupWindowClickListener {
        // 1为男，0为女，5为点击弹出框外部取消
        public void onSexClick(int sex);
    }

    @Override
    public void onClick(View v) {
        if (buttonMan == v) {
            selectedCallback(1);
        } else if (buttonWoman == v) {
            selectedCallback(0);
        }
        // Runs after every click, so the cancel button and the content view close the window
        // without reporting any code.
        dismiss();
    }

}
