/*
 * Loads and pages the list of circles the user created, fetching the first page only when the
 * fragment is both built and visible. A page is parsed in the HTTP callback, and a non-empty one
 * is posted to the handler, which appends it to the list the adapter shares and refreshes the
 * view. The size of the latest page is kept in itemcount; a full page of 10 or more allows the
 * footer and another request, and anything smaller stops paging. An empty first page shows the
 * no-data view and a toast, while an empty later page only ends the footer loading.
 */
package com.dradalio.xiaoxin.cricle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleMyCreateCircleFragment extends LazyLoadBaseFragment implements View.OnClickListener{
    /**
     * Set only after the view hierarchy exists; lazyLoad needs this, the base class's isVisible
     * and no earlier load before it sends a request.
     */
    private boolean isPrepared = false;	
    private boolean mHasLoadedOnce = false;
    private  View mainView;
    private CustomListView customListView;
    private CircleNearListviewAdapter adapter;
    private ArrayList<CircleAndTopicModel> datalist;
    private ArrayList<CircleAndTopicModel> nextdatalist;
    private RelativeLayout no_data,new_sarch_layout_title;
    private View footer;
    private final String mPageName = "CircleMyCreateCircleFragment";
    /**
     * Holds the size of the last page received. It starts at 10 so the first footer can appear.
     * For example, a page of 7 sets it to 7, after which addFoot skips the footer and
     * onFootLoading only ends the loading state.
     */
    private int  itemcount=10;
    private EditText et_search;
    /**
     * Stays false until the first request, so the blocking loading dialog appears for the first
     * load only and not for footer loads.
     */
    private boolean first = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the thread running onCreate, so appends and adapter
        // refreshes happen there and not in the HTTP callback.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AppManager.getInstance().addActivity(getActivity());
                switch (msg.what) {
                    case 0:
                        // Message 0 carries one parsed page. It is appended after the rows already
                        // shown, because the adapter holds the same datalist object.
                        nextdatalist = (ArrayList<CircleAndTopicModel>)msg.obj;
                        if(nextdatalist!=null && nextdatalist.size()>0){
                            itemcount = nextdatalist.size();
                            datalist.addAll(nextdatalist);
                            adapter.notifyDataSetChanged();

                        }else{
                            // An empty or null page sets the count to 0, which blocks both the
                            // footer and any further footer loads.
                            itemcount = 0;
                        }
                        // Both branches end the footer loading and take the footer away, so the
                        // list never stays stuck in a loading state.
                        customListView.onFootLoadingComplete();
                        customListView.removeFooterView(footer);

                        break;
                    default:
                        break;
                }
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and kept across view re-creation, so the views are found, the
        // adapter is set and the first load is attempted only once.
        if(mainView==null){
            mainView = inflater.inflate(R.layout.circle_near_fragment, null);
            findViewById();
            initView();
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) mainView.getParent();
        no_data = (RelativeLayout)mainView.findViewById(R.id.no_data);
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        if(parent != null){
            parent.removeView(mainView);
        }
        return mainView;
    }

    private void findViewById() {
        customListView = (CustomListView)findViewByHeaderId(R.id.listview_nearcricle);
        new_sarch_layout_title = (RelativeLayout)findViewByHeaderId(R.id.new_sarch_layout_title);
        et_search = (EditText)findViewByHeaderId(R.id.et_search);
        // The layout is shared with another circle list; its search bar is hidden here.
        new_sarch_layout_title.setVisibility(View.GONE);
        et_search.setOnClickListener(this);
    }
    public View findViewByHeaderId(int id){
        return mainView.findViewById(id);
    }
    private void initView() {
        datalist = new ArrayList<CircleAndTopicModel>();
        // The adapter receives the datalist reference itself, which is why appending to datalist
        // and calling notifyDataSetChanged is enough to show new rows.
        adapter = new CircleNearListviewAdapter(datalist, getActivity(), false,false,"com.csbjstx.service.circlemycreate");
        customListView.setAdapter(adapter);

        customListView.state = 5;
        customListView.changeHeadViewOfState();

        setListener();
    }


    private void setListener() {

        // One footer view is inflated and reused; it is added and removed on each load cycle.
        footer = View.inflate(getActivity(), R.layout.footer, null);

        customListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {

            @Override
            public void addFoot() {
                // The footer is offered only when the previous page was full, which shows that
                // more rows may exist.
                if(itemcount >= 10 ){
                    customListView.addFooterView(footer);
                }
            }
        });

        customListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener(){
            @Override
            public void onFootLoading() {
                // When the last page was short, the loading state is ended at once instead of
                // sending a request that cannot return more rows.
                if(itemcount >= 10){
                    getMyCreateCircleList("0","10");
                }else{
                    customListView.onFootLoadingComplete();
                }
            }
        });
    }
    @Override
    protected void lazyLoad() {
        // Any missing condition skips the load; a later call made when all three hold performs it.
        if(!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        //填充各控件的数据
        getMyCreateCircleList("-1","10");
        // The flag is set once the request is started, not when it succeeds, so a failed first
        // load is not retried through lazyLoad.
        mHasLoadedOnce = true;
    }
    @Override
    public void stateUpdate() {
    }

    @Override
    public void onClick(View v) {
    }
    /**
     * Posts a JSON body of flag, index and a fixed type "0". Flag "-1" marks the first load, which
     * is the only case that shows the no-data view. With no network it shows a toast and resets
     * the footer state without sending anything.
     */
    private void getMyCreateCircleList(String flag,String index) {

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {
                if(!first){
                    DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
                }
                first =true;
                String url = Global.UrlApiCircle+"api/v2/groups/mygroup";
                // The auth and source headers are added to the shared client before every post,
                // using the token and uid stored in UserPreference.
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(getActivity()).getToken());
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(getActivity()).getUid());
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");

                JSONObject obj = new JSONObject();
                obj.put("flag", flag);
                obj.put("index", index);
                obj.put("type","0");
                Header[] headers = new Header[1];
                headers[0] = new BasicHeader("host", "api.service.example");
                AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(getActivity(),
                        url, headers, new StringEntity(obj.toString(),"utf-8"),
                        "application/json;charset=utf-8",new AsyncHttpResponseHandler() {
                            @Override
                            @Deprecated
                            public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
                                super.onFailure(statusCode, headers, error, content);
                                DialogManager.getInstance().cancelDialog();
                                customListView.onFootLoadingComplete();
                                customListView.removeFooterView(footer);
                            }
                            @Override
                            @Deprecated
                            public void onSuccess(int statusCode, Header[] headers,String content) {
                                super.onSuccess(statusCode, headers, content);
                                DialogManager.getInstance().cancelDialog();
                                // The body is parsed before the status check, but the result is
                                // used only for a 200 response.
                                ArrayList<CircleAndTopicModel> outputBean = JsonUtil.getCircleAndTopicModelList(content);
                                if(statusCode == 200){
                                    // A non-empty page goes through the handler; an empty page is
                                    // handled directly in this callback.
                                    if(outputBean!=null && outputBean.size()>0){
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = 0;
                                        msg.obj = outputBean;
                                        mHandler.sendMessage(msg);
                                    }else{//没有创建的圈子
                                        itemcount = 0;
                                        customListView.onFootLoadingComplete();
                                        customListView.removeFooterView(footer);
                                        // Only the first load reports that no circles exist. An
                                        // empty later page just stops paging.
                                        if(flag.equals("-1")){
                                            CommonTools.showToast(getActivity(), "还没有创建圈子哦，赶快去创建圈子吧！");
                                            no_data.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }else{
                                    // A non-200 reply ends the loading state but leaves itemcount
                                    // as it was, so a later footer pull can try again.
                                    customListView.onFootLoadingComplete();
                                    customListView.removeFooterView(footer);
                                }

                            }
                        });
            } catch (JSONException e) {
                // A JSON or encoding error is only logged, and no request is sent.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            CommonTools.showToast(getActivity(), "网络连接不可用!");
            customListView.onFootLoadingComplete();
            customListView.removeFooterView(footer);
        }
    }

    @Override
    public void onResume(){
        // Page tracking is keyed by mPageName, so this fragment's visits are counted apart from
        // its host activity.
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    public void onPause(){
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
