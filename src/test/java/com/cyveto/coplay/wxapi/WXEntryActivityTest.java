/*
 * Drives the entry activity through its three cases by building it with Robolectric from an intent
 * with request extras, then checking the toast, the next started activity and whether it is
 * finishing. Each test only calls create(), so everything checked must happen during onCreate, and
 * every case expects the activity to finish itself afterwards.
 */
package com.cyveto.coplay.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** J46: WeChat opens WXEntryActivity with a request; it shows the app data or starts the app. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Only the "wx_req" extra differs between the show and get cases; the title and the
     * "wx_ext_info" value are the same in both.
     */
    private static Intent request(String kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtra("wx_req", kind);
        intent.putExtra("wx_title", "Coplay");
        intent.putExtra("wx_ext_info", "order=12");
        return intent;
    }

    @Test
    public void showRequestToastsTheAppData() {
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, request("show")).create().get();
        // The toast is expected to carry the ext-info extra, not the title.
        assertEquals("order=12", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getRequestStartsTheApp() {
        // Registers a launcher component with a MAIN/LAUNCHER filter in the shadow package
        // manager, so there is a launcher entry to resolve; the test then expects the started
        // intent to name exactly this component.
        ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), "com.cyveto.coplay.Launcher");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);

        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, request("get")).create().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutARequestItJustCloses() {
        // No extras at all, so nothing is expected to be started.
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
