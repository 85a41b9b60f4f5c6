/*
 * Maps page i of a pager to the i-th fragment in the given list, with titles[i] as its tab label.
 * The page count follows the fragment list, not the titles.
 */
package com.dradalio.xiaoxin.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 顶部标签页的适配器：第 i 页是 fragments 的第 i 个碎片，标题是 titles[i]。
 */
public class ViewPagerFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> fragments;
	private String[] titles;

	public ViewPagerFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null titles array, or one shorter than the fragment list, yields an empty title
		// instead of an index error. For example, 3 fragments with 2 titles give "" for page 2.
		return titles != null && position < titles.length ? titles[position] : "";
	}
}
