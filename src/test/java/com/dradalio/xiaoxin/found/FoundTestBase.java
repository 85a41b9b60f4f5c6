package com.dradalio.xiaoxin.found;

import com.dradalio.xiaoxin.MainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.util.UserPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.school.SchoolServer;

/**
 * Discover and circle tests: the school stand-in on a free port, two users who are friends (me, a
 * parent of a pupil in a class, and the friend, the class's teacher), me logged in.
 */
public abstract class FoundTestBase {

	protected SchoolServer server;
	protected String me, friend, mePhone, friendPhone, schoolId, classId;

	@Before
	public void setUpServer() throws Exception {
		server = SchoolServer.start(0);
		String base = "http://127.0.0.1:" + server.getPort() + "/";
		Global.UrlApi = base;
		Global.TestApi = base;
		Global.UrlApiCircle = base;
		Global.ChengLongApi = base;
		Global.baseURL = base;
		Global.requestURL = base + "UploadServer/phone/upload";
		long n = System.nanoTime() % 100000000L;
		mePhone = "139" + String.format("%08d", n);
		friendPhone = "137" + String.format("%08d", n);
		me = server.seedUser(mePhone, "pw1", "王芳", "", "", "");
		friend = server.seedUser(friendPhone, "pw2", "张老师", "", "", "");
		schoolId = server.seedSchool("实验小学", "");
		classId = server.seedClass(schoolId, "三年级二班");
		server.seedParent(me, classId, "李明");
		server.seedTeacher(friend, classId, "语文");
		// a new app process: the preferences and the shared HTTP client of an earlier test would keep
		// that test's values, headers and connections
		java.lang.reflect.Field instance = UserPreference.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		java.lang.reflect.Field client = com.dradalio.xiaoxin.util.AsyncHttpClientTools.class
				.getDeclaredField("asyncHttpClient");
		client.setAccessible(true);
		client.set(null, null);
		UserPreference prefs = UserPreference.getInstance(RuntimeEnvironment.getApplication());
		prefs.storeUid(me);
		prefs.storeToken(server.seedLogin(me));
		prefs.storeFriendUids(friend + ";");
	}

	private final List<org.robolectric.android.controller.ActivityController<?>> hosts = new ArrayList<org.robolectric.android.controller.ActivityController<?>>();

	@After
	public void tearDownServer() {
		// the user leaves the screens hosting a page (their pages clear what they share)
		for (org.robolectric.android.controller.ActivityController<?> host : hosts) {
			host.pause().stop().destroy();
		}
		server.stop();
	}

	/** The classes that login stores for me (LoginActivity: ClazzListManager.insertAllClazzs). */
	protected void myClassesStoredAtLogin() {
		classStoredAtLogin(classId, "三年级二班", "李明");
	}

	/** One class of mine, as login stores it, with my child in it. */
	protected void classStoredAtLogin(String id, String name, String child) {
		com.dradalio.xiaoxin.model.Clazz c = new com.dradalio.xiaoxin.model.Clazz();
		c.classId = id;
		c.className = name;
		c.schoolId = schoolId;
		c.schoolName = "实验小学";
		c.studentId = server.getStudentId(me, id);
		c.studentName = child;
		c.role = "家长";
		ArrayList<com.dradalio.xiaoxin.model.Clazz> list = new ArrayList<com.dradalio.xiaoxin.model.Clazz>();
		list.add(c);
		com.dradalio.xiaoxin.manager.ClazzListManager.getInstance(RuntimeEnvironment.getApplication())
				.insertAllClazzs(list, me, "1");
	}

	/** The phone's picture store (MediaStore.Images.Media.insertImage) takes the pictures the screens put in it. */
	protected static void pictureStoreTakesPictures() {
		for (int i = 1; i <= 20; i++) {
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(
					android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + i),
					java.io.ByteArrayOutputStream::new);
		}
	}

	protected interface Done {
		boolean done();
	}

	/** Waits for the background threads' answers to reach the main thread. */
	protected void waitUntil(Done condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.done(); i++) {
			MainLooper.run(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			MainLooper.run(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected FragmentActivity host(Fragment fragment) {
		org.robolectric.android.controller.ActivityController<FragmentActivity> controller = Robolectric
				.buildActivity(FragmentActivity.class).setup();
		hosts.add(controller);
		FragmentActivity activity = controller.get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the activity that the given one asked to start last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The controller of the activity that the given one asked to start last, started. */
	protected <T extends Activity> org.robolectric.android.controller.ActivityController<T> followWith(Activity from,
			Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Whether a toast with this text was shown. */
	protected static boolean toasted(String text) {
		return ShadowToast.showedToast(text);
	}

	/** The texts of every row of a list (header and footer rows included). */
	protected static String shown(android.widget.AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null) {
				out.addAll(texts(row));
			}
		}
		return out.toString();
	}

	/** The texts shown under a view. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
