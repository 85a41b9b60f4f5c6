/*
 * Builds the list of child names from ChildMaps entries. The entry whose flag is set is
 * highlighted, and taps on a name go to the SetChildLayoutListener registered with
 * setChildlayoutListener. Each row's width is recalculated on every bind from the number of
 * entries and the screen metrics, so fewer children get wider cells.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.ChildMaps;

import java.util.ArrayList;

/**
 * 
 * @description 孩子的名字的adapter
 * 
 */
public class AppFindChildNameListAdapter extends BaseAdapter {
    private Context context;
    ArrayList<ChildMaps> arrayChildMap;

    /**
     * @param context
     */
    public AppFindChildNameListAdapter(Context context, ArrayList<ChildMaps> datalist) {
        this.context = context;
        this.arrayChildMap = datalist;
    }

    @Override
    public int getCount() {
        return arrayChildMap.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayChildMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final ChildMaps childmap = arrayChildMap.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.app_findchild_name_list_item, null);
            viewHolder.textview = (TextView) convertView
                    .findViewById(R.id.id_textview);
            viewHolder.b_view = convertView.findViewById(R.id.id_view);
            viewHolder.child_name_layout = (RelativeLayout) convertView.findViewById(R.id.child_name_layout);
            viewHolder.id_textview_layout = (RelativeLayout) convertView.findViewById(R.id.id_textview_layout);
            convertView.setTag(viewHolder);
        
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An empty studentId makes userName the label; otherwise stuUserName is shown. studentId
        // must be non-null for this equals call.
        if (childmap.studentId.equals("")) {
            viewHolder.textview.setText(childmap.userName);
        } else {
            viewHolder.textview.setText(childmap.stuUserName);
        }
        // The selected child gets main_color text and a visible marker view. The others get
        // dark_blue text and an INVISIBLE marker, which still takes up space in the layout.
        if (childmap.flag) {
            viewHolder.textview.setTextColor(context.getResources().getColor(
                    R.color.main_color));
            viewHolder.b_view.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textview.setTextColor(context.getResources().getColor(
                    R.color.dark_blue));
            viewHolder.b_view.setVisibility(View.INVISIBLE);
        }

        viewHolder.id_textview_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childlayoutListener != null) {
                    childlayoutListener.setcliclklistener(position);
                }
            }
        });
        int size = arrayChildMap.size();//根据个数本身设定宽度
        // context must be an Activity, because the cast below reads the display size through its
        // window manager. Any other Context throws ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int length;
        // Width rule, with widthPixels 1080 and density 3: one child takes the full 1080 px,
        // unscaled. Two children give 1080/6 = 180, scaled to 540. Three or more give 1080/8 =
        // 135, scaled to 405.
        if (size == 1) {
            length = dm.widthPixels;
        } else if (size == 2) {
            length = dm.widthPixels/6;
        } else if (size >= 3) {
            length = dm.widthPixels/8;
        } else {
            length = dm.widthPixels/3;
        }
        
        // Only widths for more than one child are multiplied by density. The single-child width is
        // already the full pixel width.
        int itemWidth;
        if (size == 1) {
            itemWidth = length;
        } else {
            itemWidth = (int) (length * density);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewHolder.child_name_layout.setLayoutParams(params);
        return convertView;
    }

    public static class ViewHolder {
        TextView textview;
        View b_view;
        RelativeLayout child_name_layout, id_textview_layout;
    }
    SetChildLayoutListener childlayoutListener;

    interface SetChildLayoutListener {
        void setcliclklistener(int position);
    }

    public void setChildlayoutListener(SetChildLayoutListener listenre) {
        this.childlayoutListener = listenre;
    }
}
