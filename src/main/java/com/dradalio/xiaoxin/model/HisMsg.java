/*
 * Plain holder for one conversation-list row; its string fields default to "", so code such as a
 * title equals("") check works on a freshly created row.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 会话列表中的一项: 每个会话(mid + fromId)的最后一条消息。
 * chatType: 1 单聊, 2 班级群, 3-9 各类通知, 10 圈子, 100 以上为推送。
 */
public class HisMsg implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;

	public String fromId = "";
	// 本机用户
	public String mid = "";
	public String isDel = "";
	public String msgImg = "";
	public String msgText = "";
	public String msgTime = "";
	public String msgTitle = "";
	public String chatType = "";
	public String newNums = "";
	public String flag1 = "";
}
