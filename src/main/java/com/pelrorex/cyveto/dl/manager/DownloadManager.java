/*
 * Runs downloads inside an Android service. Commands arrive either as intents whose extras carry a
 * download_command code, or through direct calls made by a client bound with LocalBinder, and most
 * work is posted to a Handler on the main looper. Each item moves between allItems, pendingItems
 * and activeItems, while DownloadTask objects do the transfer. startTask caps running items at
 * maxConcurrent and queues the rest as waiting (state 4). Task callbacks update the item,
 * broadcast it on the progress action, notify ItemCallback listeners and, after a finish or an
 * error, start the next pending item. A message with what 2001 recurs every second; it copies task
 * progress into downloading items, and on every fifth tick it also tries to start a pending item.
 */
package com.pelrorex.cyveto.dl.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelrorex.cyveto.dl.domain.DownloadItem;
import com.pelrorex.cyveto.dl.notification.NotificationHelper;
import com.pelrorex.cyveto.dl.task.DownloadTask;
import com.pelrorex.cyveto.dl.task.DownloadTaskImpl;
import com.pelrorex.cyveto.dl.task.TaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.pelrorex.cyveto.dl.util.DownloadLog.logDebug;

/**
 * 下载管理器。
 * 下载状态: 0 初始, 1 暂停, 2 下载中, 3 完成, 4 等待, 5 出错
 */
public class DownloadManager extends Service implements Handler.Callback, TaskListener, DownloadCallback {

    //最大并发数
    private int maxConcurrent = 3;

    /**
     * Every item the service tracks. An item leaves this list only when its task finishes or when
     * it is deleted, so a paused or failed item stays here and can be resumed.
     */
    List<DownloadItem> allItems; // 下载列表
    private Handler handler; // 主handler
    /**
     * Items in state 4 waiting for a free slot; startPendingDownloads always takes the head, index
     * 0.
     */
    List<DownloadItem> pendingItems; // 等待列表
    /**
     * Items counted against maxConcurrent; startTask refuses to run another item once this reaches
     * the cap.
     */
    List<DownloadItem> activeItems; // 活动列表
    /**
     * One task per item, matched by equals, so a restarted item reuses its old task; only
     * onTaskFinish removes entries.
     */
    List<DownloadTask> tasks; // 所有任务
    List<ItemCallback> listeners; // 下载状态监听器

    /**
     * NotificationHelper singleton that shows the downloading, paused, complete and failed states
     * for items with isShowNotification set.
     */
    NotificationHelper database;

    /**
     * Counts progress ticks from 0 to 4; when it reaches 4 it is reset and a pending start is
     * attempted, so that happens every fifth second.
     */
    private int pollCounter;

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Bound to the main looper with this service as the callback, so posted runnables and
        // handleMessage run one at a time, in posting order, on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);

        database = NotificationHelper.getInstance(this);

        // Each list is wrapped by Collections.synchronizedList, which locks single add, remove and
        // contains calls; a full for-each pass is atomic only inside synchronized(list), as
        // onDestroy does for tasks.
        allItems = Collections.synchronizedList(new ArrayList<DownloadItem>());

        tasks = Collections.synchronizedList(new ArrayList<DownloadTask>());

        pendingItems = Collections.synchronizedList(new ArrayList<DownloadItem>());

        activeItems = Collections.synchronizedList(new ArrayList<DownloadItem>());

        listeners = Collections.synchronizedList(new ArrayList<ItemCallback>());

        // Starts the progress loop; handleMessage posts the next 2001 itself, so the loop keeps
        // running until onDestroy removes all messages.
        handler.sendEmptyMessageDelayed(2001, 1000L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a fresh LocalBinder that wraps this instance, so in-process clients
        // call its public methods directly.
        return new LocalBinder(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or no extras there is no command to read, so only the Service default
        // return is used.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle itemBundle = intent.getExtras();
        if (itemBundle == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // getInt yields 0 when the key is missing; no case matches 0, so such an intent does
        // nothing. Codes 2 to 5 match the DownloadCommands methods.
        int command = itemBundle.getInt("download_command");
        switch (command) {
            case 1:
                // The item read from the bundle is matched to the tracked instance by equals
                // later, in findExistingItem, so it need not be the same object.
                DownloadItem targetDownload = (DownloadItem) itemBundle.getSerializable("downloadItem");
                startDownload(targetDownload);
                break;

            case 2:
                targetDownload = (DownloadItem) itemBundle.getSerializable("downloadItem");
                pauseDownload(targetDownload);
                break;

            case 3:
                targetDownload = (DownloadItem) itemBundle.getSerializable("downloadItem");
                // A delete needs both url and savePath; an item missing either is ignored without
                // a reply.
                if (targetDownload == null || TextUtils.isEmpty(targetDownload.url) || TextUtils.isEmpty(targetDownload.savePath)) {
                } else {
                    final DownloadItem downloadItem =targetDownload;
                    handler.post(new Runnable() {

                        public final void run() {
                            // findExistingItem returns the tracked instance when there is one;
                            // otherwise it returns the bundle's item itself.
                            DownloadItem item = findExistingItem(downloadItem);

                            logDebug("DownloadManager", " 删除下载  " + item);

                            DownloadItem existItem = findExistingItem(item);
                            logDebug("DownloadManager", "暂停下载 " + existItem);
                            // 下载列表移除
                            pendingItems.remove(existItem);
                            // Removing the item from both lists first frees its slot, so it is no
                            // longer counted as waiting or active.
                            activeItems.remove(existItem);

                            if (existItem.isShowNotification) {
                                database.showPaused(item);
                            }

                            // A waiting item has no running task, so it is only marked paused;
                            // resumeFlag 4 tells resumeAll to queue it again rather than restart
                            // it.
                            if (existItem.downloadState == 4) {
                                existItem.resumeFlag = 4;
                                existItem.downloadState = 1;
                                // 检查上报
                                for (ItemCallback listener : listeners) {
                                    listener.onDownloadStateChanged(existItem);
                                }
                            } else if (existItem.downloadState == 2) {
                                // A downloading item records resumeFlag 2, so resumeAll will
                                // restart it through startDownload.
                                existItem.resumeFlag = 2;
                                existItem.downloadState = 1;

                                // 停止当前任务
                                for (DownloadTask task : tasks) {
                                    if (!task.getDownloadItem().equals(existItem)) {
                                        continue;
                                    }
                                    // The sizes are copied from the task before pause(), so the
                                    // item keeps its progress even after the task stops.
                                    existItem.downloadedSize = task.getDownloadedSize();
                                    existItem.totalSize = task.getTotalSize();
                                    task.pause();
                                    existItem.downloadState = 1;
                                    break;
                                }

                                for (ItemCallback listener : listeners) {
                                    listener.onDownloadStateChanged(existItem);
                                }

                                logDebug("DownloadManager", "暂停下载完成 " + existItem);
                            }

                            // The remove matches by equals, so it works even when item is the
                            // untracked copy from the bundle.
                            allItems.remove(item);

                            // 删除下载惯例文件
                            File file = new File(item.savePath);
                            // Both the target path and savePath + ".tmp" are removed. Each delete
                            // result is ignored, so missing files do not stop the steps that
                            // follow.
                            file.delete();
                            file = new File(item.savePath + ".tmp");
                            file.delete();
                            // 更新通知
                            if (item.isShowNotification) {
                                // 取消通知
                                NotificationHelper.cancel(downloadItem);
                            }
                            //设置初始化
                            item.downloadState = 0;
                            //数据刷新
                            Intent progressIntent = new Intent("com.cyveto.coplay.download.progress.action");
                            // The broadcast item is already reset to state 0 and is gone from
                            // allItems, so a later startDownload treats it as new.
                            progressIntent.putExtra("downloadItem", item);
                            sendBroadcast(progressIntent);

                            logDebug("DownloadManager", " 删除下载完成  " + item);
                        }

                    });
                }
                break;
            case 4:
                // The reason is stored on each paused item as pauseReason, and resumeAll compares
                // it with its own reason.
                final int pausereason = itemBundle.getInt("reason", 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logDebug("DownloadManager", "暂停全部开始，原因= " + pausereason);
                        for (DownloadItem item : allItems) {
                            // Only downloading (2) and waiting (4) items are paused and tagged
                            // with the reason. Items in state 0, 3 or 5 are left as they are.
                            if (item.downloadState == 2 || item.downloadState == 4) {
                                item.pauseReason = pausereason;
                                DownloadItem existItem = findExistingItem(item);
                                logDebug("DownloadManager", "暂停下载 " + existItem);
                                // 下载列表移除
                                pendingItems.remove(existItem);
                                activeItems.remove(existItem);

                                if (existItem.isShowNotification) {
                                    database.showPaused(item);
                                }

                                if (existItem.downloadState == 4) {
                                    existItem.resumeFlag = 4;
                                    existItem.downloadState = 1;
                                    // 检查上报
                                    for (ItemCallback listener : listeners) {
                                        listener.onDownloadStateChanged(existItem);
                                    }
                                } else if (existItem.downloadState == 2) {
                                    existItem.resumeFlag = 2;
                                    existItem.downloadState = 1;

                                    // 停止当前任务
                                    for (DownloadTask task : tasks) {
                                        if (!task.getDownloadItem().equals(existItem)) {
                                            continue;
                                        }
                                        existItem.downloadedSize = task.getDownloadedSize();
                                        existItem.totalSize = task.getTotalSize();
                                        task.pause();
                                        existItem.downloadState = 1;
                                        break;
                                    }

                                    for (ItemCallback listener : listeners) {
                                        listener.onDownloadStateChanged(existItem);
                                    }

                                    logDebug("DownloadManager", "暂停下载完成 " + existItem);
                                }

                                //数据刷新
                                Intent progressIntent = new Intent("com.cyveto.coplay.download.progress.action");
                                progressIntent.putExtra("downloadItem", item);
                                sendBroadcast(progressIntent);
                            } else if (item.downloadState == 1) {
                                // An item that was already paused gets resumeFlag 1. resumeAll
                                // acts only on flags 2 and 4, so such an item stays paused even
                                // when its pauseReason matches.
                                item.resumeFlag = item.downloadState;
                            }
                        }
                        logDebug("DownloadManager", "暂停全部完成");
                    }
                });

                break;

            case 5:
                final int reason = itemBundle.getInt("reason", 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Resuming requires a connected Wi-Fi network. Without one the whole
                        // command is dropped and nothing is rescheduled.
                        Context context = getApplicationContext();
                        boolean wifiConnect = false;
                        if (context != null) {
                            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            if (info != null) {
                                wifiConnect = info.isAvailable() && info.isConnected();
                            }
                        }
                        if (!wifiConnect) {
                            return;
                        }
                        logDebug("DownloadManager", "恢复全部因= " + reason + "而暂停的下载");
                        // For example, pauseAll(ctx, 2) followed by resumeAll(ctx, 2) resumes the
                        // items tagged 2. resumeAll(ctx, 4) resumes every paused item whose
                        // resumeFlag is 2 or 4, whatever its tag.
                        for (DownloadItem item : allItems) {
                            //下载暂停
                            if (item.downloadState == 1) {
                                // 原因为4时恢复全部暂停的下载
                                if (item.pauseReason == reason || reason == 4) {
                                    //重新下载
                                    if (item.resumeFlag == 2) {
                                        // pauseReason is cleared before the restart. startDownload
                                        // checks the network again and posts its own runnable, so
                                        // the task starts on a later handler turn.
                                        item.pauseReason = 0;
                                        startDownload(item);
                                    } else if (item.resumeFlag == 4) {
                                        // An item that was waiting goes back into pendingItems
                                        // without a task; the poll tick or the next finish or
                                        // error starts it.
                                        item.downloadState = 4;
                                        addIfAbsent(pendingItems, item);
                                        item.pauseReason = 0;
                                        //刷新数据
                                        for (DownloadCallback.ItemCallback listener : listeners) {
                                            listener.onDownloadStateChanged(item);
                                        }
                                    }
                                }

                            }
                        }
                        logDebug("DownloadManager", "恢复全部完成");
                    }
                });
                break;
            case 6:
                targetDownload = (DownloadItem) itemBundle.getSerializable("downloadItem");
                // Unlike the other item commands, install runs at once in onStartCommand instead
                // of being posted to the handler.
                installApk(targetDownload);
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tasks list is held locked while each task is paused, so no add or remove can
        // interleave with the pass.
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                task.pause();
            }
        }
        // Removing all callbacks and messages stops the 2001 loop and drops any runnables that
        // have not yet run.
        handler.removeCallbacksAndMessages(null);

        // After the lists are set to null, findExistingItem still returns its input because it
        // checks for a null allItems.
        allItems = null;
        handler = null;
        listeners = null;
        pendingItems = null;
        tasks = null;
        activeItems =  null;

    }

    public final void startDownload(final DownloadItem downloadItem) {
        // The checks run on the caller's thread. If any one fails, the method returns quietly and
        // the item's state does not change.
        if (downloadItem == null || TextUtils.isEmpty(downloadItem.url) || TextUtils.isEmpty(downloadItem.savePath)) {
            return;
        }

        Context context = getApplicationContext();
        boolean connectNetwork = false;

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network must be both available and connected. With no active network,
            // nothing is queued.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                connectNetwork = info.isAvailable() && info.isConnected();
            }
        }

        if (!connectNetwork) {
            logDebug("DownloadManager", "当前无网络，无法下载");
            return;
        }
        boolean mobileConnect = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This tests the mobile network's own connection state rather than the active
            // network's type. When mobile is connected and the item does not allow mobile
            // downloads, the start is skipped.
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                mobileConnect = info.isAvailable() && info.isConnected();
            }
        }
        if (mobileConnect && !downloadItem.isDownloadInMobileNetwork) {
            logDebug("DownloadManager", "当前为移动网络，默认不下载");
            return;
        }

        handler.post(new Runnable() {

            public final void run() {
                // A new item gets a title derived from its url, state 4 and a broadcast, and is
                // added to allItems. A tracked item keeps its current state, which selects the
                // branch below.
                DownloadItem item = findExistingItem(downloadItem);
                if (!allItems.contains(item)) {

                    // 设置下载item的文件名
                    if (TextUtils.isEmpty(item.title)) {
                        // The title is filled in only when it is empty, so a title set by the
                        // caller is kept.
                        item.title = getFileName(item.url);
                    }

                    // 加入到所有任务中
                    item.downloadState = 4;
                    // Setting state 4 before the switch sends a new item through the waiting case
                    // into startTask.
                    allItems.add(item);

                    //数据刷新

                    Intent progressIntent = new Intent("com.cyveto.coplay.download.progress.action");
                    progressIntent.putExtra("downloadItem", item);
                    sendBroadcast(progressIntent);

                }

                logDebug("DownloadManager", "开始下载 " + item);

                // States 0, 1, 4 and 5 go to startTask. State 2 is already running and is ignored.
                // State 3 only triggers install when isAutoInstallAPK is set, and then falls into
                // the default break.
                switch (item.downloadState) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                        startTask(item);
                        break;

                    case 3:

                        if (item.isAutoInstallAPK) {
                            installApk(item);
                        }


                    default:
                        break;
                }

            }

        });
    }

    /**
     * 从url中取文件名，取不到带扩展名的文件名时用当前时间戳
     */
    private static String getFileName(String url) {
        // Returns null for an empty url. startDownload only calls this after checking that url is
        // not empty.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fallbackName = String.valueOf(System.currentTimeMillis());
        int separatorIndex = url.lastIndexOf(File.separator);
        if (separatorIndex > 0 && separatorIndex < url.length() - 1) {
            // Everything after the last separator is kept, including any query, so "x.apk?v=1" is
            // returned as it is.
            String fileName = url.substring(separatorIndex + 1);
            if (!fileName.contains(".")) {
                fileName = fallbackName;
            }
            return fileName;
        }
        return fallbackName;
    }

    public final void pauseDownload(final DownloadItem downloadItem) {
        // An item missing its url or savePath is ignored. All real work is posted to the handler.
        if (downloadItem == null || TextUtils.isEmpty(downloadItem.url) || TextUtils.isEmpty(downloadItem.savePath)) {
            return;
        }

        handler.post(new Runnable() {

            public final void run() {
                DownloadItem item = findExistingItem(downloadItem);

                logDebug("DownloadManager", "暂停下载 " + item);

                // 下载列表移除
                pendingItems.remove(item);
                // The item leaves both lists whatever its state, so its slot is freed even when it
                // was neither waiting nor downloading.
                activeItems.remove(item);

                // The paused notification is shown for any state, including state 5, when
                // notifications are on.
                if (item.isShowNotification) {
                    database.showPaused(downloadItem);
                }

                if (item.downloadState == 4) {
                    item.resumeFlag = 4;
                    item.downloadState = 1;
                    for (ItemCallback listener : listeners) {
                        listener.onDownloadStateChanged(item);
                    }
                } else if (item.downloadState == 2) {
                    item.resumeFlag = 2;
                    item.downloadState = 1;

                    // 停止当前任务
                    for (DownloadTask task : tasks) {
                        // Tasks are matched by equals. The first matching task is paused after its
                        // sizes are copied into the item, and the search stops there. A waiting
                        // item has no task, so this branch only handles state 2.
                        if (!task.getDownloadItem().equals(item)) {
                            continue;
                        }
                        item.downloadedSize = task.getDownloadedSize();
                        item.totalSize = task.getTotalSize();
                        task.pause();
                        item.downloadState = 1;
                        break;
                    }

                    for (ItemCallback listener : listeners) {
                        listener.onDownloadStateChanged(item);
                    }

                    logDebug("DownloadManager", "暂停下载完成 " + item);
                }
            }

        });
    }

    /**
     * 添加下载数据监听器
     */
    public final void addListener(ItemCallback listener) {
        // Null is ignored. The same listener added twice is stored twice and is called twice for
        // each event.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 移除下载数据监听器
     */
    public final void removeListener(ItemCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public final void onTaskStart(final DownloadTask task) {
        // The item update and the listener calls are posted, so they run on the main looper in
        // order with the other handler work.
        handler.post(new Runnable() {

            public final void run() {
                DownloadItem item = task.getDownloadItem();
                // The item is marked downloading and takes its sizes from the task. For example, a
                // resumed task that reports 5 MB of 20 MB shows that at once.
                item.downloadState = 2;
                item.downloadedSize = task.getDownloadedSize();
                item.totalSize = task.getTotalSize();

                logDebug("DownloadManager", " 准备就绪 onPrepared  " + item);

                for (ItemCallback listener : listeners) {
                    listener.onDownloadStateChanged(item);
                }
            }

        });
    }

    /**
     * 任务结束
     */
    @Override
    public final void onTaskFinish(final DownloadTask task) {
        handler.post(new Runnable() {

            public final void run() {
                DownloadItem item = task.getDownloadItem();

                item.downloadState = 3;
                item.downloadedSize = task.getDownloadedSize();
                item.totalSize = task.getTotalSize();

                logDebug("DownloadManager", "  完成 onComplete  " + item);

                // 清除任务列表
                tasks.remove(task);
                // The item is removed from every list, so it is no longer tracked. A later
                // startDownload of an equal item adds it as new, in state 4, and runs it again.
                activeItems.remove(item);
                pendingItems.remove(item);
                //下载完成后，从下载列表中移除
                allItems.remove(item);

                //数据刷新
                Intent progressIntent = new Intent("com.cyveto.coplay.download.progress.action");
                progressIntent.putExtra("downloadItem", item);
                sendBroadcast(progressIntent);

                if (item.isShowNotification) {
                    database.showComplete(item);
                }

                for (ItemCallback listener : listeners) {
                    listener.onDownloadStateChanged(item);
                }

                // Finishing frees one slot, so at most the head of pendingItems is started here.
                startPendingDownloads();

                // Installation runs only after the broadcast, the notification and the listener
                // calls.
                if (item.isAutoInstallAPK) {
                    installApk(item);
                }

            }

        });
    }

    private void installApk(DownloadItem item) {
        if (item == null || item.savePath == null) {
            return;
        }
        try {
            // Only an existing file is opened. The VIEW intent needs FLAG_ACTIVITY_NEW_TASK
            // because it starts an activity from a Service context.
            File apkFile = new File(item.savePath);
            if (apkFile.exists()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                startActivity(intent);
                // The notification is cancelled only if startActivity returned. Any exception
                // along the way is printed and otherwise ignored.
                NotificationHelper.cancel(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 任务错误
     */
    @Override
    public final void onTaskError(final int errorCode, final DownloadTask task) {
        handler.post(new Runnable() {

            public final void run() {
                final DownloadItem item = task.getDownloadItem();
                // An error for an item that is no longer tracked, because it was deleted or
                // finished, is dropped.
                if ((item == null) || (!allItems.contains(item))) {
                    return;
                }
                // pauseDownload only posts a runnable, and by the time it runs the item's state is
                // already 5. So the pause step only removes the item from the lists and, if
                // notifications are on, shows it as paused.
                pauseDownload(item);

                // The lists are cleared now, not in the later pause runnable, so
                // startPendingDownloads below already sees the freed slot.
                activeItems.remove(item);
                pendingItems.remove(item);

                item.errorCode = errorCode;
                // The failed item keeps its task in tasks. A retry through startDownload reaches
                // startTask with state 5, which deletes the old file and resets the counters.
                item.downloadState = 5;

                logDebug("DownloadManager", "发生错误 onError" + item);

                //数据刷新
                Intent progressIntent = new Intent("com.cyveto.coplay.download.progress.action");
                progressIntent.putExtra("downloadItem", item);
                sendBroadcast(progressIntent);

                if (item.isShowNotification) {
                    // Posted so it runs after the pause runnable queued above.
                    handler.post(new Runnable() {
                        public final void run() {
                            database.showFailed(item);
                        }
                    });
                }

                for (ItemCallback listener : listeners) {
                    listener.onDownloadStateChanged(item);
                }

                // At most one pending item is started to take the failed item's slot.
                startPendingDownloads();
            }

        });
    }

    /**
     * Wraps the service so a bound in-process client can reach it through getManager.
     */
    public final class LocalBinder extends Binder {

        private DownloadManager manager;

        public LocalBinder(DownloadManager manager) {
            this.manager = manager;
        }

        public final DownloadManager getManager() {
            return manager;
        }

    }

    /**
     * Returns the tracked item equal to newItem and copies newItem's isDownloadInMobileNetwork
     * onto it, so the latest caller's mobile setting wins. If no tracked item matches, newItem
     * itself is returned.
     */
    public final DownloadItem findExistingItem(DownloadItem newItem) {
        if (newItem == null || allItems == null) {
            return newItem;
        }
        for (DownloadItem item : allItems) {
            if (item.equals(newItem)) {
                item.isDownloadInMobileNetwork = newItem.isDownloadInMobileNetwork;
                return item;
            }
        }

        return newItem;
    }

    /**
     * Starts at most one item per call, the head of the pending list. For example, with 2 items
     * active, a cap of 3 and pending [A, B], A starts and B waits for the next tick or the next
     * finish. The method is synchronized on the service, together with startTask.
     */
    private synchronized void startPendingDownloads() {

        if (activeItems.size() < maxConcurrent && pendingItems.size() > 0) {
            DownloadItem downloadItem = pendingItems.get(0);
            logDebug("DownloadManager", "符合自动触发下载条件");
            startTask(downloadItem);
        }
    }

    private synchronized void startTask(DownloadItem downloadItem) {
        if (downloadItem == null) {
            return;
        }
        // When the cap is reached the item is queued instead of run; for example, with 3 items
        // active and a cap of 3, a fourth item becomes state 4 in pendingItems.
        if (activeItems.size() >= maxConcurrent) {
            downloadItem.downloadState = 4;
            addIfAbsent(pendingItems, downloadItem);
            if (downloadItem.isShowNotification) {
                database.showDownloading(downloadItem);
            }
            for (ItemCallback listener : listeners) {
                listener.onDownloadStateChanged(downloadItem);
            }
            logDebug("DownloadManager", "startDownloadTask 超出最大并发数，先插入等待队列");
            return;
        }

        if (downloadItem.downloadState == 5) {
            //移除老文件
            File file = new File(downloadItem.savePath);
            // Only the file at savePath is deleted. The item then restarts from 0 bytes with
            // errorCode -1 and retryTime 0.
            file.delete();
            downloadItem.downloadedSize = 0;
            downloadItem.errorCode = -1;
            downloadItem.retryTime = 0;
        }

        downloadItem.downloadState = 2;
        // addIfAbsent keeps an item that is already active from being counted twice. Removing it
        // from pendingItems covers items that were started from the queue.
        addIfAbsent(activeItems, downloadItem);
        pendingItems.remove(downloadItem);
        DownloadTask task = null;
        for (DownloadTask targetTask : tasks) {
            // A task already stored for an equal item, for example one that was paused or failed,
            // is restarted with this item. Only if none is found is a new DownloadTaskImpl created
            // and stored.
            if (targetTask.getDownloadItem().equals(downloadItem)) {
                task = targetTask;
                task.startDownload(downloadItem);
                break;
            }
        }
        if (task == null) {
            task = new DownloadTaskImpl();
            // The listener is set before startDownload so the task's start, finish and error
            // callbacks reach this manager.
            task.setListener(this);
            task.startDownload(downloadItem);
            tasks.add(task);
        }
        if (downloadItem.isShowNotification) {
            database.showDownloading(downloadItem);
        }
        for (ItemCallback listener : listeners) {
            listener.onDownloadStateChanged(downloadItem);
        }
        logDebug("DownloadManager", "startDownloadTask 开始下载");
    }

    static void addIfAbsent(List<DownloadItem> items, DownloadItem anItem) {
        // Membership is checked by equals, so each list holds at most one entry per item and
        // size() counts distinct items.
        if (!items.contains(anItem)) {
            items.add(anItem);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 2001) {
            // 每秒刷新一次进度，每5次尝试启动等待中的下载
            handler.sendEmptyMessageDelayed(2001, 1000L);
            // The next tick is posted first, so the loop keeps going even when this tick returns
            // early below.
            if (pollCounter == 4) {
                pollCounter = 0;
                startPendingDownloads();
            } else {
                pollCounter++;
            }
            // With no active items or no tasks, listeners get no progress call on this tick.
            if (activeItems == null || activeItems.size() == 0) {
                return true;
            }
            if (tasks.size() == 0) {
                return true;
            }

            ArrayList<DownloadItem> updateList = new ArrayList<>();

            for (DownloadTask task : tasks) {
                DownloadItem item = task.getDownloadItem();
                // Only tasks whose item is in state 2 are reported; tasks for paused, failed or
                // finished items are skipped.
                if (item.downloadState == 2) {
                    item.downloadedSize = task.getDownloadedSize();
                    long totalSize = task.getTotalSize();
                    // A total of 0 is treated as unknown and keeps the previous value, for example
                    // before the server has reported a length.
                    if (totalSize != 0) {
                        item.totalSize = totalSize;
                    }
                    item.isAcceptRange = task.isAcceptRange();
                    // The speed is updated once per tick, after downloadedSize has just been
                    // refreshed above.
                    item.updateDownloadSpeed();
                    updateList.add(item);
                    if (item.isShowNotification) {
                        database.updateProgress(item); // 更新进度
                    }
                }
            }
            for (ItemCallback listener : listeners) {
                // Each listener gets the whole batch for this tick; the list can be empty when no
                // task is in state 2.
                listener.onDownloadProgressUpdate(updateList);
            }
            return true;
        }
        // Other messages return false, which leaves them to the Handler's own handleMessage.
        return false;
    }

}
