/*
 * Shows a bottom menu with take-photo, pick-photo and delete-photo actions for one
 * WatchListEntity, plus cancel. The caller wires the three action buttons through
 * setMyOnClickListener and can hide any of them with the setters. Cancel and a release above
 * pop_layout just dismiss, with no callback.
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
import com.prinotro.www.bean.WatchListEntity;

/**
 * 照片选择器弹窗
 */
public class SelectPicPopupWindow extends PopupWindow {

    private View mMenuView;
    private Button btn_take_photo, btn_pick_photo, btn_delete_photo, btn_cancel;
    /**
     * Not read inside the popup; it is only handed back unchanged by getObj.
     */
    private WatchListEntity obj;

    public WatchListEntity getObj() {
        return obj;
    }

    /**
     * @param type 类型，0：添加 1：更换
     */
    public SelectPicPopupWindow(final Activity context, int type, WatchListEntity obj) {
        super(context);
        this.obj = obj;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(ResourceUtil.getLayoutId(context, "selectpic_popupmenu"), null);
        btn_delete_photo = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "selectpic_popupmenu_button_delete_photo"));
        btn_take_photo = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "selectpic_popupmenu_button_take_photo"));
        btn_pick_photo = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "selectpic_popupmenu_button_pick_photo"));
        btn_cancel = (Button) mMenuView.findViewById(ResourceUtil.getId(context, "selectpic_popupmenu_button_cancel"));
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        this.setContentView(mMenuView);
        //设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置SelectPicPopupWindow弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // pop_layout must exist in selectpic_popupmenu, or this lookup fails on the first
                // touch.
                int height = mMenuView.findViewById(ResourceUtil.getId(context, "pop_layout")).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Unlike the edit popups, a tap outside notifies no listener.
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch on the content view.
                return true;
            }
        });

        // Only type 0 hides delete here. A later setDeletePhotoButton(true) can still show it, and
        // any other type leaves it visible.
        if (type == 0)
            btn_delete_photo.setVisibility(View.GONE);
    }

    public void setTakePhotoButton(boolean bshow) {
        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        btn_take_photo.setVisibility(bshow ? View.VISIBLE : View.GONE);
    }

    public void setDeletePhotoButton(boolean bshow) {
        btn_delete_photo.setVisibility(bshow ? View.VISIBLE : View.GONE);
    }

    public void setPickPhotoButton(boolean bshow) {
        btn_pick_photo.setVisibility(bshow ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancel is not rewired, so it keeps dismissing. The three buttons share one listener, which
     * receives the clicked button. This call does not dismiss the popup.
     */
    public void setMyOnClickListener(View.OnClickListener itemsOnClick) {
        //删除照片(头像)
        btn_delete_photo.setOnClickListener(itemsOnClick);
        //选择照片(头像）
        btn_pick_photo.setOnClickListener(itemsOnClick);
        btn_take_photo.setOnClickListener(itemsOnClick);
    }

}
