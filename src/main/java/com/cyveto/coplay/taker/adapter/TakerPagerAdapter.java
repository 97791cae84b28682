/*
 * Supplies a ViewPager with a list of BaseFragment pages and takes each tab title from the page's
 * getPageTag. getCount returns 0 for a null list. getItem and getPageTitle index the list
 * directly, so they need a non-null list and a position inside it.
 */
package com.cyveto.coplay.taker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyveto.sports.common.base.BaseFragment;

import java.util.List;

public final class TakerPagerAdapter extends FragmentPagerAdapter {
	private List<? extends BaseFragment> pages;

	public TakerPagerAdapter(FragmentManager fragmentManager, List<? extends BaseFragment> pages) {
		super(fragmentManager);
		this.pages = pages;
	}

	@Override
	public final Fragment getItem(int position) {
		return this.pages.get(position);
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return this.pages.get(position).getPageTag();
	}

	@Override
	public final int getCount() {
		return this.pages == null ? 0 : this.pages.size();
	}

	// POSITION_NONE: pages are rebuilt on every data change
	@Override
	public final int getItemPosition(Object object) {
		return -2;
	}
}
