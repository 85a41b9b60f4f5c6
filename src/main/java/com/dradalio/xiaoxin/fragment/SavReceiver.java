/*
 * Forwards each received broadcast to SocketUtils and provides a limited XMPP reconnect helper.
 */
package com.dradalio.xiaoxin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dradalio.xiaoxin.socket.SocketUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
* 接收器
*
*/

public class SavReceiver extends BroadcastReceiver {
 private int i = 0;
	
 @Override
 public void onReceive(Context context, Intent intent) {

	SocketUtils.onReceive(context, intent);
	
 }
 /**
  * i persists across calls: each attempt adds one, a success resets it to 0 and each XMPPException
  * retries by recursion. Starting from 0, at most five connects run before a call with i above 5
  * does nothing.
  */
 public void reConnect(final XMPPConnection connection){
		try {
			i ++;
			if(i > 5){
			}else{
				if(connection != null){
					connection.connect();//重连
					i = 0;				
				}
			}
		} catch (XMPPException e) {
			Log.e("ERROR", "XMPP连接失败!",e);
			reConnect(connection);
		}
	}
}
