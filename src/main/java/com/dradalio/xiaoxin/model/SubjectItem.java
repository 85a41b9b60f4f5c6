/*
 * Serializable subject choice: an id and a display name, both defaulting to "".
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 可选的科目(api/v2/subjects)。
 */
public class SubjectItem implements Serializable {
	private static final long serialVersionUID = 2194713160354170861L;

	public String subjectId = "";
	public String subjectName = "";
}
