/*
 * Stand-in for the GPS-watch server that the com.prinotro.www part talks to over HTTP
 * (constant.Constants.SERVER_ADDRESS, the "gps.address" setting; paths like /user/login.gz and
 * /device/info.gz), together with the two outside addresses that part names: the reverse-geocode
 * service (/maps/api/geocode/json) and the update file (/apk/L20/update.js). It listens on
 * 127.0.0.1 only, keeps users, watches, bindings, GPS points and messages in memory (GpsStore) and
 * answers each request from that state, in the shapes the app decodes. JDK only
 * (com.sun.net.httpserver).
 *
 * Start on its own: java -cp <classes> stubs.server.gps.GpsServer [port] [phone]   (default 8092; phone: a user bound to the demo watch)
 * In-process (tests): GpsServer.start(0), then the seed methods, getPort(), stop().
 */
package stubs.server.gps;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stubs.server.HttpStandIn;

public class GpsServer extends HttpStandIn {

	/** Port of the "gps.address" setting in src/main/assets/settings.properties. */
	public static final int DEFAULT_PORT = 8092;

	/** versionCode of the app in its manifest: the update file offers no newer version. */
	private static final int PUBLISHED_VERSION = 1;

	private final GpsStore store = new GpsStore();
	private boolean verbose;

	private GpsServer(int port) throws IOException {
		super(port, "gps-stand-in");
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port (see getPort). */
	public static GpsServer start(int port) throws IOException {
		GpsServer s = new GpsServer(port);
		s.server.start();
		return s;
	}

	// ---------------------------------------------------------------- seeding

	/** A registered user; returns its userid. An existing phone gets the new password and name. */
	public String addUser(String phone, String pwd, String name) {
		return store.addUser(phone, pwd, name);
	}

	/** A watch with its device password and SIM number (its "phoneIMSI"), online, not yet bound. */
	public void addWatch(String watchId, String devicePassword, String simPhone) {
		store.addWatch(watchId, devicePassword, simPhone);
	}

	/** Whether the watch is connected: offline, version, monitor and poll answer "watch is offline". */
	public void setWatchOnline(String watchId, boolean online) {
		store.setOnline(watchId, online);
	}

	/** A GPS point the watch reported: time in epoch seconds, gpsQuality 1 = GPS, 0/4 = LBS, 2/3 = WiFi. */
	public void addGpsPoint(String watchId, long calcTime, double latitude, double longitude, int gpsQuality,
			int electricity) {
		store.addGpsPoint(watchId, calcTime, latitude, longitude, gpsQuality, electricity);
	}

	/** A WiFi hotspot the watch currently sees (for the WiFi label screen). */
	public void addHotspot(String watchId, String name, String mac, int rssi) {
		store.addHotspot(watchId, name, mac, rssi);
	}

	/** A WiFi label of the watch, as the WiFi label screen saves it (name, first hotspot's name). */
	public void addWifiMark(String watchId, String name, String wifiName) {
		store.addWifiMark(watchId, name, wifiName);
	}

	/** Binds the user to the watch; the first user bound to a watch is its owner. */
	public void bind(String phone, String watchId) {
		store.bind(phone, watchId);
	}

	/** An unread message for the user (type as the app reads it: "3" low battery, "4" system notice...). */
	public void addUnreadMessage(String phone, String watchId, String type, String title, String msg) {
		store.addUnreadMessage(phone, watchId, type, title, msg);
	}

	// ---------------------------------------------------------------- reading (tests)

	public String getDevicePassword(String watchId) {
		return store.getDevicePassword(watchId);
	}

	/** See GpsStore.getWatchValue: a number ("sos1", "MONITOR1", ...), "settime", "content", ... */
	public String getWatchValue(String watchId, String key) {
		return store.getWatchValue(watchId, key);
	}

	/** What the user's phone last shared of its WiFi and cell (share_multiwifi_with_server.gz). */
	public String getWifiData(String phone) {
		return store.getWifiData(phone);
	}

	/** "latitude,longitude" of the watch's WiFi mark at index. */
	public String getWifiMarkPlace(String watchId, int index) {
		return store.getWifiMarkPlace(watchId, index);
	}

	public int getWifiMarkCount(String watchId) {
		return store.getWifiMarkCount(watchId);
	}

	/** The user's name for the watch; null when the user is not bound to it. */
	public String getBindingName(String phone, String watchId) {
		return store.getBindingName(phone, watchId);
	}

	public String getUserName(String phone) {
		return store.getUserName(phone);
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		GpsStore.Reply reply;
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		try {
			Map<String, String> params = params(ex);
			reply = route(path, params, ex);
		} catch (RuntimeException e) {
			reply = GpsStore.Reply.error(500, "Server Error: " + e);
		}
		if (verbose) {
			System.out.println(ex.getRequestMethod() + " " + path + " -> " + reply.status + " " + reply.body);
		}
		byte[] body = reply.body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type",
				(reply.json ? "application/json" : "text/plain") + "; charset=UTF-8");
		ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private GpsStore.Reply route(String path, Map<String, String> p, HttpExchange ex) {
		if ("/user/login.gz".equals(path)) {
			return store.login(p);
		} else if ("/user/regist.gz".equals(path)) {
			return store.regist(p);
		} else if ("/user/edit.gz".equals(path)) {
			return store.edit(p);
		} else if ("/user/getwatchlist.gz".equals(path)) {
			return store.getwatchlist(p);
		} else if ("/user/checkwatch.gz".equals(path)) {
			return store.checkwatch(p);
		} else if ("/user/addwatch.gz".equals(path)) {
			return store.addwatch(p);
		} else if ("/user/delwatch.gz".equals(path)) {
			return store.delwatch(p);
		} else if ("/user/editmywatch.gz".equals(path)) {
			return store.editmywatch(p);
		} else if ("/user/unreadmsg.gz".equals(path)) {
			return store.unreadmsg(p);
		} else if ("/user/setdevidentity.gz".equals(path)) {
			return store.setdevidentity(p);
		} else if ("/user/share_multiwifi_with_server.gz".equals(path)) {
			return store.shareMultiwifi(p);
		} else if ("/device/info.gz".equals(path)) {
			return store.info(p);
		} else if ("/device/generalcmd.gz".equals(path)) {
			return store.generalcmd(p);
		} else if ("/device/settimer.gz".equals(path)) {
			return store.settimer(p);
		} else if ("/device/getVersion.gz".equals(path)) {
			return store.getVersion(p);
		} else if ("/device/getAlertMode.gz".equals(path)) {
			return store.getAlertMode(p);
		} else if ("/device/setAlertMode.gz".equals(path)) {
			return store.setAlertMode(p);
		} else if ("/device/getWifiMark.gz".equals(path)) {
			return store.getWifiMark(p);
		} else if ("/device/setWifiMark.gz".equals(path)) {
			return store.setWifiMark(p);
		} else if ("/device/getWifiHotspot.gz".equals(path)) {
			return store.getWifiHotspot(p);
		} else if ("/device/editpwd.gz".equals(path)) {
			return store.editpwd(p);
		} else if ("/device/getDevicePassword.gz".equals(path)) {
			return store.getDevicePassword(p);
		} else if ("/device/getGpsData.gz".equals(path)) {
			return store.getGpsData(p);
		} else if ("/device/pollPositionToServer.gz".equals(path)) {
			return store.pollPositionToServer(p);
		} else if ("/device/setCallToMonitorMode.gz".equals(path)) {
			return store.setCallToMonitorMode(p);
		} else if ("/device/setModeToEmergency.gz".equals(path)) {
			return store.setModeToEmergency(p);
		} else if ("/maps/api/geocode/json".equals(path)) {
			return geocode(p);
		} else if ("/apk/L20/update.js".equals(path)) {
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			return GpsStore.Reply.json(Json.obj("version", PUBLISHED_VERSION, "url", base + "/apk/L20/L20.apk"));
		}
		return GpsStore.Reply.error(404, "Not Found");
	}

	/**
	 * Reverse geocoding in the shape of the public geocode JSON the app cuts up as text (it takes
	 * what lies between "formatted_address" and "geometry"). The address is computed from the
	 * coordinates: a grid of 0.01 degree sectors, a road per 0.001 degree of latitude and a house
	 * number per 0.0001 degree of longitude within the sector.
	 */
	private GpsStore.Reply geocode(Map<String, String> p) {
		String[] parts = p.containsKey("latlng") ? p.get("latlng").split(",") : new String[0];
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(parts[0].trim());
			lng = Double.parseDouble(parts[1].trim());
		} catch (RuntimeException e) {
			return new GpsStore.Reply(200, "{\n   \"results\" : [],\n   \"status\" : \"INVALID_REQUEST\"\n}\n", true);
		}
		if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
			return new GpsStore.Reply(200, "{\n   \"results\" : [],\n   \"status\" : \"ZERO_RESULTS\"\n}\n", true);
		}
		long latE4 = Math.round(Math.abs(lat) * 10000);
		long lngE4 = Math.round(Math.abs(lng) * 10000);
		String sector = String.format(Locale.US, "Sector %d.%02d%s %d.%02d%s", latE4 / 10000, (latE4 / 100) % 100,
				lat < 0 ? "S" : "N", lngE4 / 10000, (lngE4 / 100) % 100, lng < 0 ? "W" : "E");
		String road = "Grid Road " + ((latE4 / 10) % 10 + 1);
		String number = String.valueOf(lngE4 % 100 + 1);
		String address = "No. " + number + " " + road + ", " + sector;
		StringBuilder sb = new StringBuilder();
		sb.append("{\n   \"results\" : [\n      {\n         \"address_components\" : [\n");
		component(sb, number, "street_number", false);
		component(sb, road, "route", false);
		component(sb, sector, "locality", true);
		sb.append("         ],\n         \"formatted_address\" : ");
		Json.quote(sb, address);
		sb.append(",\n         \"geometry\" : {\n            \"location\" : {\n");
		sb.append(String.format(Locale.US, "               \"lat\" : %.7f,\n               \"lng\" : %.7f\n", lat, lng));
		sb.append("            },\n            \"location_type\" : \"APPROXIMATE\"\n         },\n");
		sb.append("         \"types\" : [ \"street_address\" ]\n      }\n   ],\n   \"status\" : \"OK\"\n}\n");
		return new GpsStore.Reply(200, sb.toString(), true);
	}

	private static void component(StringBuilder sb, String name, String type, boolean last) {
		sb.append("            {\n               \"long_name\" : ");
		Json.quote(sb, name);
		sb.append(",\n               \"short_name\" : ");
		Json.quote(sb, name);
		sb.append(",\n               \"types\" : [ \"").append(type).append("\" ]\n            }");
		sb.append(last ? "\n" : ",\n");
	}

	/** Query parameters, then the form-encoded body (loopj's RequestParams on POST) over them. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), map);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buf.write(chunk, 0, n);
		}
		in.close();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (buf.size() > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			parseForm(buf.toString("UTF-8"), map);
		}
		return map;
	}

	private static void parseForm(String form, Map<String, String> map) throws UnsupportedEncodingException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	// ---------------------------------------------------------------- start on its own

	/** Id and device password of the watch seedDemoWatch adds. */
	public static final String DEMO_WATCH_ID = "865000000000001";
	public static final String DEMO_WATCH_PASSWORD = "123456";

	/**
	 * One watch to try the app with (DEMO_WATCH_ID, DEMO_WATCH_PASSWORD, not bound to anyone): three
	 * hotspots in view and today's track, a point every 20 minutes over the last four hours (not
	 * before midnight), walking east, the last one now. Returns the number of points.
	 */
	public int seedDemoWatch() {
		String watchId = DEMO_WATCH_ID;
		addWatch(watchId, DEMO_WATCH_PASSWORD, "13800000001");
		addHotspot(watchId, "HomeWiFi", "00:11:22:33:44:55", -48);
		addHotspot(watchId, "SchoolWiFi", "00:11:22:33:44:66", -67);
		addHotspot(watchId, "Cafe", "00:11:22:33:44:77", -80);
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis() / 1000;
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long midnight = c.getTimeInMillis() / 1000;
		int count = 0;
		for (int k = 12; k >= 0; k--) {
			long t = now - k * 20 * 60;
			if (t >= midnight) {
				addGpsPoint(watchId, t, 39.9087 + 0.0004 * (count % 5), 116.3975 + 0.0006 * count, 1, 95 - 2 * count);
				count++;
			}
		}
		return count;
	}

	/**
	 * Starts on the port given (default 8092, as in settings.properties) with the demo watch, logs
	 * each request, and prints how to add the watch in the app (the app registers its user by
	 * itself on first login).
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		GpsServer s = start(port);
		s.verbose = true;
		int count = s.seedDemoWatch();
		if (args.length > 1) {
			// the main app logs in to this part with the user's phone as name and password
			s.addUser(args[1], args[1], args[1]);
			s.bind(args[1], DEMO_WATCH_ID);
		}
		System.out.println("GPS-watch stand-in on http://127.0.0.1:" + s.getPort());
		System.out.println("Watch " + DEMO_WATCH_ID + ", device password " + DEMO_WATCH_PASSWORD + ", "
				+ count + " points today. Add it in the app with these.");
	}
}
