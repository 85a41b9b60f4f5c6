package com.dradalio.xiaoxin.exiaoxin;

import com.dradalio.xiaoxin.MainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.splash.LoginActivity;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.UserPrefs;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.school.SchoolServer;

/**
 * The class-area tests' common ground: the school stand-in in-process with one class, its
 * teacher (语文) and a parent of one pupil, and a login through the login screen (the chat login
 * needs the running prosody: bash stubs/prosody/start.sh).
 */
final class ClassArea {

	static final String TEACHER_PHONE = "13900000001", PARENT_PHONE = "13900000002", PWD = "secret1";

	final SchoolServer server;
	final String schoolId, classId, teacher, parent, pupil;

	ClassArea() throws Exception {
		// each test has a new app: the preference singletons would keep an earlier one's file
		for (Class<?> c : new Class<?>[] { UserPreference.class, UserPrefs.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		XmppConnectionManager.getInstance().disconnect();
		server = SchoolServer.start(0);
		String base = "http://127.0.0.1:" + server.getPort() + "/";
		Global.UrlApi = Global.UrlApiFunction = Global.TestApi = Global.PushApi = Global.UrlApiNotic = base;
		Global.UrlApiCircle = Global.baseURL = Global.baseNormal = base;
		Global.requestURL = base + "UploadServer/phone/upload";
		Global.IniUrl = base + "ini";
		Global.hostUrl = Global.URL_IP = "127.0.0.1";
		schoolId = server.seedSchool("实验小学", "");
		classId = server.seedClass(schoolId, "三年级二班");
		teacher = server.seedUser(TEACHER_PHONE, PWD, "张老师", "110000", "110100", "110108");
		server.seedTeacher(teacher, classId, "语文");
		parent = server.seedUser(PARENT_PHONE, PWD, "王芳", "110000", "110100", "110108");
		server.seedParent(parent, classId, "李明");
		pupil = server.getStudentId(parent, classId);
	}

	void stop() {
		XmppConnectionManager.getInstance().disconnect();
		server.stop();
	}

	/** Logs in on the login screen, as the user does, and waits for the main screen. */
	void login(String phone) throws Exception {
		XmppConnectionManager.getInstance().disconnect();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(PWD);
		login.findViewById(R.id.btn_login).performClick();
		Intent next = nextStarted(login);
		assertNotNull("no screen after login", next);
		assertTrue(next.getComponent().getClassName(),
				next.getComponent().getClassName().equals(IndexActivity.class.getName()));
	}

	interface Check {
		boolean ok();
	}

	/** Runs the main looper until the check holds (replies arrive on other threads); false after 15 s. */
	static boolean waitFor(Check check) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.ok()) {
				return true;
			}
			MainLooper.run(50);
		}
		return false;
	}

	/** Runs the main looper for a while, for replies that may come. */
	static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			MainLooper.run(50);
		}
	}

	/** The next screen the activity starts, waiting for it. */
	static Intent nextStarted(final Activity a) throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitFor(new Check() {
			public boolean ok() {
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** Confirms the app's question dialog (manager.AlertDialogManager) that is shown last. */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		assertTrue(d.findViewById(R.id.alert_right).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
