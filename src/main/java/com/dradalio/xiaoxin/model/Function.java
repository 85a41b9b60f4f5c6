/*
 * Holds six String fields, including functionId, setId and two values; all default to empty, so
 * unset entries read as empty text, never null.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Function implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
//	<value2>值2</value2>
//	<setId>类型标识</setId>
//	<value>值</value>
//	<functionId>ID</functionId>
//	<name>名称</name>
//	<desc>描述</desc>
	public String value2 = "";
	public String setId = "";
	public String value = "";
	public String name = "";
	public String desc = "";
	public String functionId = "";
}
