/*
 * Stores the fields of one school news item as strings in the private "schoolnews"
 * SharedPreferences file: code, title, creation time, url, two picture urls and school name. Every
 * store method writes one key and commits synchronously, and every getter returns "" when its key
 * is absent. A shared instance comes from getInstance, though the public constructor also allows
 * separate instances over the same file.
 */
package com.dradalio.xiaoxin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SchoolNewsPreference {
	private SharedPreferences sharedPreferences;
	private static SchoolNewsPreference preference = null;
	private Context context;
	/**
	 * With a null context, sharedPreferences stays null and every later store or get throws
	 * NullPointerException.
	 */
	public SchoolNewsPreference(Context context) {
		if (context != null) {
			this.context = context;
			sharedPreferences = this.context.getSharedPreferences(
					"schoolnews", Context.MODE_PRIVATE);
		}
	}
	/**
	 * Only the first call's context is used; later contexts are ignored once the instance exists.
	 */
	public static SchoolNewsPreference getInstance(Context context) {
		if (preference == null) {
			preference = new SchoolNewsPreference(context);
		}
		return preference;
	}
	
	public void storeNewsCode(String newscode) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("newscode", newscode);
		editor.commit();
	}

	public String getNewsCode() {
		return sharedPreferences.getString("newscode", "");
	}
	
	public void storeNewsTitle(String newsTitle) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("newsTitle", newsTitle);
		editor.commit();
	}

	public String getNewsTitle() {
		return sharedPreferences.getString("newsTitle", "");
	}
	
	public void storeCreateTime(String createTime) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("createTime", createTime);
		editor.commit();
	}

	public String getCreateTime() {
		return sharedPreferences.getString("createTime", "");
	}
	public void storeUrl(String Url) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("url", Url);
		editor.commit();
	}

	public String getUrl() {
		return sharedPreferences.getString("url", "");
	}
	public void storePicUrl(String picUrl) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("picUrl", picUrl);
		editor.commit();
	}

	public String getPicUrl() {
		return sharedPreferences.getString("picUrl", "");
	}
	/**
	 * Kept under its own "picUrl2" key, independent of storePicUrl.
	 */
	public void storePicUrl2(String picUrl) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("picUrl2", picUrl);
		editor.commit();
	}

	public String getPicUrl2() {
		return sharedPreferences.getString("picUrl2", "");
	}
	
	public void storeSchoolName(String schoolName) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("schoolName", schoolName);
		editor.commit();
	}

	public String getSchoolName() {
		return sharedPreferences.getString("schoolName", "");
	}

	
}
