/*
 * Tests class-group chat. setUp seeds one school and one class, with the app's user as teacher and
 * the peer as parent, and the class id also names the class room. The app joins the room after
 * login, which joined waits for through Global.mucs. peerInRoom logs the peer in and joins the
 * same room without its history. groupInfo walks from the class groups list to the class screen
 * and returns the intent of its settings screen. The tests cover talk in the room, the
 * do-not-disturb and shield switches, clearing history, keeping both across logout, and search
 * across conversations. Each switch's state is read from its drawable through on.
 */
package com.dradalio.xiaoxin.msg;

import static com.dradalio.xiaoxin.ChatSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalio.xiaoxin.ChatSupport;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.contact.GroupActivity;
import com.dradalio.xiaoxin.exiaoxin.ClassActivity;
import com.dradalio.xiaoxin.fragment.TopTabFragmentActivity;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Class-group chat between two members of a class, through the running prosody's rooms. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {

	private ChatSupport chat;
	/**
	 * Set by setUp and used as the room name and as the key of the class in the Global maps.
	 */
	private String classId;

	@Before
	public void setUp() throws Exception {
		chat = new ChatSupport().start();
		String school = chat.server.seedSchool("实验小学", "");
		classId = chat.server.seedClass(school, "一年级一班");
		chat.server.seedTeacher(chat.me, classId, "语文");
		chat.server.seedParent(chat.peer, classId, "张小三");
	}

	@After
	public void tearDown() {
		chat.stop();
	}

	/** The other member's device in the class room. */
	private MultiUserChat peerInRoom() throws Exception {
		chat.loginPeer();
		chat.peerOnline();
		MultiUserChat room = new MultiUserChat(chat.peerConn, classId + "@muc.chat-server.example");
		DiscussionHistory none = new DiscussionHistory();
		// Zero stanzas keeps the room's earlier messages from being replayed to the peer when it
		// joins.
		none.setMaxStanzas(0);
		// Smack takes the last argument as the join timeout in milliseconds.
		room.join(chat.peer, "", none, 8000);
		return room;
	}

	/** Waits until the app has joined the class room. */
	private void joined() throws Exception {
		// The app records each room it has joined in Global.mucs, keyed by class id.
		waitFor(() -> Global.mucs.containsKey(classId));
	}

	/** Class groups → the class → its settings (the "more" button): the settings screen's intent. */
	private Intent groupInfo() {
		GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
		ListView lv = (ListView) groups.findViewById(R.id.group_lv);
		// setUp seeds a single class, so it is the row at position 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ClassActivity clazz = Robolectric.buildActivity(ClassActivity.class, shadowOf(groups).getNextStartedActivity())
				.setup().get();
		clazz.findViewById(R.id.msg_more).performClick();
		// Only the intent is returned, so a test can build the settings screen from it again, as
		// if the screen were entered anew.
		return shadowOf(clazz).getNextStartedActivity();
	}

	@Test
	public void classTalkReachesAnotherMemberAndShowsTheirAnswer() throws Exception {
		chat.openMain(chat.loginMeByScreen());
		joined();
		MultiUserChat room = peerInRoom();
		// Filtering on groupchat makes the collector see only room messages.
		PacketCollector got = chat.peerConn.createPacketCollector(
				new org.jivesoftware.smack.filter.MessageTypeFilter(Message.Type.groupchat));

		GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
		ListView lv = (ListView) groups.findViewById(R.id.group_lv);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent open = shadowOf(groups).getNextStartedActivity();
		assertEquals(ClassActivity.class.getName(), open.getComponent().getClassName());
		ClassActivity clazz = Robolectric.buildActivity(ClassActivity.class, open).setup().get();
		// the talk tab
		TopTabFragmentActivity.mViewPager.setCurrentItem(1);
		// Running the looper creates the talk tab's fragment before its input and send button are
		// looked up.
		ChatSupport.idle(200);
		((EditText) clazz.findViewById(R.id.class_talk_input)).setText("明天春游");
		clazz.findViewById(R.id.class_talk_send).performClick();
		// The room passes the user's message on to the peer's connection.
		assertEquals("明天春游", ChatSupport.next(got).content);

		// the other member answers in the room: stored, listed in the conversations and on the tab
		room.sendMessage(ChatSupport.body("几点集合?", "0", "张三", "2"));
		final ListView talk = (ListView) clazz.findViewById(R.id.class_talk_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows are the user's own message and the peer's answer.
				return talk.getAdapter().getCount() == 2;
			}
		});
		// Room messages are listed as the sender's name, a colon and a space, then the text.
		assertEquals("张三: 几点集合?", talk.getAdapter().getItem(1));
		// The conversation takes the class name as its title and chatType "2", and it counts 1
		// unread.
		assertEquals("一年级一班", Global.hismsg.get(classId).msgTitle);
		assertEquals("2", Global.hismsg.get(classId).chatType);
		assertTrue(Global.UpdateMsg.get(classId) == 1);
	}

	private static boolean on(android.widget.ImageView v) {
		// A switch is on when its image was created from R.drawable.open.
		return shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.open;
	}

	@Test
	public void groupSettingsAreSavedAndShownAgainAndHistoryIsCleared() throws Exception {
		chat.openMain(chat.loginMeByScreen());
		joined();
		MultiUserChat room = peerInRoom();
		room.sendMessage(ChatSupport.body("通知: 周五开家长会", "0", "张三", "2"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.hismsg.get(classId) != null;
			}
		});

		final Intent open = groupInfo();
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, open).setup().get();
		assertEquals("一年级一班", ((android.widget.TextView) info.findViewById(R.id.clazzname)).getText().toString());
		final android.widget.ImageView disturb = (android.widget.ImageView) info.findViewById(R.id.disturb);
		final android.widget.ImageView shield = (android.widget.ImageView) info.findViewById(R.id.shield);
		// Both switches start off for a new class.
		assertTrue(!on(disturb) && !on(shield));

		disturb.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return on(disturb);
			}
		});
		// Each switch gives its own toast when it turns on.
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("接收新消息无推送提醒"));
		shield.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return on(shield);
			}
		});
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("不再接收此群的新消息"));
		// shielded: the class's next message is not taken (the friend's message after it is)
		room.sendMessage(ChatSupport.body("周六补课", "0", "张三", "2"));
		chat.peerSays("在吗");
		// The peer's message comes after the room's, so once it is in, the room's message has been
		// handled too and must have been ignored.
		waitFor(() -> Global.hismsg.get(chat.peer) != null);
		// The conversation keeps its earlier message, stored as name and text joined by a colon
		// with no space.
		assertEquals("张三:通知: 周五开家长会", Global.hismsg.get(classId).msgText);

		// back and in again: both still on
		info.findViewById(R.id.back).performClick();
		// Building the screen again from the same intent reads the saved switches.
		info = Robolectric.buildActivity(GroupInfoActivity.class, open).setup().get();
		assertTrue(on((android.widget.ImageView) info.findViewById(R.id.disturb)));
		assertTrue(on((android.widget.ImageView) info.findViewById(R.id.shield)));

		// clear the history: the class's messages are gone, the conversation stays with no text
		info.findViewById(R.id.clearmessage).performClick();
		// alert_right confirms the clearing.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowToast.showedToast("清除成功!");
			}
		});
		for (com.dradalio.xiaoxin.model.Msg m : com.dradalio.xiaoxin.manager.MsgManager.getInstance(chat.app)
				.getGroupMsgList(classId, chat.me)) {
			// The stored class messages remain, but each has empty text.
			assertEquals("", m.msgtext);
		}
		// The conversation row stays, with empty text.
		assertEquals("", Global.hismsg.get(classId).msgText);
	}

	@Test
	public void disturbTurnsOffAfterShieldWasTurnedOnAndOffAgain() throws Exception {
		chat.openMain(chat.loginMeByScreen());
		joined();
		final Intent open = groupInfo();
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, open).setup().get();
		final android.widget.ImageView disturb = (android.widget.ImageView) info.findViewById(R.id.disturb);
		final android.widget.ImageView shield = (android.widget.ImageView) info.findViewById(R.id.shield);
		// shielding turns do-not-disturb on too; unshielding leaves it on
		shield.performClick();
		waitFor(() -> on(shield));
		shield.performClick();
		waitFor(() -> !on(shield));
		// Do-not-disturb stays on after shielding was turned on and then off again.
		assertTrue(on(disturb));

		disturb.performClick();
		// The wait accepts either toast; the state itself is then checked from the drawable.
		waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("接收新消息有推送提醒")
				|| org.robolectric.shadows.ShadowToast.showedToast("接收新消息无推送提醒"));
		assertTrue(!on(disturb));
		info.findViewById(R.id.back).performClick();
		// A screen built again from the same intent also shows do-not-disturb off, so the change
		// was saved.
		assertTrue(!on((android.widget.ImageView) Robolectric.buildActivity(GroupInfoActivity.class, open).setup().get()
				.findViewById(R.id.disturb)));
	}

	@Test
	public void doNotDisturbAndTheClassRoomComeBackAfterLogoutAndLogin() throws Exception {
		com.dradalio.xiaoxin.fragment.IndexActivity main = chat.openMain(chat.loginMeByScreen());
		joined();
		final android.widget.ImageView disturb = (android.widget.ImageView) Robolectric
				.buildActivity(GroupInfoActivity.class, groupInfo()).setup().get().findViewById(R.id.disturb);
		// Do-not-disturb is turned on before logging out, so the tests can check that it survives.
		disturb.performClick();
		waitFor(() -> on(disturb));

		// Me → settings → log out
		main.findViewById(R.id.tab_myself).performClick();
		ChatSupport.idle(200);
		main.findViewById(R.id.set_sets_layout).performClick();
		final com.dradalio.xiaoxin.myself.SetInSettingActivity settings = Robolectric.buildActivity(
				com.dradalio.xiaoxin.myself.SetInSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.set_setting_exit_btn).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
		// The logout is finished once the login screen's intent is queued.
		waitFor(() -> shadowOf(settings).getNextStartedActivity() != null);

		// in again: the room is joined again, do-not-disturb is still on
		final android.widget.TextView count = (android.widget.TextView) chat.openMain(chat.loginMeByScreen())
				.findViewById(R.id.tv_msg_count);
		// The class room is joined again after the new login.
		joined();
		assertTrue(on((android.widget.ImageView) Robolectric.buildActivity(GroupInfoActivity.class, groupInfo()).setup()
				.get().findViewById(R.id.disturb)));
		// a member's message arrives and counts on the main screen, with no reminder
		peerInRoom().sendMessage(ChatSupport.body("明天带水壶", "0", "张三", "2"));
		// The main screen's count shows the member's message.
		waitFor(() -> "1".equals(count.getText().toString()));
		assertEquals(Integer.valueOf(1), Global.UpdateMsg.get(classId));
		// No notification is posted under id 104 for this message while do-not-disturb is on.
		assertTrue(shadowOf((android.app.NotificationManager) chat.app.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).getNotification(104) == null);
	}

	@Test
	public void searchFindsConversationsByTitleAndOpensEachByItsKind() throws Exception {
		com.dradalio.xiaoxin.fragment.IndexActivity main = chat.openMain(chat.loginMeByScreen());
		joined();
		MultiUserChat room = peerInRoom();
		room.sendMessage(ChatSupport.body("周五开家长会", "0", "张三", "2"));
		// One unread message in the class and one from the peer give a total of 2.
		chat.peerSays("在吗");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.hismsg.get(classId) != null && Global.hismsg.get(chat.peer) != null;
			}
		});
		assertEquals(2, Global.msg_Count);

		main.findViewById(R.id.ll_search).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		ListView lv = (ListView) search.findViewById(R.id.msg_lv);
		EditText text = (EditText) search.findViewById(R.id.et_search);

		// Only the peer's conversation title matches this text; the class title does not.
		text.setText("张");
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		lv.performItemClick(null, 2, 2);
		Intent talk = shadowOf(search).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("张三", talk.getStringExtra("currentfriendName"));
		// Opening the peer's conversation takes its 1 off the total.
		assertEquals(1, Global.msg_Count);

		text.setText("一年级");
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		lv.performItemClick(null, 2, 2);
		Intent clazz = shadowOf(search).getNextStartedActivity();
		assertEquals(ClassActivity.class.getName(), clazz.getComponent().getClassName());
		// A class result opens ClassActivity with the class and curitem "2" rather than the chat
		// screen, and clears the class's 1.
		assertEquals(classId, ((com.dradalio.xiaoxin.model.Clazz) clazz.getSerializableExtra("clazz")).classId);
		assertEquals("2", clazz.getStringExtra("curitem"));
		assertEquals(0, Global.msg_Count);

		text.setText("没有这个");
		// With no match, the list has no data rows and the no_data view is shown.
		assertEquals(0, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
		assertEquals(android.view.View.VISIBLE, search.findViewById(R.id.no_data).getVisibility());
	}
}
