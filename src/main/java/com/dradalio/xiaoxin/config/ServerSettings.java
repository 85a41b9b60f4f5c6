/*
 * Reads settings.properties from the app's assets and copies its entries into Global, AppState,
 * LocationConfig and Constants. Most API fields share the single api.base value, and the upload
 * and ini URLs are built from it.
 */
package com.dradalio.xiaoxin.config;

import java.io.InputStream;
import java.util.Properties;

import android.content.Context;

import com.selravan.kids.extra.AppState;

import constant.Constants;

/**
 * 读取 assets/settings.properties: 各服务器的地址(本机上的服务), 在应用启动时写入
 * Global、AppState 和 Constants。
 */
public class ServerSettings {

	public static final String FILE = "settings.properties";

	/**
	 * Filled only by load, so get returns "" for every key until a load has succeeded.
	 */
	private static Properties props = new Properties();

	public static void load(Context context) {
		try {
			InputStream in = context.getAssets().open(FILE);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If the file cannot be read, nothing is assigned and all the fields keep their
			// earlier values.
			return;
		}
		String api = get("api.base");
		Global.UrlApi = api;
		Global.UrlApiFunction = api;
		Global.TestApi = api;
		Global.PushApi = api;
		Global.ChengLongApi = api;
		Global.FootBallApi = api;
		Global.UrlApiCircle = api;
		Global.UrlApiNotic = api;
		Global.ASXUrlApi = get("tracker.base");
		Global.baseURL = api;
		Global.baseNormal = api;
		// With api.base ending in "/", this gives that base followed by
		// "UploadServer/phone/upload"; IniUrl is built the same way.
		Global.requestURL = api + "UploadServer/phone/upload";
		Global.IniUrl = api + "ini";
		Global.URL_IP = get("xmpp.host");
		Global.hostUrl = get("xmpp.host");
		AppState.serverHost = get("kids.host");
		// A missing kids.port gives "", and Integer.parseInt then throws a NumberFormatException
		// that load does not catch.
		AppState.serverPort = Integer.parseInt(get("kids.port"));
		com.selravan.kids.util.LocationConfig.url = get("kids.upgrade.url");
		Constants.SERVER_ADDRESS = get("gps.address");
	}

	public static String get(String key) {
		return props.getProperty(key, "");
	}
}
