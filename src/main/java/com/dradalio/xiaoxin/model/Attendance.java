/*
 * Holds one attendance record as eight String fields, all defaulting to empty, so readers need no
 * null checks.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 考勤
 */
public class Attendance implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;

	// 卡描述
	public String cardDesc="";
	public String cardId="";
	public String creator="";
	public String descType="";
	public String id="";
	public String time="";
	public String type="";
	public String userId="";
}
