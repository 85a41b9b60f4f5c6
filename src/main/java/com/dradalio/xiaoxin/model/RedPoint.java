/*
 * Plain, non-serializable holder of three public strings: time, Uid and Tid.
 */
package com.dradalio.xiaoxin.model;

public class RedPoint {
	public String time;
	public String Uid;
	public String Tid;
}
