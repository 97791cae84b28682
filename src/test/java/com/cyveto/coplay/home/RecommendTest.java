/*
 * Drives the home tab's first page in Robolectric and checks what each kind of row starts when
 * clicked. Every test resets the login and the record of started activities, opens the main screen
 * and polls until the page's list has rows. Rows are built and bound straight from the list's own
 * adapter through row, so positions can be reached without layout or scrolling. Each click is
 * followed by nextStarted, which returns the next intent the app started, and the test checks its
 * target class and extras.
 */
package com.cyveto.coplay.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.NaviItem;
import com.cyveto.coplay.web.WebViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cyveto.coplay.home.HomeTestSupport.homeTab;
import static com.cyveto.coplay.home.HomeTestSupport.nextStarted;
import static com.cyveto.coplay.home.HomeTestSupport.openMain;
import static com.cyveto.coplay.home.HomeTestSupport.startedClass;
import static com.cyveto.coplay.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** J6: the recommend page (slides, channel menu, user cards) and where its rows lead. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Runs before each test so that a login or a started activity from an earlier test cannot
     * satisfy this one's checks.
     */
    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetLogin();
        HomeTestSupport.clearStarted();
    }

    /** The row at position, made and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Makes and binds a holder by hand instead of reading a child of the list, so the row
        // exists even when the list has not laid it out; nested lists such as the slides can be
        // passed in the same way.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void recommendPageShowsSlidesMenuAndUsers() throws Exception {
        MainActivity main = openMain();
        final TabHomeFragment home = homeTab(main);
        // The page fills its list only after its data arrives, so the test polls instead of
        // reading the adapter at once.
        waitUntil("recommend page", () -> HomeTestSupport.listCount(home.fragments.get(0)) > 0);
        RecyclerView list = (RecyclerView) home.fragments.get(0).getView().findViewById(R.id.rv_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Slides, the channel menu, then one card per recommended anchor (three in the seed).
        assertEquals(5, adapter.getItemCount());
        // The adapter's view types are layout ids, so each row kind is checked against the layout
        // it inflates.
        assertEquals(R.layout.item_focus, adapter.getItemViewType(0));
        assertEquals(R.layout.item_recommend_menu, adapter.getItemViewType(1));
        assertEquals(R.layout.item_home_display, adapter.getItemViewType(2));
        assertEquals(R.layout.item_home_display, adapter.getItemViewType(4));

        // Slides: a user slide opens the anchor, an html slide the web page.
        RecyclerView slides = (RecyclerView) row(list, 0).itemView;
        // The slide adapter reports Integer.MAX_VALUE items rather than the slide count; positions
        // 0 and 3 are both inside that range and give a user slide and an html slide.
        assertEquals(Integer.MAX_VALUE, slides.getAdapter().getItemCount());
        // Clears the intents recorded while the main screen opened, so the next read is the slide
        // click's intent.
        HomeTestSupport.clearStarted();
        row(slides, 0).itemView.performClick();
        Intent next = nextStarted("anchor page");
        assertEquals("com.cyveto.coplay.anchor.AnchorDetailActivity", startedClass(next));
        assertEquals(10001L, next.getLongExtra("type_anchor_id", 0));
        row(slides, 3).itemView.performClick();
        next = nextStarted("slide page");
        assertEquals("com.cyveto.coplay.common.WebActivity", startedClass(next));
        assertEquals("https://app.example/app/coupon_rule.html",
                ((WebViewItem) next.getSerializableExtra("webview_item")).getUrl());

        // The channel menu: a channel, the quick order and all channels.
        GridView menu = (GridView) row(list, 1).itemView.findViewById(R.id.nsgv_list);
        ListAdapter cells = menu.getAdapter();
        // Five cells; the test clicks cell 0 (a channel), cell 3 (the quick order) and cell 4 (all
        // channels).
        assertEquals(5, cells.getCount());
        cells.getView(0, null, menu).performClick();
        next = nextStarted("channel page");
        assertEquals(ChannelDetailActivity.class.getName(), startedClass(next));
        // The channel page receives the clicked channel as a serialized NaviItem, checked here by
        // its name.
        assertEquals("王者荣耀", ((NaviItem) next.getSerializableExtra("type_navi")).getName());
        cells.getView(3, null, menu).performClick();
        assertEquals("com.cyveto.coplay.order.PlaceOrderActivity", startedClass(nextStarted("order page")));
        cells.getView(4, null, menu).performClick();
        assertEquals(ChannelsActivity.class.getName(), startedClass(nextStarted("all channels")));

        // A user card opens its anchor.
        row(list, 3).itemView.performClick();
        next = nextStarted("anchor from card");
        assertEquals("com.cyveto.coplay.anchor.AnchorDetailActivity", startedClass(next));
        assertEquals(10002L, next.getLongExtra("type_anchor_id", 0));
    }
}
