/*
 * Stand-in for Huawei push's PushManager: requestToken makes this install's push token (kept in
 * the stand-in's own preferences) and starts the token-server query of b.b.a, which finds no
 * server here.
 */
package com.huawei.android.pushagent;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.android.pushagent.b.b.a;

import java.util.UUID;

public class PushManager {

    public static void requestToken(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("hwpush_standin", Context.MODE_PRIVATE);
        if (prefs.getString("token", null) == null) {
            prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        a.query(context);
    }
}
