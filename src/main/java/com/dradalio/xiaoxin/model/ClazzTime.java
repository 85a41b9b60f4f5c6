/*
 * Holds one entry as fourteen strings, null until set; counts like commentNum and flags like
 * isDelete are text and need parsing before arithmetic or boolean tests.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class ClazzTime implements Serializable{
	private static final long serialVersionUID = 830153405245843531L;

	public String avatar;
	public String commentNum;
	public String className;
	public String createTime;
	public String eventInfo;
	public String fullName;
	public String deleteTime;
	public String classId;
	public String eventImage;
	public String isDelete;
	public String userId;
	public String favouriteNum;
	public String eventId;
	public String isFavourite;

}
