/*
 * Covers push delivery under Robolectric, from the message body to the notification and on to
 * where a tap leads. One test starts MyPushIntentService with a body built by PushTestSupport,
 * then follows the notification's saved intent through LogoActivity to AnchorDetailActivity.
 * Another shows that PushReceiver posts nothing while the mi_ui_rom preference is "1" and posts a
 * notification when it is "0". The last shows that a message with an icon uses the custom layout
 * and leaves the icon in both the memory cache and the disk cache.
 */
package com.cyveto.coplay.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.bean.PushData;
import com.cyveto.coplay.timchat.ui.LogoActivity;
import com.cyveto.sports.common.util.Md5Utils;
import com.cyveto.sports.common.util.PrefsUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** J44: a push message reaches the app, becomes a notification, and its tap opens its target. */
@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {

    @Test
    public void umengMessageNotifiesAndTheTapRoutesThroughLogoActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A custom payload of type "user" with id "2" is what routes the tap to an anchor page
        // below.
        String custom = PushTestSupport.custom("user", "t-deliver", new JSONObject().put("id", "2"));
        Intent delivery = new Intent(app, MyPushIntentService.class).putExtra("body", PushTestSupport.umengBody(custom));
        // Starting the command hands the body to the service exactly as a delivery would.
        Robolectric.buildService(MyPushIntentService.class, delivery).create().startCommand(0, 1);

        // The notification may be posted asynchronously, so the test waits for one to appear.
        List<Notification> shown = PushTestSupport.awaitNotifications(app, 1);
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Title t-deliver", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Brief t-deliver", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent is the one the notification's PendingIntent would fire when tapped.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LogoActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.cyveto.coplay.PUSH", tap.getAction());
        PushData data = (PushData) tap.getSerializableExtra("data");
        assertEquals("2", data.getData().getId());

        // Creating LogoActivity with the tap intent is enough for it to start the next page.
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, tap).create().get();
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(AnchorDetailActivity.class.getName(), next.getComponent().getClassName());
        // The payload's string id "2" arrives as the long extra 2.
        assertEquals(2L, next.getLongExtra("type_anchor_id", 0));
    }

    @Test
    public void pushBroadcastNotifiesOffXiaomiRomsOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With mi_ui_rom set to "1", the receiver must not post anything.
        PrefsUtil.saveString(app, "mi_ui_rom", "1");
        Intent onMi = new Intent("com.cyveto.coplay.PUSH").putExtra("body",
                PushTestSupport.umengBody(PushTestSupport.custom("start", "t-mi", new JSONObject())));
        new PushReceiver().onReceive(app, onMi);
        // The wait gives any background handling time to post, so the empty list that follows
        // means nothing was posted.
        Thread.sleep(300);
        assertEquals(0, PushTestSupport.notifications(app).size());

        PrefsUtil.saveString(app, "mi_ui_rom", "0");
        Intent broadcast = new Intent("com.cyveto.coplay.PUSH").putExtra("body",
                PushTestSupport.umengBody(PushTestSupport.custom("start", "t-broadcast", new JSONObject())));
        // This time the receiver is reached by a real broadcast through the app rather than by
        // calling onReceive directly.
        app.sendBroadcast(broadcast);
        List<Notification> shown = PushTestSupport.awaitNotifications(app, 1);
        assertEquals(1, shown.size());
        assertNotNull(shown.get(0).contentIntent);
    }

    @Test
    public void pushWithAnIconShowsItAndKeepsItOnDisk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = BitmapCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The BitmapCache singleton is cleared by reflection, so the cache check below cannot pass
        // on a bitmap left by another test.
        instance.set(null, null);
        // The nanoTime suffix makes the icon URL new each run, so neither cache already holds it.
        String icon = "http://img.example/push-icon-" + System.nanoTime();
        JSONObject custom = new JSONObject(PushTestSupport.custom("start", "t-icon", new JSONObject())).put("icon", icon);
        Intent delivery = new Intent(app, MyPushIntentService.class).putExtra("body", PushTestSupport.umengBody(custom.toString()));
        Robolectric.buildService(MyPushIntentService.class, delivery).create().startCommand(0, 1);

        List<Notification> shown = PushTestSupport.awaitNotifications(app, 1);
        assertEquals(1, shown.size());
        // Style "2": the downloaded icon in the custom layout.
        assertEquals("2", shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("style"));
        assertNotNull(shown.get(0).contentView);
        // The bitmap stays in the memory cache after the notification is built.
        assertNotNull(BitmapCache.getInstance().getBitmap(icon, 100));
        // The disk copy is named by the MD5 of the URL in a thumb folder, which may sit under
        // either the internal or the external cache dir.
        String name = "thumb" + File.separator + Md5Utils.md5(icon);
        assertTrue(new File(app.getCacheDir(), name).isFile()
                || (app.getExternalCacheDir() != null && new File(app.getExternalCacheDir(), name).isFile()));
    }
}
