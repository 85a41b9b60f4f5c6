/*
 * Part of the stand-in for the GPS-watch server (see GpsServer): the state it keeps in memory
 * (users, watches, who is bound to which watch, GPS points, unread messages) and the answer of each
 * endpoint, computed from that state. JDK only.
 */
package stubs.server.gps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Every public-to-the-package method is one endpoint or one seed step; all run under the store's
 * lock. Failures answer with the bodies the app looks for in its onFailure branches: "User Not
 * EXIST" (login, then it registers), "Unauthorized" and "Password error".
 */
final class GpsStore {

	static final String USER_NOT_EXIST = "User Not EXIST";
	static final String UNAUTHORIZED = "Unauthorized";
	static final String PASSWORD_ERROR = "Password error";
	static final String WATCH_NOT_EXIST = "Watch Not EXIST";
	/** What the watch's version and alert-mode answers hold while the watch is not connected. */
	static final String WATCH_OFFLINE = "watch is offline";
	static final String OK = "OK";

	/** Names of the numbers /device/generalcmd.gz sets and /device/info.gz returns. */
	static final String[] NUMBER_FIELDS = { "phoneIMSI", "sos1", "sos2", "sos3", "MONITOR1", "MONITOR2",
			"ph1", "ph2", "ph3", "ph4", "ph5" };
	/** The watch holds at most this many WiFi marks (the settings screen has 20 label rows). */
	static final int MAX_WIFI_MARKS = 20;

	/** One answer: HTTP status, body and whether the body is JSON. */
	static final class Reply {
		final int status;
		final String body;
		final boolean json;

		Reply(int status, String body, boolean json) {
			this.status = status;
			this.body = body;
			this.json = json;
		}

		static Reply text(String body) {
			return new Reply(200, body, false);
		}

		static Reply json(Object value) {
			return new Reply(200, Json.write(value), true);
		}

		static Reply error(int status, String body) {
			return new Reply(status, body, false);
		}
	}

	static final class User {
		String userid;
		String phone;
		String pwd;
		String name = "";
		String sex = "1";
		String birth = "";
		/** Push identity (XG token) from /user/setdevidentity.gz, with its device type and language. */
		String identity = "";
		String devtype = "";
		String lan = "";
		/** Last WiFi and cell scan the phone shared (/user/share_multiwifi_with_server.gz). */
		String wifidata = "";
		/** Watches this user is bound to, by watch id, in the order they were added. */
		final Map<String, Binding> bindings = new LinkedHashMap<String, Binding>();
		final List<Map<String, Object>> unread = new ArrayList<Map<String, Object>>();
	}

	/** The user's own view of a bound watch: the name and distance set by /user/editmywatch.gz. */
	static final class Binding {
		String name = "";
		String distance = "0";
	}

	static final class WifiMark {
		String name;
		String longitude;
		String latitude;
		String[] macs = new String[3];
		String[] names = new String[3];
	}

	static final class Hotspot {
		String name;
		String mac;
		int rssi;
	}

	static final class Point {
		long calcTime;
		double latitude;
		double longitude;
		int gpsQuality;
		int electricity;
	}

	static final class Watch {
		String id;
		String password;
		/** userid of the owner (the first user bound with the device password), null when none. */
		String owner;
		String version = "L20_V1.0";
		boolean online = true;
		final Map<String, String> numbers = new LinkedHashMap<String, String>();
		String settime = "";
		String content = "";
		String alertMotor = "1";
		String alertRing = "1";
		final List<WifiMark> marks = new ArrayList<WifiMark>();
		final List<Hotspot> hotspots = new ArrayList<Hotspot>();
		/** GPS points by their time in epoch seconds. */
		final TreeMap<Long, Point> points = new TreeMap<Long, Point>();
		/** Set by /device/setModeToEmergency.gz, /device/setCallToMonitorMode.gz and the poll. */
		boolean emergency;
		boolean monitor;
		long lastPoll;

		Watch() {
			for (String f : NUMBER_FIELDS) {
				numbers.put(f, "");
			}
		}
	}

	private final Map<String, User> usersById = new LinkedHashMap<String, User>();
	private final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
	private final Map<String, Watch> watches = new LinkedHashMap<String, Watch>();
	private int nextUserid = 10001;

	// ---------------------------------------------------------------- seeding

	synchronized String addUser(String phone, String pwd, String name) {
		User u = usersByPhone.get(phone);
		if (u == null) {
			u = new User();
			u.userid = String.valueOf(nextUserid++);
			u.phone = phone;
			usersByPhone.put(phone, u);
			usersById.put(u.userid, u);
		}
		u.pwd = pwd;
		u.name = name == null ? "" : name;
		return u.userid;
	}

	synchronized void addWatch(String watchId, String devicePassword, String simPhone) {
		Watch w = watches.get(watchId);
		if (w == null) {
			w = new Watch();
			w.id = watchId;
			watches.put(watchId, w);
		}
		w.password = devicePassword;
		w.numbers.put("phoneIMSI", simPhone == null ? "" : simPhone);
	}

	synchronized void setOnline(String watchId, boolean online) {
		watch(watchId).online = online;
	}

	synchronized void addGpsPoint(String watchId, long calcTime, double latitude, double longitude,
			int gpsQuality, int electricity) {
		Point p = new Point();
		p.calcTime = calcTime;
		p.latitude = latitude;
		p.longitude = longitude;
		p.gpsQuality = gpsQuality;
		p.electricity = electricity;
		watch(watchId).points.put(calcTime, p);
	}

	synchronized void addWifiMark(String watchId, String name, String wifiName) {
		WifiMark m = new WifiMark();
		m.name = name;
		m.names[0] = wifiName;
		watch(watchId).marks.add(m);
	}

	synchronized void addHotspot(String watchId, String name, String mac, int rssi) {
		Hotspot h = new Hotspot();
		h.name = name;
		h.mac = mac;
		h.rssi = rssi;
		watch(watchId).hotspots.add(h);
	}

	/** Binds as the app's /user/addwatch.gz does, without the password: the first user becomes owner. */
	synchronized void bind(String phone, String watchId) {
		User u = usersByPhone.get(phone);
		Watch w = watch(watchId);
		if (u == null) {
			throw new IllegalArgumentException("no user " + phone);
		}
		doBind(u, w);
	}

	synchronized void addUnreadMessage(String phone, String watchId, String type, String title, String msg) {
		User u = usersByPhone.get(phone);
		if (u == null) {
			throw new IllegalArgumentException("no user " + phone);
		}
		u.unread.add(message(watchId, type, title, msg));
	}

	// ---------------------------------------------------------------- reading (for tests)

	synchronized String getDevicePassword(String watchId) {
		return watch(watchId).password;
	}

	/** A stored watch value: a number name (NUMBER_FIELDS), "settime", "content", "alert_motor_onoff",
	 * "alert_ring_onoff", "emergency", "monitor" or "owner" (the owner's phone); null if unknown. */
	synchronized String getWatchValue(String watchId, String key) {
		Watch w = watch(watchId);
		if (w.numbers.containsKey(key)) {
			return w.numbers.get(key);
		} else if ("settime".equals(key)) {
			return w.settime;
		} else if ("content".equals(key)) {
			return w.content;
		} else if ("alert_motor_onoff".equals(key)) {
			return w.alertMotor;
		} else if ("alert_ring_onoff".equals(key)) {
			return w.alertRing;
		} else if ("emergency".equals(key)) {
			return String.valueOf(w.emergency);
		} else if ("monitor".equals(key)) {
			return String.valueOf(w.monitor);
		} else if ("owner".equals(key)) {
			User o = w.owner == null ? null : usersById.get(w.owner);
			return o == null ? null : o.phone;
		}
		return null;
	}

	/** The last WiFi and cell data the user's phone shared, null for no such user. */
	synchronized String getWifiData(String phone) {
		User u = usersByPhone.get(phone);
		return u == null ? null : u.wifidata;
	}

	/** "latitude,longitude" of the watch's WiFi mark at index, as the phone sent it. */
	synchronized String getWifiMarkPlace(String watchId, int index) {
		WifiMark m = watch(watchId).marks.get(index);
		return m.latitude + "," + m.longitude;
	}

	synchronized int getWifiMarkCount(String watchId) {
		return watch(watchId).marks.size();
	}

	/** The user's name for the watch, null when the user is not bound to it. */
	synchronized String getBindingName(String phone, String watchId) {
		User u = usersByPhone.get(phone);
		Binding b = u == null ? null : u.bindings.get(watchId);
		return b == null ? null : b.name;
	}

	synchronized String getUserName(String phone) {
		User u = usersByPhone.get(phone);
		return u == null ? null : u.name;
	}

	// ---------------------------------------------------------------- /user/*.gz

	/**
	 * The app's login token is MD5(phone + pwd + salt), but the salt in its code (Appstart) is the
	 * placeholder "YOUR_TOKEN_SALT", not a real value, so this stand-in does not check the token;
	 * the same goes for the unsalted token of /user/regist.gz. The password decides.
	 */
	synchronized Reply login(Map<String, String> p) {
		User u = usersByPhone.get(p(p, "phone"));
		if (u == null) {
			return Reply.error(404, USER_NOT_EXIST);
		}
		if (!u.pwd.equals(p(p, "pwd"))) {
			return Reply.error(401, UNAUTHORIZED);
		}
		return Reply.json(loginEntity(u));
	}

	synchronized Reply regist(Map<String, String> p) {
		String phone = p(p, "phone");
		String pwd = p(p, "pwd");
		if (phone.length() == 0 || pwd.length() == 0) {
			return Reply.error(400, "Bad Request");
		}
		if (usersByPhone.containsKey(phone)) {
			return Reply.error(409, "User EXIST");
		}
		String userid = addUser(phone, pwd, p(p, "userName"));
		User u = usersById.get(userid);
		u.sex = p(p, "userSex").length() > 0 ? p(p, "userSex") : "1";
		u.birth = p(p, "birth");
		return Reply.text(OK);
	}

	synchronized Reply edit(Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			return Reply.error(401, UNAUTHORIZED);
		}
		u.name = p(p, "userName");
		if (p(p, "userSex").length() > 0) {
			u.sex = p(p, "userSex");
		}
		if (p(p, "birth").length() > 0) {
			u.birth = p(p, "birth");
		}
		return Reply.text(OK);
	}

	/** WatchListEntity[]: one row per bound watch, its place, time and battery from its last point. */
	synchronized Reply getwatchlist(Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			return Reply.error(401, UNAUTHORIZED);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Binding> e : u.bindings.entrySet()) {
			Watch w = watches.get(e.getKey());
			if (w == null) {
				continue;
			}
			Map.Entry<Long, Point> last = w.points.lastEntry();
			Point pt = last == null ? null : last.getValue();
			list.add(Json.obj("watchId", w.id,
					"owner", authority(u, w),
					"devname", e.getValue().name,
					"electricity", pt == null ? "" : String.valueOf(pt.electricity),
					"calcTime", pt == null ? "" : String.valueOf(pt.calcTime),
					"longitude", pt == null ? "" : coord(pt.longitude),
					"latitude", pt == null ? "" : coord(pt.latitude)));
		}
		return Reply.json(list);
	}

	/**
	 * CheckWatchEntity {owner, phone}: owner is the authority the user has, or would get by binding
	 * ("1" while the watch has no owner, else "0"); phone is the watch's SIM number.
	 */
	synchronized Reply checkwatch(Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			return Reply.error(401, UNAUTHORIZED);
		}
		Watch w = watches.get(watchId(p));
		if (w == null) {
			return Reply.error(404, WATCH_NOT_EXIST);
		}
		String owner = u.bindings.containsKey(w.id) ? authority(u, w) : (w.owner == null ? "1" : "0");
		return Reply.json(Json.obj("owner", owner, "phone", w.numbers.get("phoneIMSI")));
	}

	/** AddWatchEntity {owner}: binds with the device password; the first user bound becomes owner. */
	synchronized Reply addwatch(Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			return Reply.error(401, UNAUTHORIZED);
		}
		Watch w = watches.get(watchId(p));
		if (w == null) {
			return Reply.error(404, WATCH_NOT_EXIST);
		}
		if (!w.password.equals(p(p, "pwd"))) {
			return Reply.error(403, PASSWORD_ERROR);
		}
		doBind(u, w);
		return Reply.json(Json.obj("owner", authority(u, w)));
	}

	/** Unbinds; when the owner leaves, the watch has no owner until the next user binds it. */
	synchronized Reply delwatch(Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			return Reply.error(401, UNAUTHORIZED);
		}
		String id = watchId(p);
		if (u.bindings.remove(id) == null) {
			return Reply.error(404, WATCH_NOT_EXIST);
		}
		Watch w = watches.get(id);
		if (w != null && u.userid.equals(w.owner)) {
			w.owner = null;
		}
		return Reply.text(OK);
	}

	synchronized Reply editmywatch(Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			return Reply.error(401, UNAUTHORIZED);
		}
		Binding b = u.bindings.get(watchId(p));
		if (b == null) {
			return Reply.error(401, UNAUTHORIZED);
		}
		b.name = p(p, "name");
		if (p(p, "distance").length() > 0) {
			b.distance = p(p, "distance");
		}
		return Reply.text(OK);
	}

	/** XGPushEntity_Content_PushMsg[]: the user's unread messages, which are then delivered. */
	synchronized Reply unreadmsg(Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			return Reply.error(401, UNAUTHORIZED);
		}
		List<Object> list = new ArrayList<Object>(u.unread);
		u.unread.clear();
		return Reply.json(list);
	}

	synchronized Reply setdevidentity(Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			return Reply.error(401, UNAUTHORIZED);
		}
		u.identity = p(p, "identity");
		u.devtype = p(p, "devtype");
		u.lan = p(p, "lan");
		return Reply.text(OK);
	}

	synchronized Reply shareMultiwifi(Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			return Reply.error(401, UNAUTHORIZED);
		}
		u.wifidata = p(p, "wifidata");
		return Reply.text(OK);
	}

	// ---------------------------------------------------------------- /device/*.gz

	/** DeviceInfoEntity: the user's name and distance for the watch, its numbers and its alarm. */
	synchronized Reply info(Map<String, String> p) {
		Access a = access(p, false);
		if (a.error != null) {
			return a.error;
		}
		Map<String, Object> m = Json.obj("userName", a.binding.name, "distance", a.binding.distance);
		m.putAll(a.watch.numbers);
		m.put("settime", a.watch.settime);
		m.put("content", a.watch.content);
		return Reply.json(m);
	}

	synchronized Reply generalcmd(Map<String, String> p) {
		Access a = access(p, true);
		if (a.error != null) {
			return a.error;
		}
		for (String f : NUMBER_FIELDS) {
			if (p.containsKey(f)) {
				a.watch.numbers.put(f, p.get(f));
			}
		}
		return Reply.text(OK);
	}

	synchronized Reply settimer(Map<String, String> p) {
		Access a = access(p, true);
		if (a.error != null) {
			return a.error;
		}
		a.watch.settime = p(p, "settime");
		a.watch.content = p(p, "content");
		return Reply.text(OK);
	}

	/** {version}: the watch's firmware version, or "watch is offline". */
	synchronized Reply getVersion(Map<String, String> p) {
		Access a = access(p, false);
		if (a.error != null) {
			return a.error;
		}
		return Reply.json(Json.obj("version", a.watch.online ? a.watch.version : WATCH_OFFLINE));
	}

	/** Plain text "alert_motor_onoff=N&alert_ring_onoff=N" (N is "xx" while the watch is offline). */
	synchronized Reply getAlertMode(Map<String, String> p) {
		Access a = access(p, false);
		if (a.error != null) {
			return a.error;
		}
		String motor = a.watch.online ? a.watch.alertMotor : "xx";
		String ring = a.watch.online ? a.watch.alertRing : "xx";
		return Reply.text("alert_motor_onoff=" + motor + "&alert_ring_onoff=" + ring);
	}

	synchronized Reply setAlertMode(Map<String, String> p) {
		Access a = access(p, true);
		if (a.error != null) {
			return a.error;
		}
		String motor = p(p, "alert_motor_onoff");
		String ring = p(p, "alert_ring_onoff");
		if (!onOff(motor) || !onOff(ring)) {
			return Reply.error(400, "Bad Request");
		}
		a.watch.alertMotor = motor;
		a.watch.alertRing = ring;
		return Reply.text(OK);
	}

	/**
	 * {status, wifimark}: wifimark is JSON in a string, {wifi_mark_name, wifi_name, cur_index,
	 * total}, for the mark at wifimark_index; with no marks, empty names and total 0.
	 */
	synchronized Reply getWifiMark(Map<String, String> p) {
		Access a = access(p, false);
		if (a.error != null) {
			return a.error;
		}
		List<WifiMark> marks = a.watch.marks;
		int index;
		try {
			index = Integer.parseInt(p(p, "wifimark_index"));
		} catch (NumberFormatException e) {
			index = 0;
		}
		Map<String, Object> mark;
		if (marks.isEmpty()) {
			mark = Json.obj("wifi_mark_name", "", "wifi_name", "", "cur_index", 0, "total", 0);
		} else if (index < 0 || index >= marks.size()) {
			return Reply.error(404, "Wifi Mark Not EXIST");
		} else {
			WifiMark m = marks.get(index);
			mark = Json.obj("wifi_mark_name", m.name, "wifi_name", m.names[0], "cur_index", index,
					"total", marks.size());
		}
		return Reply.json(Json.obj("status", 0, "wifimark", Json.write(mark)));
	}

	/** Adds a mark, or renames the one for the same first hotspot (wifi1_mac). */
	synchronized Reply setWifiMark(Map<String, String> p) {
		Access a = access(p, true);
		if (a.error != null) {
			return a.error;
		}
		String mac = p(p, "wifi1_mac");
		if (mac.length() == 0 || p(p, "wifi_mark_name").length() == 0) {
			return Reply.error(400, "Bad Request");
		}
		WifiMark m = null;
		for (WifiMark old : a.watch.marks) {
			if (mac.equalsIgnoreCase(old.macs[0])) {
				m = old;
			}
		}
		if (m == null) {
			if (a.watch.marks.size() >= MAX_WIFI_MARKS) {
				return Reply.error(400, "Too many wifi marks");
			}
			m = new WifiMark();
			a.watch.marks.add(m);
		}
		m.name = p(p, "wifi_mark_name");
		m.longitude = p(p, "longitude");
		m.latitude = p(p, "latitude");
		for (int i = 0; i < 3; i++) {
			m.macs[i] = p(p, "wifi" + (i + 1) + "_mac");
			m.names[i] = p(p, "wifi" + (i + 1) + "_name");
		}
		return Reply.text(OK);
	}

	/**
	 * {status, wifihotspot}: wifihotspot is JSON in a string with wifi1..3 _name, _mac and _rssi,
	 * the three strongest hotspots the watch sees, strongest first (empty slots "" and 0).
	 */
	synchronized Reply getWifiHotspot(Map<String, String> p) {
		Access a = access(p, false);
		if (a.error != null) {
			return a.error;
		}
		List<Hotspot> seen = new ArrayList<Hotspot>(a.watch.hotspots);
		Collections.sort(seen, new Comparator<Hotspot>() {
			@Override
			public int compare(Hotspot x, Hotspot y) {
				return y.rssi - x.rssi;
			}
		});
		Map<String, Object> spots = new LinkedHashMap<String, Object>();
		for (int i = 0; i < 3; i++) {
			Hotspot h = i < seen.size() ? seen.get(i) : null;
			spots.put("wifi" + (i + 1) + "_name", h == null ? "" : h.name);
			spots.put("wifi" + (i + 1) + "_mac", h == null ? "" : h.mac);
			spots.put("wifi" + (i + 1) + "_rssi", h == null ? 0 : h.rssi);
		}
		return Reply.json(Json.obj("status", 0, "wifihotspot", Json.write(spots)));
	}

	/** Owner only: the old password must match ("Password error" otherwise). */
	synchronized Reply editpwd(Map<String, String> p) {
		Access a = access(p, true);
		if (a.error != null) {
			return a.error;
		}
		if (!a.watch.password.equals(p(p, "pwdold")) || p(p, "pwdnew").length() == 0) {
			return Reply.error(403, PASSWORD_ERROR);
		}
		a.watch.password = p(p, "pwdnew");
		return Reply.text(OK);
	}

	/**
	 * Owner only: sends the device password to the user, here as an unread system message (type
	 * "4") that the app fetches through /user/unreadmsg.gz.
	 */
	synchronized Reply getDevicePassword(Map<String, String> p) {
		Access a = access(p, true);
		if (a.error != null) {
			return a.error;
		}
		Map<String, Object> m = message(a.watch.id, "4", "Device password",
				"The device password of watch " + a.watch.id + " is " + a.watch.password);
		a.user.unread.add(m);
		return Reply.text(OK);
	}

	/**
	 * DeviceGetGpsDataEntity[], newest first: with bydate=true the points from beginTime to endTime
	 * (epoch seconds, both included), otherwise the last known point.
	 */
	synchronized Reply getGpsData(Map<String, String> p) {
		Access a = access(p, false);
		if (a.error != null) {
			return a.error;
		}
		NavigableMap<Long, Point> range;
		if ("true".equals(p(p, "bydate"))) {
			long begin;
			long end;
			try {
				begin = Long.parseLong(p(p, "beginTime"));
				end = Long.parseLong(p(p, "endTime"));
			} catch (NumberFormatException e) {
				return Reply.error(400, "Bad Request");
			}
			range = begin > end ? new TreeMap<Long, Point>() : a.watch.points.subMap(begin, true, end, true);
		} else {
			range = a.watch.points.isEmpty() ? new TreeMap<Long, Point>()
					: a.watch.points.tailMap(a.watch.points.lastKey(), true);
		}
		List<Object> list = new ArrayList<Object>();
		for (Point pt : range.descendingMap().values()) {
			list.add(Json.obj("electricity", pt.electricity,
					"gpsQuality", pt.gpsQuality,
					"calcTime", pt.calcTime,
					"longitude", coord(pt.longitude),
					"latitude", coord(pt.latitude)));
		}
		return Reply.json(list);
	}

	/** Asks the watch to report its position; "watch is offline" when it cannot be reached. */
	synchronized Reply pollPositionToServer(Map<String, String> p) {
		Access a = access(p, false);
		if (a.error != null) {
			return a.error;
		}
		if (!a.watch.online) {
			return Reply.text(WATCH_OFFLINE);
		}
		a.watch.lastPoll = System.currentTimeMillis() / 1000;
		return Reply.text(OK);
	}

	/** Puts the watch in monitor mode; "ready" tells the app to dial the watch. */
	synchronized Reply setCallToMonitorMode(Map<String, String> p) {
		Access a = access(p, false);
		if (a.error != null) {
			return a.error;
		}
		if (!a.watch.online) {
			return Reply.text(WATCH_OFFLINE);
		}
		a.watch.monitor = true;
		return Reply.text("ready");
	}

	synchronized Reply setModeToEmergency(Map<String, String> p) {
		Access a = access(p, false);
		if (a.error != null) {
			return a.error;
		}
		a.watch.emergency = true;
		return Reply.text(OK);
	}

	// ---------------------------------------------------------------- helpers

	/** The caller, its watch and binding, or the error answer when one of them is missing. */
	private static final class Access {
		User user;
		Watch watch;
		Binding binding;
		Reply error;
	}

	private Access access(Map<String, String> p, boolean ownerOnly) {
		Access a = new Access();
		a.user = user(p);
		if (a.user == null) {
			a.error = Reply.error(401, UNAUTHORIZED);
			return a;
		}
		a.watch = watches.get(watchId(p));
		if (a.watch == null) {
			a.error = Reply.error(404, WATCH_NOT_EXIST);
			return a;
		}
		a.binding = a.user.bindings.get(a.watch.id);
		if (a.binding == null || (ownerOnly && !a.user.userid.equals(a.watch.owner))) {
			a.error = Reply.error(401, UNAUTHORIZED);
		}
		return a;
	}

	private void doBind(User u, Watch w) {
		if (w.owner == null) {
			w.owner = u.userid;
		}
		if (!u.bindings.containsKey(w.id)) {
			u.bindings.put(w.id, new Binding());
		}
	}

	private static String authority(User u, Watch w) {
		return u.userid.equals(w.owner) ? "1" : "0";
	}

	private User user(Map<String, String> p) {
		return usersById.get(p(p, "userid"));
	}

	private Watch watch(String watchId) {
		Watch w = watches.get(watchId);
		if (w == null) {
			throw new IllegalArgumentException("no watch " + watchId);
		}
		return w;
	}

	/** The app sends the watch id as "watchId" on some calls and "watchid" on others. */
	private static String watchId(Map<String, String> p) {
		return p.containsKey("watchId") ? p(p, "watchId") : p(p, "watchid");
	}

	private static String p(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static boolean onOff(String v) {
		return "0".equals(v) || "1".equals(v);
	}

	private static String coord(double v) {
		return String.format(Locale.US, "%.6f", v);
	}

	/** LoginEntity: birthYear is the year part of the birth date given at registration. */
	private static Map<String, Object> loginEntity(User u) {
		String year = u.birth.length() >= 4 ? u.birth.substring(0, 4) : u.birth;
		return Json.obj("userid", u.userid, "userName", u.name, "userSex", u.sex, "birthYear", year);
	}

	/** One XGPushEntity_Content_PushMsg, stamped with the current local time. */
	private static Map<String, Object> message(String watchId, String type, String title, String msg) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		return Json.obj("type", type, "watchId", watchId, "title", title, "msg", msg,
				"formatContent", msg, "time", time);
	}
}
