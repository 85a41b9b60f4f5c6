package com.selravan.kids.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.selravan.kids.EQCServer;
import com.selravan.kids.UserAgent;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.NetUtils;
import com.selravan.kids.extra.TrackMapController;
import com.selravan.kids.extra.net.GetAccessTokenParams;
import com.selravan.kids.extra.net.LocationResult;
import com.selravan.kids.extra.net.LoginResult;
import com.selravan.kids.extra.net.TerminalListParams;
import com.selravan.kids.extra.net.TerminalListResult;
import com.selravan.kids.extra.push.MainService;
import com.selravan.kids.extra.push.PushReceiver;
import com.selravan.kids.extra.MetaDataUtil;
import com.selravan.kids.extra.net.QuerySilenceResult;
import com.selravan.kids.extra.push.MyContentProvider;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.kids.KidsServer;

/**
 * 孩子端的各个功能，对着进程内的孩子端服务器(stubs/server KidsServer)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KidsJobsTest {
	static final String PHONE = "13800000001";
	KidsServer server;
	KidsServer.Terminal watch;

	@Before
	public void setUp() throws Exception {
		server = KidsServer.start(0);
		KidsServer.User user = server.seedUser(PHONE);
		watch = server.seedTerminal(user, "860000000000001", "小明", 1, 39.9087, 116.3975, "北京市东城区");
		AppState.serverHost = "127.0.0.1";
		AppState.serverPort = server.getPort();
		AppState.terminals.clear();
		AppState.terminalInfos.clear();
		AppState.selectedTerminal = null;
		Robolectric.setupContentProvider(MyContentProvider.class, MyContentProvider.AUTHORITY);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** 直接登录并取终端列表，供不从登录开始的界面使用 **/
	void login() {
		Application app = RuntimeEnvironment.getApplication();
		String json = NetUtils.requestSync(app, new GetAccessTokenParams(PHONE, UserAgent.channel));
		LoginResult r = NetUtils.parseResult(LoginResult.class, json);
		AppState.userId = r.userid;
		AppState.userKey = r.userkey;
		List<TerminalListResult> list = NetUtils.parseResultType(new TypeToken<List<TerminalListResult>>() {
		}.getType(), NetUtils.requestSync(app, new TerminalListParams(r.userkey, r.userid)));
		AppState.terminals = list;
	}

	@Test
	public void loginLoadsTerminalsThroughMainService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		EQCServer.getInstance().start(app);
		shadowOf(app).clearStartedServices();
		EQCServer.getInstance().login(new UserAgent(PHONE));
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(9, intent.getIntExtra("type", 0));
		Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
		waitFor(() -> AppState.userTerminalInfoMap.containsKey(watch.id));
		assertEquals(1, AppState.terminalList.size());
		assertEquals("小明", AppState.userTerminalInfoMap.get(watch.id).name);
		assertNotNull(AppState.userKey);
	}

	MyMainActivity openMap() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMainActivity.class);
		intent.putExtra("phonenumber", PHONE);
		intent.putExtra("channel", UserAgent.channel);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				Robolectric.buildService(MainService.class).create().get().onBind(intent));
		return Robolectric.buildActivity(MyMainActivity.class, intent).setup().get();
	}

	@Test
	public void childrenMapShowsEachTerminalsLastPosition() throws Exception {
		final MyMainActivity activity = openMap();
		// 只有一个孩子时自动选中它，地图标出它最后的位置
		Field latest = TrackMapController.class.getDeclaredField("latestLocation");
		latest.setAccessible(true);
		waitFor(() -> latest.get(activity.mapController) != null);
		LocationResult location = (LocationResult) latest.get(activity.mapController);
		assertEquals(watch.id, location.terminalid);
		assertEquals(39.9087, location.latlng.latitude, 1e-5);
		assertEquals(watch.id, AppState.selectedTerminal.terminalid);
		assertEquals("小明", activity.personNameText.getText().toString());
	}

	@Test
	public void whiteListNumberIsAddedAndDeleted() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFamilySettingActivity.class);
		intent.putExtra("terminal", AppState.terminals.get(0));
		final NewFamilySettingActivity activity = Robolectric.buildActivity(NewFamilySettingActivity.class, intent)
				.setup().get();
		waitFor(() -> activity.members.size() == 1);
		new WhiteListAddCallback(activity).onInput("奶奶", "", "13900000000");
		waitFor(() -> activity.whiteList.size() == 1);
		assertEquals(2, activity.members.get(1).role);
		// 管理员长按白名单那一行(第0行是下拉头)，选“删除”
		ListView list = activity.memberListView;
		new MemberLongClickListener(activity).onItemLongClick(list, null, 2, 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> activity.whiteList.isEmpty());
		assertEquals(1, activity.members.size());
	}

	@Test
	public void failedConnectionGivesHandlerANullReply() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFamilySettingActivity.class);
		intent.putExtra("terminal", AppState.terminals.get(0));
		final NewFamilySettingActivity activity = Robolectric.buildActivity(NewFamilySettingActivity.class, intent)
				.setup().get();
		waitFor(() -> activity.members.size() == 1);
		server.stop();
		new TerminalDeleteCallback(activity).onConfirm();
		waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertFalse(AppState.terminalListChanged);
	}

	@Test
	public void safeZoneIsAddedListedAndDeleted() throws Exception {
		login();
		Intent add = new Intent(RuntimeEnvironment.getApplication(), SafetyEditActivity2.class);
		add.putExtra("terminalid", watch.id);
		add.putExtra("intenttype", 1);
		add.putExtra("fencingtype", 1);
		add.putExtra("notice", 3);
		final SafetyEditActivity2 edit = Robolectric.buildActivity(SafetyEditActivity2.class, add).setup().get();
		edit.nameEdit.setText("学校");
		edit.findViewById(com.selravan.kids.R.id.safety_edit_save_btn).performClick();
		waitFor(() -> shadowOf(edit).getResultCode() == 10087);

		Intent list = new Intent(RuntimeEnvironment.getApplication(), SafetyActivity.class);
		list.putExtra("terminalid", watch.id);
		final SafetyActivity safety = Robolectric.buildActivity(SafetyActivity.class, list).setup().get();
		waitFor(() -> safety.fencingList != null && safety.fencingList.size() == 1);
		assertEquals("学校", safety.fencingList.get(0).fencingname);
		assertEquals(500, safety.fencingList.get(0).radius);
		safety.onItemLongClick(null, null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> safety.fencingList.isEmpty());
	}

	@Test
	public void silencePeriodIsAddedAndSwitchedOff() throws Exception {
		login();
		QuerySilenceResult silence = new QuerySilenceResult();
		silence.begintime = "08:00";
		silence.endtime = "12:00";
		silence.isopen = 1;
		silence.week = 62;
		Intent add = new Intent(RuntimeEnvironment.getApplication(), SilenceSettingActivity.class);
		add.putExtra("terminalid", watch.id);
		add.putExtra("silenceResult", silence);
		final SilenceSettingActivity setting = Robolectric.buildActivity(SilenceSettingActivity.class, add).setup().get();
		setting.findViewById(com.selravan.kids.R.id.silence_save_btn).performClick();
		waitFor(() -> shadowOf(setting).getResultCode() == 99);

		Intent list = new Intent(RuntimeEnvironment.getApplication(), SilenceActivity.class);
		list.putExtra("terminalid", watch.id);
		final SilenceActivity activity = Robolectric.buildActivity(SilenceActivity.class, list).setup().get();
		waitFor(() -> activity.silenceList != null && activity.silenceList.size() == 1);
		assertEquals(62, activity.silenceList.get(0).week);
		activity.silenceAdapter.getView(0, null, activity.alarmListView)
				.findViewById(com.selravan.kids.R.id.silence_switch_cb).performClick();
		waitFor(() -> activity.silenceList.get(0).isopen == 0);
	}

	@Test
	public void pushMessageIsReadIntoTheProviderAndCountedUnread() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 孩子端不在前台时才发通知
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.other", "com.other.Home");
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
		KidsServer.User requester = server.seedUser("13700000002");
		server.seedAuthRequest(watch, requester, "妈妈");
		Intent login = new Intent(app, MainService.class);
		login.putExtra("type", 9);
		login.putExtra("phonenumber", PHONE);
		login.putExtra("channel", UserAgent.channel);
		org.robolectric.android.controller.ServiceController<MainService> service = Robolectric
				.buildService(MainService.class, login).create().startCommand(0, 1);
		waitFor(() -> AppState.userTerminalInfoMap.containsKey(watch.id));
		// 百度推送：绑定结果(1040)，然后有新消息(1044)
		shadowOf(app).clearStartedServices();
		Intent bind = new Intent(PushReceiver.ACTION_BIND);
		bind.putExtra("userId", "push-user");
		bind.putExtra("channelId", "push-channel");
		new PushReceiver().onReceive(app, bind);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		new PushReceiver().onReceive(app, new Intent(PushReceiver.ACTION_MESSAGE));
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		waitFor(() -> MetaDataUtil.getUnreadCount(app, watch.id, MyContentProvider.AUTHPHONE_URI) == 1);
		waitFor(() -> shadowOf((android.app.NotificationManager) app.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).size() == 1);
	}

	@Test
	public void trackOfTheDayIsPlayedBack() throws Exception {
		final MyMainActivity activity = openMap();
		waitFor(() -> AppState.selectedTerminal != null);
		server.report(watch.imei, 39.9100, 116.4000, 70, 1, "北京市西城区");
		activity.showTrackChangeLayout();
		activity.findViewById(com.selravan.kids.R.id.track_image_ok).performClick();
		waitFor(() -> activity.traceState == TraceState.locusplay);
		assertEquals(2, activity.locusSeekBar.getMax());
	}

	@Test
	public void monitorCallIsRequested() throws Exception {
		final MyMainActivity activity = openMap();
		waitFor(() -> AppState.selectedTerminal != null);
		activity.showSetMonitor();
		new MonitorItemClickListener(activity).onItemClick(null, null, 0, 0);
		waitFor(() -> "监听请求已发送，请稍候接听".equals(ShadowToast.getTextOfLatestToast()));
	}
}
