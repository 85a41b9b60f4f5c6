/*
 * Static fields shared across the process: server addresses, the logged-in user's id and key,
 * terminal lists, profile and config maps, layout sizes and icon paths. None of it is synchronized
 * or persisted, so every value is lost with the process. Several names point to one map object, so
 * a put through any of them is seen through all of them.
 */
package com.selravan.kids.extra;

import com.selravan.kids.extra.net.QueryUserTerminalInfoResult;
import com.selravan.kids.extra.net.TerminalConfigResult;
import com.selravan.kids.extra.net.TerminalListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 孩子端的全局状态(服务器地址、登录用户、终端列表、屏幕尺寸等)
 */
public class AppState {
	/** 孩子端服务器，由应用的设置文件写入(config.ServerSettings) **/
	public static String serverHost = "127.0.0.1";
	/**
	 * No initializer, so the port is 0 until it is set.
	 */
	public static int serverPort;

	/** 1065 返回的服务地址 **/
	public static String serviceIp;
	public static int servicePort;
	public static boolean serviceReady;

	public static boolean networkEnabled = true;

	public static String userId;
	public static String userKey;

	/** 终端列表(界面与服务各自加载) **/
	public static List<TerminalListResult> terminals = new ArrayList<TerminalListResult>();
	/**
	 * A separate list object from terminals, so changes to one do not appear in the other.
	 */
	public static List<TerminalListResult> terminalList = new ArrayList<TerminalListResult>();
	/**
	 * Null until a terminal is chosen, and TraceHandler drops its messages while it is null.
	 */
	public static TerminalListResult selectedTerminal;

	/** 终端资料，按terminalid保存；几个名字指向同一张表 **/
	public static HashMap<String, QueryUserTerminalInfoResult> terminalInfos = new HashMap<String, QueryUserTerminalInfoResult>();
	/**
	 * The aliases are bound once to the current object, so assigning a new map to terminalInfos
	 * later would leave them on the old one.
	 */
	public static HashMap<String, QueryUserTerminalInfoResult> userTerminalInfoMap = terminalInfos;
	public static HashMap<String, QueryUserTerminalInfoResult> userTerminalInfos = terminalInfos;
	public static HashMap<String, QueryUserTerminalInfoResult> terminalMap = terminalInfos;

	/** 终端配置，按terminalid保存 **/
	public static HashMap<String, TerminalConfigResult> terminalConfigMap = new HashMap<String, TerminalConfigResult>();
	/**
	 * Bound once like the profile aliases, so it keeps pointing at the original config map.
	 */
	public static HashMap<String, TerminalConfigResult> terminalConfigs = terminalConfigMap;

	public static boolean justCreated;
	public static boolean terminalListChanged;
	public static boolean terminalInfoChanged;

	/**
	 * The screen and dialog sizes stay 0 until some code assigns them at runtime.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int dialogWidth;

	public static String defaultIconPath;
	public static String defaultIconGirlPath;
	public static String defaultIconBoyPath;

	/** 推送消息表名 **/
	public static String tableName = "kids_message";
}
