/*
 * Handles broadcasts whose action is com.cyveto.coplay.PUSH. It reads the body extra as a JSON
 * push message and forwards its custom payload to PushNotifier under the channel label ym.
 * Broadcasts are ignored when the PrefsUtil ROM check returns true.
 */
package com.cyveto.coplay.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.PrefsUtil;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null
                && !PrefsUtil.isXiaomiRom(context.getApplicationContext())
                && TextUtils.equals(intent.getAction(), "com.cyveto.coplay.PUSH")) {

            try {
                String message = intent.getStringExtra("body");
                LogUtils.error("PushReceiver", " onReceive() message = " + message);
                UMessage uMessage = new UMessage(new JSONObject(message));
                PushNotifier.getInstance().showPushNotification(context, uMessage.custom, "ym");
            } catch (JSONException e) {
                // Malformed JSON is only logged, and no notification is shown.
                e.printStackTrace();
            }
        }
    }

}
