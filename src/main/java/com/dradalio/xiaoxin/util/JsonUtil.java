/*
 * Sends JSON requests with HttpURLConnection and turns the replies into model objects. Every
 * jsonData* method goes through request, which captures the status and body of one exchange. That
 * pair is then mapped to a single string, by bodyOrStatus or by the method's own rule. The parsers
 * take that string: most catch JSONException and return an empty list or an object with defaults,
 * some return null, and a few let the exception reach the caller. Fields are copied either key by
 * key with str, or by fillFields, which matches JSON keys to public field names through
 * reflection.
 */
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
import com.dradalio.xiaoxin.model.ClazzAll;
import com.dradalio.xiaoxin.model.ClazzTime;
import com.dradalio.xiaoxin.model.Member;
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

	/**
	 * Timeouts in milliseconds: 10 s to connect and 30 s to read; getDataInCourse uses them too.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	/** 一次请求的结果 */
	private static class Reply {
		/**
		 * 0 means no HTTP status was obtained because an IOException occurred; otherwise it is the
		 * server's code.
		 */
		int status;
		/**
		 * Starts as "", so bodyOrStatus and jsonDataPostPay can call length() and trim() without a
		 * null check.
		 */
		String body = "";
	}

	/**
	 * Android throws NetworkOnMainThreadException when this runs on the main thread, so every
	 * jsonData* caller must be on a background thread.
	 */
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
				// The length comes from the UTF-8 bytes, not the characters, because
				// setFixedLengthStreamingMode needs the exact byte count: "你好" is 2 chars but 6
				// bytes.
				byte[] data = json.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			// getResponseCode sends the request if it has not gone yet and blocks until the status
			// line arrives.
			reply.status = conn.getResponseCode();
			// For codes of 400 and above getInputStream throws, so the error body is read instead;
			// getErrorStream can be null when there is no body, which gives "".
			InputStream in = reply.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			reply.body = in == null ? "" : readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException ends here, including one while reading the body after a status has
			// arrived. In every case it becomes status 0 with an empty body, so callers see ""
			// rather than the code.
			reply.status = 0;
			reply.body = "";
		} finally {
			if (conn != null) {
				// Runs on success and on failure, after the body has already been copied into
				// memory.
				conn.disconnect();
			}
		}
		return reply;
	}

	/**
	 * Reads to the end, closes the stream, then decodes all bytes at once as UTF-8, so a
	 * multi-byte character split across two 4096-byte chunks still decodes correctly.
	 */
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
		// Status 0 means no connection and becomes "", which callers can tell apart from any
		// numeric code.
		if (reply.status == 0) {
			return "";
		}
		// Examples: 200 with "[…]" gives "[…]"; 201 or 204 with no body gives "201" or "204"; 500
		// with an error page gives "500", so error bodies never reach the parsers.
		if (reply.status / 100 == 2 && reply.body.length() > 0) {
			return reply.body;
		}
		return String.valueOf(reply.status);
	}

	public static String jsonDataGet(String url, String uid, String token) {
		return bodyOrStatus(request("GET", url, null, uid, token));
	}

	/**
	 * A null json sends the POST with no body and no Content-Type header.
	 */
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
		// Unlike bodyOrStatus, the body is dropped even on success, so a 200 with content still
		// gives "200".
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
		// The body is trimmed and returned only for a non-2xx reply: 400 with " noenough\n" gives
		// "noenough", while a 200 with any body gives "200".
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
		// When the reply is a status code such as "404", or "" for no connection, new JSONArray
		// throws and the JSONException reaches the caller.
		return parseVideos(jsonDataGet(url, null, null));
	}

	/** 注册视频账号(GET url), 返回服务器的内容 */
	public static String jsonData3(String url) {
		return jsonDataGet(url, null, null);
	}

	/** 整个流按 UTF-8 读成字符串(读失败时为已读到的部分), 读完关闭流 */
	public static String convertStreamToString(InputStream is) {
		// Unlike readAll this never throws: on a read error the bytes read so far are decoded and
		// returned.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		try {
			return out.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return out.toString();
		}
	}

	/** 音标或单词发音(GET url), 与 jsonData2 同样的列表 */
	public static ArrayList<Video> jsonData4(String url) throws JSONException {
		return parseVideos(jsonDataGet(url, null, null));
	}

	// 同步课堂的筛选项(assets 中的 smalljson.txt / midjson.txt / highjson.txt):
	// [{"name","nameId","grades":[{"name","nameId","courses":[{"name","nameId","semesters":[{"name","nameId"}]}]}]}]
	public static ArrayList<com.dradalio.xiaoxin.model.Versions> getAsssts(String content) {
		// Each missing grades, courses or semesters array leaves an empty list. The JSONException
		// is caught outside all loops, so versions read before a malformed element stay in the
		// result and the rest are lost.
		ArrayList<com.dradalio.xiaoxin.model.Versions> versions = new ArrayList<com.dradalio.xiaoxin.model.Versions>();
		try {
			JSONArray va = new JSONArray(content);
			for (int i = 0; i < va.length(); i++) {
				JSONObject vo = va.getJSONObject(i);
				com.dradalio.xiaoxin.model.Versions v = new com.dradalio.xiaoxin.model.Versions();
				v.name = vo.optString("name");
				v.nameId = vo.optString("nameId");
				v.grades = new ArrayList<com.dradalio.xiaoxin.model.Grades>();
				JSONArray ga = vo.optJSONArray("grades");
				for (int j = 0; ga != null && j < ga.length(); j++) {
					JSONObject go = ga.getJSONObject(j);
					com.dradalio.xiaoxin.model.Grades g = new com.dradalio.xiaoxin.model.Grades();
					g.name = go.optString("name");
					g.nameId = go.optString("nameId");
					g.courses = new ArrayList<com.dradalio.xiaoxin.model.Courses>();
					JSONArray ca = go.optJSONArray("courses");
					for (int k = 0; ca != null && k < ca.length(); k++) {
						JSONObject co = ca.getJSONObject(k);
						com.dradalio.xiaoxin.model.Courses c = new com.dradalio.xiaoxin.model.Courses();
						c.name = co.optString("name");
						c.nameId = co.optString("nameId");
						c.semesters = new ArrayList<com.dradalio.xiaoxin.model.Semesters>();
						JSONArray sa = co.optJSONArray("semesters");
						for (int m = 0; sa != null && m < sa.length(); m++) {
							com.dradalio.xiaoxin.model.Semesters t = new com.dradalio.xiaoxin.model.Semesters();
							t.name = sa.getJSONObject(m).optString("name");
							t.nameId = sa.getJSONObject(m).optString("nameId");
							c.semesters.add(t);
						}
						g.courses.add(c);
					}
					v.grades.add(g);
				}
				versions.add(v);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return versions;
	}

	/**
	 * Missing keys become "" through optString; the JSONException is not caught, so jsonData2 and
	 * jsonData4 throw on a non-array reply.
	 */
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

	// 视频的播放页(GET 视频地址): {"result":"true","url":"播放页地址"} → 播放页地址; result 不是 "true"(没有激活学习卡)时为 ""
	public static String parseStringTrue(String content) throws JSONException {
		JSONObject o = new JSONObject(content);
		// Only the text "true" passes; a JSON boolean true passes as well, because optString turns
		// it into "true".
		if ("true".equals(o.optString("result"))) {
			return o.optString("url");
		}
		return "";
	}

	/** 字符串字段: 没有或为 null 时用 def */
	private static String str(JSONObject o, String key, String def) {
		// JSON null is handled like a missing key, since optString alone would return the text
		// "null" for it. Other values are turned into text, so {"id":12} gives "12".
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
			// A reply that is not a JSON object, such as the status code "500", gives "".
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
			// The GET runs here on the calling thread; a status-code or empty reply fails to parse
			// and gives "".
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
	 *        "subjectId","subjectName","classBlocked","address","disflag","shiflag"};
	 * parentInfos 里的角色为 "家长", teacherInfos 里的为 "教师"。
	 */
	public static User getLoginJson(String content) {
		User user = new User();
		try {
			// A reply that is not an object leaves a User with only its initial values. A failure
			// partway through keeps everything read before it, e.g. circles parsed before a bad
			// functions entry.
			JSONObject o = new JSONObject(content);
			readUser(o, user);
			// Passing the current field as the default keeps the User's initial value when the key
			// is missing or null.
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
				// Circles and functions are appended to the lists the User already holds, not to
				// new ones.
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
		// Shared by getLoginJson and getContactJson, so both fill these base fields the same way;
		// missing keys keep the User's initial values.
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
			clazz.disflag = str(o, "disflag", clazz.disflag);
			clazz.shiflag = str(o, "shiflag", clazz.shiflag);
			// The role is the caller's argument ("家长" or "教师" from getLoginJson), not a value read
			// from the JSON.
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
			// Only this constructor can throw here, since str never does, so the map holds either
			// all three keys or nothing.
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
				// Cities and districts also land in provinceUuid and provinceName, so callers read
				// the same two fields at every level; missing keys become "".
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
				// Each element goes through readUser only, so tokens, classes, circles and
				// functions are never read here.
				readUser(array.getJSONObject(i), user);
				list.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 按手机号查用户 id(api/v2/users/{uid}/friends/{phone}): {"userId"}
	public static String getUserId(String content) {
		try {
			// A status-code reply such as "404" fails to parse and gives "".
			return str(new JSONObject(content), "userId", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 班级成员(api/v2/classes/{classId}/members):
	// [{"userId","userName","fullName","registered","userImage","role","studentId","studentName","subjectName"}…]
	public static ArrayList<Member> getMemsJson(String content) {
		ArrayList<Member> list = new ArrayList<Member>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Member member = new Member();
				// Missing or null keys keep the Member's initial values, because each field is
				// passed as its own default.
				member.userId = str(o, "userId", member.userId);
				member.userName = str(o, "userName", member.userName);
				member.fullName = str(o, "fullName", member.fullName);
				member.registered = str(o, "registered", member.registered);
				member.userImage = str(o, "userImage", member.userImage);
				member.role = str(o, "role", member.role);
				member.studentId = str(o, "studentId", member.studentId);
				member.studentName = str(o, "studentName", member.studentName);
				member.subjectName = str(o, "subjectName", member.subjectName);
				list.add(member);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 班级动态(api/v2/classes/{classId}/searchevents): {"updateTime","clazzTimeNew":[事件…],"clazzTimeUpdate":[事件…]},
	// 事件 {"eventId","classId","className","userId","fullName","avatar","eventInfo","eventImage","createTime",
	// "deleteTime","isDelete","commentNum","favouriteNum","isFavourite"}
	public static ClazzAll getClassTimeJson(String content) {
		ClazzAll all = new ClazzAll();
		all.clazzTimeNew = new ArrayList<ClazzTime>();
		all.clazzTimeUpdate = new ArrayList<ClazzTime>();
		try {
			JSONObject o = new JSONObject(content);
			// updateTime and each event's createTime default to null rather than "", so an absent
			// time stays null.
			all.updateTime = str(o, "updateTime", null);
			String[] keys = { "clazzTimeNew", "clazzTimeUpdate" };
			// One loop serves both arrays; the key picks the target list, so events from
			// clazzTimeNew never land in clazzTimeUpdate, and a missing array leaves its list
			// empty.
			for (String key : keys) {
				JSONArray array = o.optJSONArray(key);
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject e = array.getJSONObject(i);
					ClazzTime t = new ClazzTime();
					t.eventId = str(e, "eventId", "");
					t.classId = str(e, "classId", "");
					t.className = str(e, "className", "");
					t.userId = str(e, "userId", "");
					t.fullName = str(e, "fullName", "");
					t.avatar = str(e, "avatar", "");
					t.eventInfo = str(e, "eventInfo", "");
					t.eventImage = str(e, "eventImage", "");
					t.createTime = str(e, "createTime", null);
					t.deleteTime = str(e, "deleteTime", "");
					t.isDelete = str(e, "isDelete", "");
					// The counts default to "0" so that a missing count still reads as a number.
					t.commentNum = str(e, "commentNum", "0");
					t.favouriteNum = str(e, "favouriteNum", "0");
					t.isFavourite = str(e, "isFavourite", "");
					(key.equals("clazzTimeNew") ? all.clazzTimeNew : all.clazzTimeUpdate).add(t);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return all;
	}

	/**
	 * 积分商品详情(api/v2/scoreshop/scoreProduct/detail/{id}):
	 * {"id","name","price","imgs","desc","tagTxt","property"("颜色:红,蓝;…"),"extraInfo","status","maxCount",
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
			// 第一项配置 "名称:值1,值2" 给购买页: propertyName 和 propertyValues(String[])
			String[] first = detail.property.split(";")[0].split(":", 2);
			// Example: "颜色:红,蓝;尺寸:大" gives propertyName "颜色" and values {"红","蓝"}; only the group
			// before the first ';' is used, and limit 2 keeps any later ':' inside the values. An
			// empty property gives name "" and an empty array, because "".split(";") is {""}.
			detail.property1.put("propertyName", first[0]);
			detail.property1.put("propertyValues", first.length > 1 ? first[1].split(",") : new String[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return detail;
	}

	// 优惠码(POST api/v2/coupon/getCoupons/{code}): {"hasUsed","flag","money"}; 不是这样的内容(如状态码)时为 null
	public static com.dradalio.xiaoxin.model.YhCode getCodeCertification(String content) {
		try {
			JSONObject o = new JSONObject(content);
			// Any JSON object gives a YhCode, even one without these keys (all ""); only a
			// non-object reply such as a status code gives null.
			com.dradalio.xiaoxin.model.YhCode code = new com.dradalio.xiaoxin.model.YhCode();
			code.hasUsed = str(o, "hasUsed", "");
			code.flag = str(o, "flag", "");
			code.money = str(o, "money", "");
			return code;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 走失儿童(api/v2/users/{uid}/searchMissingSafe):
	 * [{"id","code","userId","childName","childAge","childSex","picUrl":"a.jpg;b.jpg","address",
	 *   "provinceId","cityId","areaId","pId","contacts","phone","content","type","status",
	 *   "missingTime","createTime","updateTime"}…]
	 */
	public static ArrayList<com.dradalio.xiaoxin.model.LostInfo> getLostChildern(String content) {
		ArrayList<com.dradalio.xiaoxin.model.LostInfo> list = new ArrayList<com.dradalio.xiaoxin.model.LostInfo>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				com.dradalio.xiaoxin.model.LostInfo info = new com.dradalio.xiaoxin.model.LostInfo();
				info.id = str(o, "id", "");
				info.code = str(o, "code", "");
				info.userId = str(o, "userId", "");
				info.childName = str(o, "childName", "");
				info.childAge = str(o, "childAge", "");
				info.childSex = str(o, "childSex", "");
				// picUrl stays one ';'-separated string; it is not split here.
				info.picUrl = str(o, "picUrl", "");
				info.address = str(o, "address", "");
				info.provinceId = str(o, "provinceId", "");
				info.cityId = str(o, "cityId", "");
				info.areaId = str(o, "areaId", "");
				info.pId = str(o, "pId", "");
				info.contacts = str(o, "contacts", "");
				info.phone = str(o, "phone", "");
				info.content = str(o, "content", "");
				info.type = str(o, "type", "");
				info.status = str(o, "status", "");
				info.missingTime = str(o, "missingTime", "");
				info.createTime = str(o, "createTime", "");
				info.updateTime = str(o, "updateTime", "");
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 最新版本(api/v2/latestversion):
	 * {"versionNumber":"2.1.3","minVersion":"2.0.0","versionUrl":"…"}; 解析不了时为 null。
	 */
	public static VersionInfo getAppVersion(String content) {
		try {
			JSONObject o = new JSONObject(content);
			VersionInfo info = new VersionInfo();
			// The version strings are copied as given; versionNumber and minVersion are not
			// compared here.
			info.setVersionNumber(str(o, "versionNumber", ""));
			info.minVersion = str(o, "minVersion", "");
			info.setVersionUrl(str(o, "versionUrl", ""));
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 账户是否可用(未冻结)(GET ChengLongApi + api/v2/account/isAvailable): {"isAvailable":true}。
	 * 返回 "true" 或 "false"; 失败时为状态码的数字("" 为连不上)。
	 */
	public static String getIsAvailable(android.content.Context context) {
		// The request runs on the calling thread, with the stored uid and token sent as headers.
		String content = jsonDataGet(com.dradalio.xiaoxin.config.Global.ChengLongApi
				+ "api/v2/account/isAvailable", UserPreference.getInstance(context).getUid(),
				UserPreference.getInstance(context).getToken());
		// A numeric reply is a status code from bodyOrStatus and is passed back unchanged;
		// TextUtils.isDigitsOnly("") is true, so the no-connection "" is passed back too.
		if (android.text.TextUtils.isDigitsOnly(content)) {
			return content;
		}
		try {
			// getBoolean throws when the key is missing or its value can't be read as a boolean,
			// which ends in "false"; {"isAvailable":true} gives "true".
			return String.valueOf(new JSONObject(content).getBoolean("isAvailable"));
		} catch (JSONException e) {
			e.printStackTrace();
			return "false";
		}
	}

	/**
	 * 账户明细(api/v2/account/userCashDetail/{start}/{limit}):
	 * {"details":[{"id","money"(数),"type"(数),"typeName","createTime","status"(数),"bonusName"}…]}
	 */
	public static ArrayList<com.dradalio.xiaoxin.model.AccountDetail> getAccountDetail(String content) {
		ArrayList<com.dradalio.xiaoxin.model.AccountDetail> list = new ArrayList<com.dradalio.xiaoxin.model.AccountDetail>();
		try {
			// getJSONArray throws when "details" is missing, and so does a status-code reply, so
			// either gives an empty list; items read before a bad element are kept.
			JSONArray array = new JSONObject(content).getJSONArray("details");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				com.dradalio.xiaoxin.model.AccountDetail d = new com.dradalio.xiaoxin.model.AccountDetail();
				d.id = str(o, "id", "");
				// Numeric fields use optDouble and optInt, so a missing or non-numeric value
				// becomes 0.
				d.money = o.optDouble("money", 0);
				d.type = o.optInt("type", 0);
				d.typeName = str(o, "typeName", "");
				d.createTime = str(o, "createTime", "");
				d.status = o.optInt("status", 0);
				d.bonusName = str(o, "bonusName", "");
				list.add(d);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 积分商城的商品(POST api/v2/scoreshop/products, searchParams.type 为 1 勋章、0 商品):
	 * {"products":[{"id","name","price"(数),"imgs"(";"分隔),"isGive"("Y"/"N"),"tagTxt","sellCount"(数),
	 *   "remainCount"(数, -1 不限),"status"(数),"bonusPrice"(数)}…]}; 每件的 type 取参数 type。
	 */
	public static ArrayList<com.dradalio.xiaoxin.model.Goods> getGoods(String content, int type) {
		ArrayList<com.dradalio.xiaoxin.model.Goods> list = new ArrayList<com.dradalio.xiaoxin.model.Goods>();
		try {
			JSONArray array = new JSONObject(content).getJSONArray("products");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				com.dradalio.xiaoxin.model.Goods g = new com.dradalio.xiaoxin.model.Goods();
				g.id = str(o, "id", "");
				g.name = str(o, "name", "");
				// optInt cuts a fractional value toward zero, e.g. 12.9 becomes 12; missing values
				// become 0.
				g.price = o.optInt("price", 0);
				g.imgs = str(o, "imgs", "");
				g.isGive = str(o, "isGive", "");
				g.tagTxt = str(o, "tagTxt", "");
				g.sellCount = o.optInt("sellCount", 0);
				g.remainCount = o.optInt("remainCount", 0);
				g.status = o.optInt("status", 0);
				g.bonusPrice = o.optInt("bonusPrice", 0);
				// type is not in the JSON: it is the caller's argument, so one call tags every
				// item alike.
				g.type = type;
				list.add(g);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 红包(api/v2/account/userBonus/{type}/{start}/{limit}):
	 * [{"id","userId","name","code","title","desc","desc1","xunzhId","type","status","url","msg",
	 *   "price","validTime","accessTime","useTime","productId"}…] (都是字符串)
	 */
	public static ArrayList<com.dradalio.xiaoxin.model.RedPackage> getRedPackage(String content) {
		ArrayList<com.dradalio.xiaoxin.model.RedPackage> list = new ArrayList<com.dradalio.xiaoxin.model.RedPackage>();
		try {
			// Unlike getAccountDetail this reply is a bare array, and every field, price included,
			// is kept as a string.
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				com.dradalio.xiaoxin.model.RedPackage r = new com.dradalio.xiaoxin.model.RedPackage();
				r.id = str(o, "id", "");
				r.userId = str(o, "userId", "");
				r.name = str(o, "name", "");
				r.code = str(o, "code", "");
				r.title = str(o, "title", "");
				r.desc = str(o, "desc", "");
				r.desc1 = str(o, "desc1", "");
				r.xunzhId = str(o, "xunzhId", "");
				r.type = str(o, "type", "");
				r.status = str(o, "status", "");
				r.url = str(o, "url", "");
				r.msg = str(o, "msg", "");
				r.price = str(o, "price", "");
				r.validTime = str(o, "validTime", "");
				r.accessTime = str(o, "accessTime", "");
				r.useTime = str(o, "useTime", "");
				r.productId = str(o, "productId", "");
				list.add(r);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 圈子/话题的一项(各字段同 CircleAndTopicModel 的字段名, 都是字符串; "isCreate" 为是否已加入, "create" 为是否是创建者, 布尔)
	private static com.dradalio.xiaoxin.cricle.CircleAndTopicModel readCircleModel(JSONObject o) {
		com.dradalio.xiaoxin.cricle.CircleAndTopicModel m = new com.dradalio.xiaoxin.cricle.CircleAndTopicModel();
		// Each default is the model's own initial value, so keys an endpoint does not send leave
		// those fields unchanged.
		m.hotNum = str(o, "hotNum", m.hotNum);
		m.img = str(o, "img", m.img);
		m.id = str(o, "id", m.id);
		m.isLove = str(o, "isLove", m.isLove);
		m.groupName = str(o, "groupName", m.groupName);
		m.groupDesc = str(o, "groupDesc", m.groupDesc);
		m.groupKey = str(o, "groupKey", m.groupKey);
		m.groupPic = str(o, "groupPic", m.groupPic);
		m.groupFlag = str(o, "groupFlag", m.groupFlag);
		m.createTime = str(o, "createTime", m.createTime);
		m.creator = str(o, "creator", m.creator);
		m.groupNum = str(o, "groupNum", m.groupNum);
		m.groupArea = str(o, "groupArea", m.groupArea);
		m.status = str(o, "status", m.status);
		m.publisher = str(o, "publisher", m.publisher);
		m.topicName = str(o, "topicName", m.topicName);
		m.topicDesc = str(o, "topicDesc", m.topicDesc);
		m.topicFlag = str(o, "topicFlag", m.topicFlag);
		m.reportNum = str(o, "reportNum", m.reportNum);
		m.responseNum = str(o, "responseNum", m.responseNum);
		m.praiseNum = str(o, "praiseNum", m.praiseNum);
		m.shareNum = str(o, "shareNum", m.shareNum);
		m.url = str(o, "url", m.url);
		m.topicPic = str(o, "topicPic", m.topicPic);
		m.slat = str(o, "slat", m.slat);
		m.slng = str(o, "slng", m.slng);
		m.groupID = str(o, "groupID", m.groupID);
		m.topicID = str(o, "topicID", m.topicID);
		m.commentID = str(o, "commentID", m.commentID);
		m.userID = str(o, "userID", m.userID);
		// Read with optBoolean: a missing key, or a value that is neither a boolean nor
		// "true"/"false" text, gives false.
		m.isCreate = o.optBoolean("isCreate", false);
		m.create = o.optBoolean("create", false);
		return m;
	}

	private static ArrayList<com.dradalio.xiaoxin.cricle.CircleAndTopicModel> readCircleModels(JSONArray array) throws JSONException {
		ArrayList<com.dradalio.xiaoxin.cricle.CircleAndTopicModel> list = new ArrayList<com.dradalio.xiaoxin.cricle.CircleAndTopicModel>();
		// A null array, as optJSONArray returns for a missing key, gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(readCircleModel(array.getJSONObject(i)));
		}
		return list;
	}

	// 圈子或话题列表(api/v2/groups/hot, groups/near, groups/mygroup, topics/{groupId}, topics/my): [{圈子/话题的一项}…]
	public static ArrayList<com.dradalio.xiaoxin.cricle.CircleAndTopicModel> getCircleAndTopicModelList(String content) {
		try {
			return readCircleModels(new JSONArray(content));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new ArrayList<com.dradalio.xiaoxin.cricle.CircleAndTopicModel>();
	}

	// 一个话题(api/v2/topics/my/{topicID}): {圈子/话题的一项}
	public static com.dradalio.xiaoxin.cricle.CircleAndTopicModel getCircleAndTopicModel(String content) {
		try {
			return readCircleModel(new JSONObject(content));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A non-object reply gives a model holding only its initial values, never null.
		return new com.dradalio.xiaoxin.cricle.CircleAndTopicModel();
	}

	// 搜圈子和话题(api/v2/groups/search): {"group":[{圈子/话题的一项}…],"topic":[{圈子/话题的一项}…]}
	public static HashMap<String, ArrayList<com.dradalio.xiaoxin.cricle.CircleAndTopicModel>> getCircleToicSearchResult(String content) {
		HashMap<String, ArrayList<com.dradalio.xiaoxin.cricle.CircleAndTopicModel>> map = new HashMap<String, ArrayList<com.dradalio.xiaoxin.cricle.CircleAndTopicModel>>();
		// Both keys are filled with empty lists first, so callers always find "group" and "topic",
		// even when parsing fails.
		map.put("group", new ArrayList<com.dradalio.xiaoxin.cricle.CircleAndTopicModel>());
		map.put("topic", new ArrayList<com.dradalio.xiaoxin.cricle.CircleAndTopicModel>());
		try {
			JSONObject o = new JSONObject(content);
			map.put("group", readCircleModels(o.optJSONArray("group")));
			// If "group" parses but "topic" contains a bad element, the group list stays in the
			// map and topic stays empty.
			map.put("topic", readCircleModels(o.optJSONArray("topic")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	// 搜索结果翻页(api/v2/groups/search): 同 getCircleToicSearchResult, {"group":[…],"topic":[…]}
	public static HashMap<String, Object> getCircleSearchResult(String content) {
		// A shallow copy: the lists in the returned map are the same objects as in
		// getCircleToicSearchResult's map.
		return new HashMap<String, Object>(getCircleToicSearchResult(content));
	}

	// 把 JSON 对象里与 target 的公有字段同名的值填进去(String、boolean、int 字段)
	private static void fillFields(Object target, JSONObject o) {
		// getFields lists only public fields, inherited ones included, so private and protected
		// fields are never set.
		for (java.lang.reflect.Field f : target.getClass().getFields()) {
			// Static fields, missing keys and JSON null are skipped, so the field keeps its
			// current value.
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || !o.has(f.getName()) || o.isNull(f.getName())) {
				continue;
			}
			try {
				if (f.getType() == String.class) {
					// optString turns numbers and booleans into text, e.g. {"commentNum":5} fills
					// a String field with "5".
					f.set(target, o.optString(f.getName()));
				} else if (f.getType() == boolean.class) {
					f.setBoolean(target, o.optBoolean(f.getName()));
				} else if (f.getType() == int.class) {
					// A non-numeric value gives 0 here; fields of any other type, such as long,
					// double, lists or objects, are left untouched.
					f.setInt(target, o.optInt(f.getName()));
				}
			} catch (IllegalAccessException e) {
				// Thrown, for example, for a final field; that field is skipped and the rest are
				// still filled.
				e.printStackTrace();
			}
		}
	}

	// 话题的评论(api/v2/comments/searchByTopic): [{"data":{评论},"arrayData":[{回复}…]}…], 评论和回复的键同 CircleTopicInfoCommentModel 的字段名
	public static ArrayList<com.dradalio.xiaoxin.cricle.CircleTopicInfoCommentListModel> getCircleCommentInfo(String content) {
		ArrayList<com.dradalio.xiaoxin.cricle.CircleTopicInfoCommentListModel> list = new ArrayList<com.dradalio.xiaoxin.cricle.CircleTopicInfoCommentListModel>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				com.dradalio.xiaoxin.cricle.CircleTopicInfoCommentListModel item = new com.dradalio.xiaoxin.cricle.CircleTopicInfoCommentListModel();
				JSONObject data = o.optJSONObject("data");
				if (data != null) {
					// The comment is written into the item's existing data object rather than into
					// a new one.
					fillFields(item.data, data);
				}
				JSONArray replies = o.optJSONArray("arrayData");
				for (int j = 0; replies != null && j < replies.length(); j++) {
					com.dradalio.xiaoxin.cricle.CircleTopicInfoCommentModel reply = new com.dradalio.xiaoxin.cricle.CircleTopicInfoCommentModel();
					fillFields(reply, replies.getJSONObject(j));
					item.arrayData.add(reply);
				}
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 发表评论(POST api/v2/comments): {"commentID"}
	public static String getCommentId(String content) {
		try {
			return str(new JSONObject(content), "commentID", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 创建圈子的标签(api/v2/groups/tags): ["标签名"…]
	public static ArrayList<com.dradalio.xiaoxin.cricle.CircleCreateTypeModel> getCircleCreateType(String content) {
		ArrayList<com.dradalio.xiaoxin.cricle.CircleCreateTypeModel> list = new ArrayList<com.dradalio.xiaoxin.cricle.CircleCreateTypeModel>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.cricle.CircleCreateTypeModel m = new com.dradalio.xiaoxin.cricle.CircleCreateTypeModel();
				// Each tag becomes the title1 of a new model; a non-string element is turned into
				// its text.
				m.title1 = array.getString(i);
				list.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 创建圈子(POST api/v2/groups): {"groupID"}
	public static String getGroupID(String content) {
		try {
			return str(new JSONObject(content), "groupID", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 圈子成员(api/v2/groups/member/limit/{id}): [{"id","userID","userName","userPhone","commentID","createTime",…同 CircleMems 的字段名}…]
	public static ArrayList<com.dradalio.xiaoxin.model.CircleMems> getCircleMems(String content) {
		ArrayList<com.dradalio.xiaoxin.model.CircleMems> list = new ArrayList<com.dradalio.xiaoxin.model.CircleMems>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.CircleMems m = new com.dradalio.xiaoxin.model.CircleMems();
				fillFields(m, array.getJSONObject(i));
				list.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 圈子介绍(POST api/v2/groups/{groupId}): {"s_group_name","s_creator","creatorName","s_group_pic","s_group_desc","s_group_area","s_group_num","s_create_time","create",…同 GroupIntroduce 的字段名}
	public static com.dradalio.xiaoxin.model.GroupIntroduce getGroupInfo(String content) {
		com.dradalio.xiaoxin.model.GroupIntroduce info = new com.dradalio.xiaoxin.model.GroupIntroduce();
		try {
			// Keys such as "s_group_name" fill fields of exactly that name, so a field whose name
			// does not match a key is simply left unset, with no error.
			fillFields(info, new JSONObject(content));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	// 上传文件(Global.requestURL, 表单 myFile): {"fileUrl","bigUrl"}; 这里取 fileUrl
	public static String getFileUrl1(String content) {
		try {
			return str(new JSONObject(content), "fileUrl", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 上传文件(Global.requestURL, 表单 myFile): {"fileUrl","bigUrl"}; 这里取 bigUrl (同 CSBService.getFileUrl2)
	public static String getFileUrlBig(String content) {
		try {
			return str(new JSONObject(content), "bigUrl", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 银行卡(GET api/v2/account/bankCards):
	 * {"bankCards":[{"id","bankId","cardNo","bankName","bankImg"}…]}
	 */
	public static ArrayList<com.dradalio.xiaoxin.model.BankCard> getBankCard(String content) {
		ArrayList<com.dradalio.xiaoxin.model.BankCard> list = new ArrayList<com.dradalio.xiaoxin.model.BankCard>();
		try {
			// A reply without "bankCards", or a status-code reply, gives an empty list.
			JSONArray array = new JSONObject(content).getJSONArray("bankCards");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				com.dradalio.xiaoxin.model.BankCard card = new com.dradalio.xiaoxin.model.BankCard();
				card.id = str(o, "id", "");
				card.bankId = str(o, "bankId", "");
				card.cardNo = str(o, "cardNo", "");
				card.bankName = str(o, "bankName", "");
				card.bankImg = str(o, "bankImg", "");
				list.add(card);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 选择赠送的好友(POST api/v2/users/{uid}/searchFriends): 与 getContactJson 相同的用户列表。
	 */
	public static ArrayList<User> getFriends(String content) {
		return getContactJson(content);
	}

	/**
	 * 我的礼物(GET api/v2/scoreshop/userGifts/{start}/{limit}/{30001|30002|30003}):
	 * {"gifts":[{"id","productId","productName","productPrice"(数),"productImgs","count"(数),"type"(数),
	 *   "isGive","isSell","createTime","accessUserName","sendUserName","status"(数)}…]}
	 */
	public static ArrayList<com.dradalio.xiaoxin.model.Gift> getMyGift(String content) {
		ArrayList<com.dradalio.xiaoxin.model.Gift> list = new ArrayList<com.dradalio.xiaoxin.model.Gift>();
		try {
			// A reply without "gifts" gives an empty list; productPrice, count, type and status
			// become 0 when missing.
			JSONArray array = new JSONObject(content).getJSONArray("gifts");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				com.dradalio.xiaoxin.model.Gift g = new com.dradalio.xiaoxin.model.Gift();
				g.id = str(o, "id", "");
				g.productId = str(o, "productId", "");
				g.productName = str(o, "productName", "");
				g.productPrice = o.optInt("productPrice", 0);
				g.productImgs = str(o, "productImgs", "");
				g.count = o.optInt("count", 0);
				g.type = o.optInt("type", 0);
				g.isGive = str(o, "isGive", "");
				g.isSell = str(o, "isSell", "");
				g.createTime = str(o, "createTime", "");
				g.accessUserName = str(o, "accessUserName", "");
				g.sendUserName = str(o, "sendUserName", "");
				g.status = o.optInt("status", 0);
				list.add(g);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 积分明细(GET api/v2/account/userScoreDetail/{start}/{limit}):
	 * {"scores":[{"id","type"(数),"point"(数),"createTime","desc"}…]}
	 */
	public static ArrayList<com.dradalio.xiaoxin.model.Score> getScore(String content) {
		ArrayList<com.dradalio.xiaoxin.model.Score> list = new ArrayList<com.dradalio.xiaoxin.model.Score>();
		try {
			JSONArray array = new JSONObject(content).getJSONArray("scores");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				com.dradalio.xiaoxin.model.Score s = new com.dradalio.xiaoxin.model.Score();
				s.id = str(o, "id", "");
				s.type = o.optInt("type", 0);
				s.point = o.optInt("point", 0);
				s.createTime = str(o, "createTime", "");
				s.desc = str(o, "desc", "");
				list.add(s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static ArrayList<com.dradalio.xiaoxin.model.FriendsCricleListUser> readEvents(JSONArray array) throws JSONException {
		ArrayList<com.dradalio.xiaoxin.model.FriendsCricleListUser> list = new ArrayList<com.dradalio.xiaoxin.model.FriendsCricleListUser>();
		for (int i = 0; array != null && i < array.length(); i++) {
			com.dradalio.xiaoxin.model.FriendsCricleListUser u = new com.dradalio.xiaoxin.model.FriendsCricleListUser();
			fillFields(u, array.getJSONObject(i));
			list.add(u);
		}
		return list;
	}

	// 朋友圈动态(api/v2/users/{uid}/searchEvents): {"eventList":[动态…],"changeList":[动态…],"backImgUrl","updateTime"},
	// 动态的键同 FriendsCricleListUser 的字段名; saveTime 为 true 时记下 updateTime, 下次请求时带上
	public static com.dradalio.xiaoxin.model.FriendsCricleDynamicList getJsonDynamicLists(String content, android.content.Context context, boolean saveTime) {
		com.dradalio.xiaoxin.model.FriendsCricleDynamicList lists = new com.dradalio.xiaoxin.model.FriendsCricleDynamicList();
		// The lists start empty, so a failed parse still returns non-null lists, and backImgUrl
		// keeps its initial value.
		lists.eventList = new ArrayList<com.dradalio.xiaoxin.model.FriendsCricleListUser>();
		lists.changeList = new ArrayList<com.dradalio.xiaoxin.model.FriendsCricleListUser>();
		try {
			JSONObject o = new JSONObject(content);
			lists.eventList = readEvents(o.optJSONArray("eventList"));
			lists.changeList = readEvents(o.optJSONArray("changeList"));
			lists.backImgUrl = str(o, "backImgUrl", "");
			// has() is also true for "updateTime":null; str then maps the null to "", and "" is
			// what gets stored.
			if (saveTime && o.has("updateTime")) {
				UserPreference.getInstance(context).storeFriendsCircleUpdateTime(str(o, "updateTime", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}

	private static ArrayList<com.dradalio.xiaoxin.model.DynamicComment> readDynamicComments(JSONArray array) throws JSONException {
		ArrayList<com.dradalio.xiaoxin.model.DynamicComment> list = new ArrayList<com.dradalio.xiaoxin.model.DynamicComment>();
		for (int i = 0; array != null && i < array.length(); i++) {
			com.dradalio.xiaoxin.model.DynamicComment c = new com.dradalio.xiaoxin.model.DynamicComment();
			fillFields(c, array.getJSONObject(i));
			list.add(c);
		}
		return list;
	}

	// 动态详情(api/v2/users/{uid}/events/{id}): {"isFavourite","commentList":[评论…],"izantList":[点赞…]}, 评论和点赞的键同 DynamicComment 的字段名
	public static com.dradalio.xiaoxin.model.DynamicDetails getDynamicDetails(String content) {
		com.dradalio.xiaoxin.model.DynamicDetails details = new com.dradalio.xiaoxin.model.DynamicDetails();
		details.commentList = new ArrayList<com.dradalio.xiaoxin.model.DynamicComment>();
		details.izantList = new ArrayList<com.dradalio.xiaoxin.model.DynamicComment>();
		try {
			JSONObject o = new JSONObject(content);
			details.isFavourite = str(o, "isFavourite", "");
			details.commentList = readDynamicComments(o.optJSONArray("commentList"));
			details.izantList = readDynamicComments(o.optJSONArray("izantList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return details;
	}

	// 签到信息(api/v2/pointdetail/search): {"continuedays":"1,2,3,5,7","continuecount","totalcount","continuescore":"1,2,3,4,5",
	// "totalscore","basicscore","operFlag":"0"(可签到),"sday","smonth","sweekday","syear","totaldays"}; 解析不了时为 null
	public static com.dradalio.xiaoxin.model.SignIn getSignIn(String content) {
		try {
			com.dradalio.xiaoxin.model.SignIn signIn = new com.dradalio.xiaoxin.model.SignIn();
			// Any JSON object gives a SignIn, even one with none of the keys; only a non-object
			// reply gives null.
			fillFields(signIn, new JSONObject(content));
			return signIn;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 考勤记录(api/v2/users/{uid}/searchCardCheckInfo): [{"id","cardId","cardDesc","creator","descType","time":"yyyy-MM-dd HH:mm:ss","type":"1"进校,"userId"}…]
	public static ArrayList<com.dradalio.xiaoxin.model.Attendance> getAttendances(String content) {
		ArrayList<com.dradalio.xiaoxin.model.Attendance> list = new ArrayList<com.dradalio.xiaoxin.model.Attendance>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.Attendance a = new com.dradalio.xiaoxin.model.Attendance();
				fillFields(a, array.getJSONObject(i));
				list.add(a);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 一次考试的成绩(api/v2/score/getScoreDetail, getScore): {"s_exam_type","s_exam_time":"yyyy-MM-dd…","s_ave_score","s_high_score",
	// "s_total_score","s_rank","stunum","s_class_uuid","list":[{"subject","s_score","s_ave_score","s_high_score","s_rank"}…]}
	public static com.dradalio.xiaoxin.model.Exam getExam(String content) {
		com.dradalio.xiaoxin.model.Exam exam = new com.dradalio.xiaoxin.model.Exam();
		try {
			JSONObject o = new JSONObject(content);
			// The top level and each subject are both Exam objects, so one set of field names
			// serves both; a subject's own list is never filled.
			fillFields(exam, o);
			JSONArray array = o.optJSONArray("list");
			for (int i = 0; array != null && i < array.length(); i++) {
				com.dradalio.xiaoxin.model.Exam subject = new com.dradalio.xiaoxin.model.Exam();
				fillFields(subject, array.getJSONObject(i));
				exam.list.add(subject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exam;
	}

	// 考试类型的显示名: 代码 "1" 月考, "2" 期中考试, "3" 期末考试; 其他(已是名称)原样返回
	public static String getExamType(String type) {
		// Example: "2" gives "期中考试", "期末考试" comes back unchanged, and null gives "".
		if ("1".equals(type)) {
			return "月考";
		} else if ("2".equals(type)) {
			return "期中考试";
		} else if ("3".equals(type)) {
			return "期末考试";
		}
		return type == null ? "" : type;
	}

	// 家庭作业(api/v2/classes/searchhomeworks2): [{"hwUid","hwUuid","hwCode","hwInfo","hwPic":"a.jpg;b.jpg","hwArea","hwAddTime",
	// "hwHeadImg","hwHeader","hwTeacherName","hwClassName","ClassId","studentId","studentName","finishType","subjectId","subjectName",
	// "teacherId","creator","isSystem","type","title"}…] (键同 ClazzDyna 的字段名)
	public static ArrayList<com.dradalio.xiaoxin.model.ClazzDyna> parseClazzsList(String content) {
		ArrayList<com.dradalio.xiaoxin.model.ClazzDyna> list = new ArrayList<com.dradalio.xiaoxin.model.ClazzDyna>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.ClazzDyna d = new com.dradalio.xiaoxin.model.ClazzDyna();
				fillFields(d, array.getJSONObject(i));
				list.add(d);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 班级通知(api/v2/classes/searchnotices2): [{"noticId","classId","noticClassName","noticContent","noticPicImg":"a.jpg;b.jpg",
	// "noticCreateTime","noticUserId","noticUserImg","noticTeacherName","noticType","noticStatus","type","title"}…] (键同 ClazzDyna 的字段名)
	public static ArrayList<com.dradalio.xiaoxin.model.ClazzDyna> parseNoticeList(String content) {
		// Both lists go through parseClazzsList, and fillFields fills whichever ClazzDyna fields
		// have matching keys.
		return parseClazzsList(content);
	}

	// 新闻、校园资讯、系统通知(api/v2/schools/searchnews): [{"newsCode","newsTitle","newsTime","schoolName","desc","picUrl","picUrl2","url"}…]
	public static ArrayList<com.dradalio.xiaoxin.model.News> getNewsJson(String content) {
		ArrayList<com.dradalio.xiaoxin.model.News> list = new ArrayList<com.dradalio.xiaoxin.model.News>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.News news = new com.dradalio.xiaoxin.model.News();
				fillFields(news, array.getJSONObject(i));
				list.add(news);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 一个问题及回答(问答页面): {"title","username","contents","photourl","url","answers":[{"anwsername","contents","photourl"}…]}
	public static com.dradalio.xiaoxin.model.Questions parseQuestions(String content) throws JSONException {
		JSONObject o = new JSONObject(content);
		com.dradalio.xiaoxin.model.Questions q = new com.dradalio.xiaoxin.model.Questions();
		fillFields(q, o);
		// answers is always a new list, empty when the key is missing; unlike most parsers here, a
		// parse error reaches the caller.
		q.answers = new ArrayList<com.dradalio.xiaoxin.model.Answer>();
		JSONArray array = o.optJSONArray("answers");
		for (int i = 0; array != null && i < array.length(); i++) {
			com.dradalio.xiaoxin.model.Answer a = new com.dradalio.xiaoxin.model.Answer();
			fillFields(a, array.getJSONObject(i));
			q.answers.add(a);
		}
		return q;
	}

	// 问答列表(MyProxiaoxin.php?t1=科目): [{"title","username","contents","photourl","url"}…]
	public static ArrayList<com.dradalio.xiaoxin.model.Questions> parseQuestionsList(String content) throws JSONException {
		ArrayList<com.dradalio.xiaoxin.model.Questions> list = new ArrayList<com.dradalio.xiaoxin.model.Questions>();
		// No catch here: a reply that is not an array, such as a status code, throws to the
		// caller.
		JSONArray array = new JSONArray(content);
		for (int i = 0; i < array.length(); i++) {
			com.dradalio.xiaoxin.model.Questions q = new com.dradalio.xiaoxin.model.Questions();
			fillFields(q, array.getJSONObject(i));
			list.add(q);
		}
		return list;
	}

	// 线索、评论(api/v2/users/{uid}/searchMissingSafe 的 type 2/3/4): 同 getLostChildern 再加 "userImg","userName"
	public static ArrayList<com.dradalio.xiaoxin.model.Clue> getLostClue(String content) {
		ArrayList<com.dradalio.xiaoxin.model.Clue> list = new ArrayList<com.dradalio.xiaoxin.model.Clue>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.Clue clue = new com.dradalio.xiaoxin.model.Clue();
				// Clue's extra userImg and userName are filled whenever those keys are present,
				// since fillFields maps by name.
				fillFields(clue, array.getJSONObject(i));
				list.add(clue);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 附近商家(在调用线程里 POST api/v2/shops/searchShops {provinceId,cityId,areaId}|{keys}): [{"p_id","s_name","s_address","s_desc","s_top_pic",…}…], 键同 BiddingRank 的字段名; 回复不是列表时为 null
	public static ArrayList<com.dradalio.xiaoxin.model.BiddingRank> getBiddingRank(String url, String json, String token, String uid) {
		try {
			// The parameter order differs from jsonDataPost: this method takes (url, json, token,
			// uid) and passes them on as (json, url, uid, token).
			JSONArray array = new JSONArray(jsonDataPost(json, url, uid, token));
			// The list is created only after the reply parses as an array, so a status-code or
			// empty reply gives null rather than an empty list.
			ArrayList<com.dradalio.xiaoxin.model.BiddingRank> list = new ArrayList<com.dradalio.xiaoxin.model.BiddingRank>();
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.BiddingRank rank = new com.dradalio.xiaoxin.model.BiddingRank();
				fillFields(rank, array.getJSONObject(i));
				list.add(rank);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 商家详情(在调用线程里 POST api/v2/shops/clickShoperDetails {shoperId,userId}): {"p_id","s_name","s_desc","s_pic","s_phone","s_tel","s_user_name","s_address",…}, 键同 BiddingRank 的字段名; 回复不是对象时为 null
	public static com.dradalio.xiaoxin.model.BiddingRank getBiddingRankDesc(String url, String json, String token, String uid) {
		try {
			JSONObject o = new JSONObject(jsonDataPost(json, url, uid, token));
			com.dradalio.xiaoxin.model.BiddingRank rank = new com.dradalio.xiaoxin.model.BiddingRank();
			fillFields(rank, o);
			return rank;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 学习卡和同步课堂的网页接口(在调用线程里; 有参数时以表单 POST, 没有时 GET; cookieStore 为 null 时新建, 带着会话的 cookie):
	// {"content": 回复的内容(失败时为状态码的数字, 连不上为 ""), "CookieStore": 这次用的 cookieStore}
	public static HashMap<String, Object> getDataInCourse(String url, HashMap<String, String> params, org.apache.http.client.CookieStore cookieStore) {
		// Passing in the store from the previous result keeps session cookies across calls; a new
		// store starts a fresh session.
		if (cookieStore == null) {
			cookieStore = new org.apache.http.impl.client.BasicCookieStore();
		}
		String content = "";
		// A new client is made for each call and shut down in finally; the cookies outlive it in
		// the store, not in the client.
		org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
		org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), READ_TIMEOUT);
		client.setCookieStore(cookieStore);
		try {
			org.apache.http.client.methods.HttpUriRequest request;
			// Null or empty params means GET; otherwise a UTF-8 form POST whose field order
			// follows HashMap iteration, which is unspecified.
			if (params == null || params.isEmpty()) {
				request = new org.apache.http.client.methods.HttpGet(url);
			} else {
				ArrayList<org.apache.http.NameValuePair> pairs = new ArrayList<org.apache.http.NameValuePair>();
				for (java.util.Map.Entry<String, String> e : params.entrySet()) {
					pairs.add(new org.apache.http.message.BasicNameValuePair(e.getKey(), e.getValue()));
				}
				org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);
				post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(pairs, "UTF-8"));
				request = post;
			}
			org.apache.http.HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			String body = response.getEntity() == null ? "" : org.apache.http.util.EntityUtils.toString(response.getEntity(), "UTF-8");
			// Same rule as bodyOrStatus: a 2xx reply with a body gives the body, and anything else
			// gives the status number.
			content = status / 100 == 2 && body.length() > 0 ? body : String.valueOf(status);
		} catch (IOException e) {
			// ClientProtocolException and encoding errors are IOExceptions as well, so they also
			// land here and leave content as "".
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		map.put("CookieStore", cookieStore);
		return map;
	}

	// 在调用线程里 POST 查询线索(searchMissingSafe), 回复同 getLostClue; 失败时为空表
	public static ArrayList<com.dradalio.xiaoxin.model.Clue> getLostClues(String json, String url, String token, String uid) {
		// The arguments are reordered for jsonDataPost; a failed request gives a status-code
		// string, which getLostClue turns into an empty list.
		return getLostClue(jsonDataPost(json, url, uid, token));
	}

	// 按 id 查用户(api/v2/users/{uid}/searchFriends): 同 getContactJson, [{"userId","fullName","userName","userImageUrl",…}…]
	public static ArrayList<User> getUsersByIdJson(String content) {
		return getContactJson(content);
	}

	// 校园足球的新闻、教学、明星、三位一体(在调用线程里 POST api/v2/searchfootball {type,flag,startTime|endTime}):
	// [{"pId","title","createTime","url","picUrl","picUrl2","htmlPart","studentName"}…]; 失败时为空表
	public static ArrayList<com.dradalio.xiaoxin.model.FootBallNews> getFootBallNewsJson(String json, String url, String uid, String token) {
		ArrayList<com.dradalio.xiaoxin.model.FootBallNews> list = new ArrayList<com.dradalio.xiaoxin.model.FootBallNews>();
		try {
			// A reply that is not an array, such as "500" or "", fails here, and the empty list
			// made above is returned.
			list = readFootBallNews(new JSONArray(jsonDataPost(json, url, uid, token)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static ArrayList<com.dradalio.xiaoxin.model.FootBallNews> readFootBallNews(JSONArray array) throws JSONException {
		ArrayList<com.dradalio.xiaoxin.model.FootBallNews> list = new ArrayList<com.dradalio.xiaoxin.model.FootBallNews>();
		for (int i = 0; array != null && i < array.length(); i++) {
			com.dradalio.xiaoxin.model.FootBallNews news = new com.dradalio.xiaoxin.model.FootBallNews();
			fillFields(news, array.getJSONObject(i));
			list.add(news);
		}
		return list;
	}

	// 足球作业(在调用线程里 POST api/v2/searchfootball {type:"10000088",classId,studentId,date,flag,startTime|endTime}):
	// {"score","rank","myList":[作业…],"list":[作业…]}, 作业的键同 getFootBallNewsJson; 失败时为 null
	public static com.dradalio.xiaoxin.model.FootBallTask getFootBallTaskJson(String json, String url, String uid, String token) {
		try {
			JSONObject o = new JSONObject(jsonDataPost(json, url, uid, token));
			com.dradalio.xiaoxin.model.FootBallTask task = new com.dradalio.xiaoxin.model.FootBallTask();
			task.score = str(o, "score", "");
			task.rank = str(o, "rank", "");
			// readFootBallNews returns an empty list for a missing array, so a returned task
			// always has non-null myList and list.
			task.myList = readFootBallNews(o.optJSONArray("myList"));
			task.list = readFootBallNews(o.optJSONArray("list"));
			return task;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 大赛、PK 列表(api/v2/notices/types/{2|1}/searchNotices): [{"p_Id","s_code","s_title","s_desc","s_pic","s_status","s_begin_time",
	// "s_end_time","s_active_number","s_unit","s_type","type","typeName","levelTypeName","schoolName","provinceName","cityName","areaName",…}…]
	// (键同 Match 的字段名); 解析不了时为空表
	public static ArrayList<com.dradalio.xiaoxin.model.Match> getPkData(String content) {
		ArrayList<com.dradalio.xiaoxin.model.Match> list = new ArrayList<com.dradalio.xiaoxin.model.Match>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.Match match = new com.dradalio.xiaoxin.model.Match();
				fillFields(match, array.getJSONObject(i));
				list.add(match);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 我参加的大赛、PK(api/v2/notices/myNotices): [{"id","parentId","noticesCode","title","pic","noticesDesc","noticesStatus","noticesType",
	// "beginTime","endTime","activeNumber"}…]; 解析不了时为空表
	public static ArrayList<com.dradalio.xiaoxin.model.MyMatch> getMyData(String content) {
		ArrayList<com.dradalio.xiaoxin.model.MyMatch> list = new ArrayList<com.dradalio.xiaoxin.model.MyMatch>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.MyMatch match = new com.dradalio.xiaoxin.model.MyMatch();
				fillFields(match, array.getJSONObject(i));
				list.add(match);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 大赛详情的排名(api/v2/notices/{id}/noticesDetails): {"topMatchs":[排名…],"teamMatchs":[可报名的队…],"pkResult":{"id","noticeId","url","status",
	// "createTime","creator"}}, 排名和队的键同 TopMatch 的字段名; 两个表和 pkResult 总不为 null, 解析不了时整个为 null
	public static com.dradalio.xiaoxin.model.AllMatch getTopListData(String content) {
		try {
			JSONObject o = new JSONObject(content);
			com.dradalio.xiaoxin.model.AllMatch all = new com.dradalio.xiaoxin.model.AllMatch();
			all.topMatchs = readTopMatchs(o.optJSONArray("topMatchs"));
			all.teamMatchs = readTopMatchs(o.optJSONArray("teamMatchs"));
			all.pkResult = new com.dradalio.xiaoxin.model.PkResult();
			JSONObject pk = o.optJSONObject("pkResult");
			if (pk != null) {
				fillFields(all.pkResult, pk);
			}
			return all;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Used for both topMatchs and teamMatchs, so both arrays are read into TopMatch with the same
	 * keys.
	 */
	private static ArrayList<com.dradalio.xiaoxin.model.TopMatch> readTopMatchs(JSONArray array) throws JSONException {
		ArrayList<com.dradalio.xiaoxin.model.TopMatch> list = new ArrayList<com.dradalio.xiaoxin.model.TopMatch>();
		for (int i = 0; array != null && i < array.length(); i++) {
			com.dradalio.xiaoxin.model.TopMatch match = new com.dradalio.xiaoxin.model.TopMatch();
			fillFields(match, array.getJSONObject(i));
			list.add(match);
		}
		return list;
	}

	// 校园达人(api/v2/education/searchEducations): [{"id","code","studentId","studentName","classId","className","schoolId","userId",
	// "content","pic","video","applauses","createTime","status","type","isPlay":"0"未鼓掌}…]; type 0 为最新的列表(按服务器的顺序),
	// 1 为排行榜(按 applauses 从多到少); 解析不了时为空表
	public static ArrayList<com.dradalio.xiaoxin.model.StarShowEntity> getStarShow(String content, int type) {
		ArrayList<com.dradalio.xiaoxin.model.StarShowEntity> list = new ArrayList<com.dradalio.xiaoxin.model.StarShowEntity>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.StarShowEntity show = new com.dradalio.xiaoxin.model.StarShowEntity();
				fillFields(show, array.getJSONObject(i));
				list.add(show);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sorting runs after the try, so even a partial list is ordered; Collections.sort is
		// stable, so entries with equal applauses keep the server's order.
		if (type == 1) {
			java.util.Collections.sort(list, new java.util.Comparator<com.dradalio.xiaoxin.model.StarShowEntity>() {
				@Override
				public int compare(com.dradalio.xiaoxin.model.StarShowEntity lhs, com.dradalio.xiaoxin.model.StarShowEntity rhs) {
					// Descending order: applauses "12", "3" and "x" count as 12, 3 and 0, giving
					// 12, 3, x.
					return count(rhs.applauses) - count(lhs.applauses);
				}
			});
		}
		return list;
	}

	/**
	 * Spaces are trimmed first, so " 7 " counts as 7; text that is not an integer counts as 0.
	 */
	private static int count(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// 体育、社会实践(api/v2/education/searchEducation, getMyEducation): [{"educationId","educationIndex","educationType","educationContent",
	// "educationPic":"a.jpg;b.jpg","educationVideo","educationTime","educationStatus","educationApplauses","educationClassId","educationschoolId",
	// "educationUserId","eduStudentId","stuName","userName","userAvatar","eduIntegration","eduLevel"}…]
	public static ArrayList<com.dradalio.xiaoxin.model.Educations> getEducations(String content) throws JSONException {
		ArrayList<com.dradalio.xiaoxin.model.Educations> list = new ArrayList<com.dradalio.xiaoxin.model.Educations>();
		// No try here: a reply that is not an array throws JSONException to the caller.
		JSONArray array = new JSONArray(content);
		for (int i = 0; i < array.length(); i++) {
			com.dradalio.xiaoxin.model.Educations education = new com.dradalio.xiaoxin.model.Educations();
			fillFields(education, array.getJSONObject(i));
			list.add(education);
		}
		return list;
	}

	// 作业简报(api/v2/classes/getHomeworkDesc): [{"classId","homeworkId","title","content","pic":"a.jpg;b.jpg","createTime":"yyyy-MM-dd HH:mm:ss","type":"1"(可删除),"finishNum","unfinishNum"}…]
	public static ArrayList<com.dradalio.xiaoxin.model.WorkDetail> getAllWorks(String content) {
		ArrayList<com.dradalio.xiaoxin.model.WorkDetail> list = new ArrayList<com.dradalio.xiaoxin.model.WorkDetail>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.WorkDetail work = new com.dradalio.xiaoxin.model.WorkDetail();
				fillFields(work, array.getJSONObject(i));
				list.add(work);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 作业完成情况(api/v2/classes/{classId}/getHomeworkDeail/{homeworkId}): [{"studentName","createTime":完成时间, 未完成时为 ""或 null}…]
	public static ArrayList<com.dradalio.xiaoxin.model.Student> getStudentsFinishStatus(String content) {
		ArrayList<com.dradalio.xiaoxin.model.Student> list = new ArrayList<com.dradalio.xiaoxin.model.Student>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.Student student = new com.dradalio.xiaoxin.model.Student();
				// When the JSON holds null for createTime, fillFields skips it and the field keeps
				// its initial value; "" is copied as "".
				fillFields(student, array.getJSONObject(i));
				list.add(student);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 孩子的历史位置(POST api/v2/students/location/{userId}): [{"addr","gpsType","latitude","longitude","mapType","power","uploadTime":"yyyy-MM-dd HH:mm:ss","userId"}…], 按时间先后
	public static ArrayList<com.dradalio.xiaoxin.model.ChildLocation> getChildLocationList(String content) {
		ArrayList<com.dradalio.xiaoxin.model.ChildLocation> list = new ArrayList<com.dradalio.xiaoxin.model.ChildLocation>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.ChildLocation location = new com.dradalio.xiaoxin.model.ChildLocation();
				// The server's order is kept; nothing here sorts by uploadTime.
				fillFields(location, array.getJSONObject(i));
				list.add(location);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 安全区域列表(POST api/v2/railing/list): [{"ID","railingName","rangData":"纬度,经度,半径","studentID","type","userID"}…], 只留 studentID 为该学生的
	public static ArrayList<com.dradalio.xiaoxin.model.AppFindChildAreaData> getChildAreaNameList(String content, String studentId) {
		ArrayList<com.dradalio.xiaoxin.model.AppFindChildAreaData> list = new ArrayList<com.dradalio.xiaoxin.model.AppFindChildAreaData>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				com.dradalio.xiaoxin.model.AppFindChildAreaData area = new com.dradalio.xiaoxin.model.AppFindChildAreaData();
				fillFields(area, array.getJSONObject(i));
				// Areas for other students are parsed and then dropped, so the result can be empty
				// even when the reply lists areas.
				if (area.studentID.equals(studentId)) {
					list.add(area);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 班级动态详情(GET api/v2/classes/{classId}/events/{eventId}): {"commentList":[评论…],"zanList":[点赞…]},
	// 评论和点赞 {"commentId","userId","userName","avatar","commentInfo","createTime"}; 解析不了时为 null
	public static com.dradalio.xiaoxin.model.CommentAll getCommentJson(String content) {
		try {
			JSONObject o = new JSONObject(content);
			com.dradalio.xiaoxin.model.CommentAll all = new com.dradalio.xiaoxin.model.CommentAll();
			all.commentList = new ArrayList<com.dradalio.xiaoxin.model.Comment>();
			all.zanList = new ArrayList<com.dradalio.xiaoxin.model.Comment>();
			String[] keys = { "commentList", "zanList" };
			for (String key : keys) {
				// One loop serves both arrays; the key picks the target list, and a missing array
				// leaves that list empty.
				JSONArray array = o.optJSONArray(key);
				for (int i = 0; array != null && i < array.length(); i++) {
					com.dradalio.xiaoxin.model.Comment c = new com.dradalio.xiaoxin.model.Comment();
					fillFields(c, array.getJSONObject(i));
					(key.equals("commentList") ? all.commentList : all.zanList).add(c);
				}
			}
			return all;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A reply that is not a JSON object gives null; any object gives a CommentAll with two
		// non-null lists.
		return null;
	}
}
