/*
 * Provides networking helpers for a length-prefixed socket protocol and for unwrapping its JSON
 * replies. A request is framed with a 4-byte big-endian length, and the reply starts with its own
 * 4-byte length. requestSync does this on the calling thread. The post methods queue a
 * SocketRequestTask or MonitorRequestTask on a shared pool, or post an empty message of the
 * request's type when the network is off. uploadFile and downloadImage use a second port with a
 * typed header carrying a device id and a sender token.
 */
package com.selravan.kids.extra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selravan.kids.extra.net.GetServiceIPParams;
import com.selravan.kids.extra.net.LocationResult;
import com.selravan.kids.extra.net.Params;
import com.selravan.kids.extra.net.Result;
import com.selravan.kids.extra.net.SetMonitorParams;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class NetUtils {
	/**
	 * Static and shared by every post method and execute, so queued tasks are not tied to any
	 * caller's lifetime.
	 */
	private static ScheduledExecutorService mExecutorService = Executors.newScheduledThreadPool(16);
	private static Gson gson = new Gson();

	/**
	 * 解析返回结果码,500为解析失败
	 */
	public static int parseResultCode(String json) {
		try {
			// Any exception while parsing or reading the field yields 500.
			return gson.fromJson(json, Result.class).code;
		} catch (Exception e) {
			return 500;
		}
	}

	public static int uploadFile(String deviceId,String from, String filepath) {
		int code = -1;
		Socket socket = null;
		try {
			socket = new Socket(AppState.serverHost, 11647);
			socket.setSoTimeout(20000);
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			File file = null;
			long l = 0;
			byte[] data2 = null;
			if ((file = new File(filepath)) != null) {
				l = file.length();
				data2 = new byte[(int) l];
				FileInputStream fis = new FileInputStream(filepath);
				try {
					fis.read(data2);
				} finally {
					fis.close();
				}
			}
			byte bl[] = new byte[4];
			// header: length(4) + type(1) + device id(32) + from(16) + file name(256)
			byte[] bd = new byte[309];
			// The length prefix is the file size plus 301 plus 4. For example, a 1000-byte file
			// gives 1305.
			int len = (int) (l + 301 + 4);
			// Writes len big-endian: i=3 places the top byte at index 0 and i=0 places the lowest
			// byte at index 3. For example, 1305 (0x519) becomes 00 00 05 19.
			for (int i = 3; i >= 0; i--) {
				bl[Math.abs(i - 3)] = (byte) (len >> i * 8);
			}
			System.arraycopy(bl, 0, bd, 0, 4);
			// Type byte 2 marks an upload. downloadImage sends 1.
			bd[4] = (byte) 2;
			byte[] deviceo = deviceId.getBytes();
			byte[] fromos = from.getBytes();
			// Exactly 32 bytes of the device id and 16 of the sender are copied. Shorter strings
			// make arraycopy throw, so the method returns -1, and longer ones are cut off.
			System.arraycopy(deviceo, 0, bd, 5, 32);
			System.arraycopy(fromos, 0, bd, 5 + 32, 16);
			byte[] fileNameos = filepath.getBytes();
			// The path bytes fill the remaining 256 bytes of the header. A longer path throws and
			// the method returns -1.
			System.arraycopy(fileNameos, 0, bd, 5 + 32 + 16, fileNameos.length);
			dos.write(bd);
			dos.write(data2);
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			byte head[] = new byte[4];
			byte bhead[] = new byte[1];
			dis.read(head);
			dis.read(bhead);
			dis.close();
			dos.close();
			socket.close();
			// The byte after the reply's 4-byte length is 2 on success, which maps to 100. Any
			// other value leaves -1.
			if("2".equals(String.valueOf(bhead[0]))) {
				code = 100;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSocket(socket);
		}
		return code;
	}

	/**
	 * 解析返回结果
	 */
	public static <T> T parseResult(Class<T> clazz, String json) {
		// The value starts right after the 9-character "result": key and ends before the last
		// closing brace of the outer object.
		int beginIndex = json.indexOf("\"result\":");
		int endIndex = json.lastIndexOf("}");
		if (clazz.equals(LocationResult.class)) {
			// For LocationResult one more character is cut from each end. For example, the quotes
			// around a string value such as "{...}" are removed.
			return gson.fromJson(json.substring(beginIndex + 9 + 1, endIndex - 1), clazz);
		} else
			return gson.fromJson(json.substring(beginIndex + 9, endIndex), clazz);
	}

	/**
	 * 解析返回结果，用于解析结果为集合的情况
	 */
	public static <T> T parseResultType(Type type, String json) {
		int beginIndex = json.indexOf("\"result\":");
		int endIndex = json.lastIndexOf("}");
		return gson.fromJson(json.substring(beginIndex + 9, endIndex), type);
	}

	/**
	 * 直接联网请求,阻塞方法
	 */
	public static String requestSync(Context context, Params p) {
		String tMsg = null;
		// Returns null without connecting when the context is null or no network is available, and
		// also on any I/O failure.
		if (context == null || !isNetworkAvailable(context))
			return null;
		AppLogger.getInstance().log("联网参数:" + p.getParams());
		Socket socket = null;
		try {
			byte head[] = new byte[4];
			byte bd[] = new byte[1024 * 100];
			socket = new Socket(AppState.serverHost, AppState.serverPort);
			socket.setSoTimeout(15000);
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			byte[] bb = p.getParams().getBytes("UTF-8");
			int len = bb.length;
			byte[] bl = new byte[4];
			for (int i = 3; i >= 0; i--) {
				bl[Math.abs(i - 3)] = (byte) (len >> i * 8);
			}
			byte[] pbd = new byte[len + 4];
			System.arraycopy(bl, 0, pbd, 0, 4);
			System.arraycopy(bb, 0, pbd, 4, len);
			dos.write(pbd);
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			int nCount = 0;
			int total = 0;
			int received = 0;
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			// Decodes the reply's big-endian length, the inverse of the prefix written above.
			dis.read(head);
			int r = 0;
			r |= (head[0] & 0xff) << 24;
			r |= (head[1] & 0xff) << 16;
			r |= (head[2] & 0xff) << 8;
			r |= head[3] & 0xff;
			total = r;
			// Reads until the advertised length has arrived or the stream ends. A read stalled
			// past the 15 s timeout throws.
			while ((nCount = dis.read(bd)) != -1) {
				received += nCount;
				response.write(bd, 0, nCount);
				if (received == total) {
					break;
				}
			}

			tMsg = new String(response.toByteArray());
			AppLogger.getInstance().log("返回结果:" + tMsg);
			dis.close();
			dos.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSocket(socket);
		}
		return tMsg;
	}

	public static void postServiceIP(BaseHandler handler, GetServiceIPParams p, Context context) {
		// When offline the handler still gets a message of the request's type, with a null obj,
		// just as when a request fails.
		if (!(isNetworkAvailable(context)))
			handler.sendEmptyMessage(p.getType());
		else
			mExecutorService.execute(new SocketRequestTask(handler, p));
	}

	/**
	 * 异步联网
	 */
	public static void postRequest(BaseHandler handler, Params p, Context context) {
		// A global switch checked before connectivity. When it is off, requests complete at once
		// with an empty message.
		if (!AppState.networkEnabled) {
			handler.sendEmptyMessage(p.getType());
		} else if (!(isNetworkAvailable(context)))
			handler.sendEmptyMessage(p.getType());
		else
			mExecutorService.execute(new SocketRequestTask(handler, p));

	}

	public static void postMonitor(BaseHandler handler, SetMonitorParams p, Context context) {
		if (!(isNetworkAvailable(context)))
			handler.sendEmptyMessage(p.getType());
		else
			mExecutorService.execute(new MonitorRequestTask(handler, p));
	}

	/**
	 * 执行一个Runnable任务
	 */
	public static void execute(Runnable command) {
		mExecutorService.execute(command);
	}

	/**
	 * 检查网络状态
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wraps the single active network in an array, so the array is never null and only that
		// one entry is checked.
		NetworkInfo[] networkInfos = { connectivityManager.getActiveNetworkInfo() };
		if (networkInfos != null) {
			for (NetworkInfo state : networkInfos) {
				if (state != null) {
					if (state.isAvailable()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	public static int downloadImage(String deviceId, String fromToken, String downloadPath) {
		int code = -1;
		Socket socket = null;
		try {
			socket = new Socket(AppState.serverHost, 11647);
			socket.setSoTimeout(20000);
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			byte bl[] = new byte[4];
			// The body is a 32-byte device id, a 16-byte token and the type byte, 49 bytes in all,
			// so the prefix is 00 00 00 31.
			int len = 32 + 16 + 1;
			byte[] bd = new byte[len + 4];
			for (int i = 3; i >= 0; i--) {
				bl[Math.abs(i - 3)] = (byte) (len >> i * 8);
			}
			System.arraycopy(bl, 0, bd, 0, 4);
			bd[4] = (byte) 1;
			byte[] deviceo = deviceId.getBytes();
			byte[] fromos = fromToken.getBytes();
			System.arraycopy(deviceo, 0, bd, 5, 32);
			System.arraycopy(fromos, 0, bd, 5 + 32, 16);
			dos.write(bd);
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			int nCount = 0;
			int total = 0;
			byte bdl[] = new byte[1024 * 100];
			byte head[] = new byte[4];
			StringBuffer sb = new StringBuffer();
			dis.read(head);
			int r = 0;
			r |= (head[0] & 0xff) << 24;
			r |= (head[1] & 0xff) << 16;
			r |= (head[2] & 0xff) << 8;
			r |= head[3] & 0xff;
			total = r;
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();// 总包长度
			int index = 0;
			// Each read asks for at most the bytes still owed, so nothing past the advertised
			// length is consumed.
			while (index < total && (nCount = dis.read(bdl, 0, Math.min(bdl.length, total - index))) != -1) {
				dataStream.write(bdl, 0, nCount);
				index += nCount;
				sb.append(new String(bdl, 0, nCount));
				if (index == total) {
					break;
				}
			}
			byte[] data = dataStream.toByteArray();

			socket.close();
			// A leading 1 marks an image reply. The 256 bytes after it are skipped and the rest is
			// written to downloadPath as the image.
			if (data[0] == 1) {
				// 解析图片
				int imglen = data.length - 1 - 256;
				// imglen is -256 only when the reply is that single status byte, meaning no image
				// is stored, and the method then returns -1.
				if (imglen == (-256)) {
					// 用户没有上传过图片
					AppLogger.getInstance().log("该用户没有上传过图片");
					return code;
				}
				byte[] img = new byte[imglen];
				System.arraycopy(data, 1 + 256, img, 0, imglen);
				FileOutputStream fos = new FileOutputStream(new File(downloadPath));
				fos.write(img);
				fos.close();
				AppLogger.getInstance().log("下载成功");
				return 101;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSocket(socket);
		}
		// Any exception and any first byte other than 1 end here with -2.
		AppLogger.getInstance().log("网络错误");
		return -2;
	}

	private static void closeSocket(Socket socket) {
		// Also runs after the explicit close on success, where closing an already closed socket
		// has no effect.
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

}
