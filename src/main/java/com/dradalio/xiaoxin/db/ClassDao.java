/*
 * Singleton that reads a user's classes through ClazzListManager and copies each Clazz into a new
 * ClassInfo. Only the id, name and role are copied, and the manager's order is kept; every other
 * Clazz column is dropped.
 */
package com.dradalio.xiaoxin.db;

import java.util.ArrayList;

import android.content.Context;

import com.dradalio.xiaoxin.manager.ClazzListManager;
import com.dradalio.xiaoxin.model.ClassInfo;
import com.dradalio.xiaoxin.model.Clazz;

/**
 * 旧页面读班级表 CLAZZ 的入口: 与 ClazzListManager 读同一张表, 每行转成 ClassInfo。
 */
public class ClassDao {

	private static ClassDao instance;
	private Context context;

	private ClassDao(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ClassDao getInstance(Context context) {
		if (instance == null) {
			instance = new ClassDao(context);
		}
		return instance;
	}

	/**
	 * Short alias of getInstance that returns the same shared instance.
	 */
	public static ClassDao get(Context context) {
		return getInstance(context);
	}

	/**
	 * 本机用户(uid)的班级, type 同 ClazzListManager; 同一班级可有多行, 按写入顺序返回。
	 */
	public ArrayList<ClassInfo> getClasses(String uid, String type) {
		ArrayList<ClassInfo> list = new ArrayList<ClassInfo>();
		// Produces one ClassInfo per Clazz row, so a class stored twice appears twice. An empty
		// manager result gives an empty list rather than null.
		for (Clazz clazz : ClazzListManager.getInstance(context).getAllClazzList(uid, type)) {
			ClassInfo info = new ClassInfo();
			info.classId = clazz.classId;
			info.className = clazz.className;
			info.role = clazz.role;
			list.add(info);
		}
		return list;
	}
}
