/*
 * Binds a list of chat messages to six row layouts, split by sender (isFrom "y" goes left, any
 * other value goes right) and by msgtype (text, voice or image). getView picks the layout through
 * getItemViewType, reuses the holder cached in a recycled view's tag, and fills avatar, content
 * and a time label shown on the first row and after gaps over two minutes. It also attaches
 * per-row listeners that capture the message when the row is bound. Voice rows share one
 * MediaPlayer and one AnimationDrawable across the adapter, and mLastPosition, mLastView and
 * zuoyou remember the row last played so a second tap stops it and rebinding restores its
 * animation. Long presses are forwarded to the callback set through setOnItemClickListener, and
 * stopMediaplay lets the host halt playback.
 */
package com.dradalio.xiaoxin.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.manager.MsgManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.msg.MsgPhotoActivity;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.FileUtils;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.SmileyParser;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter over a caller-owned message list; addData appends to that same list, so the host still
 * has to notify the adapter after adding.
 */
public class ListViewMsgAdapter extends BaseAdapter {
	private ArrayList<Msg> listItems;// 存放数据的数组
	/**
	 * Holder fields are reassigned on every getView call and only hold the row currently being
	 * bound; each row keeps its own holder in its view tag.
	 */
	private TextMsgHolder textMsgHolder; // 文本信息
	private ImageMsgHolder imgMsgHolder; // 图片信息
	private YuyinMsgHolder yuyinMsgHolder;// 语音消息
	Context context;// 应用程序上下文对象
	int position1 = -1;
	private DisplayMetrics dm;
	/**
	 * Overwritten with the bound message at the start of each getView; listeners do not read it,
	 * they fetch their message from listItems when constructed.
	 */
	Msg msg=null;

	private SmileyParser smileyParser;
	/**
	 * One player for the whole list, so starting a clip in one row stops any clip playing in
	 * another.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();// 语音播放
	/**
	 * Must equal the number of TYPE_ constants (0 to 5), because ListView keeps one recycle pool
	 * per type index.
	 */
	private final int ITEM_TYPE_COUNTS = 6;
	private final int TYPE_TEXTMSG_LEFT = 0;// 来自对方文本
	private final int TYPE_IMGMSG_LEFT = 1;// 来自对方图片
	private final int TYPE_TEXTMSG_RIGHT = 2;// 来自自己文本
	private final int TYPE_IMGMSG_RIGHT = 3;// 来自自己图片
	private final int TYPE_YUYINMSG_LEFT = 4;
	private final int TYPE_YUYINMSG_RIGHT = 5;
	private String myIcon = "";
	private String fidIcon = "";
	/**
	 * Holds dm.widthPixels, the display width in pixels, which getView uses to size voice bubbles.
	 */
	private int windwowheight;
	protected LinearLayout add_class;// 添加成员
	protected LinearLayout add_goodfriend;// 添加成员
	protected Dialog dialog;
	View menuPopView;// 菜单视图
	private FileUtils fileUtils = new FileUtils();;
	/**
	 * Replaced by the drawable of whichever voice row was tapped or rebound last; playMusic,
	 * stopMediaplay and the completion callbacks all stop or start this one instance.
	 */
	private AnimationDrawable animationDrawable = new AnimationDrawable();;
	/**
	 * Position of the voice row last passed to playMusic; -1 until the first play, so no row shows
	 * a running animation at first.
	 */
	private int mLastPosition = -1;
	private ImageView mLastView;
	/**
	 * Peer profile loaded in the constructor; it stays null when Global.fid is empty, and the icon
	 * and image listeners then depend on it.
	 */
	private User user;
	/**
	 * isFrom flag of the last played message; "y" restores the left still icon on mLastView,
	 * anything else the right one.
	 */
	private String zuoyou = "";
	private String uid = "";
	private final Linkify.TransformFilter linkSchemeFilter = new Linkify.TransformFilter() {
		@Override
		public String transformUrl(Matcher match, String url) {
			return url.startsWith("www") ? "http://" + url : url;
		}
	};

	/**
	 * Reads the user id, own avatar and display metrics once; handler and currentListItem are
	 * accepted but not stored.
	 */
	public ListViewMsgAdapter(Context context, ArrayList<Msg> listItems,
			int currentListItem, Handler handler) {
		this.context = context;
		this.listItems = listItems;
		dm = new DisplayMetrics();
		uid = UserPreference.getInstance(context).getUid();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		windwowheight = dm.widthPixels;
		smileyParser = new SmileyParser(context);
		myIcon = UserPreference.getInstance(context).getAvatar();
		// With Global.fid empty, fidIcon stays "" and user stays null, so incoming avatars fall
		// back to the placeholder in displayImg.
		if (!Global.fid.equals("")) {
			user = UserInfoManager.getInstance(context).getSingleUser(
					Global.fid, uid, "2");
			fidIcon = user.userImageUrl;
		}
	}

	public void addData(Msg msg) {
		listItems.add(msg);
	}

  /**
   * The row count follows the live list, so addData changes it immediately.
   */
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
	 * isFrom "y" selects a left layout; msgtype "0" is text, "2" is voice, and every other
	 * msgtype, including unknown ones, is treated as an image. For example isFrom "n" with msgtype
	 * "2" gives TYPE_YUYINMSG_RIGHT (5).
	 */
	@Override
	public int getItemViewType(int position) {
		if ("y"
				.equals(listItems.get(position).isFrom)) {
			if ((listItems.get(position)).msgtype
					.equals("0")) {
				return TYPE_TEXTMSG_LEFT;
			} else if ((listItems.get(position)).msgtype
					.equals("2")) {
				return TYPE_YUYINMSG_LEFT;
			} else {
				return TYPE_IMGMSG_LEFT;
			}
		} else {
			if (listItems.get(position).msgtype
					.equals("0")) {
				return TYPE_TEXTMSG_RIGHT;
			} else if (listItems.get(position).msgtype
					.equals("2")) {
				return TYPE_YUYINMSG_RIGHT;
			} else {
				return TYPE_IMGMSG_RIGHT;
			}
		}
	}

	/**
	 * Six types lets ListView hand getView only a convertView inflated for the same type, so the
	 * holder cast from its tag matches.
	 */
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNTS;
	}

	/**
	 * 两个时间之间相隔的秒数
	 */
	public long getRelativeTime(String beforetime, String aftertime) {
		// Parses both stamps as yyyy-MM-dd HH:mm:ss and returns the difference in whole seconds,
		// truncated by integer division; on the same day, 10:00:00 and 10:02:30 give 150. A
		// negative result means aftertime is earlier.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date beforeDate = null;
		Date afterDate = null;
		try {
			beforeDate = sdf.parse(beforetime);
			afterDate = sdf.parse(aftertime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (afterDate.getTime() - beforeDate.getTime()) / 1000;
	}

	/**
	 * Each type branch inflates its layout and caches its views in a holder only when convertView
	 * is null, then always rebinds content, visibility and listeners, because a recycled view
	 * still carries the previous row's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int Type = getItemViewType(position);
		 msg = listItems.get(position);

		if (Type == TYPE_TEXTMSG_LEFT) {
			// A recycled view of this type already has a TextMsgHolder in its tag, so only a fresh
			// view needs inflating and lookups.
			if (convertView == null) {
				textMsgHolder = new TextMsgHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_chatting_item_left, null);
				textMsgHolder.user_iocn = (SvgImageView) convertView
						.findViewById(R.id.user_iocn);
				textMsgHolder.tv_chatcontent = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				textMsgHolder.tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				convertView.setTag(textMsgHolder);
			} else {
				textMsgHolder = (TextMsgHolder) convertView.getTag();
			}
			// Smiley spans are applied first, then Linkify adds URL spans on top of the same text.
			textMsgHolder.tv_chatcontent.setText(smileyParser
					.replace(listItems
									.get(position).msgtext));
			Pattern wikiWordMatcherleft = Pattern
					.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,3})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)");
			Linkify.addLinks(textMsgHolder.tv_chatcontent, wikiWordMatcherleft,
					"", null, linkSchemeFilter);
			displayImg(fidIcon, textMsgHolder.user_iocn);
			textMsgHolder.tv_chatcontent.setCursorVisible(false);
			// The first row always shows its time; later rows show it only when more than 120
			// seconds passed since the previous row, e.g. a gap of 150 s shows the label and 60 s
			// hides it with GONE so it takes no space.
			if (position == 0) {
				textMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				textMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(
						listItems
								.get(position - 1).datetime,
						listItems
								.get(position).datetime) > 2 * 60) {
					textMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
					textMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					textMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}
			// Type 0 tells the long-press callback this is a text row; the whole row view is
			// passed along with it.
			textMsgHolder.tv_chatcontent.setOnLongClickListener(new MsgTextOperationlistener(position, convertView, 0));
			textMsgHolder.user_iocn.setOnClickListener(new UserIconListener(position));
		} else if (Type == TYPE_IMGMSG_LEFT) {
			if (convertView == null) {
				imgMsgHolder = new ImageMsgHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_chatting_imgitem_left, null);
				imgMsgHolder.user_iocn = (SvgImageView) convertView
						.findViewById(R.id.user_iocn);
				imgMsgHolder.pic_msg = (ImageView) convertView
						.findViewById(R.id.pic_msg);
				imgMsgHolder.tv_sendtime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				imgMsgHolder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress);
				imgMsgHolder.onclicklin = (RelativeLayout) convertView
						.findViewById(R.id.onclicklin);
				convertView.setTag(imgMsgHolder);
				
			} else {
				imgMsgHolder = (ImageMsgHolder) convertView.getTag();
			}
			displayImg(fidIcon, imgMsgHolder.user_iocn);
			// Image messages keep a server-relative path in msgtext, loaded under Global.baseURL
			// with the row's progress bar.
			LoadingImgUtil.loadimg(Global.baseURL + msg.msgtext,
					imgMsgHolder.pic_msg, imgMsgHolder.progressBar, true);
			// Same two-minute rule for showing the time label as in the text rows.
			if (position == 0) {
				imgMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				imgMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(
						listItems
								.get(position - 1).datetime,
						listItems
								.get(position).datetime) > 2 * 60) {
					imgMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
					imgMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					imgMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}
			// Long press on the image area reports type 1; a short tap opens the photo viewer
			// through MsgImgBodyListener.
			imgMsgHolder.onclicklin.setOnLongClickListener(new MsgTextOperationlistener(position, convertView, 1));
			imgMsgHolder.onclicklin.setOnClickListener(new MsgImgBodyListener(position));
			imgMsgHolder.user_iocn.setOnClickListener(new UserIconListener(position));
		} else if (Type == TYPE_TEXTMSG_RIGHT) {
			if (convertView == null) {
				textMsgHolder = new TextMsgHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_chatting_item_right, null);
				textMsgHolder.user_iocn = (SvgImageView) convertView.findViewById(R.id.user_iocn);
				textMsgHolder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				textMsgHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				textMsgHolder.fail = (ImageView) convertView.findViewById(R.id.fail);
				convertView.setTag(textMsgHolder);
			} else {
				textMsgHolder = (TextMsgHolder) convertView.getTag();
			}
			displayImg(myIcon, textMsgHolder.user_iocn);
			// For outgoing text the marker "f-ai-l" is checked in filepath, while the image and
			// voice rows check msgtext.
			if (msg.filepath != null && msg.filepath.equals("f-ai-l")) {
				textMsgHolder.fail.setVisibility(View.VISIBLE);
			} else {
				textMsgHolder.fail.setVisibility(View.GONE);
			}
			textMsgHolder.tv_chatcontent.setText(smileyParser.replace(listItems.get(position).msgtext));
			Pattern wikiWordMatcherright = Pattern.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,3})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)");
			Linkify.addLinks(textMsgHolder.tv_chatcontent, wikiWordMatcherright, "", null, linkSchemeFilter);
			textMsgHolder.tv_chatcontent.setCursorVisible(false);
			textMsgHolder.tv_chatcontent.setOnLongClickListener(new MsgTextOperationlistener(position, convertView, 0));
			textMsgHolder.user_iocn.setOnClickListener(new UserIconListener(position));
			if (position == 0) {
				textMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				textMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(listItems
								.get(position - 1).datetime,listItems
								.get(position).datetime) > 2 * 60) {
					textMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
					textMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					textMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}
		} else if (Type == TYPE_IMGMSG_RIGHT) {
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
			// progressBar1 tracks isLoadOver, separately from progressBar, which follows the image
			// download.
			if (msg.isLoadOver) {
				imgMsgHolder.progressBar1.setVisibility(View.GONE);
			} else {
				imgMsgHolder.progressBar1.setVisibility(View.VISIBLE);
			}

			displayImg(myIcon, imgMsgHolder.user_iocn);
			// With the marker in msgtext there is no server path to load, so the picture is
			// decoded from the local filepath instead and the load progress is hidden.
			if (msg.msgtext != null && msg.msgtext.equals("f-ai-l")) {
				imgMsgHolder.fail.setVisibility(View.VISIBLE);
				imgMsgHolder.progressBar.setVisibility(View.GONE);
				Bitmap bitmap = BitmapFactory.decodeFile(msg.filepath);
				imgMsgHolder.pic_msg.setImageBitmap(bitmap);
			} else {
				imgMsgHolder.progressBar.setVisibility(View.VISIBLE);
				imgMsgHolder.fail.setVisibility(View.GONE);
				LoadingImgUtil.loadimg(Global.baseURL + msg.msgtext,
						imgMsgHolder.pic_msg, imgMsgHolder.progressBar, true);
			}

			if (position == 0) {
				imgMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				imgMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(
						listItems
								.get(position - 1).datetime,
						listItems
								.get(position).datetime) > 2 * 60) {
					imgMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
					imgMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					imgMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}

			imgMsgHolder.onclicklin.setOnLongClickListener(new MsgTextOperationlistener(position, convertView, 1));
			imgMsgHolder.onclicklin.setOnClickListener(new MsgImgBodyListener(position));
			imgMsgHolder.user_iocn.setOnClickListener(new UserIconListener(position));
		} else if (Type == TYPE_YUYINMSG_LEFT) {
			if (convertView == null) {
				yuyinMsgHolder = new YuyinMsgHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_chatting_yuyinitem_left, null);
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
				convertView.setTag(yuyinMsgHolder);
			} else {
				yuyinMsgHolder = (YuyinMsgHolder) convertView.getTag();
			}

			// Only isRead "n" shows the unread dot; null or any other value hides it.
			if ("n".equals(msg.isRead)) {
				yuyinMsgHolder.weidu.setVisibility(View.VISIBLE);
			} else {
				yuyinMsgHolder.weidu.setVisibility(View.GONE);
			}

			// Recycled views lose their running animation, so only the row matching mLastPosition
			// gets the animated background back, and only while the shared drawable is still
			// running; the new drawable then replaces the shared one.
			if (mLastPosition != position) {
				yuyinMsgHolder.yuyin_msg
						.setBackgroundResource(R.drawable.yuyin_left);
			} else {
				if (animationDrawable.isRunning()) {
					yuyinMsgHolder.yuyin_msg
							.setBackgroundResource(R.anim.animationleft_list);
					animationDrawable = (AnimationDrawable) yuyinMsgHolder.yuyin_msg
							.getBackground();
					animationDrawable.start();
				} else {
					yuyinMsgHolder.yuyin_msg
							.setBackgroundResource(R.drawable.yuyin_left);
				}
			}

			displayImg(fidIcon, yuyinMsgHolder.user_iocn);
			// The length is shown followed by two single quotes, e.g. 5 becomes 5''.
			yuyinMsgHolder.tx_speechlength.setText(msg.speechlength + "''");

			if (position == 0) {
				yuyinMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				yuyinMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(
						listItems
								.get(position - 1).datetime,
						listItems
								.get(position).datetime) > 2 * 60) {
					yuyinMsgHolder.tv_sendtime
							.setText(getRelativeTime(msg.datetime));
					yuyinMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					yuyinMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}

			// Bubble width is one fifth of the screen plus width/135 per unit of speechlength, in
			// integer math; at 1080 px and a length of 10: 216 + 8 * 10 = 296 px.
			LinearLayout.LayoutParams lpleft = new LinearLayout.LayoutParams(
					windwowheight * 1 / 5 + windwowheight * 1 / 135
							* (int) msg.speechlength,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			yuyinMsgHolder.onclicklin.setLayoutParams(lpleft);

			yuyinMsgHolder.onclicklin
					.setOnLongClickListener(new MsgTextOperationlistener(
							position, convertView, 2));

			// The listener keeps this binding's unread dot and icon views, so a tap updates them
			// directly.
			yuyinMsgHolder.onclicklin.setOnClickListener(new MsgYuyinBodyListener(
					position, yuyinMsgHolder.weidu, yuyinMsgHolder.yuyin_msg));

			yuyinMsgHolder.user_iocn
					.setOnClickListener(new UserIconListener(position));

		} else if (Type == TYPE_YUYINMSG_RIGHT) {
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
			// Outgoing voice rows show their progress bar until isLoadOver is set.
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
			// Same animation restore as the left voice row, using the right-facing drawables.
			if (mLastPosition != position) {
				yuyinMsgHolder.yuyin_msg
						.setBackgroundResource(R.drawable.yuyin_right);
			} else {
				if (animationDrawable.isRunning()) {
					yuyinMsgHolder.yuyin_msg
							.setBackgroundResource(R.anim.animationright_list);
					animationDrawable = (AnimationDrawable) yuyinMsgHolder.yuyin_msg
							.getBackground();
					animationDrawable.start();
				} else {
					yuyinMsgHolder.yuyin_msg
							.setBackgroundResource(R.drawable.yuyin_right);
				}
			}

			displayImg(myIcon, yuyinMsgHolder.user_iocn);
			yuyinMsgHolder.tx_speechlength.setText(msg.speechlength+ "''");

			if (position == 0) {
				yuyinMsgHolder.tv_sendtime.setText(getRelativeTime(msg.datetime));
				yuyinMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
			} else {
				if (getRelativeTime(
						listItems
								.get(position - 1).datetime,
						listItems
								.get(position).datetime) > 2 * 60) {
					yuyinMsgHolder.tv_sendtime
							.setText(getRelativeTime(msg.datetime));
					yuyinMsgHolder.tv_sendtime.setVisibility(View.VISIBLE);
				} else {
					yuyinMsgHolder.tv_sendtime.setVisibility(View.GONE);
				}
			}
			LinearLayout.LayoutParams lpringht = new LinearLayout.LayoutParams(
					windwowheight * 1 / 5 + windwowheight * 1 / 135
							* (int) msg.speechlength,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			yuyinMsgHolder.onclicklin.setLayoutParams(lpringht);

			yuyinMsgHolder.onclicklin
					.setOnLongClickListener(new MsgTextOperationlistener(
							position, convertView, 2));

			yuyinMsgHolder.onclicklin.setOnClickListener(new MsgYuyinBodyListener(
					position, yuyinMsgHolder.weidu, yuyinMsgHolder.yuyin_msg));
			yuyinMsgHolder.user_iocn
					.setOnClickListener(new UserIconListener(position));
		}
		// convertView is never null here because every one of the six types has a branch that
		// inflates it.
		return convertView;
	}

	/**
	 * Formats a stamp through DateUtils with minute resolution, switching to a date form beyond a
	 * week. If parsing fails, s stays 0 and that instant is formatted.
	 */
	public CharSequence getRelativeTime(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date;
		long s=0;
		CharSequence tsStr="";
		try {
			date = simpleDateFormat.parse(time);
			s = date.getTime();
			} catch (ParseException e) {
			e.printStackTrace();
		}
		tsStr = DateUtils.getRelativeDateTimeString(context, s, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
		try {
			// A string such as "0 分钟前，14:05" (11 chars, starting with "0 分钟") is cut after the
			// last full-width comma to "14:05"; without a comma it is cut after the last "前".
			// Longer gaps pass through unchanged.
			if(tsStr.toString().length()>7){
				if(tsStr.toString().substring(0, 4).equals("0 分钟")){
					if(tsStr.toString().contains("，")){
						tsStr=tsStr.toString().substring(tsStr.toString().lastIndexOf("，")+1);
					}else{
						tsStr=tsStr.toString().substring(tsStr.toString().lastIndexOf("前")+1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tsStr;
	}

	/**
	 * A null or empty avatar path shows the falseimg placeholder; otherwise the image is loaded
	 * from Global.baseURL with no progress bar.
	 */
	private void displayImg(String face, ImageView user_iocn) {
		if (face != null && !face.equals("")) {
			LoadingImgUtil.loadimg(Global.baseURL + face, user_iocn, null,
					false);
		} else {
			user_iocn.setImageResource(R.drawable.falseimg);
		}
	}

	/**
	 * 播放语音
	 */
	private void playMusic(String name, ImageView yuyin, int position,
			String flag) {
		// Callers must have set the tapped view's animated background and copied its drawable into
		// animationDrawable first, because this method starts that shared drawable.
		try {
			// A different row: any current clip is stopped and the old row's still icon restored
			// before the new file plays.
			if (mLastPosition != position) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					if (mLastView != null) {
						if (zuoyou.equals("y")) {
							mLastView.setBackgroundResource(R.drawable.yuyin_left);
						} else {
							mLastView.setBackgroundResource(R.drawable.yuyin_right);
						}
					}
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}

				}
				// Starts the drawable the caller just took from the tapped view; the old one was
				// stopped above if it was running.
				animationDrawable.start();
				// reset is required before setDataSource, since the player may hold a finished or
				// stopped clip; prepare runs synchronously on the calling thread.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(name);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
	
				// Each play installs a fresh completion listener that stops the shared animation
				// and restores the still icon of mLastView.
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								animationDrawable.stop();
								if (mLastView != null) {
									if (zuoyou.equals("y")) {
										mLastView.setBackgroundResource(R.drawable.yuyin_left);
									} else {
										mLastView.setBackgroundResource(R.drawable.yuyin_right);
									}
								}
							}
						});

				// Recorded last, so when anything above throws, the previous row stays the current
				// one.
				mLastView = yuyin;
				mLastPosition = position;
				zuoyou = flag;
			} else {
				// Same row tapped while playing acts as a stop toggle; tapped after it finished,
				// the clip plays again from the start.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					if (mLastView != null) {
						if(zuoyou.equals("y")){
							mLastView.setBackgroundResource(R.drawable.yuyin_left);
						}else{
							mLastView.setBackgroundResource(R.drawable.yuyin_right);
						}
					}
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
					mLastView = yuyin;
					mLastPosition = position;
					zuoyou = flag;
				} else {
					animationDrawable.start();
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(name);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
		
					mMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									animationDrawable.stop();
									if (mLastView != null) {
										if(flag.equals("y")){
											mLastView.setBackgroundResource(R.drawable.yuyin_left);
										}else{
											mLastView.setBackgroundResource(R.drawable.yuyin_right);
										}
									}
								}
							});

					mLastView = yuyin;
					mLastPosition = position;
					zuoyou = flag;
				}
			}
		} catch (Exception e) {
			// Playback failures are printed, and the tapped row's animation is stopped and its
			// still icon restored.
			e.printStackTrace();
			animationDrawable.stop();
			yuyin.setBackgroundResource("y".equals(flag) ? R.drawable.yuyin_left : R.drawable.yuyin_right);
		}

	}

	 /**
	  * Null until setOnItemClickListener is called; long presses are ignored until then.
	  */
	 private OnItemLongClickListener longClickListener;// 长按监听

	/**
	 * 消息长按监听
	 */
	public interface OnItemLongClickListener {
		/**
		 * operationType is 0 for text, 1 for image and 2 for voice, matching what getView passes
		 * to MsgTextOperationlistener.
		 */
		void onItemClick(Msg msg, View view, int position, int operationType);
	}
	
	/**
	 * fail is only found in the right text layout, so it is null in holders of left text rows.
	 */
	static class TextMsgHolder {
		SvgImageView user_iocn;
		TextView tv_sendtime;
		TextView tv_chatcontent;
		ImageView fail;
	}

	/**
	 * progressBar1 and fail are looked up only for right image rows.
	 */
	static class ImageMsgHolder {
		SvgImageView user_iocn;
		ImageView pic_msg;
		ProgressBar progressBar;
		ProgressBar progressBar1;
		TextView tv_sendtime;
		RelativeLayout onclicklin;
		ImageView fail;
	}

	/**
	 * progressBar and fail are looked up only for right voice rows; weidu exists in both.
	 */
	static class YuyinMsgHolder {
		SvgImageView user_iocn;
		ImageView yuyin_msg;
		ImageView weidu;
		TextView tx_speechlength;
		TextView tv_sendtime;
		ProgressBar progressBar;
		LinearLayout onclicklin;
		ImageView fail;
	}

	/**
	 * Always resets the player, even when idle; mLastPosition and mLastView are left unchanged.
	 */
	public void stopMediaplay() {// 停止聊天信息中的音频
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
	}

	/**
	 * Holds the message, position and row view fixed when the row was bound and hands them to the
	 * registered callback.
	 */
	class MsgTextOperationlistener implements View.OnLongClickListener {
		private Msg msg;
		private int position;
		private int operationType;// 0 文本 1 图片 2 语音
		private View textview;

		public MsgTextOperationlistener(int position, View view,
				int operationType) {
			this.msg = listItems.get(position);
			this.position = position;
			textview = view;
			this.operationType = operationType;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returns true in every case, so the long press is consumed even with no callback set.
			if (longClickListener != null) {
				longClickListener.onItemClick(msg, textview, position,
						operationType);
			}
			return true;
		}
	}

	/**
	 * Only incoming messages open the profile, and only when user was loaded; taps on your own
	 * avatar do nothing.
	 */
	class UserIconListener implements View.OnClickListener {

		private Msg msg;
		private int position;

		public UserIconListener(int position) {
			this.msg = listItems.get(position);
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Log.d("userID", "position:" + position);
			Log.d("isFrom", "isFrom:" + msg.isFrom);
			if ("y".equals(msg.isFrom)) {
				if (user != null) {

					Bundle bundle = new Bundle();
					// The shared user object is passed, not one taken from the message, since the
					// chat has a single peer.
					bundle.putSerializable("user", user);
					Utils.startActivity(context, FriendDetailActivity.class,
							bundle);
				}
			}
		}
	}

	/**
	 * Plays a voice message on tap, downloading an incoming clip first when no local file path is
	 * stored.
	 */
	class MsgYuyinBodyListener implements View.OnClickListener {

		private Msg msg;
		private int position;
		private ImageView weidu;
		private ImageView yuyin;

		public MsgYuyinBodyListener(int position, ImageView weidu,
				ImageView yuyin) {
			this.msg = listItems.get(position);
			this.position = position;
			this.weidu=weidu;
			this.yuyin=yuyin;
		}

		@Override
		public void onClick(View v) {
			Log.d("userID", "position:" + position);
			Log.d("isFrom", "isFrom:" + msg.isFrom);
			// An incoming clip with a local path plays right away and is marked read both in
			// memory and through MsgManager.
			if ("y".equals(msg.isFrom)) {
				if (msg.filepath != null && !msg.filepath.equals("")) {
					weidu.setVisibility(View.GONE);
					// Any running animation is stopped and the last row reset to the left icon
					// before the new drawable is taken.
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
						
						if (mLastView != null) {
							mLastView
									.setBackgroundResource(R.drawable.yuyin_left);
						}
					}
					// The background must be set before getBackground so animationDrawable points
					// at this row's animation when playMusic starts it.
					yuyin.setBackgroundResource(R.anim.animationleft_list);
					animationDrawable = (AnimationDrawable) yuyin
							.getBackground();

					playMusic(msg.filepath, yuyin, position,
							msg.isFrom);
					msg.isRead = "y";
					
					String id=msg.id;
					MsgManager.getInstance(context).updateMsgFile(msg.id, msg.filepath);
					MsgManager.getInstance(context).updateMsg(id, "y");
					
				} else {
					// Without a network no download is attempted and a toast is shown instead.
					if (NetworkUtils.isNetworkAvailable(context)) {
						new Thread() {
							@Override
							public void run() {
								super.run();
								// The download runs off the main thread; its path, or null or
								// empty on failure, is posted to the handler below.
								String localUrl = fileUtils.downloadFile(
										uid, Global.baseURL + msg.msgtext,
										".amr");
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
				// Outgoing clips always play straight from filepath; only the read flag is
				// persisted.
				weidu.setVisibility(View.GONE);
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
					if (mLastView != null) {
						mLastView.setBackgroundResource(R.drawable.yuyin_right);
					}
				}
				yuyin.setBackgroundResource(R.anim.animationright_list);
				animationDrawable = (AnimationDrawable) yuyin
						.getBackground();

				playMusic(msg.filepath, yuyin, position,
						msg.isFrom);
				msg.isRead = "y";
				String id=msg.id;
				MsgManager.getInstance(context).updateMsg(id, "y");
			}
		}

		/**
		 * Created together with the listener during getView, so handleMessage runs on the main
		 * thread and can touch views.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg1) {
				super.handleMessage(msg1);
				String localUrl = (String) msg1.obj;
				// A null or empty path is taken as a failed download: a toast is shown and nothing
				// plays.
				if (localUrl == null || localUrl.equals("")) {
					CommonTools.showToast(context, "下载失败!");
					return;
				} else {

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
					String id=msg.id;
					// The path is saved through MsgManager and on the message, so the next tap
					// takes the local branch with no download.
					MsgManager.getInstance(context).updateMsgFile(msg.id, localUrl);
					msg.filepath = localUrl;
					MsgManager.getInstance(context).updateMsg(id, "y");
				}
			}
		};
	}
	
	class MsgImgBodyListener implements View.OnClickListener {
		private Msg msg;
		private int position;

		/**
		 * The message is fixed when the row is bound; its msgtext is used to find the starting
		 * picture.
		 */
		public MsgImgBodyListener(int position) {
			this.msg = listItems.get(position);
			this.position = position;

		}

		@Override
		public void onClick(View v) {
			try {
				// Loads the picture messages for the peer and the current user; any exception,
				// e.g. from that lookup, ends the tap without opening the viewer.
				ArrayList<Msg> msgpics = MsgManager.getInstance(context).getMsgPhotoList(1,user.userId,uid);
				StringBuffer stringBuffer = new StringBuffer();
				int i = 0;
				// Joins every path with a trailing ";", e.g. a, b, c become "a;b;c;". The index of
				// the tapped picture is kept, with the last match winning and 0 used when none
				// match.
				for (int a = 0; a < msgpics.size(); a++) {
					stringBuffer.append(msgpics.get(a).msgtext + ";");
					if (msg.msgtext.equals(msgpics.get(a).msgtext)) {
						i = a;
					}

				}
				Bundle b = new Bundle();
				b.putInt("ID", i);
				b.putString("pics", stringBuffer.toString());
				Utils.startActivity(context,
						MsgPhotoActivity.class, b);
			} catch (Exception e) {
			}

		}
	}
	 
 	/**
 	 * listView长按事件
 	 */
	public void setOnItemClickListener(OnItemLongClickListener listItems) {

		// Stores the callback used by MsgTextOperationlistener; the parameter name aside, it does
		// not touch the message list.
		this.longClickListener = listItems;
	}
}
