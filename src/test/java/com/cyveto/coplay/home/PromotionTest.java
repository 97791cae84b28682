/*
 * Writes the activity_* preferences as a settings fetch stores them, then opens a fresh main
 * screen. It checks whether ActivityOperationDialog is added to the platform fragment manager
 * under the activity_operation tag, what clicking its image starts and what it records. Start and
 * end times are epoch seconds. Each shown promotion leaves a flag in preferences that later
 * openings consult, so tests store, open and store again in sequence.
 */
package com.cyveto.coplay.home;

import android.app.Fragment;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cyveto.coplay.App;
import com.cyveto.coplay.R;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.util.PrefsUtil;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J3, the promotion pop-up from the stored activity settings, and its timing rules. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private static final String IMAGE = "http://img.example/activity/1.png";
    private static final String URL = "https://app.example/app/coupon_rule.html";

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.resetLogin();
        HomeTestSupport.clearStarted();
    }

    /**
     * Writes all seven settings at once. The id names the preference flag that records a shown
     * promotion, as the checks on keys 7 and 14 show.
     */
    private static void store(String type, String url, long start, long end, String id) {
        PrefsUtil.saveString(App.getContext(), "activity_type", type);
        PrefsUtil.saveString(App.getContext(), "activity_image", IMAGE);
        PrefsUtil.saveString(App.getContext(), "activity_url", url);
        PrefsUtil.saveString(App.getContext(), "activity_title", "新人福利");
        PrefsUtil.saveLong(App.getContext(), "activity_start_tm", start);
        PrefsUtil.saveLong(App.getContext(), "activity_finish_tm", end);
        PrefsUtil.saveString(App.getContext(), "activity_id", id);
    }

    private static long now() {
        // Returns seconds, which match the stored start and end times.
        return System.currentTimeMillis() / 1000;
    }

    private static ActivityOperationDialog popup(MainActivity main) {
        // The pop-up is a platform fragment, so it is found through getFragmentManager, not the
        // support manager. The lookup gives null until the fragment is added.
        Fragment fragment = main.getFragmentManager().findFragmentByTag("activity_operation");
        return (ActivityOperationDialog) fragment;
    }

    /** Opens the main screen and waits for the pop-up (null when none came within 3 s). */
    private static ActivityOperationDialog openAndWait(boolean expected) throws Exception {
        final MainActivity main = openMain();
        if (expected) {
            // A pop-up counts only once its Dialog exists, not as soon as the fragment is added.
            waitUntil("pop-up", () -> popup(main) != null && popup(main).getDialog() != null);
        } else {
            // With no pop-up expected, the main looper is idled once per round for 3 s, since
            // waitUntil with a true condition runs one idle and returns. A pop-up that arrives
            // later than that is missed.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end && popup(main) == null) {
                waitUntil("a moment", () -> true);
                Thread.sleep(100);
            }
        }
        return popup(main);
    }

    /** J3: the settings' html promotion pops up once; its image opens the promotion page. */
    @Test
    public void htmlPromotionShowsOnceAndOpensItsPage() throws Exception {
        store("html", URL, now() - 60, now() + 3600, "7");
        ActivityOperationDialog popup = openAndWait(true);
        Dialog dialog = popup.getDialog();
        assertTrue(dialog.isShowing());
        final View cancel = dialog.findViewById(R.id.iv_cancel);
        // The close button may still be hidden when the dialog first shows, so the test waits for
        // it before clicking.
        waitUntil("close button", () -> cancel.getVisibility() == View.VISIBLE);
        // Drops anything started while the screen opened, so nextStarted returns what the click
        // starts.
        HomeTestSupport.clearStarted();
        dialog.findViewById(R.id.iv_activity_operation).performClick();
        Intent next = nextStarted("promotion page");
        assertEquals("com.cyveto.coplay.common.WebActivity", startedClass(next));
        WebViewItem item = (WebViewItem) next.getSerializableExtra("webview_item");
        assertEquals(URL, item.getUrl());
        assertEquals("新人福利", item.getTitle());
        // Clicking records the promotion as shown under its id, 7, and blanks the stored image.
        assertTrue(PrefsUtil.getBooleanOrFalse(App.getContext(), "7"));
        assertEquals("", PrefsUtil.getString(App.getContext(), "activity_image"));

        // Stored again with the same id (as the next settings fetch does): not shown again.
        store("html", URL, now() - 60, now() + 3600, "7");
        assertNull(openAndWait(false));
    }

    /** Rule: only while now lies within [effected, expired]. */
    @Test
    public void promotionOutsideItsTimeIsNotShown() throws Exception {
        store("html", URL, now() + 3600, now() + 7200, "8");
        assertNull(openAndWait(false));
        store("html", URL, now() - 7200, now() - 3600, "8");
        assertNull(openAndWait(false));
        // A start of 0 gives no pop-up even though now lies after it.
        store("html", URL, 0, now() + 3600, "8");
        assertNull(openAndWait(false));
    }

    /** Rule: an html promotion needs its url. */
    @Test
    public void htmlPromotionWithoutUrlIsNotShown() throws Exception {
        store("html", "", now() - 60, now() + 3600, "9");
        assertNull(openAndWait(false));
    }

    /** Rule: a login promotion shows a guest once ever, and its image opens the login page. */
    @Test
    public void loginPromotionShowsAGuestOnce() throws Exception {
        store("login", "", now() - 60, now() + 3600, "10");
        ActivityOperationDialog popup = openAndWait(true);
        HomeTestSupport.clearStarted();
        popup.getDialog().findViewById(R.id.iv_activity_operation).performClick();
        assertEquals("com.cyveto.coplay.login.LoginActivity", startedClass(nextStarted("login page")));
        // Even with a new id, 11, no pop-up comes for a guest who has already seen one. This
        // differs from the per-id html rule for logged-in users below.
        store("login", "", now() - 60, now() + 3600, "11");
        assertNull(openAndWait(false));
    }

    /** Rule: a logged-in user's promotion is kept apart by its id. */
    @Test
    public void loggedInUserSeesEachPromotionIdOnce() throws Exception {
        loginSeed("13800000001");
        store("html", URL, now() - 60, now() + 3600, "12");
        assertNotNull(openAndWait(true));
        // The same id again gives no pop-up, while id 13 is new and so shows.
        store("html", URL, now() - 60, now() + 3600, "12");
        assertNull(openAndWait(false));
        store("html", URL, now() - 60, now() + 3600, "13");
        assertNotNull(openAndWait(true));
        // No flag was written for an id that never showed.
        assertFalse(PrefsUtil.getBooleanOrFalse(App.getContext(), "14"));
    }
}
