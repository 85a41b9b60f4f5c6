/*
 * Lists a user's Clazz entries. A school header appears only at the start of each school group,
 * and one row at a time can carry a selection mark. The flag array holds one Boolean per entry and
 * records which row is marked. selectedPosition remembers the last tapped row. A tap on
 * child_layout moves the mark and reports the position to the registered SetOnLayoutClickListener.
 * Rows whose role is 教师 hide all_layout, leaving the class name and header.
 */
package com.dradalio.xiaoxin.appfindchild;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.model.Clazz;

import java.util.ArrayList;

/**
 * 
 * @descriptions  找孩子 的 适配器
 * 
 */
public class AppFindChildListViewAdapter extends BaseAdapter {
    // 定义Context
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Clazz> arraylist;
    /**
     * -1 means no row has been tapped yet.
     */
    private int selectedPosition = -1;
    private Boolean[] flag;

    interface SetOnLayoutClickListener {
        void clicklistener(int position);
    }

    SetOnLayoutClickListener setOnLayoutClickListener;

    /**
     * @param context
     */
    public AppFindChildListViewAdapter(Context context, ArrayList<Clazz> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
        this.arraylist = list;
        // Every entry starts unmarked. The array length is fixed here, so flag indexes assume the
        // list size seen at construction.
        flag = new Boolean[arraylist.size()];
        for (int i = 0; i < arraylist.size(); i++) {
            flag[i] = false;
        }
    }

    @Override
    public int getCount() {
        return this.arraylist.size();
    }

    @Override
    public Object getItem(int position) {
        return this.arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyTag mytag;
        final Clazz userData = arraylist.get(position);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.app_child_listview_item, null);
            mytag = new MyTag();
            mytag.textstudent = (TextView) convertView.findViewById(R.id.set_tec_parent_role);
            mytag.textclass = (TextView) convertView.findViewById(R.id.set_classname_listitem);
            mytag.locklayout = (RelativeLayout) convertView
                    .findViewById(R.id.child_techer_class_layout);
            mytag.child_layout = (RelativeLayout) convertView.findViewById(R.id.child_layout);
            mytag.all_layout = (RelativeLayout) convertView.findViewById(R.id.all_layout);
            mytag.title = (TextView) convertView.findViewById(R.id.child_techer_class_title);
            mytag.line = (ImageView) convertView.findViewById(R.id.child_techer_class_title_line);
            mytag.select_bankcard_focus = (ImageView) convertView
                    .findViewById(R.id.select_bankcard_focus);
            convertView.setTag(mytag);
        } else {
            mytag = (MyTag) convertView.getTag();
        }
        // role is compared by calling equals on the entry's own value, so every Clazz needs a
        // non-null role.
        if (userData.role.equals("教师")) {
            mytag.all_layout.setVisibility(View.GONE);
        } else {
            mytag.all_layout.setVisibility(View.VISIBLE);
            mytag.textstudent.setText(userData.studentName);
            mytag.title.setHint(userData.schoolName);
        }
        // Header visibility for schools A, A, B, B works as follows. Row 0 shows it. Row 1 hides
        // it, since it has the same school as row 0 and is not last. Row 2 shows it because the
        // school changed. Row 3 shows it because it is the last row, even though it shares row 2's
        // school.
        if (position == 0) {
            mytag.locklayout.setVisibility(View.VISIBLE);
            mytag.line.setVisibility(View.VISIBLE);
        } else if (position != 0
                && userData.schoolId.equals(arraylist.get((position - 1)).schoolId)
                && position != arraylist.size() - 1) {
            mytag.locklayout.setVisibility(View.GONE);
            mytag.line.setVisibility(View.GONE);
        } else if (position == arraylist.size() - 1) {
            mytag.locklayout.setVisibility(View.VISIBLE);
            mytag.line.setVisibility(View.VISIBLE);
        } else {
            mytag.locklayout.setVisibility(View.VISIBLE);
            mytag.line.setVisibility(View.VISIBLE);
        }

        mytag.child_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selection changes only when a listener is registered. Tapping the row that is
                // already selected leaves flag unchanged and reports the position again. Moving
                // from row 2 to row 4 clears flag[2], sets flag[4] and stores 4.
                if (setOnLayoutClickListener != null) {
                    if (selectedPosition != -1 && selectedPosition != position) {
                        flag[selectedPosition] = false;
                        flag[position] = true;
                    } else if (selectedPosition == -1) {
                        flag[position] = true;
                    }
                    selectedPosition = position;
                    setOnLayoutClickListener.clicklistener(position);
                }
            }
        });
        // The mark is drawn from flag on every bind, so a recycled view picks up the mark of the
        // row it now shows.
        if (flag[position]) {
            mytag.select_bankcard_focus.setVisibility(View.VISIBLE);
        } else {
            mytag.select_bankcard_focus.setVisibility(View.GONE);
        }
        mytag.textclass.setText(userData.className);
        return convertView;
    }

    public void setLayoutClickListener(SetOnLayoutClickListener setlistener) {
        this.setOnLayoutClickListener = setlistener;
    }

    static class MyTag {
        TextView textclass, textstudent, title;
        RelativeLayout locklayout, child_layout, all_layout;
        ImageView line, select_bankcard_focus;
    }
}
