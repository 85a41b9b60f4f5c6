/*
 * Checked exception whose getMessage returns only the reason given to its constructor, or null
 * when built without one; DEFAULT is a shared instance.
 */
package com.galverex.mytools.exception;

public class UnsportCoderException extends Exception {
	private static final long serialVersionUID = 1L;
	public static UnsportCoderException DEFAULT = new UnsportCoderException("\u7459\uff47\u721c\u5bee\u509a\u7236!");

	private String message;

	public UnsportCoderException() {
	}

	public UnsportCoderException(String reason) {
		this.message = reason;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
