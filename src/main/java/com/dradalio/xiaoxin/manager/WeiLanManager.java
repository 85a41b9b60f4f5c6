/*
 * Reads, adds and deletes WeiLan rows in the WEILAN table, always filtered by the mid column,
 * through one shared DbHelper. Every data method locks on that helper, opens it, runs one select,
 * insert or delete, and closes it in its finally block, so calls from different threads run one at
 * a time and no connection stays open between calls. Reads copy content, studentId, date and
 * areaId from each row into new WeiLan objects, newest date first. getInstance must run before any
 * data method, since it is what sets the shared helper.
 */
package com.dradalio.xiaoxin.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dradalio.xiaoxin.db.DbHelper;
import com.dradalio.xiaoxin.model.WeiLan;
import com.dradalio.xiaoxin.util.Utils;

import java.util.ArrayList;

public class WeiLanManager
{
	/**
	 * Lazily built singleton; getInstance is not synchronized, so two threads racing on the first
	 * call could each build one.
	 */
	private static WeiLanManager weiLanManager=null;
	private String table = "WEILAN";
	/**
	 * Static and shared by all instances; it is also the lock object every data method
	 * synchronizes on, so it must be non-null before any of them runs.
	 */
	private static DbHelper dbHelper=null;
	private WeiLanManager(Context context){
		if (dbHelper==null) {
			dbHelper=DbHelper.getInstance(context);
		}
	}
	/**
	 * Only the context passed on the first call is used; later contexts are ignored once the
	 * singleton exists.
	 */
	public static WeiLanManager getInstance(Context context){
		if (weiLanManager==null) {
			weiLanManager=new WeiLanManager(context);
		}
		return weiLanManager;
	}
	
	/**
	 * Returns every row for mid as WeiLan objects, sorted by the stored date text in descending
	 * order; an empty list means no rows, or a failure before the first row was read.
	 */
	public  ArrayList<WeiLan> getAllWeiLanList(String mid){
		        synchronized (dbHelper) {
			        Cursor c = null;
			        ArrayList<WeiLan> weArrayList = new ArrayList<WeiLan>();
			        try
			        {
				        String selection = "mid = ?";
				        String[] selectionArgs = new String[] { mid};
				        String orderBy = "date desc";
				        dbHelper.open();
				        // Passing null for the columns selects them all, so the column lookups
				        // below find content, studentId, date and areaId whenever the table has
				        // them.
				        c = dbHelper.select(table, null, selection, selectionArgs, null, null, orderBy);
				        if (c != null)
				        {
					        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
					        {
						        WeiLan weiLan = new WeiLan();
						        // If a column is absent its index is -1 and the read throws; the
						        // catch then ends the loop and the method returns the rows read so
						        // far.
						        int content = c.getColumnIndex("content");
						        int studentId = c.getColumnIndex("studentId");
						        int date = c.getColumnIndex("date");
						        int areaId = c.getColumnIndex("areaId");
						        weiLan.content = c.getString(content);
						        weiLan.studentId = c.getString(studentId);
						        weiLan.date = c.getString(date);
						        weiLan.areaId = c.getString(areaId);
						        weArrayList.add(weiLan);
					        }
				        }
			        }
			        catch (Exception e)
			        {
			        }
			        finally
			        {
				        if (c != null)
				        {
					        // The cursor is closed before the helper so it is never left pointing
					        // into a closed database.
					        c.close();
				        }
				        if (dbHelper != null)
				        {
					        dbHelper.close();
				        }
			        }
			        return weArrayList;
		        }
	        }
	/**
	 * Same mapping as getAllWeiLanList, but returns at most count rows of one page; offset shifts
	 * the whole page window by a fixed number of rows.
	 */
	public  ArrayList<WeiLan> getPageWeiLanList(String mid ,int currentPage, int count,int offset){
		        synchronized (dbHelper) {
			        Cursor c = null;
			        ArrayList<WeiLan> weArrayList = new ArrayList<WeiLan>();
			        try
			        {
				       
				        String selection = "mid = ?";
				        String[] selectionArgs = new String[] { mid};
				        String orderBy = "date desc";
				        // Builds the "skip,count" limit, e.g. currentPage 3, count 10, offset 2
				        // gives "22,10": skip 22 rows and return the next 10; page 1 skips only
				        // offset rows.
				        String limit = String.valueOf((currentPage - 1) * count+offset) + "," + String.valueOf(count);
				        dbHelper.open();
				        c = dbHelper.select(table, null, selection, selectionArgs, null, null, orderBy, limit);
				        if (c != null)
				        {
					        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
					        {
						        WeiLan weiLan = new WeiLan();
						        int content = c.getColumnIndex("content");
						        int studentId = c.getColumnIndex("studentId");
						        int date = c.getColumnIndex("date");
						        int areaId = c.getColumnIndex("areaId");
						        weiLan.content = c.getString(content);
						        weiLan.studentId = c.getString(studentId);
						        weiLan.date = c.getString(date);
						        weiLan.areaId = c.getString(areaId);
						        weArrayList.add(weiLan);
					        }
				        }
			        }
			        catch (Exception e)
			        {

			        }
			        finally
			        {
				        if (c != null)
				        {
					        c.close();
				        }
				        if (dbHelper != null)
				        {
					        dbHelper.close();
				        }
			        }
			        return weArrayList;
		        }
	        }
	
	/**
	 * Stores one row for mid; the date is stamped here and not taken from the caller, so the read
	 * methods order rows by insertion time as Utils renders it.
	 */
	public  void insertWeiLan(String content,String mid,String studentId,String areaID){	      
		        synchronized (dbHelper) {
			        try
			        {
				        dbHelper.open();
				        ContentValues value = new ContentValues();
				        value.put("content", content);
				        value.put("mid", mid);
				        value.put("studentId", studentId);
				        value.put("areaId", areaID);
				        value.put("date", Utils.getCurrentTime());
				        dbHelper.insert(table, value);
			        }
			        catch (Exception e)
			        {

			        }
			        finally
			        {
				        if(dbHelper != null)
				        {
					        dbHelper.close();
				        }
			        }
		        }
	        }
	/**
	 * Removes every row whose mid and studentId both match; other students under the same mid are
	 * kept.
	 */
	public  void deleteWeiLanBySid(String mid,String studentId){
		        synchronized (dbHelper) {
			        try
			        {
				        dbHelper.open();
				        String[]whereArgs=new String[]{
				        		mid,studentId
				        };
				        dbHelper.open();
				        dbHelper.delete(table, "mid = ? and studentId=?", whereArgs);
			        }
			        catch (Exception e)
			        {
			        }
			        finally
			        {
				        if (dbHelper != null)
				        {
					        dbHelper.close();
				        }
			        }
		        }
	        }
	/**
	 * Removes every row for this mid whose areaId matches, whatever its studentId.
	 */
	public  void deleteWeiLanByAreaId(String mid,String areaID){
		        synchronized (dbHelper) {
			        try
			        {
				        dbHelper.open();
				        String[]whereArgs=new String[]{
				        		mid,areaID
				        };
				        dbHelper.open();
				        dbHelper.delete(table, "mid = ? and areaId=?", whereArgs);
			        }
			        catch (Exception e)
			        {
			        }
			        finally
			        {
				        if (dbHelper != null)
				        {
					        dbHelper.close();
				        }
			        }
		        }
	        }

	/**
	 * Removes all rows for mid, leaving other mid values untouched.
	 */
	public  void deleteAllWeiLan(String mid){
		synchronized (dbHelper)
		{
			try
			{

				String[]whereArgs=new String[]{
					mid
				};
				dbHelper.open();
				dbHelper.delete(table, "mid = ?", whereArgs);
			}
			catch (Exception e)
			{
			}
			finally
			{
				if (dbHelper != null)
				{
					dbHelper.close();
				}
			}
		}
	}
}
