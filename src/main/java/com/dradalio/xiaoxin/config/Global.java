/*
 * Holds app-wide state as public static fields: server base addresses, which ServerSettings.load
 * fills from assets, and counters and maps for unread chat messages, contacts, group chats and
 * classes. There are no accessors; code anywhere reads and writes these fields directly. The
 * address fields start as empty strings and stay that way until load has run.
 */
package com.dradalio.xiaoxin.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smackx.muc.MultiUserChat;

import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.model.User;

/**
 * 全局的服务器地址和运行状态。
 * 地址在启动时由 ServerSettings 从 assets/settings.properties 写入(NetworkChangeReceiver 也会改写)。
 */
public class Global {

	// 各接口的根地址, 以 "/" 结尾, 调用处再拼上 "api/v2/..."
	public static String UrlApi = "";
	/**
	 * ServerSettings.load sets this field and the six after it to the same api.base value;
	 * ASXUrlApi alone comes from tracker.base.
	 */
	public static String UrlApiFunction = "";
	public static String TestApi = "";
	public static String PushApi = "";
	public static String ChengLongApi = "";
	public static String FootBallApi = "";
	public static String UrlApiCircle = "";
	public static String UrlApiNotic = "";
	public static String ASXUrlApi = "";
	// 图片、文件地址的前缀
	public static String baseURL = "";
	/**
	 * ServerSettings.load sets baseURL and baseNormal from api.base, but it sets neither base nor
	 * ChengLongImgUrl.
	 */
	public static String baseNormal = "";
	public static String base = "";
	public static String ChengLongImgUrl = "";
	// 上传地址(完整地址)
	public static String requestURL = "";
	// 启动参数的完整地址, 由 JsonUtil.getIni 读取
	public static String IniUrl = "";
	// 聊天(XMPP)服务器
	public static String URL_IP = "";
	/**
	 * ServerSettings.load gives both this field and URL_IP the xmpp.host value.
	 */
	public static String hostUrl = "";

	// 未读消息总数
	public static int msg_Count = 0;
	// 每个会话的未读数
	public static Map<String, Integer> UpdateMsg = new HashMap<String, Integer>();
	// 每个会话的最后一条消息
	public static Map<String, HisMsg> hismsg = new HashMap<String, HisMsg>();
	// 新的好友请求数
	public static int count = 0;
	public static HashMap<String, Clazz> cHashMap = new HashMap<String, Clazz>();
	public static HashMap<String, User> contacts = new HashMap<String, User>();
	public static Map<String, MultiUserChat> mucs = new HashMap<String, MultiUserChat>();
	public static ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
	// 服务器时间与本机时间之差(毫秒)
	public static long date = 0;

	// 微信分享: 1 好友, 2 朋友圈
	public static String topicID = "";
	public static int ShareFlag = 0;

	public static int classInfor = 0;
	public static int homeworkFlag = 0;
	public static int home = 0;
	public static String isInClazz = "";
	// 当前聊天的好友
	public static String fid = "";
	public static boolean buifingBoolean = false;
}
