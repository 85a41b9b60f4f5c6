/*
 * Shows the member list of one circle in a lazily loaded tab and lets a non-member join that
 * circle. The circle model, list position and a broadcast action come from the host activity's
 * intent. The model's isCreate flag decides whether the list or the join button is shown. Members
 * load in pages of limit rows: getMemsList posts on a background thread, and handler appends the
 * result on the main thread. The scroll callbacks ask for the next page once the footer is
 * reached, and the first page is started by lazyLoad, a successful join, or a matching broadcast.
 */
package com.dradalio.xiaoxin.cricle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.LoginCircleListManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.CircleMems;
import com.dradalio.xiaoxin.model.LoginCircle;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleGroupMembersFragment extends LazyLoadBaseFragment implements View.OnClickListener,AbsListView.OnScrollListener{

	private View mainView;
	/**
	 * Set once the view tree exists; lazyLoad refuses to run before that.
	 */
	private boolean isPrepared = false;
	/**
	 * Set after the first lazyLoad pass even when nothing was fetched, so later first-page loads
	 * come only from a join or the broadcast.
	 */
	private boolean mHasLoadedOnce = false;
	private ListView listView;
	private Button btn_join;
	private CircleMembersListviewAdapter adapter;
	private ArrayList<CircleMems>allCircleMems;
	private CircleAndTopicModel datamodel;
	private String uid="";
	private String token="";
	private int position;
	private String broadcastStr="";
	private MsgReceiver msgReceiver = null;
	private final String mPageName = "CircleGroupMembersFragment";
	/**
	 * Never reassigned, so every first-page request uses offset 0; later pages pass the current
	 * list size instead.
	 */
	private int start=0;
	/**
	 * Raised by onScroll when the footer comes into view after a full page, and consumed by
	 * onScrollStateChanged once scrolling stops.
	 */
	private boolean isFirstRow = false;
	private View moreView = null;
	/**
	 * Page size, sent as "end" and also used to detect the last page and a full-page boundary.
	 */
	private int limit = 50;
	/**
	 * True from request start until handler delivers, so scroll and broadcast triggers cannot
	 * start overlapping loads.
	 */
	private boolean isLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
		uid=UserPreference.getInstance(getActivity()).getUid();
		// The activity intent is shared by every tab, so all of them see the same circle model,
		// position and broadcastStr.
		datamodel=(CircleAndTopicModel) getActivity().getIntent().getSerializableExtra("datamodel");
		token=UserPreference.getInstance(getActivity()).getToken();
		position=getActivity().getIntent().getIntExtra("position", -1);
		broadcastStr=getActivity().getIntent().getStringExtra("broadcastStr");
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so setup and the first lazyLoad
		// attempt run only once.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.circle_groupmember_fragment,
					null);
			findViewById();
			initView();
			isPrepared = true;
			lazyLoad();
		}

		ViewGroup parent = (ViewGroup) mainView.getParent();
		// A view can have only one parent, and re-adding the retained view while it is still
		// attached would throw.
		if (parent != null) {
			parent.removeView(mainView);
		}

		return mainView;
	}
	private void findViewById() {
		// Inflated here but added in initView, so this method must run first.
		moreView = getActivity().getLayoutInflater().inflate(R.layout.moredata, null);
		listView=(ListView)findViewByHeaderId(R.id.listview_memebers);
		btn_join=(Button)findViewByHeaderId(R.id.btn_join);
		btn_join.setOnClickListener(this);	
		// isCreate true means the viewer belongs to the circle and sees the members; otherwise
		// only the join button is shown.
		if(datamodel.isCreate){
			listView.setVisibility(View.VISIBLE);
			btn_join.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			btn_join.setVisibility(View.VISIBLE);
		}
	}

	public View findViewByHeaderId(int id) {
		return mainView.findViewById(id);
	}
	private void initView() {
		allCircleMems=new ArrayList<CircleMems>();
		adapter=new  CircleMembersListviewAdapter(allCircleMems, getActivity());
		// The footer is added before setAdapter and stays until a short page arrives.
		listView.addFooterView(moreView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the "more" footer has no member behind it
				if(position>=allCircleMems.size()){
					return;
				}
				CircleMems mems=	allCircleMems.get(position);
				if(mems.userID.equals(uid)){
					CommonTools.showToast(getActivity(),"亲,这是您自己哦!");
					return;
				}
			  // A found local user with a non-empty id opens the friend screen; otherwise a User
			  // is built from the member row for the add-friend screen.
			  User user=UserInfoManager.getInstance(getActivity()).getSingleUser(mems.userID, uid, "2");
			  Bundle bundle = new Bundle();
				if(user!=null&&!user.userId.equals("")){
					Intent addcontact = new Intent(getActivity(),FriendDetailActivity.class);
					 bundle.putSerializable("user", user);
					 addcontact.putExtras(bundle);
					 startActivity(addcontact);
				}else{
					 Intent addcontact = new Intent(getActivity(),AddFriendDetailActivity.class);
					 User demo=new User();
					 demo.userId=mems.userID;
					 demo.userImageUrl=mems.img;
					 demo.xxCode=mems.xxCode;
					 demo.fullName=mems.userName;
					 bundle.putSerializable("user", demo);
					 addcontact.putExtras(bundle);
					 startActivity(addcontact);
				}
			}
	    });
	}
	@Override
	protected void lazyLoad() {
		// Needs a built view, the inherited isVisible flag, and no earlier pass.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		if (datamodel.isCreate) {
			DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载...").show();
			getMemsList(start);
		}
		mHasLoadedOnce = true;
	
	}
	private void getMemsList(int start) {
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(getActivity(), "网络连接不可用!");
			return;
		}
		// The body carries the offset as "start" and the page size as "end".
		final String path = Global.TestApi + "api/v2/groups/member/limit/"+datamodel.id;
		final JSONObject obj = new JSONObject();
		try {
			obj.put("start", start);
			obj.put("end", limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before the thread starts so a scroll or broadcast arriving meanwhile is ignored.
		isLoading = true;
		new Thread() {
			@Override
			public void run() {
				super.run();
				String path_data=JsonUtil.jsonDataPost(obj.toString(), path, uid, token);
				ArrayList<CircleMems> circleMems = JsonUtil.getCircleMems(path_data);
				// The list is handed to handler so the adapter and views change only on the main
				// thread.
				Message msg=handler.obtainMessage();
				msg.obj=circleMems;
				handler.sendMessage(msg);
			}
		}.start();
	}
	@Override
	public void stateUpdate() {
		// Re-reads the shared model and re-applies visibility without loading anything.
		datamodel=(CircleAndTopicModel) getActivity().getIntent().getSerializableExtra("datamodel");
		if(datamodel.isCreate){
			listView.setVisibility(View.VISIBLE);
			btn_join.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			btn_join.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// scrolled to the footer after a full page of members
		if(((firstVisibleItem+visibleItemCount)==totalItemCount)&&(totalItemCount - 1) % limit == 0){
			// Skips the case where the whole list fits on screen without scrolling.
			if(firstVisibleItem != 0){
				isFirstRow = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(isFirstRow==true&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			int size = allCircleMems.size();
			// The offset is the number of members already held; for example, 50 rows requests
			// start 50. The flag is cleared even if a load is running.
			if(!isLoading){ getMemsList(size); }
			isFirstRow = false;	
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join:
			addCircle(datamodel,"1");
			break;
		}
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(mPageName);
		// 注册广播
		IntentFilter filter1 = new IntentFilter("com.csbjstx.service.circle");
		// The null check keeps repeated resumes from registering twice; onDestroy does the
		// unregistering.
		if(msgReceiver==null){
			msgReceiver = new MsgReceiver();
			getActivity().registerReceiver(msgReceiver, filter1);
		}
		super.onResume();
		
	}
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.csbjstx.service.circle")) {
				datamodel=(CircleAndTopicModel)getActivity().getIntent().getSerializableExtra("datamodel");
				if(action.equals("com.csbjstx.service.circle")){
					 datamodel=(CircleAndTopicModel)getActivity().getIntent().getSerializableExtra("datamodel");
						if(datamodel.isCreate){
							listView.setVisibility(View.VISIBLE);
							btn_join.setVisibility(View.GONE);
							// Fetches the first page only if nothing is loaded and no request is
							// running, for example after a join reported from another screen.
							if(allCircleMems.isEmpty()&&!isLoading){
								getMemsList(start);
							}
						}else{
							listView.setVisibility(View.GONE);
							btn_join.setVisibility(View.VISIBLE);
						}
			      }
			}
		}
	}
	@Override
	public void onDestroy() {
		  if (msgReceiver != null) {
	            getActivity().unregisterReceiver(msgReceiver);
	        }
		super.onDestroy();
	}
	private void addCircle(final CircleAndTopicModel cModel,final String flag) {
		if(!NetworkUtils.isNetworkAvailable(getActivity())){
			CommonTools.showToast(getActivity(), "网络连接不可用!");
			return;
		}
		try {
			DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加入...").show();
			String url = Global.UrlApiCircle+"api/v2/groups/attent";
			// These headers are added to a shared client on each join.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(getActivity()).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",uid);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type","application/json");
			JSONObject obj = new JSONObject();
			obj.put("groupID", cModel.id);
			obj.put("flag", flag);
			Header[] header={
					new BasicHeader("host","api.circle-service.example"),
			};
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(getActivity(), url, header, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					    // Marks the viewer as a member in the local model and in the activity's
					    // static model, then notifies the sender of broadcastStr with the list
					    // position.
					    datamodel.isCreate=true;
					    Intent intent=new Intent(broadcastStr);
						intent.putExtra("position", position);
						getActivity().sendBroadcast(intent);
						CircleTopicFragmentActivity circleTopicFragmentActivity = (CircleTopicFragmentActivity) getActivity();
						CircleTopicFragmentActivity.datamodela.isCreate=true;
						DialogManager.getInstance().cancelDialog();
						LoginCircle loginCircle = new LoginCircle();
						loginCircle.groupID = datamodel.id;
						loginCircle.groupName = datamodel.groupName;
						loginCircle.groupArea = datamodel.groupArea;
						loginCircle.groupKey = datamodel.groupKey;
						loginCircle.groupDesc = datamodel.groupDesc;
						loginCircle.groupPic = datamodel.groupPic;
						loginCircle.createTime = datamodel.createTime;
						loginCircle.creator = datamodel.creator;
						loginCircle.cretorName = datamodel.creator;
						loginCircle.groupFlag = datamodel.groupFlag;
						loginCircle.groupNum = datamodel.groupNum;
						// Stores the joined circle in the local list of the user's circles.
						LoginCircleListManager.getInstance(getActivity()).insertOneLoginCircles(loginCircle,uid);
						listView.setVisibility(View.VISIBLE);
						btn_join.setVisibility(View.GONE);
					    // start is still 0 here, so this loads the first page.
					    getMemsList(start);
				}
				@SuppressWarnings({ "deprecation" })
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
					super.onFailure(statusCode, headers, error, content);
                    DialogManager.getInstance().cancelDialog();
					// An empty error body closes the dialog with no message; only the three known
					// limit keys produce a toast.
					if(content==null||content.equals("")){
						return;
                    }
					if(content.contains("apis.groups.groupsLimit")){
						CommonTools.showToast(getActivity(), "你创建的圈子数已达上限!");
						return;
					}
					if(content.contains("apis.groups.groupsAttentLimit")){
						CommonTools.showToast(getActivity(), "你关注的圈子数已达上限!");
						return;
					}
					if(content.contains("apis.groups.groupsAttentNumberLimit")){
						CommonTools.showToast(getActivity(), "此圈子人数已满!");
						return;
					}
				}

			});
		 } catch (JSONException e) {
			    // Both catches close the loading dialog, which is shown before the body is built.
			    DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
		 } catch (Exception e) {
		 	    DialogManager.getInstance().cancelDialog();
			 	e.printStackTrace();
		 }

	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<CircleMems> circleMems=(ArrayList<CircleMems>) msg.obj;
			// Fewer than limit rows means no further page, so the footer goes; for example, 12
			// rows after a page of 50 ends paging at 62.
			if(circleMems.size()<limit){
				listView.removeFooterView(moreView);
			}
			isLoading = false;
			allCircleMems.addAll(circleMems);
			adapter.notifyDataSetChanged();
			DialogManager.getInstance().cancelDialog();
		}
	};
}
