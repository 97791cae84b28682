package com.cyveto.coplay.taker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyveto.sports.common.base.BaseFragment;

import java.util.List;

public final class TakerPagerAdapter extends FragmentPagerAdapter {
	private List<? extends BaseFragment> pages;

	/**
	 * The list is kept by reference; later changes to it show only after notifyDataSetChanged.
	 */
	public TakerPagerAdapter(FragmentManager paramFragmentManager, List<? extends BaseFragment> paramList) {
		super(paramFragmentManager);
		this.pages = paramList;
	}

	@Override
	public final Fragment getItem(int paramInt) {
		return this.pages.get(paramInt);
	}

	@Override
	public final CharSequence getPageTitle(int paramInt) {
		return this.pages.get(paramInt).getPageTag();
	}

	/**
	 * A null list yields zero pages, so the pager asks for no item or title.
	 */
	@Override
	public final int getCount() {
		return this.pages == null ? 0 : this.pages.size();
	}

	// POSITION_NONE: pages are rebuilt on every data change
	@Override
	public final int getItemPosition(Object paramObject) {
		return -2;
	}
}
