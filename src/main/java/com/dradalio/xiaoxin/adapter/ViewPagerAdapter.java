package com.dradalio.xiaoxin.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 红包页的标签页适配器, 与 ViewPagerFragmentPagerAdapter 相同: 第 i 页是第 i 个碎片, 标题是 titles[i]。
 */
public class ViewPagerAdapter extends ViewPagerFragmentPagerAdapter {

	public ViewPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, String[] titles) {
		super(fm, fragments, titles);
	}
}
