/*
 * Backs a group chat list view. Each Msg in the list becomes one of six row layouts. The layout
 * depends on whether the message came from someone else (isFrom "y", drawn on the left) and on its
 * msgtype: text, image or voice. getView fills a recycled row through a view holder, loads avatars
 * and pictures by URL, and shows a time label when the gap to the previous message is long enough.
 * It also attaches listeners that each look up the row's Msg by position. All voice rows share one
 * MediaPlayer and one AnimationDrawable, and mLastPosition, mLastView and zuoyou record which row
 * was last played so getView and playMusic can reset or resume its animation.
 */
package com.dradalio.xiaoxin.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.msg.MsgPhotoActivity;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.FileUtils;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.SmileyParser;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewMsgGroupAdapter extends BaseAdapter {
	View menuPopView;
	/**
	 * The row getView is filling right now; each call overwrites it, so the listeners read their
	 * Msg from listItems by position instead of from this field.
	 */
	Msg msg;
	protected LinearLayout add_class;
	protected LinearLayout add_goodfriend;
	protected Dialog dialog;
	private OnItemLongClickListener longClickListener;
	/**
	 * This is the caller's list object itself, so changes from either side show in the adapter.
	 * addData appends to it without calling notifyDataSetChanged, so the caller must trigger a
	 * refresh.
	 */
	private ArrayList<Msg> listItems;
	private DisplayMetrics dm;
	/**
	 * Holds the display width in pixels, not the height; getView uses it to size voice bubbles.
	 */
	private int windwowheight;
	/**
	 * These three holder fields are reassigned on every getView call and serve only as scratch
	 * references during that call.
	 */
	private TextMsgHolder textMsgHolder;
	private ImageMsgHolder imgMsgHolder;
	private YuyinMsgHolder yuyinMsgHolder;
	private User user;
	Context context;
	/**
	 * The signed-in user's id from UserPreference; it goes into database lookups, file downloads
	 * and request headers.
	 */
	private String uid;
	/**
	 * The current user's avatar path, drawn on every right-hand row in place of msg.face.
	 */
	private String myIcon = "";
	protected String iconUrl;
	private FileUtils fileUtils = new FileUtils();
	int position1 = -1;
	/**
	 * mLastView, mLastPosition and zuoyou describe the last voice row handed to playMusic: its
	 * icon view, its list position and its isFrom value ("y" means the left side, which picks the
	 * still icon to restore).
	 */
	private ImageView mLastView;
	/**
	 * Shared by all voice rows. stopMediaplay releases it and sets it to null, and playMusic
	 * creates a new one when it finds null.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private int mLastPosition = -1;
	private SmileyParser smileyParser;
	private String zuoyou = "";
	private final Linkify.TransformFilter linkSchemeFilter = new Linkify.TransformFilter() {
		@Override
		public String transformUrl(Matcher match, String url) {
			return url.startsWith("www") ? "http://" + url : url;
		}
	};
	/**
	 * Static, so the last constructor that received flag 0 decides whether sender names show in
	 * every adapter instance.
	 */
	public static boolean isflag = true;
	/**
	 * Starts as an empty AnimationDrawable so isRunning and stop are valid before any row has
	 * played. It is later replaced by the background animation of the row being played.
	 */
	private AnimationDrawable animationDrawable = new AnimationDrawable();
	/**
	 * getItemViewType must return values in 0..ITEM_TYPE_COUNTS-1, and getView switches on these
	 * constants.
	 */
	private final int ITEM_TYPE_COUNTS = 6;
	private final int TYPE_TEXTMSG_LEFT = 0;
	private final int TYPE_IMGMSG_LEFT = 1;
	private final int TYPE_TEXTMSG_RIGHT = 2;
	private final int TYPE_IMGMSG_RIGHT = 3;
	private final int TYPE_YUYINMSG_LEFT = 4;
	private final int TYPE_YUYINMSG_RIGHT = 5;

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNTS;
	}

	/**
	 * flag 0 marks a class chat. There the class's isnickname value decides whether names show:
	 * "1" gives true, anything else false. Any other flag leaves the static isflag as it was.
	 */
	@SuppressWarnings("deprecation")
	public ListViewMsgGroupAdapter(Context c, ArrayList<Msg> list, int flag,
			String clazzid) {
		this.context = c;
		this.listItems = list;
		uid = UserPreference.getInstance(c).getUid();
		myIcon = UserPreference.getInstance(c).getAvatar();
		smileyParser = new SmileyParser(context);

		// The width is read once here, so a later change in display width does not resize bubbles
		// until a new adapter is built.
		dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		windwowheight = dm.widthPixels;
		if (flag == 0) {
			Clazz clazz = ClazzListManager.getInstance(context).getOneClazz(
					uid, clazzid);
			if (clazz.isnickname.equals("1")) {
				isflag = true;
			} else {
				isflag = false;
			}
		}
	}

	public void addData(Msg mg) {
		listItems.add(mg);
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * isFrom "y" selects a left layout and any other value a right one. msgtype "0" means text and
	 * "2" means voice, and every other value falls through to an image row. For example, isFrom
	 * "n" with msgtype "2" gives TYPE_YUYINMSG_RIGHT.
	 */
	@Override
	public int getItemViewType(int position) {
		if ("y".equals(listItems.get(position).isFrom)) {// 别人发过来的消息
			if (listItems.get(position).msgtype.equals("0")) {
				return TYPE_TEXTMSG_LEFT;
			} else if (listItems.get(position).msgtype.equals("2")) {
				return TYPE_YUYINMSG_LEFT;
			} else {
				return TYPE_IMGMSG_LEFT;
			}
		} else {
			if (listItems.get(position).msgtype.equals("0")) {
				return TYPE_TEXTMSG_RIGHT;
			} else if (listItems.get(position).msgtype.equals("2")) {
				return TYPE_YUYINMSG_RIGHT;
			} else {
				return TYPE_IMGMSG_RIGHT;
			}
		}
	}

	// 返回秒数间隔
	public long getRelativeTime(String beforetime, String aftertime) {
		// Both strings are parsed as yyyy-MM-dd HH:mm:ss, and the result is aftertime minus
		// beforetime in whole seconds. It is negative when aftertime is earlier. For example,
		// 10:00:00 and 10:02:01 on the same day give 121.
		long betweenmiao = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date beforeDate = null;
		Date afterDate = null;
		try {
			beforeDate = sdf.parse(beforetime);
			afterDate = sdf.parse(aftertime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long beforeTime = beforeDate.getTime();
		long afterTime = afterDate.getTime();
		betweenmiao = (afterTime - beforeTime) / (1000);
		return betweenmiao;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// For a null or empty list, Type stays -1, no case matches, and convertView is returned as
		// given.
		int Type = -1;
		if (listItems != null && listItems.size() > 0) {
			msg = listItems.get(position);
			Type = getItemViewType(position);
		}
		switch (Type) {
		case TYPE_TEXTMSG_LEFT:// 文本消息
			// The list reuses a view only for rows of the same view type, because getViewTypeCount
			// reports six types, so the tag on a reused view is always this case's holder class.
			if (convertView == null) {
				textMsgHolder = new TextMsgHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_chattinggroup_item_left, null);
				textMsgHolder.user_iocn = (SvgImageView) convertView
						.findViewById(R.id.user_iocn);
				textMsgHolder.tv_chatcontent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				textMsgHolder.tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				textMsgHolder.username = (TextView) convertView
						.findViewById(R.id.username);
				convertView.setTag(textMsgHolder);
			} else {
				textMsgHolder = (TextMsgHolder) convertView.getTag();
			}
			textMsgHolder.tv_chatcontent.setText(smileyParser.replace(msg.msgtext));
			// Matches http, https or ftp URLs whose last host label has 2 to 4 letters, or hosts
			// starting with www and a 2 to 3 letter ending. Either form may have an optional port
			// and path.
			Pattern wikiWordMatcherleft = Pattern
					.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,3})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)");
			Linkify.addLinks(textMsgHolder.tv_chatcontent, wikiWordMatcherleft,
					"", null, linkSchemeFilter);
			// Left rows show the sender's avatar from msg.face; displayImg puts the placeholder
			// image in place when that value is null or empty.
			String MessageUserIcon = msg.face;
			displayImg(MessageUserIcon, textMsgHolder.user_iocn);
			textMsgHolder.tv_chatcontent.setCursorVisible(false);
			// The time label shows on the first row and whenever the gap from the previous message
			// is more than 120 seconds; a gap of exactly 120 hides it.
			if (position == 0) {
				textMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				textMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(listItems.get(position - 1).datetime,
						msg.datetime) > 120) {
					textMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
					textMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					textMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}
			// The sender's name label follows the static isflag set in the constructor.
			if (isflag) {
				textMsgHolder.username.setVisibility(View.VISIBLE);
				textMsgHolder.username.setText(msg.username);
			} else {
				textMsgHolder.username.setVisibility(View.GONE);
			}
			
			// type 0 tells the outside long-click listener this is a text row; image rows pass 1
			// and voice rows pass 2.
			textMsgHolder.tv_chatcontent.setOnLongClickListener(new MsgTextOperationlistener(
					position, convertView, 0));
			// The avatar listener acts only for messages from others; on right-hand rows the tap
			// does nothing.
			textMsgHolder.user_iocn.setOnClickListener(new UserIconListener(position));
			break;
		case TYPE_IMGMSG_LEFT:// 图片消息
			if (convertView == null) {
				imgMsgHolder = new ImageMsgHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_chattinggroup_imgitem_left, null);
				imgMsgHolder.user_iocn = (SvgImageView) convertView
						.findViewById(R.id.user_iocn);
				imgMsgHolder.pic_msg = (ImageView) convertView
						.findViewById(R.id.pic_msg);
				imgMsgHolder.tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				imgMsgHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress);
				imgMsgHolder.username = (TextView) convertView
						.findViewById(R.id.username);
				imgMsgHolder.onclicklin = (RelativeLayout) convertView
						.findViewById(R.id.onclicklin);
				convertView.setTag(imgMsgHolder);
			} else {
				imgMsgHolder = (ImageMsgHolder) convertView.getTag();
			}

			String MessageUserIcon3 = msg.face;
			displayImg(MessageUserIcon3, imgMsgHolder.user_iocn);
			if (isflag) {
				imgMsgHolder.username.setVisibility(View.VISIBLE);
				imgMsgHolder.username.setText(msg.username);
			} else {
				imgMsgHolder.username.setVisibility(View.GONE);
			}
			// msgtext holds the image path relative to Global.baseURL. progressBar is handed to
			// the loader along with the image view.
			LoadingImgUtil.loadimg(Global.baseURL + msg.msgtext,
					imgMsgHolder.pic_msg, imgMsgHolder.progressBar, true);
			if (position == 0) {
				imgMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				imgMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(listItems.get(position - 1).datetime,
						msg.datetime) > 120) {
					imgMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
					imgMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					imgMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}
			// A tap opens the photo viewer, and a long press goes to the outside listener with
			// type 1.
			imgMsgHolder.onclicklin.setOnClickListener(new MsgImgBodyListener(position));
			imgMsgHolder.onclicklin.setOnLongClickListener(new MsgTextOperationlistener(
					position, convertView, 1));
			imgMsgHolder.user_iocn.setOnClickListener(new UserIconListener(position));
			break;
		case TYPE_TEXTMSG_RIGHT:// 文本消息
			if (convertView == null) {
				textMsgHolder = new TextMsgHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_chatting_item_right, null);
				textMsgHolder.user_iocn = (SvgImageView) convertView
						.findViewById(R.id.user_iocn);
				textMsgHolder.tv_chatcontent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				textMsgHolder.tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				// Right layouts look up the fail icon, but they have no username label; left
				// layouts are the reverse.
				textMsgHolder.fail = (ImageView) convertView
						.findViewById(R.id.fail);
				convertView.setTag(textMsgHolder);
			} else {
				textMsgHolder = (TextMsgHolder) convertView.getTag();
			}
			displayImg(myIcon, textMsgHolder.user_iocn);
			// Text rows read the "f-ai-l" marker from filepath, while right image and voice rows
			// compare msgtext with it.
			if (msg.filepath != null && msg.filepath.equals("f-ai-l")) {
				textMsgHolder.fail.setVisibility(View.VISIBLE);
			} else {
				textMsgHolder.fail.setVisibility(View.GONE);
			}
			textMsgHolder.tv_chatcontent.setText(smileyParser.replace(msg.msgtext));
			Pattern wikiWordMatcherright = Pattern
					.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,3})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)");
			Linkify.addLinks(textMsgHolder.tv_chatcontent,
					wikiWordMatcherright, "", null, linkSchemeFilter);
			textMsgHolder.tv_chatcontent.setCursorVisible(false);

			if (position == 0) {
				textMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				textMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(listItems.get(position - 1).datetime,
						msg.datetime) > 120) {
					textMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
					textMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					textMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}
			textMsgHolder.tv_chatcontent.setOnLongClickListener(new MsgTextOperationlistener(
					position, convertView, 0));
			textMsgHolder.user_iocn.setOnClickListener(new UserIconListener(position));
			break;
		case TYPE_IMGMSG_RIGHT:// 图片消息
			if (convertView == null) {
				imgMsgHolder = new ImageMsgHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_chatting_imgitem_right, null);
				imgMsgHolder.user_iocn = (SvgImageView) convertView
						.findViewById(R.id.user_iocn);
				imgMsgHolder.pic_msg = (ImageView) convertView
						.findViewById(R.id.pic_msg);
				imgMsgHolder.tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				imgMsgHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress);
				imgMsgHolder.progressBar1 = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);
				imgMsgHolder.onclicklin = (RelativeLayout) convertView
						.findViewById(R.id.onclicklin);
				imgMsgHolder.fail = (ImageView) convertView
						.findViewById(R.id.fail);
				convertView.setTag(imgMsgHolder);
			} else {
				imgMsgHolder = (ImageMsgHolder) convertView.getTag();
			}
			// progressBar1 follows msg.isLoadOver. progressBar is the one passed to LoadingImgUtil
			// for the picture download.
			if (msg.isLoadOver) {
				imgMsgHolder.progressBar1.setVisibility(View.GONE);
			} else {
				imgMsgHolder.progressBar1.setVisibility(View.VISIBLE);
			}
			// When msgtext is the "f-ai-l" marker, the picture is decoded from the local file in
			// filepath instead of being fetched, and the fail icon replaces the load progress.
			if (msg.msgtext != null && msg.msgtext.equals("f-ai-l")) {
				imgMsgHolder.fail.setVisibility(View.VISIBLE);
				imgMsgHolder.progressBar.setVisibility(View.GONE);
				imgMsgHolder.pic_msg.setImageBitmap(BitmapFactory
						.decodeFile(msg.filepath));
			} else {
				imgMsgHolder.progressBar.setVisibility(View.VISIBLE);
				imgMsgHolder.fail.setVisibility(View.GONE);
				LoadingImgUtil.loadimg(Global.baseURL + msg.msgtext,
						imgMsgHolder.pic_msg, imgMsgHolder.progressBar, true);
			}
			displayImg(myIcon, imgMsgHolder.user_iocn);

			if (position == 0) {
				imgMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				imgMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(listItems.get(position - 1).datetime,
						msg.datetime) > 120) {
					imgMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
					imgMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					imgMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}
			imgMsgHolder.onclicklin.setOnClickListener(new MsgImgBodyListener(position));
			imgMsgHolder.onclicklin.setOnLongClickListener(new MsgTextOperationlistener(
					position, convertView, 1));
			imgMsgHolder.user_iocn.setOnClickListener(new UserIconListener(position));
			break;
		case TYPE_YUYINMSG_LEFT:// 语音消息
			if (convertView == null) {
				yuyinMsgHolder = new YuyinMsgHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_chattinggroup_yuyinitem_left, null);
				yuyinMsgHolder.user_iocn = (SvgImageView) convertView
						.findViewById(R.id.user_iocn);
				yuyinMsgHolder.yuyin_msg = (ImageView) convertView
						.findViewById(R.id.yuyin_msg);
				yuyinMsgHolder.weidu = (ImageView) convertView
						.findViewById(R.id.im_wd);
				yuyinMsgHolder.tx_speechlength = (TextView) convertView
						.findViewById(R.id.speech_length);
				yuyinMsgHolder.tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				yuyinMsgHolder.onclicklin = (LinearLayout) convertView
						.findViewById(R.id.onclicklin);
				yuyinMsgHolder.username = (TextView) convertView
						.findViewById(R.id.username);
				convertView.setTag(yuyinMsgHolder);
			} else {
				yuyinMsgHolder = (YuyinMsgHolder) convertView.getTag();
			}

			// The unread marker shows only when isRead is exactly "n"; null or any other value
			// hides it.
			if ("n".equals(msg.isRead)) {
				yuyinMsgHolder.weidu.setVisibility(View.VISIBLE);
			} else {
				yuyinMsgHolder.weidu.setVisibility(View.GONE);
			}
			// A recycled view may still carry another row's animation, so the still icon is set
			// unless this position is the one last played. For that row, a running animation is
			// restarted on this view's own background and animationDrawable is pointed at it, so
			// later stop calls reach the visible view.
			if (mLastPosition != position) {
				yuyinMsgHolder.yuyin_msg.setBackgroundResource(R.drawable.yuyin_left);
			} else {
				if (animationDrawable.isRunning()) {
					yuyinMsgHolder.yuyin_msg.setBackgroundResource(R.anim.animationleft_list);
					animationDrawable = (AnimationDrawable) yuyinMsgHolder.yuyin_msg
							.getBackground();
					animationDrawable.start();
				} else {
					yuyinMsgHolder.yuyin_msg.setBackgroundResource(R.drawable.yuyin_left);
				}
			}
			if (isflag) {
				yuyinMsgHolder.username.setVisibility(View.VISIBLE);
				yuyinMsgHolder.username.setText(msg.username);
			} else {
				yuyinMsgHolder.username.setVisibility(View.GONE);
			}
			String MessageUserIcon2 = msg.face;
			displayImg(MessageUserIcon2, yuyinMsgHolder.user_iocn);
			// speechlength is shown followed by two apostrophes, for example 12 becomes 12''.
			yuyinMsgHolder.tx_speechlength.setText(msg.speechlength + "''");
			if (position == 0) {
				yuyinMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				yuyinMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(listItems.get(position - 1).datetime,
						msg.datetime) > 120) {
					yuyinMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
					yuyinMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					yuyinMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}
			// The width is a fifth of the screen plus one 135th per second, in integer arithmetic.
			// For a 1080-pixel width and 10 seconds: 1080/5 = 216, 1080/135 = 8, 8*10 = 80, giving
			// 296 pixels. For a 720-pixel width the step truncates from 5.33 to 5.
			LinearLayout.LayoutParams lpleft = new LinearLayout.LayoutParams(windwowheight
					* 1 / 5 + windwowheight * 1 / 135 * (int) msg.speechlength,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			yuyinMsgHolder.onclicklin.setLayoutParams(lpleft);
			// type 2 marks a voice row for the outside long-click listener.
			yuyinMsgHolder.onclicklin.setOnLongClickListener(new MsgTextOperationlistener(
					position, convertView, 2));
			// The listener is given this row's unread marker and icon views so a tap can hide the
			// marker and animate the icon.
			yuyinMsgHolder.onclicklin.setOnClickListener(new MsgYuyinBodyListener(position,
					yuyinMsgHolder.weidu, yuyinMsgHolder.yuyin_msg));
			yuyinMsgHolder.user_iocn.setOnClickListener(new UserIconListener(position));
			break;
		case TYPE_YUYINMSG_RIGHT:// 语音消息
			if (convertView == null) {
				yuyinMsgHolder = new YuyinMsgHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_chatting_yuyinitem_right, null);
				yuyinMsgHolder.user_iocn = (SvgImageView) convertView
						.findViewById(R.id.user_iocn);
				yuyinMsgHolder.yuyin_msg = (ImageView) convertView
						.findViewById(R.id.yuyin_msg);
				yuyinMsgHolder.tx_speechlength = (TextView) convertView
						.findViewById(R.id.speech_length);
				yuyinMsgHolder.tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				yuyinMsgHolder.weidu = (ImageView) convertView
						.findViewById(R.id.im_wd);
				yuyinMsgHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar1);
				yuyinMsgHolder.onclicklin = (LinearLayout) convertView
						.findViewById(R.id.onclicklin);
				yuyinMsgHolder.fail = (ImageView) convertView
						.findViewById(R.id.fail);
				convertView.setTag(yuyinMsgHolder);
			} else {
				yuyinMsgHolder = (YuyinMsgHolder) convertView.getTag();
			}
			// The right voice row reuses isLoadOver for its progress bar and the msgtext "f-ai-l"
			// marker for its fail icon, like the right image row.
			if (msg.isLoadOver) {
				yuyinMsgHolder.progressBar.setVisibility(View.GONE);
			} else {
				yuyinMsgHolder.progressBar.setVisibility(View.VISIBLE);
			}
			if (msg.msgtext != null && msg.msgtext.equals("f-ai-l")) {
				yuyinMsgHolder.fail.setVisibility(View.VISIBLE);
			} else {
				yuyinMsgHolder.fail.setVisibility(View.GONE);
			}
			if (mLastPosition != position) {
				yuyinMsgHolder.yuyin_msg.setBackgroundResource(R.drawable.yuyin_right);
			} else {
				if (animationDrawable.isRunning()) {
					yuyinMsgHolder.yuyin_msg.setBackgroundResource(R.anim.animationright_list);
					animationDrawable = (AnimationDrawable) yuyinMsgHolder.yuyin_msg
							.getBackground();
					animationDrawable.start();
				} else {
					yuyinMsgHolder.yuyin_msg.setBackgroundResource(R.drawable.yuyin_right);
				}
			}
			displayImg(myIcon, yuyinMsgHolder.user_iocn);
			yuyinMsgHolder.tx_speechlength.setText(msg.speechlength + "''");

			if (position == 0) {
				yuyinMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				yuyinMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(listItems.get(position - 1).datetime,
						msg.datetime) > 120) {
					yuyinMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
					yuyinMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					yuyinMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}
			// Same width formula as the left voice row; the order of the setLayoutParams and
			// listener calls does not matter here.
			LinearLayout.LayoutParams lpringht = new LinearLayout.LayoutParams(windwowheight
					* 1 / 5 + windwowheight * 1 / 135 * (int) msg.speechlength,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			yuyinMsgHolder.onclicklin.setOnLongClickListener(new MsgTextOperationlistener(
					position, convertView, 2));
			yuyinMsgHolder.onclicklin.setLayoutParams(lpringht);
			yuyinMsgHolder.onclicklin.setOnClickListener(new MsgYuyinBodyListener(position,
					yuyinMsgHolder.weidu, yuyinMsgHolder.yuyin_msg));

			yuyinMsgHolder.user_iocn.setOnClickListener(new UserIconListener(position));
			break;
		}
		return convertView;
	}

	/**
	 * Relative label at minute resolution, switching to absolute form past a week. If parsing
	 * fails, d stays 0 and the epoch is formatted. For Chinese output longer than 7 characters
	 * that starts with "0分钟", only the text after the last "，" (or after the last "前") is kept. The
	 * catch covers any substring index errors.
	 */
	public CharSequence getRelativeTime(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");// 要转换的时间格式
		Date date;
		long d = 0;
		try {
			date = simpleDateFormat.parse(time);
			d = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		CharSequence tsStr;
		// d is milliseconds since the epoch. DateUtils compares it with the current time and
		// builds a relative phrase followed by the time of day, in the device locale.
		tsStr = DateUtils.getRelativeDateTimeString(context, d,
				DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
		try {
			// Example: "0分钟前，10:15" has 10 characters and starts with "0分钟", so the text after the
			// last "，" is kept and "10:15" is returned.
			if (tsStr.toString().length() > 7) {
				if (tsStr.toString().startsWith("0分钟")
						|| tsStr.toString().substring(0, 4).contains("0 分钟")) { 
					if (tsStr.toString().contains("，")) {
						tsStr = tsStr.toString().substring(
								tsStr.toString().lastIndexOf("，") + 1);
					} else {
						tsStr = tsStr.toString().substring(
								tsStr.toString().lastIndexOf("前") + 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tsStr;
	}

	/**
	 * A null or empty path gets the falseimg drawable at once; otherwise the path is appended to
	 * Global.baseURL and loaded with no progress bar.
	 */
	private void displayImg(String imgs, ImageView img) {
		if (imgs != null && !imgs.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + imgs, img, null, false);
		} else {
			img.setImageResource(R.drawable.falseimg);
		}
	}

	/**
	 * Callers must set animationDrawable to the new row's background before calling, because
	 * start() runs on the shared field. Tapping a different row stops the current clip, restores
	 * the previous icon for its side (zuoyou), then plays the new one. Tapping the same row stops
	 * it if playing and replays it otherwise. Any exception is printed, and the tapped row's
	 * animation is stopped and its still icon restored.
	 */
	private void playMusic(String url, ImageView img, int position,
			final String flag) {
		try {
			// stopMediaplay leaves the field null, so the player is recreated here on the next
			// play.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			// A different row from the last one played: stop whatever is still playing, reset its
			// icon using the stored zuoyou, then play the new clip.
			if (mLastPosition != position) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					if (mLastView != null) {
						if ("y".equals(zuoyou)) {
							mLastView.setBackgroundResource(R.drawable.yuyin_left);
						} else {
							mLastView.setBackgroundResource(R.drawable.yuyin_right);
						}
					}
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
				}
				// The animation starts before the audio is prepared, so the tapped icon already
				// animates while prepare runs.
				animationDrawable.start();
				// reset must come before setDataSource so a player that has played or been stopped
				// can accept a new source. prepare is synchronous and runs on the caller's thread,
				// which is the UI thread for the listener and handler in this class.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(url);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// zuoyou is updated just below, before this callback can run, so on completion it
				// holds the flag of the row that was actually playing.
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								animationDrawable.stop();
								if (mLastView != null) {
									if ("y".equals(zuoyou)) {
										mLastView
												.setBackgroundResource(R.drawable.yuyin_left);
									} else {
										mLastView
												.setBackgroundResource(R.drawable.yuyin_right);
									}
								}
							}
						});
				// The tapped row becomes the tracked one only after a successful start; an
				// exception skips these assignments.
				mLastView = img;
				mLastPosition = position;
				zuoyou = flag;
			} else {
				// Same row again: a playing clip is stopped but the row stays tracked, so the next
				// tap on it takes the else branch and replays from the start.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					if (mLastView != null) {
						if ("y".equals(zuoyou)) {
							mLastView.setBackgroundResource(R.drawable.yuyin_left);
						} else {
							mLastView.setBackgroundResource(R.drawable.yuyin_right);
						}
					}
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
					mLastView = img;
					mLastPosition = position;
					zuoyou = flag;
				} else {
					animationDrawable.start();
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(url);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									animationDrawable.stop();
									if (mLastView != null) {
										// This callback uses the captured flag rather than zuoyou;
										// both name the tapped row, because zuoyou is set to flag
										// right after.
										if ("y".equals(flag)) {
											mLastView
													.setBackgroundResource(R.drawable.yuyin_left);
										} else {
											mLastView
													.setBackgroundResource(R.drawable.yuyin_right);
										}
									}
								}
							});
					mLastView = img;
					mLastPosition = position;
					zuoyou = flag;
				}
			}
		} catch (Exception e) {
			// On a failure such as a bad source or prepare error, the shared animation is stopped
			// and the tapped icon gets the still image for its side.
			e.printStackTrace();
			animationDrawable.stop();
			img.setBackgroundResource("y".equals(flag) ? R.drawable.yuyin_left : R.drawable.yuyin_right);
		}
	}

	/**
	 * Stops playback and any running animation. The player is released, and playMusic creates a
	 * new one when it is needed again.
	 */
	public void stopMediaplay() {
		if (null != mMediaPlayer) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			// The animation is stopped only when a player existed; after an earlier call the field
			// is null and the method does nothing.
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
	}

	/** 对外暴露 */
	public void setOnItemClickListener(OnItemLongClickListener listener) {
		this.longClickListener = listener;
	}

	/**
	 * flag is 0 for text, 1 for image and 2 for voice rows; view is the whole row view, not the
	 * pressed child.
	 */
	public interface OnItemLongClickListener {
		void onItemClick(Msg msg, View view, int position, int flag);
	}

	/**
	 * Reads the Msg at construction, so the listener keeps the message that occupied this position
	 * when the row was bound.
	 */
	class MsgTextOperationlistener implements View.OnLongClickListener {
		private View textview;
		private Msg msg;
		private int position;
		private int type = 0;

		public MsgTextOperationlistener(final int position, View textview,
				int type) {
			this.msg = listItems.get(position);
			this.position = position;
			this.textview = textview;
			this.type = type;
		}

		@Override
		public boolean onLongClick(View v) {
			if (longClickListener != null) {
				// 对外暴露
				longClickListener.onItemClick(msg, textview, position, type);
			}

			// Returning true consumes the long press even with no outside listener, so no ordinary
			// click follows it.
			return true;
		}

	}

	/**
	 * Opens the photo viewer at this message's picture within all photo messages of the same
	 * class.
	 */
	class MsgImgBodyListener implements View.OnClickListener {
		private Msg msg;

		public MsgImgBodyListener(final int position) {
			this.msg = listItems.get(position);
		}

		@Override
		public void onClick(final View v) {
			try {
				int id = 0;
				ArrayList<Msg> list = MsgManager.getInstance(context)
						.getGroupMsgPhotoList(msg.clazzid, uid); // 获取同一个班级的相片
				// For the list texts a, b and c with this message b, pics becomes "a;b;c;" and ID
				// is 1. When paths repeat, the last match wins, and with no match ID stays 0.
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					stringBuffer.append(list.get(i).msgtext + ";");
					if (msg.msgtext.equals(list.get(i).msgtext)) {
						id = i;
					}
				}
				Bundle b = new Bundle();
				b.putInt("ID", id);
				b.putString("pics", stringBuffer.toString());
				// Any exception, for example from a null list, is swallowed and no viewer opens.
				Utils.startActivity(context, MsgPhotoActivity.class, b);

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Tapping a sender's avatar opens their friend page, or looks them up on the server when they
	 * are not a stored friend.
	 */
	class UserIconListener implements View.OnClickListener {
		private Msg msg;
		private int position;

		public UserIconListener(final int position) {
			this.msg = listItems.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Log.d("userID", "position:" + position);
			Log.d("isFrom", "isFrom:" + msg.isFrom);
			// Only messages from others act on a tap; the current user's own avatar does nothing.
			if ("y".equals(msg.isFrom)) {// 别人发过来的消息

				user = UserInfoManager.getInstance(context).getSingleUser(
						msg.fid, uid, "2");
				// A missing user or one with an empty userId counts as not a friend and triggers a
				// server search by that user's fid.
				if (user == null || user.userId.equals("")) // 不是好友
				{
					String url = Global.UrlApi + "api/v2/users/" + uid
							+ "/searchFriends";
					// Source, AccessToken and Uid are added on the client object itself rather
					// than in the headers array given to post.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Source", "102");
					AsyncHttpClientTools
							.getInstance()
							.getAsyncHttpClient()
							.addHeader(
									"AccessToken",
									UserPreference.getInstance(context)
											.getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient()
							.addHeader("Uid", uid);
					Header[] headers = { new BasicHeader("host",
							"api.service.example") };
					try {
						// The request body is {"friendIds":[fid]}, a single-element array.
						JSONObject obj = new JSONObject();
						JSONArray fid = new JSONArray();
						fid.put(msg.fid);
						obj.put("friendIds", fid);
						AsyncHttpClientTools
								.getInstance()
								.getAsyncHttpClient()
								.post(context, url, headers,
										new StringEntity(obj.toString(),
												"utf-8"),
										"application/json;charset=utf-8",
										new AsyncHttpResponseHandler() {
											@Deprecated
											@Override
											public void onFailure(
													final int statusCode,
													final Header[] headers,
													final Throwable error,
													final String content) {
												super.onFailure(statusCode,
														headers, error, content);
												CommonTools.showToast(context,
														"请求失败!");
											}

											@Deprecated
											@Override
											public void onSuccess(
													final int statusCode,
													final Header[] headers,
													String content) {
												super.onSuccess(statusCode,
														headers, content);
												// Only status 200 with at least one parsed user
												// opens the add-friend page, using the first user;
												// every other outcome shows the same failure toast.
												if (statusCode == 200) {
													ArrayList<User> users = JsonUtil
															.getContactJson(content);
													if (users == null
															|| users.size() == 0) {
														CommonTools.showToast(
																context,
																"请求失败!");
													} else {
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"user",
																users.get(0));
														Utils.startActivity(
																context,
																AddFriendDetailActivity.class,
																bundle);
													}

												} else {
													CommonTools.showToast(
															context, "请求失败!");
												}
											}
										});
					} catch (JSONException e) {
						// A JSON or encoding error is printed, and the user sees no feedback.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else {
					// A known friend opens the detail page with the stored User passed as a
					// serializable extra.
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					Utils.startActivity(context, FriendDetailActivity.class,
							bundle);
				}
			}
		}
	}

	/**
	 * Plays a voice message. A received clip without a local file is first downloaded on a worker
	 * thread and then played from the handler.
	 */
	class MsgYuyinBodyListener implements View.OnClickListener {
		private Msg msg;
		private int position;
		private ImageView weidu, yuyin;

		public MsgYuyinBodyListener(final int position, ImageView weidu,
				ImageView yuyin) {
			this.msg = listItems.get(position);
			this.position = position;
			this.weidu = weidu;
			this.yuyin = yuyin;
		}

		@Override
		public void onClick(View v) {
			Log.d("userID", "position:" + position);
			Log.d("isFrom", "isFrom:" + msg.isFrom);
			if ("y".equals(msg.isFrom)) {// 别人发过来的消息
				// A non-empty filepath means the clip is already local, so it plays at once.
				if (msg.filepath != null && !msg.filepath.equals("")) {
					weidu.setVisibility(View.GONE);
					// Any running clip's animation is stopped and its icon reset to the left still
					// image before the tapped icon gets its animated background.
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
						if (mLastView != null) {
							mLastView
									.setBackgroundResource(R.drawable.yuyin_left);
						}
					}
					yuyin.setBackgroundResource(R.anim.animationleft_list);
					animationDrawable = (AnimationDrawable) yuyin
							.getBackground();
					playMusic(msg.filepath, yuyin, position, msg.isFrom);
					msg.isRead = "y";
					String mid = msg.id;
					// The local path and the read flag are stored through MsgManager so the unread
					// marker stays hidden after the list is rebuilt.
					MsgManager.getInstance(context).updateMsgFile(msg.id,
							msg.filepath);
					MsgManager.getInstance(context).updateMsg(mid, "y");

				} else {
					if (NetworkUtils.isNetworkAvailable(context)) {
						// downloadFile runs off the UI thread; its result, possibly null, goes to
						// the handler as message.obj.
						new Thread() {
							@Override
							public void run() {
								super.run();
								String localUrl = fileUtils.downloadFile(uid,
										Global.baseURL + msg.msgtext, ".amr");
								Message message = handler.obtainMessage();
								message.obj = localUrl;
								handler.sendMessage(message);
							}

						}.start();
					} else {
						CommonTools.showToast(context, "下载失败!");
					}
				}
			} else {
				// Sent clips are played straight from msg.filepath with no download step; an empty
				// path makes playMusic fail and reset the icon.
				weidu.setVisibility(View.GONE);
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
					if (mLastView != null) {
						mLastView.setBackgroundResource(R.drawable.yuyin_right);
					}
				}
				yuyin.setBackgroundResource(R.anim.animationright_list);
				animationDrawable = (AnimationDrawable) yuyin.getBackground();
				playMusic(msg.filepath, yuyin, position, msg.isFrom);
				msg.isRead = "y";
				String mid = msg.id;
				MsgManager.getInstance(context).updateMsg(mid, "y");
			}
		}

		/**
		 * Handler() binds to the looper of the thread that creates it. The listener is built in
		 * getView on the UI thread, so handleMessage runs there and can touch views.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				String localUrl = (String) message.obj;
				// A null or empty path from the download shows the failure toast, and the row
				// stays unread.
				if (localUrl != null && !localUrl.equals("")) {
					weidu.setVisibility(View.GONE);
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
						if (mLastView != null) {
							mLastView
									.setBackgroundResource(R.drawable.yuyin_left);
						}
					}
					yuyin.setBackgroundResource(R.anim.animationleft_list);
					animationDrawable = (AnimationDrawable) yuyin
							.getBackground();
					playMusic(localUrl, yuyin, position, msg.isFrom);
					msg.isRead = "y";
					String mid = msg.id;
					MsgManager.getInstance(context).updateMsgFile(msg.id,
							localUrl);
					// Storing the path on the in-memory Msg lets the next tap take the local
					// branch without downloading again.
					msg.filepath = localUrl;
					MsgManager.getInstance(context).updateMsg(mid, "y");
				} else {
					CommonTools.showToast(context, "下载失败!");
				}
			}
		};
	}

	/**
	 * Left text rows fill username but not fail; right text rows fill fail but not username.
	 */
	static class TextMsgHolder {
		SvgImageView user_iocn;
		TextView tv_chatcontent;
		TextView tv_sendtime;
		ImageView fail;
		TextView username;
	}

	/**
	 * progressBar1 and fail are looked up only in the right layout, and username only in the left
	 * one.
	 */
	static class ImageMsgHolder {
		SvgImageView user_iocn;
		ImageView pic_msg;
		TextView tv_sendtime;
		ProgressBar progressBar;
		ProgressBar progressBar1;
		RelativeLayout onclicklin;
		ImageView fail;
		TextView username;
	}

	/**
	 * progressBar and fail are looked up only in the right layout, and username only in the left
	 * one.
	 */
	static class YuyinMsgHolder {
		SvgImageView user_iocn;
		ImageView yuyin_msg;
		ImageView weidu;
		TextView tx_speechlength;
		TextView tv_sendtime;
		LinearLayout usena;
		LinearLayout onclicklin;
		ImageView fail;
		ProgressBar progressBar;
		TextView username;
	}
}
