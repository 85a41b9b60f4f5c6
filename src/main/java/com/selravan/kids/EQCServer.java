/*
 * Process-wide entry point for the kids side. start keeps a weak reference to the Application,
 * starts MainService, creates the local directories, copies three default avatars from assets and
 * initializes the Baidu map SDK. login stores the user and, when the phone number is null or valid
 * and the Application is still reachable, asks MainService to bind the Baidu push service with
 * that number and the channel. openZainaer opens MyMainActivity with the same data. start must run
 * before the other two, which return silently while no Application reference is set.
 */
package com.selravan.kids;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.selravan.kids.activity.MyMainActivity;
import com.selravan.kids.extra.PathConfig;
import com.selravan.kids.extra.push.MainService;
import com.selravan.kids.extra.AppState;
import com.selravan.kids.extra.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 孩子端服务器，Context为接口调用方的
 */
public final class EQCServer
{
	/** Application环境，采用弱引用 **/
	private WeakReference<Application> applicationRef;
	/** 当前的用户。 **/
	private UserAgent userAgent;

	/**
	 * Package-private, so code outside this package can only reach the instance that getInstance
	 * returns.
	 */
	EQCServer()
	{
	}

	/** 创建目录 **/
	private void ensureDirectories()
	{
		File dir = new File(PathConfig.baseDir);
		if (!dir.exists())
			dir.mkdirs();
		dir = new File(PathConfig.dataDir);
		if (!dir.exists())
			dir.mkdirs();
	}

	/** 复制默认的头像文件 **/
	private void copyDefaultIcons(Context context)
	{
		// Each of the three avatars follows one pattern: record the path in AppState, skip an
		// existing file, else copy it from assets and delete any partial file on IOException.
		AppState.defaultIconPath = context.getFilesDir() + "/default_icon.png";
		File file = new File(AppState.defaultIconPath);
		if (!file.exists())
		{
			try
			{
				InputStream fis = context.getAssets().open("default_icon.png");
				try
				{
					FileOutputStream fos = new FileOutputStream(file);
					try
					{
						IoUtils.copy(fis, fos);
					}
					finally
					{
						IoUtils.close(fos);
					}
				}
				finally
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				file.delete();
			}
		}

		AppState.defaultIconGirlPath = context.getFilesDir() + "/default_icon_girl.png";
		file = new File(AppState.defaultIconGirlPath);
		if (!file.exists())
		{
			try
			{
				InputStream fis = context.getAssets().open("default_icon_girl.png");
				try
				{
					FileOutputStream fos = new FileOutputStream(file);
					try
					{
						IoUtils.copy(fis, fos);
					}
					finally
					{
						IoUtils.close(fos);
					}
				}
				finally
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				file.delete();
			}
		}

		AppState.defaultIconBoyPath = context.getFilesDir() + "/default_icon_boy.png";
		file = new File(AppState.defaultIconBoyPath);
		if (!file.exists())
		{
			try
			{
				InputStream fis = context.getAssets().open("default_icon_boy.png");
				try
				{
					FileOutputStream fos = new FileOutputStream(file);
					try
					{
						IoUtils.copy(fis, fos);
					}
					finally
					{
						IoUtils.close(fos);
					}
				}
				finally
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				file.delete();
			}
		}
	}

	/** 获取全局的EQCServer实例 **/
	public static EQCServer getInstance()
	{
		return EQCServerHolder.instance;
	}

	/** 登录服务器 **/
	public void login(UserAgent userAgent)
	{
		// The user is stored before the checks, so it stays set even when binding is skipped; only
		// a bad number clears it.
		this.userAgent = userAgent; // 登录用户

		if (userAgent == null || applicationRef == null) // 确保必要参数非空
			return;

		String phonenumber = userAgent.getPhoneNumber();
		// matches needs the whole string to be exactly 11 digits: "12345678901" passes, while
		// "+8612345678901" fails and clears the user.
		if (phonenumber != null && !phonenumber.matches("\\d{11}")) // 确保手机号码的合法性
		{
			this.userAgent = null; // 手机号不合法时清空当前用户
			return;
		}

		Application app = applicationRef.get();
		if (app == null)
			return;

		Intent intent = new Intent(app, MainService.class);
		intent.putExtra("type", MainService.BIND_BAIDU_PUSH_SERVICE);
		intent.putExtra("phonenumber", phonenumber);
		intent.putExtra("channel", UserAgent.app_channel);
		app.startService(intent);
	}

	/** 打开孩子端 **/
	public void openZainaer(Context context)
	{
		if (context == null || userAgent == null || applicationRef == null)
			return;

		Intent intent = new Intent(context, MyMainActivity.class);
		intent.putExtra("phonenumber", userAgent.getPhoneNumber());
		intent.putExtra("channel", UserAgent.app_channel);
		context.startActivity(intent);
	}

	/** 启动服务 **/
	public void start(Application app)
	{
		applicationRef = new WeakReference<Application>(app);
		Intent intent = new Intent(app, MainService.class);
		app.startService(intent); // 启动主服务
		ensureDirectories(); // 创建本地文件目录
		copyDefaultIcons(app); // 复制默认的头像文件
		SDKInitializer.initialize(app); // 百度地图注册
	}
}
