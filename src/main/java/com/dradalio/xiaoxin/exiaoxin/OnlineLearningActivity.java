/*
 * Shows a page of online learning videos, filtered by a category tab and, depending on the tab, by
 * edition, grade, course and semester, and opens a chosen video in a web view once a server
 * session exists. Tab clicks refill the shared lists behind four horizontal pickers, either from a
 * fixed grade array, from bundled JSON assets or from a fixed topic list. Each picker click then
 * narrows the lists below it and starts a background fetch. Every list fetch takes a new sequence
 * number, and only a fetch that is still the newest posts its result to the handler, which swaps
 * the video list contents in place. Login, a retry and registration run on background threads and
 * share one static cookie store with video playback, while a floating bar window mirrors the
 * current filter once the page scrolls past the pickers.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.CourseListViewAdapter;
import com.dradalio.xiaoxin.adapter.GradeListViewAdapter;
import com.dradalio.xiaoxin.adapter.OnlineListViewAdapter;
import com.dradalio.xiaoxin.adapter.SemestersListViewAdapter;
import com.dradalio.xiaoxin.adapter.VersionListViewAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.SureDialogManager;
import com.dradalio.xiaoxin.model.Courses;
import com.dradalio.xiaoxin.model.Grades;
import com.dradalio.xiaoxin.model.Semesters;
import com.dradalio.xiaoxin.model.Versions;
import com.dradalio.xiaoxin.model.Video;
import com.dradalio.xiaoxin.util.CSBService;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.HorizontalListView;
import com.dradalio.xiaoxin.view.MyScrollView;
import com.dradalio.xiaoxin.view.NoScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Implements the click listener for its own buttons, the floating bar label and the popup menu
 * items, and the scroll listener that shows and hides the floating bar.
 */
public class OnlineLearningActivity extends BaseActivity implements View.OnClickListener, MyScrollView.OnScrollListener {
    private final String mPageName = "OnlineLearningActivity";
    private Button back;
    private RelativeLayout version, sub, semester, grade;
    private NoScrollListView listview_online;
    private HorizontalListView listview_version;
    private HorizontalListView listview_grade;
    private HorizontalListView listview_sub;
    private HorizontalListView listview_semester;
    private VersionListViewAdapter versionListViewAdapter;
    private GradeListViewAdapter gradeListViewAdapter;
    private CourseListViewAdapter courseListViewAdapter;
    private SemestersListViewAdapter semestersListViewAdapter;
    private OnlineListViewAdapter onlineListViewAdapter;
    /**
     * versions, grades, courses and semesters are the live lists the four picker adapters were
     * built on. They are cleared and refilled in place and never reassigned after initView, so the
     * adapters keep seeing them.
     */
    private ArrayList<Versions> versions;
    private ArrayList<Grades> grades;
    /**
     * arrayList holds the last fetched result, and allarrayList is the list the video adapter
     * reads, refilled from each result; item clicks index into allarrayList.
     */
    private ArrayList<Video> arrayList;
    private ArrayList<Video> allarrayList;
    private CSBService csbService;
    private ImageView line1, line2, line3, line4;
    /**
     * Ids sent with list requests. They start at "1" and are overwritten from the picker data
     * whenever a tab or picker changes.
     */
    private String versionId = "1";
    private String gradeId = "1";
    private String courseId = "1";
    private String semesterId = "1";
    private String newsclassId = "1";
    /**
     * versionName through semesterName only feed the floating bar label. newsclassName also picks
     * the mode: "体验专区" for the grade-only tab, "视频专题" for the topic tab, and a school-level name
     * otherwise.
     */
    private String versionName = "小学";
    private String gradeName = "";
    private String courseName = "";
    private String semesterName = "";
    private String newsclassName = "";
    private Button more;
    /**
     * edition1 to edition5 are the category tabs; the selected one is drawn in main_color and the
     * rest in dark_blue.
     */
    private TextView edition1, edition2, edition3, edition4, edition5;
    private PopupWindow popupWindow;
    private ArrayList<Courses> courses;
    /**
     * Receives the last parsed asset tree; its entries are copied into versions, so versions stays
     * the adapter's list.
     */
    private ArrayList<Versions> getversions;
    private ArrayList<Semesters> semesters;
    /**
     * Parallel arrays of the twelve fixed grades and their ids. The loops in initView and the
     * edition1 case read indexes 0 to 11, so both arrays must keep at least twelve entries in
     * matching order.
     */
    private String[] mfgrades = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "初一", "初二", "初三", "高一", "高二", "高三"};
    private String[] mfgradesid = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
    /**
     * Parallel arrays for the topic tab, indexed by the version picker position: a click at
     * position 2 shows special[2] and loads specialurl[2]. All three must keep the same length and
     * order.
     */
    private String[] special = {"音标", "书法", "奥数", "小学生作文", "中学生作文"};
    private String[] specialid = {"1", "2", "3", "4", "5"};
    private String[] specialurl = {Global.UrlApi + "index7.php", Global.UrlApi + "index5.php", Global.UrlApi + "index6.php", Global.UrlApi + "index8.php", Global.UrlApi + "index9.php"};

    /**
     * Remembered picker positions for grade, course and semester. A click handler resets one to 0
     * when the refilled list is too short to hold it.
     */
    private int gradeposition = 0;
    private int courseposition = 0;
    private int semesterposition = 0;

    private WindowManager mWindowManager; // 窗口管理者
    private WindowManager.LayoutParams suspendLayoutParams;// 窗口的布局参数
    private View suspendView;// 透明窗体
    private int screenWidth;
    private TextView no_data;
    /**
     * Hashed login name produced by MD5, reused for re-login and registration.
     */
    private String mduid = "";
    private MyScrollView sv;
    /**
     * Both tops are set in onWindowFocusChanged and stay 0 before the window first gains focus, so
     * until then any scroll position counts as past the pickers.
     */
    private int buyLayoutTop;// 用来标记购买布局的顶部位置
    private int myScrollViewTop;// 用来标记myScrollView的顶部位置
    private View line;
    /**
     * Session cookies from the last login or video request. Being static, the field is shared
     * across instances, and it is written from background threads; loginTongzhuo and onDestroy
     * reset it to null.
     */
    public static CookieStore cookieStore = null;
    /**
     * Counter for list fetches. Each fetch takes the incremented value, and its thread posts only
     * if no newer fetch has started. For example, if a grade click takes 3 and a tab click then
     * takes 4, the thread holding 3 returns silently and the loading dialog is closed by the
     * result of 4.
     */
    private volatile int loadSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_online);
        // initView must run before findViewById because findViewById builds the adapters over the
        // lists that initView allocates; in the reverse order the adapters would be built on null
        // lists.
        initView();
        findViewById();// 初始化控件
        // Starts in the grade-only layout that matches the trial mode set by initView: only the
        // grade row and its divider are visible.
        line1.setVisibility(View.GONE);
        version.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        sub.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        semester.setVisibility(View.GONE);
        line4.setVisibility(View.VISIBLE);
        grade.setVisibility(View.VISIBLE);
        //接收handler数据
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        arrayList = (ArrayList<Video>) msg.obj;
                        if (arrayList != null) {
                            if (arrayList.size() != 0) {
                                // allarrayList is emptied and refilled rather than replaced
                                // because the adapter holds that same list object. A null or empty
                                // result leaves it empty and shows the no-data text, and every
                                // branch closes the loading dialog opened by the fetch.
                                if (allarrayList.size() != 0) {
                                    allarrayList.clear();
                                }
                                allarrayList.addAll(arrayList);
                                onlineListViewAdapter.notifyDataSetChanged();
                                no_data.setVisibility(View.GONE);
                                DialogManager.getInstance().cancelDialog();
                            } else {
                                if (allarrayList.size() != 0) {
                                    allarrayList.clear();
                                }
                                onlineListViewAdapter.notifyDataSetChanged();
                                no_data.setVisibility(View.VISIBLE);
                                DialogManager.getInstance().cancelDialog();
                            }
                        } else {
                            if (allarrayList.size() != 0) {
                                allarrayList.clear();
                            }
                            onlineListViewAdapter.notifyDataSetChanged();
                            no_data.setVisibility(View.VISIBLE);
                            DialogManager.getInstance().cancelDialog();
                        }
                        break;
                    case 2:
                        String urls = (String) msg.obj;
                        Intent intent = new Intent(OnlineLearningActivity.this, DetailNewsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", urls);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // popupWindow is set only by showPopupWindow, so this step assumes the
                        // menu has been shown at least once.
                        popupWindow.dismiss();
                        removeSuspend();
                        break;
                }
            }
        };
    }

    /**
     * Looks up the views, wires their listeners and creates each adapter over its shared list,
     * then loads the trial list for the first grade.
     */
    @Override
    protected void findViewById() {
        version = (RelativeLayout) findViewById(R.id.banben);
        sub = (RelativeLayout) findViewById(R.id.sub);
        semester = (RelativeLayout) findViewById(R.id.semester);
        grade = (RelativeLayout) findViewById(R.id.grade);
        line1 = (ImageView) findViewById(R.id.line1);
        line2 = (ImageView) findViewById(R.id.line2);
        line3 = (ImageView) findViewById(R.id.line3);
        more = (Button) findViewById(R.id.msg_more);
        more.setOnClickListener(this);
        no_data = (TextView) findViewById(R.id.no_data);
        sv = (MyScrollView) findViewById(R.id.sv);
        line4 = (ImageView) findViewById(R.id.line4);
        line = findViewById(R.id.line);// 这是一条分割线
        sv.setOnScrollListener(this);// 注册监听器
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);// 初始化窗口管理者对象，这样就可以把一个view对象添加到window上面
        // The width sizes the floating bar window in showSuspend.
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        edition1 = (TextView) findViewById(R.id.edition1);
        edition2 = (TextView) findViewById(R.id.edition2);
        edition3 = (TextView) findViewById(R.id.edition3);
        edition4 = (TextView) findViewById(R.id.edition4);
        edition5 = (TextView) findViewById(R.id.edition5);
        edition1.setOnClickListener(this);
        edition2.setOnClickListener(this);
        edition3.setOnClickListener(this);
        edition4.setOnClickListener(this);
        edition5.setOnClickListener(this);
        listview_online = (NoScrollListView) findViewById(R.id.online_listview);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        arrayList = new ArrayList<Video>();
        allarrayList = new ArrayList<Video>();
        onlineListViewAdapter = new OnlineListViewAdapter(this, allarrayList);
        listview_version = (HorizontalListView) findViewById(R.id.horizon_listview);
        listview_grade = (HorizontalListView) findViewById(R.id.listview_grade);
        listview_sub = (HorizontalListView) findViewById(R.id.listview_sub);
        listview_semester = (HorizontalListView) findViewById(R.id.listview_semester);
        // At this point versions, courses and semesters are empty, and grades holds the twelve
        // fixed grades added by initView.
        versionListViewAdapter = new VersionListViewAdapter(this, versions);
        gradeListViewAdapter = new GradeListViewAdapter(this, grades);
        courseListViewAdapter = new CourseListViewAdapter(this, courses);
        semestersListViewAdapter = new SemestersListViewAdapter(this, semesters);
        listview_version.setAdapter(versionListViewAdapter);
        listview_grade.setAdapter(gradeListViewAdapter);
        listview_sub.setAdapter(courseListViewAdapter);
        listview_semester.setAdapter(semestersListViewAdapter);
        listview_online.setAdapter(onlineListViewAdapter);
        versionListViewAdapter.setSelectIndex(0);
        gradeListViewAdapter.setSelectIndex(0);
        courseListViewAdapter.setSelectIndex(0);
        semestersListViewAdapter.setSelectIndex(0);
        // Highlights the first tab to match the trial mode the page starts in.
        edition1.setTextColor(getResources().getColor(R.color.main_color));
        //视频点击播放
        listview_online.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Playback needs API level 14 or higher; older devices only get a toast.
                if (Build.VERSION.SDK_INT >= 14) {
                    DialogManager.getInstance().createLoadingDialog(OnlineLearningActivity.this, "正在加载中...").show();
                    // The position indexes allarrayList because that is the list the adapter
                    // shows.
                    final Video video = allarrayList.get(position);
                    final String uri = video.videourl.replace("?", "/?");
                    new Thread() {
                        public void run() {
                            // Runs the request off the main thread with the shared cookies and
                            // keeps the cookie store that comes back, so later requests reuse the
                            // same session.
                            HashMap<String, Object> maps = JsonUtil.getDataInCourse(uri, new HashMap<String, String>(), cookieStore);
                            final String content = (String) maps.get("content");
                            cookieStore = (CookieStore) maps.get("CookieStore");
                            if (!TextUtils.isEmpty(content)) {
                                // An all-digit reply leads to no playback; the dialog is simply
                                // closed.
                                if (TextUtils.isDigitsOnly(content)) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            DialogManager.getInstance().cancelDialog();
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            String parse = "";
                                            try {
                                                // parseStringTrue extracts the play URL from the
                                                // reply; an exception closes the dialog and stops
                                                // here.
                                                parse = JsonUtil.parseStringTrue(content);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                DialogManager.getInstance().cancelDialog();
                                                return;
                                            }
                                            if (!parse.equals("")) {
                                                DialogManager.getInstance().cancelDialog();
                                                Intent intent = new Intent(OnlineLearningActivity.this, TestHTML5WebView.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("url", parse);
                                                // Cookies are flattened into
                                                // "name=value;domain=host" strings for the web view
                                                // screen, so a cookie sid=ab12 on host gives
                                                // "sid=ab12;domain=host". When cookieStore is null
                                                // the dialog has already been closed and no screen
                                                // opens.
                                                if (cookieStore != null) {
                                                    List<Cookie> cookies = cookieStore.getCookies();
                                                    final ArrayList<String> cookieList = new ArrayList<String>();
                                                    for (final Cookie c : cookies) {
                                                        cookieList.add(String.valueOf(c.getName()) + "=" + c.getValue() + ";domain=" + c.getDomain());
                                                    }
                                                    bundle.putStringArrayList("cookieList", cookieList);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    removeSuspend();
                                                }
                                            } else {
                                                // An empty parse result means this account gets no
                                                // play URL, and the user is told to buy and activate
                                                // a learning card.
                                                DialogManager.getInstance().cancelDialog();
                                                CommonTools.showToast(OnlineLearningActivity.this, "购买学习卡并激活后方可观看!");
                                            }
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        DialogManager.getInstance().cancelDialog();
                                    }
                                });
                            }
                        }
                    }.start();
                } else {
                    CommonTools.showToast(OnlineLearningActivity.this, "您的手机版本过低，暂不支持!");
                }

            }
        });
        //版本名称选择
        listview_version.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                versionListViewAdapter.setSelectIndex(position);
                versionListViewAdapter.notifyDataSetChanged();
                versionId = versions.get(position).nameId;
                versionName = versions.get(position).name;
                if (newsclassName.equals("视频专题")) {
                    if (position == 0) {
                        onlineListViewAdapter.flag = 2;
                    } else {
                        onlineListViewAdapter.flag = 0;
                    }
                    getSpecialSubject(specialurl[position]);
                } else {
                    if (grades.size() != 0) {
                        grades.clear();
                    }
                    if (courses.size() != 0) {
                        courses.clear();
                    }
                    if (semesters.size() != 0) {
                        semesters.clear();
                    }
                    // The chosen version needs at least one grade whose first course has a
                    // semester; otherwise a get(0) call here throws.
                    grades.addAll(versions.get(position).grades);
                    courses.addAll(grades.get(0).courses);
                    semesters.addAll(courses.get(0).semesters);
                    gradeListViewAdapter.notifyDataSetChanged();
                    courseListViewAdapter.notifyDataSetChanged();
                    semestersListViewAdapter.notifyDataSetChanged();
                    // Saved positions survive a version change while they are still in range. For
                    // example, gradeposition 5 with a new list of 3 grades falls back to 0, and
                    // the adapter highlight moves with it.
                    if (grades.size() <= gradeposition) {
                        gradeposition = 0;
                        gradeListViewAdapter.setSelectIndex(gradeposition);
                        gradeListViewAdapter.notifyDataSetChanged();
                    }
                    if (courses.size() <= courseposition) {
                        courseposition = 0;
                        courseListViewAdapter.setSelectIndex(courseposition);
                        courseListViewAdapter.notifyDataSetChanged();
                    }
                    if (semesters.size() <= semesterposition) {
                        semesterposition = 0;
                        semestersListViewAdapter.setSelectIndex(semesterposition);
                        semestersListViewAdapter.notifyDataSetChanged();
                    }
                    // Ids are read at the saved positions, which the checks above keep in range
                    // for the refilled lists.
                    gradeId = grades.get(gradeposition).nameId;
                    courseId = courses.get(courseposition).nameId;
                    semesterId = semesters.get(semesterposition).nameId;
                    getTongzhuoListData(versionId, newsclassId, gradeId, courseId, semesterId);
                }
            }
        });
        //年级选择
        listview_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                gradeListViewAdapter.setSelectIndex(position);
                gradeListViewAdapter.notifyDataSetChanged();
                gradeName = grades.get(position).name;
                gradeId = grades.get(position).nameId;
                // In trial mode only the grade matters, so the free list is fetched by grade id
                // and the other lists and gradeposition are left as they are.
                if (newsclassName.equals("体验专区")) {
                    gradeId = grades.get(position).nameId;
                    getTongzhuoFreeData(gradeId);
                } else {
                    if (courses.size() != 0) {
                        courses.clear();
                    }
                    if (semesters.size() != 0) {
                        semesters.clear();
                    }
                    // Courses come from the clicked grade and semesters from its first course. The
                    // saved course and semester positions are then clamped the same way as in the
                    // version handler.
                    courses.addAll(grades.get(position).courses);
                    semesters.addAll(courses.get(0).semesters);
                    courseListViewAdapter.notifyDataSetChanged();
                    semestersListViewAdapter.notifyDataSetChanged();
                    gradeposition = position;
                    if (courses.size() <= courseposition) {
                        courseposition = 0;
                        courseListViewAdapter.setSelectIndex(courseposition);
                        courseListViewAdapter.notifyDataSetChanged();
                    }
                    if (semesters.size() <= semesterposition) {
                        semesterposition = 0;
                        semestersListViewAdapter.setSelectIndex(semesterposition);
                        semestersListViewAdapter.notifyDataSetChanged();
                    }
                    courseId = courses.get(courseposition).nameId;
                    semesterId = semesters.get(semesterposition).nameId;
                    getTongzhuoListData(versionId, newsclassId, gradeId, courseId, semesterId);
                }
            }
        });
        //科目选择
        listview_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                courseListViewAdapter.setSelectIndex(position);
                courseListViewAdapter.notifyDataSetChanged();
                courseposition = position;
                if (semesters.size() != 0) {
                    semesters.clear();
                }
                // Semesters are refilled from the clicked course, and semesterposition is kept if
                // the new list still has that index.
                semesters.addAll(courses.get(position).semesters);
                semestersListViewAdapter.notifyDataSetChanged();
                if (semesters.size() <= semesterposition) {
                    semesterposition = 0;
                    semestersListViewAdapter.setSelectIndex(semesterposition);
                    semestersListViewAdapter.notifyDataSetChanged();
                }
                semesterId = semesters.get(semesterposition).nameId;
                courseId = courses.get(position).nameId;
                courseName = courses.get(position).name;
                getTongzhuoListData(versionId, newsclassId, gradeId,
                        courseId, semesterId);
            }
        });
        //学期选择
        listview_semester.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                semestersListViewAdapter.setSelectIndex(position);
                semestersListViewAdapter.notifyDataSetChanged();
                // Only the semester changes, so the fetch reuses the ids from earlier picks.
                semesterId = semesters.get(position).nameId;
                semesterName = semesters.get(position).name;
                semesterposition = position;
                getTongzhuoListData(versionId, newsclassId, gradeId,
                        courseId, semesterId);
            }
        });
        // Initial load is the trial list for gradeId, which initView set to the first fixed grade.
        getTongzhuoFreeData(gradeId);
    }

    @Override
    protected void initView() {
        // The Wi-Fi notice is only advisory; loading continues whatever the network type.
        if (!isWifi(this)) {
            showUpdateDialog(this);
        }
        csbService = new CSBService();
        getversions = new ArrayList<Versions>();
        semesters = new ArrayList<Semesters>();
        courses = new ArrayList<Courses>();
        versions = new ArrayList<Versions>();
        grades = new ArrayList<Grades>();
        try {
            if (grades.size() != 0) {
                grades.clear();
            }
            // Fills grades with the twelve fixed entries used by trial mode.
            for (int i = 0; i < 12; i++) {
                Grades grade = new Grades();
                grade.name = mfgrades[i];
                grade.nameId = mfgradesid[i];
                grades.add(grade);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getversions is still empty here, so versions stays empty until a school-level or topic
        // tab fills it.
        versions.addAll(getversions);
        try {
            gradeId = grades.get(0).nameId;
            gradeName = grades.get(0).name;
            newsclassName = "体验专区";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The login name is a 16-character slice of the MD5 of the stored user id. Login starts at
        // once on a background thread, with flag true so that one retry with the phone number is
        // allowed.
        mduid = MD5(UserPreference.getInstance(this).getUid());
        loginTongzhuo(mduid, true);
    }

    /**
     * Returns 16 lowercase hex characters, positions 8 through 23 of the 32-character MD5 hex
     * string of sourceStr's bytes in the default charset. Each byte is made unsigned by adding 256
     * when negative and padded to two digits, so byte -1 gives "ff" and byte 10 gives "0a". If MD5
     * is unavailable the empty string is returned, and a null input throws from getBytes.
     */
    private static String MD5(String sourceStr) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sourceStr.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
            result = buf.toString().substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }

    /**
     * Signs in to the course server and leaves the session in cookieStore. Web view cookies and
     * the stored session are cleared first, so the request starts without a session. The request
     * and the checks on its reply run on a new thread. A reply without "true" retries once with
     * the phone number when flag is true and otherwise goes to registration, while a reply
     * containing "true", or an empty one, ends the chain with no UI action.
     */
    public void loginTongzhuo(final String mduid, final boolean flag) {
        CookieSyncManager.createInstance(this);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieStore = null;
        new Thread() {
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", mduid);
                params.put("userpwd", "YOUR_TONGZHUO_PASSWORD");
                HashMap<String, Object> maps = JsonUtil.getDataInCourse(Global.UrlApi, params, cookieStore);
                final String content = (String) maps.get("content");
                cookieStore = (CookieStore) maps.get("CookieStore");
                if (!TextUtils.isEmpty(content)) {
                    if (TextUtils.isDigitsOnly(content)) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                DialogManager.getInstance().cancelDialog();
                            }
                        });
                    } else {
                        if (!content.contains("true")) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The retry passes flag false, so a second failure goes to
                                    // registerTongzhuo instead of retrying with the phone number
                                    // again.
                                    if (flag) {
                                        System.out.println("-----");
                                        loginTongzhuo(UserPreference.getInstance(OnlineLearningActivity.this).getPhoneNo(), false);
                                    } else {
                                        registerTongzhuo();
                                    }
                                    DialogManager.getInstance().cancelDialog();
                                }
                            });
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Registers mduid on a background thread. When the reply contains "true" it logs in again with
     * flag false, so a failed login at that point goes straight back to registration without the
     * phone-number retry. Exceptions, such as a network failure, show a toast on the main thread.
     */
    private void registerTongzhuo() {
        new Thread() {
            public void run() {
                super.run();
                try {
                    String data = csbService.getTongzhuoRegister(mduid);
                    if (data.contains("true")) {
                        loginTongzhuo(mduid, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CommonTools.showToast(OnlineLearningActivity.this, "网络异常，请稍后重试!");
                        }
                    });
                }
            }
        }.start();
    }


    //获取未免费数据
    public void getTongzhuoListData(final String versionId,
                                    final String newsclassId, final String gradeId, final String courseId,
                                    final String semesterId) {
        // The loading dialog is created on the caller's thread, so this must be called from the
        // main thread; the handler closes the dialog when the result arrives.
        DialogManager.getInstance().createLoadingDialog(OnlineLearningActivity.this, "正在加载中...").show();
        final int seq = ++loadSeq;
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<Video> list = csbService.getTongzhuoList(versionId, newsclassId, gradeId, courseId,
                        semesterId);
                // Drops this result if another fetch started meanwhile. A superseded fetch never
                // posts, and the dialog stays open until the newest fetch's result arrives.
                if (seq != loadSeq) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.obj = list;
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    //获取已免费数据
    public void getTongzhuoFreeData(final String gradeId) {
        // Uses the same pattern as getTongzhuoListData but fetches the trial list for a single
        // grade id.
        DialogManager.getInstance().createLoadingDialog(OnlineLearningActivity.this, "正在加载中...").show();
        final int seq = ++loadSeq;
        new Thread() {

            @Override
            public void run() {
                super.run();
                ArrayList<Video> list = csbService.getTongzhuoFree(gradeId);
                if (seq != loadSeq) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.obj = list;
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Shows a one-button notice that recommends Wi-Fi for video; the button only closes it.
     */
    public void showUpdateDialog(Context context) {
        SureDialogManager.getInstance().createAlertDialog(context, "建议在WIFI环境下播放视频", "知道了", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                SureDialogManager.getInstance().cancelAlertDialog();
            }
        }).show();

    }

    /**
     * Handles the page's buttons, the floating bar label and the popup menu items, which
     * showPopupWindow wires to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                removeSuspend();
                finish();
                break;
            // R.id.jing is the label inside the floating bar; clicking it scrolls back to the
            // pickers and removes the bar.
            case R.id.jing:
                sv.fullScroll(View.FOCUS_UP);
                removeSuspend();
                break;
            case R.id.msg_more:
                removeSuspend();
                showPopupWindow();
                break;
            // edition1 returns to trial mode: only the grade row is shown, grades is refilled with
            // the twelve fixed entries and the free list for the first grade is loaded.
            case R.id.edition1:
                line1.setVisibility(View.GONE);
                version.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                sub.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                semester.setVisibility(View.GONE);
                line4.setVisibility(View.VISIBLE);
                grade.setVisibility(View.VISIBLE);
                if (grades.size() != 0) {
                    grades.clear();
                }
                for (int i = 0; i < 12; i++) {
                    Grades grade = new Grades();
                    grade.name = mfgrades[i];
                    grade.nameId = mfgradesid[i];
                    grades.add(grade);
                }
                gradeId = grades.get(0).nameId;
                gradeName = grades.get(0).name;
                listview_grade.setAdapter(gradeListViewAdapter);
                gradeListViewAdapter.notifyDataSetChanged();
                gradeListViewAdapter.setSelectIndex(0);
                listview_grade.setSelection(0);
                newsclassName = "体验专区";
                edition2.setTextColor(getResources().getColor(R.color.dark_blue));
                edition3.setTextColor(getResources().getColor(R.color.dark_blue));
                edition4.setTextColor(getResources().getColor(R.color.dark_blue));
                edition5.setTextColor(getResources().getColor(R.color.dark_blue));
                edition1.setTextColor(getResources().getColor(R.color.main_color));
                onlineListViewAdapter.flag = 0;
                getTongzhuoFreeData(gradeId);
                break;
            // edition2, edition3 and edition4 share one flow and differ only in the asset file,
            // newsclassId and newsclassName. Each clears all four lists, parses the bundled
            // version tree, selects the first entry at every level and fetches the list.
            case R.id.edition2:
                line1.setVisibility(View.VISIBLE);
                version.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                sub.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
                grade.setVisibility(View.VISIBLE);
                semester.setVisibility(View.VISIBLE);
                edition1.setTextColor(getResources().getColor(R.color.dark_blue));
                edition2.setTextColor(getResources().getColor(R.color.main_color));
                edition3.setTextColor(getResources().getColor(R.color.dark_blue));
                edition4.setTextColor(getResources().getColor(R.color.dark_blue));
                edition5.setTextColor(getResources().getColor(R.color.dark_blue));
                if (versions.size() != 0) {
                    versions.clear();
                }
                if (grades.size() != 0) {
                    grades.clear();
                }
                if (courses.size() != 0) {
                    courses.clear();
                }
                if (semesters.size() != 0) {
                    semesters.clear();
                }
                // If the asset cannot be read, getversions keeps its previous contents, which are
                // empty until a tab has loaded one. The get(0) calls below need a non-empty tree
                // at every level.
                try {
                    InputStream is = getResources().getAssets().open("smalljson.txt");
                    String version = JsonUtil.convertStreamToString(is);
                    getversions = JsonUtil.getAsssts(version);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                versions.addAll(getversions);
                grades.addAll(versions.get(0).grades);
                courses.addAll(grades.get(0).courses);
                semesters.addAll(courses.get(0).semesters);
                versionId = versions.get(0).nameId;
                gradeId = grades.get(0).nameId;
                courseId = courses.get(0).nameId;
                semesterId = semesters.get(0).nameId;
                listview_version.setAdapter(versionListViewAdapter);
                listview_version.setSelection(listview_version.getFirstVisiblePosition());
                listview_grade.setSelection(0);
                listview_grade.setAdapter(gradeListViewAdapter);
                listview_sub.setSelection(0);
                listview_sub.setAdapter(courseListViewAdapter);
                listview_semester.setSelection(0);
                listview_semester.setAdapter(semestersListViewAdapter);
                versionListViewAdapter.notifyDataSetChanged();
                gradeListViewAdapter.notifyDataSetChanged();
                courseListViewAdapter.notifyDataSetChanged();
                semestersListViewAdapter.notifyDataSetChanged();
                versionListViewAdapter.setSelectIndex(0);
                gradeListViewAdapter.setSelectIndex(0);
                courseListViewAdapter.setSelectIndex(0);
                semestersListViewAdapter.setSelectIndex(0);
                // newsclassId follows the school level: "1" here, "2" for edition3 and "3" for
                // edition4.
                newsclassId = "1";
                newsclassName = "小学";
                versionName = versions.get(0).name;
                gradeName = grades.get(0).name;
                courseName = courses.get(0).name;
                semesterName = semesters.get(0).name;
                onlineListViewAdapter.flag = 0;
                getTongzhuoListData(versionId, newsclassId, gradeId, courseId,
                        semesterId);
                break;
            case R.id.edition3:
                line1.setVisibility(View.VISIBLE);
                version.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                sub.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
                grade.setVisibility(View.VISIBLE);
                semester.setVisibility(View.VISIBLE);
                edition1.setTextColor(getResources().getColor(R.color.dark_blue));
                edition2.setTextColor(getResources().getColor(R.color.dark_blue));
                edition3.setTextColor(getResources().getColor(R.color.main_color));
                edition4.setTextColor(getResources().getColor(R.color.dark_blue));
                edition5.setTextColor(getResources().getColor(R.color.dark_blue));
                if (versions.size() != 0) {
                    versions.clear();
                }
                if (grades.size() != 0) {
                    grades.clear();
                }
                if (courses.size() != 0) {
                    courses.clear();
                }
                if (semesters.size() != 0) {
                    semesters.clear();
                }
                try {
                    InputStream is = getResources().getAssets().open("midjson.txt");
                    String version = JsonUtil.convertStreamToString(is);
                    getversions = JsonUtil.getAsssts(version);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                versions.addAll(getversions);
                grades.addAll(versions.get(0).grades);
                courses.addAll(grades.get(0).courses);
                semesters.addAll(courses.get(0).semesters);
                versionId = versions.get(0).nameId;
                gradeId = grades.get(0).nameId;
                courseId = courses.get(0).nameId;
                semesterId = semesters.get(0).nameId;
                listview_version.setSelection(0);
                listview_grade.setSelection(0);
                listview_sub.setSelection(0);
                listview_semester.setSelection(0);
                listview_version.setAdapter(versionListViewAdapter);
                listview_grade.setAdapter(gradeListViewAdapter);
                listview_sub.setAdapter(courseListViewAdapter);
                listview_semester.setAdapter(semestersListViewAdapter);
                versionListViewAdapter.notifyDataSetChanged();
                gradeListViewAdapter.notifyDataSetChanged();
                courseListViewAdapter.notifyDataSetChanged();
                semestersListViewAdapter.notifyDataSetChanged();
                versionListViewAdapter.setSelectIndex(0);
                gradeListViewAdapter.setSelectIndex(0);
                courseListViewAdapter.setSelectIndex(0);
                semestersListViewAdapter.setSelectIndex(0);
                newsclassId = "2";
                newsclassName = "初中";
                versionName = versions.get(0).name;
                gradeName = grades.get(0).name;
                courseName = courses.get(0).name;
                semesterName = semesters.get(0).name;
                onlineListViewAdapter.flag = 0;
                getTongzhuoListData(versionId, newsclassId, gradeId, courseId, semesterId);
                break;
            case R.id.edition4:
                line1.setVisibility(View.VISIBLE);
                version.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                sub.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
                grade.setVisibility(View.VISIBLE);
                semester.setVisibility(View.VISIBLE);
                edition1.setTextColor(getResources().getColor(R.color.dark_blue));
                edition2.setTextColor(getResources().getColor(R.color.dark_blue));
                edition3.setTextColor(getResources().getColor(R.color.dark_blue));
                edition4.setTextColor(getResources().getColor(R.color.main_color));
                edition5.setTextColor(getResources().getColor(R.color.dark_blue));
                if (versions.size() != 0) {
                    versions.clear();
                }
                if (grades.size() != 0) {
                    grades.clear();
                }
                if (courses.size() != 0) {
                    courses.clear();
                }
                if (semesters.size() != 0) {
                    semesters.clear();
                }
                try {
                    InputStream is = getResources().getAssets().open("highjson.txt");
                    String version = JsonUtil.convertStreamToString(is);
                    getversions = JsonUtil.getAsssts(version);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                versions.addAll(getversions);
                grades.addAll(versions.get(0).grades);
                courses.addAll(grades.get(0).courses);
                semesters.addAll(courses.get(0).semesters);
                versionId = versions.get(0).nameId;
                gradeId = grades.get(0).nameId;
                courseId = courses.get(0).nameId;
                semesterId = semesters.get(0).nameId;
                listview_version.setSelection(0);
                listview_grade.setSelection(0);
                listview_sub.setSelection(0);
                listview_semester.setSelection(0);
                listview_version.setAdapter(versionListViewAdapter);
                listview_grade.setAdapter(gradeListViewAdapter);
                listview_sub.setAdapter(courseListViewAdapter);
                listview_semester.setAdapter(semestersListViewAdapter);
                versionListViewAdapter.notifyDataSetChanged();
                gradeListViewAdapter.notifyDataSetChanged();
                courseListViewAdapter.notifyDataSetChanged();
                semestersListViewAdapter.notifyDataSetChanged();
                versionListViewAdapter.setSelectIndex(0);
                gradeListViewAdapter.setSelectIndex(0);
                courseListViewAdapter.setSelectIndex(0);
                semestersListViewAdapter.setSelectIndex(0);
                newsclassId = "3";
                newsclassName = "高中";
                versionName = versions.get(0).name;
                gradeName = grades.get(0).name;
                courseName = courses.get(0).name;
                semesterName = semesters.get(0).name;
                onlineListViewAdapter.flag = 0;
                getTongzhuoListData(versionId, newsclassId, gradeId, courseId, semesterId);
                break;
            // edition5 switches to topic mode. Only the version row stays visible, filled with the
            // five topics, and the first topic's URL is loaded with adapter flag 2, the same flag
            // the version handler uses for position 0.
            case R.id.edition5:
                line2.setVisibility(View.GONE);
                sub.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                semester.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                grade.setVisibility(View.GONE);
                line1.setVisibility(View.VISIBLE);
                version.setVisibility(View.VISIBLE);
                edition1.setTextColor(getResources().getColor(R.color.dark_blue));
                edition2.setTextColor(getResources().getColor(R.color.dark_blue));
                edition3.setTextColor(getResources().getColor(R.color.dark_blue));
                edition4.setTextColor(getResources().getColor(R.color.dark_blue));
                edition5.setTextColor(getResources().getColor(R.color.main_color));
                if (versions.size() != 0) {
                    versions.clear();
                }
                newsclassName = "视频专题";
                for (int i = 0; i < special.length; i++) {
                    Versions version = new Versions();
                    version.name = special[i];
                    version.nameId = specialid[i];
                    versions.add(version);
                }
                versionName = versions.get(0).name;
                listview_version.setAdapter(versionListViewAdapter);
                versionListViewAdapter.notifyDataSetChanged();
                versionListViewAdapter.setSelectIndex(0);
                listview_version.setSelection(0);
                onlineListViewAdapter.flag = 2;
                getSpecialSubject(specialurl[0]);
                break;
            // Popup menu items each open a screen and then close the menu and the floating bar.
            // Activation uses request code 20, and onActivityResult logs in again when the result
            // code is 20.
            case R.id.btn_ask:
                Intent intent3 = new Intent(OnlineLearningActivity.this,
                        QuestionsActivity.class);
                startActivity(intent3);
                popupWindow.dismiss();
                removeSuspend();
                break;
            case R.id.btn_buy:
                Intent intent = new Intent(OnlineLearningActivity.this,
                        BuyWatchActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
                removeSuspend();
                break;
            case R.id.btn_activation:
                Intent intent2 = new Intent(OnlineLearningActivity.this,
                        ActivationActivity.class);
                startActivityForResult(intent2, 20);
                popupWindow.dismiss();
                removeSuspend();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches a topic video list from url, with the same dialog and sequence handling as the other
     * list fetches.
     */
    private void getSpecialSubject(final String url) {
        DialogManager.getInstance().createLoadingDialog(OnlineLearningActivity.this, "正在加载中...").show();
        final int seq = ++loadSeq;
        new Thread() {
            @Override
            public void run() {
                super.run();
                ArrayList<Video> list = csbService.EnglishTranscription(url);
                if (seq != loadSeq) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.obj = list;
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The check is on the result code, not the request code, and a match re-runs the login
        // chain with the hashed id and flag true.
        if (20 == resultCode) {
            loginTongzhuo(mduid, true);//登录通卓
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates a new popup on each call and stores it in popupWindow, which the menu item cases
     * dismiss. The background drawable together with outside touch lets a tap outside close it,
     * and the three item views route their clicks to onClick.
     */
    private void showPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.popmenutongzhuo, null);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(line, Math.abs(line.getWidth() - popupWindow.getWidth()) / 1, 0);
        //使其聚焦
        popupWindow.setFocusable(true);
        //刷新状态
        popupWindow.update();
        //点击外部popupwindow消失
        popupWindow.setOutsideTouchable(true);
        RelativeLayout btn_buy = (RelativeLayout) view.findViewById(R.id.btn_buy);
        RelativeLayout btn_activation = (RelativeLayout) view.findViewById(R.id.btn_activation);
        RelativeLayout btn_ask = (RelativeLayout) view.findViewById(R.id.btn_ask);
        btn_buy.setOnClickListener(this);
        btn_activation.setOnClickListener(this);
        btn_ask.setOnClickListener(this);
    }

    /**
     * 窗口获得焦点时记录布局的位置
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The tops are read here rather than in onCreate because views have no laid-out positions
        // before the window is shown.
        if (hasFocus) {
            // 获取布局文件中购买布局在窗体中的坐标，确定购买布局的高度
            buyLayoutTop = line4.getTop();
            // 获取myScrollView的高度
            myScrollViewTop = sv.getTop();
        }
    }

    /**
     * 当MyScrollView发生滚动时执行
     */
    @Override
    public void onScroll(int scrollY) {
        // With buyLayoutTop at 300, scrollY 320 shows the bar once and scrollY 250 removes it; at
        // exactly 300 the first branch applies. The null checks keep each change from adding or
        // removing the window twice.
        if (scrollY >= buyLayoutTop) {
            if (suspendView == null) {
                showSuspend();
            }
        } else if (scrollY <= buyLayoutTop) {
            if (suspendView != null) {
                removeSuspend();
            }
        }
    }

    /**
     * Inflates the floating bar, labels it with the current filter and adds it as a separate
     * window at the top of the screen. onScroll is its only caller and first checks that
     * suspendView is null. The layout params are built once and reused, with y set to
     * myScrollViewTop so the bar sits where the scroll view begins.
     */
    private void showSuspend() {
        if (suspendView == null) {
            // 获取要显示布局文件
            suspendView = LayoutInflater.from(this).inflate(R.layout.activity_bar,
                    null);
            TextView tView = (TextView) suspendView.findViewById(R.id.jing);
            tView.setOnClickListener(this);
            // For trial mode with the first grade the label is "体验专区●一年级". Topic mode adds the
            // topic name, and the school-level tabs join the level, edition, grade, course and
            // semester names.
            if (newsclassName.equals("体验专区")) {
                tView.setText(newsclassName + "●" + gradeName);
            } else if (newsclassName.equals("视频专题")) {
                tView.setText(newsclassName + "●" + versionName);
            } else {
                tView.setText(newsclassName + "●" + versionName + "●" + gradeName + "●"
                        + courseName + "●" + semesterName);
            }
            if (suspendLayoutParams == null) {
                // 初始化布局参数
                suspendLayoutParams = new WindowManager.LayoutParams();
                // 设置状态栏浮于其他窗体之上
                suspendLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                // 设置布局的格式
                suspendLayoutParams.format = PixelFormat.RGBA_8888;
                // 设置窗体标志
                suspendLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // 设置窗体的坐标
                suspendLayoutParams.gravity = Gravity.TOP;
                // 设置窗体的宽高
                suspendLayoutParams.width = screenWidth;
                suspendLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                suspendLayoutParams.x = 0;
                suspendLayoutParams.y = myScrollViewTop;
            }
        }
        // 把布局添加到窗体上。
        mWindowManager.addView(suspendView, suspendLayoutParams);
    }

    /**
     * 将透明窗体从屏幕中去除
     */
    private void removeSuspend() {
        // The bar is its own window rather than one of the activity's views, so it stays on screen
        // until removed here. Clearing the field lets the next showSuspend inflate a fresh view
        // with the current label.
        if (suspendView != null) {
            mWindowManager.removeView(suspendView);
            suspendView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back removes the bar before finishing, and the method then returns false; other keys go
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            removeSuspend();
            this.finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves through Home or a similar action, so the overlay window does
        // not stay on screen after the page is left.
        removeSuspend();
        super.onUserLeaveHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here is paired with the page end in onPause under the same page name.
        MobclickAgent.onPageStart("OnlineLearningActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OnlineLearningActivity"); //统计页面结束
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static session is cleared, so the next instance starts from a fresh login.
        cookieStore = null;
    }

    /**
     * 返回是否wifi
     */
    private static boolean isWifi(Context mContext) {
        // Returns true only when there is an active network and it is Wi-Fi. With no connection at
        // all it returns false, so initView shows the Wi-Fi notice.
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
}
