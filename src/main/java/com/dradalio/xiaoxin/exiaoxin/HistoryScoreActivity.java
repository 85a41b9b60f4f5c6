/*
 * Shows a tabbed history of exams, with one ViewPager page for each Clazz passed in the "clazzs"
 * intent extra. HistoryPagerAdapter builds each page lazily, caches it in viewList and reuses it
 * later. Each page fills its own exam list through getHistory, which posts to the exam-history
 * endpoint and merges the parsed JSON rows into that page's list. Each page keeps a map that holds
 * two cursors: "first_index" is the time of the first loaded exam and "index" is the time of the
 * last. Pull-to-refresh sends the first cursor and footer loading sends the last. Tapping a row
 * opens HistoryScoreDescActivity with that exam and its class.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.Exam;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.ScorePagerSlidingTabStrip;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryScoreActivity extends BaseActivity {


    private Button back;
    private RelativeLayout title_layout;
    private TextView title_string;
    ScorePagerSlidingTabStrip tab;
    ViewPager pager;
    HistoryPagerAdapter pagerAdapter;
    /**
     * Holds one cached page per class, indexed like clazzs. initView sizes it before the adapter
     * is set, and instantiateItem fills each slot on its first build.
     */
    FrameLayout[] viewList = null;
    /**
     * Tab labels in the form "className;studentName", in the same order as clazzs. getPageTitle
     * reads them by page position.
     */
    String[] titles = {};
    /**
     * Marker colours for exam rows, chosen by row position modulo 6.
     */
    int[] colors = {0xffff6666, 0xff99cc66, 0xffff9966, 0xff6699cc, 0xffcc99cc, 0xff66cc99};
    ArrayList<Clazz> clazzs;
    String userId;
    private final String mPageName = "HistoryScoreActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_historyscore);
        // getHistory sends userId as the "Uid" header on every history request.
        userId = UserPreference.getInstance(this).getUid();
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        back = (Button) findViewById(R.id.set_setting_black);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        title_string = (TextView) findViewById(R.id.title_string);

        tab = (ScorePagerSlidingTabStrip) findViewById(R.id.tab);
        pager = (ViewPager) findViewById(R.id.pager);

    }

    @Override
    protected void initView() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setVisibility(View.VISIBLE);

        title_layout.setVisibility(View.VISIBLE);
        title_string.setText("历史成绩");
        userId = UserPreference.getInstance(this).getUid();
        // The starting intent must carry extras with a serializable Clazz list under "clazzs". Its
        // size sets the page count, the titles and the size of viewList.
        clazzs = (ArrayList<Clazz>) getIntent().getExtras().getSerializable("clazzs");
        titles = new String[clazzs.size()];
        for (int i = 0; i < clazzs.size(); i++) {
            Clazz clazz = clazzs.get(i);
            titles[i] = clazz.className + ";" + clazz.studentName;
        }
        // With only one class there is nothing to switch between, so the tab strip is hidden.
        if (clazzs.size() == 1) {
            tab.setVisibility(View.GONE);
        }
        // This must happen before setAdapter, because instantiateItem indexes viewList as soon as
        // the pager asks for its first pages.
        viewList = new FrameLayout[clazzs.size()];
        pagerAdapter = new HistoryPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // The strip is bound after the adapter is attached, so it can read the page count and the
        // titles from getPageTitle.
        tab.setViewPager(pager);

        tab.setBackgroundResource(R.color.white);
        tab.setDividerColorResource(R.color.light_grey);
        tab.setIndicatorHeight(CommonTools.dip2px(this, 2));
        tab.setIndicatorColorResource(R.color.main_color);

    }


    /**
     * Renders one page's exams. The list is the same instance that getHistory fills, so that
     * method changes it directly and then calls notifyDataSetChanged.
     */
    class HistoryAdapter extends BaseAdapter {
        private ArrayList<Exam> list;

        public HistoryAdapter(ArrayList<Exam> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Exam getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Row clicks look up the exam with getItemAtPosition instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views keep their child views in a ViewHolder tag, so only new rows
            // inflate and look up views.
            ViewHolder holder = null;
            Exam exam = getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.layout_examitem, null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.view = (TextView) convertView.findViewById(R.id.view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // s_exam_time is cut at fixed offsets, so it must be at least ten characters with
            // digits at those offsets. parseInt drops leading zeros: characters "09" at offset 5
            // give month 9. Shorter or non-numeric values throw.
            int year = Integer.parseInt(exam.s_exam_time.substring(0, 4));
            int month = Integer.parseInt(exam.s_exam_time.substring(5, 7));
            int day = Integer.parseInt(exam.s_exam_time.substring(8, 10));
            holder.name.setText(year + "年" + month + "月" + day + "日" + JsonUtil.getExamType(exam.s_exam_type));

            // Colours repeat every six rows: row 7 gets colors[1].
            holder.view.setBackgroundColor(colors[position % 6]);

            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView view;
        }

    }

    /**
     * Provides one page per class. A page is built once, kept in viewList, detached in destroyItem
     * and reattached on the next instantiateItem, so its list and cursors survive swipes.
     */
    class HistoryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return clazzs.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the layout itself, so identity is the match.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {


            FrameLayout layout = null;
            // A page is built only when its slot is missing or empty. The length and bounds checks
            // keep the viewList lookup in range.
            if ((viewList.length == 0 || position > viewList.length - 1 || viewList[position] == null)) {
                // Only the first page shows the shared loading dialog. Every getHistory outcome
                // cancels it, whichever page it came from.
                if (position == 0) {
                    DialogManager.getInstance().createLoadingDialog(HistoryScoreActivity.this, "正在加载中...").show();
                }
                layout = (FrameLayout) View.inflate(container.getContext(), R.layout.layout_history_score_report, null);
                final CustomListView listview = (CustomListView) layout.findViewById(R.id.list);
                final LinearLayout ll_nodata = (LinearLayout) layout.findViewById(R.id.ll_nodata);
                final LinearLayout ll_fail_request = (LinearLayout) layout.findViewById(R.id.ll_fail_request);
                // The listeners below capture the list, adapter, cursor map and footer, and these
                // are new for each page. Pages therefore never share rows or cursors.
                final ArrayList<Exam> list = new ArrayList<Exam>();
                final HistoryAdapter adapter = new HistoryAdapter(list);
                final HashMap<String, String> map = new HashMap<String, String>();
                listview.setAdapter(adapter);
                final View footer = View.inflate(HistoryScoreActivity.this, R.layout.footer, null);

                // Initial load with flag "-1". The map is still empty, so the cursor value is
                // null, and org.json's put with a null value leaves s_exam_time out of the
                // request.
                getHistory(listview, list, adapter, position, "-1", map, footer, ll_nodata,ll_fail_request);

                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterview, View view, int position1, long arg3) {
                        Intent intent = new Intent(HistoryScoreActivity.this, HistoryScoreDescActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("exam", (Exam) listview.getItemAtPosition(position1));
                        // This uses the page position captured from instantiateItem, not the row
                        // position, to pick the class.
                        bundle.putSerializable("clazz", clazzs.get(position));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                listview.setOnRefreshListner(new CustomListView.OnRefreshListner() {

                    @Override
                    public void onRefresh() {
                        // A refresh sends flag "1" with the "first_index" cursor. The rows it
                        // returns are put in front of the current ones.
                        getHistory(listview, list, adapter, position, "1", map, footer, ll_nodata,ll_fail_request);
                    }
                });
                listview.setOnAddFootListener(new CustomListView.OnAddFootListener() {

                    @Override
                    public void addFoot() {
                        // The loading footer is added only when the list reports at least 10 rows.
                        // getHistory removes it again after each footer load or failure.
                        if (listview.getCount() >= 10) {

                            listview.addFooterView(footer);
                        }

                    }

                });
                listview.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

                    @Override
                    public void onFootLoading() {
                        // A footer load sends flag "0" with the "index" cursor, the time of the
                        // last loaded exam. The rows it returns are appended.
                        getHistory(listview, list, adapter, position, "0", map, footer, ll_nodata, ll_fail_request);

                    }
                });
                container.addView(layout);
                // The slot is filled last, so a later instantiateItem for this position takes the
                // reuse branch.
                viewList[position] = layout;
            } else {
                // destroyItem only detached this view, so it can be added back as it is.
                container.addView(viewList[position]);
                layout = viewList[position];
            }
            return layout;
        }


        /**
         * Requests the exam history for the class at position and merges it into list according to
         * flag: "-1" is the initial load, "1" prepends and "0" appends. Without a network the
         * loading dialog is closed, a toast is shown and nothing is sent.
         */
        public void getHistory(final CustomListView listview, final ArrayList<Exam> list, final HistoryAdapter adapter, int position, final String flag, final HashMap<String, String> map, final View view, final LinearLayout ll_nodata, final LinearLayout ll_fail_request) {
            if (NetworkUtils.isNetworkAvailable(HistoryScoreActivity.this)) {
                try {
                    // The token and Uid headers are added on the shared client from
                    // AsyncHttpClientTools on each call, so they come from the preferences current
                    // at that time.
                    AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(HistoryScoreActivity.this).getToken());
                    AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", userId);
                    JSONObject obj = new JSONObject();
                    obj.put("s_class_uuid", clazzs.get(position).classId);
                    obj.put("s_stu_id", clazzs.get(position).studentId);
                    obj.put("flag", flag);
                    // Only footer loads page from the last loaded exam. The initial load and
                    // refreshes send "first_index", the time of the first exam in the list.
                    if (flag.equals("0")) {
                        obj.put("s_exam_time", map.get("index"));
                    } else {
                        obj.put("s_exam_time", map.get("first_index"));
                    }
                    Header[] headers = new Header[1];
                    // The request carries an explicit host header alongside Global.UrlApi.
                    headers[0] = new BasicHeader("host", "api.school-app.example");
                    AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(HistoryScoreActivity.this, Global.UrlApi + "api/v2/score/getExamHistory",
                            headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {

                        @Override
                        @Deprecated
                        public void onFailure(int statusCode, Throwable arg1, String arg2) {
                            super.onFailure(statusCode, arg1, arg2);
                            listview.onRefreshComplete();
                            // Exactly one attached footer means a footer load was running. Only
                            // then is footer loading ended and the footer removed.
                            if(listview.getFooterViewsCount()==1){
                                listview.onFootLoadingComplete();
                                listview.removeFooterView(view);
                            }
                            // The failure panel appears only when the first load fails. A failed
                            // refresh or footer load keeps the rows already shown and only shows
                            // the toast.
                            if(flag.equals("-1")){
                                ll_fail_request.setVisibility(View.VISIBLE);
                            }
                            DialogManager.getInstance().cancelDialog();
                            CommonTools.showToast(HistoryScoreActivity.this, R.string.fail_to_request);

                        }

                        @Override
                        @Deprecated
                        public void onSuccess(int statusCode, String arg1) {
                            super.onSuccess(statusCode, arg1);
                            try {
                                JSONArray arr = new JSONArray(arg1);
                                ArrayList<Exam> flagList = new ArrayList<Exam>();
                                // Each element must have the string fields s_exam_time,
                                // s_exam_type and s_class_uuid. A missing key throws JSONException
                                // before list is touched, so a bad response leaves the existing
                                // rows unchanged.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    Exam exam = new Exam();
                                    exam.s_exam_time = obj.getString("s_exam_time");
                                    exam.s_exam_type = obj.getString("s_exam_type");
                                    exam.s_class_uuid = obj.getString("s_class_uuid");
                                    flagList.add(exam);
                                }
                                // An empty first load shows the no-data panel and returns early.
                                // It skips notifyDataSetChanged and leaves both cursors unset.
                                if (flag.equals("-1")) {
                                    if (flagList.size() == 0) {
                                        ll_nodata.setVisibility(View.VISIBLE);
                                        DialogManager.getInstance().cancelDialog();
                                        return;
                                    }
                                }

                                // A refresh prepends and moves first_index, while index stays
                                // unchanged. Example: with rows [A, B], a refresh returning [X]
                                // gives [X, A, B] and first_index = X's time.
                                if (flag.equals("1")) {
                                    list.addAll(0, flagList);
                                    if (flagList.size() > 0)
                                        map.put("first_index", flagList.get(0).s_exam_time);
                                    listview.onRefreshComplete();
                                } else {
                                    // The initial load and footer loads append, and index moves to
                                    // the last returned row. The initial load also sets
                                    // first_index. Example: a footer load returning [C, D] after
                                    // [A, B] sets index to D's time.
                                    list.addAll(flagList);
                                    if (flagList.size() > 0) {
                                        if (flag.equals("-1")) {
                                            map.put("first_index", flagList.get(0).s_exam_time);
                                        }
                                        map.put("index", flagList.get(flagList.size() - 1).s_exam_time);
                                    }
                                    if (flag.equals("0")) {
                                        listview.onFootLoadingComplete();
                                        listview.removeFooterView(view);
                                    }
                                }

                                DialogManager.getInstance().cancelDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listview.onRefreshComplete();
                                if (flag.equals("0")) {
                                    listview.onFootLoadingComplete();
                                    listview.removeFooterView(view);
                                }
                                DialogManager.getInstance().cancelDialog();
                                CommonTools.showToast(HistoryScoreActivity.this, R.string.fail_to_request);
                            }
                            // This runs after a normal success and after a parse failure, but not
                            // after the empty-first-load return.
                            adapter.notifyDataSetChanged();
                        }


                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a network only the dialog and a toast are handled. A running refresh or
                // footer load is not marked complete here.
                DialogManager.getInstance().cancelDialog();
                CommonTools.showToast(HistoryScoreActivity.this, R.string.useless_network);
            }
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cached view is removed instead of the passed object. The two are the same
            // instance because instantiateItem returns the cached layout.
            container.removeView(viewList[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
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
