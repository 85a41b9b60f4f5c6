/*
 * Serializable sign-in summary kept entirely as strings: day counts, scores, an operation flag and
 * a split date, all null until assigned.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class SignIn implements Serializable {

	private static final long serialVersionUID = -8457943671302383053L;

	public String continuedays; // 连续签到
	public String continuecount; // 签到天数
	public String totalcount; // 共签到 天
	public String continuescore;
	public String totalscore; // 累计积分
	public String basicscore;
	public String operFlag;

	/**
	 * The date is held as four separate string parts rather than one value.
	 */
	public String sday;
	public String smonth;
	public String sweekday;
	public String syear;

	public String totaldays; // form参数
}
