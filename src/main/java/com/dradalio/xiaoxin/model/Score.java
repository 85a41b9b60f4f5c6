/*
 * Serializable record with int fields type and point defaulting to zero, and string fields
 * defaulting to empty, so an unset field is never null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Score implements Serializable {

	private static final long serialVersionUID = -634607049723115613L;
	public int type = 0;
	public String createTime = "";
	public int point = 0;
	public String id = "";
	public String desc = "";

}
