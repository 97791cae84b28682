/*
 * Serves a fixed list of prebuilt page views to a ViewPager: instantiateItem adds the view at a
 * position to the container and returns that same view as the page key, and destroyItem removes it
 * again.
 */
package com.cyveto.coplay.emotion;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * 表情页面适配器
 */
public final class EmoticonPagerAdapter extends PagerAdapter {
    // 各页的视图
    private final ArrayList<View> views;

    public EmoticonPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public final int getCount() {
        return views.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The key is the page view itself, so an identity check is enough to match them.
        return view == object;
    }

    @Override
    public final int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(
                views.get(position));
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }
}
