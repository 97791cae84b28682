/*
 * Tests the update check against the update list named by the app_check_url setting, which the
 * Before step loads through ConfigFetcher. check runs CheckVersionTask and folds its three
 * listener callbacks into one value, failing the test on a failed check. setVersionCode changes
 * the installed version the task compares against by editing Robolectric's package info. The first
 * test runs from the start dialog through DownloadManager to the installer intent; the others vary
 * the version and serve their own update XML from a local HttpServer to see which update is
 * picked.
 */
package com.cyveto.coplay.update;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.UpdateItem;
import com.cyveto.coplay.helper.ConfigFetcher;
import com.cyveto.coplay.setting.AboutActivity;
import com.cyveto.sports.common.util.PrefsUtil;
import com.cyveto.sports.common.view.CommonDialog;
import com.pelrorex.cyveto.dl.manager.DownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static com.cyveto.coplay.login.AccountTestSupport.nextStarted;
import static com.cyveto.coplay.login.AccountTestSupport.text;
import static com.cyveto.coplay.login.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J35: the silent update check at start and the download service; then the rule that picks an
 * update by version range and channel.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void settings() throws Exception {
        // Before every test: the check needs app_check_url, which fetchConfig stores in prefs once
        // the settings arrive, so waitUntil polls until it is non-empty.
        new ConfigFetcher().fetchConfig();
        waitUntil("the settings", () -> !PrefsUtil.getStringOrDefault(app, "app_check_url", "").isEmpty());
    }

    private void setVersionCode(int versionCode) {
        // The mutable package info is what the app reads back, so changing versionCode changes the
        // version the check sees.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
    }

    /** Runs the app's check and returns the update it picked, or null for "no update". */
    private UpdateItem check(boolean isAppCheck) throws Exception {
        // One slot holds an UpdateItem, "failed" or "none"; null means the task has not answered
        // yet, which is what waitUntil polls.
        final Object[] result = new Object[1];
        // isAppCheck chooses between the start check and the user check, which match different
        // version ranges as updateChosenByVersionRange shows.
        new CheckVersionTask(app, new CheckVersionTask.UpdateCheckListener() {
            @Override
            public void onUpdateFound(UpdateItem item) {
                result[0] = item;
            }

            @Override
            public void onCheckFailed() {
                result[0] = "failed";
            }

            @Override
            public void onNoUpdate() {
                result[0] = "none";
            }
        }, isAppCheck).execute("");
        waitUntil("the check", () -> result[0] != null);
        assertFalse("failed".equals(result[0]));
        // "none" becomes null for the caller.
        return result[0] instanceof UpdateItem ? (UpdateItem) result[0] : null;
    }

    @Test
    public void j35_silentCheckAndDownload() throws Exception {
        // A user of more than a week gets the normal dialog at start.
        PrefsUtil.saveLong(app, "firstRunTime", System.currentTimeMillis() - 8 * 86400000L);
        // AboutActivity only hosts UpdateView here; checkUpdate(true) runs the start check.
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        new UpdateView(host).checkUpdate(true);
        // The dialog appears only after the background check answers, so the latest dialog is
        // polled until it is a CommonDialog.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 1.1.0", text(dialog.getWindow().getDecorView(), R.id.update_dialog_title));

        // "Update now" hands the apk to the download service.
        dialog.findViewById(R.id.update_dialog_normal_rightBtn).performClick();
        assertFalse(dialog.isShowing());
        ServiceController<DownloadManager> service = null;
        // Robolectric queues service starts without running them, so each queued command must
        // target DownloadManager; the service is created once and every command is delivered to
        // it.
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(DownloadManager.class.getName(), command.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(DownloadManager.class, command).create();
            }
            service.get().onStartCommand(command, 0, 1);
        }
        // The file is looked up under UpdateUtils' storage path; the size check rules out an empty
        // or partial download.
        File apk = new File(UpdateUtils.getStoragePath(app) + "发现新版本 1.1.02.apk");
        waitUntil("the apk", apk::exists);
        assertTrue(apk.length() > 100000);
        // nextStarted waits for the next started activity, which must be a view intent with the
        // apk MIME type.
        Intent install = nextStarted("the installer");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Opening the installer clears the download notification.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void updateChosenByVersionRange() throws Exception {
        // The served update is for versions 0-1 (start check) and up to version 2 (user check).
        setVersionCode(1);
        // At version 1 the start check picks the update with version 2, and the user check also
        // finds one, of type 3.
        assertEquals(2, check(true).getVersion());
        UpdateItem asked = check(false);
        assertEquals(3, asked.getType());
        // At version 2 neither check finds an update.
        setVersionCode(2);
        assertNull(check(true));
        assertNull(check(false));
    }

    @Test
    public void updateChosenByChannel() throws Exception {
        // This build has no channel written in, so it counts as "guanwang".
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("download.example"), 0), 0);
        // The handler serves whatever xml[0] holds at request time, so each step swaps the list
        // before calling check.
        final String[] xml = new String[1];
        server.createContext("/update.xml", exchange -> {
            byte[] body = xml[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Port 0 at creation lets the system choose a free port, read back here to point the
            // check at the local server.
            PrefsUtil.saveString(app, "app_check_url", "http://download.example:" + server.getAddress().getPort() + "/update.xml");
            setVersionCode(1);
            // Only the second entry's channel list names this build's channel, so version 6 wins
            // even though 5 comes first.
            xml[0] = "<list>" + update(5, "xiaomi,huawei") + update(6, "guanwang") + "</list>";
            assertEquals(6, check(true).getVersion());
            xml[0] = "<list>" + update(5, "xiaomi,huawei") + "</list>";
            // With no entry for this channel there is no update.
            assertNull(check(true));
            xml[0] = "<list>" + update(7, "all") + "</list>";
            // The channel "all" matches this build as well.
            assertEquals(7, check(true).getVersion());
        } finally {
            // Stops the server even when an assertion fails, freeing its port.
            server.stop(0);
        }
    }

    private static String update(int version, String channel) {
        // One entry with a version range of 0 to 3, so version code 1 lies inside it; type 0, the
        // description and the apk url are fixed.
        return "<update version=\"" + version + "\" name=\"v" + version + "\"><item>"
                + "<update_min_version>0</update_min_version><update_max_version>3</update_max_version>"
                + "<to_version>" + version + "</to_version><channel>" + channel + "</channel><type>0</type>"
                + "<desc title=\"t\" header=\"h\"><content>c</content></desc>"
                + "<url>https://download.example/app/coplay-1.1.0.apk</url></item></update>";
    }
}
