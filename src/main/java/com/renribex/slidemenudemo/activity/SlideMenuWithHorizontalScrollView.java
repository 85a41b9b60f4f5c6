/*
 * After the base onContentChanged runs, passes three layouts looked up by name to setSlideRole:
 * the horizontal-scroll content first, then the primary and secondary menus.
 */
package com.renribex.slidemenudemo.activity;

import com.renribex.slidemenudemo.BaseSlideMenuActivity;
import com.galverex.mytools.utils.ResourceUtil;

public class SlideMenuWithHorizontalScrollView extends BaseSlideMenuActivity
{
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		
		setSlideRole(ResourceUtil.getLayoutId(this, "layout_slidemenu_with_horizontal_scroll_view"));

		setSlideRole(ResourceUtil.getLayoutId(this, "layout_slidemenu_primary_menu"));
		setSlideRole(ResourceUtil.getLayoutId(this, "layout_slidemenu_secondary_menu"));
	}
}
