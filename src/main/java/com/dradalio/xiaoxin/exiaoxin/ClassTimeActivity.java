/*
 * Shows the event timeline of one of the user's classes and lets the user switch class, pull to
 * refresh, load more, copy or delete events, and publish if they are a head teacher. onCreate
 * reads the user id, binds the views, builds a class list without repeated ids and the event
 * adapter, then calls loadClassInfo for the first class. A class change comes back through
 * onActivityResult, which clears the list and paging state before loading again. Network work runs
 * in task and callback objects that are handed this activity, whose package-visible fields hold
 * the shared event list and paging state. The class popup and the options popup are each created
 * once and then reused.
 */
package com.dradalio.xiaoxin.exiaoxin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.BaseActivity;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.adapter.ClassNameAdapter;
import com.dradalio.xiaoxin.adapter.EventAdapter;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.db.ClassDao;
import com.dradalio.xiaoxin.db.ClassInfoStore;
import com.dradalio.xiaoxin.model.ClassDetail;
import com.dradalio.xiaoxin.model.ClassInfo;
import com.dradalio.xiaoxin.model.EventItem;
import com.dradalio.xiaoxin.util.DialogUtil;
import com.dradalio.xiaoxin.util.HttpClientHolder;
import com.dradalio.xiaoxin.util.NetworkUtil;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.dradalio.xiaoxin.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ClassTimeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button backButton;
	TextView classNameText;
	CustomListView eventListView;
	EventAdapter eventAdapter;
    
    private Button publishButton;
    
    View footerView;
    
    List<EventItem> eventList;
    
    /**
     * Position in eventList that a result with code 20 writes the new comment count, favourite
     * count and favourite flag into.
     */
    int selectedEventIndex = 0;
    
    /**
     * Paging state: pageNumber goes back to 1 and eventOffset to 0 whenever onActivityResult
     * switches class.
     */
    int pageNumber = 1;
    
    int pageSize = 10;
    
    ClassDetail currentClassInfo = null;
    
    String classId = "";
    
    int eventOffset = 0;
    
    String userId = "";
    
    /**
     * Guards against overlapping searches: searchEvents only starts a task while this is 0, sets
     * it to 1 first, and puts it back to 0 when the network is unavailable.
     */
    int isSearching = 0;
    
    /**
     * Static, so it can be read without an instance; it is true between onResume and onPause.
     */
    public static boolean isResumed = false;
    
    /**
     * firstInfo, secondInfo and thirdInfo are refilled from ClassInfoStore for the current user
     * and class each time loadClassInfo runs.
     */
    String firstInfo = "";
    
    String secondInfo = "";
    
    String thirdInfo = "";

    private final String tag = "ClassTimeActivity";

    /**
     * Cleared when the publish screen is launched and set again in onResume, so repeated taps
     * before this activity pauses start only one publish screen.
     */
    private boolean canPublish = true;
	
	@Override
	protected void findViewById() {
		eventListView = (CustomListView) findViewById(R.id.lv_clazzdt);
		
		backButton = (Button) findViewById(R.id.btn_back);
		classNameText = (TextView) findViewById(R.id.tv_classname);
		classNameAnchor = (TextView) findViewById(R.id.anchor_classname);
		
		String userType = UserPrefs.getInstance(this).getUserType();
		String isHeadTeacher = getString(R.string.user_head_teacher);
		// For any other user type publishButton is never looked up and stays null, so code outside
		// this branch must check it before use.
		if(userType.equals(isHeadTeacher)) {
			//只有班主任类型用户才能看到
            publishButton = (Button) findViewById(R.id.btn_publish);
            publishButton.setVisibility(View.VISIBLE);
        	publishButton.setOnClickListener(this);
        	
		}
	}

	@Override
	protected void initView() {
        eventList = new ArrayList<EventItem>();
		loadedEvents = new ArrayList<EventItem>();
        // userId must already be set, which onCreate does before calling initView.
        classList = ClassDao.getInstance(this).getClasses(userId, "1");
        if(classList != null && classList.size() > 1) {
            // Removes later entries whose classId matches an earlier one, keeping the first.
            // Walking i downward means a removal never shifts an index still to be checked.
            // Example: ids [A, B, A] give i=2, j=0 match, remove index 2, leaving [A, B]. Entries
            // with a null classId are never removed.
            for(int i = classList.size() - 1; i > 0; i--) {
                for(int j = 0; j < i; j++) {
                    if(classList.get(j).classId != null && classList.get(i).classId != null) {
                        if(classList.get(j).classId.equals(classList.get(i).classId)) {
                            classList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
		eventAdapter = new EventAdapter(this, eventList);
        eventAdapter.setEventItemClickListener(new EventItemClickListener(this));
        eventAdapter.setEventLongClickListener(new EventLongClickListener(this));
        eventAdapter.setEventCommentListener(new EventCommentListener(this));
        eventAdapter.setEventFavouriteListener(new EventFavouriteListener(this));
		
		eventListView.setAdapter(eventAdapter);
		setupListeners();
		
		classNameText.setOnClickListener(this);
		// With no classes, classId stays empty and the title unchanged, yet onCreate still calls
		// loadClassInfo with that empty id.
		if(classList.size() != 0) {
			classId = classList.get(0).classId;
			classNameText.setText(classList.get(0).className);
		}
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_publish:
            if(canPublish) {
                canPublish = false;
                Intent intent = new Intent(this, PublishClazzTimeActivity.class);
                startActivityForResult(intent, 30);
            }
			break;
		case R.id.tv_classname:
			showClassPopup();
			break;
		// This id belongs to the copy button inflated in showOptionsPopup, whose listener is this
		// activity; the popup is closed after copying.
		case R.id.btn_favourite:
			copyToClipboard(eventTextToCopy, this);
			
			optionsPopup.dismiss();
			
			break;
		case R.id.btn_cancel:
			optionsPopup.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_clazzdt);
		userId = UserPrefs.getInstance(this).getUid();
		// The handler is created before the views and the first load, so it already exists when
		// any task starts.
		mHandler = new ActivityHandler(this);
		findViewById();
		initView();

		loadClassInfo(classId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 20 only updates the counts and favourite flag of the item at selectedEventIndex
		// and redraws; the list is not reloaded.
		if(20 == resultCode) {
			//这个事件在另一个界面里有更改
			String commentNum = data.getExtras().getString("commentNum");
			String favouriteNum = data.getExtras().getString("favouriteNum");
			String isFavourite = data.getExtras().getString("isFavourite");
			
			eventList.get(selectedEventIndex).commentNum = commentNum;
			eventList.get(selectedEventIndex).favouriteNum = favouriteNum;
			eventList.get(selectedEventIndex).isFavourite = isFavourite;

			eventAdapter.notifyDataSetChanged();
		}else if(30 == resultCode){
			classId = data.getExtras().getString("cid");
			String clazzname = data.getExtras().getString("clazzname");
			classNameText.setText(clazzname);
			
			if(eventList.size() != 0) {
				eventList.clear();
			}
			if(currentClassInfo != null) {
				currentClassInfo = null;
			}
			pageNumber = 1;
			eventOffset = 0;
			loadClassInfo(classId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Broadcasts a cancel action with an empty message when this screen is destroyed.
		Intent intent = new Intent("com.csbjstx.service.clazzdtcancel");
		intent.putExtra("msg", "");
		sendBroadcast(intent);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    isResumed = false;
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    isResumed = true;
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
		canPublish = true;
	}
	
	final void loadMoreEvents() {		
		if(NetworkUtil.isNetworkAvailable(this)) {
			new LoadMoreTask(this).start();
		} else {			
			DialogUtil.showToast(this, R.string.network_error);
			
			// Offline, both the load-more indicator and the footer are removed so the list does
			// not stay in its loading state.
			eventListView.onLoadMoreComplete();
			eventListView.removeFooterView(footerView);
		}
		
	}

    ArrayList<EventItem> loadedEvents = new ArrayList<EventItem>();
    
    ArrayList<ClassInfo> classList = new ArrayList<ClassInfo>();
    
    final void loadClassInfo(String classId) {
    	String[] infoStrings = ClassInfoStore.getInstance(this).getClassInfo(userId, classId);

		firstInfo = infoStrings[0];
		secondInfo = infoStrings[1];
		thirdInfo = infoStrings[2];
		
		// Puts the list header into state 3 and redraws it before the background load starts.
		eventListView.headerState = 3;
    	eventListView.updateHeaderView();
    	
    	new LoadClassInfoTask(this, classId).start();
    }
    
    final void searchEvents() {
    	String url = Global.UrlApi + "api/v2/classes/" + classId +
    			"/searchevents";
    	
    	// A second pull while a search runs skips the task and only closes the refresh indicator.
    	if(isSearching == 0) {
    		isSearching = 1;
    		if(NetworkUtil.isNetworkAvailable(this)) {
    			new SearchEventsTask(this, url).start();
    		} else {
    			isSearching = 0;
    			DialogUtil.hideProgressDialog();
    			eventListView.onRefreshComplete();
    			DialogUtil.showToast(this, "网络连接不可用!");
    		}
    	} else {
    		eventListView.onRefreshComplete();
    	}
    }
    
    /**
     * fromTime is passed unchanged to the refresh task; offline, only the pull indicator is closed
     * and a toast is shown.
     */
    final void refreshEventsFrom(String fromTime) {   	
		if(NetworkUtil.isNetworkAvailable(this)) {
			new RefreshEventsTask(this, fromTime).start();
    	} else {  		
    		eventListView.onRefreshComplete();
    		
    		DialogUtil.showToast(this, R.string.network_error);
    	}
	}

	private void setupListeners() {
		eventListView.setOnRefreshListener(new ListViewRefreshListener(this));
	    // The footer is inflated here but not added in this method; loadMoreEvents removes it when
	    // the network is unavailable.
	    footerView = View.inflate(this, R.layout.listview_footer_more, null);
	    eventListView.setOnLoadMoreListener(new ListViewLoadMoreListener(this));
		eventListView.setOnScrollStateListener(new ListViewScrollListener(this));
	}

	private TextView classNameAnchor;
	private PopupWindow optionsPopup;
	
	
	String eventTextToCopy = "";

	
	PopupWindow classPopup;

	int selectedClassIndex = 0;
	
	private void showClassPopup() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.popup_relate_pullent, null);
		ListView classNameListView = (ListView) layout
				.findViewById(R.id.popup_lv_classname);
		// With an empty class list no popup is built or shown.
		if (classList.size() > 0) {
			String[] classNames = new String[classList.size()];
			for (int i = 0; i < classList.size(); i++) {
				classNames[i] = classList.get(i).className;
			}

            ClassNameAdapter listViewAdapter = new ClassNameAdapter(this, classNames);
			classNameListView.setAdapter(listViewAdapter);
			// selectedClassIndex both scrolls the list and tells the adapter which row to mark.
			classNameListView.setSelection(selectedClassIndex);

            listViewAdapter.setSelectedIndex(selectedClassIndex);
			classNameListView.setOnItemClickListener(new ClassPopupItemClickListener(this, listViewAdapter));

			// Created once, as wide as the class name view and focusable; later calls reuse this
			// window.
			if (classPopup == null) {
                classPopup = new PopupWindow(layout, classNameText.getWidth(), LayoutParams.WRAP_CONTENT, true);
                classPopup.setTouchable(true);
                classPopup.setOutsideTouchable(true);
                classPopup.setBackgroundDrawable(new BitmapDrawable());
            }

			// Centres the popup under the anchor: an anchor 300 wide and a popup 200 wide give an
			// x offset of |300-200|/2 = 50. Math.abs keeps the offset positive when the popup is
			// the wider one.
			classPopup.showAsDropDown(classNameAnchor, Math.abs(classNameAnchor
					.getWidth()
					- classPopup.getWidth()) / 2, 0);
			classPopup.update();
		}
	};
	
	final void showOptionsPopup() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.popup_eventoptions, null);
		Button copyButton = (Button) layout.findViewById(R.id.btn_favourite);
		Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
		
		copyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// Created once with the first inflated layout; later calls reuse that window.
		if (optionsPopup == null) {
			optionsPopup = new PopupWindow(this);
			optionsPopup.setBackgroundDrawable(new BitmapDrawable());
			optionsPopup.setFocusable(true);//这两行让点击返回键可以关闭popup，否则按返回键会退出activity
			optionsPopup.setTouchable(true);
			optionsPopup.setOutsideTouchable(true);
			optionsPopup.setContentView(layout);
			optionsPopup.setWidth(LayoutParams.FILL_PARENT);
			optionsPopup.setHeight(LayoutParams.WRAP_CONTENT);
			optionsPopup.setAnimationStyle(R.style.Animation_LoginDialog);
		}
		
		// Shown at the bottom of the window that holds classNameText.
		optionsPopup.showAtLocation(classNameText, Gravity.BOTTOM, 0, 0);
		optionsPopup.update();
	}
	
    public void deleteEvent(String eventId,final int position) {
    	
    	String url = Global.UrlApi + "api/v2/classes/" + classId +
		            "/events/" + eventId ;
    	if(NetworkUtil.isNetworkAvailable(this)) {
    		try {
                // The AccessToken and Uid headers are added to the shared client before each
                // delete, then the delete is sent with a callback that receives the event id.
                HttpClientHolder.getInstance().getClient().addHeader("AccessToken", UserPrefs.getInstance(ClassTimeActivity.this).getAccessToken());
                HttpClientHolder.getInstance().getClient().addHeader("Uid", UserPrefs.getInstance(this).getUid());
            	HttpClientHolder.getInstance().getClient().delete(url, new DeleteEventCallback(this, eventId));
            }
            catch (Exception e) {
            }
    	} else {
            DialogUtil.showToast(this, R.string.network_error);
    	}
    	
	}
    
    public void copyToClipboard(String text, Context context){
    	// From API 11 the content ClipboardManager with ClipData is used; older versions fall back
    	// to the text ClipboardManager.
    	if(Build.VERSION.SDK_INT >= 11) {
    		try {
    			ClipboardManager clipboard = (ClipboardManager) context
        		        .getSystemService(Context.CLIPBOARD_SERVICE);

        		// The text serves as both clip label and content; the toast is reached only if
        		// setting the clip did not throw.
        		ClipData clip = ClipData.newPlainText(text, text);
        		clipboard.setPrimaryClip(clip);
                DialogUtil.showToast(this, "已复制到剪切板");

    		}catch(Exception e){
    		}
    	}
    	else {
    		try {
    			((android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE))
    				.setText(text);
                DialogUtil.showToast(this,"已复制到剪切板");
    		}catch(Exception e){
    		}
            
    	}
    }
}
