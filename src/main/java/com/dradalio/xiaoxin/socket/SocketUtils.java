/*
 * Sends one command line per TCP connection to the host and port read from settings and returns
 * the trimmed reply line. It also routes reply broadcasts to the settings screen waiting for them,
 * chosen by command type. Both the connect and the read wait at most TIMEOUT.
 */
package com.dradalio.xiaoxin.socket;

import android.content.Context;
import android.content.Intent;

import com.dradalio.xiaoxin.config.ServerSettings;
import com.dradalio.xiaoxin.findchildutils.BindingEquipmentActivitys;
import com.dradalio.xiaoxin.findchildutils.DeviceSetMuteTimerActivitys;
import com.dradalio.xiaoxin.findchildutils.DeviceSetTimeIntervalActivitys;
import com.dradalio.xiaoxin.findchildutils.SoswebActivitys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 手表指令服务器的连接。每条指令开一个 TCP 连接: 写一行指令(UTF-8, 以 \n 结尾), 读回一行应答
 * ("0" 成功, "1" 失败, "2" 手表不在线)。服务器地址为 settings.properties 的 watch.server(主机:端口)。
 * 应答以广播 ACTION_REPLY 发出(type、data、code), 由 fragment.SavReceiver 收下交给 onReceive,
 * 再送到等待应答的界面。
 */
public class SocketUtils {

	public static final String ACTION_REPLY = "com.dradalio.xiaoxin.socket.reply";

	/**
	 * Milliseconds, used both as the connect timeout and as the read timeout set on the socket.
	 */
	private static final int TIMEOUT = 10000;

	/** 发一行指令, 返回服务器应答的一行(没有应答时为 "") */
	static String send(String line) throws IOException {
		// An entry without a colon raises an index error and a bad port raises
		// NumberFormatException; both land in the RuntimeException branch below. Example:
		// host:9000 gives host and port 9000.
		String[] address = ServerSettings.get("watch.server").split(":");
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write((line + "\n").getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String reply = in.readLine();
			return reply == null ? "" : reply.trim();
		} catch (RuntimeException e) {
			// watch.server 没有或写错
			throw new IOException("watch.server: " + ServerSettings.get("watch.server"), e);
		} finally {
			// Closing in finally releases the socket on success, timeout and error alike.
			socket.close();
		}
	}

	/** 把指令应答送到发出这条指令的界面: 6 手表绑定的验证码, 5 SOS 号码, 4 定位时间间隔, 3 静音时段 */
	public static void onReceive(Context context, Intent intent) {
		if (!ACTION_REPLY.equals(intent.getAction())) {
			return;
		}
		String data = intent.getStringExtra("data");
		// A missing type reads as -1 and, like any unknown type, matches no case; each case
		// forwards only when its screen's static reference is set, otherwise the reply is dropped.
		switch (intent.getIntExtra("type", -1)) {
		case 6:
			if (BindingEquipmentActivitys.bindActivity != null) {
				BindingEquipmentActivitys.bindActivity.runData(data, intent.getStringExtra("code"));
			}
			break;
		case 4:
			if (DeviceSetTimeIntervalActivitys.deviceSetTimeIntervalActivity != null) {
				DeviceSetTimeIntervalActivitys.deviceSetTimeIntervalActivity.runData(data);
			}
			break;
		case 5:
			if (SoswebActivitys.instance != null) {
				SoswebActivitys.instance.runData(data);
			}
			break;
		case 3:
			if (DeviceSetMuteTimerActivitys.instance != null) {
				DeviceSetMuteTimerActivitys.instance.runData(data);
			}
			break;
		default:
			break;
		}
	}
}
