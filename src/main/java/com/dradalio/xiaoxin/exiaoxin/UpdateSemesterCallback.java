/*
 * Adds nothing to CreateSemesterCallback; the semester update reply goes through the same
 * callbacks.
 */
package com.dradalio.xiaoxin.exiaoxin;

/**
 * 修改学期设置(PUT classes/{classId}/curriculumsettings/{id})的回复: 与新建相同。
 */
public class UpdateSemesterCallback extends CreateSemesterCallback {

	public UpdateSemesterCallback(SemesterSettingActivity activity) {
		super(activity);
	}
}
