/*
 * Feeds a list of BaseFragment pages to a ViewPager, using each fragment as its own page and its
 * page tag as the tab title; a null list yields zero pages.
 */
package com.cyveto.coplay.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyveto.sports.common.base.BaseFragment;

import java.util.List;

public final class HomePagerAdapter extends FragmentStatePagerAdapter {

    private List<? extends BaseFragment> items;

    public HomePagerAdapter(FragmentManager fm, List<? extends BaseFragment> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public final Fragment getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.items.get(position).getPageTag();
    }

    @Override
    public final int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Returning POSITION_NONE makes the pager discard and rebuild every page on
     * notifyDataSetChanged instead of keeping existing fragments.
     */
    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
