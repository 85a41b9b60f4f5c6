/*
 * Holds a province name and uuid as strings, both null until assigned.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Area implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	public String provinceName;
	public String provinceUuid;
}
