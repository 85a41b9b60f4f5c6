/*
 * Wraps one isExist string, which defaults to empty.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class CircleName implements Serializable{
	private static final long serialVersionUID = 7798517045546112118L;
	
	public String isExist="";
}
