/*
 * Stores chat messages and pushed system messages for the local user in the MSG table and reads
 * them back as Msg lists. Writes go through toValues. Reads go through query, which maps each row
 * back with null text columns read as "" and orders rows by datetime, then ID. Every method locks
 * on the static dbHelper, opens it, works and closes it in finally. Exceptions are printed and
 * swallowed, so a failed read returns an empty list or "" and a failed write does nothing.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息表 MSG。toUser 是本机用户, clazzid 是会话(单聊为好友 id, 群聊为班级或圈子 id),
 * chatflag 区分单聊 "1"、班级群 "2" 和圈子群 "10"; 其他 chatflag 是推送来的系统消息。
 */
public class MsgManager {
	/**
	 * Static and set by the first constructor; the context passed to later getInstance calls is
	 * unused.
	 */
	private static DbHelper dbHelper = null;
	private static MsgManager msgManager = null;
	private String tableName = "MSG";
	// 聊天消息的 chatflag
	private static final String CHAT_FLAGS = "chatflag in ('1', '2', '10')";

	private MsgManager(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
	}

	public static MsgManager getInstance(Context context) {
		if (msgManager == null) {
			msgManager = new MsgManager(context);
		}
		return msgManager;
	}

	public void insertMsg(Msg msg) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				dbHelper.insert(tableName, toValues(msg));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 群消息。清空群聊天记录后也写入一条空消息, 它的时间是下次进群取历史消息的起点。
	 */
	public void insertGroupMsg(Msg msg) {
		// Writes exactly as insertMsg does; what makes it a group message lies only in the Msg the
		// caller builds.
		insertMsg(msg);
	}

	/**
	 * 一次写入一批消息(MessageStorageTask)。
	 */
	public void insertListMsg(List<Msg> msgs) {
		// Opens the database once for the whole batch rather than once per message; if an insert
		// throws, the loop stops and the messages already written stay.
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				for (int i = 0; i < msgs.size(); i++) {
					dbHelper.insert(tableName, toValues(msgs.get(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * 删除本机用户 uid 与会话 id 的某类(chatflag)消息; 删除了记录时返回 true。
	 */
	public boolean deleteMsg(String id, String chatflag, String uid) {
		synchronized (dbHelper) {
			// Stays false when the delete throws, so the caller sees the same result as when
			// nothing matched.
			boolean deleted = false;
			try {
				dbHelper.open();
				deleted = dbHelper.delete(tableName, "clazzid = ? and chatflag = ? and toUser = ?",
						new String[] { id, chatflag, uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
			return deleted;
		}
	}

	/**
	 * 语音已听: isRead 为 "y"。
	 */
	public void updateMsg(String id, String isRead) {
		// id is the string form of the ID column that query() puts into Msg.id.
		update(id, "isRead", isRead);
	}

	/**
	 * 下载后的本地文件。
	 */
	public void updateMsgFile(String id, String filepath) {
		update(id, "filepath", filepath);
	}

	/**
	 * 单聊中某一类(msgtype, 1 为图片)的消息, 按时间先后。
	 */
	public ArrayList<Msg> getMsgPhotoList(int msgtype, String fid, String uid) {
		// msgtype is bound as its string form, so 1 becomes '1'.
		return query("msgtype = ? and clazzid = ? and toUser = ? and chatflag = '1'",
				new String[] { String.valueOf(msgtype), fid, uid });
	}

	/**
	 * 班级群中的图片, 按时间先后。
	 */
	public ArrayList<Msg> getGroupMsgPhotoList(String clazzid, String uid) {
		return query("msgtype = '1' and clazzid = ? and toUser = ? and chatflag = '2'",
				new String[] { clazzid, uid });
	}

	/**
	 * 班级群的全部消息(ClassTalkFragment), 按时间先后。
	 */
	/** 与好友 fid 的单聊消息(MessageActivity) */
	public ArrayList<Msg> getMsgList(String fid, String uid) {
		return query("clazzid = ? and toUser = ? and chatflag = '1'", new String[] { fid, uid });
	}

	/**
	 * All chatflag "2" messages of one class group for this user, oldest first.
	 */
	public ArrayList<Msg> getGroupMsgList(String clazzid, String uid) {
		return query("clazzid = ? and toUser = ? and chatflag = '2'", new String[] { clazzid, uid });
	}

	/**
	 * 某类群消息(chatflag)的最新时间 yyyy-MM-dd HH:mm:ss; 没有时返回 ""。
	 */
	public String getGroupMsgTime(String chatflag, String uid) {
		synchronized (dbHelper) {
			String time = "";
			Cursor cursor = null;
			try {
				dbHelper.open();
				// datetime is text, so with the yyyy-MM-dd HH:mm:ss form a descending text sort is
				// newest first and limit "1" keeps only the latest; rows without a datetime are
				// skipped.
				cursor = dbHelper.select(tableName, new String[] { "datetime" },
						"chatflag = ? and toUser = ? and datetime is not null and datetime != ''",
						new String[] { chatflag, uid }, null, null, "datetime desc", "1");
				if (cursor != null && cursor.moveToFirst()) {
					time = cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
			return time;
		}
	}

	/**
	 * 清除本机用户的聊天记录(单聊和群聊)。
	 */
	public void clear(String uid) {
		// Deletes only single and group chat rows ("1", "2", "10"); pushed messages stay.
		delete("toUser = ? and " + CHAT_FLAGS, new String[] { uid });
	}

	/**
	 * 清除本机用户的系统(推送)消息。
	 */
	public void clearPush(String uid) {
		delete("toUser = ? and not " + CHAT_FLAGS, new String[] { uid });
	}

	private void delete(String where, String[] args) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				dbHelper.delete(tableName, where, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	private void update(String id, String column, String value) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				// Matches one row by its ID column and sets a single column to value.
				dbHelper.update(tableName, new String[] { column }, new String[] { value },
						"ID = ?", new String[] { id });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	private ArrayList<Msg> query(String selection, String[] args) {
		synchronized (dbHelper) {
			ArrayList<Msg> msgs = new ArrayList<Msg>();
			Cursor cursor = null;
			try {
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, selection, args, null, null,
						"datetime, ID");
				if (cursor != null) {
					// Also handles an empty cursor: moveToFirst fails and isAfterLast is already
					// true, so the body never runs.
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						Msg msg = new Msg();
						// The integer ID becomes a string so it can be passed straight to
						// updateMsg and updateMsgFile.
						msg.id = String.valueOf(cursor.getInt(cursor.getColumnIndex("ID")));
						msg.fromUser = text(cursor, "fromUser");
						msg.toUser = text(cursor, "toUser");
						msg.msgtype = text(cursor, "msgtype");
						msg.msgtext = text(cursor, "msgtext");
						msg.datetime = text(cursor, "datetime");
						msg.username = text(cursor, "username");
						msg.face = text(cursor, "face");
						msg.filepath = text(cursor, "filepath");
						msg.chatflag = text(cursor, "chatflag");
						msg.isFrom = text(cursor, "isFrom");
						msg.isRead = text(cursor, "isRead");
						msg.whoid = text(cursor, "whoid");
						msg.clazzid = text(cursor, "clazzid");
						msg.fid = text(cursor, "fid");
						msg.speechlength = cursor.getFloat(cursor.getColumnIndex("speechlength"));
						msgs.add(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
			return msgs;
		}
	}

	/**
	 * ID is left out, so its value comes from the table on insert.
	 */
	private ContentValues toValues(Msg msg) {
		ContentValues values = new ContentValues();
		values.put("fromUser", msg.fromUser);
		values.put("toUser", msg.toUser);
		values.put("msgtype", msg.msgtype);
		values.put("msgtext", msg.msgtext);
		values.put("datetime", msg.datetime);
		values.put("username", msg.username);
		values.put("face", msg.face);
		values.put("filepath", msg.filepath);
		values.put("chatflag", msg.chatflag);
		values.put("isFrom", msg.isFrom);
		values.put("isRead", msg.isRead);
		values.put("whoid", msg.whoid);
		values.put("clazzid", msg.clazzid);
		values.put("fid", msg.fid);
		values.put("speechlength", msg.speechlength);
		return values;
	}

	private static String text(Cursor cursor, String column) {
		String s = cursor.getString(cursor.getColumnIndex(column));
		return s == null ? "" : s;
	}
}
