/*
 * Shows one friends-circle post, passed in as the serialized "user" extra, together with its likes
 * and comments. The user can like or unlike the post, post comments or replies, copy or delete
 * comments, view its pictures and open the poster's profile. Most successful server responses, and
 * the worker thread that sizes a single picture, post a Message to mHandler, whose what code (0
 * refresh, 1 like toggled, 2 comment added, 3 comment deleted, 4 single-image size) selects the UI
 * update. The like and comment lists handed to the two adapters are the fields izanList and
 * commentlist, so every update changes them in place and then notifies the adapter. Leaving by the
 * back key or the header's left button returns result code 20 with the shown counts and the like
 * state.
 */
package com.dradalio.xiaoxin.found;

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
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.DynamicDeatilCommentAdapter;
import com.dradalio.xiaoxin.adapter.DynamicDeatilIZanImageAdapter;
import com.dradalio.xiaoxin.adapter.FacesAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.exiaoxin.ClazzPhotoActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.DynamicComment;
import com.dradalio.xiaoxin.model.DynamicDetails;
import com.dradalio.xiaoxin.model.FriendsCricleListUser;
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
import com.dradalio.xiaoxin.util.SmileyParser;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.HeaderLayout;
import com.dradalio.xiaoxin.view.MTextView;
import com.dradalio.xiaoxin.view.NoScrollGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 说明：动态详情的评论和点赞
 * 
 */
@SuppressLint({ "ClickableViewAccessibility", "ShowToast", "ViewHolder" })
public class FriendsCricleDynamicDetailsActivity extends BaseActivity
		implements OnClickListener {
	// Page name reported to the analytics agent, paired between onPageStart in onResume and
	// onPageEnd in onPause.
	private final String mPageName = "FriendsCricleDynamicDetailsActivity";
	// Set by the avatar click handler to whether the poster's id is in the stored friend id list;
	// read later in the search response to choose between the friend-detail and add-friend
	// screens.
	protected boolean add_flag;
	private HeaderLayout headerLayout;
	// Static, and loaded from the intent in initView; holds the poster id, picture list, counts
	// and the isFavourite flag ("0" not liked), which the like request flips and the back handlers
	// return to the caller.
	public static FriendsCricleListUser fCListuser;
	// Latest parsed server response for this post, replaced in handler case 0 on each refresh.
	private DynamicDetails dynamicDetails;
	// 头部布局控件定义
	private View header;
	private NineGridlayout nineGrid;
	private CustomImageView imageOne;
	private SvgImageView usericon;
	private TextView username;
	private MTextView content;
	private TextView zannum;
	private TextView commentnum;
	private TextView clazzname;
	private TextView time;
	private ImageView zan;
	// Copied from fCListuser in initView and placed in every request URL, so requests only address
	// the right post once initView has run.
	private String eventId = "";
	private RelativeLayout rl_zan;
	private RelativeLayout zanzan;
	private ImageView line;

	// 点赞头像布局
	private NoScrollGridView grView;
	// 评论listView
	private ListView commentsListView;
	// 获取当前用户id
	private String uid = "";
	// 点赞集合存储
	private ArrayList<DynamicComment> izanList = new ArrayList<DynamicComment>();
	// Points at the like list of the latest server response; its entries are copied into izanList,
	// which is the list the avatar adapter actually holds.
	private ArrayList<DynamicComment> realTimedynamicIzanlist = new ArrayList<DynamicComment>();
	private DynamicDeatilIZanImageAdapter ddIZanAdapter;
	// 被回复评论者的名字
	private String parentCommentName = "";
	// Points at the comment list of the latest server response; its entries are copied into
	// commentlist, the list the comment adapter holds.
	private ArrayList<DynamicComment> realTimedynamicCommentlist = new ArrayList<DynamicComment>();
	// 评论集合存储
	private ArrayList<DynamicComment> commentlist = new ArrayList<DynamicComment>();
	// 评论适配器
	private DynamicDeatilCommentAdapter ddcommentAdapter;
	// 底部布局控件定义
	private EditText details_edittext;
	private Button send;
	// 表情控件定义
	private ImageButton cricle_face_btn;
	private FacesAdapter faceadapter;
	// The smiley panel shown in place of the soft keyboard while flag is true.
	private GridView gridView;
	// True while the smiley panel is shown; toggled by the face button and reset to false by
	// tapping the input box or sending a comment.
	private boolean flag = false;
	// A single Toast reused by toastShow, so a new message replaces the text of the one on screen
	// instead of queuing behind it.
	private Toast toasts = null;
	private boolean flagsend = false;
	// 表情包定义
	private SmileyParser smileyParser;
	// Smiley code strings from the default_smiley_texts array, indexed by the grid position tapped
	// in the smiley panel.
	private String[] smileyTexts;

	// Filled by getFaceID with the drawable id of each face, index i holding face number i + 1.
	int[] imageIds = new int[92];

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.friendscricle_dynamic_details);
		// Handler for results from network callbacks and the image-sizing thread; each case
		// changes views, so they all run through this handler rather than directly in the
		// background callback.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					dynamicDetails = (DynamicDetails) msg.obj;
					// Case 0 is a full refresh: the lists are emptied and refilled, not
					// reassigned, because the adapters keep references to izanList and
					// commentlist.
					realTimedynamicIzanlist.clear();
					realTimedynamicCommentlist.clear();
					izanList.clear();
					commentlist.clear();
					realTimedynamicIzanlist = dynamicDetails.izantList;
					realTimedynamicCommentlist = dynamicDetails.commentList;
					// With at least one like, the avatar row and divider are shown and the like
					// count is set to the number of likers; with none, both are hidden and the
					// count text is left as it was.
					if (realTimedynamicIzanlist.size() > 0) {
						zanzan.setVisibility(View.VISIBLE);
						line.setVisibility(View.VISIBLE);
						izanList.addAll(realTimedynamicIzanlist);
						zannum.setText(izanList.size() + "");
						ddIZanAdapter.notifyDataSetChanged();
					} else {
						zanzan.setVisibility(View.GONE);
						line.setVisibility(View.GONE);
					}
					if (realTimedynamicCommentlist.size() > 0) {
						commentlist.addAll(realTimedynamicCommentlist);
						commentnum.setText(commentlist.size() + "");
						ddcommentAdapter.notifyDataSetChanged();
						// The list count includes the header view, so count - 1 is the last
						// comment row; this scrolls to the newest comment.
						commentsListView
								.setSelection(commentsListView.getCount() - 1);
					}
					break;
				case 1:
					String isFavourite = (String) msg.obj;
					// Case 1 receives the like state after the server accepted the toggle: "0"
					// means the user just unliked, anything else means liked. Both the stored
					// count and the shown count are parsed as integers, so a non-numeric value
					// makes Integer.parseInt throw.
					if (isFavourite != null && !isFavourite.equals("")) {
						if (isFavourite.equals("0")) {
							fCListuser.favouriteNum = (Integer
									.parseInt(fCListuser.favouriteNum) - 1)
									+ "";
							zan.setBackgroundResource(R.drawable.zan);
							zannum.setText(((Integer.parseInt(zannum.getText()
									.toString())) - 1)
									+ "");
							// When the last like is removed, the first comment row (adapter
							// position 1, just below the header) gets the detail background. Its
							// child index is 1 minus the first visible position, e.g. 1 when the
							// list is at the top; getChildAt returns null when that row is
							// scrolled off, which the check below skips.
							if (fCListuser.favouriteNum.equals("0")) {
								View firstRow = commentsListView.getChildAt(1 - commentsListView.getFirstVisiblePosition());
								if (commentsListView.getCount() > 1 && firstRow != null) {
									firstRow
											.setBackgroundResource(
													R.drawable.detail);
								}
							}
						} else {
							zan.setBackgroundResource(R.drawable.new_commentpress);
							fCListuser.favouriteNum = (Integer
									.parseInt(fCListuser.favouriteNum) + 1)
									+ "";
							zannum.setText(((Integer.parseInt(zannum.getText()
									.toString())) + 1)
									+ "");
							// When the post gets its first like, the same first comment row
							// switches to the detail2 background.
							if (fCListuser.favouriteNum.equals("1")) {
								View firstRow = commentsListView.getChildAt(1 - commentsListView.getFirstVisiblePosition());
								if (commentsListView.getCount() > 1 && firstRow != null) {
									firstRow
											.setBackgroundResource(
													R.drawable.detail2);
								}
							}
						}

						// After the counts, the avatar list gains or loses the current user's
						// entry to match the new state.
						AddOrSubtractPraiseUIUpdate(
								UserPreference.getInstance(
										FriendsCricleDynamicDetailsActivity.this)
										.getUid(), isFavourite);
					}
					break;
				case 2:
					// Case 2 bumps the shown comment count and appends the comment carried in the
					// message.
					commentnum.setText((Integer.parseInt(commentnum.getText()
							.toString()) + 1)
							+ "");
					DynamicComment dynamic = (DynamicComment) msg.obj;
					if (dynamic != null) {
						AddOrDeleteCommentUIUpdate(dynamic, 0, 0);
					}
					break;
				case 3:
					// Case 3 lowers the shown comment count and removes the comment at the
					// commentlist index carried in the message (list position minus the header).
					commentnum.setText((Integer.parseInt(commentnum.getText()
							.toString()) - 1)
							+ "");
					int position = (Integer) msg.obj;
					AddOrDeleteCommentUIUpdate(null, 1, position);
					break;
				case 4:
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					// Case 4 applies the size computed by handlerOneImage on the UI thread and
					// loads the single picture into imageOne.
					android.view.ViewGroup.LayoutParams lp = (android.view.ViewGroup.LayoutParams) map
							.get("lp");
					final String picurl = (String) map.get("url");
					imageOne.setLayoutParams(lp);
					imageOne.setClickable(true);
					imageOne.setScaleType(ScaleType.CENTER_CROP);
					imageOne.setImageUrl(Global.baseURL + picurl);

					imageOne.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// Tapping the single picture opens the photo viewer at index 0 with
							// just that one URL.
							bundle.putInt("ID", 0);
							bundle.putString("pics", picurl);
							openActivity(ClazzPhotoActivity.class, bundle);
						}
					});
					break;
				}

			}
		};
		// uid must be set before initView, which starts the detail request and builds URLs from
		// it; findViewById must also run first because initView writes into the views it looks up.
		uid = UserPreference.getInstance(this).getUid();
		smileyParser = new SmileyParser(this);
		findViewById();
		initView();
	}

	// KeyDown事件触发，接受按下的按键值
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with result code 20 carrying the shown comment and like counts and
		// the like state; any other key gets the default handling.
		boolean flag = false;
		if (keyCode == event.KEYCODE_BACK) {// 判断按下的是否为返回键
			Intent data = new Intent();
			data.putExtra("commentNum", commentnum.getText().toString());
			data.putExtra("favouriteNum", zannum.getText().toString());
			data.putExtra("isFavourite", fCListuser.isFavourite);
			setResult(20, data);
			finish();// 关闭当前界面
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cricle_face_btn:

			// First tap hides the keyboard, shows the smiley panel and swaps the icon; the next
			// tap hides the panel and toggles the keyboard back on.
			if (!flag) {
				cricle_face_btn.setBackgroundResource(R.drawable.pencile_up);
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				flag = true;
				gridView.setVisibility(View.VISIBLE);

			} else {
				cricle_face_btn
						.setBackgroundResource(R.drawable.fance_backfround);
				flag = false;
				gridView.setVisibility(View.GONE);
				InputMethodManager imms = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imms.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 打开软键盘
			}
			break;
		case R.id.rl_zan:
			// Only sends the toggle request; the icon, counts and avatars change after the server
			// answers with 201.
			putAddOrSubtractPraise();
			break;
		case R.id.dynamic_details_edittext:
			// Tapping the input box closes the smiley panel so the panel and the keyboard are not
			// shown together.
			flag = false;
			cricle_face_btn.setBackgroundResource(R.drawable.fance_backfround);
			gridView.setVisibility(View.GONE);
			break;

		case R.id.dynamic_details_send:
			// flagsend blocks a second send while a comment request is in flight.
			if (!flagsend) {
				postDynamicComment();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 控件初始化
	 */
	@SuppressWarnings("deprecation")
	protected void findViewById() {
		headerLayout = (HeaderLayout) findViewById(R.id.top_layout_header);
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_LEFT_RIGHTBUTTON);
		// The header's top bar is given the full screen width in pixels, read from the default
		// display metrics.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthP = dm.widthPixels;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(widthP,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.set_top.setLayoutParams(param);
		headerLayout.setTilte("动态详情");
		// The header's left button returns the same result as the back key.
		headerLayout.setLeftClickListener(new HeaderLayout.onLeftButtonClickListener() {

			@Override
			public void onClick() {
				Intent data = new Intent();
				data.putExtra("commentNum", commentnum.getText().toString());
				data.putExtra("favouriteNum", zannum.getText().toString());
				data.putExtra("isFavourite", fCListuser.isFavourite);
				setResult(20, data);
				finish();
			}
		});
		headerLayout.leftButtoClickListener();

		// The post header is inflated on its own and added to the comment list in initView, which
		// puts it at list position 0 and the first comment at position 1.
		header = getLayoutInflater().inflate(R.layout.activity_comment_header,
				null);
		usericon = (SvgImageView) header.findViewById(R.id.usericon);
		username = (TextView) header.findViewById(R.id.username);
		clazzname = (TextView) header.findViewById(R.id.clazzname);
		clazzname.setVisibility(View.GONE);
		content = (MTextView) header.findViewById(R.id.content);
		time = (TextView) header.findViewById(R.id.time);
		zan = (ImageView) header.findViewById(R.id.zan);
		zannum = (TextView) header.findViewById(R.id.zannum);
		commentnum = (TextView) header.findViewById(R.id.commentnum);
		zanzan = (RelativeLayout) header.findViewById(R.id.zanzan);
		grView = (NoScrollGridView) header.findViewById(R.id.zan_gridView);
		rl_zan = (RelativeLayout) header.findViewById(R.id.rl_zan);
		line = (ImageView) header.findViewById(R.id.line);
		commentsListView = (ListView) findViewById(R.id.lv_comment);
		details_edittext = (EditText) this
				.findViewById(R.id.dynamic_details_edittext);
		send = (Button) findViewById(R.id.dynamic_details_send);
		cricle_face_btn = (ImageButton) findViewById(R.id.cricle_face_btn);

		nineGrid = (NineGridlayout) header.findViewById(R.id.iv_ngrid_layout);
		imageOne = (CustomImageView) header.findViewById(R.id.iv_oneimage);

		gridView = (GridView) findViewById(R.id.friendcricle_gv);
		send.setOnClickListener(this);
		cricle_face_btn.setOnClickListener(this);
		details_edittext.setOnClickListener(this);
		rl_zan.setOnClickListener(this);
		smileyTexts = getResources().getStringArray(R.array.default_smiley_texts);
		faceadapter = new FacesAdapter(getFaceID(), this);
		gridView.setAdapter(faceadapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Appends the code text for the tapped face; SmileyParser turns such codes into
				// images when comments are shown.
				details_edittext.append(smileyTexts[position]);
			}
		});

		// Touching the comment list hides the keyboard; returning false leaves scrolling and item
		// clicks working.
		commentsListView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		commentsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the header, so only positions above 0 map to a comment, at
						// index position - 1.
						if (commentlist.size() > 0 && position > 0) {
							final DynamicComment dcuser = commentlist
									.get(position - 1);
							dialogShowSelect(dcuser, 0, position - 1);
						}
					}
				});

		commentsListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (commentlist.size() > 0 && position > 0) {
							final DynamicComment dcuser = commentlist
									.get(position - 1);
							dialogShowSelect(dcuser, 1, position - 1);
						}
						// Returning true consumes the long press, so the plain click handler does
						// not also fire for it.
						return true;
					}
				});

		nineGrid.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		// Opens the photo viewer at the tapped index, passing the post's full semicolon-separated
		// picture list.
		nineGrid.setonNineGirdItemClickListener(new onNineGirdItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Bundle b = new Bundle();
				b.putInt("ID", position);
				b.putString("pics", fCListuser.eventImage);
				Utils.startActivity(FriendsCricleDynamicDetailsActivity.this,
						ClazzPhotoActivity.class, b);
			}
		});

		grView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		usericon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the poster's profile is refused when the poster is the current user.
				if (!fCListuser.userId.equals(uid)) {
					// Stored friend ids are separated by ";"; add_flag ends true only when one of
					// them equals the poster's id.
					String[] ids = UserPreference.getInstance(
							FriendsCricleDynamicDetailsActivity.this)
							.getFriendUids().split(";");
					add_flag = false;
					if (ids != null && ids.length > 0) {
						for (String id : ids) {
							if (id.equals(fCListuser.userId)) {
								add_flag = true;
								break;
							}
						}
					}
					if (NetworkUtils.isNetworkAvailable(FriendsCricleDynamicDetailsActivity.this)) {
						String friend_detail_url = Global.UrlApi
								+ "api/v2/users/" + uid + "/searchFriends";
						try {
							AsyncHttpClientTools.getInstance()
									.getAsyncHttpClient()
									.addHeader(
											"AccessToken",
											UserPreference
													.getInstance(
															FriendsCricleDynamicDetailsActivity.this)
													.getToken());
							AsyncHttpClientTools.getInstance().getAsyncHttpClient()
									.addHeader("Uid", UserPreference
													.getInstance(FriendsCricleDynamicDetailsActivity.this)
													.getUid());
							// Request body is {"friendIds":[posterId]}, asking the search endpoint
							// for that single user.
							JSONObject obj = new JSONObject();
							JSONArray array = new JSONArray();
							array.put(fCListuser.userId);
							obj.put("friendIds", array);
							
							Header[] headers = new Header[] { new BasicHeader("Host", "api.campus.example"), };
							AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(FriendsCricleDynamicDetailsActivity.this,friend_detail_url,
									headers, 
									new StringEntity(obj.toString(), "utf-8"), 
									"application/json;charset=utf-8",
									new AsyncHttpResponseHandler() {
										@Deprecated
										@Override
										public void onFailure(int statusCode, Throwable error, String content) {
											super.onFailure(statusCode, error, content);
										}

										@Deprecated
										@Override
										public void onSuccess(int statusCode, String content) {
											super.onSuccess(statusCode, content);
											// The first user in the parsed response is passed on;
											// the screen opened depends on add_flag from the
											// friend check above.
											ArrayList<User> users = new ArrayList<User>();
											users = JsonUtil.getUsersByIdJson(content);
											Bundle bundle = new Bundle();
											bundle.putSerializable("user",users.get(0));
											if (add_flag) {
												openActivity(FriendDetailActivity.class,bundle);
											} else {
												openActivity(AddFriendDetailActivity.class,bundle);
											}
										}
									});
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
						}
					} else {
						CommonTools.showToast(FriendsCricleDynamicDetailsActivity.this,
								R.string.useless_network);
					}
				} else {
					CommonTools.showToast(FriendsCricleDynamicDetailsActivity.this,
							R.string.isYourself);
				}
			}
		});
	}

	/**
	 * 加载数据
	 */
	protected void initView() {
		// Must run after findViewById, since it fills the header views and sets fCListuser and
		// eventId, which later requests and click handlers read.
		fCListuser = (FriendsCricleListUser) getIntent().getSerializableExtra(
				"user");
		eventId = fCListuser.eventId;
		username.setText(fCListuser.fullName);
		// SmileyParser turns smiley codes in the post text into images before links are added.
		content.setMText(smileyParser.replace(fCListuser.eventInfo));
		// Matches http, https or ftp URLs with a 2 to 4 letter top-level domain, or hosts starting
		// "www" with a 2 or 3 letter one, each with an optional port and path.
		Pattern wikiWordMatcherleft = Pattern
				.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,3})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)");
		Linkify.addLinks(content, wikiWordMatcherleft, "", null, new Linkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {
				return url.startsWith("www") ? "http://" + url : url;
			}
		});
		commentnum.setText(fCListuser.commentNum);
		zannum.setText(fCListuser.favouriteNum);
		LoadingImgUtil.loadimg(Global.baseURL + fCListuser.eventOwnerImage,
				usericon, null, false);
		initImageGridUI();
		// Shows only the first 19 characters of the creation time; a shorter string makes
		// substring throw.
		time.setText(fCListuser.createTime.substring(0, 19));
		if (fCListuser.isFavourite.equals("0")) {
			zan.setBackgroundResource(R.drawable.zan);
		} else {
			zan.setBackgroundResource(R.drawable.new_commentpress);
		}
		// Both adapters are built on izanList and commentlist, which is why every later update
		// edits those lists in place.
		ddIZanAdapter = new DynamicDeatilIZanImageAdapter(
				FriendsCricleDynamicDetailsActivity.this, izanList);
		grView.setAdapter(ddIZanAdapter);
		ddcommentAdapter = new DynamicDeatilCommentAdapter(
				FriendsCricleDynamicDetailsActivity.this, commentlist);
		// The header is added before setAdapter, which older Android versions require for ListView
		// header views.
		commentsListView.addHeaderView(header);
		commentsListView.setAdapter(ddcommentAdapter);
		// Starts the first load of likes and comments; the type argument is not read by
		// getDynamicComment.
		getDynamicComment(0);
	}

	/**
	 * 动态详细的图片或图片组
	 */
	@SuppressWarnings("unused")
	private void initImageGridUI() {

		// A picture field that is empty or the literal text "null" hides both picture views.
		if (TextUtils.isEmpty(fCListuser.eventImage)
				|| fCListuser.eventImage.equals("null")) {
			nineGrid.setVisibility(View.GONE);
			imageOne.setVisibility(View.GONE);
		} else {
			// Picture URLs are separated by ";": exactly one goes to the single sized image, more
			// than one to the nine-grid.
			final String[] picUrlStr = fCListuser.eventImage.split(";");
			if (picUrlStr != null && picUrlStr.length == 1) {
				// 处理一张图片
				nineGrid.setVisibility(View.GONE);
				imageOne.setVisibility(View.VISIBLE);
				handlerOneImage(picUrlStr[0]);
			} else {
				// 处理多张图片的九宫格模式
				if (picUrlStr != null && picUrlStr.length > 1) {
					nineGrid.setVisibility(View.VISIBLE);
					imageOne.setVisibility(View.GONE);
					// 只load小图
					ArrayList<Image> itemList = new ArrayList<Image>();
					for (int i = 0; i < picUrlStr.length; i++) {
						// Grid cells load the small version by swapping the "/pimgs/" path segment
						// for "/psmg/"; the full list is still what the viewer receives on tap.
						Image image = new Image(Global.baseURL
								+ picUrlStr[i].replace("/pimgs/", "/psmg/"), 0,
								0);
						itemList.add(image);
					}
					nineGrid.setImagesData(itemList);
					nineGrid.setonNineGirdItemClickListener(new onNineGirdItemClickListener() {
						@Override
						public void onItemClick(int position) {
							Bundle bundle = new Bundle();
							bundle.putInt("ID", position);
							bundle.putString("pics", fCListuser.eventImage);
							openActivity(ClazzPhotoActivity.class, bundle);
						}
					});
				}
			}
		}
	}

	/**
	 * 处理单张图片的
	 * 
	 * @param picurl
	 */
	private void handlerOneImage(final String picurl) {
		// 这里开启线程是为了得到bitmap后处理图片的尺寸
		new Thread() {
			// Runs on its own thread because loadImageSync blocks until the picture is fetched; a
			// failed load falls back to the falseimg drawable so the sizing below always has a
			// bitmap.
			public void run() {
				ScreenTools screentools = ScreenTools
						.instance(FriendsCricleDynamicDetailsActivity.this);
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
						Global.baseURL + picurl);
				if (bitmap == null) {
					bitmap = BitmapFactory
							.decodeResource(
									FriendsCricleDynamicDetailsActivity.this
											.getResources(),
									R.drawable.falseimg);
				}
				// The largest side may be at most the screen width minus 80dp; taller or square
				// pictures are capped by height, wider ones by width, keeping the ratio with
				// integer division. With a limit of 1000, 800x1600 becomes 500x1000 and 2000x1000
				// becomes 1000x500; smaller pictures keep their pixel size.
				int totalWidth = screentools.getScreenWidth()
						- screentools.dip2px(80);
				int imageHeight = bitmap.getHeight();
				int imageWidth = bitmap.getWidth();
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
				// The new size is written into imageOne's existing layout params and handed to
				// handler case 4, which sets them on the view on the UI thread.
				android.view.ViewGroup.LayoutParams lp = imageOne
						.getLayoutParams();
				lp.height = imageHeight;
				lp.width = imageWidth;
				Message msg = mHandler.obtainMessage();
				msg.what = 4;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lp", lp);
				map.put("url", picurl);
				msg.obj = map;
				mHandler.sendMessage(msg);
				// The bitmap is recycled once its width and height have been read; imageOne later
				// loads the picture again from its URL.
				bitmap.recycle();
			}
		}.start();
	}

	/**
	 * 动态表情加载
	 * 
	 * @return
	 */
	public List<Map<String, Integer>> getFaceID() {
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		DecimalFormat df = new DecimalFormat("000");
		// Builds the 92 face drawable names by zero-padding to three digits: i = 0 gives "f001", i
		// = 91 gives "f092".
		for (int i = 0; i < 92; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			String getid = "f" + df.format(i + 1);
			int faceid;
			Log.d("getid", getid);
			try {
				// Reads the static int field of R.drawable by reflection; for a static field the
				// receiver passed to getInt or get is ignored, so faceid and resourceId hold the
				// same id.
				Field field = R.drawable.class.getDeclaredField(getid);
				faceid = R.drawable.class.getDeclaredField(getid).getInt(this);
				int resourceId = Integer.parseInt(field.get(null).toString());
				imageIds[i] = resourceId;
				map.put("faceid", faceid);
				list.add(map);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 点击评论选择操作
	 * 
	 * @param dcuser
	 * @param type
	 *            0是单击，1是长按
	 */
	public void dialogShowSelect(DynamicComment dcuser, int type, int position) {
		// A click (type 0) on the user's own comment opens the copy/delete dialog; a click on
		// another's comment goes straight to reply mode, focusing the input, showing the keyboard
		// and storing the name that postDynamicComment puts in the reply prefix.
		if (type == 0) {
			if (dcuser.commentUserId.equals(uid)) {
				dialogShow(0, dcuser, position);
			} else {
				details_edittext.setFocusable(true);
				details_edittext.setFocusableInTouchMode(true);
				details_edittext.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) details_edittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(details_edittext, 0);
				details_edittext.setHint("回复" + dcuser.commentUserFullName
						+ "(最多能输入160个字):");
				parentCommentName = dcuser.commentUserFullName;
			}
		} else {
			// A long press (type 1) offers deletion to the post's owner for any comment and to the
			// author for their own; everyone else gets the copy/reply dialog.
			if (fCListuser.userId.equals(uid)) {
				dialogShow(0, dcuser, position);
			} else {
				if (dcuser.commentUserId.equals(uid)) {
					dialogShow(0, dcuser, position);
				} else {
					dialogShow(1, dcuser, position);
				}
			}
		}
	}

	/**
	 * 点击评论对话框
	 * 
	 * @param type
	 *            0是删除，1是回复
	 */
	public void dialogShow(final int type, final DynamicComment dcuser,
			final int position) {
		View textviews = LayoutInflater.from(this).inflate(
				R.layout.textinfo_operation, null);
		final Dialog dialogtext = new Dialog(this, R.style.textDialogStyle);
		dialogtext.setContentView(textviews);
		dialogtext.setCanceledOnTouchOutside(true);
		dialogtext.show();

		LinearLayout textcopyview = (LinearLayout) textviews
				.findViewById(R.id.text_copyviewlayout);
		LinearLayout textdeleteview = (LinearLayout) textviews
				.findViewById(R.id.text_deleteviewlayout);
		TextView tv = (TextView) textviews.findViewById(R.id.text_deleteinfo);

		// Type 0 labels the second item as delete and type 1 as reply; the copy item is there in
		// both.
		if (type == 0) {
			tv.setText("删除消息");
			textdeleteview.setVisibility(View.VISIBLE);
		} else {
			tv.setText("回复消息");
			textdeleteview.setVisibility(View.VISIBLE);
		}

		textcopyview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replies are stored as "回复  name:  text" by postDynamicComment, so the text
				// starts 3 characters after the first ":  ". For "回复  A:  hi" the ":  " is at
				// index 5, so copying starts at 8 and yields "hi".
				if (dcuser.commentInfo != null
						&& dcuser.commentInfo.startsWith("回复  ")) {
					copy(dcuser.commentInfo.substring(dcuser.commentInfo
							.indexOf(":  ") + 3, dcuser.commentInfo.length()),
							FriendsCricleDynamicDetailsActivity.this);
					// Besides the clipboard, the copied text also fills the input box, but only if
					// the box is empty or just whitespace.
					if (details_edittext.getText().toString().trim()
							.equals("")) {
						details_edittext.setText(dcuser.commentInfo
								.substring(
										dcuser.commentInfo.indexOf(":  ") + 3,
										dcuser.commentInfo.length()));
					}
				} else {
					copy(dcuser.commentInfo,
							FriendsCricleDynamicDetailsActivity.this);
					if (details_edittext.getText().toString().trim()
							.equals("")) {
						details_edittext.setText(dcuser.commentInfo);
					}
				}
				dialogtext.cancel();
			}
		});

		if (type == 0) {
			textdeleteview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes by the comment's server id; position is the commentlist index, used
					// only after the server confirms.
					deleteDynamicComment(dcuser.id, position);
					dialogtext.cancel();
				}
			});
		} else {
			textdeleteview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					details_edittext.setFocusable(true);
					details_edittext.setFocusableInTouchMode(true);
					details_edittext.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) details_edittext
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(details_edittext, 0);
					// Reply mode clears any draft, names the replied-to user in the hint and
					// stores that name for the reply prefix.
					details_edittext.setText("");
					details_edittext.setHint("回复" + dcuser.commentUserFullName
							+ "(最多能输入160个字):");
					parentCommentName = dcuser.commentUserFullName;
					dialogtext.cancel();
				}
			});
		}

	}

	/**
	 * toast弹出出来
	 * 
	 * @param message
	 */
	public void toastShow(String message) {
		// The first call creates the Toast; later calls only change its text before showing it
		// again.
		if (toasts == null) {
			toasts = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			toasts.setText(message);
		}
		toasts.show();
	}

	/**
	 * 复制
	 * 
	 * @param content
	 */
	@SuppressLint("NewApi")
	public void copy(String content, Context context) {
		// From API 11 the content ClipboardManager is used with a ClipData whose label and text
		// are both the content; older versions use the text ClipboardManager. Any exception is
		// ignored and then no toast is shown.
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

	/**
	 * 获取动态详情及评论
	 */
	public void getDynamicComment(final int type) {
		if (NetworkUtils.isNetworkAvailable(FriendsCricleDynamicDetailsActivity.this)) {
			try {
				// GETs the post with its likes and comments; only status 200 is parsed and handed
				// to handler case 0, other statuses show a failure toast.
				String url = Global.UrlApi + "api/v2/users/" + uid + "/"
						+ "events/" + eventId;
				// The same four headers are set before each request in this class; the Host header
				// goes with the request itself.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(FriendsCricleDynamicDetailsActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(FriendsCricleDynamicDetailsActivity.this).getUid());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");

				Header[] headers = new Header[] { new BasicHeader("Host", "api.campus.example"), };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().get(FriendsCricleDynamicDetailsActivity.this, url, headers, null, new AsyncHttpResponseHandler() {
					@Deprecated
					@Override
					public void onFailure(
							int statusCode,
							Header[] headers,
							Throwable error,
							String content) {
						super.onFailure(statusCode, headers, error, content);
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(FriendsCricleDynamicDetailsActivity.this, "获取评论失败!");
					}

					@Deprecated
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						if (statusCode == 200) {
							DialogManager.getInstance().cancelDialog();
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							msg.obj = JsonUtil.getDynamicDetails(content);
							mHandler.sendMessage(msg);
						} else {
							CommonTools.showToast(FriendsCricleDynamicDetailsActivity.this, "获取评论失败!");
						}
						DialogManager.getInstance().cancelDialog();
					}
				});
			} catch (Exception e1) {
				DialogManager.getInstance().cancelDialog();
			}
		}else{
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * 动态点赞和取消点赞.
	 */
	public void putAddOrSubtractPraise() {
		if (NetworkUtils.isNetworkAvailable(FriendsCricleDynamicDetailsActivity.this)) {
			try {
				// Likes and unlikes both POST an empty body to the post URL; the server decides
				// the direction from its current state.
				String url = Global.UrlApi + "api/v2/users/" + uid + "/events/" + eventId;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(FriendsCricleDynamicDetailsActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(FriendsCricleDynamicDetailsActivity.this).getUid());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");
				Header[] headers = new Header[] { new BasicHeader("Host", "api.campus.example"), };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(FriendsCricleDynamicDetailsActivity.this, url, headers,new StringEntity("", "utf-8"),"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
					@Deprecated
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, String content) {
						super.onFailure(statusCode, headers, error, content);
						CommonTools.showToast(FriendsCricleDynamicDetailsActivity.this, "点赞失败!");
					}

					@Deprecated
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);
						// Only status 201 counts: the local like flag is flipped and handler case
						// 1 updates the UI with the new value. Any other success status leaves the
						// screen unchanged without a toast.
						if (statusCode == 201) {
							DialogManager.getInstance().cancelDialog();
							if (fCListuser.isFavourite.equals("0")) {
								fCListuser.isFavourite = "1";
							} else {
								fCListuser.isFavourite = "0";
							}
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = fCListuser.isFavourite;
							mHandler.sendMessage(msg);
						}
					}
				});
			} catch (Exception e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}
		}else{
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}

	/**
	 * 添加评论的内容
	 */
	public void postDynamicComment() {
		if (details_edittext.getText().toString() == null
				|| details_edittext.getText().toString().trim().equals("")) {
			// An empty or whitespace-only input is rejected before any panel or network change.
			toastShow("内容不能为空!");
		} else {
			flag = false;
			cricle_face_btn
					.setBackgroundResource(R.drawable.fance_backfround);
			gridView.setVisibility(View.GONE);
			// filterEmoji strips emoji; if nothing is left after trimming, the comment consisted
			// only of emoji and is not sent.
			String comment = Utils.filterEmoji(details_edittext.getText()
					.toString().trim());

			comment = comment.trim();
			if (comment.length() == 0) {
				toastShow("暂不支持表情发送!");
			} else {
				if (NetworkUtils.isNetworkAvailable(FriendsCricleDynamicDetailsActivity.this)) {
					// flagsend is set before the request, so taps on send are ignored while it is
					// in flight. It is cleared on failure, on the exceptions below, and on every
					// successful response.
					flagsend = true;
					String url = Global.UrlApi + "api/v2/users/" + uid + "/events/" + eventId + "/comments";
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(FriendsCricleDynamicDetailsActivity.this).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(FriendsCricleDynamicDetailsActivity.this).getUid());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");
					Header[] headers = new Header[] { new BasicHeader("Host","api.campus.example"), };
					JSONObject obj = new JSONObject();
					try {
						// A stored reply target turns the text into "回复  name:  comment", the form
						// dialogShow strips when copying; without one the comment goes as typed.
						if(!parentCommentName.equals("")){
							obj.put("commentInfo",  "回复  " + parentCommentName + ":  " + comment);
						}else{
							obj.put("commentInfo", comment);
						}
						// The image URL and parent comment id are always sent as empty strings.
						obj.put("commentImageUrl","");
						obj.put("commentId", "");
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(FriendsCricleDynamicDetailsActivity.this, url, headers,
								new StringEntity(obj.toString(), "utf-8"),
								"application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {

									@Deprecated
									@Override
									public void onFailure(
											int statusCode,
											Header[] headers,
											Throwable error,
											String content) {
										super.onFailure(statusCode, headers, error, content);
										CommonTools.showToast(FriendsCricleDynamicDetailsActivity.this,"添加评论失败");
										parentCommentName = "";
										flagsend = false;
									}

									@SuppressLint("SimpleDateFormat")
									@Deprecated
									@Override
									public void onSuccess(
											int statusCode,
											Header[] headers,
											String content) {
										super.onSuccess(statusCode, headers, content);
										// On 201 the keyboard is hidden, the input reset, and the
										// whole post reloaded with getDynamicComment, so the new
										// comment comes from the server instead of being appended
										// locally.
										if (statusCode == 201) {
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
														InputMethodManager.HIDE_NOT_ALWAYS);
											details_edittext.setText("");
											details_edittext.setHint(
													"最多能输入160个字");
											getDynamicComment(1);
											for (int i = 0; i < headers.length; i++) {

											}
											flagsend = false;
										} else {
											CommonTools.showToast(FriendsCricleDynamicDetailsActivity.this,"添加评论失败");
											flagsend = false;
										}
										// The reply target is cleared after every response, so the
										// next comment is plain unless a reply is chosen again.
										parentCommentName = "";
									}
								});
					} catch (JSONException e) {
						flagsend = false;
						parentCommentName = "";
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						flagsend = false;
						parentCommentName = "";
						e.printStackTrace();
					}
				} else {
					toastShow("网络连接不可用!");
				}
			}
		}
	}

	/**
	 * 删除定位的评论
	 */
	public void deleteDynamicComment(String id, final int position) {
		if (NetworkUtils.isNetworkAvailable(FriendsCricleDynamicDetailsActivity.this)) {
			try {
				// Deletion is a PUT with no body to the comment's URL; only status 204 confirms
				// it.
				String url = Global.UrlApi + "api/v2/users/" + uid + "/events/"
						+ eventId + "/" + "comments/" + id;
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(FriendsCricleDynamicDetailsActivity.this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(FriendsCricleDynamicDetailsActivity.this).getUid());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");
				Header[] headers = new Header[] { new BasicHeader("Host", "api.campus.example"), };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().put(FriendsCricleDynamicDetailsActivity.this,
						url,
						headers,
						null,
						"application/json;charset=utf-8",
						new AsyncHttpResponseHandler() {
							@Deprecated
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									String content) {
								super.onFailure(statusCode, headers, error,
										content);
								CommonTools.showToast(FriendsCricleDynamicDetailsActivity.this,
										"删除评论失败,请重试");
							}

							@Deprecated
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								super.onSuccess(statusCode, headers, content);
								if (statusCode == 204) {
									Message msg = mHandler.obtainMessage();
									msg.what = 3;
									// The commentlist index captured when the dialog opened goes
									// to handler case 3, which removes that entry.
									msg.obj = position;
									mHandler.sendMessage(msg);
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			toastShow("网络连接不可用!");
		}
	}

	/**
	 * 动态点赞和评论之后 UI更改
	 */
	// 判断点赞之后做的布局显示.
	public void AddOrSubtractPraiseUIUpdate(String commentUserId, String isFavourite) {
		// "0" (unliked) removes the first like entry whose user id matches and stops; an absent
		// entry leaves the list unchanged.
		if (isFavourite.equals("0")) {
			if (izanList.size() > 0) {
				for (int i = 0; i < izanList.size(); i++) {
					DynamicComment dynamic = izanList.get(i);
					if (dynamic.commentUserId.equals(commentUserId)) {
						izanList.remove(i);
						break;
					}
				}
			}
			ddIZanAdapter.notifyDataSetChanged();
			layoutUiUpdate();
		} else {
			// A new like is built locally from the stored uid and avatar and appended, so the
			// avatar appears without reloading the post.
			DynamicComment dynamic = new DynamicComment();
			dynamic.commentType = "点赞";
			dynamic.commentUserId = UserPreference.getInstance(FriendsCricleDynamicDetailsActivity.this).getUid();
			dynamic.commentUserImage = UserPreference.getInstance(FriendsCricleDynamicDetailsActivity.this).getAvatar();
			izanList.add(dynamic);
			ddIZanAdapter.notifyDataSetChanged();
			layoutUiUpdate();
		}
	}

	// 添加与删除评论之后的UI操作
	public void AddOrDeleteCommentUIUpdate(DynamicComment dynamic, int type,
			int position) {
		// Type 0 appends the given comment, type 1 removes the one at position; any other type
		// changes nothing.
		if (type == 0) {
			commentlist.add(dynamic);
			ddcommentAdapter.notifyDataSetChanged();
			layoutUiUpdate();
		} else if (type == 1) {
			commentlist.remove(position);
			ddcommentAdapter.notifyDataSetChanged();
			layoutUiUpdate();
		}
	}

	// 动态点赞和评论UI使用之后，布局的优化简化,最后的界面显示
	public void layoutUiUpdate() {
		// Shows the like row and its divider only while izanList has entries; comments do not
		// affect these two views.
		if (izanList.size() <= 0) {
			zanzan.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			zanzan.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics page and session tracking for this screen; onPause ends both.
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
