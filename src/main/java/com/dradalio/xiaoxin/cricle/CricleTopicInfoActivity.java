/*
 * Shows one circle topic: a header with its title, publisher, publish time, description, avatar
 * and one image or a nine-image grid, above a paged list of comments with their replies. From this
 * screen the user can reply, praise, copy or delete their own replies, like, report or share the
 * topic, switch to the topic creator's comments only, and follow the circle. Comment pages are
 * fetched on a worker thread, and message 0 on mHandler merges each page into `data` according to
 * `statuscode`. Message 1 on mHandler applies the size of the single topic image. The write
 * actions use the shared AsyncHttpClient and update `data` and the adapter in their success
 * callbacks. Commenting needs `groupisCrate` to be true; otherwise a dialog offers to follow the
 * circle first.
 */
package com.dradalio.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.cricle.CricleTopicInfoListviewAdapter.CommentViewClickListener;
import com.dradalio.xiaoxin.cricle.CricleTopicInfoListviewAdapter.PraiseClicklListener;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.LoginCircleListManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.LoginCircle;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.ninegridview.CustomImageView;
import com.dradalio.xiaoxin.ninegridview.Image;
import com.dradalio.xiaoxin.ninegridview.NineGridlayout;
import com.dradalio.xiaoxin.ninegridview.NineGridlayout.onNineGirdItemClickListener;
import com.dradalio.xiaoxin.ninegridview.ScreenTools;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.NewShowPopupWindowUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.CircleTopicCustomListView;
import com.dradalio.xiaoxin.view.CircleTopicCustomListView.OnAddFootListener;
import com.dradalio.xiaoxin.view.CircleTopicCustomListView.OnFootLoadingListener;
import com.dradalio.xiaoxin.view.CircleTopicCustomListView.OnRefreshListner;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CricleTopicInfoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Page name passed to MobclickAgent in onResume and onPause, so time spent here is tracked
	 * under one name.
	 */
	private final String mPageName = "CricleTopicInfoActivity";
	private Button back;
	private CircleTopicCustomListView customListView;
	/**
	 * Holds the page delivered by handler message 0. It is merged into `data`, then cleared and
	 * set to null, so it never outlives one message.
	 */
	private ArrayList<CircleTopicInfoCommentListModel> nextdata;
	/**
	 * Backing list shared with the adapter. Each entry has a top-level comment in `.data` and its
	 * replies in `.arrayData`. Every position passed in by the adapter callbacks indexes this
	 * list.
	 */
	private ArrayList<CircleTopicInfoCommentListModel> data;
	private CricleTopicInfoListviewAdapter adapter;
	/**
	 * Topic from the "data" extra. It fills the header and supplies the id, groupID and creator
	 * used by every request here.
	 */
	private CircleAndTopicModel model;
	/**
	 * Size of the last page received; it is 0 after an empty page. Load-more runs only while this
	 * is at least 10, so a page of 7 comments stops further paging.
	 */
	private int itemcount = 10;
	/**
	 * createTime of the last item in `data`. It is sent as endTime to fetch the next, older page.
	 */
	private String endTimestr = "";
	/**
	 * Set to 1 by the refresh listener and to 0 by the footer listener; handler message 0 reads it
	 * to choose append or replace.
	 */
	private int statuscode = -1;// -1.默认第一次加载 0.向下加载更多 1.刷新
	private String uid = "";
	/**
	 * Footer view inflated in setListener. addFoot adds it, and it is removed when a load-more
	 * finishes, finds no network, or the last page was short.
	 */
	private View footer;// 底布局
	private Button msg_more;
	private NewShowPopupWindowUtils showPopuWindow;
	private Button item_popupwindows_like, item_popupwindows_share,
			item_popupwindows_poster, item_popupwindows_report,
			item_popupwindows_cancel, item_popupwindows_copy,
			item_popupwindows_delete;
	private CircleAndTopicModel datamodel;
	private RelativeLayout poster_imageview;
	private TextView share_wx, share_wxcircle;// 分享到微信
	/**
	 * Shared by the follow-circle dialog and the share dialog; the button handlers dismiss
	 * whichever one was shown last.
	 */
	private Dialog dialogtext;
	// dialog
	private Button dialog_button_cancle, dialog_button_submit;
	private TextView circle_topicinfo_title, topic_name_title,
			circle_topic_publish_time, desc_textview;
	private SvgImageView imageheard;

	/**
	 * Static copy of the incoming topic position, set in onCreate and readable through the class
	 * itself.
	 */
	public static int shareposition;
	private int topicposition = -1;// 表示话题列表的位置
	private int groupPosition = -1;// 表示关注圈子的位置
	/**
	 * Intent action broadcast with `groupPosition` after a follow succeeds. A null or empty value
	 * means nothing is sent.
	 */
	private String broadcastStr = "";
	/**
	 * Intent action broadcast with `topicposition` after a new top-level comment or a follow. A
	 * null or empty value means nothing is sent.
	 */
	private String broadcastStrtopic = "";
	private ImageLoader imageLoader;
	/**
	 * When false, every comment tap and poster tap opens the follow dialog instead of the input
	 * box. addCircle sets it to true on success.
	 */
	private boolean groupisCrate;// 圈子状态
	/**
	 * While true, each load passes `model.creator` as userId, so only that user's comments are
	 * requested.
	 */
	private boolean seePoretFlag = false;// 默认点击楼主是false
	/**
	 * Counts the non-empty pages loaded while the poster-only filter is on. Turning the filter on
	 * clears the list only while this is 0; turning it off resets it.
	 */
	private int seePoretCount = 0;

	private View header;// 头布局
	private NineGridlayout nineGrid;
	private CustomImageView imageOne;
	/**
	 * Unsent draft kept while the input bar is hidden. inputboxUi restores it when the box reopens
	 * for the same reply target.
	 */
	private String edittextString = "";
	private RelativeLayout priltn_edittext_layout;
	private EditText cricle_topic_edittext;
	private Button comment_details_send;
	private IWeiboShareAPI mWeiboShareAPI;
	private User user;
	/**
	 * Reply target the draft belongs to. The text watcher copies `reportIdend` into it while text
	 * is typed, and a successful post resets it.
	 */
	private String reportIdStr = "";
	/**
	 * Reply target of the input box as last opened by inputboxUi.
	 */
	private String reportIdend = "";
	/**
	 * Becomes true after the first comment request, so only that first load shows the loading
	 * dialog.
	 */
	private boolean first=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before setContentView. The handler is created before findViewById
		// and initView because initView starts the first load, and that load posts to mHandler.
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);// Activity管理
		model = (CircleAndTopicModel) this.getIntent().getSerializableExtra(
				"data");
		datamodel = (CircleAndTopicModel) this.getIntent().getSerializableExtra(
				"datamodel");
		groupisCrate = this.getIntent().getBooleanExtra("groupisCrate", false);// 圈子状态
		topicposition = this.getIntent().getIntExtra("position", -1);
		shareposition = topicposition;
		groupPosition = this.getIntent().getIntExtra("groupPosition", -1);
		broadcastStr = this.getIntent().getStringExtra("broadcastStr");
		broadcastStrtopic = this.getIntent().getStringExtra("broadcastStrtopic");
		uid = UserPreference.getInstance(this).getUid();
		setContentView(R.layout.cricle_topicinfo_activity);
		// Created on the main thread with no Looper argument, so it runs there. Worker threads
		// post to it, and it may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// A comment page arrived. The footer spinner or pull-to-refresh is closed first,
				// whatever the page holds.
				case 0:
					nextdata = (ArrayList<CircleTopicInfoCommentListModel>) msg.obj;
					DialogManager.getInstance().cancelDialog();
					if (statuscode == 0) {
						customListView.onFootLoadingComplete();
						customListView.removeFooterView(footer);// 去掉了底布局
					} else if (statuscode == 1) {
						customListView.onRefreshComplete();
					}
					if (nextdata != null && nextdata.size() > 0) {
						// Counts this page only when the poster-only filter is on, so that
						// toggling the filter later knows whether the list already holds filtered
						// data.
						if (seePoretFlag) {
							seePoretCount++;
						}
						if (statuscode == 0) {// 向下加载
							data.addAll(nextdata);
							adapter.notifyDataSetChanged();
						} else if (statuscode == 1) {// 刷新
							// A refresh replaces the whole list with the first page rather than
							// appending to it.
							data.clear();
							data.addAll(nextdata);
							adapter.notifyDataSetChanged();
						} else if (statuscode == -1) {// 第一次加载
							data.addAll(nextdata);
							adapter.notifyDataSetChanged();
						}
						// Remembering the page size lets addFoot decide whether another page is
						// likely. A full page of 10 keeps paging on.
						itemcount = nextdata.size();
						nextdata.clear();
						nextdata = null;
					} else {
						itemcount = 0;
						if (seePoretFlag) {
							if (data.size() == 0) {
								CommonTools.showToast(
										CricleTopicInfoActivity.this, "暂无楼主信息");
								adapter.notifyDataSetChanged();
							}
						} else {
							if (data.size() == 0) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					// The last item's createTime becomes the cursor for the next "0" (load more)
					// request.
					if (data.size() > 0) {
						endTimestr = data.get(data.size() - 1).data.createTime;
					}
					break;
				// Sent by handlerOneImage after it sizes the single image off the main thread.
				// Here the size and URL are applied, and a tap opens ClazzPhotoActivity at index 0
				// with that one path.
				case 1:
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					final LayoutParams lp = (LayoutParams) map.get("lp");

					final String picurl = (String) map.get("url");
					imageOne.setLayoutParams(lp);
					imageOne.setClickable(true);
					imageOne.setScaleType(ScaleType.CENTER_CROP);
					// The picture value is a relative path, so the base URL is prepended here and
					// in initImageGridUI.
					imageOne.setImageUrl(Global.baseURL + picurl);
					imageOne.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("ID", 0);
							bundle.putString("pics", picurl);
							openActivity(ClazzPhotoActivity.class, bundle);
						}
					});
					break;
				}
			}
		};
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// The topic header views live inside the list's headView, so they are looked up through
		// `header`. The input bar, send button and title buttons belong to the activity layout.
		customListView = (CircleTopicCustomListView) findViewById(R.id.listview_topic_info);
		header = customListView.headView;
		nineGrid = (NineGridlayout) header.findViewById(R.id.iv_ngrid_layout);
		imageOne = (CustomImageView) header.findViewById(R.id.iv_oneimage);
		imageheard = (SvgImageView) header.findViewById(R.id.image_heard);
		circle_topicinfo_title = (TextView) header
				.findViewById(R.id.circle_topicinfo_title);
		poster_imageview = (RelativeLayout) header
				.findViewById(R.id.poster_imageview);
		poster_imageview.setOnClickListener(this);
		topic_name_title = (TextView) header
				.findViewById(R.id.topic_name_title);
		circle_topic_publish_time = (TextView) header
				.findViewById(R.id.circle_topic_publish_time);

		desc_textview = (TextView) header.findViewById(R.id.desc_textview);
		// edittext
		priltn_edittext_layout = (RelativeLayout) findViewById(R.id.priltn_edittext_layout);
		comment_details_send = (Button) findViewById(R.id.comment_details_send);
		cricle_topic_edittext = (EditText) findViewById(R.id.cricle_topic_edittext);
		imageheard.setOnClickListener(this);
		// Non-empty text saves the draft and marks it as belonging to the current target,
		// `reportIdend`. When the text is emptied, the draft is dropped only if it belongs to that
		// same target.
		cricle_topic_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					edittextString = s.toString();
					reportIdStr =reportIdend;
				} else {
					if (reportIdStr.equals(reportIdend)) {
						edittextString = "";
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		back = (Button) findViewById(R.id.back);
		msg_more = (Button) findViewById(R.id.msg_more);
	}

	@Override
	protected void initView() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(
				CricleTopicInfoActivity.this, "YOUR_WEIBO_APP_KEY");// 微博分享
		imageLoader = ImageLoader.getInstance();
		back.setOnClickListener(this);
		msg_more.setOnClickListener(this);
		// The header is filled from the model. Below, the image area is set up and the adapter,
		// its callbacks and the list listeners are wired before the first request.
		circle_topicinfo_title.setText(model.topicName);
		topic_name_title.setText(model.publisher);
		// Keeps the first 19 characters, the length of a "yyyy-MM-dd HH:mm:ss" value. A shorter
		// createTime throws StringIndexOutOfBoundsException.
		circle_topic_publish_time.setText(model.createTime.substring(0, 19));
		desc_textview.setText(model.topicDesc);
		LoadingImgUtil.loadimg(Global.baseURL + model.img, imageheard, null);
		initImageGridUI();// 图片
		// The list and adapter exist before the first load, so handler message 0 always has a list
		// to merge into.
		data = new ArrayList<CircleTopicInfoCommentListModel>();
		adapter = new CricleTopicInfoListviewAdapter(data, this);
		// Taps on a reply are routed three ways. If the circle is not followed, the follow dialog
		// opens. If the reply is the user's own and flag is false, a copy/delete popup opens.
		// Otherwise the reply input box opens for that reply's author.
		adapter.setCommentViewClickListener(new CommentViewClickListener() {

			@Override
			public void commentViewListener(View view, final int position,
					String parentID, String report, String reportName,
					boolean flag, final int copyindex) {

				if (!groupisCrate) {
					showTypeDialog();
				} else {
					// 判断uid和report
					if (uid.equals(report) && !flag) {
						showPopuWindow = new NewShowPopupWindowUtils(
								CricleTopicInfoActivity.this, customListView,
								0, R.layout.circle_topicinfo_comment_textview_pop,
								R.style.popuStyle, 0, null);

						item_popupwindows_copy = (Button) showPopuWindow.popMean
								.findViewById(R.id.item_popupwindows_copy);
						item_popupwindows_delete = (Button) showPopuWindow.popMean
								.findViewById(R.id.item_popupwindows_delete);
						item_popupwindows_cancel = (Button) showPopuWindow.popMean
								.findViewById(R.id.item_popupwindows_cancel);
						item_popupwindows_copy
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										showPopuWindow.dismiss();
										// Uses the position and copyindex captured when the popup
										// opened, to index the reply inside `data` at the moment
										// of the click.
										copy(data.get(position).arrayData.get(
												copyindex).commentDesc,
												showPopuWindow.getContentView()
														.getContext());
									}
								});
						item_popupwindows_delete
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										showPopuWindow.dismiss();
										// Passes the top-level comment's topicID and the chosen
										// reply's commentID. The position and copyindex let the
										// success callback remove the reply locally.
										deleteCircleTopicComment(
												position,
												data.get(position).data.topicID,
												data.get(position).arrayData
														.get(copyindex).commentID,
												copyindex);
									}
								});
						item_popupwindows_cancel
								.setOnClickListener(CricleTopicInfoActivity.this);
					} else {
						inputboxUi(position, parentID, report, reportName);
					}
				}

			}
		});
		// Praise taps carry the tapped icon, the count view and the current count, so the result
		// can be drawn without reloading the list.
		adapter.setPraiseClicklListener(new PraiseClicklListener() {
			@Override
			public void praiseListener(int position, String flag,
					String commentID, ImageView view, TextView textview,
					int pcount) {
				setCircleTopicCommentPraise(position, flag, commentID, view,
						textview, pcount);
			}
		});
		// 点击空白处证明要隐藏输入框
		customListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Any touch on the list hides the input bar and the keyboard. It returns false so
				// the list still scrolls and handles clicks.
				priltn_edittext_layout.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		setListener();
		customListView.setAdapter(adapter);
		// First load uses flag "-1" with no time bounds and no user filter. statuscode is still -1
		// here, so the handler appends the result.
		getCircleTopicCommentList(model.id, "-1", null, null, null);
	}

	/**
	 * 快捷复制的功能
	 */
	@SuppressLint("NewApi")
	public void copy(String content, Context context) {
		// 得到剪贴板管理器
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData textCd = ClipData.newPlainText(content, content);
				cmb.setPrimaryClip(textCd);
				CommonTools.showToast(context, "已复制到剪切板!");
			} catch (Exception ex) {
			}

		} else {
			try {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content);
				CommonTools.showToast(context, "已复制到剪切板!");
			} catch (Exception ex) {
			}
		}
	}

	private void setListener() {
		// A pull-refresh requests the first page again ("-1") and keeps the poster-only filter if
		// it is on.
		customListView.setOnRefreshListner(new OnRefreshListner() {

			@Override
			public void onRefresh() {
				statuscode = 1;
				if (seePoretFlag) {
					getCircleTopicCommentList(model.id, "-1", null, null,
							model.creator);

				} else {
					getCircleTopicCommentList(model.id, "-1", null, null, null);
				}
			}
		});
		footer = View.inflate(this, R.layout.footer, null);
		// The footer is added only when the last page was full (10 or more). Setting statuscode to
		// 0 makes the handler append the next page and remove the footer.
		customListView.setOnAddFootListener(new OnAddFootListener() {

			@Override
			public void addFoot() {
				if (itemcount >= 10) {
					statuscode = 0;
					customListView.addFooterView(footer);
				}
			}
		});
		// Load-more sends flag "0" with the last item's time as endTime. If the last page was
		// short, the footer is closed at once and no request is made.
		customListView.setOnFootLoadingListener(new OnFootLoadingListener() {

			@Override
			public void onFootLoading() {
				if (itemcount >= 10) {
					if (seePoretFlag) {
						getCircleTopicCommentList(model.id, "0", null,
								endTimestr, model.creator);
					} else {
						getCircleTopicCommentList(model.id, "0", null,
								endTimestr, null);
					}

				} else {
					customListView.onFootLoadingComplete();
					customListView.removeFooterView(footer);// 去掉了底布局
				}
			}
		});
	}
	private void inputboxUi(final int position,final String parentID,
			 final String report,final String reportName) {
		// The target is recorded before the draft check. The text watcher then ties any typing to
		// this reply target.
		reportIdend =report;
		priltn_edittext_layout.setVisibility(View.VISIBLE);
		cricle_topic_edittext.requestFocus();
		// A draft comes back only when it was written for this same reply target. Any other target
		// gets an empty box with a "reply to" hint naming that author.
		if(reportIdStr!=null&&reportIdStr.equals(report)){
			if(edittextString!=null&&!edittextString.equals("")){
				cricle_topic_edittext.setText(edittextString);
				cricle_topic_edittext.setSelection(cricle_topic_edittext
						.getText().toString().length());
			}else{
				cricle_topic_edittext.setHint("回复" + reportName);
			}
		}else{
			cricle_topic_edittext.setText("");
			cricle_topic_edittext.setHint("回复" + reportName);
		}
		// 开启系统输入法
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		// The send listener is replaced on every open, so it always carries the latest position,
		// parentID and target. It posts with optFlag "3", which the success callback treats as a
		// reply.
		comment_details_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty check uses the untrimmed text, so text that is only spaces gets
				// through. It is trimmed and emoji-filtered later in setCircleTopicComment.
				if (cricle_topic_edittext.getText().toString() != null
						&& !cricle_topic_edittext.getText().toString()
								.equals("")) {
					// 隐藏软键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
					priltn_edittext_layout.setVisibility(View.GONE);
					setCircleTopicComment(
							position,
							cricle_topic_edittext.getText().toString().trim(),
							model.groupID, data.get(position).data.topicID,
							parentID, report, reportName, "3");
				} else {
					CommonTools.showToast(CricleTopicInfoActivity.this, "请输入评论内容...");
				}
			}
		});
	}

	/**
	 * 获取圈子话题评论列表
	 */
	private void getCircleTopicCommentList(final String topicID,
			final String flag, final String startTime, final String endTime,
			final String userId) {
		// Without a network, the open footer or refresh is closed so the list does not keep
		// spinning, and a toast is shown.
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				if(!first){
					DialogManager.getInstance()
					.createLoadingDialog(this, "正在加载中...").show();
				}
				first = true;
				// The URL is built from Global.UrlApiCircle and the comment-search path. The JSON
				// body below carries the topic, the flag, the time bounds and the user filter.
				final String url = Global.UrlApiCircle
						+ "api/v2/comments/searchByTopic";
				final JSONObject obj = new JSONObject();
				// On Android, putting a null value removes the key. The initial load and refresh
				// therefore omit startTime and endTime, and userId is sent only while the poster
				// filter is on.
				obj.put("topicID", topicID);
				obj.put("flag", flag);
				obj.put("startTime", startTime);
				obj.put("endTime", endTime);
				obj.put("userId", userId);
				// jsonDataPost blocks, so it runs on a new thread. The parsed list travels to the
				// main thread as message 0, where mHandler merges it.
				new Thread() {
					public void run() {
						super.run();
						String result = JsonUtil.jsonDataPost(obj.toString(),
								url, uid, UserPreference.getInstance(
										CricleTopicInfoActivity.this).getToken());
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = JsonUtil.getCircleCommentInfo(result);
						mHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception e) {
				// This only catches errors while building the request. Anything that fails inside
				// the worker thread is not seen here.
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			if (statuscode == 0) {
				customListView.onFootLoadingComplete();
				customListView.removeFooterView(footer);// 去掉了底布局
			} else if (statuscode == 1) {
				customListView.onRefreshComplete();
			}
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * 发表话题评论
	 */
	private void setCircleTopicComment(final int postion,
			final String commentDesc, final String groupID,
			final String topicID, final String parentID, final String report,
			final String reportName, final String optFlag) {
		System.out.println("commentDesc-------------" + commentDesc);
		// Emoji are stripped and the result trimmed. Text made only of emoji becomes "", so a
		// toast is shown and nothing is sent.
		final String comment = Utils.filterEmoji(commentDesc).trim();
		System.out.println("comment-------------" + comment);
		if (comment.length() == 0) {
			
			CommonTools.showToast(this, "暂不支持表情发送!");
		} else {
			if (NetworkUtils.isNetworkAvailable(this)) {
				// The input is cleared before sending. The draft fields are reset only in
				// onSuccess, so a failed post leaves them in place.
				cricle_topic_edittext.setText("");
				cricle_topic_edittext.setHint("");
				try {
					DialogManager.getInstance()
							.createLoadingDialog(this, "正在加载中...").show();
					String url = Global.TestApi + "api/v2/comments";
					// These headers are added to the shared AsyncHttpClient singleton, so they
					// also go with any later request made through that client.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Source", "102");
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader(
									"AccessToken",
									UserPreference
											.getInstance(
													CricleTopicInfoActivity.this)
											.getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Uid", uid);
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Content-Type", "application/json");
					final JSONObject obj = new JSONObject();
					obj.put("commentDesc", comment);
					obj.put("groupID", groupID);
					obj.put("topicID", topicID);
					obj.put("parentID", parentID);
					obj.put("report", report);
					obj.put("optFlag", optFlag);
					// A per-request header array passed along with the client-wide headers.
					Header[] headers = {new BasicHeader("host",
							"api.service-host.example")};
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.post(this, url, headers,
									new StringEntity(obj.toString(), "utf-8"),
									"application/json;charset=utf-8",
									new AsyncHttpResponseHandler() {
										@Override
										@Deprecated
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable error, String content) {
											// On failure only the loading dialog is closed. The
											// input text was already cleared, and the list is left
											// as it was.
											super.onFailure(statusCode,
													headers, error, content);
											DialogManager.getInstance()
													.cancelDialog();
										}

										@SuppressLint("SimpleDateFormat")
										@Override
										@Deprecated
										public void onSuccess(int statusCode,
												Header[] headers, String content) {
											super.onSuccess(statusCode,
													headers, content);
											// After a successful post, the draft and its target
											// are reset so that the next opened box starts empty.
											edittextString = "";
											reportIdStr = "";
											DialogManager.getInstance()
													.cancelDialog();
											if (content != null
													&& !"".equals(content)) {
												// The new comment's id is read from the response and
												// attached to the locally built entry, so that entry
												// can later be praised or deleted.
												final String commentid = JsonUtil
														.getCommentId(content);
												// Reply ("3"): it is appended to the replies of the
												// comment at postion, and that comment's reply count
												// goes up by one as a string, "4" becomes "5". A
												// non-numeric count throws NumberFormatException.
												if (optFlag.equals("3")) {
													CircleTopicInfoCommentModel newdata = new CircleTopicInfoCommentModel();
													newdata.creator = uid;
													newdata.creatorName = UserPreference
															.getInstance(
																	CricleTopicInfoActivity.this)
															.getUserName();
													newdata.reportName = reportName;
													newdata.topicID = topicID;
													newdata.commentID = commentid;
													newdata.commentDesc = comment;
													data.get(postion).arrayData
															.add(newdata);
													data.get(postion).data.reponseNum = (Integer
															.parseInt(data
																	.get(postion).data.reponseNum) + 1)
															+ "";
													adapter.notifyDataSetChanged();
												} else if (optFlag.equals("1")) {
													CircleTopicInfoCommentListModel listdatamodel = new CircleTopicInfoCommentListModel();
													CircleTopicInfoCommentModel newdatas = new CircleTopicInfoCommentModel();
													newdatas.creator = uid;
													newdatas.creatorName = UserPreference
															.getInstance(
																	CricleTopicInfoActivity.this)
															.getUserName();
													newdatas.reportName = reportName;
													newdatas.topicID = topicID;
													newdatas.commentID = commentid;
													newdatas.commentDesc = comment;
													newdatas.isPraise = "0";
													newdatas.praiseNum = "0";
													newdatas.reponseNum = "0";
													newdatas.img = UserPreference
															.getInstance(
																	CricleTopicInfoActivity.this)
															.getAvatar();
													Date day = new Date();
													SimpleDateFormat df = new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss");
													newdatas.createTime = df
															.format(day);
													listdatamodel.data = newdatas;
													// Inserting at the head moves every other position
													// by one but leaves the last item, and so
													// endTimestr, unchanged.
													data.add(0, listdatamodel);
													adapter.notifyDataSetChanged();
													// The topic list is told which topic gained a
													// comment, through broadcastStrtopic with addcomment
													// set to true.
													if (broadcastStrtopic != null
															&& !broadcastStrtopic
																	.equals("")) {
														final Intent intent = new Intent(
																broadcastStrtopic);
														intent.putExtra(
																"topicposition",
																topicposition);
														intent.putExtra(
																"addcomment",
																true);
														sendBroadcast(intent);// 发广播通知话题列表
													}
												}
											}
										}
									});

				} catch (JSONException e) {
					DialogManager.getInstance().cancelDialog();
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					DialogManager.getInstance().cancelDialog();
					e.printStackTrace();
				}
			} else {
				CommonTools.showToast(this, "网络连接不可用!");
			}
		}

	}

	@SuppressLint("NewApi")
	private void setCircleTopicCommentPraise(final int position,
			final String flag, final String commentID, final ImageView imageview,
			final TextView textview, final int pcount) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				// The praise icon stays disabled until a response arrives, so repeated taps cannot
				// send overlapping requests. Both callbacks enable it again.
				imageview.setEnabled(false);
				DialogManager.getInstance()
						.createLoadingDialog(this, "正在加载中...").show();
				// The comment id goes in the path; the body only carries flag.
				String url = Global.UrlApiCircle
						+ "api/v2/comments/doPraise/" + commentID;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader(
								"AccessToken",
								UserPreference.getInstance(
										CricleTopicInfoActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("flag", flag);
				Header[] headers = {new BasicHeader("host", "api.service-host.example")};
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(this, url, headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										DialogManager.getInstance()
												.cancelDialog();
										imageview.setEnabled(true);

									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										DialogManager.getInstance()
												.cancelDialog();
										// Flag "1" praises: a count of 3 becomes 4 with the
										// focused icon. Any other flag removes the praise: 3
										// becomes 2. Writing the new values into `data` keeps them
										// when the adapter redraws.
										if (flag.equals("1")) {
											int pp = pcount + 1;
											imageview
													.setBackgroundResource(R.drawable.new_praise_focus);
											textview
													.setText(pp + "");
											data.get(position).data.praiseNum = pp
													+ "";
											data.get(position).data.isPraise = "1";

										} else {
											int pp = pcount - 1;
											imageview
													.setBackgroundResource(R.drawable.new_praise_default);
											textview
													.setText(pp + "");
											data.get(position).data.praiseNum = pp
													+ "";
											data.get(position).data.isPraise = "0";
										}
										imageview.setEnabled(true);
									}
								});

			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	@SuppressLint("NewApi")
	private void deleteCircleTopicComment(final int position,
			final String topicID, final String commentID, final int copyindex) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				DialogManager.getInstance()
						.createLoadingDialog(this, "正在加载中...").show();
				// Both ids are part of the path, and the request goes out as an HTTP DELETE.
				String url = Global.UrlApiCircle
						+ "api/v2/comments/delete/" + topicID + "/" + commentID;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader(
								"AccessToken",
								UserPreference.getInstance(
										CricleTopicInfoActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("topicID", topicID);
				obj.put("commentID", commentID);
				Header[] headers = {new BasicHeader("host", "api.service-host.example")};
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.delete(this, url, headers, 
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										DialogManager.getInstance()
												.cancelDialog();

									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										DialogManager.getInstance()
												.cancelDialog();
										// The reply at copyindex is removed from the comment at
										// position, and that comment's reply count drops by one,
										// "5" becomes "4".
										data.get(position).arrayData
												.remove(copyindex);
										data.get(position).data.reponseNum = (Integer
												.parseInt(data.get(position).data.reponseNum) - 1)
												+ "";
										adapter.notifyDataSetChanged();
									}
								});

			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * Dialog that asks the user to follow the circle. Its buttons are handled in onClick: submit
	 * calls addCircle("1"), cancel just dismisses.
	 */
	private void showTypeDialog() {
		final View textviews = LayoutInflater.from(this).inflate(
				R.layout.dialog_cricle_attention, null);
		dialog_button_cancle = (Button) textviews
				.findViewById(R.id.dialog_button_cancle);
		dialog_button_submit = (Button) textviews
				.findViewById(R.id.dialog_button_submit);
		dialog_button_submit.setOnClickListener(this);
		dialog_button_cancle.setOnClickListener(this);
		dialogtext = new Dialog(CricleTopicInfoActivity.this,
				R.style.textDialogStyle);
		dialogtext.setContentView(textviews);
		dialogtext.setCanceledOnTouchOutside(true);
		dialogtext.show();
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for the title buttons, the avatar, the items of the more popup, the
		// follow dialog and the share dialog buttons. The popup and dialog views are re-created
		// each time they open.
		switch (v.getId()) {
		case R.id.back:// 返回键
			finish();
			break;
		case R.id.msg_more:
			// The more popup's like label follows model.isLove ("1" means liked), and the poster
			// label follows the current filter state.
			showPopuWindow = new NewShowPopupWindowUtils(
					CricleTopicInfoActivity.this, customListView, 0,
					R.layout.circle_topicinfo_more_popuwindow,
					R.style.popuStyle, 0, null);

			item_popupwindows_like = (Button) showPopuWindow.popMean
					.findViewById(R.id.item_popupwindows_like);
			item_popupwindows_share = (Button) showPopuWindow.popMean
					.findViewById(R.id.item_popupwindows_share);
			item_popupwindows_poster = (Button) showPopuWindow.popMean
					.findViewById(R.id.item_popupwindows_poster);

			item_popupwindows_report = (Button) showPopuWindow.popMean
					.findViewById(R.id.item_popupwindows_report);

			item_popupwindows_cancel = (Button) showPopuWindow.popMean
					.findViewById(R.id.item_popupwindows_cancel);
			if (model.isLove.equals("1")) {
				item_popupwindows_like.setText("取消喜欢");
			} else {
				item_popupwindows_like.setText("设为喜欢");
			}
			if (!seePoretFlag) {
				item_popupwindows_poster.setText("只看楼主");
			} else {
				item_popupwindows_poster.setText("全部评论");
			}
			item_popupwindows_like.setOnClickListener(this);
			item_popupwindows_share.setOnClickListener(this);
			item_popupwindows_poster.setOnClickListener(this);
			item_popupwindows_report.setOnClickListener(this);
			item_popupwindows_cancel.setOnClickListener(this);
			break;
		case R.id.image_heard:
			addFriends();
			break;
		case R.id.item_popupwindows_cancel:
			showPopuWindow.dismiss();
			break;
		case R.id.item_popupwindows_like:
			// A liked topic sends "5" to unlike it; otherwise "4" likes it. The success callback
			// flips model.isLove, so the next popup label matches.
			if (model.isLove.equals("1")) {
				likeOrreportTopic("5", model.id);
			} else {
				likeOrreportTopic("4", model.id);
			}
			showPopuWindow.dismiss();
			break;
		case R.id.item_popupwindows_share:
			showPopuWindow.dismiss();
			// The share dialog takes over `dialogtext`, so the WeChat buttons below dismiss this
			// dialog.
			final View textviews = LayoutInflater.from(this).inflate(
					R.layout.share_dialog, null);
			share_wx = (TextView) textviews.findViewById(R.id.wx_tv);
			share_wxcircle = (TextView) textviews
					.findViewById(R.id.wxcircle_tv);
			share_wx.setOnClickListener(this);
			share_wxcircle.setOnClickListener(this);
			dialogtext = new Dialog(CricleTopicInfoActivity.this,
					R.style.textDialogStyle);
			dialogtext.setContentView(textviews);
			dialogtext.setCanceledOnTouchOutside(true);
			dialogtext.show();
			break;
		case R.id.item_popupwindows_poster:
			showPopuWindow.dismiss();
			// Turning the filter on clears the list only if no filtered page has loaded yet.
			// Turning it off always clears the list and resets the count. Both then request the
			// first page again.
			if (!seePoretFlag) {
				seePoretFlag = true;
				if (seePoretCount == 0) {
					data.clear();
					adapter.notifyDataSetChanged();
				}
				getCircleTopicCommentList(model.id, "-1", null, null,
						model.creator);

			} else {
				seePoretFlag = false;
				seePoretCount = 0;
				data.clear();
				adapter.notifyDataSetChanged();
				getCircleTopicCommentList(model.id, "-1", null, null, null);

			}
			break;
		case R.id.item_popupwindows_report:
			showPopuWindow.dismiss();
			// Flag "-1" reports the topic through the same endpoint used for like and unlike.
			likeOrreportTopic("-1", model.id);
			break;
		case R.id.dialog_button_cancle:
			dialogtext.dismiss();
			break;
		case R.id.dialog_button_submit:
			dialogtext.dismiss();
			addCircle("1");
			break;
		case R.id.wx_tv:
			// Global.ShareFlag (1 here, 2 below) and Global.topicID are set before Utils.shareWX,
			// whose last argument (0 or 1) picks the target as the trailing comments mark.
			Global.ShareFlag = 1;
			Global.topicID = model.id;
			Utils.shareWX(this, model.url, model.topicName, model.topicPic,
					model.topicDesc, 0);// 分享微信好友
			dialogtext.dismiss();
			break;
		case R.id.wxcircle_tv:
			Global.ShareFlag = 2;
			Global.topicID = model.id;
			Utils.shareWX(this, model.url, model.topicName, model.topicPic,
					model.topicDesc, 1);// 分享微信朋友圈
			dialogtext.dismiss();
			break;
		case R.id.poster_imageview:
			if (!groupisCrate) {
				showTypeDialog();
			} else {
				// Tapping the poster image opens a top-level comment. The send listener posts
				// optFlag "1" with position 0 and empty parent and target fields.
				priltn_edittext_layout.setVisibility(View.VISIBLE);
				cricle_topic_edittext.requestFocus();
				cricle_topic_edittext.setHint("回复楼主");
				// 开启系统输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				comment_details_send
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (cricle_topic_edittext.getText().toString() != null
										&& !cricle_topic_edittext.getText()
												.toString().equals("")) {
									// 隐藏软键盘
									((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
											.toggleSoftInput(
													0,
													InputMethodManager.HIDE_NOT_ALWAYS);
									priltn_edittext_layout
											.setVisibility(View.GONE);
									setCircleTopicComment(0,
											cricle_topic_edittext.getText()
													.toString().trim(),
											model.groupID, model.id, "", "", "",
											"1");
								} else {
									CommonTools.showToast(
											CricleTopicInfoActivity.this,
											"请输入评论内容...");
								}
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关注圈子
	 */
	private void addCircle(String flag) {
		// Follows the circle: flag "1" with the model's groupID. Success updates the screen, local
		// storage and the followed-circle counter.
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				String url = Global.UrlApiCircle
						+ "api/v2/groups/attent";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader(
								"AccessToken",
								UserPreference.getInstance(
										CricleTopicInfoActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("groupID", model.groupID);
				obj.put("flag", flag);
				Header[] headers = {new BasicHeader("host", "api.service-host.example")};
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(this, url, headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
										// The failure body is matched against three server error
										// keys: the created-circle limit, the followed-circle
										// limit and a full circle. Any other failure shows
										// nothing.
										if (content != null
												&& !content.equals("")) {
											if (content
													.contains("apis.groups.groupsLimit")) {
												CommonTools
														.showToast(
																CricleTopicInfoActivity.this,
																"你创建的圈子数已达上限!");
											} else if (content
													.contains("apis.groups.groupsAttentLimit")) {
												CommonTools
														.showToast(
																CricleTopicInfoActivity.this,
																"你关注的圈子数已达上限!");
											} else if (content
													.contains("apis.groups.groupsAttentNumberLimit")) {
												CommonTools.showToast(
														CricleTopicInfoActivity.this,
														"此圈子人数已满!");
											}
										}
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										// From now on, comment taps open the input box instead of
										// the follow dialog.
										groupisCrate = true;
										// Each list screen that opened this one is told, by its
										// own action and position, that the follow succeeded.
										if (CricleTopicInfoActivity.this.broadcastStr != null
												&& !CricleTopicInfoActivity.this.broadcastStr
														.equals("")) {
											Intent intent = new Intent(
													broadcastStr);
											intent.putExtra("position",
													groupPosition);
											sendBroadcast(intent);
										}
										if (CricleTopicInfoActivity.this.broadcastStrtopic != null
												&& !CricleTopicInfoActivity.this.broadcastStrtopic
														.equals("")) {
											final Intent intent = new Intent(
													broadcastStrtopic);
											intent.putExtra("topicposition",
													topicposition);
											sendBroadcast(intent);// 发广播通知话题列表
										}
										// A LoginCircle is built from the topic's group fields and
										// stored locally for this uid, so the followed circle is
										// known without a reload.
										LoginCircle loginCircle = new LoginCircle();
										loginCircle.groupID = model.groupID;
										loginCircle.groupName = model.groupName;
										loginCircle.groupArea = model.groupArea;
										loginCircle.groupKey = model.groupKey;
										loginCircle.groupDesc = model.groupDesc;
										loginCircle.groupPic = model.groupPic;
										loginCircle.createTime = model.createTime;
										loginCircle.creator = model.creator;
										loginCircle.cretorName = model.publisher;
										loginCircle.groupFlag = model.groupFlag;
										loginCircle.groupNum = model.groupNum;
										LoginCircleListManager
												.getInstance(
														CricleTopicInfoActivity.this)
												.insertOneLoginCircles(
														loginCircle, uid);// 关注成功后，插到本地数据库
										CommonTools.showToast(
												CricleTopicInfoActivity.this,
												"关注成功!");
										// The stored count of followed circles goes up by one
										// after the local insert.
										int a = UserPreference.getInstance(
												CricleTopicInfoActivity.this)
												.getAttentCircle();
										UserPreference.getInstance(
												CricleTopicInfoActivity.this)
												.storeAttentCircle(a + 1);
									}
								});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * 喜欢或举报话题
	 */
	private void likeOrreportTopic(final String flag, final String topicID) {

		// One endpoint handles like ("4"), unlike ("5") and report ("-1"). On success, a broadcast
		// with a fixed action carries the topic position, and carries isLove only for like and
		// unlike.
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {

				String url = Global.UrlApiCircle
						+ "api/v2/topics/doExecute";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader(
								"AccessToken",
								UserPreference.getInstance(
										CricleTopicInfoActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("topicID", topicID);
				obj.put("flag", flag);
				Header[] headers = {new BasicHeader("host", "api.service-host.example")};
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(this, url, headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										// A failure shows nothing to the user and leaves
										// model.isLove unchanged.
										super.onFailure(statusCode, headers,
												error, content);
									}
									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										Intent intent = new Intent(
												"com.csbjstx.service.circletopic");
										intent.putExtra("position",
												topicposition);
										System.out.println("flag---"+flag);
										if (flag.equals("4")) {
											CommonTools.showToast(
													CricleTopicInfoActivity.this,
													"喜欢添加成功");
											model.isLove = "1";
											intent.putExtra("isLove", "1");
										} else if (flag.equals("5")) {
											CommonTools.showToast(
													CricleTopicInfoActivity.this,
													"取消成功");
											model.isLove = "0";
											intent.putExtra("isLove", "0");
										} else {
											CommonTools.showToast(
													CricleTopicInfoActivity.this,
													"举报成功");
										}
										CricleTopicInfoActivity.this
												.sendBroadcast(intent);// 发广播
									}
								});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * 查看楼主
	 */
	private void seePoster(String ownerID, final String topicID) {
		// Posts the topic id to the owner lookup path for ownerID. Both callbacks only call super,
		// so the response is not applied to this screen.
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				String url = Global.UrlApiCircle
						+ "api/v2/comments/findOwner/" + ownerID;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.addHeader(
								"AccessToken",
								UserPreference.getInstance(
										CricleTopicInfoActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("topicID", topicID);
				Header[] headers = {new BasicHeader("host", "api.service-host.example")};
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.post(this, url, headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Header[] headers, Throwable error,
											String content) {
										super.onFailure(statusCode, headers,
												error, content);
									}
									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
									}
								});

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * Same flow as the poster_imageview case in onClick: follow dialog when not following,
	 * otherwise the top-level comment box with optFlag "1".
	 */
	private void posterImageviewListener() {
		if (!groupisCrate) {
			showTypeDialog();
		} else {
			priltn_edittext_layout.setVisibility(View.VISIBLE);
			cricle_topic_edittext.requestFocus();
			cricle_topic_edittext.setHint("回复楼主");
			// 开启系统输入法
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			comment_details_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cricle_topic_edittext.getText().toString() != null
							&& !cricle_topic_edittext.getText().toString()
									.equals("")) {
						// 隐藏软键盘
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
						priltn_edittext_layout.setVisibility(View.GONE);
						setCircleTopicComment(
								0,
								cricle_topic_edittext.getText().toString().trim(),
								model.groupID, model.id, "", "", "", "1");

					} else {
						CommonTools.showToast(CricleTopicInfoActivity.this,
								"请输入评论内容...");
					}
				}
			});
		}
	}

	private void initImageGridUI() {
		// topicPic holds semicolon-separated paths. "a.jpg;b.jpg" gives 2 entries and the grid,
		// while "a.jpg;" gives 1, because split drops trailing empty strings, and so the single
		// image. An empty value hides only the single image view.
		if (model.topicPic != null && !model.topicPic.equals("")) {
			String[] picUrlStr = model.topicPic.split(";");
			if (picUrlStr != null && picUrlStr.length == 1) {
				nineGrid.setVisibility(View.GONE);
				imageOne.setVisibility(View.VISIBLE);
				handlerOneImage(picUrlStr[0]);
			} else if (picUrlStr != null && picUrlStr.length > 1) {
				nineGrid.setVisibility(View.VISIBLE);
				imageOne.setVisibility(View.GONE);
				ArrayList<Image> itemList = new ArrayList<Image>();
				for (int i = 0; i < picUrlStr.length; i++) {
					Image image = new Image(Global.baseURL + picUrlStr[i], 0, 0);
					itemList.add(image);
				}
				nineGrid.setImagesData(itemList);
				// A grid tap passes the tapped index along with the whole topicPic string, so the
				// photo screen can page through every image.
				nineGrid.setonNineGirdItemClickListener(new onNineGirdItemClickListener() {

					@Override
					public void onItemClick(int position) {
						Bundle bundle = new Bundle();
						bundle.putInt("ID", position);
						bundle.putString("pics", model.topicPic);
						openActivity(ClazzPhotoActivity.class, bundle);
					}
				});
			}
		} else {
			imageOne.setVisibility(View.GONE);
		}
	}

	private void handlerOneImage(final String picurl) {
		// loadImageSync blocks, so the sizing runs on a new thread. If the image cannot load, a
		// bundled placeholder is decoded so that dimensions are still available.
		new Thread() {
			public void run() {
				ScreenTools screentools = ScreenTools
						.instance(CricleTopicInfoActivity.this);
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
						Global.baseURL + picurl);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(
							CricleTopicInfoActivity.this.getResources(),
							R.drawable.falseimg);// 转换成bitmap
				}
				// The available width is the screen width minus 80dp. For example, 1080px at a
				// density of 3 gives 1080 - 240 = 840.
				int totalWidth = screentools.getScreenWidth()
						- screentools.dip2px(80);
				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				// Tall or square images cap their height at totalWidth: 1000x2000 becomes 420x840.
				// Wide images cap their width: 2000x1000 becomes 840x420. Integer division rounds
				// down, and images smaller than the cap keep their size.
				if (bitmap.getWidth() <= bitmap.getHeight()) {
					if (imageHeight > totalWidth) {
						imageHeight = totalWidth;
						imageWidth = (imageHeight * bitmap.getWidth())
								/ bitmap.getHeight();
					}
				} else {
					if (imageWidth > totalWidth) {
						imageWidth = totalWidth;
						imageHeight = (imageWidth * bitmap.getHeight())
								/ bitmap.getWidth();
					}
				}
				// The view's own LayoutParams object is given the new size here. Message 1 then
				// assigns it on the main thread along with the URL.
				LayoutParams layoutparams = imageOne.getLayoutParams();
				layoutparams.height = imageHeight;
				layoutparams.width = imageWidth;
				android.os.Message msg = mHandler.obtainMessage();
				msg.what = 1;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lp", layoutparams);
				map.put("url", picurl);
				msg.obj = map;
				mHandler.sendMessage(msg);
				
				// Only the bitmap's dimensions were needed. The view loads the picture again from
				// its URL in message 1.
				bitmap.recycle();
			};
		}.start();
	}

	public void addFriends() {

		System.out.println("model.userID--------------" + model.creator);
		System.out.println("uid-------------" + uid);
		// Comparing the creator with the current uid stops users from adding themselves; that case
		// only shows a toast.
		if (!model.creator.equals(uid)) {// 如果不是自己就可以加好友
			// Looks up the creator locally. If a user id is found, the two are already friends and
			// FriendDetailActivity opens. Otherwise the server is searched.
			user = UserInfoManager.getInstance(this).getSingleUser(model.creator, uid, "2");

			if (user.userId != null && !user.userId.equals("")) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				Utils.startActivity(this, FriendDetailActivity.class,
						bundle);
			} else {
				if(NetworkUtils.isNetworkAvailable(this)){
					// Searches for the creator by putting its id in a one-element friendIds array.
					// A 200 response with at least one user opens AddFriendDetailActivity for the
					// first match; every other outcome shows a "cannot get data" toast.
					String url = Global.UrlApi + "api/v2/users/" + uid
							+ "/searchFriends";
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
					.addHeader("Source", "102");
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader(
									"AccessToken",
									UserPreference.getInstance(
											CricleTopicInfoActivity.this).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Uid", UserPreference.getInstance(
									CricleTopicInfoActivity.this).getUid());
					try {
						JSONObject obj = new JSONObject();
						JSONArray fid = new JSONArray();
						fid.put(model.creator);
						obj.put("friendIds", fid);
						Header[] headers = {new BasicHeader("host",
								"api.service-host.example")};
						AsyncHttpClientTools
								.getInstance()
								.getAsyncHttpClient()
								.post(this, url, headers,
										new StringEntity(obj.toString(), "utf-8"),
										"application/json;charset=utf-8",
										new AsyncHttpResponseHandler() {
											@Override
											@Deprecated
											public void onFailure(int statusCode,
													Header[] headers,
													Throwable error, String content) {
												super.onFailure(statusCode,
														headers, error, content);
												
													System.out.println("statusCode---------" + statusCode);
												CommonTools.showToast(
														CricleTopicInfoActivity.this,
														"亲，无法获取数据");
											}
											@Override
											@Deprecated
											public void onSuccess(int statusCode,
													Header[] headers, String content) {
												super.onSuccess(statusCode, headers,
														content);
												
													System.out.println("1statusCode---------" + statusCode);
												if (statusCode == 200) {
												
															
															ArrayList<User> users = JsonUtil
																	.getContactJson(content);
															System.out.println("size----------" + users.size());
															if(users.size()>0){
																Bundle bundle = new Bundle();
																bundle.putSerializable("user", users
																		.get(0));
																Utils.startActivity(
																		CricleTopicInfoActivity.this,
																		AddFriendDetailActivity.class,
																		bundle);
															}else{
																CommonTools
																.showToast(
																		CricleTopicInfoActivity.this,
																		"亲，无法获取数据");
															}
												} else {
													CommonTools.showToast(
															CricleTopicInfoActivity.this,
															"亲，无法获取数据");
												}
						
											}
						
										
										});
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					CommonTools.showToast(this, "网络连接不可用!");
				}
				
			}

		} else {
			CommonTools.showToast(this, "亲，这是您自己哦!");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking under mPageName together with session tracking. onPause ends both,
		// so the calls stay paired.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
}
