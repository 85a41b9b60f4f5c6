/*
 * Holds four strings, null until set; price is text and needs parsing for arithmetic.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class LastBonus implements Serializable{
	private static final long serialVersionUID = -8457943671302383053L;
	public String accessTime;
	public String name;
	public String price;
	public String productName;
	
}
