/*
 * Holds one shared AsyncHttpClient for the app. Both the tool instance and the client are created
 * lazily on first request, and the same objects are returned afterward.
 */
package com.dradalio.xiaoxin.util;

import com.loopj.android.http.AsyncHttpClient;

public class AsyncHttpClientTools {
	
	private static AsyncHttpClientTools asyncHttpClientTools=null;
	
	private static AsyncHttpClient asyncHttpClient=null;
	
	public static AsyncHttpClientTools getInstance(){
		if(asyncHttpClientTools==null)
		{
			asyncHttpClientTools=new AsyncHttpClientTools();
		}
		return asyncHttpClientTools;
	}
	
	public AsyncHttpClient getAsyncHttpClient(){
		if(asyncHttpClient==null){
			asyncHttpClient=new AsyncHttpClient();
		}
		return asyncHttpClient;
	}
}
