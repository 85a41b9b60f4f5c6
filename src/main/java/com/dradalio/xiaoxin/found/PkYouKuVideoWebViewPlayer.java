/*
 * Plays an embedded video page in an HTML5WebView loaded from Global.UrlApi plus "embed/" and the
 * "id" extra. A partial wake lock keeps the CPU running from onCreate until onDestroy releases it.
 * Web view state is saved with the instance and restored instead of reloading. onPause and the
 * Back key both finish the activity, so leaving the screen ends playback and leads to onDestroy,
 * which frees the lock and the web view.
 */
package com.dradalio.xiaoxin.found;

import com.dradalio.xiaoxin.config.Global;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.dradalio.xiaoxin.AppManager;
import com.dradalio.xiaoxin.view.HTML5WebView;
import com.umeng.analytics.MobclickAgent;

public class PkYouKuVideoWebViewPlayer extends Activity {
	HTML5WebView mWebView;
	/**
	 * The wake lock is acquired in onCreate only when this is true.
	 */
	private boolean iswakeLock = true;
	private PowerManager.WakeLock wakeLock;// 播放期间保持CPU运行
	private final String mPageName = "PkYouKuVideoWebViewPlayer";

	private String url = "";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			AppManager.getInstance().addActivity(this);
			
			// 获取PowerManager引用app。
			PowerManager mPowerManager = (PowerManager) this
					.getSystemService(this.POWER_SERVICE);

			// 只保持CPU运行，使用这个常量。
			wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"My Tag");

			if (iswakeLock) {
				wakeLock.acquire();
			}

			// 以下是优酷代码
			mWebView = new HTML5WebView(this);

			String id = this.getIntent().getExtras().getString("id");
			url = Global.UrlApi + "embed/" + id;
			// When recreated with saved state, the web view restores its pages instead of loading
			// url again.
			if (savedInstanceState != null) {
				mWebView.restoreState(savedInstanceState);
			} else {
				mWebView.loadUrl(url);
			}

			// The content view is the layout the HTML5WebView supplies, not the web view itself.
			setContentView(mWebView.getLayout());
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);

	}

	@Override
	public void onStop() {
		super.onStop();
		mWebView.stopLoading();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);

		mWebView.onPause();
		// Finishing on pause means the player does not survive going into the background.
		this.finish();

	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@SuppressLint("Wakelock")
	@Override
	protected void onDestroy() {
		// The wake lock is released before the web view is destroyed, so the CPU hold ends with
		// the screen.
		if (wakeLock != null)
			wakeLock.release();
		mWebView.destroy();
		super.onDestroy();

	}
	// 点击后退按钮时关闭页面

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down closes the player, and returning true keeps the key from being handled
		// further.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();

			return true;

		}

		return super.onKeyDown(keyCode, event);
	}
}
