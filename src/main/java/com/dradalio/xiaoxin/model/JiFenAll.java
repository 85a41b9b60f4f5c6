/*
 * Holds a total and a JiFen list; totalPoint defaults to empty while jiFens starts null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JiFenAll implements Serializable{
	private static final long serialVersionUID = -8457943671302383053L;
	public String totalPoint = "";
	public ArrayList<JiFen> jiFens;
	

}
