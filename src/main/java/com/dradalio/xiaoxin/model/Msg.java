package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 一条聊天消息。
 * toUser 是本机用户, clazzid 是会话(好友 id 或班级 id), whoid 是发送者,
 * isFrom "y" 表示收到的消息, "n" 表示自己发出的。
 * chatflag: "1" 单聊, "2" 班级群, "10" 圈子群。msgtype: 0 文字, 1 图片, 2 语音。
 */
public class Msg implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;

	// 数据库中的行号
	public String id = "";
	public String fromUser = "";
	public String toUser = "";
	public String msgtype = "";
	// 发送失败时为 "f-ai-l"
	public String msgtext = "";
	// yyyy-MM-dd HH:mm:ss
	public String datetime = "";
	public String username = "";
	public String face = "";
	// 语音、图片的本地文件
	public String filepath = "";
	public String chatflag = "";
	public String isFrom = "";
	public String isRead = "";
	public String whoid = "";
	public String clazzid = "";
	// 群消息的发送者
	public String fid = "";
	// 语音长度(秒)
	public float speechlength;
	public boolean isLoadOver = false;
}
