package com.loopj.android.http;

/**
 * 请求参数 (android-async-http 的 RequestParams)
 */
public class WPLRequestParams extends RequestParams {

	public WPLRequestParams() {
		super();
	}
}
