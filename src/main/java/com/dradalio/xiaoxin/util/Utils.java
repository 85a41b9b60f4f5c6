/*
 * Static helpers shared across screens: launching activities, formatting timestamps shifted by
 * Global.date, stripping emoji-range characters, correcting photo orientation from EXIF, sharing a
 * web page through the WeChat SDK, validating push tags and login names, and computing
 * great-circle distance. Apart from the random generator used for class avatar colours, the
 * methods hold no state of their own.
 */
package com.dradalio.xiaoxin.util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 各页面共用的小工具: 打开页面、时间、图片方向、表情过滤、微信分享等。
 */
public class Utils {

	/** 微信的应用 id, 与 WXEntryActivity 相同 */
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	// 班级群的头像颜色
	private static final int[] CLASS_COLORS = { R.drawable.class_color_1,
			R.drawable.class_color_2, R.drawable.class_color_3,
			R.drawable.class_color_4 };

	private static final Random random = new Random();

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// A non-activity context has no task to launch into, so Android requires
		// FLAG_ACTIVITY_NEW_TASK there.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 当前时间(按服务器时间校正), yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe;
		// Global.date is added to the device milliseconds before formatting.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(System.currentTimeMillis() + Global.date));
	}

	/** 当天日期, yyyy-MM-dd */
	public static String getCurrentDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(System.currentTimeMillis() + Global.date));
	}

	/** 用作文件名的当前时间, yyyyMMddHHmmssSSS */
	public static String getMsgCurrentTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// Unlike the two methods above, this uses the raw device clock with no Global.date offset.
		return format.format(new Date());
	}

	/** 去掉表情等基本平面以外的字符 */
	public static String filterEmoji(String source) {
		if (source == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			// Each surrogate half is dropped, so a whole supplementary character such as an emoji
			// disappears; 0x2600–0x27BF covers the Miscellaneous Symbols and Dingbats blocks,
			// 0xFE0F is the emoji variation selector and 0x200D the zero-width joiner. Example:
			// "hi😀" becomes "hi".
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
				continue;
			}
			builder.append(c);
		}
		return builder.toString();
	}

	/** 照片的旋转角度(EXIF), 读不到为 0 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation values map to angles; mirrored orientations and
			// unknown values fall to 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** 把图片旋转 degree 度 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null || degree == 0) {
			// Returns the same instance when there is nothing to rotate; otherwise createBitmap
			// builds a rotated, filtered bitmap.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 分享网页到微信: scene 0 为好友, 1 为朋友圈。没有微信时只提示。
	 */
	public static void shareWX(Context context, String url, String title, String picUrl,
			String desc, int scene) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
		// 注册失败: 手机上没有可用的微信
		if (!api.registerApp(WX_APP_ID)) {
			showToast(context, "未安装微信");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp keeps each request's transaction id distinct.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Any scene value other than 0 goes to the timeline.
		req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/** 推送的标签和别名: 字母、数字、下划线、汉字和 @!#$&*+=.| */
	public static boolean isValidTagAndAlias(String s) {
		return Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$").matcher(s).matches();
	}

	/**
	 * 推送通知的基本样式。推送的替代实现不自己显示通知, 这里没有要设置的。
	 */
	public static void setStyleBasic(Context context) {
	}

	/** 班级群头像: 随机一种颜色 */
	public static int getClassColor() {
		return CLASS_COLORS[random.nextInt(CLASS_COLORS.length)];
	}

	/** 邮箱或 11 位手机号 */
	public static boolean isEmailOrPhone(String s) {
		if (s == null) {
			return false;
		}
		// Email needs a local part of word characters, dots, plus or minus, then a domain with at
		// least one dot; a phone must be 1 followed by exactly ten digits, so 12 digits or a
		// leading 2 fails.
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s)
				|| Pattern.matches("^1\\d{10}$", s);
	}

	/** 两个经纬度之间的距离(米) */
	public static String getdistanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
		// Haversine formula on a sphere with the WGS84 equatorial radius in metres.
		double earthRadius = 6378137.0;
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * earthRadius;
		// Rounds to one decimal: 1234.56 m becomes 12345.6, rounds to 12346 and is returned as
		// "1234.6".
		s = Math.round(s * 10) / 10.0;
		return String.valueOf(s);
	}
}
