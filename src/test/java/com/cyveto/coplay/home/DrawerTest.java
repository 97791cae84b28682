/*
 * Opens MainActivity, opens the side drawer by tapping the home tab's avatar, and checks its
 * labels and where each entry leads for a guest, a user and an anchor. openDrawer and
 * clickAndExpect move DrawerLayout's slide forward by calling computeScroll inside waitUntil.
 * clickAndExpect opens the drawer again before each tap and then waits until it is fully closed,
 * so the next entry starts from the same state.
 */
package com.cyveto.coplay.home;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.login.utils.LoginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cyveto.coplay.home.HomeTestSupport.loginSeed;
import static com.cyveto.coplay.home.HomeTestSupport.nextStarted;
import static com.cyveto.coplay.home.HomeTestSupport.openMain;
import static com.cyveto.coplay.home.HomeTestSupport.startedClass;
import static com.cyveto.coplay.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** J4: the side drawer, opened from the home tab's avatar. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts as a guest with no recorded starts, then logs in itself if it needs to.
        HomeTestSupport.resetLogin();
        HomeTestSupport.clearStarted();
    }

    private static DrawerLayout openDrawer(MainActivity main) throws Exception {
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        HomeTestSupport.homeTab(main).getView().findViewById(R.id.iv_avatar).performClick();
        // The slide runs on frames: computeScroll is what a drawn frame calls.
        waitUntil("drawer open", () -> {
            // Each poll moves the slide one step; polling until isDrawerOpen means the drawer has
            // finished opening, not just started.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        return drawer;
    }

    /** A view of the drawer (the home pages hold views with the same ids). */
    private static View view(MainActivity main, int id) {
        // Searching inside navigation_drawer avoids matching a same-id view on a home page first.
        return main.findViewById(R.id.navigation_drawer).findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    private static void clickAndExpect(MainActivity main, int id, String activity) throws Exception {
        final DrawerLayout drawer = openDrawer(main);
        view(main, id).performClick();
        // nextStarted waits for the next started intent, and startedClass gives its target class
        // name.
        assertEquals(activity, startedClass(nextStarted(activity)));
        waitUntil("drawer closed", () -> {
            drawer.computeScroll();
            // isDrawerVisible stays true while any part still shows, so this waits for a full
            // close, a stricter test than not open.
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
    }

    /** A guest sees the login prompt and the wallet label; the entries ask for a login. */
    @Test
    public void guestDrawerAsksForLogin() throws Exception {
        MainActivity main = openMain();
        openDrawer(main);
        // A guest sees the no-login text instead of a name, the wallet label instead of an amount,
        // and no take-order entry.
        assertEquals(main.getString(R.string.no_login), text(main, R.id.tv_name));
        assertEquals(main.getString(R.string.my_wallet), text(main, R.id.tv_money));
        assertEquals(View.GONE, view(main, R.id.take_order_layout).getVisibility());
        clickAndExpect(main, R.id.my_money_layout, "com.cyveto.coplay.login.LoginActivity");
        clickAndExpect(main, R.id.order_layout, "com.cyveto.coplay.login.LoginActivity");
        clickAndExpect(main, R.id.cl_container, "com.cyveto.coplay.login.LoginActivity");
        // Settings is the one entry reachable without a login.
        clickAndExpect(main, R.id.home_setting_layout, "com.cyveto.coplay.setting.SettingActivity");
    }

    /** A logged-in user sees name and coins (hundredths as yuan) and reaches profile, wallet and orders. */
    @Test
    public void userDrawerShowsNameCoinsAndEntries() throws Exception {
        loginSeed("13800000001");
        // Coins are stored as hundredths in a string, so "1234" shows as 12.34.
        LoginHelper.saveLoginValue("value_coins", "1234");
        MainActivity main = openMain();
        openDrawer(main);
        assertEquals("测试用户", text(main, R.id.tv_name));
        assertEquals("12.34", text(main, R.id.tv_money));
        // An ordinary user still gets no take-order entry.
        assertEquals(View.GONE, view(main, R.id.take_order_layout).getVisibility());
        clickAndExpect(main, R.id.cl_container, "com.cyveto.coplay.my.ModifyDataActivity");
        clickAndExpect(main, R.id.my_money_layout, "com.cyveto.coplay.my.MyWalletActivity");
        clickAndExpect(main, R.id.order_layout, "com.cyveto.coplay.order.MyOrderActivity");
    }

    /** An anchor (role "special") also gets the taker orders entry. */
    @Test
    public void anchorDrawerHasTakerOrders() throws Exception {
        loginSeed("13900000001");
        MainActivity main = openMain();
        openDrawer(main);
        assertEquals(View.VISIBLE, view(main, R.id.take_order_layout).getVisibility());
        clickAndExpect(main, R.id.take_order_layout, "com.cyveto.coplay.taker.TakerOrderActivity");
    }
}
