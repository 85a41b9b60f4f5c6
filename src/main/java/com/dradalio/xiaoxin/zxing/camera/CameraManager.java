/*
 * Process-wide holder for the scanning camera. init creates the single instance once, and get
 * returns it, or null before init. openDriver opens the camera with Camera.open, binds the preview
 * to a SurfaceHolder and starts it; closeDriver stops and releases it. The torch calls and
 * requestPreviewFrame do nothing while no camera is open, and the static isOpen flag follows open
 * and close.
 */
package com.dradalio.xiaoxin.zxing.camera;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * 扫码用的摄像头：init 后 get() 取得唯一实例；openDriver 打开摄像头并在 SurfaceHolder 上预览，
 * closeDriver 关闭；openLight/offLight 开关闪光灯；requestPreviewFrame 取下一帧预览图交给解码线程。
 */
public final class CameraManager {

	private static CameraManager cameraManager;
	/** 摄像头是否已打开 */
	public static boolean isOpen = false;

	private Camera camera;

	private CameraManager() {
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second openDriver while a camera is already open is ignored, and the running preview
		// stays.
		if (camera == null) {
			camera = Camera.open();
			// Camera.open returns null when the device has no back-facing camera; that reaches the
			// caller as an IOException.
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			isOpen = true;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// The pending one-shot callback is cleared before release, so no frame is delivered
			// for a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		isOpen = false;
	}

	public void openLight() {
		setFlash(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void offLight() {
		setFlash(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlash(String mode) {
		if (camera != null) {
			// Camera parameters are read, changed and written back as a whole; changing the
			// returned object alone has no effect.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/** 下一帧预览图到了就发给 handler：what 为 message，arg1/arg2 为宽高，obj 为 YUV 数据 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera == null) {
			return;
		}
		// A one-shot callback delivers at most one frame per call, so the decode loop must call
		// again for every frame it wants.
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// The preview size is read when the frame arrives, so the width and height sent
				// match that buffer.
				Camera.Size size = camera.getParameters().getPreviewSize();
				if (handler != null && size != null) {
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			}
		});
	}
}
