/*
 * Handles the MiPush registration result: on a successful register command it stores the reg id
 * under "miui_id" and in PushState, then calls PushManager.reportToken to send it to the server.
 */
package com.cyveto.coplay.push;

import android.content.Context;

import com.cyveto.sports.common.util.PrefsUtil;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送注册结果：保存 reg id（上报 push token 与 IM 离线推送读取），然后上报.
 */
public class MiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == ErrorCode.SUCCESS) {
            // On a successful register command the first argument is the reg id.
            String regId = message.getCommandArguments().get(0);
            PrefsUtil.saveString(context.getApplicationContext(), "miui_id", regId);
            PushState.token = regId;
            PushManager.reportToken();
        }
    }
}
