package com.dradalio.xiaoxin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.splash.LoginActivity;
import android.widget.EditText;
import com.dradalio.xiaoxin.manager.UserLoginXmppManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.JsonParam;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.UserPrefs;
import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.school.SchoolServer;

/**
 * For the chat tests: the school stand-in in-process, the running prosody, the app's user "me"
 * logged in as the app does it (token, then UserLoginXmppManager.userLogin, the services it starts
 * run as Android would), and the other user "peer" on a device of its own (a plain Smack
 * connection).
 */
public class ChatSupport {

	public static final String PASSWORD = "XMPP_PASSWORD_PLACEHOLDER";
	public static final String ME_PHONE = "13800000001", PEER_PHONE = "13800000002";

	public SchoolServer server;
	public Application app;
	public String me, peer;
	public XMPPConnection peerConn;
	public final List<Service> services = new ArrayList<Service>();

	/** Starts the stand-in, resets the app's state and seeds the two users. */
	public ChatSupport start() throws Exception {
		for (Class<?> c : new Class<?>[] { UserPreference.class, UserPrefs.class }) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		XmppConnectionManager.getInstance().disconnect();
		Global.msg_Count = 0;
		Global.count = 0;
		Global.UpdateMsg.clear();
		Global.hismsg.clear();
		Global.contacts.clear();
		Global.cHashMap.clear();
		Global.mucs.clear();
		Global.fid = "";
		com.dradalio.xiaoxin.config.AppConfig.friendMap.clear();
		server = SchoolServer.start(0);
		String base = "http://127.0.0.1:" + server.getPort() + "/";
		Global.UrlApi = Global.UrlApiFunction = Global.PushApi = Global.baseURL = base;
		Global.hostUrl = Global.URL_IP = "127.0.0.1";
		app = RuntimeEnvironment.getApplication();
		runStartedServices();
		me = server.seedUser(ME_PHONE, "pw1", "王老师", "110000", "110100", "110101");
		peer = server.seedUser(PEER_PHONE, "pw2", "张三", "110000", "110100", "110101");
		return this;
	}

	public void stop() {
		for (Service s : services) {
			s.onDestroy();
		}
		XmppConnectionManager.getInstance().disconnect();
		if (peerConn != null) {
			peerConn.disconnect();
		}
		server.stop();
	}

	/** "me" logged in: token and profile stored, chat login as the splash does it, the message service running. */
	public void loginMe() throws Exception {
		UserPreference prefs = UserPreference.getInstance(app);
		prefs.storeUid(me);
		prefs.storePhoneNo(ME_PHONE);
		prefs.storeUserName("王老师");
		prefs.storeAutoLogin(1);
		prefs.storeToken(server.seedLogin(me));
		final int[] what = { 0 };
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				what[0] = msg.what;
			}
		};
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		new UserLoginXmppManager(app).userLogin(handler, act, me, PASSWORD);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return what[0] != 0;
			}
		});
		assertTrue("chat login", what[0] == 1);
		runStartedServices();
	}

	/**
	 * The main screen, as the login opens it; it logs in to chat again to join the class rooms
	 * (UserLoginXmppManager.userLoginTwo): waits for that and runs the services it starts.
	 */
	public IndexActivity openMain() throws Exception {
		return openMain(new Intent(app, IndexActivity.class));
	}

	public IndexActivity openMain(Intent intent) throws Exception {
		final XMPPConnection before = XmppConnectionManager.getInstance().getConnection();
		IndexActivity main = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				XMPPConnection c = XmppConnectionManager.getInstance().getConnection();
				return c != null && c != before && c.isAuthenticated();
			}
		});
		idle(500);
		runStartedServices();
		return main;
	}

	/** "me" logs in on the login screen (token, chat, classes); returns the main screen's intent it starts. */
	public Intent loginMeByScreen() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(ME_PHONE);
		((EditText) login.findViewById(R.id.et_password)).setText("pw1");
		login.findViewById(R.id.btn_login).performClick();
		final Intent[] next = { null };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(login).getNextStartedActivity()) != null;
			}
		});
		assertTrue(next[0].getComponent().getClassName().equals(IndexActivity.class.getName()));
		runStartedServices();
		return next[0];
	}

	/** Runs each service the app has asked Android to start since the last call. */
	public void runStartedServices() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
				if (c.getName().startsWith("com.dradalio.xiaoxin.service")) {
					// a restart (stop, then start) is a new instance, as on a device
					for (java.util.Iterator<Service> it = services.iterator(); it.hasNext();) {
						Service s = it.next();
						if (s.getClass() == c) {
							s.onDestroy();
							it.remove();
						}
					}
					services.add(Robolectric.buildService(c, i).create().startCommand(0, 1).get());
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The other user's own device logged in (presence available). */
	public XMPPConnection loginPeer() throws Exception {
		return peerConn = device(peer);
	}

	/** A device of the user, logged in to chat (no presence sent yet). */
	public static XMPPConnection device(String uid) throws Exception {
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "im.example");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setSendPresence(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		c.login(uid, PASSWORD, "device");
		return c;
	}

	/** A presence of the type from the device to the user. */
	public static void presence(XMPPConnection from, Presence.Type type, String toUid) {
		Presence p = new Presence(type);
		p.setTo(toUid + "@im.example");
		from.sendPacket(p);
	}

	/** The two users become friends on the chat server (each has the other "both" in the roster), as earlier. */
	public void befriend(String a, String b) throws Exception {
		XMPPConnection ca = device(a), cb = device(b);
		presence(ca, Presence.Type.subscribe, b);
		presence(cb, Presence.Type.subscribed, a);
		presence(cb, Presence.Type.subscribe, a);
		presence(ca, Presence.Type.subscribed, b);
		for (int i = 0; i < 100 && !(both(ca, b) && both(cb, a)); i++) {
			Thread.sleep(50);
		}
		assertTrue("friends on the chat server", both(ca, b) && both(cb, a));
		ca.disconnect();
		cb.disconnect();
	}

	public boolean isBoth(XMPPConnection c, String uid) {
		return both(c, uid);
	}

	private static boolean both(XMPPConnection c, String uid) {
		org.jivesoftware.smack.RosterEntry e = c.getRoster().getEntry(uid + "@im.example");
		return e != null && e.getType() == org.jivesoftware.smack.packet.RosterPacket.ItemType.both;
	}

	public void peerOnline() {
		peerConn.sendPacket(new Presence(Presence.Type.available));
	}

	/** Collects what the peer receives of the packet type from now on. */
	public PacketCollector peerCollect(Class<? extends Packet> type) {
		return peerConn.createPacketCollector(new PacketTypeFilter(type));
	}

	/** A chat message body as the app writes one. */
	public static String body(String content, String type, String nickname, String chatFlag) {
		JsonParam p = new JsonParam();
		p.content = content;
		p.type = type;
		p.nickname = nickname;
		p.chatFlag = chatFlag;
		p.face = "";
		p.timeLen = "0";
		p.timeSend = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		return new Gson().toJson(p);
	}

	/** The peer sends a 1:1 text message to "me". */
	public void peerSays(String text) {
		Message m = new Message(me + "@im.example", Message.Type.chat);
		m.setBody(body(text, "0", "张三", "1"));
		peerConn.sendPacket(m);
	}

	/** The body of the next message with a body that the collector has (a room's subject has none), within a few seconds. */
	public static JsonParam next(PacketCollector c) {
		Packet p = null;
		for (int i = 0; i < 160 && p == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			p = c.nextResult(50);
			if (p instanceof Message && ((Message) p).getBody() == null) {
				p = null;
			}
		}
		assertNotNull("nothing arrived", p);
		return new Gson().fromJson(((Message) p).getBody(), JsonParam.class);
	}

	/** Runs the main looper until the condition holds (background threads post back), at most 15 s. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			MainLooper.run(50);
		}
		throw new AssertionError("timed out");
	}

	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			MainLooper.run(50);
		}
	}
}
