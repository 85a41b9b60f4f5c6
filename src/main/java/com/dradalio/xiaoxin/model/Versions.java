/*
 * Serializable name and nameId pair that also carries a list of Grades, null until assigned.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Versions implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	public String name;
	public String nameId;
	public ArrayList<Grades> grades;

}
