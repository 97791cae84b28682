package com.cyveto.sports.common.view.ViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager that tells PageAnimListeners when a page is selected and when the pager has settled
 * on it, and that can be told which page to show first once the adapter is set.
 */
public class ViewPagerPro extends ViewPager {

    private final List<PageAnimListener> animListeners = new ArrayList<>();
    /**
     * Page to show when the adapter is set, -1 for none.
     */
    private int subscribeShowItem = -1;
    /**
     * Page the pager last settled on, -1 before the first.
     */
    private int settledItem = -1;
    private boolean settlePending;
    private int scrollState = SCROLL_STATE_IDLE;

    public ViewPagerPro(Context context) {
        this(context, null);
    }

    public ViewPagerPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (PageAnimListener listener : new ArrayList<>(animListeners)) {
                    listener.onPageScrolled(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (PageAnimListener listener : new ArrayList<>(animListeners)) {
                    listener.onPageSelectedAnimPre(position);
                }
                // A jump without animation settles at once (the first page waits for the layout).
                if (scrollState == SCROLL_STATE_IDLE && !settlePending) {
                    settleLater();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    settle();
                }
            }
        });
    }

    public final void addPageAnimListener(PageAnimListener listener) {
        if (listener != null && !animListeners.contains(listener)) {
            animListeners.add(listener);
        }
    }

    public final void clearListeners() {
        animListeners.clear();
    }

    /**
     * Sets the page the next setAdapter shows first.
     */
    public final void setSubscribeShowItem(int item) {
        subscribeShowItem = item;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        settledItem = -1;
        // The first page counts as settled after the pages have been laid out.
        settlePending = adapter != null && adapter.getCount() > 0;
        if (settlePending && subscribeShowItem >= 0 && subscribeShowItem < adapter.getCount()) {
            setCurrentItem(subscribeShowItem, false);
        }
        subscribeShowItem = -1;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (settlePending) {
            settlePending = false;
            settleLater();
        }
    }

    private void settleLater() {
        post(new Runnable() {
            @Override
            public void run() {
                if (scrollState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }
        });
    }

    private void settle() {
        PagerAdapter adapter = getAdapter();
        int current = getCurrentItem();
        if (adapter == null || current >= adapter.getCount() || current == settledItem) {
            return;
        }
        int last = settledItem;
        settledItem = current;
        for (PageAnimListener listener : new ArrayList<>(animListeners)) {
            if (last >= 0) {
                listener.onPageUnSelectedAnimAft(last);
            }
            listener.onPageSelectedAnimAft(current);
        }
    }
}
