/*
 * Runs the barcode decode loop between the creating thread and a background HandlerThread. The
 * constructor builds ZXing hints, starts the thread and asks the camera for one frame addressed to
 * the decode handler. decode runs on that thread and posts success or failure back to this
 * handler. A failure asks for another frame; a success stops the loop and passes the text to the
 * activity. quitSynchronously ends the thread and drops queued results, and running blocks any
 * late message.
 */
package com.dradalio.xiaoxin.zxing.decoding;

import java.util.Hashtable;
import java.util.Vector;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dradalio.xiaoxin.found.CaptureActivity;
import com.dradalio.xiaoxin.zxing.camera.CameraManager;
import com.dradalio.xiaoxin.zxing.view.ViewfinderResultPointCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码页的解码循环：在后台线程里逐帧解码摄像头预览图，解出来就在主线程调用
 * activity.handleDecode(文本)，解不出来就取下一帧。decodeFormats 为 null 时识别所有格式。
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * Message codes: DECODE goes to the decode thread; the other two come back to this handler.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private boolean running = true;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// Without POSSIBLE_FORMATS, MultiFormatReader tries every format it supports.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		if (activity.getViewfinderView() != null) {
			// Lets the reader report candidate points while decoding, so the viewfinder can draw
			// them.
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(activity.getViewfinderView()));
		}
		reader.setHints(hints);
		// Frames are decoded on this thread, away from the thread that owns the views.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		// Starts the loop by asking for the first frame and redrawing the viewfinder.
		restartPreviewAndDecode();
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// The crop rectangle is the whole frame, and the luminance comes from the start of the
			// YUV buffer; HybridBinarizer turns it into the black and white bitmap the reader
			// needs.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			// decodeWithState reuses the hints set once in the constructor instead of setting them
			// again for every frame.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧没有码
		} catch (IllegalArgumentException e) {
			// 帧数据与尺寸不符
		} finally {
			// reset runs on every path, so each frame starts without state left over from the last
			// one.
			reader.reset();
		}
		if (result != null) {
			// Posted to this handler, so handleMessage runs on the thread that created it, not on
			// the decode thread.
			obtainMessage(DECODE_SUCCEEDED, result.getText()).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		// Once stopped, results still arriving from the decode thread are ignored.
		if (!running) {
			return;
		}
		switch (message.what) {
		case DECODE_SUCCEEDED:
			// Cleared before calling the activity, so a result already queued cannot trigger a
			// second handleDecode.
			running = false;
			activity.handleDecode((String) message.obj);
			break;
		case DECODE_FAILED:
			restartPreviewAndDecode();
			break;
		}
	}

	private void restartPreviewAndDecode() {
		// With no CameraManager instance no frame is requested and the loop pauses, though the
		// viewfinder is still redrawn.
		if (CameraManager.get() != null) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
		activity.drawViewfinder();
	}

	/** 停止解码并等解码线程结束 */
	public void quitSynchronously() {
		running = false;
		// Called on the decode thread itself, quit and join would wait for its own end, so that
		// step is skipped there.
		if (Looper.myLooper() != decodeThread.getLooper()) {
			decodeThread.quit();
			try {
				// Waits at most 500 ms; an interrupt just lets the shutdown carry on.
				decodeThread.join(500L);
			} catch (InterruptedException e) {
				// 继续退出
			}
		}
		// Drops results that were queued before the stop.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
