/*
 * Turns push payload strings into system notifications. showPushNotification hands each non-empty
 * message to a background task. That task parses the message with PushManager.parsePushData, skips
 * task ids already shown in this process and tries to fetch the payload icon through BitmapCache.
 * It then builds either a custom-layout notification with the fetched image or a standard one with
 * the bundled large icon. Tapping the notification opens LogoActivity with the parsed data, the
 * chosen style and the channel label as extras. One shared instance holds the shown-id set and the
 * cached NotificationManager.
 */
package com.cyveto.coplay.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.PushData;
import com.cyveto.coplay.timchat.ui.LogoActivity;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.LogUtils;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * 推送通知栏信息显示工具类
 */
public final class PushNotifier {

    private static PushNotifier instance;
    /**
     * Holds task ids already notified. Tasks run in parallel, so every access is synchronized on
     * this set. This class never removes entries, so a repeated id is ignored for the life of the
     * process.
     */
    private Set<String> shownTaskIds = new HashSet<>();
    /**
     * Fetched on the first notification and reused afterwards.
     */
    private NotificationManager notificationManager;

    private PushNotifier() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized PushNotifier getInstance() {
        if (instance == null) {
            instance = new PushNotifier();
        }
        return instance;
    }

    /**
     * Returns at once for an empty message; otherwise all the work, including any icon download,
     * runs off the calling thread.
     */
    public final void showPushNotification(Context context, final String message, final String pushWay) {
        if (TextUtils.isEmpty(message)) return;
        LogUtils.debug("NotificationUtils", "showPushNotification() pushWay=" + pushWay
                + ",message=" + message);
        try {
            // Passing the application context means the task does not hold on to the caller's
            // context.
            NotificationTask task = new NotificationTask(context.getApplicationContext(), message, pushWay);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // On API 11 and up each call gets its own cached pool, so notifications are built
                // in parallel instead of queuing behind the default serial executor.
                task.executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                task.execute();
            }
        } catch (NoClassDefFoundError e) {
            // A missing class is only logged, and no notification is posted.
            e.printStackTrace();
        }
    }

    private final class NotificationTask extends AsyncTask<Void, Void, Void> {
        Context context;
        String message;
        String pushWay;

        public NotificationTask(Context context, String message, String pushWay) {
            this.context = context;
            this.message = message;
            this.pushWay = pushWay;
        }

        @Override
        protected final Void doInBackground(Void... params) {
            return showNotification();
        }

        /**
         * Always returns null; every failure, including a null parse result, simply ends without a
         * notification.
         */
        private Void showNotification() {
            try {
                LogUtils.debug("NotificationUtils", "get push message");
                try {
                    PushData pushData = PushManager.parsePushData(message);
                    if (pushData != null) {
                        String taskId = pushData.getTask_id();
                        boolean taskExists = false;
                        // The check and the add happen under one lock, so two tasks with the same
                        // id cannot both pass.
                        synchronized (shownTaskIds) {
                            if (shownTaskIds.contains(taskId)) {
                                taskExists = true;
                            } else {
                                shownTaskIds.add(taskId);
                            }
                        }
                        if (!taskExists) {
                            Notification notification = null;
                            // Style 2 means a downloaded icon and style 3 the bundled icon; each
                            // path below replaces this initial 1 before the switch.
                            String style = "1";
                            Bitmap bitmap = null;
                            // OPPO R9m 不加载网络图标
                            if (!TextUtils.isEmpty(pushData.getIcon()) && !"OPPO R9m".equals(Build.MODEL)) {
                                bitmap = BitmapCache.getInstance().getBitmap(pushData.getIcon(), DisplayUtil.dpToPx(context, 100.0F));
                                if (bitmap != null) {
                                    style = "2";
                                }
                            }
                            // A missing or failed download falls back to the bundled large icon
                            // and style 3.
                            if (bitmap == null) {
                                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification_large);
                                style = "3";
                            }
                            Intent intent = new Intent(context, LogoActivity.class);
                            // Starts LogoActivity in a new task. If the activity is already
                            // running, the activities above it are cleared and that instance is
                            // reused instead of stacking a copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setAction("com.cyveto.coplay.PUSH");
                            intent.putExtra("data", pushData);
                            intent.putExtra("style", style);
                            intent.putExtra("way", pushWay);
                            String contentTitle = pushData.getTitle();
                            String contentText = pushData.getBrief();
                            String alert = pushData.getTitle();
                            Random rn = new Random();
                            // A random value in 0 to 99999 serves as both the PendingIntent
                            // request code and the notification id, so each push gets its own
                            // entry and its own extras; equal draws replace the earlier one.
                            int tag = rn.nextInt(100000);
                            if (notificationManager == null) {
                                notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                            }
                            // FLAG_ONE_SHOT lets the intent fire only once, and
                            // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent
                            // that has the same request code.
                            PendingIntent push = PendingIntent
                                    .getActivity(
                                            context,
                                            tag,
                                            intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                                    | PendingIntent.FLAG_ONE_SHOT);
                            // Style 2 shows the downloaded image, title and brief in a custom
                            // RemoteViews layout. Style 3 uses the standard layout, with the
                            // bundled icon as the large icon and default vibration.
                            switch (style) {
                                case "2":// 网络图标，自定义布局通知栏
                                    if (context != null) {
                                        if (push != null) {
                                            NotificationCompat.Builder ntfBuild = new NotificationCompat.Builder(
                                                    context);
                                            ntfBuild.setContentTitle(contentTitle)
                                                    .setContentText(contentText)
                                                    .setContentIntent(push).setTicker(alert)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setPriority(Notification.PRIORITY_DEFAULT)
                                                    .setAutoCancel(true).setOngoing(false);
                                            // API 21 and up use the dedicated small icon; older
                                            // releases use the launcher icon.
                                            ntfBuild.setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.icon_notification_small : R.mipmap.ic_launcher);
                                            RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notification_small_pic);
                                            smallView.setImageViewBitmap(R.id.notification_image, bitmap);
                                            smallView.setTextViewText(R.id.notification_text, contentTitle);
                                            smallView.setTextViewText(R.id.notification_desc, contentText);
                                            ntfBuild.setContent(smallView);
                                            notification = ntfBuild.build();
                                        }
                                    }
                                    break;
                                case "3":// 默认大图标通知栏
                                    if (context != null) {
                                        if (push != null) {
                                            NotificationCompat.Builder ntfBuild = new NotificationCompat.Builder(
                                                    context);
                                            ntfBuild.setContentTitle(contentTitle)
                                                    .setContentText(contentText)
                                                    .setContentIntent(push).setTicker(alert)
                                                    .setWhen(System.currentTimeMillis())
                                                    .setPriority(Notification.PRIORITY_DEFAULT)
                                                    .setAutoCancel(true).setOngoing(false).setLargeIcon(bitmap);
                                            if (context != null) {
                                                ntfBuild.setDefaults(Notification.DEFAULT_VIBRATE);
                                            }
                                            ntfBuild.setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.icon_notification_small : R.mipmap.ic_launcher);
                                            notification = ntfBuild.build();
                                        }
                                    }
                                    break;
                            }
                            // notification is null when no builder ran, for example with a null
                            // PendingIntent, and then nothing is posted.
                            if (notification != null) {
                                notificationManager.notify(tag, notification);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
