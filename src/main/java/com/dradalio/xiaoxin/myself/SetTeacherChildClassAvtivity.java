/*
 * Lists the classes linked to the logged-in user. initView loads them from ClazzListManager for
 * the stored uid with the argument "1", then copies them into the list the adapter is bound to. It
 * shows a no-data view when that list is empty and hides it otherwise. The header setup and
 * analytics callbacks follow the same pattern as SetJieShaoActivity.
 */
package com.dradalio.xiaoxin.myself;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.TeacherOrChildInClassAdapters;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SetTeacherChildClassAvtivity extends BaseActivity {
    private ListView childlist;
    /**
     * Starts empty and is replaced in initView with the uid stored in UserPreference.
     */
    private String userId="";
    private RelativeLayout notData;
    private ArrayList<Clazz> userInfoList;
    private HeaderLayout headerLayout;
    private TeacherOrChildInClassAdapters tcAdapter;
    /**
     * This is the list the adapter reads, so changes to the rows shown must be made here, not in
     * userInfoList.
     */
    private ArrayList<Clazz> schoolRoleInfoList=new ArrayList<Clazz>();//存放对应角色的班级列表
    private final String mPageName = "SetTeacherChildClassAvtivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.set_class_teacherorchild_list);

        // findViewById must run before initView, because initView uses childlist, notData and
        // headerLayout.
        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        childlist = (ListView) findViewById(R.id.set_child_class_listview);
        notData= (RelativeLayout) findViewById(R.id.set_class_notdata);
        headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
    }

    @Override
    protected void initView() {
        userId = UserPreference.getInstance(this).getUid();
        // The list must be loaded before the adapter is built, because the adapter is created from
        // its copy.
        userInfoList = ClazzListManager.getInstance(SetTeacherChildClassAvtivity.this).getAllClazzList(userId, "1");

        // addAll needs a non-null list from getAllClazzList; the copy leaves userInfoList separate
        // from what the adapter holds.
        schoolRoleInfoList.addAll(userInfoList);
        tcAdapter= new TeacherOrChildInClassAdapters(SetTeacherChildClassAvtivity.this,schoolRoleInfoList);
        childlist.setAdapter(tcAdapter);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setTilte("班级");
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        });
        headerLayout.leftButtoClickListener();
        // The empty check runs after the copy. For example, zero classes makes notData visible,
        // and one or more classes hides it so the list shows.
        if (schoolRoleInfoList.size()==0) {
            notData.setVisibility(View.VISIBLE);
        }else{
            notData.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
