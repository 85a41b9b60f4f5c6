/*
 * Keeps the local friend list in step with XMPP presence subscription packets and announces each
 * change by broadcast. getOfflineMsg restarts the message service and registers a listener on the
 * shared XMPP connection, so that connection must exist before it is called. A subscribe request
 * is either auto-accepted or sent to insertAdddb, which looks the user up over HTTP and stores
 * them under contact kind "3". A subscribed reply goes to insertOneContact, which stores the user
 * under kind "2" and appends them to the stored friend uids. Unsubscribe and unsubscribed clear
 * that user's messages, history, contacts and unread count from the database, preferences and
 * Global maps.
 */
package com.dradalio.xiaoxin.manager;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dradalio.xiaoxin.EXXApplication;
import com.dradalio.xiaoxin.config.Constants;
import com.dradalio.xiaoxin.config.Global;
import com.dradalio.xiaoxin.model.Msg;
import com.dradalio.xiaoxin.model.User;
import com.dradalio.xiaoxin.msg.MessageActivity;
import com.dradalio.xiaoxin.util.AsyncHttpClientTools;
import com.dradalio.xiaoxin.util.CommonStaticUtil;
import com.dradalio.xiaoxin.util.JsonUtil;
import com.dradalio.xiaoxin.util.UserPreference;
import com.dradalio.xiaoxin.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONArray;
import org.json.JSONObject;

public class XmppFriendManager
{
	protected Context act;

	/**
	 * Loads the Smack ReconnectionManager class when this class loads, so its static setup runs; a
	 * failure is only printed.
	 */
	static
	{
		try
		{
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * sendMsg acts only on ADDFRIEND; any other type builds an intent but sends nothing.
	 */
	public static final int ADDFRIEND = 4;
	public static final int ADDFRIENDAG = 5;
	/**
	 * Broadcast action strings: ADDFRIENDQ carries the changed user in the "msg" extra, and
	 * MSG_COMPLETED carries no extras.
	 */
	public static final String ADDFRIENDQ = "com.csbjstx.service.add";
	public static final String ADDFRIENDAGREE = "com.csbjstx.service.agree";
	public static final String MSG_COMPLETED = "com.csbjstx.service.msg";
	PacketListener addFriendListener;
	PacketListener subscribeListener;
	/**
	 * Read once in the constructor; a later change to the stored uid is not seen by this instance.
	 */
	private String uid = "";

	public XmppFriendManager(Context act)
	{
		this.act = act;
		this.uid = UserPreference.getInstance(act).getUid();
	}

	/**
	 * Stopping before starting restarts the message service even if it is already running; if
	 * setStyleBasic throws, push is resumed on the application context instead.
	 */
	public void getOfflineMsg()
	{
		act.stopService(EXXApplication.getInstance().getMsgService());
		act.startService(EXXApplication.getInstance().getMsgService());
		CommonStaticUtil.startReceiver(act);
		try
		{
			Utils.setStyleBasic(act);
		}
		catch (Exception e)
		{
			JPushInterface.resumePush(act.getApplicationContext());
		}
		// The AndFilter wraps a single filter, so it accepts exactly the Presence packets.
		PacketFilter packetAdd = new AndFilter(new PacketTypeFilter(Presence.class));
		addFriendListener = new PacketListener()
		{
			@Override
			public void processPacket(Packet packet)
			{
				if (packet instanceof Presence)
				{
					Presence presence = (Presence) packet;
					String from = presence.getFrom();
					Msg msg = new Msg();
					// Keeps the user part of the sender address, e.g. "alice@host/phone" gives
					// "alice"; this is the key used in every Global map and database call below.
					msg.fromUser = from.split("@")[0].toString();
					if (presence.getType().equals(Presence.Type.subscribe))
					{
						// 我先请求过、对方已同意(名单上为 "to")时, 这是对方同意后的回请: 自动同意
						RosterEntry entry = XmppConnectionManager.getInstance().getConnection().getRoster()
								.getEntry(from.split("/")[0]);
						// The roster lookup uses the address without its resource, e.g.
						// "alice@host"; an entry of type "to" leads to an immediate subscribed
						// reply and nothing is stored.
						if (entry != null && entry.getType() == RosterPacket.ItemType.to)
						{
							Presence subscribed = new Presence(Presence.Type.subscribed);
							subscribed.setTo(from.split("/")[0]);
							XmppConnectionManager.getInstance().getConnection().sendPacket(subscribed);
						}
						else if (packet.toXML().contains("urn:xmpp:delay"))
						{
							insertAdddb(msg.fromUser);
						}
						else
						{
							insertAdddb(msg.fromUser);
						}
					}
					else
					{
						if (presence.getType().equals(Presence.Type.subscribed))
						{
							insertOneContact(msg.fromUser);
						}
						else
						{
							if (presence.getType().equals(Presence.Type.unsubscribe))
							{
								MsgManager.getInstance(act).deleteMsg(msg.fromUser, "1", uid);
								// Rewrites the stored friend uid list without this user, e.g.
								// "a;b;c" minus "b" gives "a;c;"; every kept entry gains a
								// trailing ";".
								String[] s = UserPreference.getInstance(act).getFriendUids().split(";");
								StringBuffer stringBuffer = new StringBuffer();
								for (int i = 0; i < s.length; i++)
								{
									if (!s[i].equals(msg.fromUser))
									{
										stringBuffer.append(s[i] + ";");
									}
								}
								UserPreference.getInstance(act).storeFriendUids(stringBuffer.toString());

								// Subtracts this user's unread count from the total and floors it
								// at zero, e.g. total 5 minus 7 gives -2, stored as 0; the
								// broadcast only fires when the user had an entry.
								if (Global.UpdateMsg.get(msg.fromUser) != null)
								{
									Global.msg_Count = Global.msg_Count - Global.UpdateMsg.get(msg.fromUser);
									Global.msg_Count = Global.msg_Count < 0 ? 0 : Global.msg_Count;
									Global.UpdateMsg.remove(msg.fromUser);
									Intent intent = new Intent(MSG_COMPLETED);
									act.sendBroadcast(intent);
								}
								UserInfoManager.getInstance(act).deleteSingleContact(msg.fromUser, uid, "2");
								UserInfoManager.getInstance(act).deleteSingleContact(msg.fromUser, uid, "3");
								// Unlike the other calls, this one gets the full sender address,
								// resource included.
								Constants.removeFriends(from);
								if (Global.contacts.get(msg.fromUser) != null)
									Global.contacts.remove(msg.fromUser);
								HisMsgManager.getInstance(act).deleteOneHisMsg(msg.fromUser,uid);
								if (Global.hismsg.get(msg.fromUser) != null)
									Global.hismsg.remove(msg.fromUser);

								// Broadcasts ADDFRIENDQ with this user so receivers can refresh
								// after the removal.
								sendMsg(msg, ADDFRIEND, ADDFRIENDQ);

								// Closes the chat screen only when it is showing a conversation
								// with the removed user.
								if (MessageActivity.fidd.equals(msg.fromUser))
								{
									if (MessageActivity.instance != null)
									{
										MessageActivity.instance.finish();

										Intent intent = new  Intent(MSG_COMPLETED);
										act.sendBroadcast(intent);

									}
								}
							}
							else
							{
								// Same cleanup as unsubscribe.
								if (presence.getType().equals(Presence.Type.unsubscribed))
								{
									MsgManager.getInstance(act).deleteMsg(msg.fromUser, "1", uid);
									if (Global.UpdateMsg.get(msg.fromUser) != null)
									{
										Global.msg_Count = Global.msg_Count - Global.UpdateMsg.get(msg.fromUser);
										Global.msg_Count = Global.msg_Count < 0 ? 0 : Global.msg_Count;
										Global.UpdateMsg.remove(msg.fromUser);
										Intent intent = new Intent(MSG_COMPLETED);
										act.sendBroadcast(intent);
									}
									UserInfoManager.getInstance(act).deleteSingleContact(msg.fromUser, uid, "2");
									UserInfoManager.getInstance(act).deleteSingleContact(msg.fromUser, uid, "3");

									String[] s = UserPreference.getInstance(act).getFriendUids().split(";");
									StringBuffer stringBuffer = new StringBuffer();
									for (int i = 0; i < s.length; i++)
									{
										if (!s[i].equals(msg.fromUser))
										{
											stringBuffer.append(s[i] + ";");
										}
									}
									UserPreference.getInstance(act).storeFriendUids(stringBuffer.toString());
									Constants.removeFriends(from);
									if (Global.contacts.get(msg.fromUser) != null)
										Global.contacts.remove(msg.fromUser);
									HisMsgManager.getInstance(act).deleteOneHisMsg(msg.fromUser,uid);
									if (Global.hismsg.get(msg.fromUser) != null)
										Global.hismsg.remove(msg.fromUser);

									sendMsg(msg, ADDFRIEND, ADDFRIENDQ);

									if (MessageActivity.fidd.equals(msg.fromUser))
									{
										if (MessageActivity.instance != null)
										{
											MessageActivity.instance.finish();
											Intent intent = new  Intent(MSG_COMPLETED);
											act.sendBroadcast(intent);
										}
									}
								}
							}
						}
					}
				}
			}
		};
		// The listener stays registered on the connection, so it receives presence packets from
		// then on.
		XmppConnectionManager.getInstance().getConnection().addPacketListener(addFriendListener, packetAdd);

	}

	/**
	 * Wraps msg in an intent with the given action and broadcasts it; only type ADDFRIEND leads to
	 * a send.
	 */
	public void sendMsg(Msg msg, int type, String intentStr)
	{
		Intent intent = new Intent(intentStr);
		switch (type)
		{
			case ADDFRIEND:
				intent.putExtra("msg", msg);
				act.sendBroadcast(intent);
				break;
		}
	}

	/**
	 * POSTs {"friendIds":[fromUser]} to the searchFriends endpoint and returns at once; the
	 * response handler below stores the first user found as a pending contact under kind "3".
	 */
	public void insertAdddb(final String fromUser)
	{
		try
		{
			String url = Global.UrlApi + "api/v2/users/" + uid + "/searchFriends";
			JSONObject obj = new JSONObject();
			JSONArray friendIdArray = new JSONArray();
			friendIdArray.put(fromUser);
			obj.put("friendIds", friendIdArray);
			// addHeader sets these headers on the shared client, so they also go out with later
			// requests made through it.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(act).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Source", "201");
			Header[] headers =
			{ new BasicHeader("Host", "api.schoolchat.example") };
			// Asynchronous: the handler runs when the response arrives, after this method has
			// returned.
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(act, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",
					new AsyncHttpResponseHandler()
					{

						@Override
						@Deprecated
						public void onFailure(int statusCode, Header[] headers, Throwable error, String content)
						{
							super.onFailure(statusCode, headers, error, content);
						}

						@Override
						@Deprecated
						public void onSuccess(int statusCode, Header[] headers, String content)
						{
							super.onSuccess(statusCode, headers, content);
							try
							{
								// An empty or unparsable result ends the handler with no database
								// change and no broadcast.
								ArrayList<User> users = JsonUtil.getContactJson(content);
								if (users == null || users.size() == 0)
								{
									return;
								}

								User user = UserInfoManager.getInstance(act).getSingleUser(users.get(0).userId, uid, "3");
								// A user with no stored kind "3" row is inserted with addGlag "0",
								// and Global.count rises by one.
								if (user == null || user.userId == null || "".equals(user.userId))
								{
									users.get(0).addGlag = "0";
									Global.count++;
									UserInfoManager.getInstance(act).insertOneContact(users.get(0), uid, "3");
								}
								else
								{
									// An existing row whose addGlag is not "0" is replaced with
									// one whose addGlag is "0", and the count rises; a row already
									// at "0" is left as is, so a repeated request does not count
									// twice, though the broadcast below still fires.
									if (!"0".equals(user.addGlag))
									{
										Global.count++;
										users.get(0).addGlag = "0";
										UserInfoManager.getInstance(act).deleteSingleContact(users.get(0).userId, uid, "3");
										UserInfoManager.getInstance(act).insertOneContact(users.get(0), uid, "3");
									}
								}
								Msg msg = new Msg();
								msg.fromUser = fromUser;
								sendMsg(msg, ADDFRIEND, ADDFRIENDQ);
							}
							catch (Exception e)
							{

							}
						}
					});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Looks up fromUser the same way as insertAdddb, but stores the result as a confirmed friend
	 * under kind "2" instead of a pending one.
	 */
	public void insertOneContact(final String fromUser)
	{
		try
		{
			String url = Global.UrlApi + "api/v2/users/" + uid + "/searchFriends";
			JSONObject obj = new JSONObject();
			JSONArray friendIdArray = new JSONArray();
			friendIdArray.put(fromUser);
			obj.put("friendIds", friendIdArray);
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("AccessToken", UserPreference.getInstance(act).getToken());
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().addHeader("Uid", uid);
			Header[] headers =
			{ new BasicHeader("Host", "api.schoolchat.example") };
			AsyncHttpClientTools.getInstance().getAsyncHttpClient().post(act, url, headers, new StringEntity(obj.toString(), "utf-8"), "application/json;charset=utf-8",
					new AsyncHttpResponseHandler()
					{

						@Override
						@Deprecated
						public void onFailure(int statusCode, Header[] headers, Throwable error, String content)
						{
							super.onFailure(statusCode, headers, error, content);
						}

						@Override
						@Deprecated
						public void onSuccess(int statusCode, Header[] headers, String content)
						{
							super.onSuccess(statusCode, headers, content);
							ArrayList<User> users = JsonUtil.getContactJson(content);
							if (users == null || users.size() == 0)
								return;
							// Global.contacts is keyed by the sender's user part, while the stored
							// uid list and database use the userId returned by the server.
							Global.contacts.put(fromUser, users.get(0));
							// Appends with a leading ";", e.g. "a;c;" plus "d" gives "a;c;;d"; the
							// empty piece this leaves is skipped by the unsubscribe filter, since
							// it never equals a user.
							UserPreference.getInstance(act).storeFriendUids(UserPreference.getInstance(act).getFriendUids() + ";" + users.get(0).userId);
							// Delete-then-insert replaces any kind "2" row already stored for this
							// user.
							UserInfoManager.getInstance(act).deleteSingleContact(users.get(0).userId, uid, "2");
							UserInfoManager.getInstance(act).insertOneContact(users.get(0), uid, "2");
							Msg msg = new Msg();
							msg.fromUser = fromUser;
							sendMsg(msg, ADDFRIEND, ADDFRIENDQ);
						}
					});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
