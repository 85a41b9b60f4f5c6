/*
 * Holds one location sample for a user, with coordinates, power and time as empty-defaulting
 * strings that need parsing before numeric use.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class ChildLocation implements Serializable {
	private static final long serialVersionUID = -6623188233792656429L;
	public String addr="";
	public String gpsType="";
	public String latitude="";
	public String longitude="";
	public String mapType="";
	public String power="";
	public String uploadTime="";
	public String userId="";
	public boolean flag=false;
}
