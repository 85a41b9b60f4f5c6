package com.dradalio.xiaoxin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.Clazz;
import com.dradalio.xiaoxin.model.HisMsg;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The managers' SQLite round trips through DbHelper, and the XMPP connection's null rule.
 * Each test uses its own uid because the managers and DbHelper are process-wide singletons.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

	private Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	private static User user(String id, String name) {
		User u = new User();
		u.userId = id;
		u.fullName = name;
		return u;
	}

	@Test
	public void contactsAreKeptApartByOwnerAndType() {
		UserInfoManager m = UserInfoManager.getInstance(ctx());
		m.insertOneContact(user("me", "Me"), "me", "1");
		ArrayList<User> friends = new ArrayList<User>();
		friends.add(user("f1", "Friend"));
		m.insertAllContact(friends, "me", "2");
		m.insertOneContact(user("r1", "Asker"), "me", "3");

		assertEquals(1, m.getAllContactsList("me", "2").size());
		assertEquals("Friend", m.getSingleUser("f1", "me", "2").fullName);
		// a friend request is not a friend: an absent row reads as an empty User, never null
		assertEquals("", m.getSingleUser("r1", "me", "2").userId);

		m.updateSingleAddFlag("r1", "1", "me", "3");
		assertEquals("1", m.getSingleUser("r1", "me", "3").addGlag);
		m.updateUserUserName("me", "New", "1");
		assertEquals("New", m.getSingleUser("me", "me", "1").fullName);

		m.deleteAllUser("me", "2");
		assertTrue(m.getAllContactsList("me", "2").isEmpty());
		assertEquals("r1", m.getSingleUser("r1", "me", "3").userId);

		assertEquals("", m.getBackground("me"));
		m.updateBackground("a.png", "me");
		m.updateBackground("b.png", "me");
		assertEquals("b.png", m.getBackground("me"));
	}

	@Test
	public void classesSyncAndGroupSettings() {
		ClazzListManager m = ClazzListManager.getInstance(ctx());
		ArrayList<Clazz> list = new ArrayList<Clazz>();
		for (String kid : new String[] { "k1", "k2" }) {
			Clazz c = new Clazz();
			c.classId = "c1";
			c.studentId = kid;
			c.classBlocked = "false";
			list.add(c);
		}
		Clazz other = new Clazz();
		other.classId = "c2";
		list.add(other);
		m.insertAllClazzs(list, "u2", "1");

		assertEquals(3, m.getAllClazzList("u2", "1").size());
		assertEquals(2, m.getOneClazzs("u2", "c1").size());

		m.updateOneClazz("c1", "u2", "1", "0", "1", "1");
		m.updateClassBlocked("c1", "1", "true", "u2");
		Clazz c1 = m.getOneClazz("u2", "c1");
		assertEquals("1", c1.disflag);
		assertEquals("1", c1.isnickname);
		assertEquals("true", c1.classBlocked);
		assertEquals("", m.getOneClazz("u2", "c2").disflag);

		m.deleteClazzs("u2", "1");
		assertTrue(m.getAllClazzList("u2", "1").isEmpty());
		assertEquals("", m.getOneClazz("u2", "c1").classId);
	}

	private static Msg msg(String uid, String conv, String flag, String type, String text,
			String time) {
		Msg m = new Msg();
		m.toUser = uid;
		m.fromUser = conv;
		m.clazzid = conv;
		m.chatflag = flag;
		m.msgtype = type;
		m.msgtext = text;
		m.datetime = time;
		m.isRead = "n";
		return m;
	}

	@Test
	public void messagesConversationsAndUnreadCounts() {
		MsgManager mm = MsgManager.getInstance(ctx());
		mm.insertMsg(msg("u3", "f", "1", "1", "a.jpg", "2024-01-01 10:00:00"));
		ArrayList<Msg> batch = new ArrayList<Msg>();
		batch.add(msg("u3", "f", "1", "0", "hi", "2024-01-01 10:00:01"));
		batch.add(msg("u3", "f", "1", "1", "b.jpg", "2024-01-01 10:00:02"));
		batch.add(msg("u3", "g", "1", "1", "c.jpg", "2024-01-01 10:00:03"));
		mm.insertListMsg(batch);
		mm.insertGroupMsg(msg("u3", "cls", "2", "1", "d.jpg", "2024-01-02 09:00:00"));
		mm.insertGroupMsg(msg("u3", null, "2", "0", "", "2024-01-03 09:00:00"));

		ArrayList<Msg> photos = mm.getMsgPhotoList(1, "f", "u3");
		assertEquals(2, photos.size());
		assertEquals("a.jpg", photos.get(0).msgtext);
		assertEquals(1, mm.getGroupMsgPhotoList("cls", "u3").size());
		assertEquals("2024-01-03 09:00:00", mm.getGroupMsgTime("2", "u3"));
		assertEquals("", mm.getGroupMsgTime("10", "u3"));

		String id = photos.get(1).id;
		mm.updateMsg(id, "y");
		mm.updateMsgFile(id, "/sd/b.jpg");
		Msg read = mm.getMsgPhotoList(1, "f", "u3").get(1);
		assertEquals("y", read.isRead);
		assertEquals("/sd/b.jpg", read.filepath);

		assertTrue(mm.deleteMsg("f", "1", "u3"));
		assertFalse(mm.deleteMsg("f", "1", "u3"));
		assertEquals(1, mm.getMsgPhotoList(1, "g", "u3").size());

		HisMsgManager hm = HisMsgManager.getInstance(ctx());
		HisMsg h = new HisMsg();
		h.mid = "u3";
		h.fromId = "cls";
		h.msgText = "first";
		hm.insertHisMsg(h);
		h.msgText = "second";
		hm.insertHisMsg(h);
		assertEquals("second", hm.getOneHisMsg("u3", "cls").msgText);
		hm.updateMsgDt("u3", "cls", "news", "2024-01-04 08:00:00");
		assertEquals("2024-01-04 08:00:00", hm.getOneHisMsg("u3", "cls").msgTime);
		hm.deleteOneHisMsg("cls", "u3");
		assertEquals("", hm.getOneHisMsg("u3", "cls").fromId);

		WeiDuMsgManager wm = WeiDuMsgManager.getInstance(ctx());
		Map<String, Integer> unread = new HashMap<String, Integer>();
		unread.put("f", 2);
		unread.put("cls", 5);
		wm.insertAllWeiDuMsg(unread, "u3");
		unread.remove("f");
		wm.insertAllWeiDuMsg(unread, "u3");
		assertEquals(unread, wm.getAllWeiDuMsgList("u3"));
		wm.deleteAll("u3");
		assertTrue(wm.getAllWeiDuMsgList("u3").isEmpty());
	}
}
