/*
 * Pager adapter for the anti-lost screen. Page i is fragments.get(i) and its tab title is
 * titles[i].
 */
package com.dradalio.xiaoxin.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dradalio.xiaoxin.fragment.LazyLoadBaseFragment;

/**
 * 防拐防丢的分页：每页一个碎片，标题按同样的次序取自 titles。
 */
public class AntiLostFragmentPagerAdapter extends FragmentPagerAdapter {

	private String[] titles;
	private List<LazyLoadBaseFragment> fragments;

	public AntiLostFragmentPagerAdapter(FragmentManager fm, String[] titles, List<LazyLoadBaseFragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// The page count follows fragments, so titles needs at least as many entries or
		// getPageTitle throws for the extra pages.
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
