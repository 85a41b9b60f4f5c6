/*
 * Each test gets a fresh ChatSupport from setUp, which resets the app's stored users and counters
 * and starts the school server, and tearDown stops it. The app's user logs in with loginMe, while
 * the other users act through their own Smack connections, sending subscribe, subscribed or
 * unsubscribed presences and roster changes by hand. Screens are built with Robolectric from the
 * intents the app starts, and most waits go through waitFor, which runs the main looper until the
 * condition holds, for at most about 15 s. The request records, friend list, message store and
 * Global counters are then read back directly.
 */
package com.dradalio.xiaoxin.contact;

import static com.dradalio.xiaoxin.ChatSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalio.xiaoxin.ChatSupport;
import com.dradalio.xiaoxin.R;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.fragment.ContactActivity;
import com.dradalio.xiaoxin.fragment.IndexActivity;
import com.dradalio.xiaoxin.manager.UserInfoManager;
import com.dradalio.xiaoxin.msg.MessageActivity;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.util.UserPreference;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Contacts and friend requests between the app's user and others, through the running prosody. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/**
	 * Recreated for each test, so no connection or seeded user carries over.
	 */
	private ChatSupport chat;

	@Before
	public void setUp() throws Exception {
		chat = new ChatSupport().start();
	}

	@After
	public void tearDown() {
		chat.stop();
	}

	/**
	 * Builds row 0 anew, with no recycled view, and reads its badge; these tests use row 0 as the
	 * row that shows the pending request count.
	 */
	private static TextView badge(ListView list) {
		return (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.badge_text);
	}

	@Test
	public void requestBadgeOnContactsAndAddressBookListsTheRosterFriend() throws Exception {
		// The two become friends on the chat server before the app logs in, so the roster the chat
		// login reads already holds the peer.
		chat.befriend(chat.me, chat.peer);
		chat.loginMe();
		final IndexActivity main = chat.openMain();
		main.findViewById(R.id.tab_contact).performClick();
		ChatSupport.idle(100);
		final ListView list = (ListView) main.findViewById(R.id.contact_list);

		// someone asks to be a friend: the contacts tab shows the count
		String stranger = chat.server.seedUser("13800000003", "pw3", "李四", "", "", "");
		XMPPConnection other = ChatSupport.device(stranger);
		// A subscribe from a user outside the roster is the request the contacts badge counts.
		ChatSupport.presence(other, Presence.Type.subscribe, chat.me);
		// the count is taken off the main thread; the badge shows it once the main thread has it
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter can still be null just after the tab switch, so it is checked first.
				return list.getAdapter() != null && Global.count == 1 && badge(list).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1", badge(list).getText().toString());
		other.disconnect();

		// Me -> address book: the friend the chat login read from the roster, and the same count
		main.findViewById(R.id.tab_myself).performClick();
		ChatSupport.idle(200);
		main.findViewById(R.id.rl_address).performClick();
		// The intent is read right after the click with no wait, so the address row must start the
		// screen at once.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), open.getComponent().getClassName());
		ContactActivity book = Robolectric.buildActivity(ContactActivity.class, open).setup().get();
		final ListView friends = (ListView) book.findViewById(R.id.lv_friend);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows, with the friend at position 1.
				return friends.getAdapter().getCount() == 2;
			}
		});
		assertEquals("张三", ((User) friends.getItemAtPosition(1)).fullName);
		// The address book shows the same pending count as the contacts badge.
		assertEquals("1", ((TextView) book.findViewById(R.id.msg_count)).getText().toString());
	}

	@Test
	public void addFriendByPhoneSendsRequestAndUnknownPhoneIsRefused() throws Exception {
		chat.loginMe();
		chat.loginPeer();
		// A collector sees only packets that arrive after it is created, so it is made before the
		// peer goes online and before the request is sent.
		PacketCollector got = chat.peerConn.createPacketCollector(new PacketTypeFilter(Presence.class));
		chat.peerOnline();
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		((EditText) add.findViewById(R.id.info_num)).setText("13999999999");
		add.findViewById(R.id.search).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("该用户不存在!");
			}
		});

		((EditText) add.findViewById(R.id.info_num)).setText(ChatSupport.PEER_PHONE);
		add.findViewById(R.id.search).performClick();
		Intent open = waitNext(add);
		assertEquals(AddFriendDetailActivity.class.getName(), open.getComponent().getClassName());
		AddFriendDetailActivity detail = Robolectric.buildActivity(AddFriendDetailActivity.class, open).setup().get();
		assertEquals("张三", ((TextView) detail.findViewById(R.id.msg_set_detail_username)).getText().toString());
		detail.findViewById(R.id.msg_send).performClick();
		Presence p;
		// Skips any other presences until a subscribe arrives; if none comes within 8 s of the
		// last packet, p is null and the next line throws.
		while ((p = (Presence) got.nextResult(8000)) != null && p.getType() != Presence.Type.subscribe) {
		}
		assertEquals(chat.me, p.getFrom().split("@")[0]);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(chat.app.getString(R.string.invitation_has_sent));
			}
		});

		// the other user agrees (as the app's agree does: subscribed, and asks back); the app
		// takes the friend and agrees to the asking back, so each has the other as "both"
		ChatSupport.presence(chat.peerConn, Presence.Type.subscribed, chat.me);
		ChatSupport.presence(chat.peerConn, Presence.Type.subscribe, chat.me);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the friend's details come with the school server's reply, after the friend list
				return chat.isBoth(chat.peerConn, chat.me)
						&& UserPreference.getInstance(chat.app).getFriendUids().contains(chat.peer)
						&& "张三".equals(UserInfoManager.getInstance(chat.app).getSingleUser(chat.peer, chat.me, "2").fullName);
			}
		});
	}

	/** The other user asks; the app stores the request, counts it and lists it. */
	private AddFriendListActivity requestArrives() throws Exception {
		chat.loginMe();
		chat.loginPeer();
		chat.peerOnline();
		// createEntry on the peer's roster sends the subscribe request that the app receives.
		chat.peerConn.getRoster().createEntry(chat.me + "@im.example", "王老师", null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// setUp reset Global.count to 0, so 1 means exactly this request was counted.
				return Global.count == 1;
			}
		});
		// The record looked up with "3" holds the request flag: 0 on arrival, 1 once agreed and 2
		// once rejected, as the tests below assert.
		assertEquals("0", UserInfoManager.getInstance(chat.app).getSingleUser(chat.peer, chat.me, "3").addGlag);
		// Built only after the request is counted, so the list has a row for it.
		final AddFriendListActivity requests = Robolectric.buildActivity(AddFriendListActivity.class).setup().get();
		final ListView list = (ListView) requests.findViewById(R.id.new_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		return requests;
	}

	@Test
	public void requestIsAgreedInTheListAndBothBecomeFriendsWithAGreeting() throws Exception {
		AddFriendListActivity requests = requestArrives();
		ListView list = (ListView) requests.findViewById(R.id.new_lv);
		// Made before the agree, so the greeting message is caught.
		PacketCollector chats = chat.peerCollect(org.jivesoftware.smack.packet.Message.class);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张三", ((TextView) row.findViewById(R.id.item_nickname)).getText().toString());
		row.findViewById(R.id.add).performClick();

		// next skips messages with no body and gives up after about 8 s of polling.
		assertEquals("我已添加你为好友，现在我们可以开始聊天了", ChatSupport.next(chats).content);
		// the other user's app agrees to the asking back
		ChatSupport.presence(chat.peerConn, Presence.Type.subscribed, chat.me);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chat.isBoth(chat.peerConn, chat.me);
			}
		});
		// Agreeing sets the request flag to 1 and stores the friend's name and uid.
		assertEquals("1", UserInfoManager.getInstance(chat.app).getSingleUser(chat.peer, chat.me, "3").addGlag);
		assertEquals("张三", UserInfoManager.getInstance(chat.app).getSingleUser(chat.peer, chat.me, "2").fullName);
		assertTrue(UserPreference.getInstance(chat.app).getFriendUids().contains(chat.peer));
	}

	@Test
	public void requestIsRejectedOnTheCheckScreen() throws Exception {
		AddFriendListActivity requests = requestArrives();
		ListView list = (ListView) requests.findViewById(R.id.new_lv);
		// Made before the reject, so the unsubscribed reply is caught.
		PacketCollector got = chat.peerConn.createPacketCollector(new PacketTypeFilter(Presence.class));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent check = shadowOf(requests).getNextStartedActivity();
		assertEquals(YanZhengActivity.class.getName(), check.getComponent().getClassName());
		YanZhengActivity yz = Robolectric.buildActivity(YanZhengActivity.class, check).setup().get();
		yz.findViewById(R.id.reject).performClick();
		Presence p;
		// Waits packet by packet, up to 8 s each, for the unsubscribed presence.
		while ((p = (Presence) got.nextResult(8000)) != null && p.getType() != Presence.Type.unsubscribed) {
		}
		assertEquals(chat.me, p.getFrom().split("@")[0]);
		// Gives the screen time to set its result before the result is read.
		ChatSupport.idle(300);
		// The check screen returns code 20 with addFlag 2 to the list.
		assertEquals(20, shadowOf(yz).getResultCode());
		assertEquals("2", shadowOf(yz).getResultIntent().getStringExtra("addFlag"));
		assertEquals("2", UserInfoManager.getInstance(chat.app).getSingleUser(chat.peer, chat.me, "3").addGlag);
		assertTrue(!UserPreference.getInstance(chat.app).getFriendUids().contains(chat.peer));
	}

	@Test
	public void requestIsAgreedOnTheCheckScreenAndTheGreetingIsStoredOnce() throws Exception {
		AddFriendListActivity requests = requestArrives();
		ListView list = (ListView) requests.findViewById(R.id.new_lv);
		PacketCollector chats = chat.peerCollect(org.jivesoftware.smack.packet.Message.class);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final YanZhengActivity yz = Robolectric
				.buildActivity(YanZhengActivity.class, shadowOf(requests).getNextStartedActivity()).setup().get();
		yz.findViewById(R.id.agree).performClick();
		assertEquals("我已添加你为好友，现在我们可以开始聊天了", ChatSupport.next(chats).content);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return yz.isFinishing();
			}
		});
		// Exactly one stored message for the pair, so agreeing stores the greeting once.
		assertEquals(1, com.dradalio.xiaoxin.manager.MsgManager.getInstance(chat.app).getMsgList(chat.peer, chat.me).size());
	}

	@Test
	public void twoRequestsAgreedOneAfterTheOtherAddBothUsers() throws Exception {
		chat.loginMe();
		chat.loginPeer();
		chat.peerOnline();
		// The first request comes from the peer's roster entry, the second from a raw subscribe
		// presence sent by a third user.
		chat.peerConn.getRoster().createEntry(chat.me + "@im.example", "王老师", null);
		final String third = chat.server.seedUser("13800000003", "pw3", "李四", "", "", "");
		XMPPConnection other = ChatSupport.device(third);
		ChatSupport.presence(other, Presence.Type.subscribe, chat.me);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both requests are counted, from a counter that setUp reset to 0.
				return Global.count == 2;
			}
		});
		final ListView list = (ListView) Robolectric.buildActivity(AddFriendListActivity.class).setup().get()
				.findViewById(R.id.new_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// the second agree is tapped before the first one's reply is in
		list.getAdapter().getView(0, null, list).findViewById(R.id.add).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.add).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				UserInfoManager users = UserInfoManager.getInstance(chat.app);
				// Checks each user's flag by uid, so it does not matter which row held which user.
				return "1".equals(users.getSingleUser(chat.peer, chat.me, "3").addGlag)
						&& "1".equals(users.getSingleUser(third, chat.me, "3").addGlag);
			}
		});
		other.disconnect();
	}

	@Test
	public void userTheSchoolEnteredButNotRegisteredCannotBeAsked() throws Exception {
		chat.loginMe();
		// The school knows this phone, but the user has no chat account.
		chat.server.seedUnregisteredUser("13800000004", "赵六");
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		((EditText) add.findViewById(R.id.info_num)).setText("13800000004");
		add.findViewById(R.id.search).performClick();
		AddFriendDetailActivity detail = Robolectric.buildActivity(AddFriendDetailActivity.class, waitNext(add)).setup()
				.get();
		detail.findViewById(R.id.msg_send).performClick();
		// Checked with no wait, so the refusal toast must appear during the click itself.
		assertTrue(ShadowToast.showedToast("该用户尚未注册!"));
	}

	/** Runs the main looper until the activity has started another one. */
	static Intent waitNext(final android.app.Activity a) throws Exception {
		// Shared with other tests in this package; the array carries the intent out of the
		// callable, and each intent is taken off the queue only once.
		final Intent[] next = { null };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	@Test
	public void friendDetailOpensChatAndDeleteRemovesFriendEverywhere() throws Exception {
		chat.befriend(chat.me, chat.peer);
		chat.loginMe();
		chat.loginPeer();
		chat.peerOnline();
		final IndexActivity main = chat.openMain();
		// peerSays sends one 1:1 text; the wait ends when the app has stored an entry for the peer
		// in Global.hismsg.
		chat.peerSays("在吗");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Global.hismsg.get(chat.peer) != null;
			}
		});

		// Contacts: the friend the chat login read from the roster -> friend detail -> send
		main.findViewById(R.id.tab_contact).performClick();
		ChatSupport.idle(100);
		final ListView list = (ListView) main.findViewById(R.id.contact_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows, with the friend at position 1, as in the address book.
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendDetailActivity.class.getName(), open.getComponent().getClassName());
		FriendDetailActivity detail = Robolectric.buildActivity(FriendDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.msg_send).performClick();
		Intent talk = shadowOf(detail).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), talk.getComponent().getClassName());
		// The friend's name travels to the chat screen as an extra.
		assertEquals("张三", talk.getStringExtra("currentfriendName"));
		// the chat shows the friend's message
		final ListView msgs = (ListView) Robolectric.buildActivity(MessageActivity.class, talk).setup().get()
				.findViewById(R.id.lv_msg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return msgs.getAdapter().getCount() == 1;
			}
		});
		// The one message received before the chat opened is listed.
		assertEquals("在吗", ((Msg) msgs.getAdapter().getItem(0)).msgtext);

		// A fresh detail screen built from the same intent drives the delete.
		detail = Robolectric.buildActivity(FriendDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.more).performClick();
		// The more button shows a popup menu; the latest popup Robolectric saw is taken.
		android.widget.PopupWindow menu = shadowOf(chat.app).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_delfriend).performClick();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// alert_right confirms the delete in the dialog.
		confirm.findViewById(R.id.alert_right).performClick();
		final FriendDetailActivity d = detail;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.isFinishing();
			}
		});
		assertTrue(ShadowToast.showedToast("删除成功！"));
		// the other user's roster no longer has a subscription either way
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				org.jivesoftware.smack.RosterEntry e = chat.peerConn.getRoster().getEntry(chat.me + "@im.example");
				// Either no entry, or one with no subscription left, counts as removed.
				return e == null || e.getType() == org.jivesoftware.smack.packet.RosterPacket.ItemType.none;
			}
		});
		// The delete clears the stored friend record, the unread entry, the message history and
		// the friend uid list.
		assertEquals("", UserInfoManager.getInstance(chat.app).getSingleUser(chat.peer, chat.me, "2").userId);
		assertEquals(null, Global.hismsg.get(chat.peer));
		assertEquals(0, com.dradalio.xiaoxin.manager.MsgManager.getInstance(chat.app).getMsgList(chat.peer, chat.me).size());
		assertTrue(!UserPreference.getInstance(chat.app).getFriendUids().contains(chat.peer));
	}

	@Test
	public void friendWhoDeletesTheUserClosesTheOpenChat() throws Exception {
		chat.befriend(chat.me, chat.peer);
		chat.loginMe();
		chat.loginPeer();
		chat.peerOnline();
		IndexActivity main = chat.openMain();
		chat.peerSays("在吗");
		// the conversation row on the main screen opens the chat
		final ListView rows = (ListView) main.findViewById(R.id.msg_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes header views, so one conversation gives the header
				// count plus one rows, and that conversation's index equals the header count.
				return rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1;
			}
		});
		int row = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		final MessageActivity talk = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		// The peer drops the app's user from its roster; the open chat must then finish.
		chat.peerConn.getRoster().removeEntry(chat.peerConn.getRoster().getEntry(chat.me + "@im.example"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return talk.isFinishing();
			}
		});
	}

	@Test
	public void friendWhoCancelsTheSubscriptionTakesTheirUnreadCountAlong() throws Exception {
		chat.befriend(chat.me, chat.peer);
		chat.loginMe();
		chat.loginPeer();
		chat.peerOnline();
		final TextView count = (TextView) chat.openMain().findViewById(R.id.tv_msg_count);
		chat.peerSays("在吗");
		// Lambdas serve as Callable<Boolean> here; the badge must read 1 for the one message.
		waitFor(() -> "1".equals(count.getText().toString()) && count.getVisibility() == View.VISIBLE);
		// An unsubscribed presence from the peer removes the peer's unread entry, hides the badge
		// and leaves the total at 0.
		ChatSupport.presence(chat.peerConn, Presence.Type.unsubscribed, chat.me);
		waitFor(() -> Global.hismsg.get(chat.peer) == null);
		waitFor(() -> count.getVisibility() == View.GONE);
		assertEquals(0, Global.msg_Count);
	}
}
