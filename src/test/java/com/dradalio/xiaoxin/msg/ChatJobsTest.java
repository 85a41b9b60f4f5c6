/*
 * Tests one-to-one chat between the app's user and a peer over a running XMPP server, using a
 * ChatSupport that each test starts and stops. Each test logs the sides in, has the peer send
 * messages, then checks the conversation list, the stored history and the unread counts. The
 * counts live in static Global fields: msg_Count for the total, UpdateMsg for each sender, and
 * hismsg for the latest message of each conversation. Because the app and the tests share these
 * fields, the tests read them directly, and the logout test clears them before logging in again.
 * Replies are checked on the peer's side through packet collectors, both while the peer is online
 * and while it is offline.
 */
package com.dradalio.xiaoxin.msg;

import com.dradalio.xiaoxin.MainLooper;
import static com.dradalio.xiaoxin.ChatSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.ChatSupport;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.HisMsgManager;
import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.Msg;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 1:1 chat between the app's user and another user, through the running prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * The helper holding the server, both users' ids and the peer's connection; each test gets a
	 * new one.
	 */
	private ChatSupport chat;

	@Before
	public void setUp() throws Exception {
		chat = new ChatSupport().start();
	}

	@After
	public void tearDown() {
		// Stopped after every test so the next one starts from a new ChatSupport.
		chat.stop();
	}

	@Test
	public void messageArrivesInListWithCountThenChatAnswersAndReachesPeerLaterWhenOffline() throws Exception {
		chat.loginMe();
		chat.loginPeer();
		chat.peerOnline();
		IndexActivity main = chat.openMain();
		final ListView lv = (ListView) main.findViewById(R.id.msg_lv);

		chat.peerSays("你好");
		// A count of one row beyond the header views means the peer's message has reached the
		// list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() - lv.getHeaderViewsCount() == 1;
			}
		});
		// Data rows start after the header views, so the first conversation sits at position
		// getHeaderViewsCount().
		int row = lv.getHeaderViewsCount();
		View item = lv.getAdapter().getView(row, null, lv);
		assertEquals("张三", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("你好", ((TextView) item.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals("1", ((TextView) item.findViewById(R.id.tv_count)).getText().toString());
		// The total unread count agrees with the single row's count of 1.
		assertEquals(1, Global.msg_Count);
		// stored, so the list comes back after a restart
		assertEquals("你好", HisMsgManager.getInstance(main).getOneHisMsg(chat.me, chat.peer).msgText);

		// opening it clears the count and shows the message
		lv.performItemClick(item, row, row);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, Global.msg_Count);
		assertNull(Global.UpdateMsg.get(chat.peer));
		// setup() takes the activity through create, start and resume with the queued intent, so
		// its list is filled from the stored message.
		MessageActivity talk = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		ListView msgs = (ListView) talk.findViewById(R.id.lv_msg);
		assertEquals(1, msgs.getAdapter().getCount());
		assertEquals("你好", ((Msg) msgs.getAdapter().getItem(0)).msgtext);

		// the answer reaches the other user
		PacketCollector got = chat.peerCollect(Message.class);
		((EditText) talk.findViewById(R.id.et_content)).setText("收到");
		// The collector was made before the click, so the sent message cannot reach the peer
		// before it is watched for.
		talk.findViewById(R.id.btn_send).performClick();
		assertEquals("收到", ChatSupport.next(got).content);
		// The chat list refreshes on work posted to the main looper; after running it the list
		// holds 2 rows, the received message and the reply.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, msgs.getAdapter().getCount());

		// sent while the other user is offline: it arrives at their next login
		chat.peerConn.disconnect();
		((EditText) talk.findViewById(R.id.et_content)).setText("晚上见");
		// The peer is disconnected, so this message can only wait on the server.
		talk.findViewById(R.id.btn_send).performClick();
		chat.loginPeer();
		// The collector is made after login but before peerOnline, because the server hands over
		// stored messages once the peer announces its presence.
		got = chat.peerCollect(Message.class);
		chat.peerOnline();
		assertEquals("晚上见", ChatSupport.next(got).content);
	}

	@Test
	public void messageSentWhileAppOfflineArrivesAtNextLogin() throws Exception {
		chat.loginMe();
		// the password and the messages go only over TLS
		assertTrue(XmppConnectionManager.getInstance().getConnection().isUsingTLS());
		chat.loginPeer();
		// The app goes offline, so the peer's next message is held by the server.
		XmppConnectionManager.getInstance().disconnect();
		chat.peerSays("明天开会");
		MainLooper.run(500);
		chat.loginMe();
		// After the new login the held message is delivered, filling hismsg and giving the peer an
		// unread count of 1.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.hismsg.get(chat.peer) != null;
			}
		});
		assertEquals("明天开会", Global.hismsg.get(chat.peer).msgText);
		assertEquals(Integer.valueOf(1), Global.UpdateMsg.get(chat.peer));
	}

	@Test
	public void logoutFromSettingsGoesOfflineAndLoginAgainRestoresConversations() throws Exception {
		// Presence is shared between roster contacts, so both users are made friends; this lets
		// the peer see the user come and go.
		chat.befriend(chat.me, chat.peer);
		chat.loginPeer();
		chat.peerOnline();
		final IndexActivity main = chat.openMain(chat.loginMeByScreen());
		// A registration id is broadcast the way the push library does, and the app must hand it
		// on to the server.
		chat.app.sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_REGISTRATION_ID, "reg-7"));
		chat.peerSays("你好");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The test goes on only once all three hold: the message is counted, the server
				// holds the push id, and the peer sees the user as available.
				return Global.UpdateMsg.get(chat.peer) != null && "reg-7".equals(chat.server.getPushRegId(chat.me))
						&& chat.peerConn.getRoster().getPresence(chat.me + "@im.example").isAvailable();
			}
		});

		main.findViewById(R.id.tab_myself).performClick();
		// Switching tabs builds the me page's views on the main looper, so it is run before
		// set_sets_layout is looked up.
		ChatSupport.idle(200);
		main.findViewById(R.id.set_sets_layout).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		final com.dradalio.xiaoxin.myself.SetInSettingActivity settings = Robolectric
				.buildActivity(com.dradalio.xiaoxin.myself.SetInSettingActivity.class, open).setup().get();
		settings.findViewById(R.id.set_setting_exit_btn).performClick();
		// alert_right is the confirm button of the logout dialog.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
		// An array lets the anonymous Callable store the intent it finds.
		final Intent[] next = { null };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Logout finishes in the background, so the test polls until the login screen's
				// intent has been queued.
				return (next[0] = shadowOf(settings).getNextStartedActivity()) != null;
			}
		});
		assertEquals(com.dradalio.xiaoxin.splash.LoginActivity.class.getName(), next[0].getComponent().getClassName());
		// Logout drops the XMPP connection, empties the push id on the server and stops
		// MsgService.
		assertNull(XmppConnectionManager.getInstance().getConnection());
		assertEquals("", chat.server.getPushRegId(chat.me));
		assertEquals(com.dradalio.xiaoxin.service.MsgService.class.getName(),
				shadowOf(chat.app).getNextStoppedService().getComponent().getClassName());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The peer must see the user become unavailable, which shows the logout reached
				// the server.
				return !chat.peerConn.getRoster().getPresence(chat.me + "@im.example").isAvailable();
			}
		});

		// log in again: the conversation is there with its unread count
		Global.hismsg.clear();
		// With both maps emptied, the row and the counts below can only come from what was stored
		// on the device.
		Global.UpdateMsg.clear();
		IndexActivity again = chat.openMain(chat.loginMeByScreen());
		ListView lv = (ListView) again.findViewById(R.id.msg_lv);
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		View item = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		assertEquals("你好", ((TextView) item.findViewById(R.id.tv_msg)).getText().toString());
		assertEquals("1", ((TextView) item.findViewById(R.id.tv_count)).getText().toString());
		assertEquals(1, Global.msg_Count);
	}

	@Test
	public void pictureAndVoiceAreNamedInTheListAndEachMessageCounts() throws Exception {
		chat.loginMe();
		chat.loginPeer();
		chat.peerOnline();
		// The message is addressed to the user and built by hand, so its body can carry a message
		// type: "1" for the picture, then "2" for the voice.
		Message picture = new Message(chat.me + "@im.example", Message.Type.chat);
		picture.setBody(ChatSupport.body("upload/a.jpg", "1", "张三", "1"));
		chat.peerConn.sendPacket(picture);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.hismsg.get(chat.peer) != null;
			}
		});
		// The list shows a bracketed label for a picture instead of its file path.
		assertEquals("[图片]", Global.hismsg.get(chat.peer).msgText);
		Message voice = new Message(chat.me + "@im.example", Message.Type.chat);
		voice.setBody(ChatSupport.body("upload/b.amr", "2", "张三", "1"));
		chat.peerConn.sendPacket(voice);
		// Each message raises the total, so 2 means the voice has been handled too.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.msg_Count == 2;
			}
		});
		assertEquals("[语音]", Global.hismsg.get(chat.peer).msgText);
		assertEquals(Integer.valueOf(2), Global.UpdateMsg.get(chat.peer));
		// Both messages are stored in order, each with its type and its path as text.
		java.util.ArrayList<Msg> stored = com.dradalio.xiaoxin.manager.MsgManager.getInstance(chat.app)
				.getMsgList(chat.peer, chat.me);
		assertEquals(2, stored.size());
		assertEquals("1", stored.get(0).msgtype);
		assertEquals("upload/a.jpg", stored.get(0).msgtext);
		assertEquals("2", stored.get(1).msgtype);

		// a message from someone else counts on its own conversation
		String other = chat.server.seedUser("13800000003", "pw3", "李四", "", "", "");
		// A third user on their own connection, made outside chat, so the test closes it itself.
		org.jivesoftware.smack.XMPPConnection third = ChatSupport.device(other);
		Message hello = new Message(chat.me + "@im.example", Message.Type.chat);
		hello.setBody(ChatSupport.body("你好", "0", "李四", "1"));
		third.sendPacket(hello);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.msg_Count == 3;
			}
		});
		third.disconnect();
		// Counts are kept per sender: the new sender has 1, the peer still has 2, and the total is
		// 1 + 2 = 3.
		assertEquals(Integer.valueOf(1), Global.UpdateMsg.get(other));
		assertEquals(Integer.valueOf(2), Global.UpdateMsg.get(chat.peer));
	}
}
