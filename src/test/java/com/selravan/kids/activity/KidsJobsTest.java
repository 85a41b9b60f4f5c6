/*
 * Drives the kids app's screens and MainService end to end against a KidsServer started on a free
 * port inside the test process, under Robolectric. setUp seeds one user with one watch, points
 * AppState at the server and clears the static login and terminal state that every test shares
 * through AppState. Tests either log in synchronously with login(), bind a MainService to an
 * activity via openMap or openUserMessages, or run the service's login and push binding through
 * loggedInService. They then click views and poll with waitFor, which alternates idling the paused
 * main looper with MainLooper.run so that replies from network threads reach their callbacks.
 */
package com.selravan.kids.activity;

import com.dradalio.xiaoxin.MainLooper;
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
import com.selravan.kids.extra.PrefsUtil;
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
public class KidsJobsTest {
	/**
	 * Number of the user seeded in setUp; login(), openMap() and loggedInService use it unless a
	 * test passes another seeded number.
	 */
	static final String PHONE = "13800000001";
	/**
	 * A new server per test, so ids and seeded data start from scratch each time; tests that need
	 * a failed connection stop it before tearDown does.
	 */
	KidsServer server;
	/**
	 * The one watch seeded for PHONE; tests compare its id and imei with what the screens show and
	 * read fields the server records on it, such as monitorPhone.
	 */
	KidsServer.Terminal watch;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, read back through getPort for
		// AppState.serverPort.
		server = KidsServer.start(0);
		KidsServer.User user = server.seedUser(PHONE);
		// These coordinates are the watch's last position;
		// childrenMapShowsEachTerminalsLastPosition expects the map to show exactly this latitude.
		watch = server.seedTerminal(user, "860000000000001", "小明", 1, 39.9087, 116.3975, "北京市东城区");
		// Set before any activity or service is built, so that the app's requests reach this
		// test's server rather than the previous one's port.
		AppState.serverHost = "127.0.0.1";
		AppState.serverPort = server.getPort();
		// 服务器的编号每次从头开始：不留上一个测试的登录和终端
		AppState.userId = null;
		AppState.userKey = null;
		AppState.terminals.clear();
		AppState.terminalList.clear();
		AppState.terminalInfos.clear();
		AppState.terminalConfigMap.clear();
		AppState.selectedTerminal = null;
		// Reset so that tests asserting this flag true or false see only the change their own
		// steps made.
		AppState.terminalListChanged = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Checks the condition after each idle so that callbacks already queued on the main thread
	 * count; exceptions thrown by the condition propagate unchanged and a timeout fails with
	 * AssertionError.
	 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 800; i++) { // up to 20 s, for a slow machine
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call())
				return;
			// Runs between checks so work posted from network threads can arrive; with 800 rounds
			// of 25 ms the wait is bounded as the comment above says.
			MainLooper.run(25);
		}
		throw new AssertionError("timed out");
	}

	/** 直接登录并取终端列表，供不从登录开始的界面使用 **/
	void login() {
		// Uses the seeded PHONE, whose one watch makes AppState.terminals.get(0) valid for the
		// screens opened afterwards.
		login(PHONE);
	}

	/** 和地图页(MainHandler)一样记下登录的号码 **/
	void login(String phone) {
		Application app = RuntimeEnvironment.getApplication();
		// Stored under the same preference key as the map page reads, so screens opened later find
		// the logged-in number.
		PrefsUtil.putString(app, "phonenumber", phone);
		// requestSync blocks the test thread until the reply arrives, so no waitFor is needed for
		// login here.
		String json = NetUtils.requestSync(app, new GetAccessTokenParams(phone, UserAgent.channel));
		LoginResult r = NetUtils.parseResult(LoginResult.class, json);
		AppState.userId = r.userid;
		AppState.userKey = r.userkey;
		// The anonymous TypeToken subclass keeps the generic List<TerminalListResult> type for
		// parsing, which a plain class literal would lose.
		List<TerminalListResult> list = NetUtils.parseResultType(new TypeToken<List<TerminalListResult>>() {
		}.getType(), NetUtils.requestSync(app, new TerminalListParams(r.userkey, r.userid)));
		// Replaces the list set by any earlier login, so calling login again after a server change
		// reloads what the server now holds.
		AppState.terminals = list;
	}

	@Test
	public void loginLoadsTerminalsThroughMainService() throws Exception {
		// EXXApplication.onCreate 已经 start 了 EQCServer
		Application app = RuntimeEnvironment.getApplication();
		// Cleared first so that getNextStartedService returns the intent the login call starts,
		// not one left from application start.
		shadowOf(app).clearStartedServices();
		EQCServer.getInstance().login(new UserAgent(PHONE));
		Intent intent = shadowOf(app).getNextStartedService();
		// Type 9 is the login command, as noted on loggedInService.
		assertEquals(9, intent.getIntExtra("type", 0));
		// Robolectric does not run started services by itself, so the captured intent is handed to
		// a MainService built here.
		Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
		// The map of terminal info is filled only after login and the terminal list reply, so it
		// is the last thing to wait for.
		waitFor(() -> AppState.userTerminalInfoMap.containsKey(watch.id));
		assertEquals(1, AppState.terminalList.size());
		assertEquals("小明", AppState.userTerminalInfoMap.get(watch.id).name);
		assertNotNull(AppState.userKey);
	}

	MyMainActivity openMap() {
		return openMap(PHONE);
	}

	/**
	 * The phone and channel extras are what the map page reads to log in by itself.
	 */
	MyMainActivity openMap(String phone) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMainActivity.class);
		intent.putExtra("phonenumber", phone);
		intent.putExtra("channel", UserAgent.channel);
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric does not create a service when an activity binds to it, so the binder of a
		// freshly created MainService is registered for the MainService component first.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				Robolectric.buildService(MainService.class).create().get().onBind(intent));
		// setup() runs create, start and resume, which start the login and binding before this
		// returns.
		return Robolectric.buildActivity(MyMainActivity.class, intent).setup().get();
	}

	@Test
	public void childrenMapShowsEachTerminalsLastPosition() throws Exception {
		final MyMainActivity activity = openMap();
		// 只有一个孩子时自动选中它，地图标出它最后的位置
		Field latest = TrackMapController.class.getDeclaredField("latestLocation");
		latest.setAccessible(true);
		// With one child the screen selects it on its own, so only the location arriving needs
		// waiting for.
		waitFor(() -> latest.get(activity.mapController) != null);
		LocationResult location = (LocationResult) latest.get(activity.mapController);
		assertEquals(watch.id, location.terminalid);
		// Tolerance 1e-5 allows for rounding on the way through JSON and LatLng.
		assertEquals(39.9087, location.latlng.latitude, 1e-5);
		assertEquals(watch.id, AppState.selectedTerminal.terminalid);
		assertEquals("小明", activity.personNameText.getText().toString());
	}

	@Test
	public void childWithoutAPhotoShowsTheIconOfItsGender() throws Exception {
		final MyMainActivity activity = openMap();
		waitFor(() -> "小明".equals(activity.personNameText.getText().toString()));
		// 小明(男)没有下载到头像：侧边菜单里显示男孩的默认头像
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) activity.terminalGallery
				.getChildAt(0)).getDrawable()).getBitmap();
		// Compares pixels with the boy's default icon file; the next assertion makes sure the
		// generic default was not shown instead.
		assertTrue(shown.sameAs(android.graphics.BitmapFactory.decodeFile(AppState.defaultIconBoyPath)));
		assertFalse(shown.sameAs(android.graphics.BitmapFactory.decodeFile(AppState.defaultIconPath)));
	}

	@Test
	public void userWithoutAWatchAddsOneFromTheMenu() throws Exception {
		server.seedUser("13700000009");
		// A null owner seeds the watch without linking it to any user, so the new user starts with
		// no terminals.
		KidsServer.Terminal fresh = server.seedTerminal(null, "860000000000009", "小红", 2, 39.91, 116.40, "北京市");
		final MyMainActivity activity = openMap("13700000009");
		waitFor(() -> AppState.userKey != null);
		// Advances the main looper clock by 2 s so that delayed tasks queued after login run
		// before the empty list is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(AppState.terminals.isEmpty());
		// 没有手表时菜单项打开“添加设备”
		activity.findViewById(com.selravan.kids.R.id.custodyLayout).performClick();
		// Robolectric only records the started activity, so the add screen is built from that
		// intent by hand.
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddDeviceActivity.class.getName(), open.getComponent().getClassName());
		final AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, open).setup().get();
		((android.widget.EditText) add.findViewById(com.selravan.kids.R.id.add_device_imei_et)).setText(fresh.imei);
		((android.widget.EditText) add.findViewById(com.selravan.kids.R.id.add_device_relation_et)).setText("妈妈");
		add.findViewById(com.selravan.kids.R.id.add_device_ok_btn).performClick();
		// The add screen finishes only after the server's reply, so finishing marks the request as
		// done.
		waitFor(add::isFinishing);
		assertTrue(ShadowToast.showedToast("添加成功"));
		assertTrue(AppState.terminalListChanged);
		// Logs in again to read the terminal list from the server, proving the binding there
		// rather than only in the screen's state.
		login("13700000009");
		assertEquals(1, AppState.terminals.size());
		assertEquals(fresh.id, AppState.terminals.get(0).terminalid);
		// The user who adds a watch with no owner becomes its owner.
		assertEquals(1, AppState.terminals.get(0).isowner);
	}

	@Test
	public void locateNowThenFollowsTheChildEveryMinute() throws Exception {
		final MyMainActivity activity = openMap();
		waitFor(() -> AppState.selectedTerminal != null);
		final Field latest = TrackMapController.class.getDeclaredField("latestLocation");
		latest.setAccessible(true);
		// 立即定位
		server.report(watch.imei, 39.9200, 116.4100, 70, 1, "北京市西城区");
		activity.findViewById(com.selravan.kids.R.id.fragment_baidumap_actionbar_ll1).performClick();
		// The threshold sits just under 39.9200, so the seeded 39.9087 position does not satisfy
		// the wait.
		waitFor(() -> latest.get(activity.mapController) != null
				&& ((LocationResult) latest.get(activity.mapController)).latlng.latitude > 39.9199);
		// 实时跟踪：一分钟后再取一次位置
		server.report(watch.imei, 39.9300, 116.4200, 70, 1, "北京市西城区");
		// Sixty-one seconds covers one minute of following plus a margin, so a timer due after a
		// minute fires once.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		waitFor(() -> ((LocationResult) latest.get(activity.mapController)).latlng.latitude > 39.9299);
		assertEquals(116.4200, ((LocationResult) latest.get(activity.mapController)).latlng.longitude, 1e-5);
	}

	@Test
	public void whiteListNumberIsAddedAndDeleted() throws Exception {
		// The settings screen reads AppState.terminals.get(0), so login must fill it first.
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFamilySettingActivity.class);
		intent.putExtra("terminal", AppState.terminals.get(0));
		final NewFamilySettingActivity activity = Robolectric.buildActivity(NewFamilySettingActivity.class, intent)
				.setup().get();
		// Before any white-list entry the member list holds one member.
		waitFor(() -> activity.members.size() == 1);
		new WhiteListAddCallback(activity).onInput("奶奶", "", "13900000000");
		// After the white-list entry is added the member list has two rows, and the test checks
		// the role of the new one at index 1.
		waitFor(() -> activity.whiteList.size() == 1);
		assertEquals(2, activity.members.get(1).role);
		// 管理员长按白名单那一行(第0行是下拉头)，选“删除”
		ListView list = activity.memberListView;
		// Position 2 is the white-list row: row 0 is the pull header, row 1 the first member.
		new MemberLongClickListener(activity).onItemLongClick(list, null, 2, 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Deleting goes back to the server, so the list empties only after the reply.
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
		// Stopping the server first makes the delete request fail to connect.
		server.stop();
		new TerminalDeleteCallback(activity).onConfirm();
		waitFor(() -> ShadowToast.showedToast("请检查网络连接"));
		// A failed delete leaves the screen open and the terminal list unmarked as changed.
		assertFalse(activity.isFinishing());
		assertFalse(AppState.terminalListChanged);
	}

	@Test
	public void safeZoneIsAddedListedAndDeleted() throws Exception {
		login();
		Intent add = new Intent(RuntimeEnvironment.getApplication(), SafetyEditActivity2.class);
		add.putExtra("terminalid", watch.id);
		// Together with the fencing type and notice extras these describe a new zone, the same
		// values fenceArrivalOpensItsDetailAtThePlace uses.
		add.putExtra("intenttype", 1);
		add.putExtra("fencingtype", 1);
		add.putExtra("notice", 3);
		final SafetyEditActivity2 edit = Robolectric.buildActivity(SafetyEditActivity2.class, add).setup().get();
		edit.nameEdit.setText("学校");
		edit.findViewById(com.selravan.kids.R.id.safety_edit_save_btn).performClick();
		// Waits until the edit screen sets result code 10087, the code this test treats as a
		// finished save.
		waitFor(() -> shadowOf(edit).getResultCode() == 10087);

		Intent list = new Intent(RuntimeEnvironment.getApplication(), SafetyActivity.class);
		list.putExtra("terminalid", watch.id);
		final SafetyActivity safety = Robolectric.buildActivity(SafetyActivity.class, list).setup().get();
		waitFor(() -> safety.fencingList != null && safety.fencingList.size() == 1);
		assertEquals("学校", safety.fencingList.get(0).fencingname);
		// The test never sets a radius, so 500 is the value the save path used on its own.
		assertEquals(500, safety.fencingList.get(0).radius);
		// Position 1 is the first zone, since row 0 is the pull header.
		safety.onItemLongClick(null, null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> safety.fencingList.isEmpty());
	}

	@Test
	public void silencePeriodIsAddedSwitchedOffAndDeleted() throws Exception {
		login();
		QuerySilenceResult silence = new QuerySilenceResult();
		silence.begintime = "08:00";
		silence.endtime = "12:00";
		silence.isopen = 1;
		// The week value is checked again after the list screen reloads it from the server.
		silence.week = 62;
		Intent add = new Intent(RuntimeEnvironment.getApplication(), SilenceSettingActivity.class);
		add.putExtra("terminalid", watch.id);
		add.putExtra("silenceResult", silence);
		final SilenceSettingActivity setting = Robolectric.buildActivity(SilenceSettingActivity.class, add).setup().get();
		setting.findViewById(com.selravan.kids.R.id.silence_save_btn).performClick();
		// Waits for result code 99, which the setting screen sets once the add has been saved.
		waitFor(() -> shadowOf(setting).getResultCode() == 99);

		Intent list = new Intent(RuntimeEnvironment.getApplication(), SilenceActivity.class);
		list.putExtra("terminalid", watch.id);
		final SilenceActivity activity = Robolectric.buildActivity(SilenceActivity.class, list).setup().get();
		waitFor(() -> activity.silenceList != null && activity.silenceList.size() == 1);
		assertEquals(62, activity.silenceList.get(0).week);
		// The row view is made straight from the adapter, so its switch can be clicked without the
		// list being laid out.
		activity.silenceAdapter.getView(0, null, activity.alarmListView)
				.findViewById(com.selravan.kids.R.id.silence_switch_cb).performClick();
		// The switch sends an update; the stored isopen changes only after the server accepts it.
		waitFor(() -> activity.silenceList.get(0).isopen == 0);
		// 长按这一行(第0行是下拉头)，删除(1033)
		activity.alarmListView.getOnItemLongClickListener().onItemLongClick(activity.alarmListView, null, 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.silenceList.isEmpty());
	}

	@Test
	public void silenceSwitchShowsTheStoredStateWhenTheUpdateFails() throws Exception {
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
		// 断网后关开关：更新失败，开关仍显示为开
		server.stop();
		// The CheckBox is kept in a variable so the same view can be checked after the failed
		// update.
		android.widget.CheckBox open = (android.widget.CheckBox) activity.silenceAdapter
				.getView(0, null, activity.alarmListView).findViewById(com.selravan.kids.R.id.silence_switch_cb);
		open.performClick();
		waitFor(() -> ShadowToast.showedToast("请检查网络连接"));
		// After the failure the switch shows the stored state, which is still on.
		assertTrue(open.isChecked());
	}

	@Test
	public void pushMessageIsReadIntoTheProviderAndCountedUnread() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 孩子端不在前台时才发通知
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		// A top activity from another package makes the app count as not in front, so a
		// notification is expected.
		task.topActivity = new ComponentName("com.other", "com.other.Home");
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
		KidsServer.User requester = server.seedUser("13700000002");
		// The pending request is what the next push sync brings down and counts as unread.
		server.seedAuthRequest(watch, requester, "妈妈");
		Intent login = new Intent(app, MainService.class);
		login.putExtra("type", 9);
		login.putExtra("phonenumber", PHONE);
		login.putExtra("channel", UserAgent.channel);
		// Cleared so that the next started service found is the push binding intent, not an
		// earlier one.
		shadowOf(app).clearStartedServices();
		org.robolectric.android.controller.ServiceController<MainService> service = Robolectric
				.buildService(MainService.class, login).create().startCommand(0, 1);
		// 登录后百度推送(startWork)把绑定结果广播给本应用，清单里的 PushReceiver 把它交给 MainService(1040)
		final Intent[] bind = new Intent[1];
		// The array lets the lambda keep the first intent found; once set it is not read again,
		// while polling goes on until terminal info has also arrived.
		waitFor(() -> (bind[0] != null || (bind[0] = shadowOf(app).getNextStartedService()) != null)
				&& AppState.userTerminalInfoMap.containsKey(watch.id));
		// 1040 is the push binding result passed on to MainService.
		assertEquals(1040, bind[0].getIntExtra("type", 0));
		// Passed to the same controller, so the binding lands in the service that did the login.
		service.withIntent(bind[0]).startCommand(0, 2);
		// 然后有新消息(1044)
		app.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		// Four seconds of clock let delayed work from the new-message command run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		// One unread row under the authorisation URI means the seeded request was synced into the
		// provider.
		waitFor(() -> MetaDataUtil.getUnreadCount(app, watch.id, MyContentProvider.AUTHPHONE_URI) == 1);
		waitFor(() -> shadowOf((android.app.NotificationManager) app.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).size() == 1);
	}

	@Test
	public void pushMessageIsNotifiedWhenThePlatformReportsNoTask() throws Exception {
		org.robolectric.android.controller.ServiceController<MainService> service = loggedInService();
		server.seedAuthRequest(watch, server.seedUser("13700000002"), "妈妈");
		// 平台只报告调用者自己的任务：孩子端没有任务时列表是空的
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.<android.app.ActivityManager.RunningTaskInfo>emptyList());
		push(service);
		waitFor(() -> shadowOf((android.app.NotificationManager) app.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).size() == 1);
	}

	@Test
	public void trackOfTheDayIsPlayedBack() throws Exception {
		final MyMainActivity activity = openMap();
		waitFor(() -> AppState.selectedTerminal != null);
		server.report(watch.imei, 39.9100, 116.4000, 70, 1, "北京市西城区");
		// Opens the track chooser; the OK button then asks the server for the day's positions.
		activity.showTrackChangeLayout();
		activity.findViewById(com.selravan.kids.R.id.track_image_ok).performClick();
		// The state switches to playback only once the track reply has been handled.
		waitFor(() -> activity.traceState == TraceState.locusplay);
		assertEquals(2, activity.locusSeekBar.getMax());
	}

	@Test
	public void monitorCallIsRequested() throws Exception {
		final MyMainActivity activity = openMap();
		waitFor(() -> AppState.selectedTerminal != null);
		// 底部按钮3“监听”，面板第0行：手表回拨到本机号码
		activity.findViewById(com.selravan.kids.R.id.fragment_baidumap_actionbar_ll3).performClick();
		// The monitor panel is the first child of its layout; row 0 asks the watch to call back
		// the logged-in number.
		ListView panel = (ListView) activity.setMonitorLayout.getChildAt(0);
		panel.performItemClick(panel.getAdapter().getView(0, null, panel), 0, 0);
		waitFor(() -> ShadowToast.showedToast("监听请求已发送，请稍候接听"));
		// The server records the number it was asked to call, which must be the logged-in PHONE.
		assertEquals(PHONE, watch.monitorPhone);
	}

	/** 消息中心的“个人安全”页：服务器上的关注申请(1046)同步到本地后出现在这里 **/
	SecurityActivity openUserMessages() throws Exception {
		// A new, not logged-in service is enough for tests that already logged in with login().
		return openUserMessages(Robolectric.buildService(MainService.class).create().get());
	}

	SecurityActivity openUserMessages(MainService service) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, SecurityActivity.class);
		intent.putExtra("terminalid", watch.id);
		// Bound before the activity is built, because the screen binds to MainService while it
		// starts.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.onBind(intent));
		SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class, intent).setup().get();
		// Waits until the single seeded request is in the provider, so the list the button shows
		// is already filled.
		waitFor(() -> MetaDataUtil.getUnreadCount(app, watch.id, MyContentProvider.AUTHPHONE_URI) == 1);
		// Switches the message centre to the user messages list.
		activity.findViewById(com.selravan.kids.R.id.security_userread_btn).performClick();
		return activity;
	}

	@Test
	public void authorisationRequestIsApprovedInTheMessageCentre() throws Exception {
		org.robolectric.android.controller.ServiceController<MainService> service = loggedInService();
		server.seedAuthRequest(watch, server.seedUser("13700000002"), "妈妈");
		final SecurityActivity activity = openUserMessages(service.get());
		LogItem request = activity.userItems.get(0);
		// A status of 0 marks a request not yet answered.
		assertEquals(0, request.authStatus);
		// 第0行是下拉头，第1行是日期
		ListView messages = (ListView) ((android.view.ViewGroup) activity.listFragment.getView()).getChildAt(0);
		// Row 2 is the request itself: row 0 is the pull header and row 1 the date.
		messages.getAdapter().getView(2, null, messages)
				.findViewById(com.selravan.kids.R.id.push_item_agree_btn).performClick();
		// The agree click goes to the server; the status changes only after its reply.
		waitFor(() -> !activity.userItems.isEmpty() && activity.userItems.get(0).authStatus == 1);
		assertTrue(ShadowToast.showedToast("操作成功"));
		// 下一次推送不把已同意的申请当作新的申请再送来
		push(service);
		android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(MyContentProvider.AUTHPHONE_URI, null, null, null, null);
		// Still one row: the synced request was not stored a second time.
		assertEquals(1, c.getCount());
		c.close();
		// Clicking the button again reloads the list from the provider.
		activity.findViewById(com.selravan.kids.R.id.security_userread_btn).performClick();
		assertEquals(1, activity.userItems.size());
		assertEquals(1, activity.userItems.get(0).authStatus);
	}

	@Test
	public void authorisationRequestIsDeniedThenDeleted() throws Exception {
		login();
		server.seedAuthRequest(watch, server.seedUser("13700000002"), "妈妈");
		final SecurityActivity activity = openUserMessages();
		ListView messages = (ListView) ((android.view.ViewGroup) activity.listFragment.getView()).getChildAt(0);
		messages.getAdapter().getView(2, null, messages)
				.findViewById(com.selravan.kids.R.id.push_item_refuse_btn).performClick();
		// Status 2 is what the refuse button leaves on the request.
		waitFor(() -> !activity.userItems.isEmpty() && activity.userItems.get(0).authStatus == 2);
		// 长按这条已拒绝的申请，删除(1045)：服务器和本地都不再有它
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, 2, 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Each poll opens a new cursor and closes it in finally, so repeated checks leave no
		// cursor open.
		waitFor(() -> {
			android.database.Cursor c = cr.query(MyContentProvider.AUTHPHONE_URI, null, null, null, null);
			try {
				return c.getCount() == 0;
			} finally {
				c.close();
			}
		});
		assertTrue(ShadowToast.showedToast("操作成功"));
	}

	/** 登录(9)，百度推送绑定(1040)：消息中心用这个服务同步 **/
	org.robolectric.android.controller.ServiceController<MainService> loggedInService() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// 孩子端在前台：不发通知
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		// SecurityActivity on top makes the app count as in front, so tests built on this service
		// expect no notification unless they change the tasks.
		task.topActivity = new ComponentName(app, SecurityActivity.class);
		shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
		Intent login = new Intent(app, MainService.class);
		login.putExtra("type", 9);
		login.putExtra("phonenumber", PHONE);
		login.putExtra("channel", UserAgent.channel);
		shadowOf(app).clearStartedServices();
		org.robolectric.android.controller.ServiceController<MainService> service = Robolectric
				.buildService(MainService.class, login).create().startCommand(0, 1);
		final Intent[] bind = new Intent[1];
		// Same capture as in the push test: keep the binding intent and also wait for terminal
		// info.
		waitFor(() -> (bind[0] != null || (bind[0] = shadowOf(app).getNextStartedService()) != null)
				&& AppState.userTerminalInfoMap.containsKey(watch.id));
		service.withIntent(bind[0]).startCommand(0, 2);
		// Returned so that push() and the message screens work with this same logged-in service.
		return service;
	}

	/** 推送来了新消息(1044) **/
	static void push(org.robolectric.android.controller.ServiceController<MainService> service) {
		Application app = RuntimeEnvironment.getApplication();
		// The receiver may start services for other types before the new-message one.
		app.sendBroadcast(new Intent(PushReceiver.ACTION_MESSAGE).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// Skips started services until the one with type 1044, the new-message command.
		while ((next = shadowOf(app).getNextStartedService()).getIntExtra("type", 0) != 1044)
			;
		// startId 3 follows the login (1) and binding (2) commands.
		service.withIntent(next).startCommand(0, 3);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		// 同步在网络线程上
		for (int i = 0; i < 40; i++) {
			// Forty rounds of idle and MainLooper.run give the sync's network replies time to
			// reach the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			MainLooper.run(25);
		}
	}

	@Test
	public void fenceArrivalOpensItsDetailAtThePlace() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		org.robolectric.android.controller.ServiceController<MainService> service = loggedInService();
		// 管理员建一个安全区域(进出都提醒)，圆心是地图上次的中心
		Intent add = new Intent(RuntimeEnvironment.getApplication(), SafetyEditActivity2.class);
		add.putExtra("terminalid", watch.id);
		add.putExtra("intenttype", 1);
		add.putExtra("fencingtype", 1);
		add.putExtra("notice", 3);
		final SafetyEditActivity2 edit = Robolectric.buildActivity(SafetyEditActivity2.class, add).setup().get();
		edit.nameEdit.setText("学校");
		edit.findViewById(com.selravan.kids.R.id.safety_edit_save_btn).performClick();
		waitFor(() -> shadowOf(edit).getResultCode() == 10087);
		// 手表报到区域里的一点：到达
		server.report(watch.imei, 39.9148, 116.4038, 70, 1, "北京市东城区");
		// The push brings the arrival message into the message centre.
		push(service);
		Intent intent = new Intent(app, SecurityActivity.class);
		intent.putExtra("terminalid", watch.id);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.get().onBind(intent));
		final SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class, intent).setup().get();
		// Terminal messages are loaded after sync, so the list is waited for before clicking.
		waitFor(() -> activity.terminalItems != null && !activity.terminalItems.isEmpty());
		// 第0行是下拉头，第1行是日期
		ListView messages = (ListView) ((android.view.ViewGroup) activity.listFragment.getView()).getChildAt(0);
		// Position 2 is the arrival message, after the header and the date row.
		messages.getOnItemClickListener().onItemClick(messages, null, 2, 2);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(PushMsgDetailActivity.class.getName(), open.getComponent().getClassName());
		PushMsgDetailActivity detail = Robolectric.buildActivity(PushMsgDetailActivity.class, open).setup().get();
		assertTrue(((android.widget.TextView) detail.findViewById(com.selravan.kids.R.id.push_detail_content_tv))
				.getText().toString().contains("到达安全区域"));
		com.baidu.mapapi.model.LatLng at = detail.mapView.getMap().getMapStatus().target;
		// The detail map is centred on the reported point, within 1e-6 degrees.
		assertEquals(39.9148, at.latitude, 1e-6);
		assertEquals(116.4038, at.longitude, 1e-6);
	}

	NewFamilySettingActivity openFamily() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFamilySettingActivity.class);
		intent.putExtra("terminal", AppState.terminals.get(0));
		final NewFamilySettingActivity activity = Robolectric.buildActivity(NewFamilySettingActivity.class, intent)
				.setup().get();
		// Waits until the config and the watcher list have arrived and the members mirror the
		// watchers, so indexes into both match.
		waitFor(() -> activity.terminalConfig != null && activity.members.size() == activity.watcherList.size()
				&& !activity.watcherList.isEmpty());
		return activity;
	}

	/** 长按第 index 个成员(列表第0行是下拉头)，点对话框的一个按钮 **/
	static void chooseForMember(NewFamilySettingActivity activity, int index, int button) {
		ListView list = activity.memberListView;
		// index + 1 skips the pull header row, so index 0 is the first member.
		list.getOnItemLongClickListener().onItemLongClick(list, null, index + 1, index + 1);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		// Idles so the click's handler and any request it starts get going before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ownerRemovesAWatcherAndHandsOverOwnership() throws Exception {
		server.seedWatcher(watch, server.seedUser("13700000002"), "妈妈");
		server.seedWatcher(watch, server.seedUser("13700000003"), "奶奶");
		login();
		final NewFamilySettingActivity activity = openFamily();
		// The owner plus two seeded watchers makes three members.
		assertEquals(3, activity.members.size());
		// 管理员对家人的第三项“删除”(1051)
		chooseForMember(activity, 1, AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> activity.members.size() == 2);
		// The watcher at index 1 is gone, so the other watcher's number moves into its place.
		assertEquals("13700000003", activity.members.get(1).phone);
		// 第一项“移交管理员”(1038)，确认后自己不再是管理员
		chooseForMember(activity, 1, AlertDialog.BUTTON_POSITIVE);
		confirm();
		// Waits for both sides of the hand-over: the owner loses isowner and the remaining watcher
		// gains it.
		waitFor(() -> activity.terminal.isowner == 0 && activity.watcherList.get(1).isowner == 1);
		// The change is also written to the shared terminal list, not only to the screen's copy.
		assertEquals(0, AppState.terminals.get(0).isowner);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void ownerDeletingTheWatchHandsItOverFirst() throws Exception {
		server.seedWatcher(watch, server.seedUser("13700000002"), "妈妈");
		login();
		final NewFamilySettingActivity activity = openFamily();
		// 管理员删除自己：还有家人关注，先选新的管理员(1038)，然后删除手表(1007)
		chooseForMember(activity, 0, AlertDialog.BUTTON_NEUTRAL);
		ListView watchers = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
				.findViewById(com.selravan.kids.R.id.dialog_listview);
		// Only the one other watcher can be chosen as the new owner.
		assertEquals(1, watchers.getAdapter().getCount());
		watchers.performItemClick(null, 0, 0);
		confirm();
		waitFor(activity::isFinishing);
		assertTrue(AppState.terminalListChanged);
		// Logging in as that watcher reads from the server that ownership moved before the watch
		// was removed.
		login("13700000002");
		assertEquals(1, AppState.terminals.get(0).isowner);
	}

	@Test
	public void nonOwnerMayOnlyLeaveTheWatch() throws Exception {
		server.seedWatcher(watch, server.seedUser("13700000002"), "妈妈");
		login("13700000002");
		final NewFamilySettingActivity activity = openFamily();
		// 不是管理员：只能编辑、删除自己
		chooseForMember(activity, 0, AlertDialog.BUTTON_NEUTRAL);
		// Index 0 is the owner, whom a non-owner may not delete; the member list stays as it was.
		assertTrue(ShadowToast.showedToast("只有管理员才能删除"));
		assertEquals(2, activity.members.size());
		// 删除自己即不再关注这块手表(1007)
		chooseForMember(activity, 1, AlertDialog.BUTTON_NEUTRAL);
		confirm();
		waitFor(activity::isFinishing);
		login("13700000002");
		// After leaving, the server lists no terminals for that user.
		assertTrue(AppState.terminals.isEmpty());
	}

	@Test
	public void babyInfoSetsWeightAndHeight() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTerminalSettingActivity.class);
		intent.putExtra("terminalid", watch.id);
		NewTerminalSettingActivity setting = Robolectric.buildActivity(NewTerminalSettingActivity.class, intent)
				.setup().get();
		setting.findViewById(com.selravan.kids.R.id.terminal_setting_babyinfo_rl).performClick();
		Intent open = shadowOf(setting).getNextStartedActivityForResult().intent;
		SetWeightAndHeightActivity baby = Robolectric.buildActivity(SetWeightAndHeightActivity.class, open)
				.setup().get();
		// Advances the clock 100 ms so short delayed tasks the screen posts run before the scales
		// are scrolled.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		baby.findViewById(com.selravan.kids.R.id.gender_boy_iv).performClick();
		// 体重尺滚到 30kg，身高尺滚到 120cm
		baby.weightScrollView.scrollTo((int) ((30 - 5) * baby.pxPerUnit), 0);
		baby.heightScrollView.scrollTo(0, (int) ((200 - 120) * baby.pxPerUnit));
		((android.widget.EditText) baby.findViewById(com.selravan.kids.R.id.nick_name_et)).setText("小明");
		((android.widget.EditText) baby.findViewById(com.selravan.kids.R.id.phone_number_et)).setText("13800000009");
		baby.findViewById(com.selravan.kids.R.id.title_save_btn).performClick();
		assertTrue(baby.isFinishing());
		// Hands the child screen's result back to the setting screen, as the system would after it
		// finishes.
		shadowOf(setting).receiveResult(open, shadowOf(baby).getResultCode(), shadowOf(baby).getResultIntent());
		// The row shows name, height and weight separated by two spaces.
		assertEquals("小明  120cm  30kg", ((android.widget.TextView) setting
				.findViewById(com.selravan.kids.R.id.terminal_setting_babyinfo_tv)).getText().toString());
	}

	@Test
	public void settingsKeepTheNotifyChoiceAndOpenOfflineMaps() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(com.selravan.kids.R.id.show_notify_detail_rl).performClick();
		setting.findViewById(com.selravan.kids.R.id.notify_radioBtn3).performClick();
		// The default of 1 would only be returned if nothing was stored, so 3 proves the choice
		// was saved.
		assertEquals(3, PrefsUtil.getInt(setting, "notify_setting", 1));
		setting.findViewById(com.selravan.kids.R.id.Offline_maps_layout).performClick();
		final MapOfflineActivity maps = Robolectric.buildActivity(MapOfflineActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		// 搜索城市，点结果开始下载，下载好后出现在本地列表，再删除
		((android.widget.EditText) maps.findViewById(com.selravan.kids.R.id.mapoffline_search_et)).setText("北京");
		maps.findViewById(com.selravan.kids.R.id.mapoffline_search_btn).performClick();
		ListView found = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
				.findViewById(com.selravan.kids.R.id.searchListView);
		// Clicking the first search result starts the download, which shows up in the local list
		// after the looper idles.
		found.getAdapter().getView(0, null, found).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, maps.localMapList.size());
		assertEquals("北京市", maps.localMapList.get(0).cityName);
		maps.localMapView.getAdapter().getView(0, null, maps.localMapView)
				.findViewById(com.selravan.kids.R.id.deleteCityImg).performClick();
		// Deleting from the local list removes the city at once, with no wait.
		assertTrue(maps.localMapList.isEmpty());
	}

	@Test
	public void poiSearchMovesTheMapToTheChosenPlace() throws Exception {
		final MyMainActivity activity = openMap();
		activity.findViewById(com.selravan.kids.R.id.fragment_baidumap_actionbar_ll4).performClick();
		// The search button opens the search screen for a result, which the map receives back
		// below.
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		search.searchEdit.setText("公园");
		search.findViewById(com.selravan.kids.R.id.title_bar_right_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(search.poiInfos.isEmpty());
		com.selravan.kids.model.PoiItem first = search.poiInfos.get(0);
		assertTrue(first.name.contains("公园"));
		// Choosing the first result finishes the search screen with that place as its result.
		search.resultListView.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		shadowOf(activity).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		com.baidu.mapapi.model.LatLng centre = activity.baiduMap.getMapStatus().target;
		// The map centre must match the chosen place exactly, within 1e-9 degrees.
		assertEquals(first.latitude, centre.latitude, 1e-9);
		assertEquals(first.longitude, centre.longitude, 1e-9);
	}
}
