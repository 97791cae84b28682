package com.cyveto.coplay.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Push messages as the push services deliver them, and the notifications they make. */
final class PushTestSupport {

    /** The app's own payload (UMessage.custom). */
    static String custom(String type, String taskId, JSONObject extra) throws JSONException {
        return new JSONObject().put("type", type).put("title", "Title " + taskId).put("brief", "Brief " + taskId)
                .put("task_id", taskId).put("extra", extra).toString();
    }

    /** A message as the Umeng push service hands it over (intent extra "body"). */
    static String umengBody(String custom) throws JSONException {
        return new JSONObject().put("msg_id", "uu" + System.nanoTime()).put("display_type", "custom")
                .put("body", new JSONObject().put("custom", custom)).toString();
    }

    /** The push notifications shown (their tap opens LogoActivity with the PUSH action); chat ones are left out. */
    static List<Notification> notifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> push = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.contentIntent != null
                    && "com.cyveto.coplay.PUSH".equals(shadowOf(n.contentIntent).getSavedIntent().getAction())) {
                push.add(n);
            }
        }
        return push;
    }

    /** PushNotifier builds notifications on a background executor: waits for count of them. */
    static List<Notification> awaitNotifications(Context context, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (notifications(context).size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return notifications(context);
    }
}
