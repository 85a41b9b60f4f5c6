/*
 * Shows the user's liked topics in a list and keeps that list in step with changes made on other
 * screens. onCreate sets up the message handler, then findViewById wires the header and list, and
 * initView builds the adapter, sends one POST request and registers a receiver. The request's
 * success callback parses the reply and posts it to mHandler, which appends the rows to datalist,
 * the list the adapter reads. MyBroadcast edits datalist by position, bumping reply or share
 * counts or removing a row that was unliked. The receiver is registered once in initView and
 * unregistered in onDestroy.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleMyLikeTopicActivity extends BaseActivity {
    private HeaderLayout headerLayout;
    private CustomListView customListView;
    /**
     * The adapter is built on this same list, so changes made here appear after
     * notifyDataSetChanged; every list change in this class runs on the main thread.
     */
    private ArrayList<CircleAndTopicModel> datalist;
    /**
     * Holds the last batch delivered by the handler; onActivityResult checks it to decide whether
     * to refresh.
     */
    private ArrayList<CircleAndTopicModel> nextdatalist;
    private CircleTopicListviewAdapter adapter;
    private TextView no_data;
    /**
     * Null until initView registers it and again after onDestroy, which the null checks in both
     * places rely on.
     */
    MyBroadcast receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_my_topic_activity);
        AppManager.getInstance().addActivity(this);
        // The request callback posts to mHandler, so it must be assigned before initView starts
        // the request.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Batches are appended, not swapped in; a null or empty batch leaves the
                        // list as it was.
                        nextdatalist= (ArrayList<CircleAndTopicModel>) msg.obj;
                        if(nextdatalist!=null&&nextdatalist.size()>0){
                            datalist.addAll(nextdatalist);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
        // Must run before initView, which sets the adapter on customListView and uses the views
        // assigned here.
        findViewById();
        initView();
    }

    private final String mPageName="CircleMyLikeTopicActivity";
    @Override
    protected void findViewById() {
        headerLayout=(HeaderLayout)findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
        no_data= (TextView) findViewById(R.id.no_data);
        DisplayMetrics dm=new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP = dm.widthPixels;
        // Stretches the header's set_top view to the screen width read from the display metrics.
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {
            @Override
            public void onClick() {
                // Resets the static Bimp fields before leaving, then returns result code 30 with
                // an empty intent.
                Bimp.bmp.clear();
                Bimp.drr.clear();
                Bimp.max=0;
                Intent data=new Intent();
                setResult(30,data);
                finish();
            }
        });
        headerLayout.leftButtoClickListener();
        headerLayout.setTilte("喜欢的话题");
        customListView=(CustomListView)findViewById(R.id.listview_my_topic);
    }

    @Override
    protected void initView() {
        datalist = new ArrayList<>();
        adapter = new CircleTopicListviewAdapter(datalist, CircleMyLikeTopicActivity.this,true);
        adapter.setInterfaceOnItemClickListener(new CircleTopicListviewAdapter.OnInterfaceItemClickListener() {
            @Override
            public void itemClickListener(int position) {
                Intent intent5 = new Intent(CircleMyLikeTopicActivity.this, CricleTopicInfoActivity.class);
                Bundle bundle = new Bundle(); //创建Bundle对象
                // The detail screen gets the tapped model, its position and an action string that
                // matches the filter registered below. A broadcast with that action and a
                // "topicposition" extra therefore reaches MyBroadcast.
                bundle.putSerializable("data", (Serializable) datalist.get(position));
                intent5.putExtra("groupisCrate", datalist.get(position).isCreate);
                intent5.putExtra("position", position);
                intent5.putExtra("broadcastStrtopic", "com.csbjstx.service.circlemycarestopic");
                intent5.putExtras(bundle);
                startActivity(intent5);
            }
        });
        customListView.setAdapter(adapter);
        customListView.state=5;
        customListView.changeHeadViewOfState();
        getHotCircleList("4");
        IntentFilter filter = new IntentFilter("com.csbjstx.service.circlemycarestopic");
        IntentFilter topicFilter = new IntentFilter("com.csbjstx.service.circletopic");
        // Guards against a second registration; the one receiver instance serves both filters.
        if(receiver==null){
            receiver=new MyBroadcast();
            registerReceiver(receiver, filter);
            registerReceiver(receiver, topicFilter);
        }
    }
   public class MyBroadcast extends BroadcastReceiver {
       @Override
       public void onReceive(Context context, Intent intent) {
           // The two action checks are independent ifs, so each action runs only its own branch.
           String action = intent.getAction();
           if(action.equals("com.csbjstx.service.circlemycarestopic")){
               int topicposition=intent.getIntExtra("topicposition",-1);
               // The default of -1 and any index past the end are ignored. Example: topicposition
               // 2 with responseNum "7" becomes "8".
               if(topicposition>=0 && topicposition<datalist.size()){
                   datalist.get(topicposition).responseNum=(Integer.parseInt(datalist.get(topicposition).responseNum)+1)+"";
                   adapter.notifyDataSetChanged();
               }
           }
           if(action.equals("com.csbjstx.service.circletopic")){
               int topicposition=intent.getIntExtra("position",-1);
               String  isLove=intent.getStringExtra("isLove");
               // A share index arrives in the same broadcast as the like change and is handled
               // independently of it.
               int  sharepositionmyclike=intent.getIntExtra("sharepositionmyclike",-1);
               // An unlike (isLove "0") with a position drops the row from this list. A like again
               // ("1") drops nothing: its position now holds the next liked topic.
               if(topicposition>=0 && topicposition<datalist.size()&&"0".equals(isLove)){
                   // Removing shifts later rows down by one. With rows A, B, C, removing index 1
                   // leaves C at index 1.
                   datalist.get(topicposition).isLove=isLove;
                   datalist.remove(topicposition);
                   adapter.notifyDataSetChanged();

               }
               // Runs after any removal above, so this index is checked against the possibly
               // shortened list.
               if(sharepositionmyclike>=0 && sharepositionmyclike<datalist.size()){
                   // Counts are stored as strings and are parsed, incremented and written back as
                   // text.
                   datalist.get(sharepositionmyclike).shareNum=(Integer.parseInt(datalist.get(sharepositionmyclike).shareNum)+1)+"";
                   adapter.notifyDataSetChanged();
               }
           }

       }
   }
    private void getHotCircleList(String flag) {
        // Without a network only a toast is shown: no dialog, no request.
        if (NetworkUtils.isNetworkAvailable(CircleMyLikeTopicActivity.this)) {

            try {
                // The loading dialog opens before the request, and both callbacks close it.
                DialogManager.getInstance().createLoadingDialog(CircleMyLikeTopicActivity.this, "正在加载中...").show();

                String url = Global.UrlApiCircle + "api/v2/topics/my";
                // These headers go onto the client instance returned by AsyncHttpClientTools,
                // while the host header below is passed with this one request only.
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(CircleMyLikeTopicActivity.this).getToken());
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(CircleMyLikeTopicActivity.this).getUid());
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");
                // The body is a JSON object with one field, e.g. {"flag":"4"} for the call in
                // initView.
                JSONObject obj = new JSONObject();
                obj.put("flag", flag);
                Header[] headers = {new BasicHeader("host", "api.example")};
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(CircleMyLikeTopicActivity.this, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
                    @Deprecated
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String content) {
                        super.onFailure(statusCode, headers, throwable, content);
                        // Failure only closes the dialog and logs, so the list stays empty and
                        // no_data stays hidden.
                        DialogManager.getInstance().cancelDialog();
                        System.out.println("onFailure  statusCode===" + statusCode);
                        System.out.println("onFailure  content===" + content);


                    }

                    @Deprecated
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        super.onSuccess(statusCode, headers, content);
                        System.out.println("onSuccess  statusCode===" + statusCode);
                        System.out.println("onSuccess  content===" + content);
                        DialogManager.getInstance().cancelDialog();
                        // Only status 200 is treated as data; any other status that reaches
                        // onSuccess shows a toast.
                        if (statusCode == 200) {
                                ArrayList<CircleAndTopicModel> task = JsonUtil.getCircleAndTopicModelList(content);
                                // A null or empty parse shows the no_data text and a toast.
                                // Otherwise the list is handed to mHandler as message 0, where it
                                // is added to datalist.
                                if(task!=null&&task.size()>0){
                                    Message message = mHandler.obtainMessage();
                                    message.what = 0;
                                    message.obj = JsonUtil.getCircleAndTopicModelList(content);
                                    mHandler.sendMessage(message);
                                }else {
                                    no_data.setVisibility(View.VISIBLE);
                                    CommonTools.showToast(CircleMyLikeTopicActivity.this,"还没有喜欢的话题!");
                                }
                        } else {
                            CommonTools.showToast(CircleMyLikeTopicActivity.this, "亲，无法获取数据");
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            CommonTools.showToast(CircleMyLikeTopicActivity.this, "网络连接不可用!");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only if at least one non-empty batch has been loaded.
        if(nextdatalist!=null&&nextdatalist.size()>0){
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-start and resume tracking here pair with the end and pause calls in onPause, under
        // the same page name.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            // Clearing the field after unregistering keeps a later check from unregistering twice.
            unregisterReceiver(receiver);
            receiver =null;
        }
    }
}
