/*
 * Shows a school's list of student video shows and lets the user switch school, open top-10/20/50
 * rankings, applaud an entry or start a video upload. A list load runs queryStarShow on a worker
 * thread, which posts message 2 with the parsed batch. The handler joins the batch's video ids and
 * calls playYouKuOAuth, which fills in thumbnails and posts message 0. Message 0 then merges the
 * batch into listdata according to statuscode and moves the paging cursors maxid and minid.
 * statuscode, nextcount and nextlistdata are shared by the listeners, the handler and these
 * requests, so each load must set statuscode before calling queryStarShow.
 */
package com.dradalio.xiaoxin.found;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.PopStarShowListAdapter;
import com.dradalio.xiaoxin.adapter.ShowListViewAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.StarShowEntity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.view.CustomListView;
import com.dradalio.xiaoxin.view.StarSlideShowView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarShowsActivity extends BaseActivity implements View.OnClickListener {
	// 发布按钮
	private Button publish;
	// 返回按钮
	private Button back;
	// 学校名称
	private TextView address_text_view;
	// 列表
	private CustomListView showListView;
	// 轮播图
	private StarSlideShowView slideshowView;
	// 下拉选择模块块
	private RelativeLayout topdown_layout;
	// 选择学校
	private RelativeLayout starclass_layout;
	private RelativeLayout rank_layout;
	// 弹出popwindow
	private PopupWindow mPopWin;
	private PopupWindow mPopWinrank;
	// 校园达人的数据实体
	private ArrayList<StarShowEntity> listdata = new ArrayList<StarShowEntity>();
	// 适配器
	private ShowListViewAdapter showAdapter;
	// 新数据
	private ArrayList<StarShowEntity> nextlistdata = new ArrayList<StarShowEntity>();
	// 学校Id
	private String schoolId = "";
	// 学校名称
	private String schoolName = "";
	// 最大id
	private String maxid = "";
	// 最小id
	private String minid = "";
	// 状态码
	private int statuscode = 2;
	// 上次加载的数据条数
	private int nextcount = 15;
	// 底部
	private View footer;
	// 用户Id
	private String userId = "";
	// 访问令牌
	private String accessYoken = "";
	// 当前选中的学校
	private Clazz datauinfo;
	// 班级列表
	private ArrayList<Clazz> userInfoList;
	// 学校和角色列表
	private ArrayList<Clazz> schoolRoleInfoList = new ArrayList<Clazz>();
	/**
	 * Rows of the ranking popup, looked up again each time showPopupWindowrank inflates its
	 * layout.
	 */
	private RelativeLayout top_list_rank_satrshow_one;
	private RelativeLayout top_list_rank_satrshow_second;
	private RelativeLayout top_list_rank_satrshow_three;
	/**
	 * Built once on the first tap of publish and reused after that.
	 */
	private PopupWindow beforePopMean;
	private Button camerabtn;
	private Button localVideobtn;
	private Button cancel;
	// 页面名称
	private final String mPageName = "StarShowsActivity";
	// Toast提示框
	private Toast toasts = null;

	/**
	 * setContentView must run before findViewById, and findViewById before initView, because
	 * initView reads and fills the views found there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入Activity容器
		AppManager.getInstance().addActivity(this);
		// 设置Activity的界面
		setContentView(R.layout.activity_starshows);
		// 初始化找View
		findViewById();
		// 初始化View显示内容
		initView();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// The three ranking rows differ only in the topNum extra they pass, which is 10, 20 or 50.
		switch (v.getId()) {
		case R.id.top_list_rank_satrshow_one:// 前10名
			mPopWinrank.dismiss();
			Intent intent3 = new Intent(StarShowsActivity.this,
					StarShowsRankActivity.class);
			Bundle b3 = new Bundle();
			// With no school chosen, an empty string is passed under "user" instead of a Clazz.
			if (datauinfo != null) {
				b3.putSerializable("user", datauinfo);
			} else {
				b3.putSerializable("user", "");
			}
			intent3.putExtras(b3);
			intent3.putExtra("topNum", "10");
			startActivity(intent3);
			break;
		case R.id.top_list_rank_satrshow_second:// 前20名
			mPopWinrank.dismiss();
			Intent intent4 = new Intent(StarShowsActivity.this,
					StarShowsRankActivity.class);
			Bundle b4 = new Bundle();
			if (datauinfo != null) {
				b4.putSerializable("user", datauinfo);
			} else {
				b4.putSerializable("user", "");
			}
			intent4.putExtras(b4);
			intent4.putExtra("topNum", "20");
			startActivity(intent4);
			break;
		case R.id.top_list_rank_satrshow_three:// 前50名
			mPopWinrank.dismiss();
			Intent intent5 = new Intent(StarShowsActivity.this,
					StarShowsRankActivity.class);
			Bundle b5 = new Bundle();
			if (datauinfo != null) {
				b5.putSerializable("user", datauinfo);
			} else {
				b5.putSerializable("user", "");
			}
			intent5.putExtras(b5);
			intent5.putExtra("topNum", "50");
			startActivity(intent5);
			break;
		case R.id.starshow_back:// 返回键
			finish();
			break;
		case R.id.starshow_publish:// 发布按钮
			showPopupWindowBefore();
			break;
		case R.id.starclass_layout:// 选择学校
			showPopupWindow();
			break;
		case R.id.rank_layout:// 排行榜
			showPopupWindowrank();
			break;
		case R.id.item_popupwindows_cancel:
			beforePopMean.dismiss();
			break;
		case R.id.item_popupwindows_camera:// 拍摄
			beforePopMean.dismiss();
			Intent intent1 = new Intent(StarShowsActivity.this,
					VideoChooserActivity.class);
			Bundle bundle1 = new Bundle();
			if (datauinfo != null) {
				bundle1.putSerializable("user", datauinfo);
			} else {
				bundle1.putSerializable("user", "");
			}
			// The camera and local-file cases differ only in the "video" extra ("shooting" or
			// "local"); both start the chooser with request code 30.
			if (schoolRoleInfoList != null) {
				bundle1.putSerializable("list", schoolRoleInfoList);
			} else {
				bundle1.putSerializable("list", "");
			}
			intent1.putExtras(bundle1);
			intent1.putExtra("video", "shooting");
			intent1.putExtra("responsetype", 1);
			startActivityForResult(intent1, 30);
			break;
		case R.id.item_popupwindows_local:// 本地
			beforePopMean.dismiss();
			Intent intent2 = new Intent(StarShowsActivity.this,
					VideoChooserActivity.class);
			Bundle bundle2 = new Bundle();
			if (datauinfo != null) {
				bundle2.putSerializable("user", datauinfo);
			} else {
				bundle2.putSerializable("user", "");
			}
			if (schoolRoleInfoList != null) {
				bundle2.putSerializable("list", schoolRoleInfoList);
			} else {
				bundle2.putSerializable("list", "");
			}
			intent2.putExtra("responsetype", 1);
			intent2.putExtras(bundle2);
			intent2.putExtra("video", "local");
			startActivityForResult(intent2, 30);
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: findViewById
	 * @Description: 初始化找view
	 */
	protected void findViewById() {
		// Only the top-level views are wired here; the popup rows get this listener when their
		// layouts are inflated.
		address_text_view = (TextView) findViewById(R.id.address_text_view);
		publish = (Button) findViewById(R.id.starshow_publish);
		back = (Button) findViewById(R.id.starshow_back);
		showListView = (CustomListView) findViewById(R.id.ranking_show_list);
		topdown_layout = (RelativeLayout) findViewById(R.id.topdown_layout);
		starclass_layout = (RelativeLayout) findViewById(R.id.starclass_layout);
		rank_layout = (RelativeLayout) findViewById(R.id.rank_layout);
		slideshowView = (StarSlideShowView) findViewById(R.id.slideshowView);
		starclass_layout.setOnClickListener(this);
		rank_layout.setOnClickListener(this);
		publish.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	// 初始话view
	protected void initView() {
		// Loads the user's class list, picks a default school and sets up the handler and adapter,
		// then starts the first load with flag "-1" and an empty index.
		userId = UserPreference.getInstance(StarShowsActivity.this).getUid();
		accessYoken = UserPreference.getInstance(StarShowsActivity.this)
				.getToken();
		userInfoList = ClazzListManager.getInstance(StarShowsActivity.this)
				.getAllClazzList(userId, "1");
		StringBuffer schoolid = new StringBuffer();
		// publish is only ever made visible here, and only when at least one class entry has a
		// role other than "教师".
		for (int i = 0; i < userInfoList.size(); i++) {
			if (!userInfoList.get(i).role.equals("教师")) {
				publish.setVisibility(View.VISIBLE);
			}
			// schoolid holds the ids seen so far, each after a ';'. For ids 5, 5, 7: ";" has no
			// ";5;", so 5 is added and the buffer becomes ";5"; then ";5;" contains ";5;", so the
			// second 5 is skipped; then 7 is added, giving ";5;7". schoolRoleInfoList ends up with
			// one entry per school.
			if (!(schoolid.toString().trim() + ";")
					.contains(";" + userInfoList.get(i).schoolId + ";")) {
				schoolRoleInfoList.add(userInfoList.get(i));
				schoolid.append(";" + userInfoList.get(i).schoolId);
			}
		}
		
		
		// With no classes, datauinfo stays null and schoolId and schoolName stay empty, so the
		// first query is sent with an empty schoolId.
		if (schoolRoleInfoList != null && schoolRoleInfoList.size() > 0) {
			datauinfo = schoolRoleInfoList.get(0);
			schoolId = datauinfo.schoolId;
			schoolName = datauinfo.schoolName;
		}
		address_text_view.setText(schoolName);
		// 创建Handler对象
		mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// statuscode tells the cases which load is running: 0 is pull-down refresh, 1 is
				// pull-up load-more and 2 is the first load or a reload after a school change or
				// an activity result.
				switch (msg.what) {
				case 0:
					nextlistdata = (ArrayList<StarShowEntity>) msg.obj;
					if (nextlistdata != null && nextlistdata.size() > 0) {
						// Refresh and first-load batches go in front, load-more batches go at the
						// end, so listdata stays in the order the server returns.
						if (statuscode == 0) {// 下拉的时候添加
							listdata.addAll(0, nextlistdata);
						} else if (statuscode == 1) {// 上拉的时候添加
							listdata.addAll(nextlistdata);
						} else if (statuscode == 2) {// 初始化显示
							listdata.addAll(0, nextlistdata);
						}
						showAdapter.notifyDataSetChanged();
						// The last entry's code becomes the cursor for the next load-more and the
						// first entry's code the cursor for the next refresh.
						minid = listdata.get(listdata.size() - 1).code;
						maxid = listdata.get(0).code;
						if (statuscode == 1) {
							showListView.onFootLoadingComplete();
							showListView.removeFooterView(footer);
						} else if (statuscode == 0) {
							showListView.onRefreshComplete();
						}
						// Stores the batch size so that fewer than 15 stops further pull-up loads.
						// nextlistdata is cleared only after the size is read.
						nextcount = nextlistdata.size();
						nextlistdata.clear();
					} else {
						CommonTools.showToast(StarShowsActivity.this, "暂无数据!");
					}
					break;
				// Sent by queryStarShow when the request or parsing throws; it only ends the
				// running refresh or footer spinner.
				case 1:
					if (statuscode == 1) {
						showListView.onFootLoadingComplete();
						showListView.removeFooterView(footer);
					} else if (statuscode == 0) {
						showListView.onRefreshComplete();
					}
					break;
				// The parsed batch from queryStarShow, before thumbnails are added.
				case 2:
					nextlistdata = (ArrayList<StarShowEntity>) msg.obj;
					StringBuffer video_idAddStr = new StringBuffer();
					if (nextlistdata != null && nextlistdata.size() > 0) {
						// Joins the batch's video ids with commas, so ids "a", "b", "c" become
						// "a,b,c" for the batch thumbnail request.
						for (int i = 0; i < nextlistdata.size(); i++) {
							if (i == 0) {
								video_idAddStr.append(nextlistdata.get(i).video);
							} else {
								video_idAddStr.append("," + nextlistdata.get(i).video);
							}
						}
						playYouKuOAuth(video_idAddStr.toString().trim());
					}else{
						// An empty batch ends whichever spinner is running; the refresh case shows
						// no toast.
						if(statuscode == 1){
							showListView.onFootLoadingComplete();
							showListView.removeFooterView(footer);
							CommonTools.showToast(StarShowsActivity.this, "暂无数据!");
						}else if(statuscode == 0){
							showListView.onRefreshComplete();
						}else{
							CommonTools.showToast(StarShowsActivity.this, "暂无数据!");
						}
					}
					break;
				}
			}
		};
		// listdata is the adapter's own backing list, so each change to it is followed by
		// notifyDataSetChanged on the main thread.
		showAdapter = new ShowListViewAdapter(StarShowsActivity.this, listdata);
		showListView.setAdapter(showAdapter);
		showAdapter
				.setVideoOnClickListener(new ShowListViewAdapter.VideoOnClickListener() {
					@Override
					public void onItemListener(int type,
							TextView show_praise_textview, int position) {
						// type 0 opens the player with the entry's video id; any other type is an
						// applause tap.
						if (type == 0) {// 播放视频点击
							Intent i = new Intent(StarShowsActivity.this,
									PkYouKuVideoWebViewPlayer.class);
							i.putExtra("id", listdata.get(position).video);
							startActivity(i);
						} else {// 赞点击
							// Applause is sent only while isPlay is "0"; getStarShowPrase sets it
							// to "1" when the request succeeds.
							if (listdata.get(position).isPlay.equals("0")) {
								getStarShowPrase(
										position,
										listdata.get(position).id,
										show_praise_textview);
							} else {
								toastShow("亲，你已经鼓过掌了!");
							}
						}
					}
				});
		// The first load uses flag "-1" with an empty index; refresh uses "1" with maxid, and
		// load-more uses "0" with minid.
		queryStarShow("-1", "", schoolId, "0", "0", "");
		setListener();
	}

	/**
	 * Shows the camera, local-file or cancel choice at the bottom of the screen, with publish as
	 * the anchor; the taps are handled in onClick.
	 */
	public void showPopupWindowBefore() {
		LinearLayout popMean = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.publish_starshow_video_camera, null);
		camerabtn = (Button) popMean.findViewById(R.id.item_popupwindows_camera);
		localVideobtn = (Button) popMean.findViewById(R.id.item_popupwindows_local);
		cancel = (Button) popMean.findViewById(R.id.item_popupwindows_cancel);
		camerabtn.setOnClickListener(this);
		localVideobtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// The PopupWindow and its settings are created on the first call only; later calls just
		// show it again.
		if (beforePopMean == null) {
			beforePopMean = new PopupWindow(this);
			// 设置弹窗的背景
			beforePopMean.setBackgroundDrawable(new BitmapDrawable());
			beforePopMean.setFocusable(true);
			beforePopMean.setTouchable(true);
			beforePopMean.setOutsideTouchable(true);

			// 设置弹窗的内容
			beforePopMean.setContentView(popMean);
			beforePopMean.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			beforePopMean.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置动画
			beforePopMean.setAnimationStyle(R.style.popuStyle);
		}
		beforePopMean.showAtLocation(publish, Gravity.BOTTOM, 0, 0);
		beforePopMean.update();
	}

	// 初始化事件监听
	private void setListener() {
		// 下拉刷新
		showListView.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			@Override
			public void onRefresh() {
				// statuscode must be set before the query so that the handler prepends the newer
				// entries and ends the refresh spinner.
				statuscode = 0;
				queryStarShow(
						"1", maxid,
						schoolId, "0", "0", "");
			}
		});
		// One footer view is shared by addFoot and the handler, which removes it after each
		// load-more.
		footer = View.inflate(StarShowsActivity.this, R.layout.footer, null);
		// 添加布局
		showListView.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			@Override
			public void addFoot() {
				// nextcount starts at 15, so the first pull-up is allowed. If the last batch had 9
				// entries, nextcount is 9, so no footer is added and the next pull-up only shows
				// the end-of-list toast.
				if (nextcount >= 15) {
					showListView.addFooterView(footer);
				}
			}
		});
		// 上拉加载更多
		showListView.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {
			@Override
			public void onFootLoading() {
				// 调用网络进行加载数据
				if (nextcount >= 15) {
					statuscode = 1;
					queryStarShow(
							"0",
							minid,
							schoolId,
							"0", "0", "");
				} else {
					toastShow("已经没有动态了!");
					showListView.onFootLoadingComplete();
				}
			}
		});
	}

	// 自定义显示Toast
	public void toastShow(String str) {
		// One Toast is reused, so a new message replaces the text on screen instead of queueing
		// behind the old one.
		if (toasts == null) {
			toasts = Toast.makeText(StarShowsActivity.this, str,
					Toast.LENGTH_SHORT);
		} else {
			toasts.setText(str);
		}
		toasts.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause, so the two calls must stay paired.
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
	 * @Title: playYouKuOAuth
	 * @Description: 优酷视频填充
	 */
	private void playYouKuOAuth(String video_idAddStr) {
		// nextlistdata is captured now because the handler reassigns and clears that field, and
		// the callbacks below must post this same batch.
		final ArrayList<StarShowEntity> batch = nextlistdata;
		// 1、判断网络是否可用
		if (NetworkUtils.isNetworkAvailable(StarShowsActivity.this)) {
			// 接口地址
			String baseUrl = Global.UrlApi + "v2/videos/show_batch.json";
			// These headers are set on the shared client and stay on it for later requests.
			// AccessToken and Uid are removed so that this request goes out without them;
			// getStarShowPrase adds them back.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("connection", "keep-alive");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Accept", "application/json");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.removeHeader("AccessToken");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.removeHeader("Uid");
			RequestParams params = new RequestParams();
			params.put("client_id", "YOUR_YOUKU_CLIENT_ID");
			params.put("video_ids", video_idAddStr);
			params.put("ext", "thumbnails");
			// 提交请求
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.get(baseUrl, params, new AsyncHttpResponseHandler() {
						@Deprecated
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, String content) {
							super.onFailure(statusCode, headers, error, content);
							// On failure the batch is still posted, but without thumbnails.
							mHandler.sendMessage(mHandler.obtainMessage(0, batch));
						}

						@Deprecated
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							super.onSuccess(statusCode, headers, content);
							if (statusCode == 200 && content != null
									&& !content.equals("")) {
								try {
									JSONObject contentObj = new JSONObject(
											content);
									JSONArray objArr = contentObj
											.getJSONArray("videos");
									// The batch is posted in every case, so a failed request, bad
									// JSON or an empty "videos" array leaves its entries without
									// thumbnails but still adds them to the list.
									if (objArr != null && objArr.length() > 0) {
										for (int i = 0; i < objArr.length(); i++) {
											// Each object in the response's "videos" array is
											// matched by its id to the batch entry with that video.
											JSONObject videoObj = objArr.getJSONObject(i);
											for (StarShowEntity entity : batch) {
												if (videoObj.optString("id").equals(entity.video)) {
													entity.pic = videoObj.getString("bigThumbnail");
												}
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							mHandler.sendMessage(mHandler.obtainMessage(0, batch));
						}
					});
		} else {
			// Without a network the batch is never posted, so it is not added to the list.
			CommonTools.showToast(StarShowsActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * @Title: showPopupWindow
	 * @Description: 学校选择
	 */
	private void showPopupWindow() {
		// 加载布局文件
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.pop_list_starshow, null);
		// 初始化控件
		ListView lv_pop = (ListView) layout.findViewById(R.id.lv_pop);
		lv_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes schoolRoleInfoList directly, which is the same list the popup
				// adapter shows.
				datauinfo = schoolRoleInfoList.get(position);
				address_text_view.setText(datauinfo.schoolName);
				schoolId = datauinfo.schoolId;
				mPopWin.dismiss();
				// Switching school resets all paging state to its first-load values (statuscode 2,
				// nextcount 15, empty cursors) and loads again from scratch.
				if (listdata != null) {
					listdata.clear();
					showAdapter.notifyDataSetChanged();
				}
				statuscode = 2;
				nextcount = 15;
				maxid = "";
				minid = "";
				queryStarShow(
						"-1", "",
						schoolId, "0", "0", "");
			}
		});

		PopStarShowListAdapter adapter = new PopStarShowListAdapter(StarShowsActivity.this,
				schoolRoleInfoList);
		lv_pop.setAdapter(adapter);
		// 初始化mPopWin
		if (null == mPopWin) {
			// Created on the first call and reused after that; the true argument makes the popup
			// focusable.
			mPopWin = new PopupWindow(layout,
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT, true);
			mPopWin.setTouchable(true);
			mPopWin.setOutsideTouchable(true);
			mPopWin.setBackgroundDrawable(new BitmapDrawable());
		}
		mPopWin.showAsDropDown(topdown_layout);
		mPopWin.update();
	}

	/**
	 * @Title: showPopupWindowrank
	 * @Description: 排行榜
	 */
	private void showPopupWindowrank() {
		// 加载布局文件
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_listpop_rankstarshow, null);
		// 初始化控件
		TextView tv_sendtime_schoolname = (TextView) layout
				.findViewById(R.id.tv_sendtime_schoolname);
		// Falls back to schoolName, which is empty when the user has no school.
		tv_sendtime_schoolname.setText("当前学校:" + (datauinfo != null ? datauinfo.schoolName : schoolName));
		// 三个top
		top_list_rank_satrshow_one = (RelativeLayout) layout
				.findViewById(R.id.top_list_rank_satrshow_one);
		top_list_rank_satrshow_second = (RelativeLayout) layout
				.findViewById(R.id.top_list_rank_satrshow_second);
		top_list_rank_satrshow_three = (RelativeLayout) layout
				.findViewById(R.id.top_list_rank_satrshow_three);
		top_list_rank_satrshow_one.setOnClickListener(this);
		top_list_rank_satrshow_second.setOnClickListener(this);
		top_list_rank_satrshow_three.setOnClickListener(this);
		// 初始化mPopWinrank
		mPopWinrank = new PopupWindow(layout,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);
		// A new ranking popup is built on every call.
		mPopWinrank.setTouchable(true);
		mPopWinrank.setOutsideTouchable(true);
		mPopWinrank.setBackgroundDrawable(new BitmapDrawable());
		mPopWinrank.showAsDropDown(topdown_layout);
		mPopWinrank.update();
	}

	/**
	 * @Title: getStarShowPrase
	 * @Description: 鼓掌
	 */
	private void getStarShowPrase(final int position, String id,
			final TextView textview) {
		// 1、判断网络是否可用
		if (NetworkUtils.isNetworkAvailable(StarShowsActivity.this)) {
			// 接口地址
			String baseUrl = Global.TestApi
					+ "api/v2/education/" + userId + "/applause/" + id;
			// The Source, AccessToken and Uid headers go onto the shared client, where they stay
			// for later requests. The Host header is passed only with this request.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("AccessToken", accessYoken);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Uid", userId);
			Header[] headers = { new BasicHeader("Host", "api.app.example") };
			// The entry is looked up before the request, so the success callback updates this
			// object even if listdata changes while the request runs.
			final StarShowEntity entity = listdata.get(position);
			// 提交请求
			AsyncHttpClientTools
					.getInstance()
					.getAsyncHttpClient()
					.get(StarShowsActivity.this, baseUrl, headers, null,
							new AsyncHttpResponseHandler() {
								@Deprecated
								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable error,
										String content) {
									super.onFailure(statusCode, headers, error,
											content);
									CommonTools.showToast(
											StarShowsActivity.this, "亲，鼓掌失败，请重试!");
								}

								@Deprecated
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String content) {
									super.onSuccess(statusCode, headers, content);
									CommonTools.showToast(
											StarShowsActivity.this, "鼓掌成功!");
									// The entry is marked as applauded, and its own count is raised
									// locally, so that count must stay a plain integer.
									entity.isPlay = "1";
									int num = Integer.parseInt(entity.applauses) + 1;
									textview.setText(num + "");
									entity.applauses = num+ "";
									showAdapter.notifyDataSetChanged();
								}
							});
		} else {
			CommonTools.showToast(StarShowsActivity.this, "网络连接不可用!");
		}
	}

	/**
	 * @Title: queryStarShow
	 * @Description: 查询校园达人
	 */
	private void queryStarShow(final String flag, final String index,
			final String schoolId, final String me, final String isSort,
			final String topNum) {
		// 1、判断网络是否可用
		if (NetworkUtils.isNetworkAvailable(StarShowsActivity.this)) {
			// The POST runs off the main thread; results reach the UI only through mHandler
			// messages.
			new Thread() {
				@Override
				public void run() {
					super.run();
					// 接口地址
					String baseUrl = Global.TestApi
							+ "api/v2/education/searchEducations";
					try {
						JSONObject obj = new JSONObject();
						// flag and index select the page: "-1" with an empty index for the first
						// load, "1" with maxid for newer entries, "0" with minid for older ones.
						obj.put("flag", flag);
						obj.put("index", index);
						obj.put("userId", userId);
						obj.put("schoolId", schoolId);
						obj.put("me", me);
						obj.put("isSort", isSort);
						obj.put("topNum", topNum);
						String result = JsonUtil.jsonDataPost(obj.toString(),
								baseUrl, userId, accessYoken);
						// The batch stays local to the worker thread and is handed to the handler
						// in the message.
						ArrayList<StarShowEntity> resultList = JsonUtil.getStarShow(result, 0);
						// Message 2 carries the parsed batch to the handler, which starts the
						// thumbnail request.
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = resultList;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, whether network or parsing, sends message 1 so that the
						// running spinner is stopped.
						mHandler.sendEmptyMessage(1);
					}
				};
			}.start();
		} else {
			CommonTools.showToast(StarShowsActivity.this, "网络连接不可用!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode, not requestCode: a result of 30 reloads entries newer than
		// maxid and handles them like the first load, put in front.
		if (resultCode == 30) {
			statuscode = 2;
			queryStarShow("1", maxid, schoolId, "0", "0", "");
		}
	}
}
