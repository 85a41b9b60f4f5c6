/*
 * Sends one framed request over a socket on a worker thread and posts the UTF-8 reply to a
 * handler, with the request type as the message's what. The handler is held weakly. If it is
 * collected or stopped before the task runs, the request is skipped. If it stops during the
 * request, the reply is dropped.
 */
package com.selravan.kids.extra;

import android.os.Message;

import com.selravan.kids.extra.net.Params;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;

public class SocketRequestTask implements Runnable {

	/**
	 * Weak, so a queued task does not keep the handler, or anything it references, alive.
	 */
	private WeakReference<BaseHandler> handlerRef;
	private Params params;

	public SocketRequestTask(BaseHandler handler, Params params) {
		handlerRef = new WeakReference<BaseHandler>(handler);
		this.params = params;
	}

	private boolean isStopped() {
		boolean stopped = true;
		BaseHandler handler = handlerRef.get();
		if (handler == null || handler.stopped)
			stopped = true;
		else
			stopped = false;
		return stopped;
	}

	@Override
	public void run() {
		if (!isStopped()) {
			AppLogger.getInstance().log("联网参数:" + params.getParams());
			String tMsg = null;
			Socket socket = null;
			try {
				byte head[] = new byte[4];
				byte bd[] = new byte[1024 * 100];
				socket = new Socket(AppState.serverHost, AppState.serverPort);
				socket.setSoTimeout(15000);
				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
				byte[] bb = params.getParams().getBytes("UTF-8");
				int len = bb.length;
				byte[] bl = new byte[4];
				// 4-byte big-endian length prefix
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
				dis.read(head);
				int r = 0;
				r |= (head[0] & 0xff) << 24;
				r |= (head[1] & 0xff) << 16;
				r |= (head[2] & 0xff) << 8;
				r |= head[3] & 0xff;
				total = r;
				// Stops once the advertised length has been read. A 15 s read timeout or any
				// network error leaves tMsg null.
				while ((nCount = dis.read(bd)) != -1) {
					received += nCount;
					response.write(bd, 0, nCount);
					if (received == total) {
						break;
					}
				}

				tMsg = response.toString("UTF-8");
				AppLogger.getInstance().log("返回结果:" + tMsg);
				dis.close();
				dos.close();
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Checked again because the handler may have been stopped or collected while the
			// request ran. On failure msg.obj is null, which receivers see as a failed request.
			BaseHandler handler = handlerRef.get();
			if (handler != null && !handler.stopped) {
				Message msg = Message.obtain();
				msg.what = params.getType();
				msg.obj = tMsg;
				handler.sendMessage(msg);
			}
		}
	}
}
