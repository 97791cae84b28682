/*
 * On each connectivity broadcast, reads the active network's type and connected flag, compares
 * them with the pair saved from the previous broadcast, and saves the new pair. A change then maps
 * to DownloadCommands.pauseAll or resumeAll, always with argument 1. A connected Wi-Fi network
 * leads to a resume, while losing the network or ending up on mobile leads to a pause. A Wi-Fi to
 * Wi-Fi or mobile to Wi-Fi change that is not connected, and any other network type, leads to no
 * command.
 */
package com.pelrorex.cyveto.dl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrorex.cyveto.dl.prefs.NetworkStatePrefs;
import com.pelrorex.cyveto.dl.util.DownloadCommands;
import com.pelrorex.cyveto.dl.util.DownloadLog;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkStatePrefs networkStatePrefs = NetworkStatePrefs.getInstance(context);
        // These hold whatever the previous broadcast saved at step 407.
        int lastNetworkType = networkStatePrefs.getLastNetworkType();
        int lastNetworkStatus = networkStatePrefs.getLastNetworkStatus();
        DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 lastNetworkType:" + lastNetworkType + "lastNetworkStatus:"
                + lastNetworkStatus);

        int currentNetworkType;
        int currentNetworkStatus;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            currentNetworkType = networkInfo.getType();
            // Status is 1 only if that type's network is connected; an active Wi-Fi still
            // connecting yields type TYPE_WIFI with status 0.
            currentNetworkStatus = manager.getNetworkInfo(currentNetworkType).isConnected() ? 1 : 0;
        }else {
            // No active network is stored as -1 for both fields, which the checks below treat as
            // having no connection.
            currentNetworkType = -1;
            currentNetworkStatus = -1;
        }

        DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 currentNetworkType:" + currentNetworkType + "currentNetworkStatus:"
                + currentNetworkStatus);
        // Saved before any decision, so the next broadcast compares against this one even when
        // this call returns early.
        networkStatePrefs.setLastNetworkType(currentNetworkType);
        networkStatePrefs.setLastNetworkStatus(currentNetworkStatus);

        // Repeated broadcasts with an unchanged type and status issue no command.
        if (lastNetworkType == currentNetworkType && lastNetworkStatus == currentNetworkStatus) {
            DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :网络情况未发生变化");
            return;
        }

        // Coming from no network, only a connected Wi-Fi resumes; a connected mobile network or
        // anything else pauses.
        if (lastNetworkType == -1) {
            if (currentNetworkType == ConnectivityManager.TYPE_WIFI && currentNetworkStatus == 1) {
                DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :之前没有网络连接，现在切换到无线");
                DownloadCommands.resumeAll(context, 1);
                return;
            } else if (currentNetworkType == ConnectivityManager.TYPE_MOBILE && currentNetworkStatus == 1) {
                DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :之前没有网络连接，现在切换到3G");
                DownloadCommands.pauseAll(context, 1);
                return;
            } else {
                DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :之前没有网络连接，现在仍无网络");
                DownloadCommands.pauseAll(context, 1);
                return;
            }
        }

        // Types other than Wi-Fi and mobile, such as ethernet, match no branch of this chain and
        // issue no command.
        if (currentNetworkType == -1) {
            DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :现在无网络");
            DownloadCommands.pauseAll(context, 1);
        } else if (lastNetworkType == ConnectivityManager.TYPE_WIFI && currentNetworkType == ConnectivityManager.TYPE_MOBILE) { // 无线切换到3G
            DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :无线连接切换为3G");
            DownloadCommands.pauseAll(context, 1);
        } else if (lastNetworkType == ConnectivityManager.TYPE_WIFI && currentNetworkType == ConnectivityManager.TYPE_WIFI) {
            if (currentNetworkStatus == 1) {
                DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :无线网络已恢复");
                DownloadCommands.resumeAll(context, 1);
            } else {
                DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :无线连接断开了");
                DownloadCommands.pauseAll(context, 1);
            }
        } else if (lastNetworkType == ConnectivityManager.TYPE_MOBILE && currentNetworkType == ConnectivityManager.TYPE_WIFI) {
            DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :3G切换为无线网络");
            if (currentNetworkStatus == 1) {
                DownloadCommands.resumeAll(context, 1);
            }
        } else if (lastNetworkType == ConnectivityManager.TYPE_MOBILE && currentNetworkType == ConnectivityManager.TYPE_MOBILE) {
            if (currentNetworkStatus == 1) {
                DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :3G网络已恢复");
                DownloadCommands.pauseAll(context, 1);
            } else {
                DownloadLog.logDebug("NetworkChangeReceiver", "下载网络情况 :3G连接断开了");
                DownloadCommands.pauseAll(context, 1);
            }
        }

    }
}
