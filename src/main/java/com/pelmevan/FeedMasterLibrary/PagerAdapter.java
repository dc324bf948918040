/*
 * Fragment pager with one page, a PreferenceListFragment built from the settings XML.
 */
package com.pelmevan.FeedMasterLibrary;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelmevan.FeedMasterLibrary.fragments.PreferenceListFragment;

public class PagerAdapter extends FragmentPagerAdapter{

	/**
	 * The array length sets getCount, so a new page means growing this array and filling its slot.
	 */
	PreferenceListFragment[] fragments = new PreferenceListFragment[1];
	String[] titles;
	
	public PagerAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		fragments[0] = new PreferenceListFragment(R.xml.settings);
		titles = new String[4];
		titles[0] = "test";
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

}
