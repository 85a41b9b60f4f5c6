package com.dradalio.xiaoxin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalio.xiaoxin.splash.SplashActivity;
import com.dradalio.xiaoxin.util.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start (stubs/start.sh), not a test: with the stand-ins and prosody running on the
 * addresses of settings.properties, it starts the manifest's launcher under Robolectric as a user
 * who has logged in once, follows every screen that opens and prints its name and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String phone = System.getProperty("start.phone", "13800000001");
		app.getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
		UserPreference pref = UserPreference.getInstance(app);
		pref.storePhoneNo(phone);
		pref.storePassword(System.getProperty("start.password", "123456"));
		pref.storeAutoLogin(1);
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int i = 0; i < 6 && screen != null; i++) {
			Intent next = follow(screen);
			print(screen);
			if (next == null) {
				break;
			}
			Class<?> c = Class.forName(next.getComponent().getClassName());
			screen = (Activity) Robolectric.buildActivity(c.asSubclass(Activity.class), next).setup().get();
		}
	}

	/** Runs the screen (its threads and delayed messages) for up to 20 s, until it opens another. */
	private static Intent follow(Activity screen) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			MainLooper.run(100);
		}
		return null;
	}

	private static void print(Activity screen) {
		StringBuilder sb = new StringBuilder();
		texts(screen.getWindow().getDecorView(), sb);
		System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
		System.out.println(sb.length() == 0 ? "   (no text)" : sb);
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("   ").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
