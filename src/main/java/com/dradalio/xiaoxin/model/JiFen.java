/*
 * Holds eight String fields, each null until set; date parts and score are text, so parse them
 * before arithmetic or sorting.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class JiFen implements Serializable{
	private static final long serialVersionUID = -8457943671302383053L;
	public String continuecount;
	/*
	 <continuecount>已连续签到</continuecount>
	        <screatetime>获积分时间</screatetime>

	 */
	
	
	public String smonth;
	public String syear;
	public String typeName;
	public String sscore;
	public String sday;
	public String sweekday;
	public String screatetime;
	


}
