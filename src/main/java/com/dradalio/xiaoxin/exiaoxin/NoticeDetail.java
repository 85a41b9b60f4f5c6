/*
 * Serializable record of one locally stored homework or notice. The fixed serialVersionUID keeps
 * saved copies readable while the field layout stays compatible.
 */
package com.dradalio.xiaoxin.exiaoxin;

import java.io.Serializable;

/**
 * 本机保存的一条作业 / 通知: 正文、接收对象、状态和是否已读。
 */
public class NoticeDetail implements Serializable {
	private static final long serialVersionUID = 2207125460365826950L;

	public String text;
	public String noticeTo;
	public String state;
	public boolean isRead;

	public NoticeDetail(String text, String noticeTo, String state, boolean isRead) {
		this.text = text;
		this.noticeTo = noticeTo;
		this.state = state;
		this.isRead = isRead;
	}
}
