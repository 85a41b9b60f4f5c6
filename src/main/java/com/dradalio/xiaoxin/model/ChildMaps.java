/*
 * Holds user and student ids, names, an alias and a verify code as empty-defaulting strings, with
 * a flag that starts false.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class ChildMaps implements Serializable {
	private static final long serialVersionUID = -237374671761759152L;
		public String id="";
		public String verifyCode="";
		public String aliasName="";
		public String userId="";
		public String studentId="";
		public String userName="";
		public String stuUserName="";
		
		public boolean flag=false;


}
