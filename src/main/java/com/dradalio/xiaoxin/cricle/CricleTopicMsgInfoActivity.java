/*
 * Shows one circle topic and its comment list. onCreate builds a Handler, then findViewById binds
 * the views and starts a background fetch of the topic; the result comes back as message 2 and
 * drives initView. initView fills the header, builds the adapter over the shared data list and
 * requests the first comment page, which comes back as message 0 and is merged into data according
 * to statuscode. Pull-to-refresh, footer paging and the owner-only toggle all go through
 * getCircleTopicCommentList with a flag, a time cursor and an optional user filter. Posting,
 * praising, deleting, liking and reporting use the shared async HTTP client and update data in
 * place before notifyDataSetChanged, while the reply box keeps an unsent draft for each reply
 * target.
 */
package com.dradalio.xiaoxin.cricle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.dradalio.xiaoxin.cricle.CricleTopicInfoListviewAdapter.CommentViewClickListener;
import com.dradalio.xiaoxin.cricle.CricleTopicInfoListviewAdapter.PraiseClicklListener;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick switches on view ids from the header, both popup menus,
 * the share dialog and the confirm dialog, so those buttons are wired with
 * setOnClickListener(this).
 */
public class CricleTopicMsgInfoActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Page name passed to the analytics agent in onResume and onPause so this screen's visits are
	 * grouped under one label.
	 */
	private final String mPageName = "CricleTopicMsgInfoActivity";

	private Button back;
	private CircleTopicCustomListView customListView;
	private Button msg_more;
	private View header;
	private View footer;

	private NineGridlayout nineGrid;

	private CustomImageView imageOne;

	private SvgImageView imageheard;
	private TextView circle_topicinfo_title;
	private RelativeLayout poster_imageview;
	private TextView topic_name_title;
	private TextView circle_topic_publish_time;
	private TextView desc_textview;

	private RelativeLayout priltn_edittext_layout;
	private Button comment_details_send;
	private EditText cricle_topic_edittext;
	/**
	 * Rows shown by the adapter; each row has a data model for the comment and an arrayData list
	 * of its replies, and the handler and every network callback change it in place.
	 */
	private ArrayList<CircleTopicInfoCommentListModel> data;
	private CricleTopicInfoListviewAdapter adapter;
	/**
	 * Last page handed over by message 0; it is emptied and set to null once its items have been
	 * copied into data.
	 */
	private ArrayList<CircleTopicInfoCommentListModel> nextdata;
	// 更多圈子设置
	private NewShowPopupWindowUtils showPopuWindow;
	private Button item_popupwindows_like;
	private Button item_popupwindows_share;
	private Button item_popupwindows_poster;
	private Button item_popupwindows_report;
	private Button item_popupwindows_cancel;
	// 评论弹出框
	private Button item_popupwindows_copy;
	private Button item_popupwindows_delete;

	/**
	 * Size of the last non-empty comment page, or 0 after an empty one. Footer paging continues
	 * only while it is at least 10, so a page of 7 comments ends paging until a refresh brings
	 * back a full page.
	 */
	private int itemcount = 10;
	/**
	 * createTime of the last row in data, sent as endTime on the next footer load so the server
	 * can return the comments that follow it.
	 */
	private String endTimestr = "";
	/**
	 * Tells the handler which load a comment response belongs to: -1 for the first load or a
	 * filter switch (append), 0 for a footer load (append, close the footer), 1 for
	 * pull-to-refresh (replace the list). The refresh and footer listeners set it, and it is not
	 * set back to -1 afterwards.
	 */
	private int statuscode = -1;

	/**
	 * Shared by the confirm dialog and the share dialog; only the dialog opened last can be
	 * dismissed through this field.
	 */
	private Dialog dialogtext;
	private Button dialog_button_cancle;
	private Button dialog_button_submit;

	private String uid = "";

	// 看楼主的请求
	private boolean seePoretFlag = false;
	/**
	 * Counts non-empty pages received while seePoretFlag is set, and is reset to 0 when the full
	 * list is restored; entering owner-only mode clears data only while it is 0.
	 */
	private int seePoretCount = 0;

	/**
	 * Reply box draft: edittextString holds the unsent text, reportIdStr the reply target it was
	 * typed for, and reportIdend the target inputboxUi opened most recently. The draft is restored
	 * only when the box is reopened for the same target.
	 */
	private String edittextString = "";
	private String reportIdStr = "";
	private String reportIdend = "";

	private String topicID = "";
	/**
	 * Topic set by message 2 from getCircleTopicInfo. initView, the more menu, the owner filter
	 * and sharing all read it, so none of them can run before it has arrived.
	 */
	private CircleAndTopicModel model;

	private TextView share_wx;
	private TextView share_wxcircle;
	private CircleAndTopicModel datamodel;

	/**
	 * Set by the first comment request, so the loading dialog shows only on the first load;
	 * refreshes and footer loads rely on the list's own indicators.
	 */
	private boolean first = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		topicID = getIntent().getStringExtra("topicID");
		uid = UserPreference.getInstance(this).getUid();
		setContentView(R.layout.cricle_topicinfo_activity);
		// The handler must exist before findViewById runs, because that method starts
		// getCircleTopicInfo, whose thread posts to mHandler. Messages run on the main thread:
		// what 0 carries a comment page and what 2 the topic model.
		mHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// The page can be null; the check below treats null the same way as an empty
					// page.
					nextdata = (ArrayList<CircleTopicInfoCommentListModel>) msg.obj;
					DialogManager.getInstance().cancelDialog();
					// The footer or refresh indicator is closed before the merge, so it also stops
					// when the page is empty.
					if (statuscode == 0) {
						customListView.onFootLoadingComplete();
						customListView.removeFooterView(footer);
					} else if (statuscode == 1) {
						customListView.onRefreshComplete();
					}
					if (nextdata != null && nextdata.size() > 0) {
						// Counts the page toward owner-only mode only when it holds comments.
						if (seePoretFlag) {
							seePoretCount++;
						}
						if (statuscode == 0) {
							data.addAll(nextdata);
							adapter.notifyDataSetChanged();
						} else if (statuscode == 1) {
							// A refresh replaces the whole list with the newest page instead of
							// adding to it.
							data.clear();
							data.addAll(nextdata);
							adapter.notifyDataSetChanged();
						} else if (statuscode == -1) {
							data.addAll(nextdata);
							adapter.notifyDataSetChanged();
						}
						// Records the page size for the footer's 10-item check; nextdata is then
						// emptied and dropped because its rows now live in data.
						itemcount = nextdata.size();
						nextdata.clear();
						nextdata = null;
					} else {
						// An empty page sets itemcount to 0, so addFoot no longer shows the footer
						// and onFootLoading stops without a request.
						itemcount = 0;
						if (seePoretFlag) {
							// In owner-only mode an empty result on an empty list also shows a
							// toast that the owner has no comments.
							if (data.size() == 0) {
								CommonTools.showToast(
										CricleTopicMsgInfoActivity.this,
										"暂无楼主信息");
								adapter.notifyDataSetChanged();
							}
						} else {
							if (data.size() == 0) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					// Keeps the paging cursor on the last row: with data [a, b, c] the next footer
					// load sends c.data.createTime as endTime. An empty list leaves the previous
					// cursor unchanged.
					if (data.size() > 0) {
						endTimestr = data.get(data.size() - 1).data.createTime;
					}
					break;
				case 2:
					model = (CircleAndTopicModel) msg.obj;
					// A missing model or an empty topicID closes the screen, because initView and
					// every later request need the topic.
					if (model == null || model.topicID == null
							|| "".equals(model.topicID)) {
						finish();
						return;
					}
					try {
						// If any header step throws, for example on a createTime shorter than 19
						// characters, initView stops at that point and the adapter and the first
						// comment request are not set up.
						initView();
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		};
		findViewById();
	}

	@Override
	protected void findViewById() {
		customListView = (CircleTopicCustomListView) findViewById(R.id.listview_topic_info);
		// The header widgets live in the custom list view's headView, so they are looked up there
		// and not in the activity layout.
		header = customListView.headView;
		nineGrid = (NineGridlayout) header.findViewById(R.id.iv_ngrid_layout);
		imageOne = (CustomImageView) header.findViewById(R.id.iv_oneimage);
		imageheard = (SvgImageView) header.findViewById(R.id.image_heard);
		circle_topicinfo_title = (TextView) header
				.findViewById(R.id.circle_topicinfo_title);
		poster_imageview = (RelativeLayout) header
				.findViewById(R.id.poster_imageview);
		// Tapping the poster area opens the reply box for a top-level comment on the topic; see
		// the poster_imageview case in onClick.
		poster_imageview.setOnClickListener(this);
		topic_name_title = (TextView) header.findViewById(R.id.topic_name_title);
		circle_topic_publish_time = (TextView) header
				.findViewById(R.id.circle_topic_publish_time);
		desc_textview = (TextView) header.findViewById(R.id.desc_textview);
		priltn_edittext_layout = (RelativeLayout) findViewById(R.id.priltn_edittext_layout);
		comment_details_send = (Button) findViewById(R.id.comment_details_send);
		cricle_topic_edittext = (EditText) findViewById(R.id.cricle_topic_edittext);
		// 给edittext添加监听
		cricle_topic_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text is stored as the draft for the current target reportIdend. When
				// the box becomes empty, the draft is cleared only if it belongs to that same
				// target. For example, after a draft for A, opening B calls setText("") with
				// reportIdend B and reportIdStr A, so A's draft is kept.
				if (s.length() > 0) {
					edittextString = s.toString();
					reportIdStr = reportIdend;
				} else {
					if (reportIdStr.equals(reportIdend)) {
						edittextString = "";
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// back and msg_more get click listeners only in initView, so neither reacts until the
		// topic has loaded.
		back = (Button) findViewById(R.id.back);
		msg_more = (Button) findViewById(R.id.msg_more);

		// 初始化topic基本信息
		getCircleTopicInfo();
	}

	@Override
	protected void initView() {
		back.setOnClickListener(this);
		msg_more.setOnClickListener(this);
		// Header text comes from the loaded model; the poster's avatar is loaded below from
		// Global.baseURL plus model.img.
		circle_topicinfo_title.setText(model.topicName);
		topic_name_title.setText(model.publisher);
		// Shows the first 19 characters of createTime, the yyyy-MM-dd HH:mm:ss part; a shorter
		// string throws here.
		circle_topic_publish_time.setText(model.createTime.substring(0, 19));
		desc_textview.setText(model.topicDesc);
		LoadingImgUtil.loadimg(Global.baseURL + model.img, imageheard, null);
		initImageGridUI();
		// data and the adapter are created only here, after the topic has arrived. The message 0
		// branch uses both, which is why the first comment request is sent at the end of this
		// method.
		data = new ArrayList<CircleTopicInfoCommentListModel>();
		adapter = new CricleTopicInfoListviewAdapter(data, this);

		adapter.setCommentViewClickListener(new CommentViewClickListener() {

			@Override
			public void commentViewListener(View view, final int position,
					String parentID, String report, String reportName,
					boolean isNone, final int copyindex) {
				// The popup with copy and delete opens only for the user's own comment (report
				// equal to uid) when isNone is false; any other tap opens the reply box aimed at
				// that comment's author.
				if (uid.equals(report) && !isNone) {
					showPopuWindow = new NewShowPopupWindowUtils(
							CricleTopicMsgInfoActivity.this, customListView,
							0,
							R.layout.circle_topicinfo_comment_textview_pop,
							R.style.popuStyle, 0, null);
					// The popup is built again on each tap, and its buttons are looked up inside
					// its popMean view.
					item_popupwindows_copy = (Button) showPopuWindow.popMean
							.findViewById(R.id.item_popupwindows_copy);
					item_popupwindows_delete = (Button) showPopuWindow.popMean
							.findViewById(R.id.item_popupwindows_delete);
					item_popupwindows_cancel = (Button) showPopuWindow.popMean
							.findViewById(R.id.item_popupwindows_cancel);

					item_popupwindows_copy.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showPopuWindow.dismiss();
							// copyindex selects a reply within the arrayData of the row at
							// position, and its commentDesc is what gets copied.
							copy(
									data.get(position).arrayData.get(copyindex).commentDesc,
									showPopuWindow.getContentView().getContext());
						}
					});
					item_popupwindows_delete
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									showPopuWindow.dismiss();
									// Deletes reply copyindex of the row at position. The local
									// lists change only after the server confirms, using the
									// indexes captured here.
									deleteCircleTopicComment(
											position,
											data.get(position).data.topicID,
											data.get(position).arrayData
													.get(copyindex).commentID,
											copyindex);
								}
							});
					// Cancel goes to the activity's onClick, which dismisses showPopuWindow.
					item_popupwindows_cancel.setOnClickListener(CricleTopicMsgInfoActivity.this);
				} else {
					inputboxUi(position, parentID, report, reportName);
				}
			}
		});

		// The adapter passes the row's praise icon, count text and current count, so the result
		// can be drawn into that row directly.
		adapter.setPraiseClicklListener(new PraiseClicklListener() {
			@Override
			public void praiseListener(int position, String flag,
					String commentID, ImageView view, TextView textview,
					int pcount) {
				setCircleTopicCommentPraise(position, flag, commentID, view,
						textview, pcount);
			}
		});
		// 给listview添加触摸事件
		customListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list hides the reply box and the keyboard. Returning false lets
				// the list still scroll and handle clicks.
				priltn_edittext_layout.setVisibility(View.GONE);
				InputMethodManager inm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View focus = getCurrentFocus();
				if (focus != null) {
					inm.hideSoftInputFromWindow(focus.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		setListener();
		customListView.setAdapter(adapter);
		// Listeners are set before the adapter. The first page is requested with flag -1 and no
		// time bounds or user filter, so it arrives while statuscode is still -1 and is appended.
		getCircleTopicCommentList(topicID, "-1", null, null, null);
	}

	/**
	 * 获取话题信息
	 */
	private void getCircleTopicInfo() {
		// Runs the request on a plain thread through JsonUtil.jsonDataPost with an empty JSON
		// body, and passes the parsed model to the main thread as message 2. With no network the
		// screen closes at once.
		final String url = Global.TestApi + "api/v2/topics/my/" + topicID;
		final JSONObject obj = new JSONObject();
		if (NetworkUtils.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					super.run();
					String result = JsonUtil.jsonDataPost(obj.toString(), url,
							uid, UserPreference.getInstance(
									CricleTopicMsgInfoActivity.this).getToken());
					CircleAndTopicModel cAndTopicModel = JsonUtil
							.getCircleAndTopicModel(result);
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.obj = cAndTopicModel;
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			finish();
		}
	}

	/**
	 * 复制到剪切板
	 */
	@SuppressLint("NewApi")
	public void copy(String content, Context context) {
		// API 11 and later use android.content.ClipboardManager with ClipData, with the text as
		// both label and content; older versions use the text-only android.text.ClipboardManager.
		// Any exception is ignored and no toast is shown.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData textCd = ClipData.newPlainText(content, content);
				cmb.setPrimaryClip(textCd);
				CommonTools.showToast(context, "已复制到剪切板!");

			} catch (Exception e) {

			}
		} else {
			try {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content);
				CommonTools.showToast(context, "已复制到剪切板!");
			} catch (Exception e) {

			}
		}
	}

	private void setListener() {
		customListView
				.setOnRefreshListner(new CircleTopicCustomListView.OnRefreshListner() {

					@Override
					public void onRefresh() {
						// A refresh reloads from the start with flag -1 and keeps the owner filter
						// if it is on; its response then replaces data.
						statuscode = 1;
						if (seePoretFlag) {
							getCircleTopicCommentList(topicID, "-1", null,
									null, model.creator);
						} else {
							getCircleTopicCommentList(topicID, "-1", null,
									null, null);
						}
					}
				});
		// The footer view is inflated once and reused: addFoot adds it, and it is removed when a
		// footer load finishes or finds nothing more.
		footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		customListView
				.setOnAddFootListener(new CircleTopicCustomListView.OnAddFootListener() {
					@Override
					public void addFoot() {
						// Only a previous page of 10 or more shows the footer and marks the next
						// response as a footer load.
						if (itemcount >= 10) {
							statuscode = 0;
							customListView.addFooterView(footer);
						}
					}
				});
		customListView
				.setOnFootLoadingListener(new CircleTopicCustomListView.OnFootLoadingListener() {
					@Override
					public void onFootLoading() {
						// Footer loads use flag 0 with endTimestr as the cursor. After a short
						// page the indicator is closed without sending a request.
						if (itemcount >= 10) {
							if (seePoretFlag) {
								getCircleTopicCommentList(topicID, "0", null,
										endTimestr, model.creator);
							} else {
								getCircleTopicCommentList(topicID, "0", null,
										endTimestr, null);
							}
						} else {
							customListView.onFootLoadingComplete();
							customListView.removeFooterView(footer);
						}
					}
				});
	}

	@SuppressLint("InflateParams")
	private void showTypeDialog() {
		// Both buttons of this dialog go to onClick, where each one only dismisses dialogtext.
		View textviews = LayoutInflater.from(this).inflate(
				R.layout.dialog_cricle_attention, null);
		dialog_button_cancle = (Button) textviews
				.findViewById(R.id.dialog_button_cancle);
		dialog_button_submit = (Button) textviews
				.findViewById(R.id.dialog_button_submit);
		dialog_button_submit.setOnClickListener(this);
		dialog_button_cancle.setOnClickListener(this);
		dialogtext = new Dialog(this, R.style.textDialogStyle);
		dialogtext.setContentView(textviews);
		dialogtext.setCanceledOnTouchOutside(true);
		dialogtext.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.msg_more:
			// The more menu is built again each time. The like item's label comes from
			// model.isLove ("4" means liked) and the poster item's label from the current filter
			// mode.
			showPopuWindow = new NewShowPopupWindowUtils(
					CricleTopicMsgInfoActivity.this, customListView,
					0,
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
			if (model.isLove.equals("4")) {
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
		case R.id.item_popupwindows_cancel:
			showPopuWindow.dismiss();
			break;
		case R.id.item_popupwindows_like:
			// Sends flag 5 to undo a like and 4 to set one; model.isLove changes only after a
			// successful response.
			if (model.isLove.equals("4")) {
				likeOrreportTopic("5", topicID);
			} else {
				likeOrreportTopic("4", topicID);
			}
			showPopuWindow.dismiss();
			break;
		case R.id.item_popupwindows_share:
			showPopuWindow.dismiss();
			// The share dialog reuses dialogtext, the same field as the confirm dialog.
			View textviews = LayoutInflater.from(this).inflate(
					R.layout.share_dialog, null);
			share_wx = (TextView) textviews.findViewById(R.id.wx_tv);
			share_wxcircle = (TextView) textviews.findViewById(R.id.wxcircle_tv);
			share_wx.setOnClickListener(this);
			share_wxcircle.setOnClickListener(this);
			dialogtext = new Dialog(this, R.style.textDialogStyle);
			dialogtext.setContentView(textviews);
			dialogtext.setCanceledOnTouchOutside(true);
			dialogtext.show();
			break;
		case R.id.item_popupwindows_poster:
			showPopuWindow.dismiss();
			// Entering owner-only mode fetches again from the start with model.creator as userId;
			// leaving it resets the count, clears data and fetches the full list. Both requests
			// use flag -1 and leave statuscode as it is, so the response is appended unless the
			// last load was a refresh.
			if (!seePoretFlag) {
				seePoretFlag = true;
				if (seePoretCount == 0) {
					data.clear();
					adapter.notifyDataSetChanged();
				}
				getCircleTopicCommentList(topicID, "-1", null, null,
						model.creator);
			} else {
				seePoretFlag = false;
				seePoretCount = 0;
				data.clear();
				adapter.notifyDataSetChanged();
				getCircleTopicCommentList(topicID, "-1", null, null, null);
			}
			break;
		case R.id.item_popupwindows_report:
			showPopuWindow.dismiss();
			likeOrreportTopic("-1", topicID);
			break;
		case R.id.dialog_button_cancle:
			dialogtext.dismiss();
			break;
		case R.id.dialog_button_submit:
			dialogtext.dismiss();
			break;
		case R.id.wx_tv:
			// Global.ShareFlag and Global.topicID record which share option and topic were used;
			// shareWX gets 0 here and 1 for the other option.
			Global.ShareFlag = 1;
			Global.topicID = topicID;
			Utils.shareWX(this, model.url, model.topicName, model.topicPic,
					model.topicDesc, 0);
			dialogtext.dismiss();
			break;
		case R.id.wxcircle_tv:
			Global.ShareFlag = 2;
			Global.topicID = topicID;
			Utils.shareWX(this, model.url, model.topicName, model.topicPic,
					model.topicDesc, 1);
			dialogtext.dismiss();
			break;
		case R.id.poster_imageview:
			// 对于留言的回复
			priltn_edittext_layout.setVisibility(View.VISIBLE);
			// Opens the box for a top-level comment. The send listener set below replaces any
			// listener left by inputboxUi, so send then posts with optFlag 1 and an empty parent
			// and report.
			cricle_topic_edittext.requestFocus();
			cricle_topic_edittext.setHint("回复楼主");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			comment_details_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty box only shows a toast. Text made only of spaces passes this check
					// and is sent after trim.
					if (!(cricle_topic_edittext.getText().toString() == null || cricle_topic_edittext
							.getText().toString().equals(""))) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						priltn_edittext_layout.setVisibility(View.GONE);
						// Position 0 is passed but not used for optFlag 1; the new comment is
						// inserted at the top of data.
						setCircleTopicComment(
								0,
								cricle_topic_edittext.getText().toString()
										.trim(), model.groupID, topicID, "", "",
								"", "1");
					} else {
						CommonTools.showToast(CricleTopicMsgInfoActivity.this,
								"请输入评论内容");
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 喜欢或举报圈子话题
	 * 
	 * @param flag
	 * @param topicID
	 */
	private void likeOrreportTopic(final String flag, final String topicID) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				// 组装
				String urls = Global.UrlApiCircle + "api/v2/topics/doExecute";
				// Sets the Source, AccessToken, Uid and Content-Type headers on the shared async
				// client, then posts topicID and flag as a UTF-8 JSON body.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("topicID", topicID);
				obj.put("flag", flag);
				Header[] headers = new Header[] { new BasicHeader("host",
						"api.service.example"), };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.post(this, urls, headers,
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
										// Every successful flag is stored in model.isLove,
										// including -1 after a report, so the menu afterwards
										// reads as liked only when the last flag was 4.
										model.isLove = flag;
										if (flag.equals("4")) {
											CommonTools
													.showToast(
															CricleTopicMsgInfoActivity.this,
															"喜欢添加成功");
										} else if (flag.equals("5")) {
											CommonTools
													.showToast(
															CricleTopicMsgInfoActivity.this,
															"取消成功");
										} else {
											CommonTools
													.showToast(
															CricleTopicMsgInfoActivity.this,
															"举报成功");
										}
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
	 * 看楼主
	 * 
	 * @param ownerID
	 * @param topicID
	 */
	@SuppressWarnings("unused")
	private void seePoster(String ownerID, String topicID) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				// 组装
				String urls = Global.UrlApiCircle + "api/v2/comments/findOwner/"
						+ ownerID;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("topicID", topicID);
				Header[] headers = new Header[] { new BasicHeader("host",
						"api.service.example"), };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.post(this, urls, headers,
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
	 * 获取话题评论列表
	 * 
	 * @param topicID
	 */
	private void getCircleTopicCommentList(final String topicID,
			final String flag, final String startTime, final String endTime,
			final String userId) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				// The loading dialog appears only for the first request, while the message 0
				// handler cancels the current dialog after every response.
				if (!first)
					DialogManager.getInstance()
							.createLoadingDialog(
									CricleTopicMsgInfoActivity.this, "正在加载中...")
							.show();
				first = true;
				final String url = Global.UrlApiCircle
						+ "api/v2/comments/searchByTopic";
				// JSONObject.put with a null value leaves the key out, so a first page sends only
				// topicID and flag, and a footer load adds endTime.
				final JSONObject obj = new JSONObject();
				obj.put("topicID", topicID);
				obj.put("flag", flag);
				obj.put("startTime", startTime);
				obj.put("endTime", endTime);
				obj.put("userId", userId);
				// The request runs on a plain thread through JsonUtil.jsonDataPost, and the parsed
				// list is passed to the main thread as message 0.
				new Thread() {
					public void run() {
						super.run();
						String result = JsonUtil.jsonDataPost(obj.toString(),
								url, uid, UserPreference.getInstance(
										CricleTopicMsgInfoActivity.this)
										.getToken());
						Message msg = mHandler.obtainMessage();
						msg.what = 0;
						msg.obj = JsonUtil.getCircleCommentInfo(result);
						mHandler.sendMessage(msg);
					}
				}.start();
			} catch (Exception e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		} else {
			// Without network, the pending refresh or footer indicator is closed so it does not
			// keep spinning.
			if (statuscode == 0) {
				customListView.onFootLoadingComplete();
				customListView.removeFooterView(footer);
			} else if (statuscode == 1) {
				customListView.onRefreshComplete();
			}
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * 评论话题
	 * 
	 * @param commentDesc
	 * @param groupID
	 * @param topicID
	 * @param parentID
	 * @param report
	 * @param reportName
	 * @param optFlag
	 */
	@SuppressLint("SimpleDateFormat")
	private void setCircleTopicComment(final int postion,
			final String commentDesc, final String groupID,
			final String topicID, final String parentID, final String report,
			final String reportName, final String optFlag) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Clearing the box fires the TextWatcher, which drops edittextString when the draft
			// was for the current target; onSuccess clears both draft fields in any case.
			cricle_topic_edittext.setText("");
			cricle_topic_edittext.setHint("");
			try {
				DialogManager.getInstance()
						.createLoadingDialog(
								CricleTopicMsgInfoActivity.this, "正在加载中...")
						.show();
				final String url = Global.TestApi + "api/v2/comments";
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("commentDesc", commentDesc);
				obj.put("groupID", groupID);
				obj.put("topicID", topicID);
				obj.put("parentID", parentID);
				obj.put("report", report);
				obj.put("optFlag", optFlag);
				Header[] headers = new Header[] { new BasicHeader("host",
						"api.service.example"), };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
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
										// On failure only the dialog closes: the typed text has
										// already been cleared and nothing is added to data.
										DialogManager.getInstance()
												.cancelDialog();

									}

									@SuppressLint("SimpleDateFormat")
									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											Header[] headers, String content) {
										super.onSuccess(statusCode, headers,
												content);
										// A successful post clears the draft, so the box starts
										// empty the next time it opens for the same target.
										edittextString = "";
										reportIdStr = "";
										DialogManager.getInstance()
												.cancelDialog();
										// The comment id from the server is stored on the local
										// item so that the new comment can later be deleted by id.
										String commentid = JsonUtil
												.getCommentId(content);
										// optFlag 3 is a reply: it is appended to the replies of
										// the row at postion, and that row's reponseNum string
										// goes up by one, so "2" becomes "3". A non-numeric
										// reponseNum makes parseInt throw inside this callback.
										if (optFlag.equals("3")) {
											CircleTopicInfoCommentModel newdata = new CircleTopicInfoCommentModel();
											newdata.creator = uid;
											newdata.creatorName = UserPreference.getInstance(
													CricleTopicMsgInfoActivity.this)
													.getUserName();
											newdata.reportName = reportName;
											newdata.topicID = topicID;
											newdata.commentID = commentid;
											newdata.commentDesc = commentDesc;
											data.get(postion).arrayData
													.add(newdata);
											data.get(postion).data.reponseNum = Integer
													.parseInt(data
															.get(postion).data.reponseNum)
													+ 1 + "";
											adapter.notifyDataSetChanged();
										} else if (optFlag.equals("1")) {
											// optFlag 1 is a top-level comment: a new row with
											// zero counts, the user's avatar and the current local
											// time is inserted at index 0, the top of the list.
											CircleTopicInfoCommentListModel listdatamodel = new CircleTopicInfoCommentListModel();
											CircleTopicInfoCommentModel newdatas = new CircleTopicInfoCommentModel();
											newdatas.creator = uid;
											newdatas.creatorName = UserPreference.getInstance(
													CricleTopicMsgInfoActivity.this)
													.getUserName();
											newdatas.reportName = reportName;
											newdatas.topicID = topicID;
											newdatas.commentID = commentid;
											newdatas.commentDesc = commentDesc;
											newdatas.isPraise = "0";
											newdatas.praiseNum = "0";
											newdatas.reponseNum = "0";
											newdatas.img = UserPreference.getInstance(
													CricleTopicMsgInfoActivity.this)
													.getAvatar();
											// The time uses the same yyyy-MM-dd HH:mm:ss form that
											// the header shows for server times.
											Date day = new Date();
											SimpleDateFormat df = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											newdatas.createTime = (df
													.format(day));
											listdatamodel.data = newdatas;
											data.add(0, listdatamodel);
											adapter.notifyDataSetChanged();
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

	/**
	 * 喜欢评论
	 * 
	 * @param flag
	 * @param commentID
	 */
	@SuppressLint("NewApi")
	private void setCircleTopicCommentPraise(final int position,
			final String flag, String commentID, final ImageView imageview,
			final TextView textview, final int pcount) {

		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				// The praise icon stays disabled until the response arrives, so repeated taps
				// cannot send overlapping requests; both callbacks enable it again.
				imageview.setEnabled(false);
				DialogManager.getInstance()
						.createLoadingDialog(
								CricleTopicMsgInfoActivity.this, "正在加载中...")
						.show();
				final String url = Global.UrlApiCircle
						+ "api/v2/comments/doPraise/" + commentID;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("flag", flag);
				Header[] headers = new Header[] { new BasicHeader("host",
						"api.service.example"), };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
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
										int pp = 0;
										// Flag 1 adds a praise and any other flag removes one,
										// starting from the count the adapter passed in: pcount 3
										// gives 4 with flag 1 and 2 otherwise. Both the row's
										// views and the row in data are updated, so a later redraw
										// shows the same state.
										if (flag.equals("1")) {
											pp = pcount + 1;
											imageview.setBackgroundResource(R.drawable.new_praise_focus);
											textview.setText(pp + "");
											data.get(position).data.praiseNum = pp
													+ "";
											data.get(position).data.isPraise = "1";
										} else {
											pp = pcount - 1;
											imageview.setBackgroundResource(R.drawable.new_praise_default);
											textview.setText(pp + "");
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
			// With no network the icon was never disabled, so only the dialog is cancelled.
			DialogManager.getInstance().cancelDialog();
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * 删除圈子话题中的评论
	 * 
	 * @param topicID
	 * @param commentID
	 */
	@SuppressLint("NewApi")
	private void deleteCircleTopicComment(final int position, String topicID,
			String commentID, final int copyindex) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				DialogManager.getInstance()
						.createLoadingDialog(
								CricleTopicMsgInfoActivity.this, "正在加载中...")
						.show();
				// topicID and commentID are sent in the path of the DELETE request.
				final String url = Global.UrlApiCircle
						+ "api/v2/comments/delete/" + topicID + "/" + commentID;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("AccessToken", UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Uid", uid);
				AsyncHttpClientTools.getInstance().getAsyncHttpClient()
						.addHeader("Content-Type", "application/json");
				JSONObject obj = new JSONObject();
				obj.put("topicID", topicID);
				obj.put("commentID", commentID);
				Header[] headers = new Header[] { new BasicHeader("host",
						"api.service.example"), };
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
										// On failure the lists stay as they were and only the
										// dialog closes.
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
										// Removes reply copyindex from the row's replies and
										// lowers its reponseNum by one, so "3" becomes "2".
										// position and copyindex are the values captured when the
										// popup opened, so they must still match data when the
										// response arrives.
										data.get(position).arrayData.remove(copyindex);
										
										data.get(position).data.reponseNum = Integer
												.parseInt(data
														.get(position).data.reponseNum)
												- 1 + "";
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
	 * 评论名字输入框
	 * 
	 * @param reportName
	 */
	@SuppressLint("NewApi")
	private void inputboxUi(final int position, final String parentID,
			final String report, final String reportName) {
		// reportIdend is set first so the TextWatcher assigns any typing in this box to this
		// target.
		reportIdend = report;
		priltn_edittext_layout.setVisibility(View.VISIBLE);
		cricle_topic_edittext.requestFocus();
		if (reportIdStr == null) {
			cricle_topic_edittext.setHint("回复" + reportName);
		} else if (reportIdStr.equals(report)) {
			if (edittextString == null || edittextString.equals("")) {
				cricle_topic_edittext.setHint("回复" + reportName);
			} else {
				cricle_topic_edittext.setText(edittextString);
				cricle_topic_edittext.setSelection(cricle_topic_edittext
						.getText().toString().length());
			}
		} else {
			cricle_topic_edittext.setText("");
			cricle_topic_edittext.setHint("回复" + reportName);
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		// The send listener is replaced every time the box opens, so it posts an optFlag 3 reply
		// with this call's position, parentID and report; the topic id comes from the row at
		// position.
		comment_details_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cricle_topic_edittext.getText().toString() == null
						|| cricle_topic_edittext.getText().toString()
								.equals("")) {
					// Only an empty box is refused here; whitespace-only text is sent after trim.
					CommonTools.showToast(CricleTopicMsgInfoActivity.this,
							"请输入评论内容...");
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					priltn_edittext_layout.setVisibility(View.GONE);
					setCircleTopicComment(position, cricle_topic_edittext
							.getText().toString().trim(), model.groupID,
							data.get(position).data.topicID, parentID, report,
							reportName, "3");
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initImageGridUI() {
		// topicPic holds image paths separated by ';'. split drops trailing empty parts, so
		// "a.jpg;" gives one path and the single-image view, while "a.jpg;b.jpg" gives two paths
		// and the grid.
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
			nineGrid.setonNineGirdItemClickListener(new onNineGirdItemClickListener() {
				@Override
				public void onItemClick(int position) {
					// The viewer receives the tapped index and the whole ';'-separated topicPic
					// string.
					Bundle bundle = new Bundle();
					bundle.putInt("ID", position);
					bundle.putString("pics", model.topicPic);
					openActivity(ClazzPhotoActivity.class, bundle);
				}
			});
			return;
		}
	}

	private void handlerOneImage(final String picurl) {
		ScreenTools screentools = ScreenTools
				.instance(CricleTopicMsgInfoActivity.this);
		// The single image is as wide as the screen minus 80dp, with a 1280:800 ratio. For
		// example, with a 1080px screen and dip2px(80) returning 240, the width is 840 and the
		// height is 840 * 800 / 1280 = 525.
		int totalWidth = screentools.getScreenWidth() - screentools.dip2px(80);
		screentools.dip2px(1280);
		screentools.dip2px(800);
		// 根据屏幕大小计算imageview的大小
		int imageWidth = totalWidth;
		int imageHeight = imageWidth * 800 / 1280;
		LayoutParams layoutparams = imageOne.getLayoutParams();
		layoutparams.height = imageHeight;
		layoutparams.width = imageWidth;
		imageOne.setLayoutParams(layoutparams);
		// CENTER_CROP fills the fixed 1280:800 box and crops pictures of other shapes.
		imageOne.setClickable(true);
		imageOne.setScaleType(ScaleType.CENTER_CROP);
		imageOne.setImageUrl(Global.baseURL + picurl);
		imageOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("ID", 0);
				// Only this one path is passed, with index 0.
				bundle.putString("pics", picurl);
				openActivity(ClazzPhotoActivity.class, bundle);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and page end are paired with onPause, so the analytics agent times this
		// screen under mPageName.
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
