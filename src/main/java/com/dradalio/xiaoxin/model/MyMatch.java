/*
 * Holds eleven String fields, all defaulting to empty, so unset values read as empty text;
 * beginTime and endTime must be parsed before comparing.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class MyMatch implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	// 报名人数
	public String activeNumber = "";
	// 开始时间
	public String beginTime = "";
	// 结束时间
	public String endTime = "";

	public String id = "";
	// 赛事code
	public String noticesCode = "";
	// 赛事描述
	public String noticesDesc = "";
	// 赛事状态
	public String noticesStatus = "";
	// 赛事类型
	public String noticesType = "";

	public String parentId = "";

	public String title = "";
	public String pic = "";
}
