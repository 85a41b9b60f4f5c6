/*
 * Holds six String fields, all defaulting to empty; status is text, so compare it against string
 * codes.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class PkResult implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;

	public String createTime = "";

	public String creator = "";
	// uuid
	public String id = "";
	// 赛事的id
	public String noticeId = "";
	// 状态0已录入1未录入
	public String status = "";
	// PK图片
	public String url = "";

}
