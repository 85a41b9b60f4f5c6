package com.dradalio.xiaoxin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dradalio.xiaoxin.model.Area;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.Function;
import com.dradalio.xiaoxin.model.LoginCircle;
import com.dradalio.xiaoxin.model.ProductDetail;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.model.VersionInfo;
import com.dradalio.xiaoxin.model.Video;

/**
 * 访问服务器的 JSON 接口, 以及解析返回的数据。
 *
 * HTTP 方法(jsonData*)在调用线程里同步执行, 用户 id 和令牌放在请求头 Uid 和 AccessToken 里
 * (为 null 时不发)。返回值从不为 null:
 * 成功(2xx)且有内容时为返回的内容; 成功但没有内容(如 201、204)或失败时为状态码的数字;
 * 连不上服务器时为 ""。
 */
public class JsonUtil {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/** 一次请求的结果 */
	private static class Reply {
		int status;
		String body = "";
	}

	private static Reply request(String method, String url, String json, String uid, String token) {
		Reply reply = new Reply();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept", "application/json");
			if (uid != null) {
				conn.setRequestProperty("Uid", uid);
			}
			if (token != null) {
				conn.setRequestProperty("AccessToken", token);
			}
			if (json != null) {
				byte[] data = json.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			reply.status = conn.getResponseCode();
			InputStream in = reply.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			reply.body = in == null ? "" : readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
			reply.status = 0;
			reply.body = "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return reply;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** 成功且有内容时为内容, 否则为状态码; 连不上为 "" */
	private static String bodyOrStatus(Reply reply) {
		if (reply.status == 0) {
			return "";
		}
		if (reply.status / 100 == 2 && reply.body.length() > 0) {
			return reply.body;
		}
		return String.valueOf(reply.status);
	}

	public static String jsonDataGet(String url, String uid, String token) {
		return bodyOrStatus(request("GET", url, null, uid, token));
	}

	public static String jsonDataPost(String json, String url, String uid, String token) {
		return bodyOrStatus(request("POST", url, json, uid, token));
	}

	public static String jsonDataPut(String json, String url, String uid, String token) {
		return bodyOrStatus(request("PUT", url, json, uid, token));
	}

	public static String jsonDataDelete(String url, String uid, String token) {
		return bodyOrStatus(request("DELETE", url, null, uid, token));
	}

	/** 登录和找孩子的 POST(登录时 uid、token 为 null) */
	public static String jsonDataPostAppFind(String json, String url, String uid, String token) {
		return bodyOrStatus(request("POST", url, json, uid, token));
	}

	/** 找孩子的 GET */
	public static String jsonDataAppGet(String url, String uid, String token) {
		return bodyOrStatus(request("GET", url, null, uid, token));
	}

	/** 只关心状态: 返回状态码的数字(如 "200"), 连不上为 "" */
	public static String jsonDataGetCode(String url, String uid, String token) {
		Reply reply = request("GET", url, null, uid, token);
		return reply.status == 0 ? "" : String.valueOf(reply.status);
	}

	/**
	 * 支付: 成功(2xx)时为状态码(如 "200");
	 * 失败时为服务器给出的原因("keyerror"、"error"、"noenough"…), 没有内容时为状态码。
	 */
	public static String jsonDataPostPay(String json, String url, String uid, String token) {
		Reply reply = request("POST", url, json, uid, token);
		if (reply.status == 0) {
			return "";
		}
		if (reply.status / 100 != 2 && reply.body.trim().length() > 0) {
			return reply.body.trim();
		}
		return String.valueOf(reply.status);
	}

	/**
	 * 视频列表(GET url)。
	 * [{"photo":"…","videourl":"…","teacher":"…","title":"…"}, …]
	 */
	public static ArrayList<Video> jsonData2(String url) throws JSONException {
		return parseVideos(jsonDataGet(url, null, null));
	}

	/** 注册视频账号(GET url), 返回服务器的内容 */
	public static String jsonData3(String url) {
		return jsonDataGet(url, null, null);
	}

	/** 音标或单词发音(GET url), 与 jsonData2 同样的列表 */
	public static ArrayList<Video> jsonData4(String url) throws JSONException {
		return parseVideos(jsonDataGet(url, null, null));
	}

	private static ArrayList<Video> parseVideos(String content) throws JSONException {
		ArrayList<Video> list = new ArrayList<Video>();
		JSONArray array = new JSONArray(content);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Video video = new Video();
			video.photo = o.optString("photo");
			video.videourl = o.optString("videourl");
			video.teacher = o.optString("teacher");
			video.title = o.optString("title");
			list.add(video);
		}
		return list;
	}

	/** 字符串字段: 没有或为 null 时用 def */
	private static String str(JSONObject o, String key, String def) {
		if (o == null || !o.has(key) || o.isNull(key)) {
			return def;
		}
		return o.optString(key, def);
	}

	/**
	 * 启动图片(api/v2/startinfo)。
	 * {"pic":"图片路径"} → 图片路径; 不是这样的内容时为 ""。
	 */
	public static String getStartInfo(String content) {
		try {
			return str(new JSONObject(content), "pic", "");
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * 启动参数(GET Global.IniUrl)。
	 * {"miao":"3"} → "3"; 没有时为 ""。
	 */
	public static String getIni(String url) {
		try {
			return str(new JSONObject(jsonDataGet(url, null, null)), "miao", "");
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * 登录(api/v2/users/tokens)。
	 * {"userId","fullName","userName","userImageUrl","accessToken","time":"yyyy-MM-dd HH:mm:ss",
	 *  "provinceId","cityId","districtId","xxCode",
	 *  "parentInfos":[班级…], "teacherInfos":[班级…],
	 *  "loginCircles":[{"groupID","groupName","groupDesc","groupFlag","groupArea","cretorName",
	 *                   "groupNum","creator","groupKey","groupPic","createTime","disflag","shiflag",
	 *                   "flag1","flag2","flag3"}…],
	 *  "functions":[{"functionId","name","desc","value","value2","setId"}…]}
	 * 班级: {"classId","className","schoolId","schoolName","studentId","studentName",
	 *        "subjectId","subjectName","classBlocked","address"};
	 * parentInfos 里的角色为 "家长", teacherInfos 里的为 "教师"。
	 */
	public static User getLoginJson(String content) {
		User user = new User();
		try {
			JSONObject o = new JSONObject(content);
			readUser(o, user);
			user.accessToken = str(o, "accessToken", user.accessToken);
			user.time = str(o, "time", user.time);
			user.parentInfos = readClazzs(o.optJSONArray("parentInfos"), "家长");
			user.teacherInfos = readClazzs(o.optJSONArray("teacherInfos"), "教师");
			JSONArray circles = o.optJSONArray("loginCircles");
			for (int i = 0; circles != null && i < circles.length(); i++) {
				JSONObject c = circles.getJSONObject(i);
				LoginCircle circle = new LoginCircle();
				circle.groupID = str(c, "groupID", circle.groupID);
				circle.groupName = str(c, "groupName", circle.groupName);
				circle.groupDesc = str(c, "groupDesc", circle.groupDesc);
				circle.groupFlag = str(c, "groupFlag", circle.groupFlag);
				circle.groupArea = str(c, "groupArea", circle.groupArea);
				circle.cretorName = str(c, "cretorName", circle.cretorName);
				circle.groupNum = str(c, "groupNum", circle.groupNum);
				circle.creator = str(c, "creator", circle.creator);
				circle.groupKey = str(c, "groupKey", circle.groupKey);
				circle.groupPic = str(c, "groupPic", circle.groupPic);
				circle.createTime = str(c, "createTime", circle.createTime);
				circle.disflag = str(c, "disflag", circle.disflag);
				circle.shiflag = str(c, "shiflag", circle.shiflag);
				circle.flag1 = str(c, "flag1", circle.flag1);
				circle.flag2 = str(c, "flag2", circle.flag2);
				circle.flag3 = str(c, "flag3", circle.flag3);
				user.loginCircles.add(circle);
			}
			JSONArray functions = o.optJSONArray("functions");
			for (int i = 0; functions != null && i < functions.length(); i++) {
				JSONObject f = functions.getJSONObject(i);
				Function function = new Function();
				function.functionId = str(f, "functionId", function.functionId);
				function.name = str(f, "name", function.name);
				function.desc = str(f, "desc", function.desc);
				function.value = str(f, "value", function.value);
				function.value2 = str(f, "value2", function.value2);
				function.setId = str(f, "setId", function.setId);
				user.functions.add(function);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	/** 用户的基本字段 */
	private static void readUser(JSONObject o, User user) {
		user.userId = str(o, "userId", user.userId);
		user.fullName = str(o, "fullName", user.fullName);
		user.userName = str(o, "userName", user.userName);
		user.userImageUrl = str(o, "userImageUrl", user.userImageUrl);
		user.provinceId = str(o, "provinceId", user.provinceId);
		user.cityId = str(o, "cityId", user.cityId);
		user.districtId = str(o, "districtId", user.districtId);
		user.xxCode = str(o, "xxCode", user.xxCode);
		user.registered = str(o, "registered", user.registered);
	}

	private static ArrayList<Clazz> readClazzs(JSONArray array, String role) throws JSONException {
		ArrayList<Clazz> list = new ArrayList<Clazz>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Clazz clazz = new Clazz();
			clazz.classId = str(o, "classId", clazz.classId);
			clazz.className = str(o, "className", clazz.className);
			clazz.schoolId = str(o, "schoolId", clazz.schoolId);
			clazz.schoolName = str(o, "schoolName", clazz.schoolName);
			clazz.studentId = str(o, "studentId", clazz.studentId);
			clazz.studentName = str(o, "studentName", clazz.studentName);
			clazz.subjectId = str(o, "subjectId", clazz.subjectId);
			clazz.subjectName = str(o, "subjectName", clazz.subjectName);
			clazz.classBlocked = str(o, "classBlocked", clazz.classBlocked);
			clazz.address = str(o, "address", clazz.address);
			clazz.role = role;
			list.add(clazz);
		}
		return list;
	}

	/**
	 * 手机号是否已注册(api/v2/phones/{phone})。
	 * {"registered":"true","existed":"true","userId":"…"} → 这三项; 解析不了时为空。
	 */
	public static HashMap<String, String> getRegisterCertification(String content) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject o = new JSONObject(content);
			map.put("registered", str(o, "registered", ""));
			map.put("existed", str(o, "existed", ""));
			map.put("userId", str(o, "userId", ""));
		} catch (JSONException e) {
			map.clear();
		}
		return map;
	}

	/**
	 * 验证码(api/v2/users/{uid}/phones/{phone}/code)。
	 * {"code":"123456","userId":"…"} → 这两项; 解析不了时为空。
	 */
	public static HashMap<String, String> getRegisterCertificationCode(String content) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject o = new JSONObject(content);
			map.put("code", str(o, "code", ""));
			map.put("userId", str(o, "userId", ""));
		} catch (JSONException e) {
			map.clear();
		}
		return map;
	}

	/**
	 * 省(api/v2/provinces): [{"provinceUuid":"…","provinceName":"…"}…]
	 */
	public static ArrayList<Area> getAreaJson(String content) {
		return readAreas(content, "provinceUuid", "provinceName");
	}

	/**
	 * 市(api/v2/provinces/{p}/cities): [{"cityUuid":"…","cityName":"…"}…]
	 */
	public static ArrayList<Area> getCityJson(String content) {
		return readAreas(content, "cityUuid", "cityName");
	}

	/**
	 * 区(…/cities/{c}/districts): [{"districtUuid":"…","districtName":"…"}…]
	 */
	public static ArrayList<Area> getDistrictsJson(String content) {
		return readAreas(content, "districtUuid", "districtName");
	}

	/** 地区都放在 Area 的 provinceUuid / provinceName 里 */
	private static ArrayList<Area> readAreas(String content, String idKey, String nameKey) {
		ArrayList<Area> list = new ArrayList<Area>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Area area = new Area();
				area.provinceUuid = str(o, idKey, "");
				area.provinceName = str(o, nameKey, "");
				list.add(area);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 用户列表(好友、按 id 查用户):
	 * [{"userId","fullName","userName","userImageUrl","provinceId","cityId","districtId",
	 *   "xxCode","registered"}…]
	 */
	public static ArrayList<User> getContactJson(String content) {
		ArrayList<User> list = new ArrayList<User>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				User user = new User();
				readUser(array.getJSONObject(i), user);
				list.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 积分商品详情(api/v2/scoreshop/scoreProduct/detail/{id}):
	 * {"id","name","price","imgs","desc","tagTxt","property","extraInfo","status","maxCount",
	 *  "remainCount","sumery","isGive"}
	 */
	public static ProductDetail getProductDetail(String content) {
		ProductDetail detail = new ProductDetail();
		try {
			JSONObject o = new JSONObject(content);
			detail.id = str(o, "id", "");
			detail.name = str(o, "name", "");
			detail.price = str(o, "price", "");
			detail.imgs = str(o, "imgs", "");
			detail.desc = str(o, "desc", "");
			detail.tagTxt = str(o, "tagTxt", "");
			detail.property = str(o, "property", "");
			detail.extraInfo = str(o, "extraInfo", "");
			detail.status = str(o, "status", "");
			detail.maxCount = str(o, "maxCount", "");
			detail.remainCount = str(o, "remainCount", "");
			detail.sumery = str(o, "sumery", "");
			detail.isGive = str(o, "isGive", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	/**
	 * 最新版本(api/v2/latestversion):
	 * {"versionNumber":"2.1.3","minVersion":"2.0.0","versionUrl":"…"}; 解析不了时为 null。
	 */
	public static VersionInfo getAppVersion(String content) {
		try {
			JSONObject o = new JSONObject(content);
			VersionInfo info = new VersionInfo();
			info.setVersionNumber(str(o, "versionNumber", ""));
			info.minVersion = str(o, "minVersion", "");
			info.setVersionUrl(str(o, "versionUrl", ""));
			return info;
		} catch (JSONException e) {
			return null;
		}
	}
}
