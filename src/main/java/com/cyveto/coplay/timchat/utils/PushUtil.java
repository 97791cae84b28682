package com.cyveto.coplay.timchat.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cyveto.coplay.App;
import com.cyveto.coplay.R;
import com.cyveto.coplay.timchat.model.ChatMessage;
import com.cyveto.coplay.timchat.model.MessageFactory;
import com.cyveto.coplay.timchat.model.ProfileCache;
import com.cyveto.coplay.timchat.ui.LogoActivity;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a notification for each new message from someone else, except in the chat on screen. Tapping it
 * opens LogoActivity with the IMCHAT action, which leads to the chat tab.
 */
public final class PushUtil implements Observer {
    private static final String CHANNEL_ID = "chat";
    private static PushUtil instance;
    /**
     * The peer of the chat on screen, null when none.
     */
    private static String chattingIdentify;

    private PushUtil() {
    }

    /**
     * Starts listening once, after the IM login.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new PushUtil();
            MessageEvent.getInstance().addObserver(instance);
        }
    }

    public static void setChattingIdentify(String identify) {
        chattingIdentify = identify;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof TIMMessage)) {
            return;
        }
        TIMMessage message = (TIMMessage) data;
        if (message.isSelf() || message.getConversation() == null) {
            return;
        }
        String peer = message.getConversation().getPeer();
        ChatMessage chatMessage = MessageFactory.getMessage(message);
        if (chatMessage == null || TextUtils.equals(peer, chattingIdentify)) {
            return;
        }
        showNotification(peer, chatMessage.getSummary());
    }

    private void showNotification(String peer, String content) {
        Context context = App.getContext();
        String title;
        if (ChatUtils.isOrderIdentifier(peer)) {
            title = context.getString(R.string.msg_order);
        } else if (ChatUtils.isCustomerIdentifier(peer)) {
            title = context.getString(R.string.msg_customer);
        } else {
            TIMUserProfile profile = ProfileCache.getInstance().getProfile(peer);
            title = profile != null ? profile.getNickName() : context.getString(R.string.app_name);
        }
        Intent intent = new Intent(context, LogoActivity.class);
        intent.setAction("com.cyveto.coplay.IMCHAT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.chat_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.msg_customer)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(peer.hashCode(), notification);
    }
}
