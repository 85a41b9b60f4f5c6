/*
 * Runs the main map screen of a terminal-tracking app inside a side-sliding menu. onCreate binds
 * MainService, builds the menu from AppState screen sizes and shows BaiduMapFragment; the fragment
 * then calls baidumapView, which wires the title bar, the bottom action bar, the locus playback
 * controls and a network receiver, and posts the access-token request. Terminal data lives in
 * static AppState fields (terminals, terminalInfos, selectedTerminal) that other screens also
 * change; onResume reconciles them through the justCreated, terminalListChanged and
 * terminalInfoChanged flags. Timed work is sent as numbered messages to mainHandler and
 * traceHandler, and setTraceState switches between the clear, location and locusplay modes, which
 * also decide whether the bottom bar shows action buttons or playback controls.
 */
package com.selravan.kids.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.selravan.kids.R;
import com.selravan.kids.baidumap.BaiduMapFragment;
import com.selravan.kids.baidumap.BaiduMapViewListener;
import com.selravan.kids.extra.AppLogger;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.BaseHandler;
import com.selravan.kids.extra.DensityUtil;
import com.selravan.kids.extra.LocationTracker;
import com.selravan.kids.extra.MetaDataUtil;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.PathConfig;
import com.selravan.kids.extra.PrefsUtil;
import com.selravan.kids.extra.TrackMapController;
import com.selravan.kids.extra.UserTerminalApi;
import com.selravan.kids.extra.ViewAnimations;
import com.selravan.kids.extra.chooseterminalgallery.ChooseTerminalGallery;
import com.selravan.kids.extra.chooseterminalgallery.TerminalChangeAnimationHandler;
import com.selravan.kids.extra.chooseterminalgallery.TerminalGalleryAdapter;
import com.selravan.kids.extra.chooseterminalgallery.TerminalIconLoader;
import com.selravan.kids.extra.datepicker.TimePickDialog;
import com.selravan.kids.extra.db.StepDao;
import com.selravan.kids.extra.dialog.MessageDialog;
import com.selravan.kids.extra.net.GetAccessTokenParams;
import com.selravan.kids.extra.net.LocationParamsPlus;
import com.selravan.kids.extra.net.LocusParams;
import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.TerminalListParams;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.extra.net.UserReadResult;
import com.selravan.kids.extra.push.AuthPassAdapter;
import com.selravan.kids.extra.push.KickListener;
import com.selravan.kids.extra.push.KickUserStore;
import com.selravan.kids.extra.push.MainService;
import com.selravan.kids.extra.push.MyContentProvider;
import com.selravan.kids.extra.push.PushServiceApi;
import com.selravan.kids.extra.receiver.NetStateChangeReceiver;
import com.selravan.kids.extra.view.NetErrorPage;
import com.selravan.kids.extra.view.RequestLocationLayout;
import com.selravan.kids.extra.view.SelectPersonLayout;
import com.selravan.kids.extra.view.SetMonitorLayout;
import com.selravan.kids.extra.view.ToastPage;
import com.selravan.kids.extra.view.TrackChangeLayout;
import com.selravan.kids.model.RankItem;
import com.selravan.kids.resideMenu.MenuItem;
import com.selravan.kids.resideMenu.MenuStateListener;
import com.selravan.kids.resideMenu.ResideMenu;
import com.selravan.kids.view.WaitDialog;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Besides its lifecycle role, the activity is the listener for its own clicks, for the map
 * fragment's view callback, for gallery change animations and for kick events, so every one of
 * these lands in methods of this class.
 */
public class MyMainActivity extends FragmentActivity implements
		View.OnClickListener, BaiduMapViewListener,
		TerminalChangeAnimationHandler,
		KickListener {

	PushServiceApi pushClient;
	private ResideMenu resideMenu;
	private NetStateChangeReceiver netStateReceiver;
	private ToastPage toastPage;
	private NetErrorPage netErrorPage;
	private View titleRedPoint;
	/**
	 * Time in milliseconds when requestRefreshIfStale last scheduled message 891; it limits that
	 * message to one per 30 seconds.
	 */
	private long lastRefreshTime;
	/**
	 * Bound in onCreate with BIND_AUTO_CREATE and unbound in onDestroy, so the binding lasts
	 * exactly as long as the activity.
	 */
	ServiceConnection terminalServiceConnection = new MainServiceConnection(this);
	private LinearLayout locusControlLayout;
	private View bottomLayout;
	/**
	 * Overlay host taken from the fragment view in baidumapView; the net-error banner, person
	 * selector, request-location view, monitor panel and track panel are all added to it, so none
	 * of them can be shown before baidumapView has run.
	 */
	private FrameLayout infoWindowContainer;

	ArrayList<String> iconPaths = new ArrayList<String>();
	SetMonitorLayout setMonitorLayout;
	boolean hasPendingSelect;
	private TrackChangeLayout trackChangeLayout;
	SelectPersonLayout selectPersonLayout;
	private Button bottomChangeButton;
	TerminalListResult lastTerminal;
	/**
	 * Lets maybePlayGalleryAnimation run the menu entry animation only the first time it is
	 * called.
	 */
	boolean firstAnimation = true;
	/**
	 * Time of the last open or close of the person selector; togglePersonLayout ignores a second
	 * toggle within 600 ms.
	 */
	long lastPersonToggleTime;
	WaitDialog waitDialog;
	RequestLocationLayout requestLocationLayout;
	/**
	 * The value is inverted relative to its name: true means the selector is closed and the next
	 * toggle opens it. togglePersonLayout flips it and closeSelectPerson sets it back to true.
	 */
	boolean personLayoutOpen = true;
	/**
	 * onDestroy dismisses popupWindow only while this is true.
	 */
	boolean popupShowing;
	PopupWindow popupWindow;
	/**
	 * Set before the terminal-list request is posted in onAuthPass and onResume, so each of those
	 * paths sends that request at most once for the lifetime of the activity.
	 */
	boolean personsLoaded;
	List<TerminalListResult> terminalList;
	/**
	 * Set in onPause when a trace was active at that moment; both reconciling branches of onResume
	 * clear it.
	 */
	private boolean pendingTraceResume;
	boolean flagP = false; // 最新轨迹按下标志
	boolean flagR = true; // 实时跟踪按下标志
	View leftLinkLine;
	View rightLinkLine;
	Fragment mainFragment;
	/**
	 * Current mode, written only by setTraceState: clear, location or locusplay.
	 */
	TraceState traceState;
	/**
	 * Set when a trace tick could not be scheduled because the activity was paused; the last
	 * branch of onResume clears it and restarts the tick with startLocusTimer.
	 */
	private boolean resumeTraceOnResume;
	MenuItem numbersetMenuItem;
	MenuItem myalarmMenuItem;
	MenuItem custodyMenuItem;
	MenuItem safezoneMenuItem;
	TextView personNameText;
	int locusType = 1; // 最新轨迹type置为1
	View menuRedPoint;
	View menuClickRing;
	boolean menuOpened = false;

	private LinearLayout actionBarRadioGroup;
	MapView mapView;
	TrackMapController mapController;

	/**
	 * Read in onPause to choose which resume flag to set; exitTraceMode resets it.
	 */
	boolean traceActive;
	/**
	 * Playback object for the selected terminal. handleRefreshCode reschedules trace ticks only
	 * while its running flag is true, and updateTitleBar stops it when the selection moves to a
	 * different terminal.
	 */
	LocationTracker locusPlayer;
	boolean traceTerminalsFlag = false;
	// 底部播放控件
	ImageView locusPlayButton;
	SeekBar locusSeekBar;
	ImageView locusPlayPreButton;
	ImageView locusPlayNextButton;
	/**
	 * True from onPause until onResume; while it is true, handleRefreshCode records a pending
	 * resume instead of posting trace ticks.
	 */
	boolean paused;

	Context context;
	/**
	 * Size the terminal gallery works with: count+1 for zero or one terminal and count+2
	 * otherwise, so 0 gives 1, 1 gives 2 and 3 gives 5.
	 */
	int terminalCount;

	TextView startTimeText;
	TextView endTimeText;
	ImageView busStopSwitch;
	ImageView lineSwitch;
	Dialog accessDialog;

	BaiduMap baiduMap;
	GetAccessTokenParams accessTokenParams;
	TextView allTerminalText;
	TextView titleTerminalNameText;
	ImageView titleTerminalIconView;
	/**
	 * Incremented once for every icon download thread that downloadTerminalIcons starts.
	 */
	int loadingIconCount;
	View actionItemOne;
	View actionItemTwo;
	View actionItemThree;

	ChooseTerminalGallery terminalGallery;

	ArrayList<RankItem> traceTerminals = new ArrayList<RankItem>();
	/**
	 * Start and end of the locus query in yyyyMMddHHmmss form, filled in by showTrackChangeLayout
	 * and passed to both the time pickers and LocusParams.
	 */
	String startTimeParam;
	String endTimeParam;

	/**
	 * Receives the network responses posted through NetUtils.postRequest and the delayed messages
	 * 5, 99 and 891; onDestroy sets its destroyed flag.
	 */
	BaseHandler mainHandler = new MainHandler(this);

	/**
	 * Observes MyContentProvider.MSG_URI and its descendants; registerMsgObserver registers it and
	 * onDestroy unregisters it.
	 */
	private ContentObserver msgContentObserver = new MsgContentObserver(this,
			mainHandler);

	NotificationManager notificationManager;

	/**
	 * Every touch is routed through the reside menu, which returns the result, so swipe handling
	 * takes precedence over normal dispatch. resideMenu is created in onCreate, before any touch
	 * can arrive.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return resideMenu.dispatchTouchEvent(ev);
	}

	TextView stepCountText;
	View stepAnimationView;

	/**
	 * Gives the helper listener classes, which are built with a reference to this activity, access
	 * to the main handler.
	 */
	final BaseHandler getMainHandler() {
		return mainHandler;
	}

	/**
	 * clear and location both stop map playback and leave trace mode before resetting the bottom
	 * bar; location then starts the trace timer again. locusplay instead stops the step animation,
	 * swaps the action bar for the playback controls and shows bottomChangeButton. Any other value
	 * changes nothing.
	 */
	void setTraceState(TraceState state) {
		if (state == TraceState.clear) {
			mapController.stopPlayback();
			if (traceMode) {
				exitTraceMode();
			}
			traceState = TraceState.clear;
			resetBottomControls();
		} else if (state == TraceState.location) {
			mapController.stopPlayback();
			if (traceMode) {
				exitTraceMode();
			}
			traceState = TraceState.location;
			// Starting the timer after exitTraceMode matters: exitTraceMode removes message 2 and
			// clears traceMode, and startLocusTimer then posts a fresh tick and sets traceMode to
			// true again.
			startLocusTimer();
			resetBottomControls();
		} else if (state == TraceState.locusplay) {
			traceState = TraceState.locusplay;
			stopStepAnimation();
			showControl();
			// The tag is reset to an empty string in every state, so whatever reads it later
			// starts from a known value.
			bottomChangeButton.setTag("");
			bottomChangeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True while trace ticks (message 2 on traceHandler) are expected. startLocusTimer,
	 * startTraceMode and handleRefreshCode set it; exitTraceMode clears it.
	 */
	boolean traceMode;

	/**
	 * A delay of 0 puts the first tick on the queue right away, to be handled on a later pass of
	 * the main looper rather than inside this call.
	 */
	private void startLocusTimer() {

		traceHandler.sendEmptyMessageDelayed(2, 0);
		this.traceMode = true;
	}

	/**
	 * Receives the trace tick messages 0 and 2. Code that reschedules message 2 removes any
	 * pending copy first; onDestroy marks it destroyed and removes message 2.
	 */
	BaseHandler traceHandler = new TraceHandler(this);

	/**
	 * Hides and untags bottomChangeButton and gives it back its normal background. The playback
	 * controls and the action bar are swapped without animation, and only when the playback
	 * controls are visible, so calling this while the action bar is already showing does nothing
	 * more to the bar.
	 */
	final void resetBottomControls() {
		bottomChangeButton.setVisibility(View.GONE);
		bottomChangeButton.setTag("");
		if (locusControlLayout.getVisibility() == View.VISIBLE) {
			hideWithAnimation(locusControlLayout, false);
			showWithAnimation(actionBarRadioGroup, false);
		}
		bottomChangeButton
				.setBackgroundResource(R.drawable.selravan_bottom_change_btn_normal);
	}

	/**
	 * Marks the selector as closed so that the next togglePersonLayout opens it again.
	 */
	final void closeSelectPerson() {
		personLayoutOpen = true;
		selectPersonLayout.Close();
	}

	PersonListAdapter personAdapter;

	/**
	 * The observer is unregistered first so that repeated calls, one per loadTerminalsFromCache,
	 * never leave it registered twice. The counts are then computed once right away, without
	 * waiting for a change.
	 */
	private void registerMsgObserver() {
		getContentResolver().unregisterContentObserver(msgContentObserver);
		getContentResolver().registerContentObserver(MyContentProvider.MSG_URI,
				true, msgContentObserver);
		refreshMsgCount();
	}

	/**
	 * For each terminal, msgCount becomes the sum of unread rows across seven provider URIs. For
	 * example, 2 SOS rows and 1 low-battery row give 3. The title dot is shown if any terminal has
	 * a count above zero. When AppState.terminals is null, nothing changes, including the dot.
	 */
	final void refreshMsgCount() {

		if (AppState.terminals != null) {
			boolean b = false;

			for (TerminalListResult terminal : AppState.terminals) {

				terminal.msgCount = MetaDataUtil.getUnreadCount(this, terminal.terminalid,
						MyContentProvider.AUTHPASS_URI)
						+ MetaDataUtil.getUnreadCount(this, terminal.terminalid,
								MyContentProvider.AUTHPHONE_URI)
						+ MetaDataUtil.getUnreadCount(this, terminal.terminalid,
								MyContentProvider.OWNERCHANGE_URI)
						+ MetaDataUtil.getUnreadCount(this, terminal.terminalid,
								MyContentProvider.ISCHAGER_URI)
						+ MetaDataUtil.getUnreadCount(this, terminal.terminalid,
								MyContentProvider.ISLOWBAT_URI)
						+ MetaDataUtil.getUnreadCount(this, terminal.terminalid,
								MyContentProvider.PUSHFENCING_URI)
						+ MetaDataUtil.getUnreadCount(this, terminal.terminalid,
								MyContentProvider.SOSMSG_URI);
				if (terminal.msgCount > 0)
					b = true;
			}

			// Called with false as well, so the dot disappears once every count has dropped to
			// zero.
			setRedPointVisible(b);
		}
	}

	/**
	 * 下载手机头像
	 */
	final void downloadTerminalIcons() {

		// The icon directory and the cache directory are created before any download thread starts
		// writing into them. The loop below reads AppState.terminals directly, so that list must
		// not be null here.
		ensureDataDirs();
		// The saved icon path is stored under the key userterminalid+"icon". With no saved path, a
		// new random .png path in PathConfig.iconDir is built. With a saved path whose file is
		// gone, the same path is downloaded again. An existing file starts no thread.
		for (TerminalListResult terminal : AppState.terminals) {
			String iconPath = PrefsUtil.getString(getApplicationContext(),
					terminal.userterminalid + "icon", null);
			if (iconPath == null) {
				loadingIconCount++;
				iconPath = PathConfig.iconDir + "/"
						+ UUID.randomUUID().toString() + ".png";
				new Thread(new IconDownloadTask(terminal.userterminalid,
						iconPath, this)).start();
			} else {
				File icon = new File(iconPath);
				if (!icon.exists()) {
					loadingIconCount++;
					new Thread(new IconDownloadTask(terminal.userterminalid,
							iconPath, this)).start();

				}
			}

		}
	}

	/**
	 * Any result is taken as the end of a refresh: item one is enabled again. Codes 1, 2 and 102
	 * post the next trace tick at once, 200 posts it after 60000 ms, and any other code leaves
	 * refreshEnabled and the pending messages as they are. In all three handled codes, a paused
	 * activity only records resumeTraceOnResume, and nothing is scheduled unless locusPlayer is
	 * running.
	 */
	void handleRefreshCode(int result) {
		actionItemOne.setEnabled(true);
		switch (result) {
		case 1:
		case 2:
		case 102:
			refreshEnabled = true;
			// Message 99 is removed once a result arrives, so it does not run after the refresh
			// has finished.
			mainHandler.removeMessages(99);
			if (locusPlayer.running) {
				if (!paused) {
					// The pending tick is removed before a new one is posted, so two ticks are
					// never queued at the same time.
					traceHandler.removeMessages(2);
					traceHandler.sendEmptyMessageDelayed(2, 0);
					this.traceMode = true;
				} else
					resumeTraceOnResume = true;
			}
			break;
		case 200:
			refreshEnabled = true;
			mainHandler.removeMessages(99);
			if (locusPlayer.running) {
				if (!paused) {
					traceHandler.removeMessages(2);
					traceHandler.sendEmptyMessageDelayed(2, 60000);
					this.traceMode = true;
				} else
					resumeTraceOnResume = true;
			}
			break;
		}

	}

	/**
	 * The map fragment is put into R.id.main_fragment with the tag "fragment", replacing whatever
	 * was there. commit runs asynchronously, so baidumapView is called later, not during onCreate.
	 */
	private void showFragment(Fragment toFragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(com.selravan.kids.R.id.main_fragment, toFragment,
						"fragment").commit();
	}

	/**
	 * The animated path grows the view horizontally from 0 to full width, pivoting on its
	 * left-bottom corner, over 500 ms. It is delayed 500 ms so that it starts after
	 * hideWithAnimation's 500 ms shrink of the other bar. Without animation, any leftover
	 * animation (including a fillAfter shrink) is cleared.
	 */
	private void showWithAnimation(ViewGroup viewgroup, boolean animation) {

		viewgroup.setVisibility(View.VISIBLE);

		if (animation) {
			ScaleAnimation scale = new ScaleAnimation(0, 1, 1, 1,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					1);
			scale.setDuration(500);
			scale.setInterpolator(new AnticipateOvershootInterpolator(1.f));
			scale.setStartOffset(500);
			viewgroup.startAnimation(scale);
		} else {
			viewgroup.clearAnimation();
		}

		// Only the direct children are re-enabled and made clickable, mirroring what
		// hideWithAnimation disabled.
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			viewgroup.getChildAt(i).setEnabled(true);
			viewgroup.getChildAt(i).setClickable(true);
		}
	}

	/**
	 * Wraps a single pass in a one-element list so it can reuse the list dialog.
	 */
	private void showAuthPass(UserReadResult.AuthPass authPass) {
		List<UserReadResult.AuthPass> authPasses = new ArrayList<UserReadResult.AuthPass>();
		authPasses.add(authPass);
		showAuthDialog(authPasses);
	}

	/**
	 * One request per terminal id. The callback receives both this activity and the id, so
	 * responses for several terminals can be told apart.
	 */
	private void loadUserTerminalInfo(String terminalId) {

		UserTerminalApi.queryUserTerminalInfo(new TerminalInfoCallback(this, terminalId),
				AppState.userKey, AppState.userId, terminalId, this);
	}

	/**
	 * If AppState has no info for the terminal, the imei is used as the name and isOnline is
	 * forced to false. The dialog cannot be cancelled, so the user must answer it through
	 * KickDialogListener.
	 */
	private void showKickDialog(String terminalId, String imei,
			boolean isOnline) {
		QueryUserTerminalInfoResult terminal = AppState.terminalInfos
				.get(terminalId);

		String name = imei;
		if (terminal == null) {
			isOnline = false;
		} else {
			name = terminal.name;
		}
		MessageDialog dialog = new MessageDialog(
				this,
				"删除家庭成员",
				name + "的管理员把您踢出家庭成员", new KickDialogListener(this, isOnline));
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Any dialog already showing is dismissed first, so at most one auth dialog is visible at a
	 * time.
	 */
	private void showAuthDialog(List<UserReadResult.AuthPass> authPasses) {

		if (accessDialog != null && accessDialog.isShowing()) {
			accessDialog.dismiss();
		}

		accessDialog = new Dialog(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.selravan_dialog_list, null);
		accessDialog.setContentView(v);
		Window win = accessDialog.getWindow();
		win.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams lp = win.getAttributes();
		// AppState.dialogWidth is set in initScreenSize to the screen width minus 30 dp, so
		// initScreenSize must run before any dialog is shown.
		lp.width = AppState.dialogWidth;
		win.setAttributes(lp);
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
		// shows.
		win.setBackgroundDrawable(new ColorDrawable(0));

		ListView list = (ListView) v.findViewById(R.id.dialog_listview);
		AuthPassAdapter listAdapter = new AuthPassAdapter(authPasses, this);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new AuthPassItemClickListener(this));

		Button dismiss = (Button) v.findViewById(R.id.dialog_dismiss);
		dismiss.setText("确定");
		dismiss.setOnClickListener(new AuthDialogDismissListener(this));

		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		title.setText("提示");
		accessDialog.show();
	}

	/**
	 * The dot changes only between View.VISIBLE and View.INVISIBLE, so a dot that is GONE is left
	 * untouched.
	 */
	private void setRedPointVisible(boolean flag) {
		if (flag) {
			if (titleRedPoint.getVisibility() != View.INVISIBLE)
				return;
			titleRedPoint.setVisibility(View.VISIBLE);
		} else {
			if (titleRedPoint.getVisibility() != View.VISIBLE)
				return;
			titleRedPoint.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * mkdirs creates any missing parents. Its result is not checked, so a failure shows up only
	 * later, when a file write fails.
	 */
	private void ensureDataDirs() {
		File dir = new File(PathConfig.iconDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File cacheDir = new File(PathConfig.cacheDir);
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * Cleared by code outside this class while a refresh is in progress, and set back to true by
	 * updateTitleBar, handleRefreshCode and the track OK button.
	 */
	boolean refreshEnabled = true;

	/**
	 * The index points into AppState.terminals. Both bars switch without animation, the trace
	 * state becomes location (restarting the trace timer), and a refresh is scheduled only if the
	 * last one was more than 30 seconds ago.
	 */
	void selectTerminal(int index) {
		AppState.selectedTerminal = AppState.terminals.get(index);
		hideWithAnimation(locusControlLayout, false);
		showWithAnimation(actionBarRadioGroup, false);
		setTraceState(TraceState.location);
		updateTitleBar("所有人");
		bottomLayout.setVisibility(View.VISIBLE);
		requestRefreshIfStale();
	}

	/**
	 * The animated path shrinks the width to 0 over 500 ms and keeps that end state through
	 * fillAfter; it does not change the visibility value. The plain path only sets INVISIBLE.
	 */
	private void hideWithAnimation(ViewGroup viewgroup, boolean animation) {

		if (animation) {
			ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 1,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					1.0f);
			scale.setDuration(500);
			scale.setFillAfter(true);
			scale.setInterpolator(new AnticipateOvershootInterpolator(1.f));

			viewgroup.startAnimation(scale);
		} else {
			viewgroup.setVisibility(View.INVISIBLE);
		}

		// Direct children are disabled and made non-clickable, so a hidden or shrunk bar cannot
		// react to taps.
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			viewgroup.getChildAt(i).setEnabled(false);
			viewgroup.getChildAt(i).setClickable(false);
		}
	}

	private void resetLocationView(String mImei) {
		updateTitleBar("所有人");
		this.setTraceState(TraceState.location);

	}

	/**
	 * Exactly one terminal is always auto-selected. Otherwise the selection is looked up again by
	 * terminalid, so it points at an object in the current AppState.terminals, or becomes null
	 * when that id is no longer listed, which also hides the bottom layout.
	 */
	final void refreshTerminalList() {
		List<String> icons;

		if (AppState.terminalInfos.size() == 1) {
			AppState.selectedTerminal = AppState.terminals.get(0);
			updateTitleBar("所有人");
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			if (AppState.selectedTerminal != null) {
				AppState.selectedTerminal = findTerminalById(AppState.selectedTerminal.terminalid);
			}
			updateTitleBar("所有人");
			bottomLayout.setVisibility(AppState.selectedTerminal == null ? View.INVISIBLE
					: View.VISIBLE);
		}

		int size = AppState.terminalInfos.size();
		// Same formula as in loadTerminalsFromCache: 2 terminals give 4.
		terminalCount = size == 0 || size == 1 ? size + 1 : size + 2;
		icons = buildTerminalIcons();
		terminalGallery.notifyDataSetChanged(icons);
		// 更新人物列表
		if (personAdapter != null) {
			personAdapter.notifyDataSetChanged();
		}

		if (AppState.terminalInfos.isEmpty()) {
			personNameText.setText("");
		} else {
			rightLinkLine.setVisibility(View.VISIBLE);
			if (AppState.selectedTerminal != null) {
				// The gallery is indexed in the same order as AppState.terminals, because
				// buildTerminalIcons iterates that list.
				terminalGallery.choose(AppState.terminals.indexOf(AppState.selectedTerminal));
				personNameText.setText(MetaDataUtil
						.getTerminalName(AppState.selectedTerminal.terminalid));
			} else {
				terminalGallery.choose(0);
				personNameText.setText(MetaDataUtil
						.getTerminalName(AppState.terminals.get(0).terminalid));
			}
		}
		// A single icon happens both with one terminal and with none (the default icon), and in
		// both cases the two link lines are hidden.
		if (icons.size() == 1) {
			leftLinkLine.setVisibility(View.INVISIBLE);
			rightLinkLine.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With a selection, the title shows the terminal's name, icon and step count, and locusPlayer
	 * is stopped only if it belongs to another terminal. Without a selection, the all-terminals
	 * label is shown and the step animation and player are stopped. Both paths re-enable action
	 * items one and three and set refreshEnabled.
	 */
	final void updateTitleBar(String tile) {

		if (AppState.selectedTerminal != null) {
			allTerminalText.setVisibility(View.GONE);
			titleTerminalNameText.setVisibility(View.VISIBLE);
			titleTerminalIconView.setVisibility(View.VISIBLE);

			titleTerminalNameText.setText(MetaDataUtil
					.getTerminalName(AppState.selectedTerminal.terminalid));
			Bitmap icon = TerminalIconLoader.loadIcon(
					this,
					AppState.selectedTerminal.userterminalid,
					MetaDataUtil.getDefaultIcon(AppState.selectedTerminal.terminalid));
			titleTerminalIconView.setImageBitmap(icon);

			updateStepCount(AppState.selectedTerminal.terminalid);
			// The empty statement keeps the player running when there is none or when it already
			// belongs to the selected terminal.
			if (locusPlayer == null
					|| locusPlayer.terminalId.equals(AppState.selectedTerminal.terminalid))
				;
			else {
				locusPlayer.stop();
			}
		} else {
			allTerminalText.setVisibility(View.VISIBLE);
			titleTerminalNameText.setVisibility(View.INVISIBLE);
			titleTerminalIconView.setVisibility(View.INVISIBLE);

			stopStepAnimation();

			if (locusPlayer != null) {
				locusPlayer.stop();
			}
		}
		actionItemOne.setEnabled(true);
		refreshEnabled = true;
		actionItemThree.setEnabled(true);
	}

	/**
	 * Linear search by terminalid; returns the first match, or null when there is none.
	 * AppState.terminals must not be null.
	 */
	private TerminalListResult findTerminalById(String mImei) {
		for (TerminalListResult terminal : AppState.terminals) {
			if (terminal.terminalid.equals(mImei))
				return terminal;
		}
		return null;
	}

	/**
	 * Rebuilds AppState.terminals and terminalInfos from two JSON strings cached under keys that
	 * include the user id. The terminal list is read only when the info string is present. Any
	 * parse or index error clears both collections. The gallery then gets a new adapter, stored
	 * kick notices are shown, and the message observer is registered again.
	 */
	final void loadTerminalsFromCache() {

		AppState.terminalInfos.clear();
		try {
			String queryJsonStr = PrefsUtil.getString(
					getApplicationContext(), "QueryUserTerminalInfoParams"
							+ AppState.userId, null);
			if (!TextUtils.isEmpty(queryJsonStr)) {
				String terminalListJsonStr = PrefsUtil
						.getString(getApplicationContext(),
								"TerminalListParams" + AppState.userId,
								null);
				AppState.terminals = new Gson().fromJson(
						terminalListJsonStr,
						new TerminalListTypeToken(this).getType());

				List<QueryUserTerminalInfoResult> qlr = new Gson()
						.fromJson(
								queryJsonStr,
								new TerminalMapTypeToken(this)
										.getType());
				// The two lists are paired by position: the i-th info belongs to the i-th
				// terminal. If the terminal list is shorter, get throws, and the catch below
				// clears everything.
				for (int i = 0; i < qlr.size(); i++) {
					AppState.terminalInfos
							.put(AppState.terminals.get(i).terminalid,
									qlr.get(i));
				}
			}
		} catch (Exception e) {
			// terminals may be null here if the parse failed before an assignment, hence the
			// check. terminalInfos is always cleared.
			if (AppState.terminals != null) {
				AppState.terminals.clear();
			}
			AppState.terminalInfos.clear();
		}
		// Same rule as refreshTerminalList: a single cached terminal is selected automatically.
		if (AppState.terminalInfos.size() == 1) {
			AppState.selectedTerminal = AppState.terminals.get(0);
			updateTitleBar("所有人");
			bottomLayout.setVisibility(View.VISIBLE);
		}
		int size = AppState.terminalInfos.size();
		terminalCount = size == 0 || size == 1 ? size + 1 : size + 2;
		List<String> icons = buildTerminalIcons();
		TerminalGalleryAdapter adapter = new TerminalGalleryAdapter(icons,
				getApplicationContext());
		terminalGallery.setAdapter(adapter);

		if (AppState.terminalInfos.isEmpty()) {
			personNameText.setText("");
		}

		processKickUsers();
		registerMsgObserver();
	}

	/**
	 * Each stored kick record becomes its own offline dialog. All records for the user are then
	 * deleted, including when there were none, so each notice is shown only once.
	 */
	private void processKickUsers() {
		List<UserReadResult.KickUser> kickinfos = KickUserStore
				.queryKickUsers(getContentResolver(), AppState.userId);
		if (kickinfos != null) {
			for (int i = 0; i < kickinfos.size(); i++) {
				showKickDialog(kickinfos.get(i).terminalid,
						kickinfos.get(i).imei, false);
			}
		}
		KickUserStore.deleteKickUsers(
				getContentResolver(), AppState.userId);
	}

	/**
	 * The frame animation is started only when the view is GONE. From INVISIBLE, as left by
	 * stopStepAnimation, the view is just made visible. The count text comes from StepDao for this
	 * user and terminal.
	 */
	private void updateStepCount(String terminalId) {
		if (stepAnimationView.getVisibility() == View.GONE) {
			AnimationDrawable entryFrameAnim = (AnimationDrawable) stepAnimationView
					.getBackground();
			entryFrameAnim.start();
		}

		stepAnimationView.setVisibility(View.VISIBLE);
		String step = StepDao.getStepCount(
				this, AppState.userId, terminalId);
		stepCountText.setText(step);
	}

	/**
	 * Called with the map fragment's root view. It fills the view fields that most other methods
	 * use, so those methods must not run before this callback. It also restores the saved map
	 * center, starts the access-token request and registers the network receiver.
	 */
	@Override
	public void baidumapView(View view) {

		infoWindowContainer = (FrameLayout) view.findViewById(R.id.infowindow_contener);
		titleTerminalNameText = (TextView) view
				.findViewById(R.id.title_bar_terminal_name_tv);
		titleTerminalIconView = (ImageView) view
				.findViewById(R.id.title_bar_terminal_icon_iv);

		actionBarRadioGroup = (LinearLayout) view
				.findViewById(R.id.fragment_baidumap_actionbar_radioGroup);
		actionItemOne = view
				.findViewById(R.id.fragment_baidumap_actionbar_ll1);
		actionItemOne.setOnClickListener(actionBarClickListener);
		actionItemTwo = view
				.findViewById(R.id.fragment_baidumap_actionbar_ll2);
		actionItemTwo.setOnClickListener(actionBarClickListener);
		actionItemThree = view
				.findViewById(R.id.fragment_baidumap_actionbar_ll3);
		actionItemThree.setOnClickListener(actionBarClickListener);
		view.findViewById(R.id.fragment_baidumap_actionbar_ll4)
				.setOnClickListener(actionBarClickListener);

		locusPlayButton = (ImageView) view
				.findViewById(R.id.locus_play_contol_play_iv);
		locusPlayButton.setOnClickListener(locusControlClickListener);
		// 播放进度条
		locusSeekBar = (SeekBar) view
				.findViewById(R.id.locus_play_contol_seekbar);

		locusPlayPreButton = (ImageView) view
				.findViewById(R.id.locus_play_contol_playPre_iv);
		locusPlayNextButton = (ImageView) view
				.findViewById(R.id.locus_play_contol_playNext_iv);
		locusPlayPreButton.setOnClickListener(locusControlClickListener);
		locusPlayNextButton.setOnClickListener(locusControlClickListener);

		locusControlLayout = (LinearLayout) view
				.findViewById(R.id.fragment_baidumap_locus_play_control);
		bottomLayout = view.findViewById(R.id.fragment_baidumap_bottom_rl);

		// These two views are looked up in the activity's layout, not in the fragment view passed
		// in.
		bottomChangeButton = (Button) findViewById(R.id.bottom_change_btn);
		bottomChangeButton.setOnClickListener(actionBarClickListener);
		view.findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		view.findViewById(R.id.title_open_menu_btn).setOnClickListener(this);// 打开菜单

		mapView = (MapView) view.findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();

		// Index 3 is removed before index 2, so that the first removal does not shift the child
		// that the second removal targets.
		mapView.removeViewAt(3);
		mapView.removeViewAt(2);

		// Restores the center saved in onDestroy under the keys "lat"+userId and "lng"+userId, at
		// zoom level 15. A value that does not parse is ignored and the map keeps its default.
		String lat = PrefsUtil.getString(getApplicationContext(), "lat"
				+ AppState.userId, null);
		String lng = PrefsUtil.getString(getApplicationContext(), "lng"
				+ AppState.userId, null);
		if (lat != null && lng != null) {
			try {
				LatLng latLng = new LatLng(Double.parseDouble(lat),
						Double.parseDouble(lng));
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.newLatLngZoom(latLng, 15);
				baiduMap.setMapStatus(mapStatusUpdate);
				
			} catch (Exception e) {
			}
		}

		allTerminalText = (TextView) view
				.findViewById(R.id.title_all_terminal_tv);
		ImageView rightImageView = (ImageView) findViewById(R.id.title_bar_right_iv);
		rightImageView.setOnClickListener(this);

		titleRedPoint = view.findViewById(R.id.title_red_point);

		stepCountText = (TextView) view.findViewById(R.id.step_count_tv);

		// animation for step count
		stepAnimationView = view.findViewById(R.id.step_animation_view);
		// updateStepCount and stopStepAnimation cast this background to AnimationDrawable, so it
		// must stay a frame-animation resource.
		stepAnimationView
				.setBackgroundResource(R.anim.selravan_step_entry_frame_anim);

		// mapController drives track playback; onPause, onResume and onDestroy forward to it.
		mapController = new TrackMapController(mapView, this);

		// The isloading flag allows only one token request in flight. It is set before posting, so
		// the network receiver below cannot start a second one.
		waitDialog.show();
		if (accessTokenParams != null && !accessTokenParams.isloading) {
			accessTokenParams.isloading = true;
			NetUtils.postRequest(mainHandler, accessTokenParams, this);
		}

		if (!NetUtils.isNetworkAvailable(context)) {
			showNetError();
		}

		// Each connectivity broadcast either hides the banner and retries the token request when
		// it is not loading, or shows the banner.
		netStateReceiver = new NetStateChangeReceiver() {
			@Override
			public void onNetStateChange(boolean available) {
				if (available) {
					hideNetError();

					if (accessTokenParams != null
							&& !accessTokenParams.isloading) {
						accessTokenParams.isloading = true;
						NetUtils.postRequest(mainHandler, accessTokenParams,
								MyMainActivity.this);
					}
				} else {
					showNetError();
				}
			}
		};

		// Unregistered in onDestroy if it was created.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netStateReceiver, filter);
	}

	final void openAddDevice() {
		Intent intent = new Intent(this, AddDeviceActivity.class);
		startActivity(intent);
	}

	/**
	 * Created on first use as a 50 dp banner at the top of the overlay container; later calls only
	 * make it visible again.
	 */
	final void showNetError() {
		if (netErrorPage == null) {
			netErrorPage = new NetErrorPage(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(this, 50));
			infoWindowContainer.addView(netErrorPage, layoutParams);
			netErrorPage.setOnClickListener(new NetErrorClickListener(this));
		} else
			netErrorPage.setVisibility(View.VISIBLE);
	}

	final void hideNetError() {
		if (netErrorPage != null)
			netErrorPage.setVisibility(View.GONE);
	}

	/**
	 * A toggle within 600 ms of the previous one is ignored. The selector is built on first use,
	 * filling the whole overlay, with its adapter, which is stored so that refreshTerminalList and
	 * onResume can notify it.
	 */
	private void togglePersonLayout() {
		long time = System.currentTimeMillis();
		if (time - lastPersonToggleTime < 600)
			return;

		if (selectPersonLayout == null) {
			selectPersonLayout = new SelectPersonLayout(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			infoWindowContainer.addView(selectPersonLayout, layoutParams);
			selectPersonLayout.setRefreshListener(new PersonRefreshListener(this));
			selectPersonLayout.setOnClickListener(new PersonLayoutClickListener(this));
			selectPersonLayout
					.setLvItemClickListener(new PersonItemClickListener(this));
			selectPersonLayout
					.setLvItemClickListener(new PersonItemSelectListener(this));

			personAdapter = new PersonListAdapter(this, this);
			selectPersonLayout.setAdapter(personAdapter);
		}

		// The debounce timestamp is updated only when a toggle actually happens.
		if (personLayoutOpen) {
			selectPersonLayout.animateOpen();
			lastPersonToggleTime = time;
			personLayoutOpen = false;

		} else {
			selectPersonLayout.animateClose();
			lastPersonToggleTime = time;
			personLayoutOpen = true;
		}

	}

	final void hideToast() {

		toastPage.setVisibility(View.GONE);
	}

	/**
	 * Example: after a refresh at t=0 s, a call at 20 s does nothing, while a call at 31 s posts
	 * message 891 with a 1 s delay and stores 31 s as the new time. onPause removes any 891 that
	 * is still pending.
	 */
	private void requestRefreshIfStale() {
		long now = System.currentTimeMillis();
		if (now - lastRefreshTime > 30000) {
			mainHandler.sendEmptyMessageDelayed(891, 1000);
			lastRefreshTime = now;
		}
	}

	/**
	 * With a selection, only that terminal is queried; otherwise one query is sent per terminal.
	 * Nothing is sent when there is no terminal info.
	 */
	final void refreshAllLocations() {
		if (AppState.terminalInfos.size() != 0) {
			if (AppState.selectedTerminal != null) {
				loadUserTerminalInfo(AppState.selectedTerminal.terminalid);
			} else {
				for (int i = 0; i < AppState.terminals.size(); i++) {
					loadUserTerminalInfo(AppState.terminals.get(i).terminalid);
				}
			}
		}
	}

	/**
	 * Sizes and positions are fractions of AppState.screenWidth and screenHeight, so
	 * initScreenSize must run first, as onCreate does. For a 1080x1920 screen, the red point's top
	 * margin is (int)(1920*0.293)=562 and its left margin is (int)(1080*0.225)=243.
	 */
	private void initResideMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(residemenuListener);
		resideMenu.setSwipeDirectionDisable(0);
		// valid scale factor is between 0.0f and 1.0f.
		resideMenu.setScaleValue(0.6f);

		// 初始化选择菜单(设置分页)
		custodyMenuItem = (MenuItem) resideMenu
				.findViewById(R.id.custodyLayout);
		safezoneMenuItem = (MenuItem) resideMenu
				.findViewById(R.id.safezoneLayout);
		numbersetMenuItem = (MenuItem) resideMenu
				.findViewById(R.id.numbersetLayout);
		myalarmMenuItem = (MenuItem) resideMenu
				.findViewById(R.id.myalarmLayout);

		custodyMenuItem.initLayout();
		safezoneMenuItem.initLayout();
		numbersetMenuItem.initLayout();
		myalarmMenuItem.initLayout();

		custodyMenuItem.setOnClickListener(this);
		safezoneMenuItem.setOnClickListener(this);
		numbersetMenuItem.setOnClickListener(this);
		myalarmMenuItem.setOnClickListener(this);

		menuClickRing = resideMenu.findViewById(R.id.menu_click_ring);
		ViewHelper.setAlpha(menuClickRing, 0);
		// 拿到红点
		menuRedPoint = resideMenu.findViewById(R.id.menu_red_point);
		// 设置红点参数
		RelativeLayout.LayoutParams redRelParams = (RelativeLayout.LayoutParams) menuRedPoint
				.getLayoutParams();
		// Float products are truncated by the int cast, not rounded.
		redRelParams.topMargin = (int) (AppState.screenHeight * 0.293f);
		redRelParams.leftMargin = (int) (AppState.screenWidth * 0.225f);
		menuRedPoint.setLayoutParams(redRelParams);

		// 设置手表名字屏幕适配
		personNameText = (TextView) resideMenu
				.findViewById(R.id.personName_textview);
		RelativeLayout.LayoutParams nameRelParams = (RelativeLayout.LayoutParams) personNameText
				.getLayoutParams();
		// For 1080x1920: top margin 322 and width 291.
		nameRelParams.topMargin = (int) (AppState.screenHeight * 0.168f);
		nameRelParams.width = (int) (AppState.screenWidth * 0.27f);
		personNameText.setLayoutParams(nameRelParams);

		// 拿到虚线
		leftLinkLine = resideMenu.findViewById(R.id.left_linkline_iv);
		// 设置虚线参数
		RelativeLayout.LayoutParams leftRelParams = (RelativeLayout.LayoutParams) leftLinkLine
				.getLayoutParams();
		// For 1080x1920, each link line is 73x39 with a top margin of 224. The left one starts at
		// 168 and the right one at 529.
		leftRelParams.width = (int) (AppState.screenWidth * 0.0676f);
		leftRelParams.height = (int) (AppState.screenHeight * 0.0207f);
		leftRelParams.topMargin = (int) (AppState.screenHeight * 0.117f);
		leftRelParams.leftMargin = (int) (AppState.screenWidth * 0.156f);
		leftLinkLine.setLayoutParams(leftRelParams);

		rightLinkLine = resideMenu.findViewById(R.id.right_linkline_iv);
		RelativeLayout.LayoutParams rightRelParams = (RelativeLayout.LayoutParams) rightLinkLine
				.getLayoutParams();
		rightRelParams.width = (int) (AppState.screenWidth * 0.0676f);
		rightRelParams.height = (int) (AppState.screenHeight * 0.0207f);
		rightRelParams.topMargin = (int) (AppState.screenHeight * 0.117f);
		rightRelParams.leftMargin = (int) (AppState.screenWidth * 0.49f);
		rightLinkLine.setLayoutParams(rightRelParams);

		// 初始化选择终端gallery
		terminalGallery = (ChooseTerminalGallery) resideMenu
				.findViewById(R.id.residemenu_choose_terminal_gallery);
		terminalGallery.setAnimationHandler(this);
		// Registered as ignored so that swipes on the gallery scroll it instead of dragging the
		// menu.
		resideMenu.addIgnoredView(terminalGallery);
		terminalGallery
				.setOnTerminalChangedListener(new TerminalChangedListener(this));
		terminalGallery
				.setOnGalleryClickListener(new GalleryClickListener(this));

		// 设置按钮
		resideMenu.findViewById(R.id.reside_setting).setOnClickListener(this);
	}

	/**
	 * 输出左滑菜单的状态
	 */
	private MenuStateListener residemenuListener = new ResideMenuStateListener(
			this);
	private View.OnClickListener locusControlClickListener = new LocusControlClickListener(
			this);

	TerminalDataLoader playControlListener = new TerminalDataLoader(this);

	/**
	 * Runs the menu entry animation once; startTerminalChangeAnimation runs the same animation
	 * every time it is called.
	 */
	final void maybePlayGalleryAnimation() {
		if (firstAnimation) {
			firstAnimation = false;
			ViewAnimations.animateMenuItems(custodyMenuItem, safezoneMenuItem,
					numbersetMenuItem, myalarmMenuItem, terminalGallery);
		}
	}

	@Override
	public void startTerminalChangeAnimation() {
		ViewAnimations.animateMenuItems(custodyMenuItem, safezoneMenuItem,
				numbersetMenuItem, myalarmMenuItem, terminalGallery);
	}

	/**
	 * The running-task list is read only for the top task. If it holds more than one activity,
	 * this one simply finishes. Otherwise, the activity class named by a string resource is
	 * started first, so the task is not left empty. A class that cannot be found is only logged,
	 * and finish still runs.
	 */
	private void exitOrReturnHome() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int count = am.getRunningTasks(1).get(0).numActivities;

		if (count > 1) {
			finish();
		} else {
			try {
				startActivity(new Intent(this, Class
						.forName(getString(R.string.selravan_target_activity))));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			finish();
		}
	}

	/**
	 * A single LocationParamsPlus request carries every terminal id, in AppState.terminals order.
	 */
	final void requestLocations() {
		if (AppState.terminalInfos.size() != 0) {

			String[] imeis = new String[AppState.terminals.size()];
			for (int i = 0; i < imeis.length; i++) {
				imeis[i] = AppState.terminals.get(i).terminalid;
			}
			NetUtils.postRequest(mainHandler, new LocationParamsPlus(
					AppState.userKey, imeis), this);
		}
	}

	/**
	 * Clearing the selection hides the bottom layout, matching the null case in
	 * refreshTerminalList.
	 */
	final void clearSelectedTerminal() {
		AppState.selectedTerminal = null;
		bottomLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * The first call creates the view at the bottom-left of the container, 80 dp from the left and
	 * 60 dp from the bottom, and starts its animation; later calls reuse it through init.
	 */
	final void showRequestLocation() {
		if (requestLocationLayout == null) {
			requestLocationLayout = new RequestLocationLayout(
					getApplicationContext());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.leftMargin = DensityUtil.dip2px(context,
					80);
			layoutParams.bottomMargin = DensityUtil.dip2px(this,
					60);
			infoWindowContainer.addView(requestLocationLayout,
					layoutParams);
			requestLocationLayout.startLoadingAnimation();
		} else {

			requestLocationLayout.init();
		}

	}

	/**
	 * showRequestLocation must have run first, because the view is used without a null check.
	 * Message 5 is posted 2 s later, and the loading animation stops at once.
	 */
	final void hideRequestLocation() {
		mainHandler.sendEmptyMessageDelayed(5, 2000);

		requestLocationLayout.stopLoadingAnimation();
	}

	/**
	 * The track panel is hidden first, because both panels fill the container above a 56 dp bottom
	 * margin and would overlap.
	 */
	final void showSetMonitor() {
		hideTrackChangeLayout();

		if (setMonitorLayout == null) {
			setMonitorLayout = new SetMonitorLayout(this);
			setMonitorLayout.setItemClickListener(new MonitorItemClickListener(this));

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.bottomMargin = DensityUtil.dip2px(
					getApplicationContext(), 56);
			infoWindowContainer.addView(setMonitorLayout, layoutParams);
		} else {
			setMonitorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Also re-enables action item three; nothing happens if the panel was never created.
	 */
	final void hideSetMonitor() {
		if (setMonitorLayout != null) {
			actionItemThree.setEnabled(true);
			setMonitorLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With no terminal info, the list holds only the default icon. Otherwise, there is one entry
	 * per terminal, in AppState.terminals order: the saved icon path, or else a gender default (1
	 * boy, 2 girl, any other value generic). Every terminal needs an entry in terminalInfos.
	 */
	final List<String> buildTerminalIcons() {

		List<String> icons = new ArrayList<String>();
		if (AppState.terminalInfos.isEmpty()) {
			icons.add(AppState.defaultIconPath);
		} else {
			for (TerminalListResult terminal : AppState.terminals) {
				String icon = PrefsUtil.getString(
						getApplicationContext(), terminal.userterminalid
								+ "icon", null);
				if (icon == null) {
					int gender = AppState.terminalInfos.get(
							terminal.terminalid).gender;
					if (gender == 1) {
						icon = AppState.defaultIconBoyPath;
					} else if (gender == 2) {
						icon = AppState.defaultIconGirlPath;
					} else {
						icon = AppState.defaultIconPath;
					}
				}
				icons.add(icon);

			}
		}
		return icons;
	}

	/**
	 * Leaves the view INVISIBLE, not GONE, which decides how updateStepCount restarts it.
	 */
	final void stopStepAnimation() {
		((AnimationDrawable) stepAnimationView.getBackground()).stop();
		stepAnimationView.setVisibility(View.INVISIBLE);
	}

	public FrameLayout getInfowindowContener() {
		return infoWindowContainer;
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	/**
	 * Looks for a file named by the id under kidsys/head on external storage; returns null when
	 * there is no such file.
	 */
	public Drawable getHeadImage(String imeid) {
		String headImagePath = Environment.getExternalStorageDirectory()
				+ File.separator + "kidsys/head";
		File headImage = new File(headImagePath + File.separator
				+ imeid);
		BitmapDrawable bd = null;
		if (headImage.exists()) {
			String str = headImage.toString();
			Bitmap bm = BitmapFactory.decodeFile(str);
			bd = new BitmapDrawable(bm);
		}
		return bd;
	}

	/**
	 * Only the last element decides the branch, so the list must not be empty. A pass shows it and
	 * requests the terminal list once. A refusal shows it and marks every row in the list as read,
	 * matched by its imei and time.
	 */
	public void onAuthPass(List<UserReadResult.AuthPass> authPasses) {
		UserReadResult.AuthPass lastPass = authPasses.get(authPasses.size() - 1);
		if (lastPass.ispass) {
			showAuthPass(lastPass);
			if (!personsLoaded) {
				personsLoaded = true;
				waitDialog.show();
				NetUtils.postRequest(mainHandler, new TerminalListParams(
						AppState.userKey, AppState.userId), this);
			}
		} else {
			showAuthPass(lastPass);
			// 标记为已读
			ContentValues values = new ContentValues();
			values.put("isread", Integer.valueOf(1));
			for (UserReadResult.AuthPass authPass : authPasses) {
				getContentResolver().update(MyContentProvider.AUTHPASS_URI,
						values, "imei = ? and time = ?",
						new String[] { authPass.imei, authPass.time });
			}
		}
	}

	/**
	 * The phone number and channel for the token request come from the saved state after a
	 * recreation, and from the launching intent otherwise. Screen size is read before the menu is
	 * built, and waitDialog exists before the fragment is shown, because baidumapView shows it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {

			accessTokenParams = new GetAccessTokenParams(
					savedInstanceState.getString("phonenumber"),
					savedInstanceState.getString("channel"));
		} else {
			accessTokenParams = new GetAccessTokenParams(getIntent()
					.getStringExtra("phonenumber"), getIntent()
					.getStringExtra("channel"));
		}

		// The first onResume sees this flag, clears it and skips the reconciliation branches.
		AppState.justCreated = true;
		setContentView(R.layout.selravan_first_activity);
		context = this;

		Intent serviceIntent = new Intent(this, MainService.class);
		bindService(serviceIntent, terminalServiceConnection,
				Context.BIND_AUTO_CREATE);

		initScreenSize();
		initResideMenu();

		waitDialog = new WaitDialog(this,
				R.style.selravan_wait_dialog);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setCancelable(false);

		mainFragment = new BaiduMapFragment();
		showFragment(mainFragment);
	}

	// 获得屏幕大小
	final void initScreenSize() {
		// The dialog width is the screen width minus 30 dp, converted with DensityUtil.dip2px.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AppState.screenWidth = displayMetrics.widthPixels;
		AppState.screenHeight = displayMetrics.heightPixels;
		AppState.dialogWidth = AppState.screenWidth - DensityUtil.dip2px(this, 30);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map center is saved before teardown, so that baidumapView can restore it next time
		// under the same user-specific keys.
		LatLng center = baiduMap.getMapStatus().target;

		PrefsUtil.putString(getApplicationContext(), "lat" + AppState.userId,
				center.latitude + "");
		PrefsUtil.putString(getApplicationContext(), "lng" + AppState.userId,
				center.longitude + "");

		// The listener is removed only when pushClient was set.
		if (pushClient != null) {
			pushClient.removeListener(this);
		}
		unbindService(terminalServiceConnection);
		getContentResolver().unregisterContentObserver(msgContentObserver);
		if (netStateReceiver != null)
			unregisterReceiver(netStateReceiver);
		waitDialog.dismiss();
		mainHandler.destroyed = true;

		// running is cleared before stop, so that handleRefreshCode no longer reschedules trace
		// ticks for this player.
		if (locusPlayer != null) {
			locusPlayer.running = false;
			locusPlayer.stop();
		}
		traceHandler.destroyed = true;
		traceHandler.removeMessages(2);
		if (popupShowing)
			popupWindow.dismiss();
		mapController.release();
		mapView.onDestroy();
		// Global state is reset, so the next instance starts with no selection and treats its
		// first resume as fresh.
		AppState.selectedTerminal = null;
		AppState.justCreated = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handled the same way as the title-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			exitOrReturnHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops playback and clears the trace state before showing the online variant of the kick
	 * dialog.
	 */
	@Override
	public void onKickUser(String terminalId, String imei) {
		if (locusPlayer != null) {
			locusPlayer.stop();
		}
		setTraceState(TraceState.clear);

		showKickDialog(terminalId, imei, true);
	}

	/** 搜索页(底部按钮4)选中的地点：地图移到那里 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4 with RESULT_OK moves the map; missing extras default to 0, 0.
		if (requestCode == 4 && resultCode == RESULT_OK)
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
					data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0))));
	}

	/**
	 * Only the extra value MainService.JUMP_TO_SECURITYACT is handled. The security screen opens only for a terminalid found
	 * in terminalInfos.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLogger.getInstance().log("onNewIntent");
		int what = intent.getIntExtra("what", 0);

		if (what == MainService.JUMP_TO_SECURITYACT) {
			String terminalid = intent.getStringExtra("terminalid");
			if (terminalid == null
					|| !AppState.terminalInfos.keySet().contains(
							terminalid))
				return;
			Intent intent2 = new Intent(this, SecurityActivity.class);
			Bundle bundle = new Bundle();

			bundle.putString("terminalid", terminalid);
			intent2.putExtras(bundle);
			startActivity(intent2);
		}
	}

	public void onOwnerChange(List<UserReadResult.OwnerChange> ownerChanges) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		mainHandler.removeMessages(891);
		if (traceMode) {
			if (traceActive)
				pendingTraceResume = true;
			else
				resumeTraceOnResume = true;

			traceHandler.removeMessages(2);
		}

		mapController.pausePlayback();
		mapView.onPause();
	}

	/**
	 * Three cases are handled: the first resume after onCreate does nothing extra; a changed
	 * terminal list clears trace state and reloads the list once; otherwise changed info refreshes
	 * the gallery and title, and the trace state decides between requesting locations, returning
	 * to location mode, dropping a stale resume or restarting the timer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		mapView.onResume();
		mapController.resumePlayback();
		requestRefreshIfStale();

		if (AppState.justCreated) {
			AppState.justCreated = false;
		} else if (AppState.terminalListChanged) {
			AppState.terminalListChanged = false;
			AppState.terminalInfoChanged = false;
			pendingTraceResume = false;
			resumeTraceOnResume = false;
			setTraceState(TraceState.clear);

			if (!personsLoaded) {
				waitDialog.show();
				personsLoaded = true;
				NetUtils.postRequest(mainHandler, new TerminalListParams(
						AppState.userKey, AppState.userId), this);
			}
		} else {

			if (AppState.terminalInfoChanged) {
				AppState.terminalInfoChanged = false;
				if (AppState.selectedTerminal != null) {
					terminalGallery.choose(AppState.terminals.indexOf(AppState.selectedTerminal));
					personNameText.setText(MetaDataUtil
							.getTerminalName(AppState.selectedTerminal.terminalid));
				} else {
					terminalGallery.choose(0);
					personNameText.setText(MetaDataUtil
							.getTerminalName(AppState.terminals.get(0).terminalid));
				}
				if (personAdapter != null) {
					personAdapter.notifyDataSetChanged();
				}
				List<String> icons = buildTerminalIcons();
				terminalGallery.notifyDataSetChanged(icons);
				updateTitleBar("所有人");
			}
			refreshMsgCount();

			// The menu dot reflects only the terminal at the gallery's current index, and is
			// hidden when that terminal has no unread messages.
			if (AppState.terminals != null
					&& !AppState.terminals.isEmpty()
					&& AppState.terminals.get(
							terminalGallery.getSelectedItemIndex()) != null
					&& AppState.terminals.get(
							terminalGallery.getSelectedItemIndex()).msgCount > 0)
				menuRedPoint.setVisibility(View.VISIBLE);
			else
				menuRedPoint.setVisibility(View.INVISIBLE);

			// In clear state, with no selection, the locations of all terminals are requested;
			// with a selection, location mode starts again.
			if (traceState == TraceState.clear) {
				AppLogger.getInstance().log("======onResume4");
				if (AppState.selectedTerminal == null) {
					requestLocations();
				} else {
					this.setTraceState(TraceState.location);
				}
			} else if (lastTerminal != null
					&& (AppState.selectedTerminal != null && !AppState.selectedTerminal.terminalid
							.equals(lastTerminal.terminalid))) {
				// When the selection now differs from lastTerminal, both resume flags are dropped
				// so that no trace restarts for the old terminal.
				AppLogger.getInstance().log("========onResume1");
				pendingTraceResume = false;
				resumeTraceOnResume = false;
			} else if (resumeTraceOnResume) {
				resumeTraceOnResume = false;
				AppLogger.getInstance().log("======onResume3");
				startLocusTimer();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Without token params, the values stored in prefs are saved instead, with an empty string
		// as default.
		if (accessTokenParams != null) {
			outState.putString("phonenumber", accessTokenParams
					.getPhonenumber());
			outState.putString("channel", accessTokenParams.getChannel());
		} else {
			outState.putString("phonenumber",
					PrefsUtil.getString(this, "phonenumber", ""));
			outState.putString("channel",
					PrefsUtil.getString(this, "channel", ""));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Every notification of this app is cleared each time the screen comes to the foreground.
		notificationManager.cancelAll();
	}

	/**
	 * Swaps to the playback controls only while the action bar is visible, with the 500 ms shrink
	 * and delayed grow.
	 */
	public void showControl() {
		if (actionBarRadioGroup.getVisibility() == View.VISIBLE) {
			hideWithAnimation(actionBarRadioGroup, true);
			showWithAnimation(locusControlLayout, true);
		}
	}

	/**
	 * Reverse of showControl: the playback controls give way to the action bar.
	 */
	public void showBottom() {
		if (locusControlLayout.getVisibility() == View.VISIBLE) {
			hideWithAnimation(locusControlLayout, true);
			showWithAnimation(actionBarRadioGroup, true);
		}
	}

	// 设置点击监听
	private View.OnClickListener actionBarClickListener = new ActionBarClickListener(
			this);

	public List<RankItem> sortTraceTerminaListByDate(
			List<RankItem> data) {
		// The input is copied into an array and sorted with Arrays.sort, which uses RankItem's own
		// compareTo and is stable for objects. A new list is returned and the input is not
		// changed.
		List<RankItem> result = new ArrayList<RankItem>();
		RankItem[] rankItems = new RankItem[data.size()];
		for (int i = 0; i < data.size(); i++) {
			rankItems[i] = data.get(i);
		}

		Arrays.sort(rankItems);

		for (int i = 0; i < rankItems.length; i++) {
			result.add(rankItems[i]);
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		// Each of the four menu items opens its screen for the terminal at the gallery's current
		// index, or AddDeviceActivity when there is no terminal. The activity is started through
		// the item's click animation on menuClickRing.
		if (view.getId() == com.selravan.kids.R.id.custodyLayout) {
			if (AppState.terminalInfos != null && !AppState.terminalInfos.isEmpty()) {
				Intent intent = new Intent(this, SecurityActivity.class);
				// The gallery index is used directly as an index into AppState.terminals, which
				// works because the gallery icons are built in that list's order.
				int curIndex = terminalGallery.getSelectedItemIndex();
				Bundle bundle = new Bundle();
				bundle.putString("terminalid",
						AppState.terminals.get(curIndex).terminalid);
				intent.putExtras(bundle);
				((MenuItem) view).startOnClickAnimation(menuClickRing,
						intent);
			} else {
				((MenuItem) view).startOnClickAnimation(menuClickRing,
						new Intent(this, AddDeviceActivity.class));
			}
		} else if (view.getId() == com.selravan.kids.R.id.safezoneLayout) {
			// 点击安全围栏执行函数
			if (AppState.terminalInfos != null && !AppState.terminalInfos.isEmpty()) {
				Intent intent = new Intent(this, SafetyActivity.class);
				int curIndex = terminalGallery.getSelectedItemIndex();
				Bundle bundle = new Bundle();
				bundle.putString("terminalid",
						AppState.terminals.get(curIndex).terminalid);
				intent.putExtras(bundle);
				((MenuItem) view).startOnClickAnimation(menuClickRing,
						intent);
			} else {
				((MenuItem) view).startOnClickAnimation(menuClickRing,
						new Intent(this, AddDeviceActivity.class));
			}
		} else if (view.getId() == com.selravan.kids.R.id.numbersetLayout) {
			// 打开号码设置
			if (AppState.terminalInfos != null && !AppState.terminalInfos.isEmpty()) {
				Intent intent = new Intent(this,
						NewFamilySettingActivity.class);

				int curIndex = terminalGallery.getSelectedItemIndex();
				Bundle bundle = new Bundle();
				// This screen receives the whole terminal object as a Parcelable instead of only
				// its id.
				bundle.putParcelable("terminal",
						AppState.terminals.get(curIndex));
				intent.putExtras(bundle);

				((MenuItem) view).startOnClickAnimation(menuClickRing,
						intent);
			} else {
				MenuItem menuItem = (MenuItem) view;
				Intent intent = new Intent(this, AddDeviceActivity.class);
				menuItem.startOnClickAnimation(menuClickRing, intent);

			}
		} else if (view.getId() == com.selravan.kids.R.id.myalarmLayout) {
			// 打开我的闹钟
			if (AppState.terminalInfos != null && !AppState.terminalInfos.isEmpty()) {
				Intent intent = new Intent(this,
						NewTerminalSettingActivity.class);
				int curIndex = terminalGallery.getSelectedItemIndex();
				Bundle bundle = new Bundle();
				bundle.putString("terminalid",
						AppState.terminals.get(curIndex).terminalid);
				intent.putExtras(bundle);
				MenuItem menuItem = (MenuItem) view;
				menuItem.startOnClickAnimation(menuClickRing, intent);
			} else {
				MenuItem menuItem = (MenuItem) view;
				Intent intent = new Intent(this, AddDeviceActivity.class);
				menuItem.startOnClickAnimation(menuClickRing, intent);
			}
		} else if (view.getId() == R.id.reside_setting) {
			// 打开设置
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.start_text) {
			// The start picker gets type 1 and the end picker type 2, each with its current
			// parameter string and the text view it updates.
			TimePickDialog dialog = new TimePickDialog(
					this, new StartTimePickListener(this), startTimeParam,
					1, startTimeText);
			dialog.show();
		} else if (view.getId() == R.id.stop_text) {
			TimePickDialog dialog = new TimePickDialog(
					this, new EndTimePickListener(this), endTimeParam,
					2, endTimeText);
			dialog.show();
		} else if (view.getId() == R.id.track_image_ok) {

			// Playback is stopped and trace mode left before the new LocusParams request is sent,
			// so no old tick interferes. AppState.selectedTerminal must not be null here.
			if (locusPlayer != null) {
				locusPlayer.running = false;
				refreshEnabled = true;
				locusPlayer.stop();
			}
			hideTrackChangeLayout();
			mapController.stopPlayback();
			if (traceMode) {
				exitTraceMode();
			}

			NetUtils.postRequest(mainHandler, new LocusParams(
					AppState.userKey, AppState.selectedTerminal.terminalid,
					startTimeParam, endTimeParam, locusType), this);
		} else if (view.getId() == R.id.title_bar_right_iv) {
			// Both panels are hidden before the person selector toggles, so only one overlay is
			// visible at a time.
			hideTrackChangeLayout();
			hideSetMonitor();
			togglePersonLayout();

		} else if (view.getId() == R.id.title_bar_left_iv) {
			exitOrReturnHome();
		} else if (view.getId() == R.id.title_open_menu_btn) {
			// The menu is opened from direction 0, the same direction whose swipe initResideMenu
			// disables.
			resideMenu.openMenu(0);
			menuOpened = true;

		}

	}

	/**
	 * Posts trace message 0 immediately, unlike startLocusTimer, which posts message 2.
	 */
	public void startTraceMode() {
		traceHandler.sendEmptyMessageDelayed(0, 0);
		traceMode = true;
	}

	/**
	 * Removes only message 2; a message 0 posted by startTraceMode stays queued.
	 */
	public void exitTraceMode() {
		traceHandler.removeMessages(2);
		traceMode = false;
		traceActive = false;
	}

	/**
	 * The monitor panel is hidden first. The panel's views are looked up and given listeners only
	 * when it is created. Each time it opens, the range is reset to the whole current day.
	 */
	final void showTrackChangeLayout() {
		hideSetMonitor();

		if (trackChangeLayout == null) {
			trackChangeLayout = new TrackChangeLayout(this);
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			p.bottomMargin = DensityUtil.dip2px(getApplicationContext(),
					56);
			infoWindowContainer.addView(trackChangeLayout, p);
			startTimeText = (TextView) trackChangeLayout
					.findViewById(R.id.start_text);
			startTimeText.setOnClickListener(this);
			endTimeText = (TextView) trackChangeLayout
					.findViewById(R.id.stop_text);
			endTimeText.setOnClickListener(this);
			busStopSwitch = (ImageView) trackChangeLayout
					.findViewById(R.id.bsswitch);
			busStopSwitch.setOnClickListener(new BusStopSwitchListener(this));
			lineSwitch = (ImageView) trackChangeLayout
					.findViewById(R.id.lineswitch);
			lineSwitch.setOnClickListener(new LineSwitchListener(this));
			trackChangeLayout.findViewById(R.id.track_image_ok)
					.setOnClickListener(this);
			trackChangeLayout.setOnClickBottomListener(new TrackBottomClickListener(this));
		} else {
			trackChangeLayout.setVisibility(View.VISIBLE);
		}

		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added.
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);

		String start = "", end = "";
		String monthStr = month + "";
		String dayStr = day + "";
		// Month and day are zero-padded: month 3 and day 7 become 03 and 07, so the parameters end
		// in 0307000000 and 0307235959, and the labels show 03-07 00:00 and 03-07 23:59.
		if (month < 10) {
			monthStr = "0" + month;
		}
		if (day < 10) {
			dayStr = "0" + day;
		}
		start = year + "-" + monthStr + "-" + dayStr + " 00:00";
		end = year + "-" + monthStr + "-" + dayStr + " 23:59";
		startTimeText.setText(start);
		endTimeText.setText(end);
		endTimeParam = year + monthStr + dayStr + "235959";
		startTimeParam = year + monthStr + dayStr + "000000";
	}

	/**
	 * Also re-enables action item two; nothing happens if the panel was never created.
	 */
	final void hideTrackChangeLayout() {
		if (trackChangeLayout != null) {
			trackChangeLayout.setVisibility(View.INVISIBLE);
			actionItemTwo.setEnabled(true);
		}
	}
}
