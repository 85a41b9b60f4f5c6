/*
 * Serializable class with no fields beyond its serialVersionUID.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

/**
 * 旧评论页面正在提交的一条评论。
 */
public class CommentInfo implements Serializable {
	private static final long serialVersionUID = 4710948230751946018L;
}
