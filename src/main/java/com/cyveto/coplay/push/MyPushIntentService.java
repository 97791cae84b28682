/*
 * Receives push messages in the push SDK's service, parses the body extra as JSON and forwards the
 * custom payload to PushNotifier under the channel label ym.
 */
package com.cyveto.coplay.push;

import android.content.Context;
import android.content.Intent;

import com.cyveto.sports.common.util.LogUtils;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {


    private static final String TAG = MyPushIntentService.class.getName();

    @Override
    public void onMessage(Context context, Intent intent) {


        try {
            String message = intent.getStringExtra("body");
            LogUtils.error("Push", " onMessage() message = " + message);
            UMessage uMessage = new UMessage(new JSONObject(message));
            PushNotifier.getInstance().showPushNotification(context, uMessage.custom, "ym");
        } catch (Exception e) {
            // Any parse or notifier failure is logged by its message only, and the push is
            // dropped.
            LogUtils.error(TAG, e.getMessage());

        }
    }
}
