/*
 * Stores three kinds of per-user records in a local SQLite database opened through
 * SQLiteOpenHelperSer: fence entities kept as Java-serialized blobs, push message texts, and Wi-Fi
 * label rows. Each insert records the current setup info's user name in belongs_id, and each query
 * and lookup filters on it. Deletes by _id, updates by content or SSID, and the delete-all methods
 * ignore belongs_id. Query methods copy each row's _id into the entity's dbrecord_index, and the
 * single-row delete and modify methods address the row through that index, so an entity should
 * come from a query before it is deleted or modified.
 */
package com.galverex.mytools.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prinotro.www.PrinoTroGlobal;
import com.prinotro.www.act.WifiLabelItem;
import com.prinotro.www.bean.DianZiWeiLanEntity;
import com.prinotro.www.bean.XGPushEntity_Content_PushMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SQLiteTools {
	
    /**
     * Each method asks this helper for a writable database on every call rather than keeping one
     * in a field.
     */
    private SQLiteOpenHelperSer mOpenHelper;
    private static final String TABLE_NAME_DIANZIWEILAN="dianziweilan";
	private static final String TABLE_NAME_MESSAGE="message";
	private static final String TABLE_NAME_WIFILABEL="wifilabel";
	
    public SQLiteTools(Context context) {
        mOpenHelper = new SQLiteOpenHelperSer(context);
    }
    
    /**
     * The watch id is set on obj before serializing, so the stored blob carries it as well as the
     * watch_id column. If serialization throws, bytes stays null and a row with a null obj is
     * still inserted; queryWeiLanEntity later skips that row.
     */
    public void insertWeiLanEntity(String watch_id, DianZiWeiLanEntity obj) {
		obj.setWatchId(watch_id);
		byte[] bytes=null;
		try {
			bytes=serializeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "INSERT INTO "+TABLE_NAME_DIANZIWEILAN+" ('belongs_id', 'watch_id','obj') values (?,?,?)";
        db.execSQL(sql,new Object[]{PrinoTroGlobal.getSetupInfo().getUserName(),watch_id,bytes});
    }
    
    /**
     * Matches only on _id taken from obj's dbrecord_index, which queryWeiLanEntity sets; watch_id
     * plays no part in which row is removed.
     */
    public void deleteWeiLanEntity(String watch_id, DianZiWeiLanEntity obj) {        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "DELETE FROM "+TABLE_NAME_DIANZIWEILAN+" WHERE _id='"+obj.getDbrecord_index()+"'";
        db.execSQL(sql);
    }
    
    /**
     * Returns only rows of the current user and the given watch, in cursor order; an empty list if
     * none match.
     */
    public List<DianZiWeiLanEntity> queryWeiLanEntity(String watch_id) {
    	List<DianZiWeiLanEntity> list = new ArrayList<DianZiWeiLanEntity>();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "select * from "+TABLE_NAME_DIANZIWEILAN+" WHERE belongs_id=? and watch_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(PrinoTroGlobal.getSetupInfo().getUserName()), String.valueOf(watch_id)});
        while (cursor.moveToNext()) {
        	DianZiWeiLanEntity obj = null;
        	// A null blob makes deserializeObject throw. Any failure is caught below and leaves
        	// obj null, so unreadable rows are skipped instead of aborting the whole query.
        	byte[] bytes=cursor.getBlob(cursor.getColumnIndex("obj"));
			try {
				obj=(DianZiWeiLanEntity) deserializeObject(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (obj == null) {
				continue;
			}
			// The long row id is narrowed to int so later delete and modify calls can find this
			// row again.
			obj.setDbrecord_index((int)cursor.getLong(cursor.getColumnIndex("_id")));
			list.add(obj);
        }
        cursor.close();
        return list;
    }
    
    /**
     * Replaces the whole serialized blob of the row whose _id is obj's dbrecord_index. A
     * serialization failure writes null, which the next query then skips.
     */
    public void modifyWeiLanEntity(String watch_id, DianZiWeiLanEntity obj) {		
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "update "+TABLE_NAME_DIANZIWEILAN+" set obj=? where _id=?";
        byte[] bytes=null;
		try {
			bytes=serializeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
        db.execSQL(sql,new Object[]{bytes,obj.getDbrecord_index()});
    }    
    
    /**
     * Removes every fence row for all users and watches, not just the current user's.
     */
    public void deleteWatchEntityTable(){
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "delete from "+TABLE_NAME_DIANZIWEILAN;
        db.execSQL(sql);
    }
    
	/**
	 * Stores getContent(), while queryMessageEntity fills the formatted-content field from the
	 * same column, so a stored message comes back as formatted content.
	 */
	public void insertMessageEntity(String watch_id,XGPushEntity_Content_PushMsg obj) {
		Log.d("WatchDebug", "insertMessageEntity:watch_id"+watch_id);
		obj.setWatchId(watch_id);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String sql = "INSERT INTO "+TABLE_NAME_MESSAGE+" ('belongs_id', 'watch_id','msg_content') values (?,?,?)";
		db.execSQL(sql,new Object[]{PrinoTroGlobal.getSetupInfo().getUserName(),watch_id,obj.getContent()});
	}    
	
	/**
	 * Marks a message as read by rewriting its stored text. The update matches on text alone, so
	 * every row with identical text is marked, whatever its user or watch.
	 */
	public void updateMessageEntity(XGPushEntity_Content_PushMsg obj) {
		if (obj == null) {
			Log.d("WatchDebug", "updateMessageEntity ojb == null");
			return;
		}
		Log.d("WatchDebug", "updateMessageEntity");
		String string = obj.getFormatContent();
		// a trailing '#' marks the message as already read
		if (string.charAt(string.length() - 1) == '#') {
			Log.d("WatchDebug", "this message is readed!!!!!");
		} else {
			// Example: stored text "Hello" becomes "Hello #"; on a later call the content ends in
			// '#' and no write happens.
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("msg_content", obj.getFormatContent() + " #");
			db.update(TABLE_NAME_MESSAGE, values, "msg_content=?", new String[]{obj.getFormatContent()});
			Log.d("WatchDebug", obj.getFormatContent() + "   read");
		}
	}    
	
	/**
	 * Returns true when at least one row of the current user holds exactly this content. A null
	 * content is compared as the literal text "null".
	 */
	public boolean findMessageEntity(XGPushEntity_Content_PushMsg obj) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String sql = "select * from "+TABLE_NAME_MESSAGE+" WHERE belongs_id=? and msg_content=?";
		boolean bRes = false;
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(PrinoTroGlobal.getSetupInfo().getUserName()), String.valueOf(obj.getContent())});
		if (cursor.moveToNext()) {
			bRes = true;
		}

		cursor.close();
		return bRes;
	}

	public void deleteMessageEntity(XGPushEntity_Content_PushMsg obj) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_NAME_MESSAGE+" WHERE _id='"+obj.getDbrecord_index()+"'";
		db.execSQL(sql);
	}	
	
	/**
	 * Builds fresh entities from the columns instead of deserializing, setting only row id, watch
	 * id and formatted content; messages of every watch of the current user are returned.
	 */
	public List<XGPushEntity_Content_PushMsg> queryMessageEntity() {
		List<XGPushEntity_Content_PushMsg> list=new ArrayList<XGPushEntity_Content_PushMsg>();
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String sql = "select * from "+TABLE_NAME_MESSAGE+" WHERE belongs_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(PrinoTroGlobal.getSetupInfo().getUserName())});
		XGPushEntity_Content_PushMsg obj = null;
		while (cursor.moveToNext()) {
			obj=new XGPushEntity_Content_PushMsg();
			obj.setDbrecord_index((int) cursor.getLong(cursor.getColumnIndex("_id")));
			obj.setWatchId(cursor.getString(cursor.getColumnIndex("watch_id")));
			obj.setFormatContent(cursor.getString(cursor.getColumnIndex("msg_content")));
			list.add(obj);
		}
		cursor.close();
		return list;
	}
    
    /**
     * Clears every message row for all users.
     */
    public void deleteMessageEntityTable(){
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "delete from "+TABLE_NAME_MESSAGE;
        db.execSQL(sql);
    }    
    
    /**
     * The flush pushes any data still buffered in the object stream into the byte array before it
     * is read out.
     */
    public static byte[] serializeObject(Object object) throws IOException {
        ByteArrayOutputStream saos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(saos);
        oos.writeObject(object);
        oos.flush();
        return saos.toByteArray();
    }
 
    /**
     * Reads back one object written by serializeObject. A corrupt buffer or an unknown class
     * raises an exception for the caller to handle.
     */
    public static Object deserializeObject(byte[] buf) throws IOException,
            ClassNotFoundException {
        ByteArrayInputStream sais = new ByteArrayInputStream(buf);
        ObjectInputStream ois = new ObjectInputStream(sais);
        return ois.readObject();
    }
	
	/**
	 * The boolean checked is bound by the platform as integer 1 or 0. All five columns are written
	 * as a new row, even if the same SSID already exists.
	 */
	public void insertWifiLabelEntity(String watch_id, String wifiSSID, String wifiLabel, boolean checked, WifiLabelItem obj) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "INSERT INTO "+TABLE_NAME_WIFILABEL+" ('belongs_id', 'watch_id','wifi_ssid','wifi_label','checked') values (?,?,?,?,?)";
        db.execSQL(sql,new Object[]{PrinoTroGlobal.getSetupInfo().getUserName(), watch_id,wifiSSID, wifiLabel, checked});
    }
    
    
    public List<WifiLabelItem> queryWifiLabelEntity() {
    	List<WifiLabelItem> list = new ArrayList<WifiLabelItem>();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "select * from "+TABLE_NAME_WIFILABEL+" WHERE belongs_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(PrinoTroGlobal.getSetupInfo().getUserName())});
        while (cursor.moveToNext()) {
        	WifiLabelItem obj = new WifiLabelItem();
			obj.setWatchId(cursor.getString(cursor.getColumnIndex("watch_id")));
			obj.setWifiSSID(cursor.getString(cursor.getColumnIndex("wifi_ssid")));
			obj.setWifiLabel(cursor.getString(cursor.getColumnIndex("wifi_label")));
			// Read as text, so rows inserted by insertWifiLabelEntity yield "1" or "0", while rows
			// changed by updateWifiLabelEntity yield whatever string was passed there.
			obj.setChecked(cursor.getString(cursor.getColumnIndex("checked")));
			list.add(obj);
        }
        cursor.close();
        return list;
    }
    
    /**
     * Updates label and checked on every row with this SSID, across all users and watches; a null
     * SSID returns without touching the database.
     */
    public void updateWifiLabelEntity(String wifi_ssid, String wifi_label, String checked) {
		if (wifi_ssid == null) {
			Log.d("WatchDebug", "updateWifiLabelEntity ojb == null");
			return;
		}
		Log.d("WatchDebug", "updateWifiLabelEntity");
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("wifi_label", wifi_label);
			values.put("checked", checked);
			db.update(TABLE_NAME_WIFILABEL, values, "wifi_ssid=?", new String[]{wifi_ssid});
	}  
    
	/**
	 * String.valueOf turns a null argument into the text "null", so a null SSID deletes only rows
	 * whose SSID is literally "null".
	 */
	public void deleteWifiLabelEntitySSID(String wifi_ssid) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_NAME_WIFILABEL+" WHERE wifi_ssid=?";
		db.execSQL(sql, new Object[]{String.valueOf(wifi_ssid)});
	}

	/**
	 * Deletes all rows carrying this label, for any user, watch or SSID; a null label is matched
	 * as the text "null".
	 */
	public void deleteWifiLabelEntityLabel(String wifi_label) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String sql = "DELETE FROM "+TABLE_NAME_WIFILABEL+" WHERE wifi_label=?";
		db.execSQL(sql, new Object[]{String.valueOf(wifi_label)});
	}	
	
    /**
     * Clears the Wi-Fi label table for all users.
     */
    public void deleteWifiLabelEntityTable(){
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String sql = "delete from "+TABLE_NAME_WIFILABEL;
        db.execSQL(sql);
    } 		
}
