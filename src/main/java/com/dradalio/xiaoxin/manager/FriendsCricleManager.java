/*
 * Caches friend-circle event rows in one local table keyed by the owner's mid. It offers paged
 * reads newest-first or oldest-first, single and batch inserts, counter updates, deletes, and a
 * trim that drops rows older than a chosen cut-off. One instance is shared through getInstance,
 * and its static DbHelper is also the lock. Every public method except deleteGreaterCountDynamic
 * synchronizes on it, opens it, does its work and closes it in finally. Exceptions are printed,
 * not rethrown: reads return what was gathered so far, and writes return without reporting it
 * (insertAllFriendsDynamic returns false).
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.FriendsCricleListUser;

import java.util.ArrayList;

public class FriendsCricleManager {
	/**
	 * Static, so it is set by the first constructor call and shared by every instance; it is also
	 * the monitor that the synchronized blocks here lock on.
	 */
	private static DbHelper dbHelper = null;
	private static FriendsCricleManager friendsCricleManager = null;
	private String tableName = "FRIENDCRICLEDYNAMIC";

	private FriendsCricleManager(Context context) {
		if (dbHelper == null) {
			dbHelper = DbHelper.getInstance(context);
		}
	}

	/**
	 * Lazily creates the single instance; later calls ignore their context and return the one
	 * built with the first.
	 */
	public static FriendsCricleManager getInstance(Context context) {
		if (friendsCricleManager == null) {
			friendsCricleManager = new FriendsCricleManager(context);
		}
		return friendsCricleManager;
	}

	// get newest
	public ArrayList<FriendsCricleListUser> getPortionDynamicList(String myMid,
			int pageIndex, int rows, int index) {
		// Holding the helper's monitor keeps this open, query and close from interleaving with
		// another method of this class on another thread.
		synchronized (dbHelper) {
			ArrayList<FriendsCricleListUser> dynamiclist = new ArrayList<FriendsCricleListUser>();
			FriendsCricleListUser dynamic;
			Cursor cursor = null;
			try {
				String oneTab = "mid = ?";
				String[] selectArgs = { myMid };
				// Newest first, so page 1 holds the most recent events.
				String orderByTime = "createTime desc";
				// The range string is "start,rows" with start = index + (pageIndex - 1) * rows;
				// for index 0, pageIndex 3, rows 10 it is "20,10", and a non-zero index shifts
				// every page by that fixed amount.
				String range = String
						.valueOf(String.valueOf(index + (pageIndex - 1) * rows))
						+ ","
						+ String.valueOf(rows);
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, oneTab, selectArgs,
						null, null, orderByTime, range);
				// A null cursor leaves the list empty rather than failing.
				if (cursor != null) {
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						dynamic = new FriendsCricleListUser();

						// Columns are located by name, not position, so the table's column order
						// does not matter to this mapping.
						int columnUserId = cursor
								.getColumnIndex("userId");
						int columnFullName = cursor
								.getColumnIndex("fullName");
						int columnIsDelete = cursor
								.getColumnIndex("isDelete");
						int columnEventOwnerImage = cursor
								.getColumnIndex("eventOwnerImage");
						int columnFavouriteNum = cursor
								.getColumnIndex("favouriteNum");
						int columnCommentNum = cursor
								.getColumnIndex("commentNum");
						int columnEventInfo = cursor
								.getColumnIndex("eventInfo");
						int columnEventId = cursor
								.getColumnIndex("eventId");
						int columnCreateTime = cursor
								.getColumnIndex("createTime");
						int columnEventImage = cursor
								.getColumnIndex("eventImage");
						int columnIsFavourite = cursor
								.getColumnIndex("isFavourite");

						dynamic.userId = cursor.getString(columnUserId);
						dynamic.fullName = cursor.getString(columnFullName);
						dynamic.isDelete = cursor.getString(columnIsDelete);
						dynamic.eventOwnerImage = cursor
								.getString(columnEventOwnerImage);
						dynamic.favouriteNum = cursor
								.getString(columnFavouriteNum);
						dynamic.commentNum = cursor.getString(columnCommentNum);
						dynamic.eventInfo = cursor.getString(columnEventInfo);
						dynamic.eventId = cursor.getString(columnEventId);
						dynamic.createTime = cursor.getString(columnCreateTime);
						dynamic.eventImage = cursor.getString(columnEventImage);
						dynamic.isFavourite = cursor
								.getString(columnIsFavourite);

						dynamiclist.add(dynamic);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				// Rows mapped before an exception stay in the returned list.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
			return dynamiclist;
		}
	}

	/**
	 * Same paging and mapping as getPortionDynamicList but ordered by createTime with no
	 * direction, which SQL treats as ascending, so page 1 holds the oldest events.
	 */
	public ArrayList<FriendsCricleListUser> getLastOneDynamicList(
			String myMid, int pageIndex, int rows, int index) {
		synchronized (dbHelper) {
			ArrayList<FriendsCricleListUser> dynamiclist = new ArrayList<FriendsCricleListUser>();
			FriendsCricleListUser dynamic;
			Cursor cursor = null;
			try {
				String oneTab = "mid = ?";
				String[] selectArgs = { myMid };
				String orderByTime = "createTime ";
				String range = String
						.valueOf(String.valueOf(index + (pageIndex - 1) * rows))
						+ ","
						+ String.valueOf(rows);
				dbHelper.open();
				cursor = dbHelper.select(tableName, null, oneTab, selectArgs,
						null, null, orderByTime, range);
				// A null cursor here throws inside the try, so the caught exception yields an
				// empty list.
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					dynamic = new FriendsCricleListUser();

					int columnUserId = cursor
							.getColumnIndex("userId");
					int columnFullName = cursor
							.getColumnIndex("fullName");
					int columnIsDelete = cursor
							.getColumnIndex("isDelete");
					int columnEventOwnerImage = cursor
							.getColumnIndex("eventOwnerImage");
					int columnFavouriteNum = cursor
							.getColumnIndex("favouriteNum");
					int columnCommentNum = cursor
							.getColumnIndex("commentNum");
					int columnEventInfo = cursor
							.getColumnIndex("eventInfo");
					int columnEventId = cursor
							.getColumnIndex("eventId");
					int columnCreateTime = cursor
							.getColumnIndex("createTime");
					int columnEventImage = cursor
							.getColumnIndex("eventImage");
					int columnIsFavourite = cursor
							.getColumnIndex("isFavourite");

					dynamic.userId = cursor.getString(columnUserId);
					dynamic.fullName = cursor.getString(columnFullName);
					dynamic.isDelete = cursor.getString(columnIsDelete);
					dynamic.eventOwnerImage = cursor
							.getString(columnEventOwnerImage);
					dynamic.favouriteNum = cursor.getString(columnFavouriteNum);
					dynamic.commentNum = cursor.getString(columnCommentNum);
					dynamic.eventInfo = cursor.getString(columnEventInfo);
					dynamic.eventId = cursor.getString(columnEventId);
					dynamic.createTime = cursor.getString(columnCreateTime);
					dynamic.eventImage = cursor.getString(columnEventImage);
					dynamic.isFavourite = cursor.getString(columnIsFavourite);

					dynamiclist.add(dynamic);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
			return dynamiclist;
		}
	}

	/**
	 * Adds one row, stamping mid with myId so the mid-filtered reads can find it; no check for an
	 * existing row with the same eventId is made here.
	 */
	public void insertFriendsDynamic(FriendsCricleListUser dynamic, String myId) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();

				ContentValues value = new ContentValues();
				value.put("userId",
						dynamic.userId);
				value.put("fullName",
						dynamic.fullName);
				value.put("isDelete",
						dynamic.isDelete);
				value.put("eventOwnerImage",
						dynamic.eventOwnerImage);
				value.put("favouriteNum",
						dynamic.favouriteNum);
				value.put("commentNum",
						dynamic.commentNum);
				value.put("eventInfo",
						dynamic.eventInfo);
				value.put("eventId",
						dynamic.eventId);
				value.put("createTime",
						dynamic.createTime);
				value.put("eventImage",
						dynamic.eventImage);
				value.put("isFavourite",
						dynamic.isFavourite);
				value.put("mid", myId);
				dbHelper.insert(tableName, value);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbHelper != null) {
					dbHelper.close();
				}
			}
		}
	}

	/**
	 * Inserts every entry under myMid, then trims older rows through deleteGreaterCountDynamic
	 * with the same paging arguments while the helper is still open and locked, and returns the
	 * trim's result. An empty list skips the inserts but still trims, and any exception returns
	 * false without removing rows already inserted.
	 */
	public boolean insertAllFriendsDynamic(
			ArrayList<FriendsCricleListUser> dynamicList, String myMid,
			int pageIndex, int rows, int index) {
		synchronized (dbHelper) {
			boolean deleteFlag = false;
			try {
				dbHelper.open();
				for(int i = 0;i < dynamicList.size(); i++){
					ContentValues value = new ContentValues();
					FriendsCricleListUser dynamic = dynamicList.get(i);
					value.put("userId",
							dynamic.userId);
					value.put("fullName",
							dynamic.fullName);
					value.put("isDelete",
							dynamic.isDelete);
					value.put(
							"eventOwnerImage",
							dynamic.eventOwnerImage);
					value.put("favouriteNum",
							dynamic.favouriteNum);
					value.put("commentNum",
							dynamic.commentNum);
					value.put("eventInfo",
							dynamic.eventInfo);
					value.put("eventId",
							dynamic.eventId);
					value.put("createTime",
							dynamic.createTime);
					value.put("eventImage",
							dynamic.eventImage);
					value.put("isFavourite",
							dynamic.isFavourite);
					value.put("mid", myMid);
					
					dbHelper.insert(tableName, value);
				}
				// The trim runs after the inserts so that the cut-off is chosen among the new rows
				// as well.
				deleteFlag = deleteGreaterCountDynamic(myMid, pageIndex, rows,
						index);
				return deleteFlag;
			} catch (Exception e) {
				e.printStackTrace();
				return deleteFlag;
			} finally {
				// Closing here also ends the open section the trim depends on, so the trim call
				// must stay inside this try.
				dbHelper.close();
			}
		}
	}

	/**
	 * For each entry whose isDelete is the string "false", rewrites its three counters on the row
	 * for its eventId and myId; any other isDelete value deletes that row. A null isDelete throws,
	 * which stops the loop and skips the remaining entries.
	 */
	public void updateAndDeleteFriendsDynamic(
			ArrayList<FriendsCricleListUser> dynamicList, String myId) {
		synchronized (dbHelper) {
			try {
				FriendsCricleListUser dynamic;
				// columns and values are parallel arrays: values[i] is written to columns[i].
				String[] columns = { "favouriteNum",
						"commentNum",
						"isFavourite" };
				String whereColumns = "eventId = ? and mid = ?";
				// These key arrays are reused for every entry and fully overwritten before each
				// call.
				String[] whereKeys = new String[2];
				String[] values = new String[3];
				String[] deleteWhereKeys = new String[2];

				dbHelper.open();
				for (int i = 0; i < dynamicList.size(); i++) {
					dynamic = dynamicList.get(i);
					values[0] = dynamic.favouriteNum;
					values[1] = dynamic.commentNum;
					values[2] = dynamic.isFavourite;

					whereKeys[0] = dynamic.eventId;
					whereKeys[1] = myId;
					
					// The delete's where clause lists mid before eventId, so its arguments are in
					// the reverse order of whereKeys.
					deleteWhereKeys[0] = myId;
					deleteWhereKeys[1] = dynamic.eventId;

					if (dynamic.isDelete.equals("false")) {
						dbHelper.update(tableName, columns, values,
								whereColumns, whereKeys);
					} else {
						dbHelper.delete(tableName, "mid = ? and eventId = ?", deleteWhereKeys);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * Rewrites only favouriteNum, commentNum and isFavourite on the one row for this event and
	 * owner; the other stored fields are left as they are.
	 */
	public void updateOneFriendsDynamic(FriendsCricleListUser dynamic,
			String myMid) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				String[] columns = {
						"favouriteNum",
						"commentNum",
						"isFavourite" };
				String whereColumns = "eventId = ? and mid = ?";

				String[] values = new String[3];
				String[] whereKeys = new String[2];

				values[0] = dynamic.favouriteNum;
				values[1] = dynamic.commentNum;
				values[2] = dynamic.isFavourite;

				whereKeys[0] = dynamic.eventId;
				whereKeys[1] = myMid;
				dbHelper.update(tableName, columns, values, whereColumns,
						whereKeys);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * The where clause has no mid condition, so the owner image changes on this user's rows under
	 * every mid.
	 */
	public void updateUserImageUrl(String userId, String imageUrl) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				String[] columns = { "eventOwnerImage"};
				String whereColumns = "userId = ?";

				String[] values = new String[1];
				String[] whereKeys = new String[1];

				values[0] = imageUrl;
				whereKeys[0] = userId;

				dbHelper.update(tableName, columns, values, whereColumns,
						whereKeys);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * Like updateUserImageUrl, renames the user on rows under every mid, not just one owner's.
	 */
	public void updateUserName(String userId, String name) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				String[] columns = { "fullName"};
				String whereColumns = "userId = ?";

				String[] values = new String[1];
				String[] whereKeys = new String[1];

				values[0] = name;
				whereKeys[0] = userId;

				dbHelper.update(tableName, columns, values, whereColumns,
						whereKeys);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * Reads only dynamic.eventId, so the effect matches deleteOneFriendsAllDynamic given the same
	 * ids.
	 */
	public void deleteOneFriendsDynamic(FriendsCricleListUser dynamic,
			String myMid) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				String where = "mid = ? and eventId = ?";
				String[] selectArgs = { myMid, dynamic.eventId };
				dbHelper.delete(tableName, where, selectArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * Clears this owner's whole cache; rows under other mids stay.
	 */
	public void deleteAllDynamic(String myMid) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				String where = "mid = ?";
				String[] selectArgs = { myMid };
				dbHelper.delete(tableName, where, selectArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	/**
	 * One delete per entry, reusing the two-slot argument array; an exception stops the loop and
	 * skips the remaining entries.
	 */
	public void deleteFriensDynamic(ArrayList<FriendsCricleListUser> dynamicList, String myMid){
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				String where = "eventId =? and mid = ?";
				String[] selectArgs = new String[2];
				for(int i = 0; i < dynamicList.size(); i++){
					selectArgs[0] = dynamicList.get(i).eventId;
					selectArgs[1] = myMid;
					dbHelper.delete(tableName, where, selectArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}
	
	/**
	 * Same effect as deleteOneFriendsDynamic, but takes the event id directly.
	 */
	public void deleteOneFriendsAllDynamic(String myMid, String eventId) {
		synchronized (dbHelper) {
			try {
				dbHelper.open();
				String where = "mid = ? and eventId = ?";
				String[] selectArgs = { myMid, eventId };
				dbHelper.delete(tableName, where, selectArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}

	// Finds the row at the cut-off position and deletes every row of this mid with an older createTime
	public boolean deleteGreaterCountDynamic(String myMid, int pageIndex,
			int rows, int index) {
		// Has no lock, open or close of its own, so it must be called while the helper is already
		// open, as insertAllFriendsDynamic does.
		boolean deleteFlag = false;
		String oneTab = "mid = ?";
		String[] selectArgs = { myMid };
		String orderByTime = "createTime desc";
		// Built the same way as the read ranges; with pageIndex 1 and rows 1 the start is just
		// index, so index 30 gives "30,1".
		String range = String.valueOf(String.valueOf(index
				+ (pageIndex - 1) * rows))
				+ ","
				+ String.valueOf(rows);
		Cursor cursor = dbHelper.select(tableName, null, oneTab, selectArgs,
				null, null, orderByTime, range);
		String cutTime = null;
		// Only a result of exactly one row sets a cut-off; zero or several rows skip the delete
		// and return false, so only a range that yields one row can trim.
		if (cursor != null && cursor.getCount() == 1) {
			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				int columnCreateTime = cursor
						.getColumnIndex("createTime");
				cutTime = cursor.getString(columnCreateTime);
				cursor.close();
				cursor.moveToNext();
			}
			// The cut-off is by createTime. Every row of this mid whose createTime is older
			// than the cut-off row's createTime is removed.
			String where = "mid = ? and createTime < ?";
			String[] selectArg = { myMid, cutTime };
			// The strict < keeps the cut-off row and any rows that share its createTime; the
			// method returns what dbHelper.delete reports.
			deleteFlag = dbHelper.delete(tableName, where, selectArg);
			if (deleteFlag) {
				cursor.close();
				return deleteFlag;
			} else {
				cursor.close();
				return false;
			}

		}
		if (cursor != null) {
			cursor.getCount();
		}

		if (cursor != null) {
			cursor.close();
		}
		return false;
	}
}
