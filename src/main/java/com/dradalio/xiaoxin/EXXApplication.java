/*
 * Sets up the process when it starts, in this order: it loads server settings, starts EQCServer,
 * configures the shared ImageLoader and starts MsgService. It keeps itself in a static field so
 * that the static helpers can stop the push MainService and register activities with AppManager
 * without a context.
 */
package com.dradalio.xiaoxin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dradalio.xiaoxin.config.ServerSettings;
import com.dradalio.xiaoxin.service.MsgService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selravan.kids.EQCServer;
import com.selravan.kids.extra.push.MainService;

/**
 * 应用入口：读取服务器设置，启动孩子端服务，初始化图片加载。
 */
public class EXXApplication extends Application {

	private static EXXApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance and the static helpers work during the rest of startup; it
		// stays null until onCreate runs.
		instance = this;
		// 各服务器地址来自随应用发布的设置文件
		ServerSettings.load(this);
		// 启动孩子端服务
		EQCServer.getInstance().start(this);
		// 多个界面直接用 ImageLoader.getInstance()，需先初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 聊天消息服务: 登录聊天服务器后在连接上接收消息
		startService(getMsgService());
	}

	public static EXXApplication getInstance() {
		return instance;
	}

	/** 聊天消息服务 */
	public Intent getMsgService() {
		return new Intent(this, MsgService.class);
	}

	/** 退出登录时停止为当前用户启动的孩子端服务（EQCServer 启动、登录时再次启动） */
	public static void stopService() {
		// Does nothing if the application has not been created yet.
		if (instance != null) {
			instance.stopService(new Intent(instance, MainService.class));
		}
	}

	/** 登记界面，退出应用时一并关闭 */
	public static void registerActivity(Activity activity) {
		AppManager.getInstance().addActivity(activity);
	}
}
