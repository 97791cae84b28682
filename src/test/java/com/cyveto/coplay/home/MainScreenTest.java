/*
 * Opens the main screen with openMain and drives its bottom buttons with performClick. It checks
 * which tab fragments MainFragment's child manager shows or hides, which activities start, whether
 * the update dialog appears and how back presses finish the activity. setUp logs out and drains
 * the started queue, so the order button always meets a guest.
 */
package com.cyveto.coplay.home;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.cyveto.coplay.App;
import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.ui.ChatFragment;
import com.cyveto.sports.common.util.PrefsUtil;
import com.cyveto.sports.common.view.CommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyveto.coplay.home.HomeTestSupport.loginSeed;
import static com.cyveto.coplay.home.HomeTestSupport.nextStarted;
import static com.cyveto.coplay.home.HomeTestSupport.openMain;
import static com.cyveto.coplay.home.HomeTestSupport.startedClass;
import static com.cyveto.coplay.home.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J2: the main screen's tabs, its order button, the silent update check and leaving by back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetLogin();
        HomeTestSupport.clearStarted();
    }

    private static Fragment tab(MainActivity main, Class<?> type) {
        // Tabs are tagged with their class's simple name. This gives null for a tab not yet added,
        // and it fails if no MainFragment is attached.
        return HomeTestSupport.mainFragment(main).getChildFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void homeAndChatTabsSwitch() throws Exception {
        MainActivity main = openMain();
        assertTrue(main.findViewById(R.id.iv_home).isSelected());
        main.findViewById(R.id.iv_chat).performClick();
        Fragment chat = tab(main, ChatFragment.class);
        assertTrue(chat.isAdded() && !chat.isHidden());
        // Switching hides the other tab instead of removing it, so the same chat instance can
        // later be checked for being hidden.
        assertTrue(tab(main, TabHomeFragment.class).isHidden());
        assertTrue(main.findViewById(R.id.iv_chat).isSelected());
        assertFalse(main.findViewById(R.id.iv_home).isSelected());
        main.findViewById(R.id.iv_home).performClick();
        assertFalse(tab(main, TabHomeFragment.class).isHidden());
        assertTrue(chat.isHidden());
    }

    /** Logged out, the order button asks for a login first and opens the order page after it. */
    @Test
    public void orderButtonOpensLoginFirstThenTheOrderPage() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.iv_order).performClick();
        assertEquals("com.cyveto.coplay.login.LoginActivity", startedClass(nextStarted("login")));
        // Logging in on the server and saving the token is enough for the app to go on to the
        // order page by itself. No second click happens before that start.
        loginSeed("13800000001");
        assertEquals("com.cyveto.coplay.order.PlaceOrderActivity", startedClass(nextStarted("order page")));
        // Now that the user is logged in, a click goes straight to the order page with no login
        // step.
        main.findViewById(R.id.iv_order).performClick();
        assertEquals("com.cyveto.coplay.order.PlaceOrderActivity", startedClass(nextStarted("order page again")));
    }

    /** The silent update check at start shows the update dialog when the server offers a newer version. */
    @Test
    public void silentUpdateCheckAtStart() throws Exception {
        // Both check urls are stored before openMain because the check runs at start. The update
        // dialog then shows as a CommonDialog.
        PrefsUtil.saveString(App.getContext(), "app_check_url", "https://download.example/update/app.xml");
        PrefsUtil.saveString(App.getContext(), "user_check_url", "https://download.example/update/user.xml");
        openMain();
        waitUntil("update dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof CommonDialog && dialog.isShowing();
        });
    }

    /** The first back only warns; a second one within 2 s leaves. */
    @Test
    public void backTwiceToLeave() throws Exception {
        MainActivity main = openMain();
        pressBack(main);
        // The two back presses run with no looper idling between them, so the second falls well
        // within the time allowed.
        assertEquals(main.getString(R.string.sports_exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    private static void pressBack(MainActivity main) {
        // Sends a full press, down then up, through dispatchKeyEvent as a hardware key would.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
