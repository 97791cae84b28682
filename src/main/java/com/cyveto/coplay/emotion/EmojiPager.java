/*
 * Lays out a fixed list of emoji code points as a swipeable keyboard panel. The list is cut into
 * pages of 21, and each page is a 7-column GridView backed by its own EmojiAdapter, with one
 * RadioButton dot per page. The base class must inflate the panel first, so pager and
 * pageIndicatorGroup exist before pages and dots are added. A page-change listener keeps the
 * checked dot in step with the visible page.
 */
package com.cyveto.coplay.emotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyveto.sports.common.util.DisplayUtil;
import com.tencent.qcloud.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiPager extends EmoticonBasePager {
    // 数据源
    private List<Integer> emojiCodePoints = Arrays.asList(
            128516,
            128513,
            128514,
            128517,
            128518,
            128519,
            128521,
            128522,
            9786,
            128523,
            128524,
            128525,
            128536,
            128538,
            128540,
            128541,
            128526,
            128527,
            128566,
            128529,
            128281,
            128530,
            128563,
            128542,
            128543,
            128544,
            128545,
            128532,
            128533,
            128534,
            128555,
            128548,
            128558,
            128561,
            128552,
            128560,
            128559,
            128551,
            128546,
            128549,
            128554,
            128281,
            128531,
            128557,
            128565,
            128567,
            128564,
            128169,
            128520,
            128127,
            128123,
            128079,
            128077,
            128078,
            128074,
            128076,
            128170,
            128591,
            128161,
            128162,
            128163,
            128683,
            128281,
            127866,
            128138,
            10084,
            128148,
            127770,
            127773,
            128139,
            127538,
            127874,
            128081,
            127876,
            9917,
            127936,
            127944,
            9918,
            127934,
            127945,
            127921,
            9971,
            127935,
            128281,
            127938,
            127939,
            127940,
            127946,
            127943,
            9973,
            127923,
            127933,
            127919,
            127922,
            127937,
            127942,
            128281
    );

    public EmojiPager(Context context) {
        super(context);
        setupPanel(context);
    }

    public EmojiPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPanel(context);
    }

    public EmojiPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPanel(context);
    }

    /**
     * Only this constructor sets a listener, and it must be set before setupPanel because each
     * page's adapter receives the current reference when it is built. Under the other constructors
     * the adapters get null, so taps go nowhere.
     */
    public EmojiPager(Context context, EmoticonAdapter.OnEmoticonItemClickListener listener) {
        super(context);
        this.listener = listener;
        setupPanel(context);
    }

    @Override
    protected final void setupPanel(Context context) {
        super.setupPanel(context);

        // 总的页数 = 取整(表情总数 / 每页数量) 向上取整，每页 21 个表情，分 7 列
        int itemCount = emojiCodePoints.size();
        // With the 97 entries above, 97 / 21 is 4 remainder 13, so pageCount is 5 and the last
        // page holds 13 emojis.
        int pageCount = itemCount / 21 + ((itemCount % 21 == 0) ? 0 : 1);
        pageViews = new ArrayList<>();
        pageIndicators = new RadioButton[pageCount];

        for (int i = 0; i < pageCount; i++) {
            final int fromIndex = i * 21;
            // toIndex is clamped to itemCount so the last subList stays in range; for page 4,
            // fromIndex is 84 and toIndex 105 becomes 97.
            int toIndex = fromIndex + 21;
            if (toIndex > itemCount) {
                toIndex = itemCount;
            }
            List<Integer> emojis = emojiCodePoints.subList(fromIndex, toIndex);
            GridView gridView = new GridView(context);
            EmojiAdapter adapter = new EmojiAdapter(context, emojis);
            {
                gridView.setNumColumns(7);
                gridView.setHorizontalSpacing(1);
                gridView.setVerticalSpacing(DisplayUtil.dpToPx(context, 5));
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setCacheColorHint(0);
                gridView.setPadding(0, DisplayUtil.dpToPx(context, 5), 0, 0);
                gridView.setBackgroundResource(android.R.color.transparent);
                gridView.setSelector(android.R.color.transparent);
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setAdapter(adapter);
                adapter.setListener(listener);
                pageViews.add(gridView);
            }

            RadioButton radioButton = new RadioButton(context);
            {
                radioButton.setBackgroundResource(R.drawable.emoji_page_indicator);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 5));
                layoutParams.leftMargin = DisplayUtil.dpToPx(context, 10);
                // Each dot is a 5dp square with a 10dp left margin, and the first is checked so
                // the indicator matches the pager's starting page.
                pageIndicatorGroup.addView(radioButton, layoutParams);
                if (i == 0) {
                    radioButton.setChecked(true);
                }
                pageIndicators[i] = radioButton;
            }
        }

        // One dot carries no information, so it is hidden when every emoji fits on a single page.
        if (pageCount == 1) {
            pageIndicators[0].setVisibility(GONE);
        }
        EmoticonPagerAdapter emoticonPagerAdapter = new EmoticonPagerAdapter(pageViews);
        pager.setAdapter(emoticonPagerAdapter);
        // onPageSelected checks the dot at the same index as the page, which works because pages
        // and dots are created together in one loop and share indices.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicators[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }
}
