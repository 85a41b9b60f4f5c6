/*
 * Holds one time string in the private "xxnews" preferences behind a lazily created singleton, so
 * the Context of the first getInstance call decides which preferences are used.
 */
package com.dradalio.xiaoxin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class XxNewsTimePreference {
	private static XxNewsTimePreference pre = null;

	private SharedPreferences xxnew;

	private XxNewsTimePreference(Context con) {
		if(con!=null){
			xxnew = con.getSharedPreferences("xxnews", Context.MODE_PRIVATE);
		}
	}

	public static XxNewsTimePreference getInstance(Context con) {
		if (pre == null) {
			pre = new XxNewsTimePreference(con);
		}
		return pre;
	}
	
	public void storeTime(String time){
		SharedPreferences.Editor editor = xxnew.edit();
		editor.putString("time", time);
		editor.commit();
	}
	
	public String getTime(){
		// Gives an empty string until storeTime has saved a value.
		return xxnew.getString("time", "");
	}
}
