/*
 * Handles results posted back to the service: what 2 carries a reply string in obj to be parsed,
 * while what 1 only re-sends the new-information broadcast.
 */
package com.selravan.kids.service;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler 
{
	final InformationService service;
	
	ResultHandler(InformationService service)
	{
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{
		case 2:
			String responseString = (String) msg.obj;									
			InformationService.deliverResponse(service, responseString);
			break;
		case 1:
		    service.broadcastNewInformation();
		    break;
		}
	}
}
