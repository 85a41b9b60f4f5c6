/*
 * Shows the score report for one exam of one student's class. initView reads the "exam" and
 * "clazz" extras and fills the class line and the exam title from them. getExam posts the exam's
 * class, time and type and the student id to the score endpoint. JsonUtil.getExam parses the
 * response, which fills the total score, the rank, the class summary line and a per-subject list.
 * The loading dialog is shown before the request and cancelled on every callback and exception
 * path.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.SubjectScoreAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.Exam;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.NoScrollListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryScoreDescActivity  extends BaseActivity {

    TextView examname, score, rank, childname, classdesc;
    NoScrollListView scorelist;
    Exam exam;
    /**
     * Holds the single Clazz from the "clazz" extra, which supplies the student id and the header
     * text.
     */
    Clazz clazzs;
    TextView clazz;
    private final String mPageName = "HistoryScoreDescActivity";
    private Button back;
    RelativeLayout top;
    private RelativeLayout title_layout;
    private TextView title_string;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.layout_scoredesc);
        findViewById();
        initView();
    }
    @Override
    protected void findViewById() {
        back = (Button) findViewById(R.id.set_setting_black);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        title_string = (TextView) findViewById(R.id.title_string);
        examname = (TextView) findViewById(R.id.examname);
        score = (TextView) findViewById(R.id.score);
        rank = (TextView) findViewById(R.id.rank);
        classdesc = (TextView) findViewById(R.id.classdesc);
        scorelist = (NoScrollListView) findViewById(R.id.scorelist);
        clazz = (TextView) findViewById(R.id.clazz);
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
        title_string.setText(R.string.score_report);
        clazz.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        exam = (Exam) intent.getSerializableExtra("exam");
        clazzs = (Clazz) intent.getSerializableExtra("clazz");
        // getExam reads fields of exam and clazzs to build its request, so both must be set first.
        // The response arrives asynchronously, so the header lines below are set before it.
        getExam();
        clazz.setText(clazzs.className + "\t" + clazzs.studentName);

        // The month is read from characters 5 to 6 of s_exam_time. A month above 6 gives the
        // second-half-year label and 6 or below gives the first-half label: "07" gives the second
        // half, "06" the first.
        int year = Integer.parseInt(exam.s_exam_time.substring(0, 4));
        if (Integer.parseInt(exam.s_exam_time.substring(5, 7)) > 6) {
            examname.setText(year + "年下半年" + JsonUtil.getExamType(exam.s_exam_type));
        } else {
            examname.setText(year + "年上半年" + JsonUtil.getExamType(exam.s_exam_type));
        }
    }
    public void getExam() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The dialog is shown only when a request will be attempted. The no-network branch
            // shows only a toast.
            DialogManager.getInstance().createLoadingDialog(this,"正在加载中...").show();
            try {

                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(this).getToken());
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(this).getUid());
                JSONObject obj = new JSONObject();
                // The body identifies the exam by class, time and type, plus the student id taken
                // from the Clazz extra.
                obj.put("s_class_uuid", exam.s_class_uuid);
                obj.put("s_exam_time", exam.s_exam_time);
                obj.put("s_exam_type", exam.s_exam_type);
                obj.put("s_stu_id", clazzs.studentId);
                Header[] headers = new Header[1];
                headers[0] = new BasicHeader("host", "api.school-app.example");
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, Global.UrlApi + "api/v2/score/getScore",
                        headers,new StringEntity(obj.toString(), "utf-8"),"application/json;charset=utf-8",new AsyncHttpResponseHandler() {

                    @Override
                    @Deprecated
                    public void onFailure(int statusCode, Throwable arg1,
                                          String arg2) {
                        super.onFailure(statusCode, arg1, arg2);
                        DialogManager.getInstance().cancelDialog();
                        CommonTools.showToast(HistoryScoreDescActivity.this, R.string.fail_to_request);
                    }

                    @Override
                    @Deprecated
                    public void onSuccess(int statusCode, String arg1) {
                        super.onSuccess(statusCode, arg1);
                        // The parsed Exam is a new local object that hides the field. The field
                        // keeps the exam from the intent.
                        Exam exam = JsonUtil.getExam(arg1);
                        score.setText(exam.s_total_score);
                        rank.setText(exam.s_rank);
                        // The summary line combines stunum, s_ave_score and s_high_score from the
                        // parsed response.
                        classdesc.setText("全班" + exam.stunum + "人，平均" + exam.s_ave_score + "分，最高分" + exam.s_high_score);
                        scorelist.setAdapter(new SubjectScoreAdapter(exam.list, HistoryScoreDescActivity.this));
                        DialogManager.getInstance().cancelDialog();
                    }
                });
            } catch (JSONException e) {
                // If building the body or entity throws, nothing is sent. The dialog is cancelled
                // but no toast is shown.
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                DialogManager.getInstance().cancelDialog();
                e.printStackTrace();
            }
        }
        else
            CommonTools.showToast(HistoryScoreDescActivity.this, R.string.useless_network);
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
