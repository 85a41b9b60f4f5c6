package com.dradalio.xiaoxin;

import android.content.Context;

/**
 * 网络变化时重新解析各服务器地址(NetworkChangeReceiver)。
 * 这里没有 HTTP-DNS 服务: 地址来自设置文件(本机), 原样返回。
 */
public class NetworkRequestUsingHttpDNS {

	/** 接口地址(含协议和路径), 原样返回 */
	public static String main(Context context, String url) {
		return url;
	}

	/** 聊天服务器的主机名, 原样返回 */
	public static String mainXmpp(Context context, String host) {
		return host;
	}
}
