/*
 * Static helpers that manage the XMPP roster and news categories: they fetch the roster of the
 * shared connection from XmppConnectionManager to read, add, accept, reject or remove friends, and
 * they build a fixed list of news categories. Each roster helper asks the manager for the
 * connection again, so that connection must already exist when they are called.
 */
package com.dradalio.xiaoxin.config;

import android.util.Log;

import com.dradalio.xiaoxin.manager.XmppConnectionManager;
import com.dradalio.xiaoxin.model.NewsClassify;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;

public class Constants {
	

	public static ArrayList<String> getFriendsList() {
		Roster roster = XmppConnectionManager.getInstance().getConnection()
				.getRoster();
		ArrayList<String> usernameList = new ArrayList<String>();
		Collection<RosterEntry> rosterEntry = roster.getEntries();
		for (RosterEntry entry : rosterEntry) {
			// Keeps only the text before the first "@", so "alice@host/res" gives "alice"; an ID
			// without "@" is kept whole.
			String rosterStr = entry.getUser().split("@")[0].toString();

			usernameList.add(rosterStr);
		}

		return usernameList;
	}

	/**
	 * add friends by agree
	 */
	public static boolean addFriendsagree(String to) {
		Presence subscription = new Presence(Presence.Type.subscribed);
		subscription.setTo(to);
		XmppConnectionManager.getInstance().getConnection()
				.sendPacket(subscription);
		// 同时向对方请求订阅: 双方互相订阅("both")才算好友, 对方的客户端自动同意(XmppFriendManager)
		Presence back = new Presence(Presence.Type.subscribe);
		back.setTo(to);
		XmppConnectionManager.getInstance().getConnection().sendPacket(back);

		// Returns true whenever both packets are sent without an exception.
		return true;
	}
	
	/**
	 * Declines a request by answering unsubscribed; unlike addFriendsagree, it sends no subscribe
	 * back.
	 */
	public static boolean addFriendsreject(String to) {
		Presence subscription = new Presence(Presence.Type.unsubscribed);
		subscription.setTo(to);
		XmppConnectionManager.getInstance().getConnection()
				.sendPacket(subscription);

		return true;
	}
	
	/**
	 * add friends to Roster
	 */
	public static boolean addFriendsToRoster(String adduser, String group) {
		
		boolean addFriends=false;

		try {
			Roster roster = XmppConnectionManager.getInstance().getConnection()
					.getRoster();
			// Manual mode leaves incoming subscription requests for the app to answer, for example
			// through addFriendsagree or addFriendsreject.
			roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
			// Any exception from createEntry is printed and leaves the result false.
			roster.createEntry(adduser,
					group, null);
			addFriends = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addFriends;
	}
	
	/**
	 * remove friends from Roster
	 */
	public static boolean removeFriends(String currentFriend) {
		Roster roster;
		boolean removeFriends = false;
		RosterEntry entry;

		Log.d("currentFriend mid", currentFriend);
		roster = XmppConnectionManager.getInstance().getConnection().getRoster();
		// currentFriend must match the entry's user ID; an unknown ID returns false and nothing is
		// removed.
		entry = roster.getEntry(currentFriend);
		if (entry != null) {
			try {
				roster.removeEntry(entry);
				removeFriends = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return removeFriends;
	}
	
	public static ArrayList<NewsClassify> getData() {
		// Ids 0 to 4 follow insertion order, so each category's id equals its index in the list.
		ArrayList<NewsClassify> arr = new ArrayList< NewsClassify >();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("足球新闻");
		arr.add(classify);
		classify = new NewsClassify();
		classify.setId(1);
		classify.setTitle("足球教学");
		arr.add(classify);
		classify = new NewsClassify();
		classify.setId(2);
		classify.setTitle("足球明星");
		arr.add(classify);
		classify = new NewsClassify();
		classify.setId(3);
		classify.setTitle("足球作业");
		arr.add(classify);
		classify = new NewsClassify();
		classify.setId(4);
		classify.setTitle("三个一");
		arr.add(classify);
		return arr;
	}
	
}
