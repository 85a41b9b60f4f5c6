/*
 * Tests the main screen's tabs and the path an incoming chat message takes to the conversation
 * list. The first test checks which tab the id extra selects, both at start and on a new intent,
 * and that each tab adds and shows its own page. The second test logs the user into a local chat
 * server through the app's login manager, starts the message service and opens the main screen. A
 * second user then sends a message, which is expected in the global message maps and as one row in
 * the list.
 */
package com.dradalio.xiaoxin.fragment;

import com.dradalio.xiaoxin.MainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.manager.UserLoginXmppManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.model.JsonParam;
import com.dradalio.xiaoxin.service.MsgService;
import com.dradalio.xiaoxin.util.UserPreference;
import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.server.school.SchoolServer;

/**
 * The main screen: the tab in "id", and the chat receiver feeding the conversation list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartIndexTest {

	private SchoolServer server;

	@After
	public void tearDown() {
		// The chat connection manager is a shared instance, so its connection is closed after each
		// test; the server exists only in the chat test.
		XmppConnectionManager.getInstance().disconnect();
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void opensOnTabInIdAndSwitchesOnNewIntent() {
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class,
				new Intent().putExtra("id", 3)).setup();
		// Extra id 3 selects the Discover tab.
		assertTrue(c.get().findViewById(R.id.tab_found).isSelected());
		assertNotNull(c.get().findViewById(R.id.index_content));

		// A new intent with id 4 switches the running screen to the Me tab.
		c.newIntent(new Intent().putExtra("id", 4));
		assertTrue(c.get().findViewById(R.id.tab_myself).isSelected());
		assertTrue(!c.get().findViewById(R.id.tab_found).isSelected());

		// no extras: the conversation list; then each tab shows its own page and hides the others
		IndexActivity plain = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertTrue(plain.findViewById(R.id.tab_msg).isSelected());
		assertNotNull(plain.findViewById(R.id.msg_lv));
		ViewGroup content = (ViewGroup) plain.findViewById(R.id.index_content);
		int[] tabs = { R.id.tab_contact, R.id.tab_circle, R.id.tab_found, R.id.tab_myself };
		for (int i = 0; i < tabs.length; i++) {
			plain.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Pages are added on first use: the message page plus one page per tab clicked so far.
			// The click at index i therefore leaves i+2 children, for example 2 after the contact
			// tab, and only child i+1, the page just added, is visible.
			assertEquals(i + 2, content.getChildCount());
			for (int j = 0; j < content.getChildCount(); j++) {
				assertEquals(j == i + 1, content.getChildAt(j).getVisibility() == View.VISIBLE);
			}
		}
	}

	@Test
	public void incomingChatReachesConversationList() throws Exception {
		server = SchoolServer.start(0);
		String me = server.seedUser("13800000011", "pw1111", "我", "110000", "110100", "110101");
		String friend = server.seedUser("13800000012", "pw2222", "好友", "110000", "110100", "110101");
		Global.hostUrl = Global.URL_IP = "127.0.0.1";
		UserPreference.getInstance(RuntimeEnvironment.getApplication()).storeUid(me);

		// the app's chat login, then the message service on that connection
		final int[] what = { 0 };
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message m) {
				what[0] = m.what;
			}
		};
		new UserLoginXmppManager(RuntimeEnvironment.getApplication()).userLogin(h,
				Robolectric.buildActivity(android.app.Activity.class).get(), me, "XMPP_PASSWORD_PLACEHOLDER");
		for (int i = 0; i < 200 && what[0] == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			MainLooper.run(50);
		}
		// The login manager is expected to have posted code 1.
		assertEquals(1, what[0]);
		// The service is created and started on the login's connection with start id 1.
		ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
		// the main screen joins the class rooms on a new connection and restarts the message
		// service (startService): run its command as Android would
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		for (int i = 0; i < 200 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
			MainLooper.run(50);
		}
		// Delivers the main screen's restart to the same service as a second start, with id 2.
		service.startCommand(0, 2);

		// the friend sends a chat message
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", 5222, "im.example");
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPConnection other = new XMPPConnection(cfg);
		other.connect();
		other.login(friend, "XMPP_PASSWORD_PLACEHOLDER", friend);
		JsonParam p = new JsonParam();
		p.content = "你好";
		p.type = "0";
		p.nickname = "好友";
		p.timeSend = "2026-01-01 10:00:00";
		// A chat message to my address, whose body is the JSON form of the JsonParam.
		Message m = new Message(me + "@im.example", Message.Type.chat);
		m.setBody(new Gson().toJson(p));
		other.sendPacket(m);

		// The wait ends once Global.hismsg holds an entry under the friend's uid, the key the
		// assertions read.
		for (int i = 0; i < 100 && Global.hismsg.get(friend) == null; i++) {
			MainLooper.run(50);
		}
		other.disconnect();
		HisMsg his = Global.hismsg.get(friend);
		assertNotNull(his);
		assertEquals("你好", his.msgText);
		assertEquals(Integer.valueOf(1), Global.UpdateMsg.get(friend));
		// Idles the main looper so the list update posted to it runs before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) index.findViewById(R.id.msg_lv);
		// Counting only the data rows, without header and footer, gives the one conversation.
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		service.destroy();
	}
}
