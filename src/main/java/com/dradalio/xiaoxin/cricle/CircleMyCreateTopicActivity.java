/*
 * Lists the topics the current user created and keeps their reply and share counts current through
 * broadcasts. onCreate sets up the handler, finds the views and then calls initView, which binds
 * the adapter, sends one request with flag "0" and registers a receiver for two actions. A
 * non-empty response is posted to the handler and appended to the shared list. Tapping a row opens
 * the topic detail screen with the topic, its position and the action string this receiver listens
 * for. A matching broadcast raises the count in the row at the given position, and the receiver is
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

public class CircleMyCreateTopicActivity extends BaseActivity{
    private HeaderLayout headerLayout;
    private CustomListView customListView;
    private CircleTopicListviewAdapter adapter;
    private ArrayList<CircleAndTopicModel> datalist;
    private ArrayList<CircleAndTopicModel> nextdatalist;
    private TextView no_data;
    private final String mPageName = "CircleMyCreateTopicActivity";
    /**
     * Null until initView registers it, and null again after onDestroy unregisters it.
     */
    MyBroadcast  receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_my_topic_activity);
        AppManager.getInstance().addActivity(this);
        // Bound to the thread running onCreate. Message 0 appends a parsed page to the list the
        // adapter shares.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        nextdatalist = (ArrayList<CircleAndTopicModel>)msg.obj;
                        // A null or empty page is ignored here; the network callback has already
                        // shown the no-data view in that case.
                        if(nextdatalist!=null && nextdatalist.size()>0){
                            datalist.addAll(nextdatalist);
                            adapter.notifyDataSetChanged();

                        }

                        break;
                    default:
                        break;
                }
            }

        };
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        headerLayout = (HeaderLayout)findViewById(R.id.top_layout_header);
        headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT);
        no_data = (TextView)findViewById(R.id.no_data);
        // The header's top bar is stretched to the full screen width in pixels, read from the
        // default display.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthP= dm.widthPixels;
        headerLayout.set_top.setLayoutParams(new LinearLayout.LayoutParams(widthP, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener(){
            @Override
            public void onClick() {
                // Leaving clears the shared Bimp lists and resets Bimp.max, then returns result
                // code 30 with an empty intent.
                Bimp.bmp.clear();
                Bimp.drr.clear();
                Bimp.max = 0;
                Intent data = new Intent();
                setResult(30, data);
                finish();
            }
        });
        headerLayout.leftButtoClickListener();
        headerLayout.setTilte("创建的话题");


        customListView = (CustomListView)findViewById(R.id.listview_my_topic);
    }

    @Override
    protected void initView() {
        datalist = new ArrayList<CircleAndTopicModel>();
        // The adapter shares datalist, so appends and in-place count changes appear after
        // notifyDataSetChanged.
        adapter= new CircleTopicListviewAdapter(datalist,this,true);
        adapter.setInterfaceOnItemClickListener(new CircleTopicListviewAdapter.OnInterfaceItemClickListener() {
            @Override
            public void itemClickListener(int topicPosition) {
                Intent intent = new Intent(CircleMyCreateTopicActivity.this,CricleTopicInfoActivity.class);
                Bundle bundle = new Bundle();
                // topicPosition indexes datalist directly. The same position and the action string
                // the receiver listens for are passed to the detail screen.
                bundle.putSerializable("data", (Serializable) datalist.get(topicPosition));
                intent.putExtra("groupisCrate",true);
                intent.putExtra("position",topicPosition);
                intent.putExtra("broadcastStrtopic", "com.csbjstx.service.circlemycreatetopic");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        customListView.setAdapter(adapter);
        customListView.state = 5;
        customListView.changeHeadViewOfState();
        // Flag "0" is the only request this screen sends; there is no paging.
        getHotCircleList("0");

        IntentFilter filter = new IntentFilter("com.csbjstx.service.circlemycreatetopic");
        IntentFilter topicFilter = new IntentFilter("com.csbjstx.service.circletopic");
        // The null check stops a second registration. One receiver instance serves both filters
        // and is unregistered once in onDestroy.
        if(receiver==null){
            receiver = new MyBroadcast();
            registerReceiver(receiver, filter);
            registerReceiver(receiver, topicFilter);
        }
    }
    /**
     * Fetches the user's own topics from topics/my; the only body field is flag. Without a network
     * it shows a toast and sends nothing.
     */
    private void getHotCircleList(String flag) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                // The loading dialog is shown for every call and closed in both the success and
                // failure callbacks.
                DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
                String url = Global.UrlApiCircle+"api/v2/topics/my";
                // The auth and source headers are added to the shared client instance before the
                // post, taken from UserPreference.
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");
                System.out.println("Uid-------------"+UserPreference.getInstance(this).getUid());
                JSONObject obj = new JSONObject();
                obj.put("flag", flag);
                Header[] headers = new Header[1];
                headers[0] = new BasicHeader("host", "api.service.example");
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this,
                        url, headers, new StringEntity(obj.toString(),"utf-8"),
                        "application/json;charset=utf-8",new AsyncHttpResponseHandler() {
                            @Override
                            @Deprecated
                            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                                super.onFailure(statusCode, headers, error, content);
                                DialogManager.getInstance().cancelDialog();
                            }
                            @Override
                            @Deprecated
                            public void onSuccess(int statusCode, Header[] headers,String content) {
                                super.onSuccess(statusCode, headers, content);
                                System.out.println("content-----------------"+content);
                                DialogManager.getInstance().cancelDialog();
                                // Only a 200 response is parsed. Any other status shows a toast
                                // and leaves the list and the no-data view as they were.
                                if(statusCode == 200){
                                    ArrayList<CircleAndTopicModel> arrayListTask = JsonUtil.getCircleAndTopicModelList(content);
                                    // Rows hide the no-data view, and the append is done through
                                    // the handler instead of inside this callback.
                                    if(arrayListTask!=null && arrayListTask.size()>0){
                                        no_data.setVisibility(View.GONE);
                                        //加载第一页。。
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = 0;
                                        msg.obj = JsonUtil.getCircleAndTopicModelList(content);
                                        mHandler.sendMessage(msg);
                                    }else{
                                        // An empty or unparsable list shows the no-data view and a
                                        // toast.
                                        no_data.setVisibility(View.VISIBLE);
                                        CommonTools.showToast(CircleMyCreateTopicActivity.this, "暂时没有话题!");
                                    }
                                }else{
                                    CommonTools.showToast(CircleMyCreateTopicActivity.this, "亲，无法获取数据");
                                }

                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(this, "网络连接不可用!");
        }
    }

    /**
     * Handles two actions: one raises a topic's reply count, the other raises its share count,
     * each at the row given by an int extra.
     */
    public  class  MyBroadcast  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action =intent.getAction();
            if(action.equals("com.csbjstx.service.circlemycreatetopic")){
                // A missing extra defaults to -1 and fails the bounds check, as does any position
                // beyond the list, so such broadcasts change nothing.
                int  topicposition = intent.getIntExtra("topicposition",-1);
                if(topicposition>=0 && topicposition<datalist.size()){
                    // The count is stored as text, so it is parsed, increased and written back as
                    // a string; for example, "4" becomes "5".
                    datalist.get(topicposition).responseNum = (Integer.parseInt(datalist.get(topicposition).responseNum)+1)+"";
                    adapter.notifyDataSetChanged();
                }
            }else
            if(action.equals("com.csbjstx.service.circletopic")){
                // The share update reads a different extra key from the reply update, under the
                // second action.
                int share_position = intent.getIntExtra("sharepositionmycreate",-1);
                if(share_position>=0 && share_position<datalist.size()){
                    datalist.get(share_position).shareNum = (Integer.parseInt(datalist.get(share_position).shareNum)+1)+"";
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This guards against unregistering twice, which the framework rejects for a receiver that
        // is no longer registered.
        if(receiver!=null){
            unregisterReceiver(receiver);
            receiver =null;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Both page-level tracking, keyed by mPageName, and session tracking are reported, and
        // they are paired with the calls in onPause.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
