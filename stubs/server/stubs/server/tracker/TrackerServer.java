/*
 * Stand-in for the watch platform that the tracker page (findchildutils) talks to over HTTP
 * (config.Global.ASXUrlApi, the "tracker.base" setting): only the routes the app names,
 *   POST   api/authentication                  log in (loginName = the app's user id); a session cookie
 *   GET    api/member/wearer                   the user's trackers
 *   POST   api/member/wearer?validateCode=...  bind a tracker (JSON body: name, imei, mobile, markPicId, userMobile)
 *   DELETE api/member/wearer/{id}              cancel a binding
 * Replies are {"ret": "0", "data": ...}; "100401" without a session, "200001" for an imei already
 * bound. State (users' trackers) is kept in memory. A tracker's points (api/member/tracker/{imei}/location)
 * are asked for only by findchildutils.CustomItemizedOverlays, which nothing creates: not served.
 * The app sends one fixed password for every user, so the password is not checked. The validateCode is checked by the app itself.
 * JDK only (com.sun.net.httpserver), listening on 127.0.0.1.
 *
 * Start on its own: java -cp <classes> stubs.server.tracker.TrackerServer [port] [loginName]
 *   (default 8094; loginName: a user, as the app logs in with its user id, seeded with one tracker)
 * In-process (tests): TrackerServer.start(0), addTracker(...), getPort(), stop().
 */
package stubs.server.tracker;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.server.HttpStandIn;
import stubs.server.Json;

public class TrackerServer extends HttpStandIn {

	/** Port of the "tracker.base" setting in src/main/assets/settings.properties. */
	public static final int DEFAULT_PORT = 8094;

	private static final String COOKIE = "ASXSESSION";

	/** One bound tracker; its fields as the app's TrackerObjectEntity names them. */
	private static class Tracker {
		String id, owner, imei, name, mobile, markPicId, userMobile;
	}

	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Tracker> trackers = new LinkedHashMap<String, Tracker>();
	private int nextId = 1;
	private boolean verbose;

	private TrackerServer(int port) throws IOException {
		super(port, "tracker-stand-in");
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port (see getPort). */
	public static TrackerServer start(int port) throws IOException {
		TrackerServer s = new TrackerServer(port);
		s.server.start();
		return s;
	}

	/** Binds a tracker to the user (login name); returns its id, or null when the imei is bound already. */
	public synchronized String addTracker(String loginName, String imei, String name, String mobile, String markPicId,
			String userMobile) {
		for (Tracker t : trackers.values()) {
			if (t.imei.equals(imei)) {
				return null;
			}
		}
		Tracker t = new Tracker();
		t.id = String.valueOf(nextId++);
		t.owner = loginName;
		t.imei = imei;
		t.name = name;
		t.mobile = mobile;
		t.markPicId = markPicId;
		t.userMobile = userMobile;
		trackers.put(t.id, t);
		return t.id;
	}

	/** The names of the user's trackers (tests). */
	public synchronized List<String> getTrackerNames(String loginName) {
		List<String> names = new ArrayList<String>();
		for (Tracker t : trackers.values()) {
			if (t.owner.equals(loginName)) {
				names.add(t.name);
			}
		}
		return names;
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		Map<String, Object> reply;
		int status = 200;
		try {
			synchronized (this) {
				reply = route(ex, path);
			}
		} catch (RuntimeException e) {
			reply = Json.obj("ret", "500", "msg", String.valueOf(e));
			status = 500;
		}
		if (reply == null) {
			reply = Json.obj("ret", "404", "msg", "Not Found");
			status = 404;
		}
		String text = Json.write(reply);
		if (verbose) {
			System.out.println(ex.getRequestMethod() + " " + path + " -> " + text);
		}
		byte[] body = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Map<String, Object> route(HttpExchange ex, String path) throws IOException {
		String method = ex.getRequestMethod();
		String body = body(ex);
		if (path.equals("/api/authentication") && method.equals("POST")) {
			String loginName = form(body).get("loginName");
			if (loginName == null || loginName.equals("")) {
				return Json.obj("ret", "100001", "msg", "loginName missing");
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, loginName);
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
			return Json.obj("ret", "0", "data", Json.obj("id", loginName));
		}
		String user = sessions.get(cookie(ex));
		boolean wearers = path.equals("/api/member/wearer");
		if (user == null && path.startsWith("/api/member/")) {
			return Json.obj("ret", "100401", "msg", "not logged in");
		}
		if (wearers && method.equals("GET")) {
			List<Object> list = new ArrayList<Object>();
			for (Tracker t : trackers.values()) {
				if (t.owner.equals(user)) {
					list.add(Json.obj("id", t.id, "imei", t.imei, "name", t.name, "mobile", t.mobile, "markPicId",
							t.markPicId, "userMobile", t.userMobile));
				}
			}
			return Json.obj("ret", "0", "data", Json.obj("list", list));
		}
		if (wearers && method.equals("POST")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> in = (Map<String, Object>) Json.parse(body);
			String id = addTracker(user, str(in, "imei"), str(in, "name"), str(in, "mobile"), str(in, "markPicId"),
					str(in, "userMobile"));
			if (id == null) {
				return Json.obj("ret", "200001", "msg", "imei in use");
			}
			return Json.obj("ret", "0", "data", Json.obj("id", id));
		}
		if (path.startsWith("/api/member/wearer/") && method.equals("DELETE")) {
			Tracker t = trackers.get(path.substring("/api/member/wearer/".length()));
			if (t == null || !t.owner.equals(user)) {
				return Json.obj("ret", "200002", "msg", "no such wearer");
			}
			trackers.remove(t.id);
			return Json.obj("ret", "0");
		}
		return null;
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static String cookie(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String h : headers) {
				for (String c : h.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(COOKIE)) {
						return kv[1];
					}
				}
			}
		}
		return "";
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buf.write(chunk, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}

	private static Map<String, String> form(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (form == null) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** Starts on the port given (default 8094), seeds the login name given with one tracker, logs each request. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		TrackerServer s = start(port);
		s.verbose = true;
		if (args.length > 1) {
			s.addTracker(args[1], "865000000000002", "李明", "13900000003", "1", "");
		}
		System.out.println("watch platform stand-in on http://127.0.0.1:" + s.getPort());
	}
}
