/*
 * Stores a time string per uid and tid pair in the REDPOINT table, through a lazily created
 * singleton that shares a static DbHelper. Each method locks on the helper, opens it, does its
 * work and closes it in finally. Exceptions are swallowed, so callers see 0 from changeTime or an
 * empty string from getTime instead.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.RedPoint;

import java.util.ArrayList;

public class RedPointManager {

    /**
     * The first getInstance call creates it; the Context passed on later calls is ignored.
     */
    private static RedPointManager  redPointManager         = null;
    private static DbHelper         dbHelper      = null;
    private String tableName = "REDPOINT";

    private RedPointManager(Context context) {
        if (dbHelper == null) {
            dbHelper = DbHelper.getInstance(context);
        }
    }

    public static RedPointManager getInstance(Context context) {
        if (redPointManager == null) {
            redPointManager = new RedPointManager(context);
        }
        return redPointManager;
    }
    /**
     * Inserts one row per RedPoint in list order; an existing row for the same uid and tid is not
     * updated here, and an exception ends the loop with nothing reported.
     */
    public void insertAllTime(ArrayList<RedPoint> modles) {
        synchronized (dbHelper) {
            try {
                int size = modles.size();
                dbHelper.open();
                for (int i = 0; i < size; i++) {
                    RedPoint redPoint = modles.get(i);
                    ContentValues value = new ContentValues();
                    value.put("uid", redPoint.Uid);
                    value.put("tid", redPoint.Tid);
                    value.put("time", redPoint.time);
                    dbHelper.insert(tableName, value);
                }

            } catch (Exception e) {

            } finally {
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        }
    }
    public int changeTime(String uid,String tid,String time){
        synchronized (dbHelper) {
            int success=0;
            try {
                String[]  fids={"time"};
                String[]  values={time};
                String keyid = "uid = ? and tid= ?";
                String[]  keys={uid,tid};
                dbHelper.open();
                // Sets only the time column on rows matching both uid and tid and passes back
                // whatever the helper returns; success stays 0 when an exception occurs.
                success=dbHelper.update(tableName, fids, values, keyid, keys);
            } catch (Exception e) {

            } finally {
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
            return success;
           }
    }
    public String  getTime(String uid,String tid){
        // Declared outside the lock and the try, so an empty result, a null cursor or any
        // exception all return "".
        String time = "";
        synchronized (dbHelper) {
            Cursor cursor = null;
            try {
                String selection = "uid =? and tid = ?";
                String[] selectionArg = {uid,tid};
                dbHelper.open();
                cursor = dbHelper.select(tableName, null,selection,
                        selectionArg, null, null, null);
                cursor.moveToFirst();
                // the last matching row wins
                while (!cursor.isAfterLast()) {
                    time = cursor.getString(cursor.getColumnIndex("time"));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }

        return time;

        }
    }


}
