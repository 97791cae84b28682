/*
 * A horizontal tab strip tied to a ViewPager. setViewPager registers this view as the pager's page
 * listener and builds one centred text tab per adapter page. Tapping a tab moves the pager and
 * tells the TabSelectListener. The pager's callbacks set currentTab and scrollOffset, which onDraw
 * uses to put an indicator bar under the current tab that slides toward the next tab during a
 * drag. updateTabs recolours the texts and runs only in setViewPager and on page selection.
 */
package com.cyveto.sports.common.view.TabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveto.sports.common.util.DisplayUtil;

/**
 * 与ViewPager联动的滑动标签栏: 每页一个标题标签, 当前页高亮并在下方画指示条
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int COLOR_SELECTED = Color.parseColor("#333333");
    private static final int COLOR_NORMAL = Color.parseColor("#999999");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private TabSelectListener listener;
    private int currentTab;
    /**
     * The fraction of the way from currentTab toward the next page during a drag, and 0 once a
     * page is selected; onDraw interpolates the bar by it.
     */
    private float scrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Lets onDraw run on this view group, where the indicator is painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        // The container wraps the width of its tabs, so the strip scrolls when the tabs are wider
        // than the view.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(Color.parseColor("#ffd600"));
    }

    /**
     * Builds one tab per page from the adapter's page titles; the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or its adapter can not be null");
        }
        // Unhooks the previous pager so it no longer drives this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // The old tabs are dropped before one tab is built per page of the new adapter.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = DisplayUtil.dpToPx(getContext(), 12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reads the field, not the parameter, so a tap moves whichever pager is
                    // attached at that time; the listener is told even if the tab was already
                    // current.
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Starts from the pager's current page so the highlight matches it.
        currentTab = viewPager.getCurrentItem();
        updateTabs();
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == currentTab);
            tab.setTextColor(i == currentTab ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, position is the page on the left, so the bar can move before
        // onPageSelected; the text colours change only in updateTabs.
        currentTab = position;
        scrollOffset = positionOffset;
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Keeps the current tab centred as far as the scroll range allows.
            int offset = (int) (positionOffset * tab.getWidth());
            // Example: a tab at left 300 that is 100 wide, a view 400 wide and an offset of 0.5
            // give 300 + 50 - (400 - 100) / 2 = 200.
            smoothScrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        // Clearing the offset puts the bar exactly under the selected tab.
        scrollOffset = 0;
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        // Example: tab 0..100, next tab 100..220 and an offset of 0.25 give a left edge of 25 and
        // a right edge of 100 + 0.25 * 120 = 130.
        if (next != null && scrollOffset > 0) {
            left += scrollOffset * (next.getLeft() - left);
            right += scrollOffset * (next.getRight() - right);
        }
        int inset = DisplayUtil.dpToPx(getContext(), 16);
        int height = DisplayUtil.dpToPx(getContext(), 3);
        // The bar is 3dp tall along the bottom edge and inset 16dp from each side of the tab.
        canvas.drawRect(left + inset, getHeight() - height, right - inset, getHeight(), indicatorPaint);
    }
}
