/*
 * TextView with fixed colours, centred text and a set message; having only a Context constructor,
 * it is created in code rather than inflated from XML.
 */
package com.selravan.kids.extra.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 地图顶部的网络错误提示条
 */
public class NetErrorPage extends TextView {
	public NetErrorPage(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 235, 205));
		setTextColor(Color.rgb(120, 60, 0));
		setGravity(Gravity.CENTER);
		setText("网络连接不可用，点击设置网络");
	}
}
