/*
 * Re-resolves the app's server addresses whenever connectivity changes and a network is available,
 * rewriting the shared Global URL fields through NetworkRequestUsingHttpDNS. Most API fields get
 * one result derived from TestApi, while the XMPP hosts go through mainXmpp instead.
 */
package com.dradalio.xiaoxin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradalio.xiaoxin.NetworkRequestUsingHttpDNS;
import com.dradalio.xiaoxin.config.Global;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取ConnectivityManager对象对应的NetworkInfo对象
			NetworkInfo networkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()
					&& networkInfo.isConnectedOrConnecting()) {
				// TestApi is resolved into comUrl before it is overwritten below, so this call
				// must stay first.
				String comUrl = NetworkRequestUsingHttpDNS.main(context,
						Global.TestApi);
				Global.requestURL = NetworkRequestUsingHttpDNS.main(context,
						Global.requestURL);
				Global.baseURL = NetworkRequestUsingHttpDNS.main(context,
						Global.baseURL);
				Global.TestApi = comUrl;
				// All these endpoints now share the host resolved from TestApi, whatever they held
				// before.
				Global.PushApi = comUrl;
				Global.base = comUrl;
				Global.FootBallApi = comUrl;
				Global.UrlApiCircle = comUrl;
				Global.UrlApiFunction = comUrl;
				Global.UrlApiNotic = comUrl;
				Global.UrlApi = comUrl;
				Global.ChengLongApi = comUrl;
				Global.ChengLongImgUrl = comUrl;
				Global.URL_IP = NetworkRequestUsingHttpDNS.mainXmpp(context,
						Global.URL_IP);
				Global.hostUrl = NetworkRequestUsingHttpDNS.mainXmpp(
						context, Global.hostUrl);
				Global.IniUrl = NetworkRequestUsingHttpDNS.main(context,
						Global.IniUrl);
				Global.ASXUrlApi = NetworkRequestUsingHttpDNS.main(context,
						Global.ASXUrlApi);
			} else {
				// With no active or available network, every Global URL stays unchanged.
				System.out.println("网络不可用");
			}
		}
	}
}
