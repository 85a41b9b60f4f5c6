package com.dradalio.xiaoxin.socket;

import android.content.Intent;
import android.util.Log;

import com.dradalio.xiaoxin.EXXApplication;

/**
 * 给手表发指令(kt*… 格式, 字段以 * 分隔)。指令在后台线程经 SocketUtils 发出,
 * 应答以 SocketUtils.ACTION_REPLY 广播发回。连不上服务器时应答为 "1"(失败)。
 */
public class ShakeAndVibrate {

	/**
	 * @param type  指令种类, 随应答带回(见 SocketUtils.onReceive)
	 * @param cmd   指令, 以 * 结尾
	 * @param code  接在指令后的最后一个字段(验证码或设备 id), 验证码也随应答带回
	 * @param imei  手表设备号(已在指令里)
	 */
	public static void addLoveNumber(final int type, final String cmd, final String code, final String imei) {
		new Thread() {
			@Override
			public void run() {
				String data;
				try {
					data = SocketUtils.send(cmd + code);
				} catch (Exception e) {
					Log.e("ShakeAndVibrate", "指令发送失败 " + imei, e);
					data = "1";
				}
				EXXApplication app = EXXApplication.getInstance();
				if (app == null) {
					return;
				}
				Intent intent = new Intent(SocketUtils.ACTION_REPLY);
				intent.setPackage(app.getPackageName());
				intent.putExtra("type", type);
				intent.putExtra("data", data);
				intent.putExtra("code", code);
				app.sendBroadcast(intent);
			}
		}.start();
	}
}
