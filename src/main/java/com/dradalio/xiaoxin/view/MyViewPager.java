/*
 * ViewPager subclass that adds no behaviour beyond the constructors used by code and XML
 * inflation.
 */
package com.dradalio.xiaoxin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 顶部标签页下面的翻页区域(TopTabFragmentActivity 的 R.id.pager)。
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
