/*
 * Supplies the pager's pages: index 0 is a picture fragment, index 1 a clue fragment and any other
 * index an about-me fragment. Titles and page count both come from the TITLES array, so its length
 * decides how many pages exist. getItem builds a new fragment on each call.
 */
package com.dradalio.xiaoxin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.dradalio.xiaoxin.exiaoxin.AboutMeFragment;
import com.dradalio.xiaoxin.exiaoxin.MyClueFragment;
import com.dradalio.xiaoxin.exiaoxin.PictureFragment;

public class TabTextAdapter extends FragmentPagerAdapter{

	private String[] TITLES = null;
	public PictureFragment pictureFragment = null;
	public MyClueFragment myClueFragment = null;
	public AboutMeFragment aboutMeFragment = null;

	public TabTextAdapter(FragmentManager fm, String[] TITLES) {
		super(fm);
		this.TITLES = TITLES;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public Fragment getItem(int index) {
		// The log tag reads "AntiLostActivity" whichever screen uses this adapter.
		Log.i("AntiLostActivity", "position=" + index);
		Fragment fragment;
		switch (index) {
		case 0:
			fragment = new PictureFragment();
			break;
		case 1:
			fragment = new MyClueFragment();
			break;
		// Index 2 and anything higher land here, so a TITLES array of four entries would show two
		// about-me pages.
		default:
			fragment = new AboutMeFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}
}
