/*
 * Adds three public flags to Handler that the class itself never reads. Subclasses such as
 * SilenceQueryCallback and TraceHandler test them at the top of handleMessage.
 */
package com.selravan.kids.extra;

import android.os.Handler;

/**
 * 联网回调的Handler：stopped 时不再发请求结果，destroyed/cancelled 由宿主在销毁时置位
 */
public class BaseHandler extends Handler {
	public boolean stopped;
	public boolean destroyed;
	public boolean cancelled;
}
