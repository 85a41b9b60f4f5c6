/*
 * Forms one grade node with name, nameId and a Courses list; nesting continues into Semesters.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Grades implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	public String name;
	public String nameId;
	public ArrayList<Courses> courses;
}
