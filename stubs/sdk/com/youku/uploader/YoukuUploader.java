package com.youku.uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.dradalio.xiaoxin.youku.uploader.IUploadResponseHandler;
import com.dradalio.xiaoxin.youku.uploader.IYoukuUploader;

/**
 * Stand-in for the video site's upload SDK (no such service is reachable here).
 * upload() reads the file named by params "file_name" on a worker thread, reports progress while
 * reading, and answers onSuccess with {"video_id": hex MD5 of the file's bytes}, or onFailure with
 * {"code","desc"} when the file can't be read. Callbacks arrive on the main thread; nothing is sent
 * anywhere.
 */
public class YoukuUploader implements IYoukuUploader {

	private volatile boolean cancelled = false;
	private final Handler main = new Handler(Looper.getMainLooper());

	@Override
	public void upload(HashMap<String, String> youKuData, final HashMap<String, String> params,
			final IUploadResponseHandler responseHandler) {
		cancelled = false;
		main.post(new Runnable() {
			@Override
			public void run() {
				responseHandler.onStart();
			}
		});
		new Thread() {
			@Override
			public void run() {
				final JSONObject result = new JSONObject();
				boolean ok = false;
				try {
					File file = new File(params.get("file_name") == null ? "" : params.get("file_name"));
					long total = Math.max(1, file.length());
					long done = 0;
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					InputStream in = new FileInputStream(file);
					byte[] buffer = new byte[64 * 1024];
					int len;
					while (!cancelled && (len = in.read(buffer)) != -1) {
						md5.update(buffer, 0, len);
						done += len;
						final int progress = (int) (done * 100 / total);
						main.post(new Runnable() {
							@Override
							public void run() {
								responseHandler.onProgressUpdate(progress);
							}
						});
					}
					in.close();
					if (cancelled) {
						result.put("code", "cancelled");
						result.put("desc", "upload cancelled");
					} else {
						StringBuilder id = new StringBuilder();
						for (byte b : md5.digest()) {
							id.append(String.format("%02x", b & 0xff));
						}
						result.put("video_id", id.toString());
						ok = true;
					}
				} catch (IOException e) {
					put(result, e.getMessage());
				} catch (NoSuchAlgorithmException e) {
					put(result, e.getMessage());
				} catch (JSONException e) {
					put(result, e.getMessage());
				}
				final boolean success = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							responseHandler.onSuccess(result);
						} else {
							responseHandler.onFailure(result);
						}
						responseHandler.onFinished();
					}
				});
			}
		}.start();
	}

	private static void put(JSONObject result, String desc) {
		try {
			result.put("code", "error");
			result.put("desc", desc == null ? "" : desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Boolean cancel() {
		cancelled = true;
		return Boolean.TRUE;
	}
}
