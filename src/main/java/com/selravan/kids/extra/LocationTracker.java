/*
 * A tracker is running from construction, and stop only clears the flag, so the holder checks
 * running before it sends another request.
 */
package com.selravan.kids.extra;

/**
 * 实时跟踪：记录正在跟踪的终端，running 为 false 后不再续发定位
 */
public class LocationTracker {
	public boolean running;
	public String terminalId;

	public LocationTracker(String terminalId) {
		this.terminalId = terminalId;
		this.running = true;
	}

	public void stop() {
		running = false;
	}
}
