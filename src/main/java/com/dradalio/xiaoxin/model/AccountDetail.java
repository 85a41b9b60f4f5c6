/*
 * Holds one account record in serializable form; every field starts at empty text or zero, so
 * unset values are never null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class AccountDetail implements Serializable{

	private static final long serialVersionUID = -8901488825566236870L;

	public String id = "";
	// 钱
	public double money = 0;
	
	public int type = 0;
	
	public String typeName = "";
	
	public String createTime = "";
	
	public int status = 0;
	
	public String bonusName = "";
}
