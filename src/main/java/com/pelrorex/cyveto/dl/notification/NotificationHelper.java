/*
 * Keeps one download notification per item, keyed by an id made from the item's url and save path,
 * and rewrites its custom RemoteViews as the download changes state. showDownloading builds the
 * notification and stores it in the map. updateProgress, showPaused, showFailed and showComplete
 * act only on a notification already stored there, so showDownloading must come first for each
 * item. Clicks are wired to PendingIntents that reach the DownloadManager class through
 * PendingIntent.getService, carrying the item and a command number. From API 11 they sit on the
 * retry text and cancel views, and below that on the whole notification. The helper is a lazily
 * made singleton.
 */
package com.pelrorex.cyveto.dl.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrorex.cyveto.dl.R;
import com.pelrorex.cyveto.dl.domain.DownloadItem;
import com.pelrorex.cyveto.dl.manager.DownloadManager;

import java.util.HashMap;

/**
 * 下载进度条提示管理助手
 */

public final class NotificationHelper {
	/**
	 * Used for strings, the package name and resources, and as the PendingIntent context.
	 */
	private Context context;

	private static NotificationHelper instance = null;

	/**
	 * Keyed by notification id; the update methods fetch and mutate the stored object, so view
	 * changes carry over from one state to the next.
	 */
	private HashMap<Integer, Notification> notifications;

	private static NotificationManager manager;

	private NotificationHelper(Context context) {
		this.context = context;
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = new HashMap<Integer, Notification>();
	}

	/**
	 * Lazily creates the single helper under the class lock; the context argument matters only on
	 * the first call.
	 */
	public static synchronized NotificationHelper getInstance(Context context) {
		if (null == instance) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	/**
	 * Builds a fresh notification on every call, so calling it again for an item replaces the
	 * stored one and resets its view to the downloading text.
	 */
	public final void showDownloading(DownloadItem downloadItem) {
		if (downloadItem == null) {
			return;
		}
		Notification notification = buildNotification(downloadItem);
		notification.icon = R.drawable.lib_notification_start_download;

		// These flags are added to those the builder set, so the in-progress notification cannot
		// be swiped away; API 11 and up uses the ongoing flag, older versions the no-clear flag.
		if (Build.VERSION.SDK_INT >= 11) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		} else {
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}

		if (Build.VERSION.SDK_INT >= 11) {
			notification.contentView.setOnClickPendingIntent(
					R.id.notification_retry_text,
					buildPendingIntent(downloadItem,
							NOTIFICATION_REPONSE_PAUSE));
		} else {
			// Clicking on the notification will pause the notification
			notification.contentIntent = buildPendingIntent(downloadItem,
					NOTIFICATION_REPONSE_PAUSE);
		}
		// Stored before notify, so later state changes still find it if notify throws.
		int notificationId = buildNotificationId(downloadItem);
		notifications.put(notificationId, notification);
		// Failures from notify are printed and swallowed so the caller carries on.
		try {
			manager.notify(notificationId, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showComplete(DownloadItem downloadItem) {
		if (downloadItem == null) {
			return;
		}
		if (notifications != null) {
			int notificationId = buildNotificationId(downloadItem);
			Notification notification = notifications.get(notificationId);
			if (notification == null || notification.contentView == null) {
				return;
			}
			// Flags are cleared before FLAG_AUTO_CANCEL is set, dropping the ongoing or no-clear
			// flag so the finished notification can be dismissed.
			notification.flags = 0;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.contentView.setViewVisibility(
					R.id.notification_progress_bar, View.GONE);
			notification.contentView.setViewVisibility(
					R.id.notification_retry_text, View.VISIBLE);

			// The install hint appears only when savePath contains ".apk" or ".APK" anywhere;
			// "/sd/x.apk" gets it, while "/sd/x.Apk" or "/sd/x.zip" leave the text empty.
			String text = "";
			if (downloadItem.savePath.contains(".apk")
					|| downloadItem.savePath.contains(".APK")) {
				text = context
						.getString(R.string.notification_download_click_install);
			}
			notification.contentView.setTextViewText(
					R.id.notification_retry_text, text);

			notification.contentView.setTextViewText(R.id.notification_title_text,
					downloadItem.title
							+ context
									.getString(R.string.notification_download_complete));

			// Add onclick listener to the download complete view
			if (Build.VERSION.SDK_INT >= 11) {
				notification.contentView.setOnClickPendingIntent(R.id.notification_retry_text,
						buildPendingIntent(downloadItem, NOTIFICATION_REPONSE_COMPLETE));
			} else {
				notification.contentIntent = buildPendingIntent(
						downloadItem, NOTIFICATION_REPONSE_COMPLETE);
			}
			try {
				manager.notify(notificationId, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifications.put(notificationId, notification);
		}
	}

	public final void showFailed(DownloadItem downloadItem) {
		if (downloadItem == null) {
			return;
		}

		if (notifications != null) {
			int notificationId = buildNotificationId(downloadItem);
			Notification notification = notifications.get(notificationId);
			if (notification == null || notification.contentView == null) {
				return;
			}

			// Unlike showComplete and showPaused, this leaves the progress bar's visibility as it
			// was.
			notification.contentView.setTextViewText(
					R.id.notification_retry_text,
					context.getString(R.string.notification_download_retry_text));
			// Show the cancel view(button), when fail to download
			notification.contentView
					.setViewVisibility(R.id.notification_cancel, View.VISIBLE);

			notification.contentView.setTextViewText(R.id.notification_title_text,
							downloadItem.title
									+ context
											.getString(R.string.notification_download_fail));

			// Add fail click action
			if (Build.VERSION.SDK_INT >= 11) {
				// Add the retry/cancel view(button), when fail to download
				notification.contentView.setViewVisibility(R.id.notification_cancel, View.VISIBLE);
				// On API 11 and up the retry text retries and the cancel view cancels, each
				// through its own PendingIntent.
				notification.contentView.setOnClickPendingIntent(R.id.notification_retry_text,
						buildPendingIntent(downloadItem,
								NOTIFICATION_REPONSE_RETRY));
				notification.contentView.setOnClickPendingIntent(
						R.id.notification_cancel,
						buildPendingIntent(downloadItem,
								NOTIFICATION_REPONSE_CANCEL));
			} else {
				// The cancel view made visible above is hidden again, since below API 11 only the
				// whole-notification click is wired.
				notification.contentView.setViewVisibility(R.id.notification_cancel, View.GONE);
				// Clicking on the notification will retry the downloading
				notification.contentIntent = buildPendingIntent(
						downloadItem, NOTIFICATION_REPONSE_RETRY);
			}
			try {
				manager.notify(notificationId, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifications.put(notificationId, notification);
		}
	}

	public final void showPaused(DownloadItem downloadItem) {
		if (downloadItem == null) {
			return;
		}
		if (notifications != null) {
			int notificationId = buildNotificationId(downloadItem);
			Notification notification = notifications.get(notificationId);
			if (notification == null || notification.contentView == null) {
				return;
			}

			// Hidden here; the next updateProgress builds a new view that shows the bar again.
			notification.contentView.setViewVisibility(
					R.id.notification_progress_bar, View.GONE);

			// Retry
			notification.contentView.setViewVisibility(R.id.notification_retry_text,
					View.VISIBLE);

			notification.contentView
					.setTextViewText(R.id.notification_retry_text,
							context.getString(R.string.notification_download_click_resume));

			notification.contentView.setTextViewText(R.id.notification_title_text,
							downloadItem.title + context.getString(R.string.notification_download_pause));
			// Add pause click action
			if (Build.VERSION.SDK_INT >= 11) {
				notification.contentView.setViewVisibility(R.id.notification_cancel, View.VISIBLE);
				notification.contentView.setOnClickPendingIntent(
						R.id.notification_cancel,
						buildPendingIntent(downloadItem,
								NOTIFICATION_REPONSE_CANCEL));
				// Resume
				notification.contentView.setOnClickPendingIntent(
						R.id.notification_retry_text,
						buildPendingIntent(downloadItem,
								NOTIFICATION_REPONSE_RETRY));
			} else {
				// Clicking on the notification will resume the downloading
				notification.contentIntent = buildPendingIntent(
						downloadItem, NOTIFICATION_REPONSE_RETRY);
			}
			try {
				manager.notify(notificationId, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
			notifications.put(notificationId, notification);
		}
	}

	/**
	 * manager is set only by the constructor, so getInstance must have run first; the stored
	 * Notification stays in the map, and a later show call can post it again.
	 */
	public static void cancel(DownloadItem downloadItem) {
		int notificationId = buildNotificationId(downloadItem);
		manager.cancel(notificationId);
	}

	public final void updateProgress(DownloadItem downloadItem) {
		if (downloadItem == null) {
			return;
		}
		if (notifications != null) {
			int notificationId = buildNotificationId(downloadItem);
			Notification notification = notifications.get(notificationId);
			// Plugin items get no progress updates, and items without a stored notification are
			// skipped.
			if (notification == null || downloadItem.isPlugin) {
				return;
			}
			// A fresh RemoteViews replaces whatever a completed, failed or paused view had set.
			// Cancel is hidden again, and on API 11 and above the pause click action is set anew.
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.lib_layout_notification);
			contentView.setTextViewText(R.id.notification_title_text, context.getString(R.string.notification_downloading) + downloadItem.title);
			contentView.setImageViewResource(R.id.notification_appIcon, R.drawable.lib_notification_default_icon);

			contentView.setViewVisibility(R.id.notification_progress_bar, View.VISIBLE);
			contentView.setViewVisibility(R.id.notification_cancel, View.GONE);
			// Both sizes are narrowed to int for the bar; for example 5,000,000 of 20,000,000
			// bytes draws a quarter-full bar.
			contentView.setProgressBar(R.id.notification_progress_bar, (int)downloadItem.totalSize, (int)downloadItem.downloadedSize, false);
			contentView.setTextViewText(R.id.notification_retry_text, context.getString(R.string.notification_download_click_pause));
			// Below API 11 the new view gets no click action; the contentIntent set earlier stays
			// on the notification.
			if (Build.VERSION.SDK_INT >= 11) {
				contentView.setOnClickPendingIntent(R.id.notification_retry_text,
						buildPendingIntent(downloadItem, NOTIFICATION_REPONSE_PAUSE));
			}
			// Replacing the stored object's view means later show calls edit this new view.
			notification.contentView = contentView;

			try {
				manager.notify(notificationId, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Command values carried in the download_command extra; each also offsets the PendingIntent
	 * request code, so all must stay between 0 and 7 for codes to differ per command.
	 */
	private final static int NOTIFICATION_REPONSE_COMPLETE = 6;

	private final static int NOTIFICATION_REPONSE_RETRY = 1;

	private final static int NOTIFICATION_REPONSE_CANCEL = 3;

	private final static int NOTIFICATION_REPONSE_PAUSE = 2;

	/**
	 * The id is built from the hash codes of the url and the savePath. Items whose combined hashes
	 * match share one notification and map entry. A null url or savePath is caught and
	 * yields 0.
	 */
	private static int buildNotificationId(final DownloadItem item) {
		int notificationId = 0;
		try {
			// The product and sum run in int arithmetic, wrapping on overflow, before widening to
			// long, so the string round trip always parses; url hash 10 and path hash 5 give 315,
			// and Math.abs maps a sum of -315 to the same id.
			long notificationIdLong = 31 * item.url.hashCode()
					+ item.savePath.hashCode();
			String notifyId = String.valueOf(notificationIdLong);
			notificationId = Integer.parseInt(notifyId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Math.abs(notificationId);
	}

	private Notification buildNotification(final DownloadItem downloadItem) {
		Notification notification = null;
		if (context == null) {
			return notification;
		}
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		Bitmap iconResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.lib_notification_default_icon);
		// Auto-cancel and not ongoing here; showDownloading then adds an ongoing or no-clear flag
		// on the built object.
		mBuilder.setContentTitle(context.getString(R.string.notification_downloading)  + downloadItem.title)
				.setContentText(context.getString(R.string.notification_download_click_pause))
				.setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setAutoCancel(true)
				.setOngoing(false)
				.setLargeIcon(iconResource);

		mBuilder.setSmallIcon(R.drawable.lib_notification_start_download);
		// The show methods fill this layout's views, so the notification carries it as its view.
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.lib_layout_notification);
		contentView.setTextViewText(R.id.notification_title_text, context.getString(R.string.notification_downloading) + downloadItem.title);
		contentView.setTextViewText(R.id.notification_retry_text, context.getString(R.string.notification_download_click_pause));
		mBuilder.setContent(contentView);

		notification = mBuilder.build();
		return notification;
	}

	private PendingIntent buildPendingIntent(
			final DownloadItem downloadItem, int reponse) {
		// The item travels as a Serializable extra beside the command number in one Bundle.
		Intent intent = new Intent(context, DownloadManager.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("downloadItem", downloadItem);
		bundle.putInt("download_command", reponse);
		intent.putExtras(bundle);
		// The request code is the id times eight plus the command, so each command gets its own
		// PendingIntent. For id 300 these are retry 2401, pause 2402, cancel 2403 and complete 2406.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		PendingIntent contentIntent = PendingIntent.getService(context, buildNotificationId(downloadItem) * 8 + reponse, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return contentIntent;
	}
}
