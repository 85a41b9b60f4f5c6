/*
 * Shows one circle's topic list and pages it against the server by creation time. The first load
 * runs once, when the view is ready and visible, and each later load is started by
 * pull-to-refresh, by scrolling to the footer, or by a result from the create-topic screen. Every
 * load calls getHotCircleList, which posts on a background thread and hands the parsed list to a
 * Handler. The Handler merges that list into datalist and updates the starTime/endTime bounds used
 * by the next request. A broadcast receiver patches single rows when other screens report likes,
 * shares or comments, and a follow dialog lets a user who has not joined call addCircle before
 * creating a topic.
 */
package com.dradalio.xiaoxin.cricle;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.LoginCircleListManager;
import com.dradalio.xiaoxin.model.LoginCircle;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleTopicFragment extends LazyLoadBaseFragment implements View.OnClickListener {
	/**
	 * Action used to tell the previous screen that this circle was followed; read from the
	 * launching intent, as is position, which goes back with that broadcast.
	 */
	private String broadcastStr;
	private int position;
	private View mainView;
	private ArrayList<CircleAndTopicModel> datalist;
	private CircleAndTopicModel datamodel;
	private CustomListView customListView;
	private CircleTopicListviewAdapter adapter;
	private RelativeLayout create_topic_layout;
	private View footer;
	/**
	 * createTime of the newest (first) and oldest (last) row in datalist, recomputed after every
	 * load; pull-to-refresh sends starTime and footer paging sends endTime.
	 */
	private String starTime;
	private String endTime;
	private ArrayList<CircleAndTopicModel> nextdatalist;
	private Dialog dialogtext;
	private Button dialog_button_cancle;
	private Button dialog_button_submit;
	/**
	 * Size of the last non-empty load, or 0 after an empty one; the footer and further paging stay
	 * active only while it is at least 10, so a load of 7 rows ends paging.
	 */
	private int itemcount = 10;
	private TextView dialog_text_comment;
	private String uid = "";
	MyBroadcast receiver;
	/**
	 * isPrepared and mHasLoadedOnce gate lazyLoad; first makes the loading dialog appear only for
	 * the very first request.
	 */
	private boolean isPrepared = false;
	private boolean mHasLoadedOnce = false;
	private boolean first = false;
	private TextView no_data;
	private final String mPageName = "CircleTopicFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(getActivity());
		datamodel = (CircleAndTopicModel) getActivity().getIntent().getSerializableExtra("datamodel");
		position = getActivity().getIntent().getIntExtra("position", -1);
		broadcastStr = getActivity().getIntent().getStringExtra("broadcastStr");
		// Runs on the main thread, so the list and adapter are only changed here, never on the
		// request thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// what 0 covers both footer paging (flag "0") and the initial load (flag "-1"),
				// because obtainMessage returns a message whose what is 0 unless set; new rows are
				// appended at the end.
				case 0:
					nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;
					System.out.println("??????????size-------------" + nextdatalist.size());
					if (DialogManager.getInstance() != null) {
						DialogManager.getInstance().cancelDialog();
					}
					if (nextdatalist != null && nextdatalist.size() > 0) {
						itemcount = nextdatalist.size();
						customListView.onFootLoadingComplete();
						customListView.removeFooterView(footer);
						datalist.addAll(nextdatalist);
						itemcount = nextdatalist.size();
						adapter.notifyDataSetChanged();
					} else {
						itemcount = 0;
					}
					// The bounds come from the merged list, so after appending 10 rows to 10,
					// endTime is the createTime of row 19, the oldest one shown.
					if (datalist != null && datalist.size() > 0) {
						no_data.setVisibility(View.GONE);
						starTime = datalist.get(0).createTime;
						endTime = datalist.get(datalist.size() - 1).createTime;
					} else {
						no_data.setVisibility(View.VISIBLE);
						CommonTools.showToast(getActivity(), "该圈子还没有发表任何话题哦，赶快点击右下角的“创建”按钮创建话题吧!");
					}
					customListView.onFootLoadingComplete();
					customListView.removeFooterView(footer);
					break;
				// Pull-to-refresh result: the new rows are inserted at index 0, ahead of what is
				// already shown, so starTime moves to the newest topic.
				case 1:
					nextdatalist = (ArrayList<CircleAndTopicModel>) msg.obj;
					System.out.println("size-------------" + nextdatalist.size());
					DialogManager.getInstance().cancelDialog();
					if (nextdatalist != null && nextdatalist.size() > 0) {
						itemcount = nextdatalist.size();
						customListView.onRefreshComplete();
						datalist.addAll(0, nextdatalist);
						adapter.notifyDataSetChanged();
					} else {
						itemcount = 0;
					}
					customListView.onRefreshComplete();
					if (datalist != null && datalist.size() > 0) {
						no_data.setVisibility(View.GONE);
						starTime = datalist.get(0).createTime;
						endTime = datalist.get(datalist.size() - 1).createTime;
					} else {
						no_data.setVisibility(View.VISIBLE);
						CommonTools.showToast(getActivity(), "该圈子还没有发表任何话题哦，赶快点击右下角的“创建”按钮创建话题吧!");
					}

					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept for the fragment's life, so setup and the first lazyLoad
		// happen only once even when onCreateView runs again.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.circle_topic_fragment, null);
			findViewById();
			initView();
			isPrepared = true;
			lazyLoad();
		}
		// A View can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent != null) {
			parent.removeView(mainView);
		}
		return mainView;
	}

	private void findViewById() {
		uid = UserPreference.getInstance(getActivity()).getUid();
		create_topic_layout = (RelativeLayout) findViewByHeaderId(R.id.create_topic_layout);
		create_topic_layout.setOnClickListener(this);
		customListView = (CustomListView) findViewByHeaderId(R.id.listview_topic);
		no_data = (TextView) findViewByHeaderId(R.id.no_data);
	}

	public View findViewByHeaderId(int id) {
		return mainView.findViewById(id);
	}

	private void initView() {
		datalist = new ArrayList<CircleAndTopicModel>();
		// The adapter shares datalist itself, so the Handler's addAll calls show up after
		// notifyDataSetChanged.
		adapter = new CircleTopicListviewAdapter(datalist, getActivity(), datamodel.isCreate);
		adapter.setInterfaceOnItemClickListener(new CircleTopicListviewAdapter.OnInterfaceItemClickListener() {
			@Override
			public void itemClickListener(int topicPosition) {
				// The detail screen gets the topic row, its index and this screen's broadcastStr,
				// plus the topic action, so it can report changes back to MyBroadcast by index.
				Intent intent = new Intent(getActivity(), CricleTopicInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", datalist.get(topicPosition));
				bundle.putSerializable("datamodel", datamodel);
				intent.putExtra("groupisCrate", datamodel.isCreate);
				intent.putExtra("position", topicPosition);
				intent.putExtra("groupPosition", position);
				intent.putExtra("broadcastStr", broadcastStr);
				intent.putExtra("broadcastStrtopic", "com.csbjstx.service.circletopic");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);

			}
		});
		customListView.setAdapter(adapter);
		setListener();

		// Registered on the host activity once, since receiver stays non-null until onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter("com.csbjstx.service.circletopic");
		if (receiver == null) {
			receiver = new MyBroadcast();
			getActivity().registerReceiver(receiver, filter);
		}
	}

	private void setListener() {
		customListView.setOnRefreshListner(new CustomListView.OnRefreshListner() { // 下啦刷新

			@Override
			public void onRefresh() {
				// A refresh is only requested when the list is scrolled to the top; otherwise the
				// refresh indicator is just closed.
				if (customListView.getFirstVisiblePosition() == 0) {
					getHotCircleList("1", starTime, null);
				} else {
					customListView.onRefreshComplete();
				}

			}
		});

		footer = View.inflate(getActivity(), R.layout.footer, null);
		customListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {

			@Override
			public void addFoot() {
				// The footer is only attached when the last page was full, meaning more rows may
				// exist.
				if (itemcount >= 10) {
					customListView.addFooterView(footer);
				}

			}
		});

		customListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

			@Override
			public void onFootLoading() {
				// Pages backwards from the oldest loaded topic; with a short last page the loading
				// state is closed at once and no request is sent.
				if (itemcount >= 10) {
					getHotCircleList("0", null, endTime);

				} else {
					customListView.onFootLoadingComplete();
				}
			}
		});

	}

	@Override
	protected void lazyLoad() {
		// Loads only once, and only when both the view exists and the fragment is visible;
		// onCreateView calls it again once isPrepared is set.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		getHotCircleList("-1", null, null);
		mHasLoadedOnce = true;
	}

	@Override
	public void stateUpdate() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_topic_layout:
			// A user who has not joined the circle gets the follow dialog instead of the create
			// screen.
			if (!datamodel.isCreate) { // 没有关注圈子
				showTypeDialog();
			} else {
				Intent intent = new Intent(getActivity(), CircleCreateTopicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("datamodel", datamodel);
				intent.putExtras(bundle);
				// The create screen's answer is handled in onActivityResult, which checks the
				// result code 31 rather than this request code.
				startActivityForResult(intent, 31);
			}
			break;
		case R.id.dialog_button_cancle:
			dialogtext.dismiss();
			break;
		case R.id.dialog_button_submit:
			dialogtext.dismiss();
			addCircle("1");
			break;
		default:
			break;
		}

	}

	/**
	 * flag "-1" is the first load, "1" fetches topics newer than startTime and "0" fetches topics
	 * older than endTime; the chosen message what tells the Handler where to merge the rows.
	 */
	private void getHotCircleList(final String flag, final String startTime, final String endTime) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			try {
				// Only the first request shows the dialog, but each Handler result still calls
				// cancelDialog.
				if (!first) {
					DialogManager.getInstance().createLoadingDialog(getActivity(), "正在加载中...").show();
				}
				first = true;
				final String url = Global.UrlApiCircle + "api/v2/topics/" + datamodel.id;
				final JSONObject obj = new JSONObject();
				obj.put("flag", flag);
				// A null time leaves its key out of the body, since JSONObject.put removes a key
				// when given null.
				obj.put("startTime", startTime);
				obj.put("endTime", endTime);
				new Thread() {
					@Override
					public void run() {
						super.run();
						String result = JsonUtil.jsonDataPost(obj.toString(), url, uid,
								UserPreference.getInstance(getActivity()).getToken());
						System.out.println("result---------+" + result);
						Message msg = mHandler.obtainMessage();
						// Runs off the main thread and only builds and sends a message; all UI
						// work is left to the Handler.
						if (flag.equals("0")) {
							msg.what = 0;
						} else if (flag.equals("1")) {
							msg.what = 1;
						}
						msg.obj = JsonUtil.getCircleAndTopicModelList(result);
						mHandler.sendMessage(msg);

					}
				}.start();
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			// Without a network, the loading state that started this call is closed so the list
			// does not stay stuck loading.
			if (flag.equals("0")) {
				customListView.onFootLoadingComplete();
				customListView.removeFooterView(footer);
			} else if (flag.equals("1")) {
				customListView.onRefreshComplete();
			}
			CommonTools.showToast(getActivity(), "网络连接不可用!");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares resultCode, not requestCode, with 31; on "is" the list moves near the top and
		// fetches topics newer than starTime so the new topic appears.
		if (resultCode == 31) {
			String isno = data.getStringExtra("isno");
			if (isno != null) {
				if (isno.equals("is")) {
					customListView.setSelection(1);
					getHotCircleList("1", starTime, null);
				}
			}
		}
	}

	private void showTypeDialog() { // 关注dialog
		View textviews = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cricle_attention, null);
		dialog_button_cancle = (Button) textviews.findViewById(R.id.dialog_button_cancle);
		dialog_button_submit = (Button) textviews.findViewById(R.id.dialog_button_submit);
		dialog_text_comment = (TextView) textviews.findViewById(R.id.dialog_text_comment);
		dialog_text_comment.setText("亲，关注该圈子后才能话题");
		dialog_button_submit.setOnClickListener(this);
		dialog_button_cancle.setOnClickListener(this);
		dialogtext = new Dialog(getActivity(), R.style.textDialogStyle);
		dialogtext.setContentView(textviews);
		dialogtext.setCanceledOnTouchOutside(true);
		dialogtext.show();
	}

	private void addCircle(final String flag) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			try {
				String url = Global.UrlApiCircle + "api/v2/groups/attent";
				// The headers are added to the shared client from AsyncHttpClientTools, so they
				// travel with this post as well as with the explicit host header passed below.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",
						UserPreference.getInstance(getActivity()).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");

				final JSONObject obj = new JSONObject();
				obj.put("groupID", datamodel.id);
				obj.put("flag", flag);

				Header[] headers = { new BasicHeader("host", "api.circle.example"), };

				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(getActivity(), url, headers,
						new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {

							@SuppressWarnings("deprecation")
							@Override
							@Deprecated
							public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
								super.onFailure(statusCode, headers, error, content);
								// 网络失败时可能没有返回内容
								if (content == null) {
									return;
								}
								// Failure bodies are matched by error key, and each limit gets its
								// own message; any other failure shows nothing.
								if (content.contains("apis.groups.groupsLimit")) {
									CommonTools.showToast(getActivity(), "你创建的圈子数已达上限!");
								} else if (content.contains("apis.groups.groupsAttentLimit")) {
									CommonTools.showToast(getActivity(), "你关注的圈子数已达上限!");
								} else if (content.contains("apis.groups.groupsAttentNumberLimit")) {
									CommonTools.showToast(getActivity(), "此圈子人数已满!");
								}
							}

							@SuppressWarnings("deprecation")
							@Override
							@Deprecated
							public void onSuccess(int statusCode, Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								// On success the circle counts as joined, so the next tap on
								// create opens the create screen directly.
								datamodel.isCreate = true;
								Intent intent = new Intent(broadcastStr);
								intent.putExtra("position", position);
								getActivity().sendBroadcast(intent);
								// 把该圈子存入本地圈子列表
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
								LoginCircleListManager.getInstance(getActivity()).insertOneLoginCircles(loginCircle,
										uid);
								CommonTools.showToast(getActivity(), "关注成功!");
								// Keeps the stored count of followed circles in step with the row
								// just inserted into the local list.
								int AttentCircle = UserPreference.getInstance(getActivity()).getAttentCircle();
								UserPreference.getInstance(getActivity()).storeAttentCircle(AttentCircle + 1);
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(getActivity(), "网络连接不可用!");
		}
	}

	public class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One broadcast can carry several updates, and each one is applied only when its own
			// extra is present and valid.
			if ("com.csbjstx.service.circletopic".equals(intent.getAction())) {
				int position = intent.getIntExtra("position", -1);
				int share_position = intent.getIntExtra("shareposition", -1);
				int topicposition = intent.getIntExtra("topicposition", -1);
				boolean addcomment = intent.getBooleanExtra("addcomment", false);
				String isLove = intent.getStringExtra("isLove");
				if (isValidIndex(position)) { // 点赞相应广播的回调
					if (isLove != null && !isLove.equals("")) {
						datalist.get(position).isLove = isLove;
					}
				}
				// Any topic index means the user acted inside this circle, so it is treated as
				// joined.
				if (topicposition != -1) {
					datamodel.isCreate = true;
				}
				if (isValidIndex(share_position)) { // 转播相应广播的回调
					// shareNum is kept as a string, so it is parsed, increased and written back,
					// for example "4" becomes "5".
					datalist.get(share_position).shareNum = String.valueOf(Integer.parseInt(
							datalist.get(share_position).shareNum) + 1);
					adapter.notifyDataSetChanged();
				}

				// A comment count is raised only when addcomment is true and topicposition points
				// at an existing row.
				if (addcomment) {
					if (isValidIndex(topicposition)) {
						datalist.get(topicposition).responseNum = String.valueOf(Integer.parseInt(
								datalist.get(topicposition).responseNum) + 1);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		/**
		 * Guards every row access: with 3 rows, indexes 0 to 2 pass, while -1 (the missing-extra
		 * default) and 3 fail.
		 */
		private boolean isValidIndex(int index) {
			return datalist != null && index >= 0 && index < datalist.size();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity the receiver was registered on, and clears the field
		// so this runs only once.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onResume() {
		// Start and end of page tracking are paired with onResume and onPause under the same page
		// name.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
}
