/*
 * Shows one class feed post (a ClazzTime handed in through the Intent) with its author, text,
 * pictures, likes and comments, and lets the user like it, comment on it, delete their own
 * comments or the whole post, and open the author's profile. The post's fields fill the list
 * header, and getAllComment then loads the comment and like lists from the server into two lists
 * that the adapters read directly. Each write (like, comment, delete) goes through the shared
 * async HTTP client, and its callback edits clazzTime, the lists and the counters in place. On
 * leaving, clazzTime's counters, or a delete flag with the caller's position, go back to the
 * caller under result code 20.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ClassDynamicCommentAdapter;
import com.dradalio.xiaoxin.adapter.FacesAdapter;
import com.dradalio.xiaoxin.adapter.ZanImageAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.AddFriendDetailActivity;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.manager.AlertDialogManager;
import com.dradalio.xiaoxin.manager.ClazzTimeManager;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.model.ClazzTime;
import com.dradalio.xiaoxin.model.Comment;
import com.dradalio.xiaoxin.model.CommentAll;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.ninegridview.CustomImageView;
import com.dradalio.xiaoxin.ninegridview.Image;
import com.dradalio.xiaoxin.ninegridview.NineGridlayout;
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

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the UI thread apart from two background threads (picture sizing and the comment fetch),
 * which hand their results back through mHandler or runOnUiThread before they touch any view.
 */
public class ClassDynamicDescActivity  extends BaseActivity implements View.OnClickListener{
    
	private Button back;
	private TextView title_string;
	private RelativeLayout title_layout;
	/**
	 * Its row 0 is the inflated header, so every item position from its listeners is one more than
	 * the index into arrayListAll.
	 */
	private ListView listview;
	private View header;
    private SvgImageView image_heard;//头像
    private TextView topic_name_title;//全名
    private TextView topic_time_title;//时间
    private MTextView desc_textview;//描述性内容
    private NineGridlayout nineGrid;
    private CustomImageView imageOne;
    private RelativeLayout zanzan;
    private NoScrollGridView zan_gridView;

    /**
     * Input bar (face button, text box, send button) that trades places with the bottom action bar
     * through the go_up and go_down animations.
     */
    private RelativeLayout bg_send;
    /**
     * Action bar holding the like, comment and delete entries; it is on screen while isBottomUp is
     * true.
     */
    private LinearLayout bottom;
    private LinearLayout ll_share;
    private LinearLayout ll_zan;
    private LinearLayout ll_comment;
    private TextView zan;
    private TextView comment;
    private TextView share;
	private ImageButton cricle_face_btn;
	private EditText et_content;
	private Button btn_send;
	/**
	 * Grid of smiley faces that sits under the input bar; fanceflag tracks whether it is showing.
	 */
	private GridView friendcricle_gv;
	
	private TranslateAnimation go_up;
	private TranslateAnimation go_down;
	/**
	 * True while the action bar is showing and the input bar is hidden; the animation end
	 * listeners read it to decide which bar to hide.
	 */
	private boolean isBottomUp=true;
	
	/**
	 * Last parsed server reply holding the comment and like lists; it is only read right after
	 * parsing in getAllComment.
	 */
	private CommentAll commentAll;
	private ClassDynamicCommentAdapter adapter;
	/**
	 * Trimmed text of the box from the last send press, before emoji filtering.
	 */
	private String etcomment;
	
	private SmileyParser smileyParser;
	
	/**
	 * Smiley codes indexed by face grid position; filled from resources in initView.
	 */
	private String[] smileyTexts = new String[]{};
	
	/**
	 * True while the face grid is open; the face button, the text box and list touches all reset
	 * it.
	 */
	private boolean fanceflag=false;
	
	private FacesAdapter faceadapter;
	
	/**
	 * Sized to the 92 faces that getFaceID looks up; entry i gets the resource id of face i+1.
	 */
	int[] imageIds = new int[92];
	
	/**
	 * Current user's id, read once in onCreate and compared with comment, like and post owners to
	 * decide what the user may delete or view.
	 */
	private String uid="";
	/**
	 * Guards the like toggle: set to false while a like request is in flight and back to true when
	 * it ends, so repeated taps send no second request.
	 */
	private Boolean flag=true;
	
	private ClazzTime clazzTime;
	
	/**
	 * Shared by reference with the comment adapter, so adding or removing here and then calling
	 * notifyDataSetChanged updates the list.
	 */
	private ArrayList<Comment> arrayListAll=new ArrayList<Comment>();
	/**
	 * Shared by reference with zanAdapter; it holds one entry per user who liked the post, and
	 * only userId and avatar are set on locally added entries.
	 */
	private ArrayList<Comment> arrayListAllZan=new ArrayList<Comment>();
	private ZanImageAdapter zanAdapter=null;
	
	/**
	 * Caller's list position of this post, -1 if none was passed; returned unchanged when the post
	 * is deleted.
	 */
	private int position=0;
	
	/**
	 * Registers with AppManager and reads the user id before any view work, because initView
	 * compares owners against uid and starts the comment load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classdynamicdesc);
		AppManager.getInstance().addActivity(this);
		uid = UserPreference.getInstance(this).getUid();
		
		// Only message 0 is handled: the single-picture thread in handlerOneImage posts a map of
		// sized layout params and the relative picture URL, and this branch applies them on the UI
		// thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
					 	@SuppressWarnings("unchecked")
						HashMap<String,Object> map = (HashMap<String, Object>) msg.obj;
						// Both values come from the map built in handlerOneImage under the keys
						// "lp" and "url"; a change to either side's keys has to be made on both.
						final ViewGroup.LayoutParams lp=(ViewGroup.LayoutParams) map.get("lp");
						final String picurl=(String) map.get("url");
					 	imageOne.setLayoutParams(lp);
						imageOne.setClickable(true);
						imageOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageOne.setImageUrl(Global.baseURL+picurl);
 
						// A tap opens the photo viewer at index 0 with the one relative URL as the
						// whole picture list.
						imageOne.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Bundle bundle=new Bundle();
								bundle.putInt("ID", 0);
								bundle.putString("pics", picurl);
								openActivity(ClazzPhotoActivity.class, bundle);
							}
						});
						break;
				}
			}
		};
		
        // Views must be bound before initView, which attaches listeners to them and fills them.
        findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		back =(Button) findViewById(R.id.set_setting_black);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_string = (TextView) findViewById(R.id.title_string);
		
		listview = (ListView) findViewById(R.id.listview);
		
		bg_send = (RelativeLayout) findViewById(R.id.bg_send);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		zan = (TextView) findViewById(R.id.zan);
		comment = (TextView) findViewById(R.id.comment);
		share = (TextView) findViewById(R.id.share);
		
		cricle_face_btn = (ImageButton) findViewById(R.id.cricle_face_btn);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_send = (Button) findViewById(R.id.btn_send);
		friendcricle_gv = (GridView) findViewById(R.id.friendcricle_gv);
		
		// Header is inflated apart from the activity layout, so its views are found through header
		// and not through the activity; it is added to the list later in initView.
		header = getLayoutInflater().inflate(R.layout.layout_classdynamicdesc_header, null);
		
		image_heard = (SvgImageView) header.findViewById(R.id.image_heard);
		topic_name_title = (TextView) header.findViewById(R.id.topic_name_title);
		topic_time_title = (TextView) header.findViewById(R.id.topic_time_title);
		desc_textview = (MTextView) header.findViewById(R.id.desc_textview);
		
		nineGrid = (NineGridlayout) header.findViewById(R.id.iv_ngrid_layout);
		imageOne = (CustomImageView) header.findViewById(R.id.iv_oneimage);
		
		zanzan = (RelativeLayout) header.findViewById(R.id.zanzan);
		zan_gridView = (NoScrollGridView) header.findViewById(R.id.zan_gridView);
	}

	/**
	 * Wires the title bar, list, bars, input box and face grid, then fills the header from the
	 * ClazzTime extra and starts the server load; clazzTime must be present in the Intent, as it
	 * is used without a null check.
	 */
	@Override
	protected void initView() {
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        title_layout.setVisibility(View.VISIBLE);
        title_string.setText("动态详情");
        
        // Tapping one of the user's own comments asks for confirmation and then deletes it; taps
        // on others' comments or on the header do nothing.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				try {
					// The header takes row 0, so list position 1 maps to arrayListAll index 0; a
					// tap on the header gives index -1, whose exception the catch below swallows.
					final Comment comment=arrayListAll.get(position-1);
					if(comment.userId.equals(uid))
					{
						AlertDialogManager.getInstance().createAlertDialog(ClassDynamicDescActivity.this, "确定要删除吗？", "取消", "确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialogManager.getInstance().cancelAlertDialog();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
					        	// Passes the list index (position minus one) so the delete
					        	// callback removes the matching entry from arrayListAll.
					        	deleteComment(comment.commentId,clazzTime.eventId,position-1);
								AlertDialogManager.getInstance().cancelAlertDialog();
							}
						}).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
        //触摸键盘或者其他控件，隐藏键盘
        listview.setOnTouchListener(new View.OnTouchListener() {
			// Any touch-down on the list closes the keyboard and the face grid, and if the input
			// bar is open it slides the input bar down and the action bar back up; returning false
			// lets the list still scroll and get clicks.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						hideSoftInput();
						if(friendcricle_gv!=null)
						{
							friendcricle_gv.setVisibility(View.GONE);
							fanceflag=false;
							cricle_face_btn.setBackgroundResource(R.drawable.fance_backfround);
						}
						// Flag is set before the animations start because their end listeners read
						// isBottomUp to decide which bar to hide.
						if(!isBottomUp)
						{
							isBottomUp=true;
							bottom.setVisibility(View.VISIBLE);
							bottom.setEnabled(true);
					        bg_send.startAnimation(go_down);
					        bottom.startAnimation(go_up);
						}
						break;
				}
				return false;
			}
		});
        
        ll_comment.setOnClickListener(this);
        ll_zan.setOnClickListener(this);
        
        // Shared by both bars: the slide-up animation shows bg_send as soon as it starts, and at
        // its end hides bg_send again unless the input bar is meant to be open.
        go_up = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.go_up);
		go_up.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				bg_send.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (isBottomUp) {
					bg_send.clearAnimation();
					bg_send.setVisibility(View.INVISIBLE);
					bg_send.setEnabled(false);
				}
			}
		});
		
		// At the end of a slide-down, the action bar is hidden if the input bar is now open;
		// otherwise the input bar is the one that went down and is hidden.
		go_down = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.go_down);
		go_down.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(!isBottomUp) {
					bottom.clearAnimation();
					bottom.setVisibility(View.INVISIBLE);
					bottom.setEnabled(false);
				} else {
					bg_send.clearAnimation();
					bg_send.setVisibility(View.INVISIBLE);
					bg_send.setEnabled(false);
				}
			}
		});
		// Slides the input bar away once at start-up; isBottomUp is still true, so the go_down end
		// listener leaves bg_send invisible and disabled.
		bg_send.startAnimation(go_down);
        
        // Keeps the send button disabled, with its idle background, whenever the box is empty, and
        // enables it from the first character.
        et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					if(s.toString().length()>=1){
						//可输入
						btn_send.setEnabled(true);
						btn_send.setBackgroundResource(R.drawable.send_down);
					}else{
						btn_send.setBackgroundResource(R.drawable.send_up);
						btn_send.setEnabled(false);
					}
				}catch(Exception e){
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        // zanAdapter wraps the same arrayListAllZan list, so the like grid follows every later
        // change to it after a notify.
        zanAdapter=new ZanImageAdapter(this, arrayListAllZan);
        zan_gridView.setAdapter(zanAdapter);
        
        cricle_face_btn.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		et_content.setOnClickListener(this);
		// Gaining focus in the text box closes the face grid, the same as a tap on the box in
		// onClick.
		et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					fanceflag=false;
					cricle_face_btn.setBackgroundResource(R.drawable.fance_backfround);
					friendcricle_gv.setVisibility(View.GONE);
				}
			}
		});
		
		// Appends the smiley code for the tapped face to the text box; SmileyParser turns such
		// codes back into images when the post text is shown.
		smileyTexts = getResources().getStringArray(R.array.default_smiley_texts);
		friendcricle_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes smileyTexts directly, so default_smiley_texts must list its
				// texts in the same order as the faces built by getFaceID.
				et_content.append(smileyTexts[position]);
			}
		});
		// Parser for the post text shown in the header; it must exist before desc_textview is
		// filled below.
		smileyParser=new SmileyParser(this);
		// clazzTime is the post passed in by the caller; its counters and isFavourite are edited
		// in place and sent back on exit.
		clazzTime=(ClazzTime) getIntent().getSerializableExtra("clazzTime");
		position=getIntent().getIntExtra("position", -1);
		
		// The adapter gets the same arrayListAll instance that the load, send and delete callbacks
		// edit.
		adapter=new ClassDynamicCommentAdapter(ClassDynamicDescActivity.this, arrayListAll,clazzTime);
		LoadingImgUtil.loadimg(Global.baseURL+clazzTime.avatar, image_heard, null, false);
		
		image_heard.setOnClickListener(this);
		
		// isFavourite is the text "1" when the current user has liked the post; any other value
		// shows the unselected like icon.
		if(clazzTime.isFavourite.equals("1"))
		{
			Drawable drawable= getResources().getDrawable(R.drawable.class_dynamic_zan_selected);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			zan.setCompoundDrawables(drawable, null, null, null);
		}
		else
		{
			Drawable drawable= getResources().getDrawable(R.drawable.class_dynamic_zan);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			zan.setCompoundDrawables(drawable, null, null, null);
		}
		
		// Counters are strings on ClazzTime and are shown as they are until the server load
		// replaces them with list sizes.
		comment.setText(clazzTime.commentNum);
		zan.setText(clazzTime.favouriteNum);
		
		// Only the author sees the share entry, which here opens the delete-post dialog; for
		// others it stays gone and gets no click listener.
		if(clazzTime.userId.equals(uid))
		{
			share.setVisibility(View.VISIBLE);
			ll_share.setOnClickListener(this);
		}
		else
		{
			share.setVisibility(View.GONE);
		}
		
		topic_name_title.setText(clazzTime.fullName);
		desc_textview.setMText(smileyParser.replace(clazzTime.eventInfo));
	    // Shows only the first 19 characters of createTime, so the string must have at least 19
	    // characters or substring throws.
	    topic_time_title.setText(clazzTime.createTime.substring(0,19));
		
		initImageGridUI();
		
	    // Header must be added before setAdapter so it is part of the list; this is what shifts
	    // click positions by one.
	    listview.addHeaderView(header);
	    
		listview.setAdapter(adapter);
		
		// Runs last, after the adapter and header are attached, so its UI-thread callback can
		// notify them.
		getAllComment();
	}
	
	/**
	 * eventImage is a ";"-separated list of relative picture paths; an empty value or the text
	 * "null" hides both picture views, one path uses the large single view, and two or more use
	 * the nine-grid.
	 */
	private void initImageGridUI() {
       // 设置图片
		if (TextUtils.isEmpty(clazzTime.eventImage)
				|| clazzTime.eventImage.equals("null")) {
			nineGrid.setVisibility(View.GONE);
			imageOne.setVisibility(View.GONE);
		} else {
			// For "a.jpg;b.jpg", split gives two entries and the grid branch runs; for "a.jpg" it
			// gives one entry and the single-picture branch runs.
			String[] picUrlStr = clazzTime.eventImage.split(";");
			if (picUrlStr != null && picUrlStr.length == 1) {
				nineGrid.setVisibility(View.GONE);
				imageOne.setVisibility(View.VISIBLE);
				handlerOneImage(picUrlStr[0]);
			} else if (picUrlStr != null && picUrlStr.length > 1) {
				nineGrid.setVisibility(View.VISIBLE);
				imageOne.setVisibility(View.GONE);
				ArrayList<Image> itemList = new ArrayList<Image>();
				for (int i = 0; i < picUrlStr.length; i++) {
					// Grid entries get the full URL with baseURL added, while the click below
					// passes the raw relative eventImage string to the viewer.
					Image image = new Image(Global.baseURL+picUrlStr[i], 0, 0);
					itemList.add(image);
				}
				nineGrid.setImagesData(itemList);
				// The grid index of the tapped picture becomes the viewer's start index "ID", and
				// all the pictures go as one ";"-joined string.
				nineGrid.setonNineGirdItemClickListener(new NineGridlayout.onNineGirdItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Bundle bundle = new Bundle();
						bundle.putInt("ID", position);
						bundle.putString("pics", clazzTime.eventImage);
						openActivity(ClazzPhotoActivity.class, bundle);
					}
				});
			}
		}
	}

	/**
	 * Loads the picture synchronously on a new thread to learn its size, fits it on screen, and
	 * posts the result to mHandler as message 0 because views can only be changed on the UI
	 * thread.
	 */
	private void handlerOneImage(final String picurl) {
		new Thread(){
			@Override
			public void run() {
				ScreenTools screentools=ScreenTools.instance(ClassDynamicDescActivity.this);
				
				// Blocking image load, allowed here only because this runs off the UI thread; if
				// it fails, a bundled placeholder is decoded so the sizing below still has a
				// bitmap.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Global.baseURL + picurl);
				if (bitmap == null)
					bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.falseimg);
				// Usable width is the screen width less 80dp of margins.
				int Picwidth = screentools.getScreenWidth() - screentools.dip2px(80);
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				// 较长的一边不超过可用宽度，按比例缩放
				if(bitmap.getWidth()<=bitmap.getHeight())
				{
					// Caps the longer side at Picwidth and keeps the aspect ratio. Example with
					// Picwidth 840: a 600x1200 portrait picture becomes height 840 and width
					// 600*840/1200 = 420; a 1600x800 landscape picture becomes width 840 and
					// height 800*840/1600 = 420; a picture already smaller is kept as it is.
					if (height > Picwidth) {
						height = Picwidth;
						width = bitmap.getWidth() * height / bitmap.getHeight();
					}
				}
				else if (width > Picwidth)
				{
					width = Picwidth;
					height = bitmap.getHeight() * width / bitmap.getWidth();
				}
				// Edits imageOne's existing layout params object from this thread; the handler
				// then sets them back on the view on the UI thread.
				final ViewGroup.LayoutParams lp=imageOne.getLayoutParams();
				lp.height=height;
				lp.width=width;
				Message msg = mHandler.obtainMessage(0);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lp", lp);
				map.put("url", picurl);
				msg.obj = map;
				mHandler.sendMessage(msg);
				// Only the computed width and height leave this thread, not the bitmap; the single
				// view then loads the picture again by URL.
				bitmap.recycle();
			}
		}.start();
	}
	
    /**
     * Fetches the post's comments and likes from the class event endpoint on a background thread,
     * then parses and applies them on the UI thread. It runs once from initView, and the loading
     * dialog it opens is closed on both result paths.
     */
    private void getAllComment()
    {
    	if(NetworkUtils.isNetworkAvailable(this))
    	{
    		DialogManager.getInstance().createLoadingDialog(this,"正在加载中...").show();
    		new Thread()
    		{
    			@Override
    			public void run() 
    			{
    				String url=Global.UrlApi+"api/v2/classes/"+clazzTime.classId+"/events/"+clazzTime.eventId;
    				final String content=JsonUtil.jsonDataGet(url,UserPreference.getInstance(ClassDynamicDescActivity.this).getUid(),UserPreference.getInstance(ClassDynamicDescActivity.this).getToken());
    				
    				// The response is treated as a failure when it consists only of digits;
    				// otherwise it is taken to be the JSON body.
    				if(TextUtils.isDigitsOnly(content))
    				{
    					runOnUiThread(new Runnable() {
							@Override
							public void run() 
							{
								DialogManager.getInstance().cancelDialog();
								CommonTools.showToast(ClassDynamicDescActivity.this,R.string.fail_to_request);
							}
						});
    				}
    				else
    				{
    					runOnUiThread(new Runnable() {
							@Override
							public void run() 
							{
								// If parsing gives null the lists and counters stay as they were
								// and only the dialog is closed.
								commentAll=JsonUtil.getCommentJson(content);
								if(commentAll!=null)
								{
									et_content.setText("");
									// Server list sizes become the new counters on clazzTime, so
									// the values sent back on exit match what was loaded.
									clazzTime.commentNum=commentAll.commentList.size()+"";
									clazzTime.favouriteNum=commentAll.zanList.size()+"";
									comment.setText(commentAll.commentList.size()+"");
									zan.setText(commentAll.zanList.size()+"");
									// Comment list is replaced, not appended to, so a reload
									// cannot duplicate rows.
									if(arrayListAll.size()!=0)
									{
										arrayListAll.clear();
									}
									arrayListAll.addAll(commentAll.commentList);
									arrayListAllZan.addAll(commentAll.zanList);
									
									// Like strip stays hidden (as set in the layout) until at
									// least one like has been loaded.
									if(arrayListAllZan.size()>0)
									{
										zanzan.setVisibility(View.VISIBLE);
									}
									
									zanAdapter.notifyDataSetChanged();
					    			adapter.notifyDataSetChanged();
								}
								
								DialogManager.getInstance().cancelDialog();
							}
						});
    				}
    			}
    		}.start();
    	}
    	else
    	{
    		CommonTools.showToast(this,R.string.useless_network);
    	}
    }
	
	//删除评论
	public void deleteComment(String commentId,String eventId,final int position)
	{
		// Deletes one comment by id; position is its index in arrayListAll (list position minus
		// one), and the entry at that index is removed only once the server confirms.
		String url=Global.UrlApi+"api/v2/classes/"+clazzTime.classId+"/events/"+eventId+"/comments/"+commentId;
		if(NetworkUtils.isNetworkAvailable(this))
    	{
			DialogManager.getInstance().createLoadingDialog(this,"删除中...").show();
			try {
				// Auth headers are added to the shared client before each request, as done before
				// every request on this screen.
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",
						UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",
						UserPreference.getInstance(this).getUid());
				// Each request on this screen sends the same fixed host header along with the
				// request.
				Header[] headers = { new BasicHeader("host", "api.schoolapp.example") };
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.delete(getApplicationContext(), url, headers,
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Throwable error, String content) {
										super.onFailure(statusCode, error,
												content);
										DialogManager.getInstance().cancelDialog();
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											String content) {
										super.onSuccess(statusCode, content);
										// Removing by index assumes arrayListAll has not shifted
										// since the confirm dialog opened.
										arrayListAll.remove(position);
										if (adapter != null)
											adapter.notifyDataSetChanged();
										// commentNum must hold an integer string, or parseInt
										// throws inside this callback.
										clazzTime.commentNum=(Integer.parseInt(clazzTime.commentNum)-1)+"";
										comment.setText(clazzTime.commentNum);
										DialogManager.getInstance().cancelDialog();
									}
								});
			} catch (Exception e1) {
			}
    	}
    	else
    	{
    		CommonTools.showToast(this,R.string.useless_network);
    	}
    }

	/**
	 * Handles taps on the input box, face button, send button, like, comment and delete entries,
	 * the author avatar and the title back button, each by view id.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
    	// Tapping into the text box closes the face grid and resets the face button to its face
    	// icon.
    	case R.id.et_content:
    		fanceflag=false;
    		cricle_face_btn.setBackgroundResource(R.drawable.fance_backfround);
    		friendcricle_gv.setVisibility(View.GONE);
			break;
		// Toggles between the face grid and the keyboard; the face button's background shows which
		// one the next tap opens.
		case R.id.cricle_face_btn:
			try {
				// Opening builds a fresh FacesAdapter from getFaceID each time, so the grid order
				// always follows that method.
				if(!fanceflag)
				{
					cricle_face_btn.setBackgroundResource(R.drawable.pencile_up);
					hideSoftInput();
					fanceflag = true;
					faceadapter=new FacesAdapter(getFaceID(), this);
					friendcricle_gv.setAdapter(faceadapter);
					friendcricle_gv.setVisibility(View.VISIBLE);
				}
				else
				{
					cricle_face_btn.setBackgroundResource(R.drawable.fance_backfround);
					fanceflag=false;
					friendcricle_gv.setVisibility(View.GONE);
					//显示软键盘 
					InputMethodManager imms= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput with these flags brings the keyboard back in place of the
					// closed face grid.
					imms.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {
			}
			break;
			
		// Closes the keyboard and face grid, checks the text, and posts a new comment; the checks
		// run in order: empty text, nothing left after emoji removal, then more than 160
		// characters.
		case R.id.btn_send:
			hideSoftInput();
			cricle_face_btn.setBackgroundResource(R.drawable.fance_backfround);
			fanceflag=false;
			friendcricle_gv.setVisibility(View.GONE);
			
			etcomment = et_content.getText().toString().trim();
			if(!etcomment.equals(""))
			{
				// Comment text after Utils.filterEmoji; when only emoji were typed this is empty
				// and the "emoji not supported" toast is shown instead of sending.
				String comment=Utils.filterEmoji(etcomment).trim();
				if(comment.length()==0)
				{
					CommonTools.showToast(this,"暂不支持表情发送!");
				}
				else
				{
					if(comment.length()>160)
					{
						CommonTools.showToast(this,"评论字数最多为160个!");
					}
					else
					{
						if(NetworkUtils.isNetworkAvailable(this))
					    	{
					    		DialogManager.getInstance().createLoadingDialog(this,"正在提交中...").show();
					    		// POST to the event's comments path with a JSON body whose
					    		// eventInfo is the filtered text and whose eventImage is empty.
					    		String url=Global.UrlApi+"api/v2/classes/"+clazzTime.classId+"/events/"+clazzTime.eventId+"/comments";
					    		
					    		try {
									AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(this).getToken());
									AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(this).getUid());
									
									JSONObject obj=new JSONObject();
									obj.put("eventInfo", comment);
									obj.put("eventImage", "");
									
									Header[] headers = { new BasicHeader("host","api.schoolapp.example") };
									
									// Body is UTF-8 JSON; the callbacks close the loading dialog
									// on both failure and success.
									AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this,url, headers, new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8",new AsyncHttpResponseHandler()
					                {
						                @Override
						             	@Deprecated
						                public void onFailure(int statusCode, Throwable error, String content)
						                {
						                    super.onFailure(statusCode,error,content);
						                	DialogManager.getInstance().cancelDialog();
						                    CommonTools.showToast(ClassDynamicDescActivity.this,"评论失败!");
						                }
						                
						                @Override
						             	@Deprecated
						                public void onSuccess(int statusCode, String content)
						                {	
						                    super.onSuccess(statusCode,content);
						                    try {
												// Success reply must carry commentID and createTime;
												// the other fields of the new row come from the
												// stored profile, so no reload is needed to show it.
												JSONObject json=new JSONObject(content);
												Comment comment1=new Comment();
												
												comment1.avatar=UserPreference.getInstance(ClassDynamicDescActivity.this).getAvatar();
												comment1.commentId=json.getString("commentID");
												comment1.commentInfo=comment;
												comment1.createTime=json.getString("createTime");
												comment1.userId=uid;
												comment1.userName=UserPreference.getInstance(ClassDynamicDescActivity.this).getUserName();
												
												// New comment goes to the end of arrayListAll, which
												// is why the list then scrolls to its last row.
												arrayListAll.add(comment1);
		    									adapter.notifyDataSetChanged();
											} catch (JSONException e) {
												e.printStackTrace();
											}
		    								//更新课程动态背后的评论条数：加上本次提交的评论即可
		    								clazzTime.commentNum=(Integer.parseInt(clazzTime.commentNum)+1)+"";
		    								// Uses the activity's comment TextView explicitly,
		    								// because the local String named comment hides that
		    								// field inside this callback.
		    								ClassDynamicDescActivity.this.comment.setText(clazzTime.commentNum);
		    								// Scrolls to the last row; getCount here includes the
		    								// header row.
		    								listview.setSelection(adapter.getCount()-1);
						                	DialogManager.getInstance().cancelDialog();
						                	// Clearing the box also disables the send button again
						                	// through the text watcher.
						                	et_content.setText("");
						                }
					                });
								} catch (UnsupportedEncodingException e1) {
									DialogManager.getInstance().cancelDialog();
									e1.printStackTrace();
								} catch (JSONException e1) {
									DialogManager.getInstance().cancelDialog();
									e1.printStackTrace();
								} catch (Exception e1) {
									DialogManager.getInstance().cancelDialog();
								}
					    	}
					    	else
					    	{
					    		CommonTools.showToast(this,"网络连接不可用!");
					    	}
					}
				}
			}
			else
			{
				CommonTools.showToast(this,"评论内容为空!");
			}
			break;
		case R.id.ll_zan:
			//点赞
			if(NetworkUtils.isNetworkAvailable(this))
	    	{
				// Ignores the tap while a like request is still pending; flag is reset in both
				// callbacks.
				if(flag)
				{
					flag=false;
		    		// An empty-body PUT on the event path toggles the like; which way it went is
		    		// decided locally from isFavourite, not from the reply.
		    		String url=Global.UrlApi+"api/v2/classes/"+clazzTime.classId+"/events/"+clazzTime.eventId;
					
					try {
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(this).getToken());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",UserPreference.getInstance(this).getUid());
		
						Header[] headers = { new BasicHeader("host","api.schoolapp.example") };
						
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().put(getApplicationContext(), url, headers, new StringEntity("","UTF-8"), "application/json;charset=utf-8",new AsyncHttpResponseHandler()
				        {
				            @Override
				         	@Deprecated
				            public void onFailure(int statusCode, Throwable error, String content)
				            {
				                super.onFailure(statusCode,error,content);
				                // On failure only the guard is reset, so the icon and counters
				                // keep their earlier state.
				                flag=true;
				                CommonTools.showToast(ClassDynamicDescActivity.this,"点赞失败!");
				            }
				            
				            @Override
				         	@Deprecated
				            public void onSuccess(int statusCode, String content)
				            {	
				                super.onSuccess(statusCode,content);
				                
				                // The post was liked, so this branch un-likes it: icon,
				                // isFavourite and count go back, and the user's own entry leaves
				                // the like strip.
				                if(clazzTime.isFavourite.equals("1"))
				                {
				                	clazzTime.isFavourite="0";
				        			Drawable drawable= getResources().getDrawable(R.drawable.class_dynamic_zan);
				        			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				        			zan.setCompoundDrawables(drawable, null, null, null);
				        			
				        			// Count is kept from going below zero when it is decremented.
				        			if(Integer.parseInt(clazzTime.favouriteNum)>0)
				        			{
				        				clazzTime.favouriteNum=(Integer.parseInt(clazzTime.favouriteNum)-1)+"";
				        			}
				        			
				        			//移除自己的赞
				        			for(int i=0;i<arrayListAllZan.size();i++)
				        			{
				        				// Removes only the first entry whose userId matches the
				        				// current user, then stops.
				        				Comment comment=arrayListAllZan.get(i);
				        				if(comment.userId.equals(uid))
				        				{
				        					arrayListAllZan.remove(i);
				        					break;
				        				}
				        			}
				        			
				        			zanAdapter.notifyDataSetChanged();
				        			
				        			if(clazzTime.favouriteNum.compareTo("1")<=0)
				        			{
				        				adapter.notifyDataSetChanged();
				        			}
					         
					        		// Hides the like strip when the count text no longer sorts
					        		// above "0".
					        		if(clazzTime.favouriteNum.compareTo("0")>0)
					                {
					                	zanzan.setVisibility(View.VISIBLE);
					                }
					                else
					                {
					                	zanzan.setVisibility(View.GONE);
					                }
				                    
				                	zan.setText(clazzTime.favouriteNum);
				                }
				                else
				                {
				                	// The post was not liked, so this branch likes it: it raises
				                	// the count and appends a like entry built from the stored
				                	// avatar and uid.
				                	clazzTime.isFavourite="1";
				        			Drawable drawable= getResources().getDrawable(R.drawable.class_dynamic_zan_selected);
				        			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				        			zan.setCompoundDrawables(drawable, null, null, null);
				        			
				        			clazzTime.favouriteNum=(Integer.parseInt(clazzTime.favouriteNum)+1)+"";
				        			
				        			Comment comment=new Comment();
		    						comment.avatar=UserPreference.getInstance(ClassDynamicDescActivity.this).getAvatar();
		    						comment.userId=uid;
		    						
		    						arrayListAllZan.add(comment);
		    						
		    						zanAdapter.notifyDataSetChanged();
				        			if(clazzTime.favouriteNum.compareTo("1")<=0)
				        			{
				        				adapter.notifyDataSetChanged();
				        			}
					                zanzan.setVisibility(View.VISIBLE);
					                zan.setText(clazzTime.favouriteNum);
				                }
				                
				                // Reached only on success, so a new like request is allowed again.
				                flag=true;
				            }
				        });
					} catch (Exception e1) {
					}
		    	}
	    	}
	    	else
	    	{
	    		CommonTools.showToast(this,R.string.useless_network);
	    	}
			break;
			
		case R.id.ll_comment:
			//评论
			isBottomUp = false;
			// Starts the swap to the input bar; isBottomUp is set false first so the go_down end
			// listener hides the action bar.
			bottom.startAnimation(go_down);
			bg_send.startAnimation(go_up);
			break;
			
		// Shown only to the post's author: after confirmation, deleteClazzTime removes the whole
		// post.
		case R.id.ll_share:
			//删除
			AlertDialogManager.getInstance().createAlertDialog(this, "你确定要删除吗？", "取消", "确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialogManager.getInstance().cancelAlertDialog();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialogManager.getInstance().cancelAlertDialog();
					deleteClazzTime();
				}
			}).show();
			break;
			
		case R.id.image_heard:
			// Tapping one's own avatar only shows a toast; for others, the friend list decides
			// which profile screen opens.
			if(clazzTime.userId.equals(uid))
			{
				CommonTools.showToast(this,R.string.isYourself);
			}
			else
			{
		    	// Friend ids are stored as one ";"-separated string; add_flag becomes true when
		    	// the author's id is among them.
		    	String fids =UserPreference.getInstance(this).getFriendUids();
		    	String[] ids=fids.split(";");
		    	add_flag=false;
		    	if(ids!=null&&ids.length>0)
		    	{
		    		for (String id : ids) {
						if(id.equals(clazzTime.userId))
						{
							add_flag=true;
							break;
						}
					}
		    	}
				if (NetworkUtils.isNetworkAvailable(this)) {
					String url = Global.UrlApi + "api/v2/users/"+uid+"/searchFriends";
					try {
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.addHeader("AccessToken",
										UserPreference.getInstance(this).getToken());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient()
								.addHeader("Uid",
										UserPreference.getInstance(this).getUid());
						
						// Request body is {"friendIds": [authorId]}; the reply is parsed into
						// users and the first one is opened.
						final JSONObject obj=new JSONObject();
						JSONArray array=new JSONArray();
						array.put(clazzTime.userId);
						obj.put("friendIds", array);
						
						Header[] headers = { new BasicHeader("host","api.schoolapp.example") };
						
						AsyncHttpClientTools
								.getInstance()
								.getAsyncHttpClient()
								.post(this, url, headers, new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8",
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode, Throwable error, String content) {
										super.onFailure(statusCode, error,content);
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode, String content) {
										super.onSuccess(statusCode, content);
										ArrayList<User> users=new ArrayList<User>();
										users=JsonUtil.getUsersByIdJson(content);
				                  	 	Bundle bundle=new Bundle();
				                  	 	bundle.putSerializable("user", users.get(0));
				                  	 	// Friends open the friend detail screen; anyone else opens
				                  	 	// the add-friend screen, both with the same user bundle.
				                  	 	if(add_flag)
				                  	 	{
				                  	 		openActivity(FriendDetailActivity.class, bundle);
				                  	 	}
				                  	 	else
				                  	 	{
				                  	 		openActivity(AddFriendDetailActivity.class, bundle);
				                  	 	}
									}
								});
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
					}
				} else {
					CommonTools.showToast(this, R.string.useless_network);
				}
			}
			
			break;
			
		// Title back button returns the same result as the hardware back key: result code 20 with
		// the current commentNum, favouriteNum and isFavourite, so the caller can refresh its copy
		// of the post.
		case R.id.set_setting_black:
			Intent data=new Intent();
			data.putExtra("commentNum", clazzTime.commentNum);
			data.putExtra("favouriteNum", clazzTime.favouriteNum);
			data.putExtra("isFavourite", clazzTime.isFavourite);
			setResult(20, data);
			
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Hides the keyboard from whichever view holds focus; does nothing when no view is focused.
	 */
	public void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
	
	//获取图片ID
	public List<Map<String,Integer>> getFaceID(){
		// Builds the face grid's data: one map per face, keyed "faceid", for drawables f001 to
		// f092 looked up by field name in R.drawable.
		List<Map<String, Integer>> list = new ArrayList<Map<String,Integer>>();
		// Three-digit zero padding maps loop index 0 to "f001" and index 91 to "f092".
		DecimalFormat format = new DecimalFormat("000");
		for (int i = 0; i < 92; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			String getid = "f"+format.format(i+1);//001-092
			try {
				// A face whose field is missing is skipped with its exception caught, which leaves
				// the list shorter and shifts later faces against smileyTexts.
				Field field=R.drawable.class.getDeclaredField(getid);
				int faceid = R.drawable.class.getDeclaredField(getid).getInt(this);
				int resourceId = Integer.parseInt(field.get(null).toString());
				// imageIds gets the same resource id as faceid, read a second way through the
				// Field object.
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
			} catch (Exception e) {
			}
		}
		return list;
	}
	
	/**
	 * Back key finishes with the same result data as the title back button so the caller sees
	 * updated counters either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data=new Intent();
			data.putExtra("commentNum", clazzTime.commentNum);
			data.putExtra("favouriteNum", clazzTime.favouriteNum);
			data.putExtra("isFavourite", clazzTime.isFavourite);
			setResult(20, data);
			
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Set while handling an avatar tap and read in the profile lookup's success callback to choose
	 * the detail screen.
	 */
	private boolean add_flag;
	//删除课程动态
	public void deleteClazzTime()
	{
		// DELETE on the event path; after success the post is also removed from the local store
		// through ClazzTimeManager, and the activity finishes with a delete result.
		String url=Global.UrlApi+"api/v2/classes/"+clazzTime.classId+"/events/"+clazzTime.eventId;
		if(NetworkUtils.isNetworkAvailable(this))
    	{
			DialogManager.getInstance().createLoadingDialog(this,"删除中...").show();
			try {
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",
						UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid",
						UserPreference.getInstance(this).getUid());
				Header[] headers = { new BasicHeader("host", "api.schoolapp.example") };
				AsyncHttpClientTools
						.getInstance()
						.getAsyncHttpClient()
						.delete(getApplicationContext(), url, headers,
								new AsyncHttpResponseHandler() {
									@Override
									@Deprecated
									public void onFailure(int statusCode,
											Throwable error, String content) {
										super.onFailure(statusCode, error,
												content);
										// On failure the dialog closes and a retry toast is shown,
										// while the screen stays open.
										DialogManager.getInstance().cancelDialog();
										CommonTools.showToast(ClassDynamicDescActivity.this, "删除失败，请重试");
									}

									@Override
									@Deprecated
									public void onSuccess(int statusCode,
											String content) {
										super.onSuccess(statusCode, content);
										
										DialogManager.getInstance().cancelDialog();
										
										ClazzTimeManager.getInstance(ClassDynamicDescActivity.this).deleteClazzTime(clazzTime.eventId,uid);
								        
								        // Result carries isDelete as the text "true" plus the
								        // caller's list position, so the caller can drop that row.
								        Intent intent=new Intent();
										intent.putExtra("isDelete", "true");
										intent.putExtra("position", position);
								        setResult(20,intent);
								        
								        finish();
									}
								});
			} catch (Exception e1) {
			}
    	}
    	else
    	{
    		CommonTools.showToast(this,R.string.useless_network);
    	}
	}
	
	/**
	 * Page name reported to Umeng analytics; onResume and onPause must use the same name for start
	 * and end to pair up.
	 */
	private final String mPageName = "ClassDynamicDescActivity";
    
	@Override
	public void onResume() {
		super.onResume();
		// Page start and session resume are reported here and ended in onPause.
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
