/*
 * Serializable pair of name and nameId strings, both null until assigned.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Semesters implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	public String name;
	public String nameId;
	
}
