/*
 * Shows one user's feed of posted events in a ListView, with a header holding the background
 * image, avatar, name and a compose entry, and a footer that appears while older items are being
 * fetched. Three request methods post a query with a different "flag" to searchEvents, and their
 * success callbacks hand the parsed list to mHandler: what 0 appends an older page, what 1
 * prepends newer items, and what 2 refreshes after a delete. eventArrayList is the adapter's
 * backing list, startTime and endTime mark its oldest and newest createTime, and itemcount, count
 * and lastItem drive paging. Changing the background runs from a popup through the camera or the
 * album picker, then a crop, an upload in getImageToView and a profile update in updateHeadPath.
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
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.FriendsCircleListAdapter;
import com.dradalio.xiaoxin.adapter.FriendsCircleListAdapter.CommentsButtonOnClickListener;
import com.dradalio.xiaoxin.adapter.FriendsCircleListAdapter.CommentsButtonOnLongClickListener;
import com.dradalio.xiaoxin.adapter.SendImageGridAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.FriendDetailActivity;
import com.dradalio.xiaoxin.manager.DialogManager;
import com.dradalio.xiaoxin.manager.FriendsCricleManager;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.model.FriendsCricleDynamicList;
import com.dradalio.xiaoxin.model.FriendsCricleListUser;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.myself.SendPicActivity;
import com.dradalio.xiaoxin.svg.SvgImageView;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.Bimp;
import com.dradalio.xiaoxin.util.CSBService;
import com.dradalio.xiaoxin.util.CommonTools;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.LoadingImgUtil;
import com.dradalio.xiaoxin.util.NetworkUtils;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.dradalio.xiaoxin.view.CollapsibleTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsPersonalCricleActivity extends BaseActivity implements  OnClickListener {
	
	/**
	 * Built once over eventArrayList itself, so every change to that list shows up only after
	 * notifyDataSetChanged; replacing eventArrayList with a new object would disconnect the
	 * adapter.
	 */
	private FriendsCircleListAdapter fcAdapter;
	/**
	 * Footer row that shows while a page is loading; it is removed from the list once a fetch
	 * returns fewer than 10 items, which also stops further paging.
	 */
	private View moreView;
	private View headView;    //头布局
	private ListView listview;    //动态列表
	private ImageView imageView1;    //背景图片
	private SvgImageView userheadimage; //用户头像
	private TextView titleName; 
	private TextView nametextview; //用户名
	private Button  black; //返回按钮
	private SendImageGridAdapter imageGridAdapter;     //存放照片的适配器
	private RelativeLayout releaselayout;   //发布动态布局
	private PopupWindow popupWindow;
	private User intentuser;    //用户信息
	private String myuid = "";
	ArrayList<User> arrayList = new ArrayList<User>();   //好友表ArrayList
	CSBService   csbService = new CSBService();    //初始化服务
	private User  queryUser;    //查询目标对象
	/**
	 * createTime of the oldest item held, sent as the lower bound when older or newer pages are
	 * requested.
	 */
	private String startTime="";      // 服务器获取列表的开始时间
	/**
	 * createTime of the newest item held, which is eventArrayList index 0, sent as endTime and
	 * updateTime.
	 */
	private String endTime="";    						// 服务器获取列表的结束时间
	private ArrayList<FriendsCricleListUser> eventArrayList = new ArrayList<FriendsCricleListUser>();    //数据源
	private ArrayList<FriendsCricleListUser> eventupdateArrayList = new ArrayList<FriendsCricleListUser>();    //更新数据源
	/**
	 * Size of the last fetch; paging continues only while it is at least 10.
	 */
	public int itemcount = 0;   //列表项数量
	private FriendsCricleDynamicList servicedynamicList; //动态列表对象
	/**
	 * Row index into eventArrayList, without the header offset, of the item last opened, liked or
	 * chosen for deletion; onActivityResult and the delete callback both rely on it still pointing
	 * at that row.
	 */
	private int itemposition;   //获取item的位置
	/**
	 * Event chosen in the delete popup; deleteFriendsDynamic sends it and handler case 2 clears
	 * it.
	 */
	private FriendsCricleListUser deleteUser;    //待删除的动态
	private PopupWindow beforePopMean;   
	private Button deleteDynamic,deletecancel;      //删除确认与取消按钮
	/**
	 * Number of items in eventArrayList, compared with lastItem to detect that the footer row has
	 * scrolled into view.
	 */
	public int count;
	/**
	 * Position of the last visible row, less the header and one more; see onScroll.
	 */
	private int lastItem;
	private final  String mPageName = "FriendsPersonalCricleActivity";  
	/**
	 * File the camera is told to write to; case 1 of onActivityResult decodes it, and it is
	 * deleted after a successful upload.
	 */
	private String capturePath = null;     //拍摄照片的路径
	private File  mimgFile = null;    //创建临时文件
	/**
	 * Image path returned by the upload server, reused by updateHeadPath and its success callback.
	 */
	private String servicePicturePath = null;      //服务器返回的图片路径
	String uid="";         //用户id  
	String backgroundUrl="";         //背景图片URL      
	/**
	 * Intent extra; only "1" lets a tap on the background image open the change-background popup.
	 */
	String flag ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with AppManager so the activity can be tracked alongside the app's others.
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_personal_friendscircle);
		myuid = UserPreference.getInstance(this).getUid();
		// The "user" extra is required: its fullName, userId and userImageUrl are read without
		// null checks while the views are set up.
		intentuser = (User) getIntent().getSerializableExtra("user");
		flag =  getIntent().getStringExtra("flag");
		uid = UserPreference.getInstance(this).getUid();
		// Created on the UI thread, so the network callbacks that post to it have their list and
		// view changes run there; what 0 appends an older page, what 1 prepends newer items and
		// what 2 refreshes after a delete.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				    case 0:
				    	   servicedynamicList = (FriendsCricleDynamicList) msg.obj;
						    eventupdateArrayList.clear();
						    // The field now refers to the parsed page itself; the clear at the end
						    // of this case runs only after its items have been copied into
						    // eventArrayList.
						    eventupdateArrayList = servicedynamicList.eventList;
						    itemcount = 0;
						    if(eventupdateArrayList != null && eventupdateArrayList.size() > 0)
						    {
						    	itemcount = eventupdateArrayList.size();
						    	// The page's last element becomes the next lower bound; for a page
						    	// of 10 events, startTime is the createTime of the tenth.
						    	startTime = eventupdateArrayList.get(eventupdateArrayList.size()-1).createTime;
						    	eventArrayList.addAll(eventupdateArrayList);
						    	count = eventArrayList.size();
						     }
						     if(eventArrayList != null && eventArrayList.size() > 0){
						    	fcAdapter.notifyDataSetChanged();
						    	endTime = eventArrayList.get(0).createTime;
							 }
						     // Hides the loading footer that onScroll showed once the reply
						     // arrives.
						     if(moreView.getVisibility()==View.VISIBLE)
						     {
						    	moreView.setVisibility(View.GONE);
						     }
						      System.out.println("itemcount---------------" + itemcount);
						    // A page shorter than 10 is taken to be the last one, so the footer
						    // and with it further paging are dropped.
						    if(itemcount < 10)
						    {
						    	listview.removeFooterView(moreView);
						    }
						    eventupdateArrayList.clear();
						    // The same reply carries the owner's background image path; an empty
						    // path falls back to the bundled header image.
						    if(servicedynamicList.backImgUrl.equals("")){
								 imageView1.setImageResource(R.drawable.fcheardimage);
							 }else{
								 LoadingImgUtil.loadimg(Global.baseURL + servicedynamicList.backImgUrl, imageView1, null, false); 
							 }
							// Closes the loading dialog that the initial fetch opened; older-page
							// fetches open none, and the call is still made.
							DialogManager.getInstance().cancelDialog();
					    	break;
				    case 1:
				    	 servicedynamicList = (FriendsCricleDynamicList) msg.obj;
						    eventupdateArrayList.clear();
						    eventupdateArrayList = servicedynamicList.eventList;
						    if(eventupdateArrayList != null && eventupdateArrayList.size() > 0){
						    	itemcount = eventupdateArrayList.size();
							    // Newer items go in front, at index 0, so index 0 remains the
							    // newest item and the last index the oldest.
							    eventArrayList.addAll(0,eventupdateArrayList);
							    startTime = eventArrayList.get(eventArrayList.size()-1).createTime;
							    count = eventArrayList.size();
						    }
						    if(eventArrayList != null && eventArrayList.size() > 0){
						    	// Unlike case 0, itemcount becomes the whole list size; with 3 new
						    	// items and 12 already held it is 15, so the footer stays.
						    	itemcount = eventArrayList.size();
						    	fcAdapter.notifyDataSetChanged();
						    	endTime = eventArrayList.get(0).createTime;
						    }
							if(moreView.getVisibility()==View.VISIBLE){
								moreView.setVisibility(View.GONE);
							}
							if(itemcount < 10){
								listview.removeFooterView(moreView);
							}
							eventupdateArrayList.clear();
							DialogManager.getInstance().cancelDialog();
				    	break;
				    case 2:
				    	// The row was already removed from eventArrayList in the delete callback;
				    	// this only redraws and clears the pending target.
				    	if(deleteUser != null){
				    		fcAdapter.notifyDataSetChanged();
				    		deleteUser = null;
				    	}
				    	break;
				}
			};
		};
		findViewById();
		initView();

	}
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{  
		// 20 is the result code for the detail screen; its comment count, like count and like
		// state are written back into the row that was opened.
		if(20 == resultCode){
			String commentNum = data.getExtras().getString("commentNum");
			String favouriteNum = data.getExtras().getString("favouriteNum");
			String isFavourite = data.getExtras().getString("isFavourite");
			eventArrayList.get(itemposition).commentNum = commentNum;
			eventArrayList.get(itemposition).favouriteNum = favouriteNum;
			eventArrayList.get(itemposition).isFavourite = isFavourite;
			FriendsCricleListUser fcluser = eventArrayList.get(itemposition);
			fcAdapter.notifyDataSetChanged();
		}else if(30 == resultCode){
			getFriendsCricleDynamicListDropdown(myuid);
		}
		// Dispatched on requestCode separately, so it runs whatever the result code was: 1 for the
		// camera shot and 2 for the crop.
		switch (requestCode) {  
		case 1: 
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass reads only the size; decodeFile fills options.outHeight and outWidth
				// and returns no pixels.
				options.inJustDecodeBounds =true;
				if(capturePath!=null&&!capturePath.equals("")){
					Bitmap bm =BitmapFactory.decodeFile(capturePath,options);
					int height = options.outHeight; 
	            	int width = options.outWidth; 
	            	int inSampleSize = 1; 
	            	// Reduces to about 800x480: for a 3264x2448 shot, round(4.08)=4 and
	            	// round(5.1)=5, and the smaller ratio 4 is used, giving about 816x612. Images
	            	// within the bound keep a sample size of 1.
	            	if (height > 800 || width > 480) { 
	            		int heightRatio = Math.round((float) height/ (float) 800); 
	            		int widthRatio = Math.round((float) width / (float) 480); 
	            		if (heightRatio < widthRatio) { 
	            			inSampleSize = heightRatio; 
	            		} else { 
	            			inSampleSize = widthRatio; 
	            		}  
	            	}
	            	options.inSampleSize = inSampleSize;   
	            	options.inJustDecodeBounds = false; 
					bm =BitmapFactory.decodeFile(capturePath,options); 
					//按拍摄角度旋转图片
					int degree = Utils.readPictureDegree(capturePath);
					if(degree !=0){
						bm =Utils.rotateBitmap(bm, degree);
					}
					// The crop activity takes a content Uri, so the bitmap is inserted into
					// MediaStore first to get one.
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm, null,null));
					startPhotoZoom(uri);
				}else{
					// No capture path means the camera was never started from this screen, so
					// nothing is processed.
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case 2:
			// A cancelled crop returns null data; only a real result goes on to be saved and
			// uploaded.
			if(data != null)
			{
				getImageToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);  
	}
	/**
	 * Wires the list with the header, footer, adapter and listeners; it must run before initView,
	 * whose background loading uses imageView1.
	 */
	protected void findViewById() {
		titleName = (TextView) findViewById(R.id.friendscircle_personal_titleText);
		titleName.setText(intentuser.fullName);
		black = (Button) findViewById(R.id.friendscircle_personal_back);
		black.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.friendscircle_personal_list);
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 is headView, so data rows begin at 1 and are shifted down by one to
				// index eventArrayList.
				if(position == 0){
					return;
				}else{
					itemposition = position-1;
					FriendsCricleListUser fcluser = eventArrayList.get(position-1);
					Bundle bundle = new Bundle();
					Intent intent = new Intent(FriendsPersonalCricleActivity.this,FriendsCricleDynamicDetailsActivity.class);
					bundle.putSerializable("user", fcluser);
					intent.putExtras(bundle);
					// Request code 20, matched by result code 20 in onActivityResult, which
					// updates the row at itemposition.
					startActivityForResult(intent, 20);
				}
			}});
		 fcAdapter = new FriendsCircleListAdapter(eventArrayList,this,false);
		 // Long press on a post's text opens a small dialog offering to copy the text to the
		 // clipboard or to close.
		 fcAdapter.setCommentsButtonOnLongClickListener(new CommentsButtonOnLongClickListener() {
				@Override
				public void onItemLongClick(final FriendsCricleListUser user,final  int position, final CollapsibleTextView textview) {
					View  textviews = LayoutInflater.from(FriendsPersonalCricleActivity.this).inflate(R.layout.textinfo_operation, null);
					final Dialog dialogtext = new Dialog(FriendsPersonalCricleActivity.this,R.style.textDialogStyle);
					dialogtext.setContentView(textviews);
					dialogtext.setCanceledOnTouchOutside(true);
					dialogtext.show();
					LinearLayout  textcopyview = (LinearLayout) textviews.findViewById(R.id.text_copyviewlayout);
					LinearLayout  textcancleview = (LinearLayout) textviews.findViewById(R.id.text_deleteviewlayout);
					TextView  deleteinfo = (TextView) textviews.findViewById(R.id.text_deleteinfo);
					deleteinfo.setText("取消");
					textcopyview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							copy(user.eventInfo,FriendsPersonalCricleActivity.this);  //复制数据到剪贴板
							dialogtext.cancel();
						}
					});
					textcancleview.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogtext.cancel();
						}
					});
				}
			});
		headView = LayoutInflater.from(this).inflate(R.layout.friendscircle_list_header, null);
		releaselayout  = (RelativeLayout) headView.findViewById(R.id.sendynamic_layout);
		imageView1 = (ImageView) headView.findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);
		if(flag.equals("1")){
			releaselayout.setVisibility(View.VISIBLE);
		}else{
			releaselayout.setVisibility(View.VISIBLE);
		}
		// The compose entry appears only when the profile shown belongs to the logged-in user.
		if(!intentuser.userId.equals(myuid)){
			releaselayout.setVisibility(View.GONE);
		}
		releaselayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendsPersonalCricleActivity.this,FriendsCircleWtriteDynamicActivity.class);
				startActivityForResult(intent, 30);
			}
		});
		nametextview = (TextView) headView.findViewById(R.id.textView1);
		userheadimage = (SvgImageView) headView.findViewById(R.id.imageView2);
		nametextview.setText(intentuser.fullName);
		if(intentuser.userImageUrl != null){
			if(intentuser.userImageUrl.equals("")){
				userheadimage.setImageResource(R.drawable.falseimg);
			}else{
				LoadingImgUtil.loadimg(Global.baseURL + intentuser.userImageUrl, userheadimage, null, false); 
			}
		}else{
			userheadimage.setImageResource(R.drawable.falseimg);
		}
		userheadimage.setOnClickListener(this);
		moreView = getLayoutInflater().inflate(R.layout.near_peoples_load, null);
		// Header and footer are added before setAdapter so that the ListView wraps the adapter
		// with them.
		listview.addHeaderView(headView);
		count = eventArrayList.size();
		listview.addFooterView(moreView);
		listview.setAdapter(fcAdapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once scrolling stops with the footer as the last visible row, provided the
				// previous page was full.
				if(lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if(eventArrayList.size() > 0 && itemcount >= 10){
						getFriendsCricleDynamicListThePull(intentuser.userId,startTime, endTime);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// The header and footer each take a row: with 10 items, rows 0 to 11 exist, and
				// when rows 3 to 11 are visible, 3+9-2=10 equals count, so the footer shows.
				lastItem = firstVisibleItem + visibleItemCount - 2;
				if(lastItem == count && itemcount >= 10){
					moreView.setVisibility(View.VISIBLE);
				}
			}
		});
		// action 0 toggles a like, 1 asks to delete and 2 opens the detail screen, each for the
		// tapped row.
		fcAdapter.setCommentsButtonOnClickListener(new CommentsButtonOnClickListener() {  //按钮初始化
			@Override
			public void onItemClick(final FriendsCricleListUser fCListuser, final int position,final RelativeLayout imagebtn,
					final TextView textview, int action) {
				// A new Handler per tap, made on the UI thread, carries the like result back so
				// that the icon and count of that row's views change there.
				final Handler  handler1 = new Handler(){
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							FriendsCricleListUser  datauser = (FriendsCricleListUser)msg.obj;
							if(datauser != null)
							{
								if(datauser.isFavourite.equals("0")){
									imagebtn.setBackgroundResource(R.drawable.zan);
									// The shown count is changed by one from its current text
									// rather than taken from the server; unlike goes down and like
									// goes up.
									int backnumber = Integer.parseInt(textview.getText().toString())-1;
									textview.setText(backnumber+"");
								}else if(datauser.isFavourite.equals("1")){
									imagebtn.setBackgroundResource(R.drawable.new_commentpress);
									int backnumber = Integer.parseInt(textview.getText().toString())+1;
									textview.setText(backnumber+"");
								}
								datauser.favouriteNum = textview.getText().toString();
								// Writes the changed event back at the same index and stores it
								// through FriendsCricleManager, so the local copy keeps the new
								// like state.
								eventArrayList.remove(position);
								eventArrayList.add(position,datauser);
								FriendsCricleManager.getInstance(FriendsPersonalCricleActivity.this).updateOneFriendsDynamic(datauser,myuid);    //更新列表对象
							}
						  break;
						}
					};
				};
				if(action==0){
					if(NetworkUtils.isNetworkAvailable(FriendsPersonalCricleActivity.this)){
						// Posts an empty JSON body to this event under the logged-in user; the
						// reply carries no count.
						String url =  Global.UrlApi + "api/v2/users/"+myuid+"/events/"+fCListuser.eventId;
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(FriendsPersonalCricleActivity.this).getToken());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(FriendsPersonalCricleActivity.this).getUid());
						AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");
						Header[] headers={
								new BasicHeader("Host", "api.service.example")
						};
						try {
							AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(FriendsPersonalCricleActivity.this, url, headers, new StringEntity("","utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
								@SuppressWarnings("deprecation")
								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
									super.onFailure(statusCode, headers, error, content);
									CommonTools.showToast(FriendsPersonalCricleActivity.this, "点赞失败!");
								}
								@SuppressWarnings("deprecation")
								@Override
								public void onSuccess(int statusCode, Header[] headers, String content) {
									super.onSuccess(statusCode, headers, content);
									// Only status 201 counts as success; the state is flipped
									// locally before being handed to handler1.
									if(statusCode == 201){
										if(fCListuser.isFavourite.equals("0")){
											fCListuser.isFavourite = "1";
										}else{
											fCListuser.isFavourite = "0";
										}
										Message  msg = handler1.obtainMessage();
										msg.what = 1;
										msg.obj = fCListuser;
										handler1.sendMessage(msg);
									}
								}
							});
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else{
						CommonTools.showToast(FriendsPersonalCricleActivity.this, "网络连接不可用!");
					}
				}else if(action==1){
					itemposition = position;
					deleteUser = fCListuser;
					// The target is kept in fields because the confirm button is handled later, in
					// onClick.
					showPopupWindowBefore();
				}else if(action==2){
					itemposition = position;
					Bundle bundle = new Bundle();
					Intent intent = new Intent(FriendsPersonalCricleActivity.this,FriendsCricleDynamicDetailsActivity.class);
					bundle.putSerializable("user", fCListuser);
					intent.putExtras(bundle);
					startActivityForResult(intent, 20);
				}
			}
		});
	}
	 /**
	  * Shows the delete confirmation sliding up from the bottom, anchored on the back button; its
	  * buttons are routed to onClick.
	  */
	 public void  showPopupWindowBefore(){
		  View popMean = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.delete_dynamic_popuwindos, null);
		  deleteDynamic = (Button)popMean.findViewById(R.id.item_popupwindows_determine_delete);
		  deletecancel = (Button)popMean.findViewById(R.id.item_popupwindows_delete_cancel);
		  deleteDynamic.setOnClickListener(this);
		  deletecancel.setOnClickListener(this);
		  // The window object is made once and reused; later calls only show it again.
		  if (beforePopMean == null) {
			  beforePopMean = new PopupWindow(this);
			  beforePopMean.setBackgroundDrawable(new BitmapDrawable());
			  beforePopMean.setTouchable(true);
			  beforePopMean.setOutsideTouchable(true);
			  beforePopMean.setContentView(popMean);
			  beforePopMean.setWidth(LayoutParams.MATCH_PARENT);
			  beforePopMean.setHeight(LayoutParams.WRAP_CONTENT);
			  beforePopMean.setAnimationStyle(R.style.popuStyle);
		  }
		  beforePopMean.showAtLocation(black,Gravity.BOTTOM, 0, 0);
		  beforePopMean.update();
	 }
	 
	/**
	 * Uses the ClipData clipboard from API 11 and the older text clipboard below it; any failure
	 * is swallowed without a message.
	 */
	@SuppressLint("NewApi") public void copy(String content,Context context) {  
			 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
				 try{
					 ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					 ClipData textCd = ClipData.newPlainText(content, content); // API 11及以上，剪贴板需要这样复制
					 cmb.setPrimaryClip(textCd);
					 CommonTools.showToast(context, "已复制到剪切板!");
				 }catch (Exception e) {
					
				 }
			 }else { 
				 try{
					 android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
					 cmb.setText(content);
					 CommonTools.showToast(context, "已复制到剪切板!");
				 }catch (Exception e) {
					
				 }
			 }
	}

	@Override
	protected void initView() {
		// Starts the first fetch for the viewed user and meanwhile shows the background cached for
		// the logged-in uid, which handler case 0 replaces with the server's.
		getFriendsCricleDynamicList(intentuser.userId);
		backgroundUrl  = UserInfoManager.getInstance(this).getBackground(uid);
		if(backgroundUrl.equals("")){
			imageView1.setBackgroundResource(R.drawable.fcheardimage);
		}else{
			LoadingImgUtil.loadimg(Global.baseURL+backgroundUrl, imageView1, null, false); 
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
	    	case R.id.friendscircle_personal_back:   //返回键
	    		Intent data = new Intent(); 
	    		// Result 30 tells the caller to refresh, the same as the hardware back key in
	    		// onKeyDown.
	    		setResult(30, data); 
	    		finish();
	    		break;
	    	case R.id.item_popupwindows_delete_cancel:   //取消
	    		beforePopMean.dismiss();
				break;
	    	case  R.id.item_popupwindows_determine_delete:   //确定删除
	    		// The popup is dismissed before the request; the list changes only when the server
	    		// answers 204.
	    		beforePopMean.dismiss();
	    		deleteFriendsDynamic();   //确定删除的动作操作
	    		break;
		    case R.id.item_popupwindows_camera:   //拍照
		    	pickPhotoFromCamera();
			    popupWindow.dismiss();
			    break;
		    case R.id.item_popupwindows_Photo:    //相册录入
			    pickPhotoFromAlbum();
			    popupWindow.dismiss();
			    break;
		    case R.id.item_popupwindows_cancel:   //取消
			    popupWindow.dismiss();
			    break;
		    case R.id.imageView1:   //点击更换背景图片
				// Changing the background is offered only when flag is "1".
				if(flag.equals("1")){
					showPopupWindow();
				}
				break;
		    case R.id.imageView2:
		    				// Tapping the avatar of someone else opens their friend details, using
		    				// the locally stored record when it matches and otherwise fetching it
		    				// through getList; tapping one's own avatar does nothing.
		    				if(!intentuser.userId.equals(myuid)){
		    					queryUser = UserInfoManager.getInstance(this).getSingleUser(intentuser.userId, myuid, "2");
								if(queryUser == null){
									getList();
								}else 	{
									if(queryUser != null && !queryUser.userId.equals(intentuser.userId)){
										getList();
									}else{
									Intent intent = new Intent(this,FriendDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("user", queryUser);
									intent.putExtras(bundle);  
									startActivity(intent);
									finish();
									} 
			    			}
		    			} 
		    		break;
	    	}
	}
	
	  /**
	   * Opens and releases the camera at once just to see whether it can be opened, then checks
	   * storage is mounted before starting a capture into a time-stamped file.
	   */
	  private void pickPhotoFromCamera(){
	    	  Camera c = getCameraInstance();
	    	  if(c!=null){
	    		  c.release();
	    		  String SAVED_IMAGE_DIR_PATH = "/mnt/sdcard/orange/";
	    		  String state = Environment.getExternalStorageState();
	    		  if(state.equals(Environment.MEDIA_MOUNTED)){
	    			  Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
	    			  String out_file_path = SAVED_IMAGE_DIR_PATH;
	    			  File dir = new File(out_file_path);
	    			  if(!dir.exists()){
	    				  dir.mkdirs();
	    			  }
	    			  // The path is kept in a field because the camera writes to the file and
	    			  // returns no image; case 1 of onActivityResult reads it.
	    			  capturePath = SAVED_IMAGE_DIR_PATH + System.currentTimeMillis() + ".jpg";
	    			  getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
	    			  getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	    			  startActivityForResult(getImageByCamera,1);
	    		  } else {
	    			  Toast.makeText(getApplicationContext(), getResources().getString(R.string.insertSD), Toast.LENGTH_LONG).show();
	    		  }
	    	  }else{
	    		  CommonTools.showToast(this,"亲，请检查摄像头是否存在或是否损坏");
	    	  }
	      }
	      /**
	  	 * 判断相机是否可用
	  	 */
	  	public static Camera getCameraInstance(){  
	  		    Camera c = null;  
	  		    try {  
	  		        c = Camera.open();
	  		    } catch (Exception e){
	  		    }  
	  		    return c;
	  	}
	      /**
	       * Opens SendPicActivity without asking for a result; the chosen picture is read back
	       * from Bimp's static lists in onRestart.
	       */
	      private void pickPhotoFromAlbum(){
	    	  String state = Environment.getExternalStorageState();
	    	  if(state.equals(Environment.MEDIA_MOUNTED)){
	    		  Intent intent = new Intent(this,SendPicActivity.class);
	    		  startActivity(intent);
	    	  }else{
	    		  Toast.makeText(getApplicationContext(), "请确认已经插入SD卡!", Toast.LENGTH_LONG).show();
	    	  }
	      }
	
	    /**
	     * 相片裁剪   
	     */  
	    public void startPhotoZoom(Uri uri) {  
	        Intent intent = new Intent("com.android.camera.action.CROP");  
	        intent.setDataAndType(uri, "image/*");  
	        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
	        intent.putExtra("crop", "true");  
	  
	        // aspectX aspectY 是宽高的比例  
	        intent.putExtra("aspectX", 2);  
	        intent.putExtra("aspectY", 1); 
	        // outputX,outputY 是剪裁图片的宽高  
	        intent.putExtra("outputX", 400);  
	        intent.putExtra("outputY", 200); 
	        intent.putExtra("return-data", true);  
	        intent.putExtra("noFaceDetection", true);
	        intent.putExtra("scale", true);// 去黑边 scale
	        intent.putExtra("scaleUpIfNeeded", true);// 去黑边 scaleup
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	        startActivityForResult(intent, 2); 
	    } 
	    
	/**
	 * Popup offering camera, album or cancel; its window is made once, and the button clicks go to
	 * onClick.
	 */
	private void showPopupWindow() {
		View view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popmenuquan, null);
		Button item_popupwindows_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);// 拍照
		Button item_popupwindows_Photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);// 相册
		Button item_popupwindows_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);// 取消
		item_popupwindows_cancel.setOnClickListener(this);
		item_popupwindows_Photo.setOnClickListener(this);
		item_popupwindows_camera.setOnClickListener(this);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(view);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
		popupWindow.showAtLocation(listview, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back closes the screen with result 30 and reports the key as not consumed by returning
		// false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
        Intent data = new Intent(); 
		setResult(30, data); 
		finish();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * Fetches the page older than startTime with flag "0"; the reply goes to handler case 0, which
	 * appends it.
	 */
	private void getFriendsCricleDynamicListThePull(String uid,String starttime,String endtime)   //获取列表数据
	{
		if(NetworkUtils.isNetworkAvailable(this))
		{
		String url = Global.UrlApi + "api/v2/users/"+uid+"/searchEvents";
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
		JSONObject obj = new JSONObject();
		Header[] headers={
				new BasicHeader("Host", "api.service.example")
		};
			try {
				JSONArray fidsArr = new JSONArray();
				// The query lists one friend id, the viewed user, so only that user's events come
				// back.
				fidsArr.put(uid);
				obj.put("friendIds", fidsArr);
				obj.put("startTime", starttime);
				obj.put("endTime", endtime);
				obj.put("updateTime", endtime);
				obj.put("flag", "0");
				obj.put("type", "2");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, headers, new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
						super.onFailure(statusCode, headers, error, content);
						CommonTools.showToast(FriendsPersonalCricleActivity.this, "亲，无法获取数据");
					}
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						if(statusCode == 200){
							Message msg = mHandler.obtainMessage();
							msg.what =0;
							msg.obj = JsonUtil.getJsonDynamicLists(content,FriendsPersonalCricleActivity.this,false);
							mHandler.sendMessage(msg);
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
	/**
	 * First load with flag "-1" and no time bounds; the loading dialog it opens is closed in
	 * handler case 0 or on failure.
	 */
	private void getFriendsCricleDynamicList(String uid)   //获取列表数据
	{
		if(NetworkUtils.isNetworkAvailable(this))
		{
			DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
		// The path holds the logged-in uid while friendIds holds the viewed user, unlike the
		// paging requests, which put the viewed uid in the path.
		String url = Global.UrlApi + "api/v2/users/"+UserPreference.getInstance(this).getUid()+"/searchEvents";
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
		AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
		JSONObject obj = new JSONObject();
		Header[] headers={
				new BasicHeader("Host", "api.service.example")
		};
			try {
				JSONArray fidsArr = new JSONArray();
				fidsArr.put(uid);
				obj.put("friendIds", fidsArr);
				obj.put("flag", "-1");
				obj.put("type", "2");
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, headers, new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
						super.onFailure(statusCode, headers, error, content);
						CommonTools.showToast(FriendsPersonalCricleActivity.this, "亲，无法获取数据");
						DialogManager.getInstance().cancelDialog();
					}
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						if(statusCode == 200){
							Message msg = mHandler.obtainMessage();
							msg.what =0;
							msg.obj = JsonUtil.getJsonDynamicLists(content,FriendsPersonalCricleActivity.this,false);
							mHandler.sendMessage(msg);
						}
					}
				});
			} catch (JSONException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				DialogManager.getInstance().cancelDialog();
				e.printStackTrace();
			}catch(Exception e)
			{
				DialogManager.getInstance().cancelDialog();
			}
		}else{
			CommonTools.showToast(this, "网络连接不可用!");
		}
	}
	
		/**
		 * Asks the server to delete deleteUser's event; on 204 the row at itemposition is removed
		 * and handler case 2 redraws.
		 */
		public void deleteFriendsDynamic()
		{
			if(NetworkUtils.isNetworkAvailable(this)){
				if(deleteUser != null){
					String url =  Global.UrlApi + "api/v2/users/"+myuid +"/events/"+deleteUser.eventId;
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(FriendsPersonalCricleActivity.this).getUid());
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Content-Type", "application/json");
					Header[] headers={
							new BasicHeader("Host", "api.service.example")
					};
					// A PUT with no body on the event path of the logged-in user.
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().put(FriendsPersonalCricleActivity.this, url, headers, null, "application/json;charset=utf-8", new AsyncHttpResponseHandler(){
						@SuppressWarnings("deprecation")
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
							super.onFailure(statusCode, headers, error, content);
							CommonTools.showToast(FriendsPersonalCricleActivity.this, "删除失败，请重试!");
						}
						@SuppressWarnings("deprecation")
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							super.onSuccess(statusCode, headers, content);
							if(statusCode == 204){
								// Removes by itemposition, not by object, so itemposition must
								// still refer to deleteUser's row when the reply arrives.
								eventArrayList.remove(itemposition);  //删除列表项
								Message  msg = mHandler.obtainMessage();
								msg.what= 2;
								mHandler.sendMessage(msg);
							}
						}
					});
				}
			}else{
				CommonTools.showToast(this, "网络连接不可用!");
			}
		}
		
		/**
		 * Fetches items newer than endTime with flag "1" for the given uid; the reply goes to
		 * handler case 1, which prepends them.
		 */
		private void getFriendsCricleDynamicListDropdown(String uid)   //获取列表数据
		{
			if(NetworkUtils.isNetworkAvailable(this))
			{
				DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
			String url = Global.UrlApi + "api/v2/users/"+uid+"/searchEvents";
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "102");
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(this).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
			JSONObject obj = new JSONObject();
			Header[] headers={
					new BasicHeader("Host", "api.service.example")
			};
				try {
					JSONArray fidsArr = new JSONArray();
					fidsArr.put(uid);
					obj.put("friendIds", fidsArr);
					obj.put("startTime", startTime);
					obj.put("endTime", endTime);
					obj.put("updateTime", endTime);
					obj.put("flag","1");
					obj.put("type", "2");
					AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, headers, new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
						@SuppressWarnings("deprecation")
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
							super.onFailure(statusCode, headers, error, content);
							CommonTools.showToast(FriendsPersonalCricleActivity.this, "亲，无法获取数据");
							DialogManager.getInstance().cancelDialog();
						}
						@SuppressWarnings("deprecation")
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							super.onSuccess(statusCode, headers, content);
							if(statusCode == 200){
								Message msg = mHandler.obtainMessage();
								msg.what =1;
								msg.obj = JsonUtil.getJsonDynamicLists(content,FriendsPersonalCricleActivity.this,false);
								mHandler.sendMessage(msg);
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
		/**
		 * Loads the viewed user's friend record from the server and opens FriendDetailActivity
		 * with the first user parsed, then closes this screen.
		 */
		private void getList() {
			if (NetworkUtils.isNetworkAvailable(this)) {
				DialogManager.getInstance().createLoadingDialog(this, "正在加载中...").show();
				try {
					String url = Global.UrlApi + "api/v2/users/"+ myuid + "/searchFriends";
					JSONObject obj = new JSONObject();
					JSONArray friendIdArray = new JSONArray();
					friendIdArray.put(intentuser.userId);
					obj.put("friendIds", friendIdArray);
					Header[] headers={
					  new BasicHeader("Host","api.service.example"),
				    };
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken",UserPreference.getInstance(this).getToken());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", UserPreference.getInstance(this).getUid());
				AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(this, url, headers, new StringEntity(obj.toString(),"utf-8"), "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error,String content) {
						super.onFailure(statusCode, headers, error, content);
						DialogManager.getInstance().cancelDialog();
						CommonTools.showToast(FriendsPersonalCricleActivity.this, "请求失败!");
					}
					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						DialogManager.getInstance().cancelDialog();
						arrayList = JsonUtil.getContactJson(content);
						// An empty or unparsable reply leaves the screen as it is, with the dialog
						// already closed.
						if(arrayList != null && arrayList.size() > 0){
							Intent intent = new Intent(FriendsPersonalCricleActivity.this,FriendDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("user", arrayList.get(0));
							intent.putExtras(bundle);  
							startActivity(intent);
							finish();
						}
					}
				});
				} catch (Exception e) {
					DialogManager.getInstance().cancelDialog();
					e.printStackTrace();
				}
			} else {
				DialogManager.getInstance().cancelDialog();
				CommonTools.showToast(this, "网络连接不可用!");
			}
		}
		//页面统计开始
		@Override
		public void onResume() {
			super.onResume();
			// The analytics page timer starts here and ends in onPause, so the two calls must stay
			// paired.
			MobclickAgent.onPageStart(mPageName);
			MobclickAgent.onResume(this);
		}
        //页面统计结束
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(mPageName);
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onRestart() {
			super.onRestart();
			// Returning from the album picker leaves selected paths in Bimp.drr; the one at
			// Bimp.max is loaded and the shared selection is cleared so the next restart does not
			// handle it again.
			if(Bimp.drr.size()!=0){
				try{
					String path = Bimp.drr.get(Bimp.max);
					Bitmap  bm = Bimp.revitionImageSize(path);
					if(bm == null){
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
					}else{
					int w = bm.getWidth();
					int h = bm.getHeight();
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
					SendImageGridAdapter.map.clear();
					// Images under 100 pixels on either side skip the crop and are uploaded
					// directly, wrapped in an Intent the way a crop result would be.
					if(w<100 || h<100){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("data", bm);
					intent.putExtras(bundle);
					getImageToView(intent); 
					}else{
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm, null,null));
					startPhotoZoom(uri);
					}
				}
				}catch(Exception e){
					// On any failure the shared selection is cleared as well, so a broken pick is
					// not retried.
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
					e.printStackTrace();
				}
    		}
		}
		/**
		 * Saves the cropped bitmap as a time-stamped file, uploads it as multipart field myFile,
		 * then records the returned path as the profile background.
		 */
		private void getImageToView(Intent data) {    //保存并上传背景图片
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap bitmap = extras.getParcelable("data");
				if (bitmap != null) {
					mimgFile = null;
					try {
						File	dir = new File("/mnt/sdcard/orange/");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// The name comes from Utils.getMsgCurrentTime, trimmed, so uploads made at
						// different times get different files.
						mimgFile = new File("/mnt/sdcard/orange/"+ Utils.getMsgCurrentTime().trim() + ".png");
						try {
							mimgFile.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						};
						FileOutputStream out = new FileOutputStream(mimgFile);
						// The bitmap is recycled right after compress, so it must not be used past
						// this point.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
						out.flush();
						out.close();
					} catch (Exception e1) {
						e1.printStackTrace();
						CommonTools.showToast(FriendsPersonalCricleActivity.this,R.string.updateheadfail);
						// If writing the file fails, nothing is uploaded.
						return;
					}
					BitmapFactory.decodeFile(mimgFile.getAbsolutePath());
					RequestParams params = new RequestParams();
					try {
						params.put("myFile", mimgFile);  // 传入服务器的图片文件。
						params.put("myFiletype", "png");
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					AsyncHttpClient client = new AsyncHttpClient();
					Header[] headers={new BasicHeader("Host", "api.service.example")};
					client.post(this,Global.requestURL, headers,params,null, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							servicePicturePath = JsonUtil.getFileUrl1(content); 
							// Every "psmg" in the returned path is replaced with "pimgs" before
							// the path is stored and broadcast.
							servicePicturePath = servicePicturePath.replace("psmg", "pimgs");
							updateHeadPath();
							// Broadcasts the new image path under "headerurl" for other components
							// listening for this action.
							Intent intent = new Intent("com.csbjstx.service.updateheader");
							intent.putExtra("headerurl", servicePicturePath);
							sendBroadcast(intent);
							// The temporary upload file and any camera capture are deleted only
							// after a successful upload.
							if (mimgFile != null && mimgFile.exists()) {
								mimgFile.delete();
							}
							if (capturePath != null) {
								File file = new File(capturePath);
								if (file != null&& file.exists()) {
									file.delete();
								}
							}
						}
					});
				}
			}
		}
		/**
		 * Writes servicePicturePath into the user record as userBackImgUrl; on success it shows
		 * the image and stores the path locally, so that initView loads it next time.
		 */
		public void updateHeadPath() {
			if(NetworkUtils.isNetworkAvailable(this)){
				try {
					String url = Global.UrlApi
							+ "api/v2/users/"
							+ UserPreference.getInstance(this).getUid();
					JSONObject jsonobj = new JSONObject();
					jsonobj.put("userBackImgUrl",servicePicturePath);
					AsyncHttpClient client = new AsyncHttpClient();
					client.addHeader("AccessToken",UserPreference.getInstance(this).getToken());
					client.addHeader("Uid",UserPreference.getInstance(this).getUid());
					Header[] headers={
								new BasicHeader("Host", "api.service.example")
					    };
					client.put(this,url, headers,new StringEntity(jsonobj.toString(),"utf-8"),"application/json;charset=utf-8", new AsyncHttpResponseHandler() {
						
						@SuppressWarnings("deprecation")
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, String content) {
							super.onFailure(statusCode, headers, error, content);
							CommonTools.showToast(FriendsPersonalCricleActivity.this,R.string.updateheadfail);
						}
						@SuppressWarnings("deprecation")
						@Override
						public void onSuccess(int statusCode, Header[] headers,String content) {
							super.onSuccess(statusCode, headers, content);
							CommonTools.showToast(FriendsPersonalCricleActivity.this,"背景图片修改成功");
							LoadingImgUtil.loadimg(Global.baseURL+servicePicturePath, imageView1, null, false); 
							UserInfoManager.getInstance(FriendsPersonalCricleActivity.this).updateBackground(servicePicturePath, UserPreference.getInstance(FriendsPersonalCricleActivity.this).getUid());
						}
					});
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			}

		}
}
