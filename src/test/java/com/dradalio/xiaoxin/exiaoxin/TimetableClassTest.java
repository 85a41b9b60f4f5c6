package com.dradalio.xiaoxin.exiaoxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.server.school.SchoolServer;

/** 课程表选中的班级就是添加课程时用的班级(UserPrefs.getClassId) */
@RunWith(RobolectricTestRunner.class)
public class TimetableClassTest {

	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { UserPreference.class, UserPrefs.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		server = SchoolServer.start(0);
		Global.UrlApi = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void addingACourseUsesTheClassOfTheTimetable() throws Exception {
		String uid = server.seedUser("13800000001", "pw1", "王老师", "", "", "");
		UserPreference prefs = UserPreference.getInstance(RuntimeEnvironment.getApplication());
		prefs.storeUid(uid);
		prefs.storeToken(server.seedLogin(uid));
		Clazz clazz = new Clazz();
		clazz.classId = "c1";
		clazz.className = "一班";
		clazz.role = "教师";
		ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
		clazzs.add(clazz);
		ClazzListManager.getInstance(RuntimeEnvironment.getApplication()).insertAllClazzs(clazzs, uid, "1");

		ClassInfoActivity timetable = Robolectric.buildActivity(ClassInfoActivity.class).setup().get();
		timetable.findViewById(R.id.btn_right_common_title_view).performClick();
		Intent add = shadowOf(timetable).getNextStartedActivityForResult().intent;
		assertEquals(AddCourseActivity.class.getName(), add.getComponent().getClassName());
		Robolectric.buildActivity(AddCourseActivity.class, add).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast("无法获得相应的班级"));
		assertEquals("c1", UserPrefs.getInstance(timetable).getClassId());
	}
}
