/*
 * Holds one comment as ten String fields, all defaulting to empty; DynamicDetails gathers these
 * into its commentList and izantList.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class DynamicComment implements Serializable{
	private static final long serialVersionUID = 6031014336344435616L;

//	<commentId>关系动态评论id</commentId>
//	<commentImage>关系动态评论用户头像</commentImage>
//	<commentInfo>关系动态评论内容</commentInfo>
//	<commentType>关系动态评论类型</commentType>
//	<commentUserFullName>关系动态评论人姓名</commentUserFullName>
//	<commentUserId>关系动态评论人用户id</commentUserId>

	public String commentId = "";

	/**
	 * A separate image field from commentUserImage below; filling one leaves the other empty.
	 */
	public String commentImageUrl = "";

	public String commentInfo = "";

	public String commentType = "";

	public String commentUserFullName = "";

	public String commentUserId = "";
	
	public String commentUserImage = "";
	
	public String createTime = "";
	
	public String eventId = "";
	
	public String id = "";
}
