/*
 * Fires on the Timer's own thread and only posts a message, so the heartbeat work runs on the
 * handler's thread.
 */
package com.selravan.kids.service;

import java.util.TimerTask;

class HeartbeatTimerTask extends TimerTask
{
	final InformationService service;
	
	HeartbeatTimerTask(InformationService service)
	{
		this.service = service;
	}

	@Override
	public void run()
	{
		service.heartbeatHandler.sendEmptyMessage(InformationService.HAVE_NEW_MSG_STATE);
	}
	
}
