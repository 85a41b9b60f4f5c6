/*
 * Holds one answer as three strings, each null until set; Questions keeps a list of these.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class Answer implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	public String anwsername;
	public String contents;
	public String photourl;
}
