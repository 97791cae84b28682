/*
 * Builds intents aimed at DownloadManager and starts the service with them, one method per
 * command. Each method packs a download_command code and either a DownloadItem or a pause reason
 * into a Bundle, and onStartCommand reads those same keys back. startService creates the service
 * first if it is not running.
 */
package com.pelrorex.cyveto.dl.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrorex.cyveto.dl.domain.DownloadItem;
import com.pelrorex.cyveto.dl.manager.DownloadManager;

/**
 * 指令工具。
 */
public final class DownloadCommands {

    public static void pauseDownload(Context appContext, DownloadItem item) {
        Intent command = new Intent(appContext, DownloadManager.class);
        Bundle itemBundle = new Bundle();
        itemBundle.putSerializable("downloadItem", item);
        itemBundle.putInt("download_command", 2);
        command.putExtras(itemBundle);
        appContext.startService(command);
    }

    /**
     * The service deletes both savePath and savePath + ".tmp" and resets the item to state 0.
     */
    public static void deleteDownload(Context appContext, DownloadItem item) {
        Intent command = new Intent(appContext, DownloadManager.class);
        Bundle itemBundle = new Bundle();
        itemBundle.putSerializable("downloadItem", item);
        itemBundle.putInt("download_command", 3);
        command.putExtras(itemBundle);
        appContext.startService(command);
    }

    /**
     * The reason is stored on each paused item. resumeAll resumes items with a matching reason, or
     * every paused item when given 4, and only while Wi-Fi is connected.
     */
    public static void pauseAll(Context appContext, int reason) {
        Intent command = new Intent(appContext, DownloadManager.class);
        Bundle itemBundle = new Bundle();
        itemBundle.putInt("reason", reason);
        itemBundle.putInt("download_command", 4);
        command.putExtras(itemBundle);
        appContext.startService(command);
    }

    public static void resumeAll(Context appContext, int reason) {
        Intent command = new Intent(appContext, DownloadManager.class);
        Bundle itemBundle = new Bundle();
        itemBundle.putInt("reason", reason);
        itemBundle.putInt("download_command", 5);
        command.putExtras(itemBundle);
        appContext.startService(command);
    }

}
