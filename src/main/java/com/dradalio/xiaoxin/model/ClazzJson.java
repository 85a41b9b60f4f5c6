/*
 * Holds a reply with an int code, zero until set, and four strings that start null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class ClazzJson implements Serializable{
	private static final long serialVersionUID = 3576115534759312099L;
	
	public int code;
	public String accessToken; 
    public String uid; 
    public String cid;
    public String flag;
}
