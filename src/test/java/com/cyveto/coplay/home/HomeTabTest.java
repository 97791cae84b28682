/*
 * Builds MainActivity under Robolectric, polls with waitUntil until the home tab's pages or its
 * error view exist, then reads and clicks its page list (home.fragments), the label strip under
 * tl_title and the vp_list pager. One test swaps the static navigation url and restores it
 * afterwards.
 */
package com.cyveto.coplay.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.GridListFragment;
import com.cyveto.coplay.common.LinearListFragment;
import com.cyveto.coplay.home.recommend.RecommendFragment;
import com.cyveto.sports.common.base.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cyveto.coplay.home.HomeTestSupport.homeTab;
import static com.cyveto.coplay.home.HomeTestSupport.openMain;
import static com.cyveto.coplay.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J5: the home tab builds one page per navigation item of /api/v1/android/navi. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts logged out, and clearStarted drains the started-activity queue so a
        // later nextStarted sees only what this test causes.
        HomeTestSupport.resetLogin();
        HomeTestSupport.clearStarted();
    }

    static ViewPager pager(TabHomeFragment home) {
        // Needs the tab's view to exist, since getView() is null before it is created, and the
        // cast assumes vp_list is a ViewPager.
        return (ViewPager) home.getView().findViewById(R.id.vp_list);
    }

    static TextView tab(TabHomeFragment home, int position) {
        // The label strip is the first child of tl_title, and its children are the tab labels in
        // page order, so position 2 is the third page's title. A position past the last child
        // gives null from getChildAt.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.tl_title)).getChildAt(0);
        return (TextView) strip.getChildAt(position);
    }

    @Test
    public void navigationItemsBecomeTabbedPages() throws Exception {
        MainActivity main = openMain();
        final TabHomeFragment home = homeTab(main);
        assertEquals(3, home.fragments.size());
        assertTrue(home.fragments.get(0) instanceof RecommendFragment);
        assertTrue(home.fragments.get(1) instanceof GridListFragment);
        assertTrue(home.fragments.get(2) instanceof LinearListFragment);
        assertEquals("推荐", tab(home, 0).getText().toString());
        assertEquals("颜值", tab(home, 1).getText().toString());
        assertEquals("大神", tab(home, 2).getText().toString());
        // The second page, at index 1, carries page id 2, and the skip test below expects id 3 at
        // index 2.
        assertEquals(2L, home.fragments.get(1).getPageId());
        // The default tab (deftab 1) is shown first and loads its page.
        assertEquals(0, pager(home).getCurrentItem());
        // waitUntil idles the main looper and polls for up to 20 s, which gives the page's network
        // reply time to fill its list.
        waitUntil("recommend page", () -> HomeTestSupport.listCount(home.fragments.get(0)) > 0);

        tab(home, 2).performClick();
        assertEquals(2, pager(home).getCurrentItem());
        assertTrue(tab(home, 2).isSelected());
        waitUntil("genius page", () -> HomeTestSupport.listCount(home.fragments.get(2)) == 2);
    }

    /** A navigation request that fails shows the error view in place of the loading view. */
    @Test
    public void failedNavigationShowsTheErrorView() throws Exception {
        String naviUrl = ApiUrls.naviUrl;
        // naviUrl is static, so the change reaches the activity built next. It would also leak
        // into later tests if the finally block did not restore it.
        ApiUrls.naviUrl = naviUrl + "/missing";
        try {
            // The activity is built directly rather than by openMain, which would wait for pages
            // that never arrive and time out.
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil("the error view", () -> homeTab(main) != null && homeTab(main).getView() != null
                    && homeTab(main).getView().findViewById(R.id.tv_error_msg) != null);
            // The loading view is gone from the hierarchy, not merely hidden, since findViewById
            // finds it nowhere.
            assertNull(homeTab(main).getView().findViewById(R.id.pb_load));
        } finally {
            ApiUrls.naviUrl = naviUrl;
        }
    }

    /** A tabHome skip action with a page id opens the home tab on that page. */
    @Test
    public void skipActionSelectsThePageById() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("skipAction", "tabHome").putExtra("skipID", 3L);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // getCurrentItem reads 0 before the adapter is set, so the check waits for the adapter
        // first. Page id 3 is then expected at position 2.
        waitUntil("home pages", () -> homeTab(main) != null && pager(homeTab(main)).getAdapter() != null);
        assertEquals(2, pager(homeTab(main)).getCurrentItem());
        waitUntil("genius page", () -> HomeTestSupport.listCount(homeTab(main).fragments.get(2)) == 2);
    }
}
