/*
 * Forms one course node with name, nameId and a Semesters list; Grades keeps lists of these.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Courses implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	public String name;
	public String nameId;
	public ArrayList<Semesters> semesters;
}
