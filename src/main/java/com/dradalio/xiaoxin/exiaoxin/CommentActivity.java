/*
 * Shows one class event with its comments and lets the user comment, mark it as a favourite, look
 * up the poster through the searchFriends endpoint, and pick faces from a grid. onCreate reads the
 * signed-in uid and binds views from the comment layout and from an inflated event_item header.
 * initView then reads the EventItem passed in the intent, fills the header and calls loadEvent.
 * Each network call adds AccessToken and Uid headers to the shared HttpClientHolder client and
 * passes the response to a callback object that receives this activity. The event's counts and
 * favourite flag go back to the caller as result code 20 on back, and into EventDbHelper on every
 * pause.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.CommentListAdapter;
import com.dradalio.xiaoxin.adapter.EventCommentAdapter;
import com.dradalio.xiaoxin.adapter.EventImageAdapter;
import com.dradalio.xiaoxin.adapter.FaceGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.db.EventDbHelper;
import com.dradalio.xiaoxin.model.CommentInfo;
import com.dradalio.xiaoxin.model.CommentItem;
import com.dradalio.xiaoxin.model.EventItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.EmojiTextHelper;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.ImageLoader;
import com.dradalio.xiaoxin.util.ImageUtil;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.dradalio.xiaoxin.view.MTextView;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private RelativeLayout favouriteLayout;
	
	private View headerView;

	private ImageView avatarView;
	ImageView favouriteIcon, actionIcon;
	private TextView fullNameView;
	private MTextView eventInfoView;
	private TextView classNameView;
	private TextView createTimeView;
	private GridView eventImageGrid;
	TextView favouriteCountView;
	TextView commentCountView;
	ListView commentList;
	private Button sendButton;
	RelativeLayout emptyLayout;
	/**
	 * Holds the trimmed input of the latest send tap; it is reassigned and read only in the send
	 * handler.
	 */
	private String commentText = "";
	private EmojiTextHelper emojiHelper;
	private NoScrollGridView headerGrid;

	CommentInfo pendingComment;
	CommentListAdapter commentsAdapter;
	EventCommentAdapter eventAdapter;

	/**
	 * eventComments backs the ListView through eventAdapter, and favouriteItems backs the header
	 * grid through commentsAdapter; initView creates both lists empty.
	 */
	ArrayList<CommentItem> eventComments;
	ArrayList<CommentItem> favouriteItems;
	EventItem event;

	/**
	 * Guards the favourite PUT: it is set to false just before the request is sent, so taps do
	 * nothing while it stays false.
	 */
	Boolean canFavourite = true;
	/**
	 * Signed-in uid, set in onCreate before initView; the avatar handler compares it with
	 * event.userId to refuse friending oneself.
	 */
	String userId = "";
	
	private final String logTag = "CommentActivity";

	/**
	 * Sends GET classes/{classId}/events/{eventId} for the event from the intent, so event must be
	 * set before this is called. Without network it dismisses any progress dialog and shows a
	 * toast; an exception while issuing the request also dismisses the dialog. EventLoadCallback
	 * handles the response.
	 */
	final void loadEvent() {
		String getEventUrl = Global.UrlApi + "api/v2/classes/" + event.classId
				+ "/events/" + event.eventId;
		if (!NetworkUtil.isNetworkAvailable(this)) {
			DialogUtil.dismissProgress();
			DialogUtil.showToast(this, R.string.network_unavailabel);
			return;
		} else {
			try {
				// Headers are added to the shared client right before each request, so every call
				// carries the current token and uid.
				HttpClientHolder.getInstance().getClient().addHeader(
						"AccessToken",
						UserPrefs.getInstance(this).getAccessToken());
				HttpClientHolder.getInstance().getClient().addHeader("Uid",
						UserPrefs.getInstance(this).getUid());
				HttpClientHolder.getInstance().getClient().get(getEventUrl, new EventLoadCallback(this));
			} catch (Exception e) {
				DialogUtil.dismissProgress();
			}
		}
	}

	String[] faceNames;
	private FaceGridAdapter faceAdapter;

	// Resolves the face drawables f001 to f092 by field name
	public List<Map<String, Integer>> loadFaces() {
		// Each map holds one entry, key faceid, for a drawable id: i = 0 gives f001 and i = 91
		// gives f092, and the same id goes into faceResIds[i]. A name with no drawable field adds
		// no map, so later list positions shift by one against faceResIds, and that slot keeps its
		// previous value (0 on the first call).
		List<Map<String, Integer>> faces = new ArrayList<Map<String, Integer>>();
		DecimalFormat threeDigits = new DecimalFormat("000");

		for (int i = 0; i < 92; i++) {
			Map<String, Integer> face = new HashMap<String, Integer>();
			String fileName = "f" + threeDigits.format(i + 1);
			try {
				Field field = R.drawable.class.getDeclaredField(fileName);
				int resourceId = R.drawable.class.getDeclaredField(fileName)
						.getInt(this);
				int resId = Integer.parseInt(field.get(null).toString());

				faceResIds[i] = resId;

				face.put("faceid", resourceId);
				faces.add(face);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
		return faces;
	}

	/**
	 * Sends DELETE classes/{event.classId}/events/{eventid}/comments/{commentid}, taking the class
	 * id from the shown event and the event id from the argument. position goes to
	 * CommentDeleteCallback. Without network it only shows a toast, and exceptions while issuing
	 * the request are ignored.
	 */
	public void deleteComment(String commentid, String eventid, int position) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			DialogUtil.showToast(this, R.string.network_unavailabel);
			return;
		}
		String deleteCommentUrl = Global.UrlApi + "api/v2/classes/"
				+ event.classId + "/events/"
				+ eventid + "/comments/" + commentid;
		try {
			HttpClientHolder.getInstance().getClient().addHeader(
					"AccessToken",
					UserPrefs.getInstance(this).getAccessToken());
			HttpClientHolder.getInstance().getClient().addHeader("Uid",
					UserPrefs.getInstance(this).getUid());
			HttpClientHolder.getInstance().getClient()
					.delete(deleteCommentUrl, new CommentDeleteCallback(this,position));

		} catch (Exception e) {
			
		}
	}

	/**
	 * Sized 92 to match the loop in loadFaces and indexed by face number minus one.
	 */
	int[] faceResIds = new int[92];
	ImageButton faceToggleButton;
	GridView faceGrid;
	// 表情当前的状态
	boolean faceVisible = false;
	EditText commentInput;

	@Override
	protected void findViewById() {

		// The header is inflated without a parent, so its views must be found on headerView rather
		// than on the activity; initView attaches it to the list.
		headerView = getLayoutInflater().inflate(R.layout.event_item, null);

		avatarView = (ImageView) headerView.findViewById(R.id.event_avatar);
		fullNameView = (TextView) headerView.findViewById(R.id.event_fullname);
		classNameView = (TextView) headerView
				.findViewById(R.id.event_className);
		eventInfoView = (MTextView) headerView.findViewById(R.id.event_info);
		eventImageGrid = (GridView) headerView
				.findViewById(R.id.event_info_images);

		createTimeView = (TextView) headerView
				.findViewById(R.id.event_createTime);

		favouriteIcon = (ImageView) headerView.findViewById(R.id.favourite_icon);
		favouriteCountView = (TextView) headerView
				.findViewById(R.id.favourite_count);
		commentCountView = (TextView) headerView
				.findViewById(R.id.comment_count);
		emptyLayout = (RelativeLayout) headerView.findViewById(R.id.no_comment);
		headerGrid = (NoScrollGridView) headerView.findViewById(R.id.comment_headers);
		favouriteLayout = (RelativeLayout) headerView
				.findViewById(R.id.favourite_layout);
		actionIcon = (ImageView) headerView.findViewById(R.id.event_info_more_action);

		// These views come from the comment layout, so setContentView must run before this method.
		backButton = (Button) findViewById(R.id.back_button);

		sendButton = (Button) findViewById(R.id.send_button);

		faceToggleButton = (ImageButton) findViewById(R.id.face_toggle);

		faceGrid = (GridView) findViewById(R.id.face_page);
		commentInput = (EditText) findViewById(R.id.comment_input);

		commentList = (ListView) findViewById(R.id.comment_list);

	}

	@Override
	protected void initView() {
		backButton.setOnClickListener(this);
		favouriteLayout.setOnClickListener(this);

		sendButton.setOnClickListener(this);

		eventComments = new ArrayList<CommentItem>();
		favouriteItems = new ArrayList<CommentItem>();
		// The header grid is bound to favouriteItems through commentsAdapter, while the main list
		// uses eventAdapter over eventComments.
		commentsAdapter = new CommentListAdapter(this, favouriteItems);
		headerGrid.setAdapter(commentsAdapter);
		commentList.setOnItemClickListener(new CommentItemClickListener(this));
		commentList.setOnTouchListener(new ListTouchListener(this));

		faceToggleButton.setOnClickListener(this);

		faceNames = this.getResources().getStringArray(
				R.array.facenames);

		faceGrid.setOnItemClickListener(new FaceItemClickListener(this));

		commentInput.setOnClickListener(this);
		emojiHelper = new EmojiTextHelper(this);
		// Requires a serializable EventItem under clazzTime; without the extras bundle or that
		// entry, the reads of event that follow throw.
		event = (EventItem) getIntent().getExtras().getSerializable(
				"clazzTime");
		eventAdapter = new EventCommentAdapter(eventComments, this, event);

		// A null or empty avatar path falls back to the default image; any other path is appended
		// to Global.baseURL.
		if (event.avatar != null && !event.avatar.equals(""))
			ImageLoader
					.displayImage(
							Global.baseURL + event.avatar,
							avatarView, null, false);
		else
			avatarView.setImageResource(R.drawable.default_avatar);

		avatarView.setOnClickListener(this);

		// isFavourite is a string flag, and only "1" shows the red heart.
		if (event.isFavourite.equals("1"))
			favouriteIcon.setBackgroundResource(R.drawable.heart_red_icon);
		else
			favouriteIcon.setBackgroundResource(R.drawable.heart_icon);
		commentCountView.setText(event.commentNum);
		favouriteCountView.setText(event.favouriteNum);
		fullNameView.setText(event.fullName);
		classNameView.setText(event.className);
		eventInfoView.setContent(emojiHelper.parseEmoji(event.eventInfo));
		// Keeps the first 19 characters, the length of a yyyy-MM-dd HH:mm:ss stamp; a shorter
		// createTime throws StringIndexOutOfBoundsException.
		createTimeView.setText(event.createTime.substring(0, 19));
		// An empty eventImage hides the image grid; any other value is passed whole to
		// EventImageAdapter.
		if (event.eventImage.equals(""))
			eventImageGrid.setVisibility(View.GONE);
		else {
			eventImageGrid.setVisibility(View.VISIBLE);

			EventImageAdapter imageadapter = new EventImageAdapter(this,
					event.eventImage);
			eventImageGrid.setAdapter(imageadapter);
		}

		eventImageGrid.setOnItemClickListener(new EventImageClickListener(this));

		// The header is added before setAdapter, which ListView on older Android versions
		// requires.
		commentList.addHeaderView(headerView);
		commentList.setAdapter(eventAdapter);

		// Runs last, so the views and event are ready before the request starts.
		loadEvent();
	}

	/**
	 * Recomputed on each avatar tap: true when event.userId appears among the ;-separated friend
	 * ids in UserPrefs; for example, stored ids 7;12 and poster 12 give true.
	 */
	boolean isFriend1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_avatar:
			// Tapping one's own avatar only shows a toast; for anyone else the friend flag is
			// computed before the network check, so it updates even when offline.
			if (!event.userId.equals(userId)) {
				String[] friendsId = UserPrefs.getInstance(this).getFriendIds()
						.split(";");

				isFriend1 = false;
				if (friendsId != null && friendsId.length > 0)
					for (String s : friendsId)
						if (s.equals(event.userId)) {
							isFriend1 = true;
							break;
						}

				if (!NetworkUtil.isNetworkAvailable(this)) {
					DialogUtil.showToast(this, R.string.network_unavailabel);
					return;
				} else {
					String searchFriendsUrl = Global.UrlApi + "api/v2/users/"
							+ userId + "/searchFriends";
					try {
						HttpClientHolder.getInstance().getClient()
								.addHeader(
										"AccessToken",
										UserPrefs
												.getInstance(this)
												.getAccessToken());
						HttpClientHolder.getInstance().getClient().addHeader("Uid",
								UserPrefs.getInstance(this).getUid());

						// Body is {"friendIds":[event.userId]}, a single id inside an array.
						JSONObject json = new JSONObject();
						JSONArray jsonarray = new JSONArray();
						jsonarray.put(event.userId);
						json.put("friendIds", jsonarray);

						HttpClientHolder
								.getInstance()
								.getClient()
								.post(this, searchFriendsUrl,
										new StringEntity(json
												.toString(), "utf-8"),
										"application/json;charset=utf-8",
										new FriendSearchCallback(this));

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
					}

				}
			} else
				DialogUtil.showToast(this, R.string.cannot_add_self_friend);
			break;
		case R.id.back_button:
			Intent it = new Intent();
			it.putExtra("commentNum", event.commentNum);
			it.putExtra("favouriteNum", event.favouriteNum);
			it.putExtra("isFavourite", event.isFavourite);
			// Result code 20 carries the event's counts and favourite flag back to the caller; the
			// back key in onKeyDown sends the same result.
			this.setResult(20, it);
			finish();
			break;
		case R.id.face_toggle:

			try {
				// Opening the panel hides the keyboard and rebuilds the face adapter from
				// loadFaces on every open; closing hides the grid and toggles the soft keyboard.
				// Any exception here is swallowed.
				if (!faceVisible) {
					faceToggleButton
							.setBackgroundResource(R.drawable.exclass_face_txt_icon);

					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) this
							.getSystemService(this.INPUT_METHOD_SERVICE);
					// getCurrentFocus returns null when nothing has focus, so the window token is
					// read only when a focused view exists.
					if (this.getCurrentFocus() != null)
						imm.hideSoftInputFromWindow(this.getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					faceVisible = true;

					faceAdapter = new FaceGridAdapter(loadFaces(),
							this);
					faceGrid.setAdapter(faceAdapter);
					faceGrid.setVisibility(View.VISIBLE);
				} else {
					faceToggleButton
							.setBackgroundResource(R.drawable.face_toggle_icon);
					faceVisible = false;
					faceGrid.setVisibility(View.GONE);

					InputMethodManager imm = (InputMethodManager) this
							.getSystemService(this.INPUT_METHOD_SERVICE);

					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {
			}
			break;

		case R.id.comment_input:
			// Tapping the input closes the face panel and resets the toggle icon, so the faces and
			// the keyboard are not shown together.
			faceVisible = false;
			faceToggleButton
					.setBackgroundResource(R.drawable.face_toggle_icon);
			faceGrid.setVisibility(View.GONE);

			break;

		case R.id.favourite_layout:
			if (!NetworkUtil.isNetworkAvailable(this)) {
				DialogUtil.showToast(this, R.string.network_unavailabel);
				return;
			} else {
				if (canFavourite)
				{
					canFavourite = false;
					// PUT on the event URL with no body; EventLikeCallback handles the response.
					String likeUrl = Global.UrlApi + "api/v2/classes/"
							+ event.classId + "/events/" + event.eventId;
					try {
						HttpClientHolder.getInstance().getClient().addHeader(
								"AccessToken",
								UserPrefs.getInstance(this).getAccessToken());
						HttpClientHolder.getInstance().getClient()
								.addHeader("Uid",
										UserPrefs.getInstance(this).getUid());
						HttpClientHolder.getInstance().getClient()
								.put(likeUrl, new EventLikeCallback(this));

					} catch (Exception e) {
					}
				}

			}
			break;

		case R.id.send_button:
			// The keyboard hide has its own try because getCurrentFocus may be null; the grid is
			// hidden again after the try, so it closes even if the hide throws.
			try {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), 0);
				faceToggleButton
						.setBackgroundResource(R.drawable.face_toggle_icon);
				faceVisible = false;
				faceGrid.setVisibility(View.GONE);
			} catch (Exception e) {

			}
			faceGrid.setVisibility(View.GONE);

			commentText = commentInput.getText().toString().trim();
			// Checked after trimming, so input made only of spaces counts as empty.
			if (commentText.equals(""))
				DialogUtil.showToast(this, "评论内容为空!");
			else {
				// The remaining checks run on the text returned by ImageUtil.filterEmoji. If that
				// text is empty, nothing is sent. Up to 160 characters are posted, and 161 or more
				// only show a toast.
				String filteredText = ImageUtil.filterEmoji(commentText)
						.trim();
				if (filteredText.length() == 0)
					DialogUtil.showToast(this, "暂不支持表情发送!");
				else if (filteredText.length() <= 160) {
					if (!NetworkUtil.isNetworkAvailable(this))
					{
						DialogUtil.showToast(this, "网络连接不可用!");
						return;
					}
					else
						DialogUtil
								.showProgress(this, "",
										"正在提交中...");
					// POST body is {"eventInfo": filtered text, "eventImage": ""}; each catch
					// dismisses the progress dialog shown above, so a failed setup does not leave
					// it on screen.
					String commentUrl = Global.UrlApi + "api/v2/classes/"
							+ event.classId + "/events/" + event.eventId
							+ "/comments";
					try {
						HttpClientHolder.getInstance().getClient().addHeader(
								"AccessToken",
								UserPrefs.getInstance(this).getAccessToken());
						HttpClientHolder.getInstance().getClient()
								.addHeader("Uid",
										UserPrefs.getInstance(this).getUid());
						JSONObject json = new JSONObject();
						json.put("eventInfo", filteredText);
						json.put("eventImage", "");

						HttpClientHolder
								.getInstance()
								.getClient()
								.post(this,
										commentUrl,
										new StringEntity(json
												.toString(), "utf-8"),
										"application/json;charset=utf-8",
										new CommentPostCallback(this));
					} catch (UnsupportedEncodingException e) {
						DialogUtil.dismissProgress();
						e.printStackTrace();
					} catch (JSONException e) {
						DialogUtil.dismissProgress();
						e.printStackTrace();
					} catch (Exception e) {
						DialogUtil.dismissProgress();
					}
				} else
					DialogUtil.showToast(this, "评论字数最多为160个!");
			}

			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);

		setContentView(R.layout.comment);

		// userId is read before initView because the avatar handler and onPause use it.
		userId = UserPrefs.getInstance(this).getUid();

		findViewById();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			// The back key builds the same result as the back button and finishes the activity.
			it.putExtra("commentNum", this.event.commentNum);
			it.putExtra("favouriteNum", this.event.favouriteNum);
			it.putExtra("isFavourite", this.event.isFavourite);
			this.setResult(20, it);
			finish();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(logTag);
		MobclickAgent.onPause(this);

		// 更新活动表
		EventDbHelper.getInstance(this).updateEvent(event.eventId, event.isFavourite,
				event.favouriteNum, event.commentNum, userId);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(logTag);
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard on touches that no view consumes; the catch covers the case where
		// getCurrentFocus is null.
		try {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
		}
		return super.onTouchEvent(event);
	}

}
