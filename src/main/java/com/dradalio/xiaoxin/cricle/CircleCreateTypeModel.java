/*
 * Serializable tag choice for creating a circle: a label that starts as an empty string and a
 * selected flag that starts false.
 */
package com.dradalio.xiaoxin.cricle;

import java.io.Serializable;

/**
 * 创建圈子时可选的一个标签：标签名和是否已选中。
 */
public class CircleCreateTypeModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title1 = "";
	public boolean flag = false;
}
