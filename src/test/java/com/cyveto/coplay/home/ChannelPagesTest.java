/*
 * Opens MainActivity through HomeTestSupport, switches the home tab to its second and third
 * channel pages and waits until each list holds two rows. It checks each page's first-row layout:
 * a grid of item_beauty and a list of item_genius. It then checks that tapping a card starts
 * AnchorDetailActivity with the anchor id as a long extra. setUp resets the login and clears the
 * recorded starts, so nextStarted only sees intents from this test.
 */
package com.cyveto.coplay.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cyveto.coplay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.cyveto.coplay.home.HomeTestSupport.homeTab;
import static com.cyveto.coplay.home.HomeTestSupport.listCount;
import static com.cyveto.coplay.home.HomeTestSupport.nextStarted;
import static com.cyveto.coplay.home.HomeTestSupport.openMain;
import static com.cyveto.coplay.home.HomeTestSupport.startedClass;
import static com.cyveto.coplay.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** J7: the channel pages of the home tab (grid and list), and where their cards lead. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPagesTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetLogin();
        HomeTestSupport.clearStarted();
    }

    @Test
    public void gridAndListChannelPagesShowTheirAnchors() throws Exception {
        MainActivity main = openMain();
        final TabHomeFragment home = homeTab(main);
        HomeTabTest.tab(home, 1).performClick();
        // home.fragments is indexed like the tabs, so tab 1's page is fragments.get(1).
        waitUntil("beauty page", () -> listCount(home.fragments.get(1)) == 2);
        RecyclerView grid = (RecyclerView) home.fragments.get(1).getView().findViewById(R.id.rv_list);
        assertEquals(R.layout.item_beauty, grid.getAdapter().getItemViewType(0));
        RecommendTest.row(grid, 1).itemView.performClick();
        Intent next = nextStarted("anchor page");
        assertEquals("com.cyveto.coplay.anchor.AnchorDetailActivity", startedClass(next));
        // The second card leads to anchor 10003; 0 is returned only if the extra is missing.
        assertEquals(10003L, next.getLongExtra("type_anchor_id", 0));

        HomeTabTest.tab(home, 2).performClick();
        waitUntil("genius page", () -> listCount(home.fragments.get(2)) == 2);
        RecyclerView list = (RecyclerView) home.fragments.get(2).getView().findViewById(R.id.rv_list);
        assertEquals(R.layout.item_genius, list.getAdapter().getItemViewType(0));
        RecommendTest.row(list, 0).itemView.performClick();
        // On the list page the first card leads to anchor 10002.
        assertEquals(10002L, nextStarted("anchor page").getLongExtra("type_anchor_id", 0));
    }
}
