/*
 * Holds a username and password in private fields that have setters but no getters.
 */
package com.selravan.kids.model;

public class AuthConfig {
	public void setPassword(String password) {
		this.password = password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	private String username;
	private String password;
}
