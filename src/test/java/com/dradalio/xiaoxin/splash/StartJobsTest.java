/*
 * Tests the start flows: splash routing on first run and with a stored login, password login,
 * registration, completing the area, and password reset. Each test points every Global API and
 * chat address at an in-process SchoolServer on a free local port. It also resets the
 * UserPreference singleton and the chat connection. Work happens on background threads that post
 * back to the main looper, so waitNext and waitIdle alternate idling the looper with
 * MainLooper.run. The helpers pick, pickFirstRow and opened consume queued intents in a fixed
 * order, and each assertion depends on which intent is next in the queue.
 */
package com.dradalio.xiaoxin.splash;

import com.dradalio.xiaoxin.MainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.school.SchoolServer;

/**
 * The start: first run, login, auto-login, register, reset password, complete area,
 * and the chat login after the token, against the school stand-in in-process and the running
 * prosody (bash stubs/prosody/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	static final String PHONE = "13800000001";
	static final String PWD = "secret1";
	private SchoolServer server;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which getPort then reads back to build the
		// base URL.
		server = SchoolServer.start(0);
		String base = "http://127.0.0.1:" + server.getPort() + "/";
		// All the API bases share one address, so every HTTP request made through these Global
		// fields reaches the local server.
		Global.UrlApi = Global.UrlApiFunction = Global.PushApi = Global.baseURL = base;
		Global.IniUrl = base + "ini";
		// The chat host is also set to loopback; chatLoginFailureLeadsToLogin moves it to an
		// address where nothing listens.
		Global.hostUrl = Global.URL_IP = "127.0.0.1";
		ctx = RuntimeEnvironment.getApplication();
		// XmppConnectionManager is a singleton, so a connection left by an earlier test is closed
		// before the new one starts.
		XmppConnectionManager.getInstance().disconnect();
		// each test has a new app: UserPreference would keep the first one's preferences
		java.lang.reflect.Field pref = UserPreference.class.getDeclaredField("instance");
		pref.setAccessible(true);
		pref.set(null, null);
	}

	@After
	public void tearDown() {
		// The chat connection is closed before the server is stopped.
		XmppConnectionManager.getInstance().disconnect();
		server.stop();
	}

	/** Runs the main looper until the activity has started another one (background threads post back). */
	static Intent waitNext(Activity a) throws InterruptedException {
		// Each round idles the main looper, checks for a started activity, then calls
		// MainLooper.run(50). After 300 rounds it returns null, and a caller's getComponent() then
		// fails with a NullPointerException.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			MainLooper.run(50);
		}
		return null;
	}

	static void waitIdle(long ms) throws InterruptedException {
		// ms is taken in steps of 50, rounded up: waitIdle(1000) makes 20 rounds and waitIdle(120)
		// makes 3.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			MainLooper.run(50);
		}
	}

	private void knownUser(String pwd) {
		// A count of 1 is what the guide leaves behind, so with a phone and password stored the
		// splash goes to login instead of the guide.
		ctx.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putInt("count", 1).commit();
		UserPreference.getInstance(ctx).storePhoneNo(PHONE);
		UserPreference.getInstance(ctx).storePassword(pwd);
		// Auto-login flag 1; autoLoginGoesStraightToMainScreen checks that it is still 1
		// afterwards.
		UserPreference.getInstance(ctx).storeAutoLogin(1);
	}

	@Test
	public void firstRunShowsGuideThenLanding() throws Exception {
		// No preferences are set, so this is a first run and the splash must open the guide
		// screen.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = opened(splash, LoadActivity.class);

		LoadActivity guide = Robolectric.buildActivity(LoadActivity.class, next).setup().get();
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
		guide.findViewById(R.id.btn_start).performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

		// the count is now 1 and no phone is stored: the landing screen
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		// opened skips any other screens the splash started and fails if the landing screen is not
		// among them.
		opened(again, FirstSpalshActivity.class);
	}

	/**
	 * The intent that opened the screen c. A finished splash falls through to its start animation,
	 * which ends on the login screen here (on a device its window is gone), so that one may come too.
	 */
	private static Intent opened(Activity a, Class<?> c) {
		// Drains started intents in order and returns the first one for c. Intents before it are
		// consumed and listed in the failure message, and intents after it stay queued.
		java.util.List<String> all = new java.util.ArrayList<String>();
		for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null;) {
			if (next.getComponent().getClassName().equals(c.getName())) {
				return next;
			}
			all.add(next.getComponent().getClassName());
		}
		throw new AssertionError(c.getName() + " not opened: " + all);
	}

	@Test
	public void autoLoginGoesStraightToMainScreen() throws Exception {
		// The user is seeded with province, city and district codes, so login skips the
		// complete-area step.
		server.seedUser(PHONE, PWD, "张三", "110000", "110100", "110101");
		knownUser(PWD);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitNext(splash);
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		// Reaching IndexActivity is not enough: the chat login made with the token must also be
		// authenticated.
		assertTrue(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		assertEquals(1, UserPreference.getInstance(ctx).getAutoLogin());
	}

	@Test
	public void tokenReplyTooShortLeadsToLogin() throws Exception {
		server.seedUser(PHONE, PWD, "张三", "110000", "110100", "110101");
		// Only the stored password is wrong, so the automatic token request fails and the splash
		// must fall back to the login screen.
		knownUser("wrongpwd");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitNext(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void chatLoginFailureLeadsToLogin() throws Exception {
		server.seedUser(PHONE, PWD, "张三", "110000", "110100", "110101");
		knownUser(PWD);
		// nothing listens there: the token is had, the chat login fails
		Global.hostUrl = Global.URL_IP = "127.0.0.2";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitNext(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// After the failed chat login the manager holds no connection.
		assertEquals(null, XmppConnectionManager.getInstance().getConnection());
	}

	/**
	 * Types the fields and clicks login, then returns at once; any request it triggers finishes on
	 * later looper rounds.
	 */
	private LoginActivity typeLogin(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void loginRefusesEmptyFieldAndWrongPassword() throws Exception {
		server.seedUser(PHONE, PWD, "张三", "110000", "110100", "110101");
		// The empty password is refused before any request is made, so the toast is checked
		// without waiting.
		LoginActivity login = typeLogin(PHONE, "");
		assertTrue(ShadowToast.showedToast("密码不能为空!"));

		login = typeLogin(PHONE, "wrongpwd");
		// A wrong password needs a server round trip, so the looper is run for about 1.5 s before
		// the toast is checked.
		waitIdle(1500);
		assertTrue(ShadowToast.showedToast("手机号或密码错误!"));
		// After the refusal no screen was started; the user stays on login.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginWithPasswordReachesMainScreen() throws Exception {
		server.seedUser(PHONE, PWD, "张三", "110000", "110100", "110101");
		LoginActivity login = typeLogin(PHONE, PWD);
		Intent next = waitNext(login);
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, UserPreference.getInstance(ctx).getPhoneNo());
		assertTrue(XmppConnectionManager.getInstance().getConnection().isAuthenticated());
	}

	@Test
	public void loginWithoutAreaCompletesAreaThenMainScreen() throws Exception {
		// Empty area codes send the logged-in user to CompleteInfoActivity instead of the main
		// screen.
		server.seedUser(PHONE, PWD, "张三", "", "", "");
		LoginActivity login = typeLogin(PHONE, PWD);
		Intent next = waitNext(login);
		assertEquals(CompleteInfoActivity.class.getName(), next.getComponent().getClassName());
		CompleteInfoActivity complete = Robolectric.buildActivity(CompleteInfoActivity.class, next).setup().get();

		// each picker is opened by the screen and answers with the row picked
		complete.findViewById(R.id.province_layout).performClick();
		pick(complete);
		complete.findViewById(R.id.city_layout).performClick();
		pick(complete);
		complete.findViewById(R.id.qu_layout).performClick();
		pick(complete);
		complete.findViewById(R.id.submit).performClick();
		next = waitNext(complete);
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
	}

	private void pick(Activity complete) throws Exception {
		// The picker is started for result and also appears in the plain started queue. It is
		// removed there too; otherwise the later waitNext would return the picker instead of
		// IndexActivity.
		Intent open = shadowOf(complete).getNextStartedActivityForResult().intent;
		shadowOf(complete).getNextStartedActivity(); // the same start, from the plain list
		Activity picker = pickFirstRow(open);
		// The picker's result code and data are handed back to the complete screen, as
		// onActivityResult would deliver them on a device.
		shadowOf(complete).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Opens an area list screen and picks its first row once the list has loaded. */
	private Activity pickFirstRow(Intent open) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(open.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(cls, open).setup().get();
		ListView lv = (ListView) picker.findViewById(R.id.lv_area);
		// The area list loads in the background, so the test polls up to 100 times with
		// waitIdle(50) while the adapter is missing or empty.
		for (int i = 0; i < 100 && (lv.getAdapter() == null || lv.getAdapter().getCount() == 0); i++) {
			waitIdle(50);
		}
		// getChildAt(0) is the first laid-out row, so position 0 picks the first area.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		return picker;
	}

	@Test
	public void registerInThreeStepsAndUsedPhoneRefused() throws Exception {
		// The seeded phone is registered already, so the first attempt must be refused with a
		// toast and no next screen.
		server.seedUser(PHONE, PWD, "张三", "110000", "110100", "110101");
		RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class).setup().get();
		((EditText) one.findViewById(R.id.phonenum)).setText(PHONE);
		one.findViewById(R.id.btn_next).performClick();
		// The check for a used phone is a server request, so the looper runs for a second before
		// the toast is checked.
		waitIdle(1000);
		assertTrue(ShadowToast.showedToast("该手机号已注册，请直接登录"));

		((EditText) one.findViewById(R.id.phonenum)).setText("13900000002");
		one.findViewById(R.id.btn_next).performClick();
		Intent next = waitNext(one);
		assertEquals(RegisterTwoActivity.class.getName(), next.getComponent().getClassName());

		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, next).setup().get();
		waitIdle(1000);
		// After a second of looper time the code screen has stored the received code in
		// UserPreference, so the test can type it without any SMS.
		String code = UserPreference.getInstance(ctx).getCodenum();
		((EditText) two.findViewById(R.id.bg)).setText(code);
		two.findViewById(R.id.btn_next).performClick();
		next = shadowOf(two).getNextStartedActivity();
		assertEquals(RegisterThreeActivity.class.getName(), next.getComponent().getClassName());

		RegisterThreeActivity three = Robolectric.buildActivity(RegisterThreeActivity.class, next).setup().get();
		// the terms link: the page its screen loads is there
		three.findViewById(R.id.xxclause).performClick();
		// The terms link opens DetailNewsActivity. Its content view holds the WebView two levels
		// down, and the URL it last loaded is fetched directly and must answer 200.
		Activity terms = Robolectric.buildActivity(com.dradalio.xiaoxin.exiaoxin.DetailNewsActivity.class,
				shadowOf(three).getNextStartedActivity()).setup().get();
		String page = shadowOf((android.webkit.WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) terms
				.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getLastLoadedUrl();
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(page).openConnection()).getResponseCode());
		((EditText) three.findViewById(R.id.username)).setText("李四");
		((EditText) three.findViewById(R.id.pswone)).setText("newpass1");
		((EditText) three.findViewById(R.id.pswtwo)).setText("newpass1");
		// a new phone: the area is picked in three lists (province, city, district)
		shadowOf(three).setCurrentFocus(three.findViewById(R.id.pswtwo));
		// Tapping area opens the province list. Each pickFirstRow returns the list screen it
		// built, so the next level is taken from the intent that screen started.
		three.findViewById(R.id.area).performClick();
		Activity list = pickFirstRow(shadowOf(three).getNextStartedActivity());
		list = pickFirstRow(shadowOf(list).getNextStartedActivity());
		pickFirstRow(shadowOf(list).getNextStartedActivity());
		// Idling delivers the picks back to the third registration screen before submit is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		three.findViewById(R.id.btn_submit).performClick();
		next = waitNext(three);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// the new account gets a token
		String reply = JsonUtil.jsonDataPostAppFind("{\"phoneNumber\":\"13900000002\",\"password\":\"newpass1\"}",
				Global.UrlApiFunction + "api/v2/users/tokens", null, null);
		// A reply of at least 10 characters is taken as a token; the reply itself is the failure
		// message.
		assertTrue(reply, reply.length() >= 10);
	}

	/** The code screen of the registration, reached from its first screen with a new phone. */
	private Intent codeScreenFor(String phone) throws Exception {
		RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class).setup().get();
		((EditText) one.findViewById(R.id.phonenum)).setText(phone);
		one.findViewById(R.id.btn_next).performClick();
		Intent next = waitNext(one);
		assertEquals(RegisterTwoActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void userTheSchoolEnteredRegistersWithAPasswordOnly() throws Exception {
		// The school has this phone and name on record but no password, so registration must only
		// ask for the password.
		server.seedUnregisteredUser("13900000005", "王五");
		Intent next = codeScreenFor("13900000005");
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, next).setup().get();
		waitIdle(1000);
		((EditText) two.findViewById(R.id.bg)).setText(UserPreference.getInstance(ctx).getCodenum());
		two.findViewById(R.id.btn_next).performClick();
		next = shadowOf(two).getNextStartedActivity();
		RegisterThreeActivity three = Robolectric.buildActivity(RegisterThreeActivity.class, next).setup().get();
		// the school gave the name and the area: only the password is asked
		assertEquals(android.view.View.GONE, three.findViewById(R.id.username).getVisibility());
		assertEquals(android.view.View.GONE, three.findViewById(R.id.area).getVisibility());
		((EditText) three.findViewById(R.id.pswone)).setText("wangwu1");
		((EditText) three.findViewById(R.id.pswtwo)).setText("wangwu1");
		shadowOf(three).setCurrentFocus(three.findViewById(R.id.pswtwo));
		three.findViewById(R.id.btn_submit).performClick();
		next = waitNext(three);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		String reply = JsonUtil.jsonDataPostAppFind("{\"phoneNumber\":\"13900000005\",\"password\":\"wangwu1\"}",
				Global.UrlApiFunction + "api/v2/users/tokens", null, null);
		assertTrue(reply, reply.length() >= 10);
	}

	@Test
	public void codeIsResentOnceTheCountdownEnds() throws Exception {
		Intent next = codeScreenFor("13900000006");
		// the code screen opened again with two seconds of its countdown left
		next.putExtra("count", 2);
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, next).setup().get();
		android.widget.Button resend = (android.widget.Button) two.findViewById(R.id.btn);
		// 200 ms after start, the two-second countdown still shows 2 and the button stays
		// disabled.
		waitIdle(200);
		assertEquals(false, resend.isEnabled());
		assertEquals("2秒可再次获取", resend.getText().toString());
		// Up to 100 rounds of 50 ms for the countdown to end and re-enable the button.
		for (int i = 0; i < 100 && !resend.isEnabled(); i++) {
			waitIdle(50);
		}
		assertEquals("获取验证码", resend.getText().toString());
		resend.performClick();
		// The loop ends as soon as any code is stored; the extra 300 ms below lets the new
		// countdown start.
		for (int i = 0; i < 100 && UserPreference.getInstance(ctx).getCodenum().equals(""); i++) {
			waitIdle(50);
		}
		waitIdle(300);
		// a new code, and the countdown starts again
		assertEquals(false, resend.isEnabled());
		// The restarted countdown shows 90 or 89, depending on whether a tick passed during the
		// waits.
		assertTrue(resend.getText().toString(), resend.getText().toString().matches("(90|89)秒可再次获取"));
		((EditText) two.findViewById(R.id.bg)).setText(UserPreference.getInstance(ctx).getCodenum());
		two.findViewById(R.id.btn_next).performClick();
		// The code from the resend is accepted and leads to the third registration screen.
		assertEquals(RegisterThreeActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetCodeAskedAgainBeforeItsReplyTakesTheLastCode() throws Exception {
		server.seedUser(PHONE, PWD, "张三", "110000", "110100", "110101");
		FindPwdOneActivity one = Robolectric.buildActivity(FindPwdOneActivity.class).setup().get();
		((EditText) one.findViewById(R.id.phonenum)).setText(PHONE);
		one.findViewById(R.id.btn_next).performClick();
		// The next screen is started for result; peeking polls without removing it, so it can be
		// taken once below.
		for (int i = 0; i < 100 && shadowOf(one).peekNextStartedActivityForResult() == null; i++) {
			waitIdle(50);
		}
		Intent next = shadowOf(one).getNextStartedActivityForResult().intent;
		// The same start also sits in the application's plain queue. Clearing it keeps it from
		// being mistaken for the start made by the second screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		FindPwdTwoActivity two = Robolectric.buildActivity(FindPwdTwoActivity.class, next).setup().get();
		// the first code is sent; the user taps for another before the screen has its reply
		for (int i = 0; i < 100 && server.getLastCode(PHONE) == null; i++) {
			Thread.sleep(20);
		}
		String first = server.getLastCode(PHONE);
		two.findViewById(R.id.btn).performClick();
		// Runs the looper until the server has recorded a new code, meaning the second request has
		// arrived.
		for (int i = 0; i < 100 && first.equals(server.getLastCode(PHONE)); i++) {
			waitIdle(50);
		}
		// The extra half second lets the replies to both requests reach the screen before the code
		// is typed.
		waitIdle(500);
		// the user types the code of the last message
		((EditText) two.findViewById(R.id.bg)).setText(server.getLastCode(PHONE));
		two.findViewById(R.id.btn_next).performClick();
		next = shadowOf(two).getNextStartedActivity();
		assertNotNull(next);
		// The code from the last message is accepted even though the reply to the first request
		// arrived too.
		assertEquals(FindPwdThreeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void resetPasswordInThreeSteps() throws Exception {
		server.seedUser(PHONE, PWD, "张三", "110000", "110100", "110101");
		FindPwdOneActivity one = Robolectric.buildActivity(FindPwdOneActivity.class).setup().get();
		((EditText) one.findViewById(R.id.phonenum)).setText(PHONE);
		one.findViewById(R.id.btn_next).performClick();
		// As in the previous test, the result-start is peeked until it appears, then taken, and
		// the plain queue is cleared.
		for (int i = 0; i < 100 && shadowOf(one).peekNextStartedActivityForResult() == null; i++) {
			waitIdle(50);
		}
		Intent next = shadowOf(one).getNextStartedActivityForResult().intent;
		assertEquals(FindPwdTwoActivity.class.getName(), next.getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		FindPwdTwoActivity two = Robolectric.buildActivity(FindPwdTwoActivity.class, next).setup().get();
		waitIdle(1000);
		((EditText) two.findViewById(R.id.bg)).setText(UserPreference.getInstance(ctx).getCodenum());
		two.findViewById(R.id.btn_next).performClick();
		next = shadowOf(two).getNextStartedActivity();
		assertEquals(FindPwdThreeActivity.class.getName(), next.getComponent().getClassName());

		FindPwdThreeActivity three = Robolectric.buildActivity(FindPwdThreeActivity.class, next).setup().get();
		((EditText) three.findViewById(R.id.pswone)).setText("another1");
		((EditText) three.findViewById(R.id.pswtwo)).setText("another1");
		shadowOf(three).setCurrentFocus(three.findViewById(R.id.pswtwo));
		three.findViewById(R.id.btn_submit).performClick();
		next = waitNext(three);
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		String reply = JsonUtil.jsonDataPostAppFind("{\"phoneNumber\":\"" + PHONE + "\",\"password\":\"another1\"}",
				Global.UrlApiFunction + "api/v2/users/tokens", null, null);
		// The new password gets a token, so the reset reached the server.
		assertTrue(reply, reply.length() >= 10);
	}
}
