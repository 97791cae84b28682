/*
 * Pauses or resumes all downloads, with argument 2, when a storage volume is unmounted or mounted.
 * A command is only sent when the volume's path, taken from the broadcast's file URI, equals the
 * primary external storage path.
 */
package com.pelrorex.cyveto.dl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelrorex.cyveto.dl.util.DownloadCommands;
import com.pelrorex.cyveto.dl.util.DownloadLog;

public class SdcardChangeReceiver extends BroadcastReceiver {
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The path of the volume that changed, compared below with the primary external storage
		// path.
		String sdcard = getSdcardPath(intent);
		String currentSdcard = Environment
				.getExternalStorageDirectory().getAbsolutePath();

		DownloadLog.logDebug("SdcardChangeReceiver","下载内存卡情况 onReceive start---------------------------");
		DownloadLog.logDebug("SdcardChangeReceiver","下载内存卡情况 :收到存储卡变动消息 :" + intent.getAction() + "变动的存储卡是:" + sdcard);
		DownloadLog.logDebug("SdcardChangeReceiver","下载内存卡情况 onReceive 当前使用的存储卡：" +currentSdcard);
		
		// Only mount and unmount actions act; every other media action is only logged.
		if (android.content.Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			// Changes to volumes other than the primary external storage are ignored.
			if (sdcard.equals(currentSdcard)) {
				DownloadLog.logDebug("SdcardChangeReceiver","下载内存卡情况 :当前所用sdcard已插入，尝试恢复下载");
				DownloadCommands.resumeAll(context, 2);
			}
		} else if (android.content.Intent.ACTION_MEDIA_UNMOUNTED.equals(intent
				.getAction())) {
			if (sdcard.equals(currentSdcard)) {
				DownloadLog.logDebug("SdcardChangeReceiver","下载内存卡情况 :当前所用sdcard已卸载，暂停下载");
				DownloadCommands.pauseAll(context, 2);
			}
		}
	}

	private static String getSdcardPath(Intent intent) {
		String uri = intent.getDataString();

		if (uri != null) {
			try {
				uri = uri.split("file://")[1];
			} catch (Exception e) {
				e.printStackTrace();
				return "/";
			}
		}
		return uri;
	}
}
