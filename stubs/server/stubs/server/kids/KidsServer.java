/*
 * Stand-in for the child-watch (kids) server that com.selravan.kids talks to at
 * AppState.serverHost:serverPort. JDK only. TCP on 127.0.0.1, one request per connection:
 * a 4-byte big-endian length, then UTF-8 JSON, both ways (as extra.SocketRequestTask and
 * extra.NetUtils frame them). A request names its kind by "type" (the Params classes of
 * com.selravan.kids.extra.net) or by "cmd"; a reply is {"code":n,"result":...} with "result"
 * last, as NetUtils.parseResult reads it. Users, access tokens, watches (terminals), family
 * members, white lists, safe zones (fences), silence periods, positions and tracks, push
 * notifications and the owner's authorisation logs are kept in memory.
 * The watch itself is not simulated: report(...) stands for a position report from it.
 * The image port (11647) is not served.
 *
 * Codes: 0 ok, 1 bad request, 2 unknown user, 3 bad userkey, 4 no such entry or duplicate,
 * 5 unknown or unbound watch, 6 only the owner may do this, 7 request already handled or
 * expired, 9 bind request sent to the owner for approval.
 *
 * Start: java -cp <classes> stubs.server.kids.KidsServer [port] [phone]
 */
package stubs.server.kids;

import stubs.server.Json;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class KidsServer {

	/** A pending authorisation request expires after a day. */
	static final long AUTH_EXPIRY_MS = 24L * 3600 * 1000;
	static final int LOW_BATTERY = 20;

	public static class User {
		public final String id;
		public final String phone;
		String key;
		String pushChannel;
		String pushUserId;

		User(String id, String phone) {
			this.id = id;
			this.phone = phone;
		}
	}

	/** One user's watch of one terminal (the app's userterminalid). */
	static class Binding {
		final String id;
		final User user;
		String relation;

		Binding(String id, User user, String relation) {
			this.id = id;
			this.user = user;
			this.relation = relation;
		}
	}

	static class WhiteEntry {
		final String id;
		String phone;
		String name;

		WhiteEntry(String id, String phone, String name) {
			this.id = id;
			this.phone = phone;
			this.name = name;
		}
	}

	static class Fence {
		final String id;
		final String relationId;
		String name;
		int type;
		String desc;
		int notice;

		Fence(String id, String relationId) {
			this.id = id;
			this.relationId = relationId;
		}
	}

	static class Silence {
		final String id;
		String begin;
		String end;
		int open;
		int week;

		Silence(String id) {
			this.id = id;
		}
	}

	static class Point {
		final long time;
		final int lat; // degrees * 1E6
		final int lng;
		final int battery;
		final int type;
		final String address;

		Point(long time, int lat, int lng, int battery, int type, String address) {
			this.time = time;
			this.lat = lat;
			this.lng = lng;
			this.battery = battery;
			this.type = type;
			this.address = address;
		}
	}

	/** A push notification: for one user (user-level) or for every watcher that has not read it. */
	static class Notice {
		final Terminal terminal;
		final String kind;
		final Map<String, Object> body;
		final Set<String> unread = new HashSet<String>();

		Notice(Terminal terminal, String kind, Map<String, Object> body) {
			this.terminal = terminal;
			this.kind = kind;
			this.body = body;
		}

		boolean userLevel() {
			return kind.equals("authphone") || kind.equals("ownerchange") || kind.equals("kickuser");
		}
	}

	static class AuthLog {
		final String id;
		final Terminal terminal;
		final User requester;
		final String relation;
		final long time;
		int status; // 0 pending, 1 approved, 2 denied, 3 expired

		AuthLog(String id, Terminal terminal, User requester, String relation, long time) {
			this.id = id;
			this.terminal = terminal;
			this.requester = requester;
			this.relation = relation;
			this.time = time;
		}
	}

	public static class Terminal {
		public final String id;
		public final String imei;
		String name;
		int gender;
		User owner;
		/** 监听(1012)时手表回拨的号码 */
		public String monitorPhone;
		final List<Binding> bindings = new ArrayList<Binding>();
		final List<WhiteEntry> whiteList = new ArrayList<WhiteEntry>();
		final List<Fence> fences = new ArrayList<Fence>();
		final List<Silence> silences = new ArrayList<Silence>();
		final List<Point> track = new ArrayList<Point>();
		final Set<String> insideFences = new HashSet<String>();
		long lastReport;

		Terminal(String id, String imei, String name, int gender) {
			this.id = id;
			this.imei = imei;
			this.name = name;
			this.gender = gender;
		}

		Binding bindingOf(User u) {
			for (Binding b : bindings)
				if (b.user == u)
					return b;
			return null;
		}

		Binding bindingOf(String phone) {
			for (Binding b : bindings)
				if (b.user.phone.equals(phone))
					return b;
			return null;
		}

		Point last() {
			return track.isEmpty() ? null : track.get(track.size() - 1);
		}
	}

	private final List<User> users = new ArrayList<User>();
	private final List<Terminal> terminals = new ArrayList<Terminal>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private final List<AuthLog> authLogs = new ArrayList<AuthLog>();
	private int seq = 1000;

	private ServerSocket serverSocket;
	private ExecutorService pool;
	private volatile boolean running;

	public static KidsServer start(int port) throws IOException {
		final KidsServer server = new KidsServer();
		server.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		server.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "kids-server-request");
				thread.setDaemon(true);
				return thread;
			}
		});
		server.running = true;
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				server.acceptLoop();
			}
		}, "kids-server");
		acceptor.setDaemon(true);
		acceptor.start();
		return server;
	}

	private void acceptLoop() {
		while (running) {
			try {
				final Socket socket = serverSocket.accept();
				pool.execute(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				});
			} catch (IOException e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		pool.shutdownNow();
	}

	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(15000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int len = in.readInt();
			byte[] body = new byte[len];
			in.readFully(body);
			byte[] reply = handle(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(reply.length);
			out.write(reply);
			out.flush();
		} catch (IOException e) {
			// the client went away; nothing to answer
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// ---- seeding (tests and main) ----

	public synchronized User seedUser(String phone) {
		User u = userByPhone(phone);
		if (u == null) {
			u = new User(nextId(), phone);
			users.add(u);
		}
		return u;
	}

	/** A watch owned by owner (null: by nobody yet), with one position reported now. */
	public synchronized Terminal seedTerminal(User owner, String imei, String name, int gender, double lat, double lng,
			String address) {
		Terminal t = new Terminal(nextId(), imei, name, gender);
		terminals.add(t);
		t.owner = owner;
		// owner null: a new watch that nobody has added yet
		if (owner != null)
			t.bindings.add(new Binding(nextId(), owner, "爸爸"));
		report(imei, lat, lng, 80, 1, address);
		return t;
	}

	/** Adds user as a (non-owner) family member of t. */
	public synchronized void seedWatcher(Terminal t, User user, String relation) {
		t.bindings.add(new Binding(nextId(), user, relation));
	}

	/** A bind request by requester waiting for the owner's approval; returns its logid. */
	public synchronized String seedAuthRequest(Terminal t, User requester, String relation) {
		return requestAuth(t, requester, relation).id;
	}

	/**
	 * A position report from the watch: it extends the track, and raises the low-battery and
	 * safe-zone notifications for the family.
	 */
	public synchronized void report(String imei, double lat, double lng, int battery, int positiontype, String address) {
		Terminal t = terminalByImei(imei);
		if (t == null)
			throw new IllegalArgumentException("unknown imei " + imei);
		long now = System.currentTimeMillis();
		Point prev = t.last();
		Point p = new Point(now, (int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6), battery, positiontype,
				address);
		t.track.add(p);
		t.lastReport = now;
		if (battery < LOW_BATTERY && (prev == null || prev.battery >= LOW_BATTERY)) {
			Map<String, Object> body = obj("islowbat", true, "time", time(now));
			terminalNotice(t, "islowbat", body);
		}
		for (Fence f : t.fences) {
			if (f.type != 1)
				continue;
			boolean inside = inside(f, lat, lng);
			boolean was = t.insideFences.contains(f.id);
			if (inside == was)
				continue;
			if (inside)
				t.insideFences.add(f.id);
			else
				t.insideFences.remove(f.id);
			int event = inside ? 1 : 2;
			if (f.notice == event || f.notice == 3) {
				terminalNotice(t, "pushfencing", obj("time", time(now), "origilng", Math.round(lng * 1e6), "origilat",
						Math.round(lat * 1e6), "fencingid",
						f.id, "fencingname", f.name, "notice", event, "pushdesc",
						t.name + (inside ? "进入了" : "离开了") + f.name));
			}
		}
	}

	// ---- requests ----

	@SuppressWarnings("unchecked")
	synchronized String handle(String body) {
		Map<String, Object> req;
		try {
			req = (Map<String, Object>) Json.parse(body);
		} catch (RuntimeException e) {
			return err(1);
		}
		try {
			if (req.get("cmd") != null)
				return cmd(req);
			return request(req);
		} catch (RuntimeException e) {
			// a missing or malformed field
			return err(1);
		}
	}

	private String cmd(Map<String, Object> req) {
		String cmd = str(req, "cmd");
		User u = userByKey(str(req, "userkey"));
		if (u == null)
			return err(3);
		if (cmd.equals("deletefencingrelation")) {
			String relationId = str(req, "relationId");
			for (Terminal t : terminals) {
				if (t.bindingOf(u) == null)
					continue;
				for (Iterator<Fence> it = t.fences.iterator(); it.hasNext();) {
					Fence f = it.next();
					if (f.relationId.equals(relationId)) {
						it.remove();
						t.insideFences.remove(f.id);
						return ok(obj());
					}
				}
			}
			return err(4);
		}
		if (cmd.equals("heart")) {
			return "{\"code\":0,\"data\":{\"authPasses\":[],\"authPhones\":[],\"guardians\":[]}}";
		}
		return err(1);
	}

	private String request(Map<String, Object> req) {
		int type = num(req, "type");
		if (type == 1065) // 服务地址：就是本服务器
			return ok(obj("ip", "127.0.0.1", "port", getPort()));
		if (type == 1066) {
			User u = userByPhone(str(req, "phonenumber"));
			if (u == null)
				return err(2);
			if (u.key == null)
				u.key = UUID.randomUUID().toString().replace("-", "");
			return ok(obj("userid", u.id, "userkey", u.key));
		}

		User u = userByKey(str(req, "userkey"));
		if (u == null || (req.containsKey("userid") && !u.id.equals(req.get("userid"))))
			return err(3);

		switch (type) {
		case 1004: {
			List<Object> list = new ArrayList<Object>();
			for (Terminal t : terminals) {
				Binding b = t.bindingOf(u);
				if (b != null)
					list.add(obj("terminalid", t.id, "userterminalid", b.id, "isowner", t.owner == u ? 1 : 0));
			}
			return ok(list);
		}
		case 1036: {
			List<Object> list = new ArrayList<Object>();
			for (Object id : (List<?>) req.get("userterminalids")) {
				Terminal found = null;
				Binding fb = null;
				for (Terminal t : terminals) {
					Binding b = t.bindingOf(u);
					if (b != null && (b.id.equals(id) || t.id.equals(id))) {
						found = t;
						fb = b;
					}
				}
				if (found == null)
					return err(5);
				list.add(obj("name", found.name, "gender", found.gender, "relation", fb.relation));
			}
			return ok(list);
		}
		case 1040:
			if (num(req, "state") == 2) {
				u.pushChannel = null;
				u.pushUserId = null;
			} else {
				u.pushChannel = str(req, "channelid");
				u.pushUserId = str(req, "pushuserid");
			}
			return ok(obj());
		case 1044: {
			List<Object> list = new ArrayList<Object>();
			for (Terminal t : terminals) {
				int userCount = 0, terminalCount = 0;
				for (Notice n : notices) {
					if (n.terminal == t && n.unread.contains(u.id)) {
						if (n.userLevel())
							userCount++;
						else
							terminalCount++;
					}
				}
				if (t.bindingOf(u) != null || userCount > 0)
					list.add(obj("terminalid", t.id, "usercount", userCount, "terminalcount", terminalCount));
			}
			return ok(obj("terminallist", list));
		}
		case 1041: {
			// 个人消息：被删除的成员也要能读到，所以不要求仍在关注
			Terminal t = terminalById(str(req, "terminalid"));
			if (t == null)
				return err(5);
			Map<String, Object> r = obj("terminalid", t.id, "authphone", new ArrayList<Object>(), "ownerchange",
					new ArrayList<Object>(), "kickuser", new ArrayList<Object>());
			readNotices(t, u, true, r);
			return ok(r);
		}
		case 1003: {
			Terminal t = terminalByImei(str(req, "imei"));
			if (t == null)
				return err(5);
			if (t.bindingOf(u) != null)
				return err(4);
			if (t.owner == null) {
				t.owner = u;
				t.bindings.add(new Binding(nextId(), u, str(req, "relation")));
				return ok(obj("terminalid", t.id));
			}
			requestAuth(t, u, str(req, "relation"));
			return "{\"code\":9,\"result\":{}}";
		}
		case 1035:
		case 1045: {
			AuthLog log = null;
			for (AuthLog l : authLogs)
				if (l.id.equals(str(req, "logid")))
					log = l;
			if (log == null)
				return err(4);
			if (log.terminal.owner != u)
				return err(6);
			// 处理过(或删除)的申请不再作为新消息推给管理员
			for (Iterator<Notice> it = notices.iterator(); it.hasNext();)
				if (log.id.equals(it.next().body.get("logid")))
					it.remove();
			if (type == 1045) {
				authLogs.remove(log);
				return ok(obj());
			}
			expire(log);
			if (log.status != 0)
				return err(7);
			if (num(req, "status") == 1) {
				log.status = 1;
				if (log.terminal.bindingOf(log.requester) == null)
					log.terminal.bindings.add(new Binding(nextId(), log.requester, log.relation));
			} else {
				log.status = 2;
			}
			return ok(obj());
		}
		}

		// everything below is about one watch the user is bound to
		Terminal t = terminalById(str(req, "terminalid"));
		if (type == 1010) {
			List<Object> list = new ArrayList<Object>();
			for (Object id : (List<?>) req.get("terminalids")) {
				Terminal lt = terminalById((String) id);
				if (lt == null || lt.bindingOf(u) == null)
					return err(5);
				list.add(location(lt));
			}
			return ok(list);
		}
		if (t == null || t.bindingOf(u) == null)
			return err(req.containsKey("terminalid") ? 5 : 1);
		boolean owner = t.owner == u;

		switch (type) {
		case 1005:
			return ok(obj("imei", t.imei));
		case 1007:
			if (owner && t.bindings.size() > 1)
				return err(6);
			t.bindings.remove(t.bindingOf(u));
			dropNotices(t, u);
			if (t.bindings.isEmpty()) {
				// 没有人关注了：手表回到未绑定状态，设置清空
				t.owner = null;
				t.whiteList.clear();
				t.fences.clear();
				t.silences.clear();
				t.insideFences.clear();
				for (Iterator<AuthLog> it = authLogs.iterator(); it.hasNext();)
					if (it.next().terminal == t)
						it.remove();
			}
			return ok(obj());
		case 1021: {
			List<Object> list = new ArrayList<Object>();
			for (WhiteEntry w : t.whiteList)
				list.add(obj("wlid", w.id, "phone", w.phone, "name", w.name));
			return ok(list);
		}
		case 1022:
		case 1023:
		case 1024: {
			if (!owner)
				return err(6);
			WhiteEntry entry = null;
			if (type != 1022) {
				for (WhiteEntry w : t.whiteList)
					if (w.id.equals(str(req, "wlid")))
						entry = w;
				if (entry == null)
					return err(4);
			}
			if (type == 1024) {
				t.whiteList.remove(entry);
				return ok(obj());
			}
			String phone = str(req, "phone");
			if (phone.isEmpty())
				return err(1);
			for (WhiteEntry w : t.whiteList)
				if (w != entry && w.phone.equals(phone))
					return err(4);
			if (entry == null) {
				entry = new WhiteEntry(nextId(), phone, str(req, "name"));
				t.whiteList.add(entry);
			} else {
				entry.phone = phone;
				entry.name = str(req, "name");
			}
			return ok(obj("wlid", entry.id));
		}
		case 1058: {
			List<Object> list = new ArrayList<Object>();
			for (Binding b : t.bindings)
				list.add(obj("phone", obj("phonenumber", b.user.phone), "relation", b.relation, "isowner",
						t.owner == b.user ? 1 : 0));
			return ok(list);
		}
		case 1038: {
			if (!owner)
				return err(6);
			Binding to = t.bindingOf(str(req, "phone"));
			if (!t.imei.equals(str(req, "imei")) || to == null || to.user == u)
				return err(4);
			t.owner = to.user;
			Notice n = new Notice(t, "ownerchange", obj("imei", t.imei, "time", time(System.currentTimeMillis())));
			n.unread.add(to.user.id);
			notices.add(n);
			return ok(obj());
		}
		case 1051: {
			if (!owner)
				return err(6);
			Binding b = t.bindingOf(str(req, "phone"));
			if (b == null || b.user == u)
				return err(4);
			t.bindings.remove(b);
			dropNotices(t, b.user);
			Notice n = new Notice(t, "kickuser", obj("imei", t.imei, "terminalid", t.id));
			n.unread.add(b.user.id);
			notices.add(n);
			return ok(obj());
		}
		case 1063: {
			Binding b = t.bindingOf(str(req, "phone"));
			if (b == null)
				return err(4);
			if (!owner && b.user != u)
				return err(6);
			b.relation = str(req, "relation");
			return ok(obj());
		}
		case 1042: {
			Map<String, Object> r = obj("terminalid", t.id, "userterminalname", t.name, "ischager",
					new ArrayList<Object>(), "islowbat", new ArrayList<Object>(), "pushfencing", new ArrayList<Object>(),
					"sosmsg", new ArrayList<Object>());
			readNotices(t, u, false, r);
			return ok(r);
		}
		case 1046: {
			if (!owner)
				return err(6);
			List<Object> list = new ArrayList<Object>();
			for (AuthLog l : authLogs) {
				if (l.terminal != t)
					continue;
				expire(l);
				list.add(obj("logid", l.id, "status", l.status, "time", time(l.time), "imei", t.imei, "phone",
						l.requester.phone, "terminalid", t.id));
			}
			return ok(list);
		}
		case 1011: {
			long from = parseStamp(str(req, "starttime"));
			// the end second is included
			long to = parseStamp(str(req, "endtime")) + 999;
			List<Object> list = new ArrayList<Object>();
			for (Point p : t.track) {
				if (p.time < from || p.time > to)
					continue;
				list.add(obj("terminalid", t.id, "baidulat", p.lat, "baidulng", p.lng, "dateTime", stamp(p.time),
						"address", p.address, "battery", p.battery, "positiontype", p.type, "isFirst", list.isEmpty()));
			}
			return ok(list);
		}
		case 1012: {
			String phone = str(req, "phone");
			if (phone.isEmpty())
				return err(1);
			// 手表回拨该号码
			t.monitorPhone = phone;
			return ok(obj());
		}
		case 1026: {
			List<Object> list = new ArrayList<Object>();
			for (Fence f : t.fences)
				list.add(obj("fencingtype", f.type, "fencingdesc", f.desc, "fencingid", f.id, "fencingname", f.name,
						"notice", f.notice, "relationId", f.relationId));
			return ok(list);
		}
		case 1027:
		case 1028: {
			Fence f = null;
			if (type == 1028) {
				for (Fence x : t.fences)
					if (x.id.equals(str(req, "fencingid")))
						f = x;
				if (f == null)
					return err(4);
			} else if (t.fences.size() >= 10) {
				return err(4);
			}
			int fencingType = num(req, "fencingtype");
			String desc = str(req, "fencingdesc");
			if (fencingType == 1) {
				String[] d = desc.split(",");
				if (d.length != 3)
					return err(1);
				Double.parseDouble(d[0]);
				Double.parseDouble(d[1]);
				Double.parseDouble(d[2]);
			}
			if (f == null) {
				f = new Fence(nextId(), nextId());
				t.fences.add(f);
			}
			f.name = str(req, "fencingname");
			f.type = fencingType;
			f.desc = desc;
			f.notice = num(req, "notice");
			// 以最近的位置为起点，之后的上报越过边界才提醒
			Point last = t.last();
			if (last != null && f.type == 1 && inside(f, last.lat / 1E6, last.lng / 1E6))
				t.insideFences.add(f.id);
			else
				t.insideFences.remove(f.id);
			return ok(obj("fencingid", f.id));
		}
		case 1030: {
			List<Object> list = new ArrayList<Object>();
			for (Silence s : t.silences)
				list.add(obj("silenceid", s.id, "begintime", s.begin, "endtime", s.end, "isopen", s.open, "week", s.week));
			return ok(list);
		}
		case 1031:
		case 1032:
		case 1033: {
			Silence s = null;
			if (type != 1031) {
				for (Silence x : t.silences)
					if (x.id.equals(str(req, "silenceid")))
						s = x;
				if (s == null)
					return err(4);
			}
			if (type == 1033) {
				t.silences.remove(s);
				return ok(obj());
			}
			String begin = str(req, "begintime");
			String end = str(req, "endtime");
			if (!begin.matches("([01]\\d|2[0-3]):[0-5]\\d") || !end.matches("([01]\\d|2[0-3]):[0-5]\\d"))
				return err(1);
			if (s == null) {
				s = new Silence(nextId());
				t.silences.add(s);
			}
			s.begin = begin;
			s.end = end;
			s.open = num(req, "isopen");
			s.week = num(req, "week");
			return ok(obj("silenceid", s.id));
		}
		default:
			return err(1);
		}
	}

	// ---- state helpers ----

	private String nextId() {
		return String.valueOf(++seq);
	}

	private User userByPhone(String phone) {
		for (User u : users)
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	private User userByKey(String key) {
		if (key == null)
			return null;
		for (User u : users)
			if (key.equals(u.key))
				return u;
		return null;
	}

	private Terminal terminalById(String id) {
		for (Terminal t : terminals)
			if (t.id.equals(id))
				return t;
		return null;
	}

	private Terminal terminalByImei(String imei) {
		for (Terminal t : terminals)
			if (t.imei.equals(imei))
				return t;
		return null;
	}

	private AuthLog requestAuth(Terminal t, User requester, String relation) {
		long now = System.currentTimeMillis();
		AuthLog log = new AuthLog(nextId(), t, requester, relation, now);
		authLogs.add(log);
		Notice n = new Notice(t, "authphone", obj("imei", t.imei, "time", time(now), "logid", log.id, "phone",
				requester.phone));
		n.unread.add(t.owner.id);
		notices.add(n);
		return log;
	}

	private void expire(AuthLog log) {
		if (log.status == 0 && System.currentTimeMillis() - log.time > AUTH_EXPIRY_MS)
			log.status = 3;
	}

	private void terminalNotice(Terminal t, String kind, Map<String, Object> body) {
		Notice n = new Notice(t, kind, body);
		for (Binding b : t.bindings)
			n.unread.add(b.user.id);
		if (!n.unread.isEmpty())
			notices.add(n);
	}

	/** Moves the user's unread notices of one level into the reply's lists and marks them read. */
	@SuppressWarnings("unchecked")
	private void readNotices(Terminal t, User u, boolean userLevel, Map<String, Object> reply) {
		for (Iterator<Notice> it = notices.iterator(); it.hasNext();) {
			Notice n = it.next();
			if (n.terminal != t || n.userLevel() != userLevel || !n.unread.remove(u.id))
				continue;
			((List<Object>) reply.get(n.kind)).add(n.body);
			if (n.unread.isEmpty())
				it.remove();
		}
	}

	private void dropNotices(Terminal t, User u) {
		for (Iterator<Notice> it = notices.iterator(); it.hasNext();) {
			Notice n = it.next();
			if (n.terminal == t && !n.userLevel() && n.unread.remove(u.id) && n.unread.isEmpty())
				it.remove();
		}
	}

	private Map<String, Object> location(Terminal t) {
		Point p = t.last();
		if (p == null)
			return obj("terminalid", t.id, "baidulat", 0, "baidulng", 0, "datetime", "", "curdatetime", "", "address",
					"", "battery", 0, "positiontype", 0);
		return obj("terminalid", t.id, "baidulat", p.lat, "baidulng", p.lng, "datetime", stamp(p.time), "curdatetime",
				stamp(t.lastReport), "address", p.address, "battery", p.battery, "positiontype", p.type);
	}

	// ---- reply and value helpers ----

	static String ok(Object result) {
		return "{\"code\":0,\"result\":" + Json.write(result) + "}";
	}

	static String err(int code) {
		return "{\"code\":" + code + ",\"result\":{}}";
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	static String str(Map<String, Object> req, String key) {
		Object v = req.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	static int num(Map<String, Object> req, String key) {
		Object v = req.get(key);
		if (v instanceof Number)
			return ((Number) v).intValue();
		return Integer.parseInt(String.valueOf(v));
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String stamp(long ms) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(ms));
	}

	static long parseStamp(String s) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(s).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(s);
		}
	}

	/** Whether a point lies in a circle fence ("lat*1E6,lng*1E6,radius"). */
	static boolean inside(Fence f, double lat, double lng) {
		String[] d = f.desc.split(",");
		return distance(Double.parseDouble(d[0]) / 1E6, Double.parseDouble(d[1]) / 1E6, lat, lng) <= Double
				.parseDouble(d[2]);
	}

	/** Metres between two points on the sphere. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		String phone = args.length > 1 ? args[1] : "13800000000";
		KidsServer server = start(port);
		User user = server.seedUser(phone);
		Terminal t = server.seedTerminal(user, "860000000000001", "小明", 1, 39.915119, 116.403963, "北京市东城区东长安街");
		System.out.println("kids server on 127.0.0.1:" + server.getPort() + ", user " + phone + " owns watch " + t.imei);
		Thread.currentThread().join();
	}
}
