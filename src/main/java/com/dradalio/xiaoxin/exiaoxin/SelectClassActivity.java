/*
 * Lets a teacher pick one or more of their classes for a subject and returns the choice to the
 * caller. initView keeps entries whose role is "教师", narrows them to the intent's subjectId and
 * removes repeated classIds. It then marks entries as selected from the intent's "flags" index
 * list, or marks the only entry when there is just one. Tapping a row toggles its isSelected. The
 * right header button joins the selected ids, names and positions and finishes with result code
 * 30.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.SelectClasssAdapter;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectClassActivity extends BaseActivity {
    /**
     * aList holds every class of the user; arrayList holds the filtered entries that the list
     * shows and that the result is built from.
     */
    private ArrayList<Clazz> aList = new ArrayList<Clazz>(), arrayList;
    private String uid = "";
    private String classIds = "";
    private String classNames = "";
    ListView list;
    SelectClasssAdapter selectClassAdapter;
    private HeaderLayout headerLayout;
    String subjectId = "";
    /**
     * Teacher entries before the subject filter.
     */
    public ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
    String classesIds = "";
    /**
     * flags arrives as positions joined with ';'; flag collects the outgoing positions in the same
     * format.
     */
    String flags = "";
    String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.select_class_activity);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        list = (ListView) findViewById(R.id.list);
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
    }

    @Override
    protected void initView() {
        classesIds = getIntent().getStringExtra("classId");
        flags = getIntent().getStringExtra("flags");
        subjectId = getIntent().getStringExtra("subjectId");
        list.setSelector(R.color.transparent);
        uid = UserPreference.getInstance(this).getUid();
        aList = ClazzListManager.getInstance(this).getAllClazzList(uid,"1");
        arrayList = new ArrayList<Clazz>();
        for (int i= 0;i<aList.size();i++){
            if(aList.get(i).role.equals("教师")){
                clazzs.add(aList.get(i));
            }
        }
        // With no subjectId, arrayList stays empty and the list shows nothing.
        if (!TextUtils.isEmpty(subjectId)) {
            for (int i = 0; i < clazzs.size(); i++) {
                if (clazzs.get(i).subjectId.equals(subjectId)) {
                    arrayList.add(clazzs.get(i));
                }
            }
        }
        //去除重复班级
        for (int i = 0; i < arrayList.size() - 1; i++) {
            for (int j = arrayList.size() - 1; j > i; j--) {
                if (arrayList.get(j).classId.equals(arrayList.get(i).classId)) {
                    arrayList.remove(j);
                }
            }
        }
        if (arrayList.size() == 1)
            arrayList.get(0).isSelected = true;
        // "0;2" marks positions 0 and 2. These are positions in the list after filtering and
        // de-duplication, the same positions this screen returns in flag.
        if (!TextUtils.isEmpty(flags)) {
            String[] flags1 = flags.split(";");
            for (int i = 0; i < flags1.length; i++) {
                arrayList.get(Integer.parseInt(flags1[i])).isSelected = true;

            }
        }
        selectClassAdapter = new SelectClasssAdapter(arrayList, this);
        list.setAdapter(selectClassAdapter);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        // Stretches the header's top bar to the full screen width in pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthP,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.set_top.setLayoutParams(lp);
        headerLayout.setTilte("选择班级");
        headerLayout
                .setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
                    @Override
                    public void onClick() {
                        SelectClassActivity.this.finish();
                    }
                });
        headerLayout.leftButtoClickListener();
        headerLayout.setRightButtonTextAndListener("确定", null, new HeaderLayout.onRightButtonClickListener() {
            @Override
            public void onClick() {
                // Each id gets a trailing ';' and each name a leading ';'. Selected ids x and y
                // with names P and Q at positions 0 and 2 give "x;y;", ";P;Q" and "0;2;".
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).isSelected) {
                        classIds += arrayList.get(i).classId + ";";
                        classNames += ";" + arrayList.get(i).className;
                        flag += i + ";";
                    }
                }
                // When nothing is selected the strings stay empty, so the toast is shown and the
                // screen stays open.
                if (classIds.equals("") || classIds == null || classNames.equals("") || classNames == null) {
                    CommonTools.showToast(SelectClassActivity.this, "请选择班级!");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("classtIds", classIds);
                    intent.putExtra("classtNames", classNames);
                    intent.putExtra("flags", flag);
                    // The caller must check result code 30 and read the extras by these exact
                    // keys.
                    setResult(30, intent);
                    finish();
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Clazz clazz = arrayList.get(arg2);
                // Toggles the tapped entry and redraws the list so its checked state updates.
                clazz.isSelected = !clazz.isSelected;
                selectClassAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * Name reported to MobclickAgent for this screen's page timing.
     */
    private final String mPageName = "SelectClassActivity";
}
