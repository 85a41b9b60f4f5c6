/*
 * Wraps a SocketRequestTask built from monitor parameters, so running this Runnable performs
 * exactly that request and nothing more.
 */
package com.selravan.kids.extra;

import com.selravan.kids.extra.net.SetMonitorParams;

/**
 * 监听请求：与普通请求同样的收发，结果以 getType() 交给handler
 */
class MonitorRequestTask implements Runnable {
	private final SocketRequestTask task;

	MonitorRequestTask(BaseHandler handler, SetMonitorParams params) {
		task = new SocketRequestTask(handler, params);
	}

	@Override
	public void run() {
		task.run();
	}
}
