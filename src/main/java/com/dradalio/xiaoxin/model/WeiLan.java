package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * Every field is a string starting null, including the flags and date.
 */
public class WeiLan implements Serializable {
	private static final long serialVersionUID = -8457943671302383053L;
	public String ID;
	public String content;// 围栏名字
	public String flag1;// 围栏类型 只可见,只通信,手机和手表是分别进行设置
	public String flag2; // 生效 失效
	public String date; // 生效时间
	public String studentId; // 手表编号
	public String areaId; // 围栏编号
	public String mid;
}
