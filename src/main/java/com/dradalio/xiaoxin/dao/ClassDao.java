/*
 * Application-wide singleton that passes class queries straight to the db-package ClassDao. Both
 * entry points therefore return the same ClassInfo rows for a given local user and type.
 */
package com.dradalio.xiaoxin.dao;

import java.util.ArrayList;

import android.content.Context;

import com.dradalio.xiaoxin.model.ClassInfo;

/**
 * 课程表、班级信息页面读本机班级的入口: 与 db.ClassDao 读同一张班级表。
 */
public class ClassDao {

	private static ClassDao instance;
	private Context context;

	private ClassDao(Context context) {
		// Holds the application context, so the cached singleton does not keep the first caller's
		// Activity alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized ClassDao getInstance(Context context) {
		if (instance == null) {
			instance = new ClassDao(context);
		}
		return instance;
	}

	/**
	 * 本机用户(uid)的班级(type 同 ClazzListManager), 同一班级可有多行。
	 */
	public ArrayList<ClassInfo> queryClasses(String uid, String type) {
		return com.dradalio.xiaoxin.db.ClassDao.getInstance(context).getClasses(uid, type);
	}

	/** 同 queryClasses */
	public ArrayList<ClassInfo> getClasses(String uid, String type) {
		return queryClasses(uid, type);
	}
}
