/*
 * Runs the settings, feedback, about and share pages as real activities. Each step taps views
 * through AccountTestSupport helpers and reads back labels, toasts, dialogs, started intents or
 * the server's stats. A shared fixture logs out before and after every test, and only j31 logs in.
 * j33 waits on a settings fetch before checking for updates. j34 installs a fake WeChat package so
 * the share buttons take their installed branch.
 */
package com.cyveto.coplay.setting;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;

import com.cyveto.coplay.R;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.helper.ConfigFetcher;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.share.ShareDialog;
import com.cyveto.sports.common.util.PrefsUtil;
import com.cyveto.sports.common.view.CommonDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cyveto.coplay.login.AccountTestSupport.click;
import static com.cyveto.coplay.login.AccountTestSupport.get;
import static com.cyveto.coplay.login.AccountTestSupport.loginNewUser;
import static com.cyveto.coplay.login.AccountTestSupport.nextStarted;
import static com.cyveto.coplay.login.AccountTestSupport.onWifi;
import static com.cyveto.coplay.login.AccountTestSupport.text;
import static com.cyveto.coplay.login.AccountTestSupport.type;
import static com.cyveto.coplay.login.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J31-J34: settings (cache, logout), feedback, about (version, badge, agreement, update check) and
 * sharing, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** LoginHelper caches the login in static fields, which outlive a test's app. */
    @Before
    @After
    public void loggedOut() {
        // Running both before and after means every test starts and ends logged out, whatever the
        // test order or a failure.
        LoginHelper.logout();
    }

    @Test
    public void j31_settings() throws Exception {
        // A logged-in user is needed for the page to show the logout label and offer logout.
        loginNewUser();
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View root = page.getWindow().getDecorView();
        assertEquals(page.getString(R.string.login_out), text(root, R.id.loginView));
        assertFalse(text(root, R.id.cache_size_view).isEmpty());
        // Clearing the cache drops the size label to exactly "0K".
        click(page, R.id.cache_layout);
        assertEquals("0K", text(root, R.id.cache_size_view));

        // Logout asks first, then opens the login page.
        click(page, R.id.loginOutLayout);
        // Tapping logout only opens a confirmation dialog, and nothing changes until confirm_tv is
        // tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.confirm_tv).performClick();
        // After confirming, the user is logged out, the label flips to the login text and the
        // login page is started.
        assertFalse(LoginHelper.isLoggedIn());
        assertEquals(page.getString(R.string.login_in), text(root, R.id.loginView));
        assertEquals(LoginActivity.class.getName(), nextStarted("the login page").getComponent().getClassName());
    }

    @Test
    public void j32_feedback() throws Exception {
        // The nanoTime suffix makes the text unique, so the stats search finds this run's entry
        // and not an older one.
        String words = "feedback " + System.nanoTime();
        FeedBackActivity page = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Submitting with empty content is refused with a toast.
        click(page, R.id.title_bar_more);
        assertEquals(page.getString(R.string.feedback_is_empty), ShadowToast.getTextOfLatestToast());
        type(page, R.id.content_area, words);
        type(page, R.id.contact_area, "13800000000");
        click(page, R.id.title_bar_more);
        // The page finishing is the signal that the send completed.
        waitUntil("the feedback sent", page::isFinishing);
        assertEquals(page.getString(R.string.submit_succ), ShadowToast.getTextOfLatestToast());
        boolean stored = false;
        JsonArray feedback = get("/stub/v1/stats").getAsJsonObject("data").getAsJsonArray("feedback");
        for (JsonElement item : feedback) {
            // An entry counts only when both its text and its contact match what was typed.
            stored |= words.equals(item.getAsJsonObject().get("text").getAsString())
                    && "13800000000".equals(item.getAsJsonObject().get("contact").getAsString());
        }
        assertTrue(stored);
    }

    @Test
    public void j33_about() throws Exception {
        // With update_version stored as 3, the about page shows the new_update badge when it
        // opens.
        PrefsUtil.saveInt(RuntimeEnvironment.getApplication(), "update_version", 3);
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(text(page.getWindow().getDecorView(), R.id.cur_version).contains("1.0.03"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.new_update).getVisibility());
        click(page, R.id.agreementLayout);
        assertEquals(WebActivity.class.getName(), nextStarted("the agreement").getComponent().getClassName());

        // The check URLs come from the settings; this build (version 1) is below the served one.
        new ConfigFetcher().fetchConfig();
        // The device is reported as on Wi-Fi before the update check runs.
        onWifi();
        // Waits until the fetched settings have stored user_check_url in prefs, because the update
        // check needs those URLs.
        waitUntil("the settings", () -> !PrefsUtil.getStringOrDefault(page, "user_check_url", "").isEmpty());
        click(page, R.id.updateLayout);
        // The dialog appears asynchronously, so the poll waits for a showing CommonDialog and not
        // just any dialog.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("发现新版本 1.1.0", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                R.id.update_dialog_title));
    }

    @Test
    public void j34_share() throws Exception {
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(page, R.id.shareLayout);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        // Without a WeChat client the app says so.
        share.findViewById(R.id.wechat_friend_btn).performClick();
        // Tapping WeChat friend without the client shows the not-installed toast and dismisses the
        // share dialog.
        assertEquals(page.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());

        // With one, the share goes to the platform and no such message comes.
        PackageInfo wechat = new PackageInfo();
        // Registering a package with this name in the shadow package manager makes the app treat
        // WeChat as installed.
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // Toasts are cleared so the count below reflects only the second round.
        ShadowToast.reset();
        click(page, R.id.shareLayout);
        // The buttons are tapped on the dialog object from the first round, so the test relies on
        // the page showing the same ShareDialog again.
        share.findViewById(R.id.wechat_friend_circle_btn).performClick();
        share.findViewById(R.id.qq_zone_btn).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(share.isShowing());
    }
}
