/*
 * Serializable holder of an access token, a uid and an integer newsCode that defaults to zero.
 */
package com.dradalio.xiaoxin.model;

import java.io.Serializable;

public class UpdateTime implements Serializable {
	private static final long serialVersionUID = 3576115534759312099L;
	public String accessToken;
	public int newsCode;
	public String uid;

}
