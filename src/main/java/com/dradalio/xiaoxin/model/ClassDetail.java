/*
 * Wraps a ClazzAll result by copying its three field values into a new ClassDetail; reference
 * fields end up shared with the source.
 */
package com.dradalio.xiaoxin.model;

/**
 * 旧班级时光页面从服务器取到的一次动态查询结果(classes/{classId}/searchevents),
 * 与 ClazzAll 相同: 新动态、已改动的动态和服务器的更新时间。
 */
public class ClassDetail extends ClazzAll {
	private static final long serialVersionUID = -2794532190364457101L;

	public ClassDetail(ClazzAll all) {
		updateTime = all.updateTime;
		clazzTimeNew = all.clazzTimeNew;
		clazzTimeUpdate = all.clazzTimeUpdate;
	}
}
