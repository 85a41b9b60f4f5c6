/*
 * A fragment-hosting activity whose only work is setting its content view from a layout id looked
 * up by name.
 */
package com.renribex.slidemenudemo.activitygroup;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galverex.mytools.utils.ResourceUtil;

public class SecondaryActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_slidemenu_secondary"));
	}
}
