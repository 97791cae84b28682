/*
 * Checks under Robolectric that App hands out the same application object the runtime built from
 * the manifest. It also checks that the launcher intent resolves to exactly one activity in the
 * app's own package, LogoActivity.
 */
package com.cyveto.coplay;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appComesFromTheManifestAndTheLauncherResolves() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        // Tying the intent to the app's package keeps launcher activities of other packages out of
        // the count.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(App.getContext().getPackageName());
        List<ResolveInfo> launchers = App.getContext().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        assertEquals("com.cyveto.coplay.timchat.ui.LogoActivity", launchers.get(0).activityInfo.name);
    }
}
