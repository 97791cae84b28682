package com.cyveto.sports.common.view.ViewPager;

/**
 * ViewPagerPro的翻页监听: 区分翻页动画开始前(选中)与动画结束后(停稳)
 */
public interface PageAnimListener {

    void onPageScrolled(int position, float fraction);

    /**
     * A page was selected; the pager may still be scrolling to it.
     */
    void onPageSelectedAnimPre(int position);

    /**
     * The pager has come to rest on this page (also for the first page shown after setAdapter).
     */
    void onPageSelectedAnimAft(int position);

    /**
     * The page that was at rest before has been left; called just before onPageSelectedAnimAft.
     */
    void onPageUnSelectedAnimAft(int position);
}
