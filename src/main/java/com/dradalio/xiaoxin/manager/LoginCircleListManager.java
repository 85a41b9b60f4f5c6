/*
 * Caches login circle records in the LOGINCIRCLE table, keyed by a mid value and, for single rows,
 * also by groupID. One lazily created instance shares a static DbHelper. Every method locks on
 * that helper, opens it, runs one query, insert loop, delete or update, and closes it in finally,
 * so calls from different threads run one after another. Reads copy sixteen string columns into
 * LoginCircle objects, and writes copy the same fields back plus mid. On insert, disflag and
 * shiflag are always stored as "0"; only updateOneCircle changes them later. Exceptions inside
 * each try are caught, so none reaches the caller.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.LoginCircle;

import java.util.ArrayList;

public class LoginCircleListManager {
    /**
     * Created on the first getInstance call; later calls return it and ignore the Context they
     * pass.
     */
    private static LoginCircleListManager circleListManager = null;
    /**
     * Static, so it is shared by every use of this class; it is also the monitor each method
     * synchronizes on, which keeps one method from closing the helper while another is still
     * reading through it.
     */
    private static DbHelper dbHelper = null;

    /**
     * Every query, insert, delete and update in this class targets this table.
     */
    private String tableName = "LOGINCIRCLE";

    /**
     * Only assigns when dbHelper is still null, so the first Context given decides which helper is
     * used.
     */
    private LoginCircleListManager(Context context) {
        if (dbHelper == null) {
            dbHelper = DbHelper.getInstance(context);
        }
    }

    public static LoginCircleListManager getInstance(Context context) {
        if (circleListManager == null) {
            circleListManager = new LoginCircleListManager(context);
        }
        return circleListManager;
    }

    /**
     * 获取登陆圈信息列表
     */
    public ArrayList<LoginCircle> getAllLoginCircleList(String mid) {
        // The lock covers the whole open, read and close sequence, not just the query.
        synchronized (dbHelper) {
            // Returned as is when nothing matches or an exception is caught, so callers get an
            // empty list rather than null.
            ArrayList<LoginCircle> circles = new ArrayList<LoginCircle>();
            Cursor cursor = null;
            try {
                // mid is bound as a parameter, and all rows stored under that mid come back in
                // cursor order.
                String selection = "mid = ?";
                String[] selectionArg = {mid};
                dbHelper.open();
                cursor = dbHelper.select(tableName, null, selection,
                        selectionArg, null, null, null);
                if (cursor != null) {
                    // On an empty cursor moveToFirst leaves it after the last row, so the loop
                    // body never runs and the list stays empty.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        LoginCircle circle = new LoginCircle();
                        // Column indexes are looked up again for every row; getColumnIndex gives
                        // -1 for a column the result lacks.
                        int createTime = cursor.getColumnIndex("createTime");
                        int creator = cursor.getColumnIndex("creator");

                        int cretorName = cursor.getColumnIndex("cretorName");
                        int groupArea = cursor.getColumnIndex("groupArea");
                        int groupDesc = cursor.getColumnIndex("groupDesc");
                        int groupFlag = cursor.getColumnIndex("groupFlag");
                        int groupID = cursor.getColumnIndex("groupID");
                        int groupKey = cursor.getColumnIndex("groupKey");
                        int groupName = cursor.getColumnIndex("groupName");
                        int groupNum = cursor.getColumnIndex("groupNum");
                        int groupPic = cursor.getColumnIndex("groupPic");
                        int disflag = cursor.getColumnIndex("disflag");
                        int shiflag = cursor.getColumnIndex("shiflag");
                        int flag1 = cursor.getColumnIndex("flag1");
                        int flag2 = cursor.getColumnIndex("flag2");
                        int flag3 = cursor.getColumnIndex("flag3");

                        // Every column is read as a string, whatever type the table declares for
                        // it.
                        circle.createTime = cursor.getString(createTime);
                        circle.creator = cursor.getString(creator);
                        circle.cretorName = cursor.getString(cretorName);
                        circle.groupArea = cursor.getString(groupArea);
                        circle.groupDesc = cursor.getString(groupDesc);
                        circle.groupFlag = cursor.getString(groupFlag);
                        circle.groupID = cursor.getString(groupID);
                        circle.groupKey = cursor.getString(groupKey);
                        circle.groupName = cursor.getString(groupName);
                        circle.groupNum = cursor.getString(groupNum);
                        circle.groupPic = cursor.getString(groupPic);
                        circle.disflag = cursor.getString(disflag);
                        circle.shiflag = cursor.getString(shiflag);
                        circle.flag1 = cursor.getString(flag1);
                        circle.flag2 = cursor.getString(flag2);
                        circle.flag3 = cursor.getString(flag3);
                        // Each row becomes a new LoginCircle, so three matching rows give a list
                        // of three.
                        circles.add(circle);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // If reading a row throws, the list still holds the rows collected before it, and
                // that partial list is returned.
                e.printStackTrace();
            } finally {
                // The cursor is closed before the helper so that it is not touched after its
                // database has been closed.
                if (cursor != null) cursor.close();
                if (dbHelper != null) dbHelper.close();
            }

            return circles;
        }

    }

    /**
     * 获取单个登陆圈信息
     */
    public LoginCircle getOneLoginCircle(String mid, String fid) {
        synchronized (dbHelper) {
            // Created up front, so with no matching row, or on an exception before the first row,
            // the caller receives a LoginCircle with every field unset rather than null.
            LoginCircle circle = new LoginCircle();
            Cursor cursor = null;
            try {
                // Both mid and groupID must match; fid is compared against the groupID column.
                String selection = "mid = ? and groupID = ?";
                String[] selectionArg = {mid, fid};
                dbHelper.open();
                cursor = dbHelper.select(tableName, null, selection,
                        selectionArg, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // Every matching row is written into the same object, so with duplicate rows
                    // the fields of the last row are the ones returned.
                    while (!cursor.isAfterLast()) {


                        int createTime = cursor.getColumnIndex("createTime");
                        int creator = cursor.getColumnIndex("creator");

                        int cretorName = cursor.getColumnIndex("cretorName");
                        int groupArea = cursor.getColumnIndex("groupArea");
                        int groupDesc = cursor.getColumnIndex("groupDesc");
                        int groupFlag = cursor.getColumnIndex("groupFlag");
                        int groupID = cursor.getColumnIndex("groupID");
                        int groupKey = cursor.getColumnIndex("groupKey");
                        int groupName = cursor.getColumnIndex("groupName");
                        int groupNum = cursor.getColumnIndex("groupNum");
                        int groupPic = cursor.getColumnIndex("groupPic");
                        int disflag = cursor.getColumnIndex("disflag");
                        int shiflag = cursor.getColumnIndex("shiflag");
                        int flag1 = cursor.getColumnIndex("flag1");
                        int flag2 = cursor.getColumnIndex("flag2");
                        int flag3 = cursor.getColumnIndex("flag3");

                        circle.createTime = cursor.getString(createTime);
                        circle.creator = cursor.getString(creator);
                        circle.cretorName = cursor.getString(cretorName);
                        circle.groupArea = cursor.getString(groupArea);
                        circle.groupDesc = cursor.getString(groupDesc);
                        circle.groupFlag = cursor.getString(groupFlag);
                        circle.groupID = cursor.getString(groupID);
                        circle.groupKey = cursor.getString(groupKey);
                        circle.groupName = cursor.getString(groupName);
                        circle.groupNum = cursor.getString(groupNum);
                        circle.groupPic = cursor.getString(groupPic);
                        circle.disflag = cursor.getString(disflag);
                        circle.shiflag = cursor.getString(shiflag);
                        circle.flag1 = cursor.getString(flag1);
                        circle.flag2 = cursor.getString(flag2);
                        circle.flag3 = cursor.getString(flag3);

                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
                if (dbHelper != null) dbHelper.close();
            }

            return circle;
        }

    }

    /**
     * 保存登陆圈列表
     *
     * @param circles
     */
    public void insertAllLoginCircles(ArrayList<LoginCircle> circles, String mid) {
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                // Each circle becomes its own insert carrying mid. Nothing here removes earlier
                // rows, so calling this twice with the same list stores each circle twice unless
                // the table itself rejects duplicates.
                for (int i = 0; i < circles.size(); i++) {
                    LoginCircle circle = circles.get(i);
                    ContentValues values = new ContentValues();
                    values.put("createTime", circle.createTime);
                    values.put("creator", circle.creator);
                    values.put("cretorName", circle.cretorName);
                    values.put("groupArea", circle.groupArea);
                    values.put("groupDesc", circle.groupDesc);
                    values.put("groupFlag", circle.groupFlag);
                    values.put("groupID", circle.groupID);
                    values.put("groupKey", circle.groupKey);
                    values.put("groupName", circle.groupName);
                    values.put("groupNum", circle.groupNum);
                    values.put("groupPic", circle.groupPic);
                    // The incoming circle's disflag and shiflag are ignored and every new row
                    // starts at "0"; updateOneCircle is the only method here that writes other
                    // values.
                    values.put("disflag","0");
                    values.put("shiflag","0");
                    values.put("flag1", circle.flag1);
                    values.put("flag2", circle.flag2);
                    values.put("flag3", circle.flag3);
                    // mid is not taken from LoginCircle; it ties the row to the key that every
                    // read and delete filters on.
                    values.put("mid", mid);
                    dbHelper.insert(tableName, values);
                }

            } catch (Exception e) {
            } finally {
                // An exception ends the loop and the method returns normally with nothing printed,
                // unlike insertOneLoginCircles, which prints the stack trace.
                if (dbHelper != null) dbHelper.close();
            }
        }
    }


    /**
     * 保存单次请求的登陆圈
     *
     * @param circle
     */
    public void insertOneLoginCircles(LoginCircle circle, String mid) {
        // Same column mapping as insertAllLoginCircles, for a single circle.
        synchronized (dbHelper) {
            try {
                dbHelper.open();
                ContentValues values = new ContentValues();
                values.put("createTime", circle.createTime);
                values.put("creator", circle.creator);
                values.put("cretorName", circle.cretorName);
                values.put("groupArea", circle.groupArea);
                values.put("groupDesc", circle.groupDesc);
                values.put("groupFlag", circle.groupFlag);
                values.put("groupID", circle.groupID);
                values.put("groupKey", circle.groupKey);
                values.put("groupName", circle.groupName);
                values.put("groupNum", circle.groupNum);
                values.put("groupPic", circle.groupPic);
                values.put("disflag","0");
                values.put("shiflag","0");
                values.put("flag1", circle.flag1);
                values.put("flag2", circle.flag2);
                values.put("flag3", circle.flag3);
                values.put("mid", mid);
                dbHelper.insert(tableName, values);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbHelper != null) dbHelper.close();
            }
        }
    }

    /**
     * 删除单个登陆圈
     *
     * @param fid
     */
    public void deleteOneLoginCircle(String mid, String fid) {
        synchronized (dbHelper) {
            try {
                String[] deleteValue = {mid, fid};
                dbHelper.open();
                // Removes only rows matching both mid and groupID; no matching row is not an
                // error.
                dbHelper.delete(tableName, "mid = ? and groupID=?", deleteValue);
            } catch (Exception e) {
            } finally {
                if (dbHelper != null) dbHelper.close();
            }
        }
    }

    /**
     * 删除登陆圈
     */
    public void deleteLoginCircle(String mid) {
        synchronized (dbHelper) {
            try {
                String[] deleteValue = {mid};
                dbHelper.open();
                // Removes every row stored under mid, so a later insertAllLoginCircles for the
                // same mid starts from an empty set instead of adding to old rows.
                dbHelper.delete(tableName, "mid = ?", deleteValue);
            } catch (Exception e) {
            } finally {
                if (dbHelper != null) dbHelper.close();
            }
        }
    }

    /**
     * 修改登陆圈
     */
    public void updateOneCircle(String tid,String mid,String disflag,
                                   String shiflag) {
        synchronized (dbHelper) {
            try {
                // The order is mid then tid to match the placeholders, so tid is compared against
                // groupID.
                String[] strings = {mid, tid};
                ContentValues contentValues = new ContentValues();
                // Only these two columns change; all other fields of the matched rows stay as
                // stored.
                contentValues.put("disflag", disflag);
                contentValues.put("shiflag", shiflag);
                dbHelper.open();
                dbHelper.update(tableName,contentValues,"mid=? and groupID=?",strings);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbHelper != null) dbHelper.close();
            }
        }
    }
}
