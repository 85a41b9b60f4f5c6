/*
 * Runs on the thread that owns this handler. Each HAVE_NEW_MSG_STATE message builds a heartbeat
 * request and passes it to a new HeartbeatTask, together with the service's result handler and
 * context.
 */
package com.selravan.kids.service;

import android.os.Handler;
import android.os.Message;

import com.selravan.kids.task.HeartbeatTask;

class HeartbeatHandler extends Handler 
{
	final InformationService service;
	
	HeartbeatHandler(InformationService service)
	{
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{
		case InformationService.HAVE_NEW_MSG_STATE:
			final String heartbeatRequest = service.buildHeartbeatRequest();
			new HeartbeatTask(service.resultHandler, service.context).execute(
					heartbeatRequest);
			break;
		}
	}
}
