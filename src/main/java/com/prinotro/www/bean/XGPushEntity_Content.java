/*
 * Holds a push message's outer type string and its nested pushmsg object; pushmsg stays null
 * unless set, so readers must check it before use.
 */
package com.prinotro.www.bean;

import java.io.Serializable;

/**
 * 推送消息: 外层的类型和里面的消息
 */
public class XGPushEntity_Content implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type = "";
	private XGPushEntity_Content_PushMsg pushmsg = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public XGPushEntity_Content_PushMsg getPushmsg() {
		return pushmsg;
	}

	public void setPushmsg(XGPushEntity_Content_PushMsg pushmsg) {
		this.pushmsg = pushmsg;
	}

}
