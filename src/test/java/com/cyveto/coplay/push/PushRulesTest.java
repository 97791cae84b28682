/*
 * Checks PushManager's handling of the app's push payloads and PushNotifier's deduplication. parse
 * wraps an extra object in a full payload built by PushTestSupport.custom and hands it to
 * parsePushData. routed passes the parsed data to routePush from a freshly created activity and
 * returns the intent that activity started. The notification test calls the notifier directly and
 * counts only push notifications.
 */
package com.cyveto.coplay.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.bean.NaviItem;
import com.cyveto.coplay.bean.PushData;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.home.ChannelDetailActivity;
import com.cyveto.coplay.home.MainActivity;
import com.cyveto.coplay.web.WebViewItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push data validity (parsePushData, isInValid), routing by type, and one notification per task. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    /**
     * The task id is derived from the type, so "user" yields task_id "t-user" and title "Title
     * t-user".
     */
    private static PushData parse(String type, JSONObject extra) throws Exception {
        return PushManager.parsePushData(PushTestSupport.custom(type, "t-" + type, extra));
    }

    /** Routes as LogoActivity does, from an activity. */
    private static Intent routed(PushData data) {
        // The activity is only created, not resumed, which is enough for routePush to start an
        // activity that its shadow records.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        PushManager.routePush(activity, data);
        // Returns and consumes the next started intent; it returns null when routing started
        // nothing, and the callers would then throw.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void validity() throws Exception {
        // Input that is not JSON yields null instead of an exception.
        assertNull(PushManager.parsePushData("not json"));
        // A payload without a title is rejected at parse time, as is one without an extra on the
        // next line.
        assertNull(PushManager.parsePushData(new JSONObject().put("type", "user").put("extra", new JSONObject()).toString()));
        assertNull(PushManager.parsePushData(new JSONObject().put("type", "user").put("title", "t").toString()));
        // A channel extra holding only an id is rejected at parse, while the fuller channel extra
        // used in routing is accepted.
        assertNull(parse("channel", new JSONObject().put("id", "3")));
        // A non-numeric user id and an activity without a url still parse but are flagged invalid.
        assertTrue(parse("user", new JSONObject().put("id", "x9")).isInValid());
        assertTrue(parse("activity", new JSONObject()).isInValid());
        assertFalse(parse("user", new JSONObject().put("id", "9")).isInValid());
        assertFalse(parse("start", new JSONObject()).isInValid());
        // A payload with only type, title and extra, with no brief or task_id, still parses and
        // keeps its title.
        PushData titleOnly = PushManager.parsePushData(new JSONObject().put("type", "start").put("title", "t")
                .put("extra", new JSONObject()).toString());
        assertEquals("t", titleOnly.getTitle());
    }

    @Test
    public void routing() throws Exception {
        Intent web = routed(parse("activity", new JSONObject().put("url", "https://app.example/app/coupon_rule.html")));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://app.example/app/coupon_rule.html", ((WebViewItem) web.getSerializableExtra("webview_item")).getUrl());

        // The id arrives as the string "3" and is passed on as the long 3; the default 0 would
        // show that the extra was missing.
        Intent user = routed(parse("user", new JSONObject().put("id", "3")));
        assertEquals(AnchorDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(3L, user.getLongExtra("type_anchor_id", 0));

        // The channel extra becomes a NaviItem whose type is "channel" and whose string id "4"
        // becomes the long 4.
        Intent channel = routed(parse("channel", new JSONObject().put("id", "4").put("masks", "m1").put("name", "Games")
                .put("skill_id", 7).put("style", 2).put("stype", "grid")));
        assertEquals(ChannelDetailActivity.class.getName(), channel.getComponent().getClassName());
        NaviItem navi = (NaviItem) channel.getSerializableExtra("type_navi");
        assertEquals("channel", navi.getType());
        assertEquals("m1", navi.getMasks());
        assertEquals("Games", navi.getName());
        assertEquals(4L, navi.getId());

        // Both "start" and an unknown type fall back to MainActivity.
        assertEquals(MainActivity.class.getName(), routed(parse("start", new JSONObject())).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), routed(parse("other", new JSONObject())).getComponent().getClassName());
    }

    @Test
    public void oneNotificationPerTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String custom = PushTestSupport.custom("start", "t-once", new JSONObject());
        // The first showing is awaited, because the notifier builds notifications on a background
        // executor.
        PushNotifier.getInstance().showPushNotification(app, custom, "ym");
        PushTestSupport.awaitNotifications(app, 1);
        // Showing the same payload again must add nothing, nor must a bare payload without task
        // id, title or extra.
        PushNotifier.getInstance().showPushNotification(app, custom, "ym");
        PushNotifier.getInstance().showPushNotification(app, "{\"type\":\"start\"}", "ym");
        // There is no new count to wait for, so a fixed pause gives the executor time to post any
        // extra notification before the count is checked.
        Thread.sleep(300);
        assertEquals(1, PushTestSupport.notifications(app).size());
    }
}
