/*
 * Plain holder of a student name and creation time, both strings.
 */
package com.dradalio.xiaoxin.model;

public class Student {
	public String createTime;
	public String studentName;
}
