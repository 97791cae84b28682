/*
 * Drives the update flow inside a host Activity. checkUpdate prepares a dialog and starts
 * CheckVersionTask, whose callbacks on this object decide whether the dialog appears and in which
 * form. Button clicks move the dialog between flipper pages (descriptions, progress, pause, error)
 * and start, pause or delete a download run by the DownloadManager service. When the dialog needs
 * live progress, the service is bound and this object registers as its item callback. State and
 * progress events are then copied into the shared downloadItem and rendered on the UI thread. The
 * dialog, update item, download item and bound flag are shared by all these paths.
 */
package com.cyveto.coplay.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.UpdateItem;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.PrefsUtil;
import com.cyveto.sports.common.view.CommonDialog;
import com.pelrorex.cyveto.dl.domain.DownloadItem;
import com.pelrorex.cyveto.dl.util.DownloadCommands;
import com.pelrorex.cyveto.dl.manager.DownloadCallback;
import com.pelrorex.cyveto.dl.manager.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each instance handles one check. checkUpdate must run first, because it creates the dialog and
 * titlePauseView that the callbacks and click handler use.
 */
public class UpdateView implements View.OnClickListener, CheckVersionTask.UpdateCheckListener, DownloadCallback.ItemCallback {
    private Activity activity;
    private CommonDialog dialog;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private View titlePauseView;
    /**
     * Also passed to CheckVersionTask as its app-check flag, so silent checks use the app-check
     * URL and channel rules, and user-started checks use the user-check URL.
     */
    private boolean isSilent;

    private UpdateItem updateItem;
    private DownloadItem downloadItem;
    /**
     * True while the pause page is shown; showErrorView does nothing then, so a failure event
     * cannot replace the pause page.
     */
    private boolean isPaused = false;
    /**
     * Set when the APK file already exists at start, or when the download reaches state 3. The
     * pause/cancel handler then closes the dialog and deletes the download.
     */
    private boolean isDownloaded = false;

    public UpdateView(Activity activity) {
        this.activity = activity;
    }

    /**
     * A progress dialog is shown only for user-started checks. The update dialog is built and
     * sized here but not shown. onUpdateFound shows it, and a silent check that decides not to
     * show it dismisses it instead.
     */
    public final void checkUpdate(boolean isSilent) {
        this.isSilent = isSilent;
        if (!isSilent) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.common_checking));
            progressDialog.show();
        }

        dialog = new CommonDialog(activity);
        dialog.setContentView(R.layout.update_dialog);
        // dialog width is 80% of the shorter screen side
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width is 80% of the shorter side: on a 1080 by 1920 display the dialog is 864 px
        // wide.
        attributes.width = (int) (display.getWidth() < display.getHeight()
                ? display.getWidth() * 0.8 : display.getHeight() * 0.8);
        dialog.getWindow().setAttributes(attributes);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.back_ground_for_upgrade_bg);

        titlePauseView = dialog.findViewById(R.id.update_dialog_title_pause);
        if (titlePauseView != null) {
            titlePauseView.setOnClickListener(this);
        }

        // The argument passed to execute is not read by the task.
        new CheckVersionTask(activity, this, isSilent).execute("");
    }

    @Override
    public final void onCheckFailed() {
        // The error page is applied to the dialog prepared in checkUpdate.
        dismissProgressDialog();
        showErrorView();
    }

    @Override
    public final void onUpdateFound(UpdateItem item) {
        updateItem = item;
        dismissProgressDialog();
        // A user-started check always goes on to build the dialog; a silent one first applies the
        // rules below.
        if (isSilent) {
            boolean isShow = false;
            if (updateItem == null) {
                isShow = false;
            } else {
                LogUtils.debug("NormalUpdate", "updateItem.getType():" + updateItem.getType());
                // Type 0 is shown at most once a day, only once more than 6 days have passed since
                // the first run, and only while check_update_count is below 3. The count is reset
                // in CheckVersionTask when a newer version appears and is raised below each time
                // the dialog is shown.
                if (updateItem.getType() == 0) {
                    long firstRunTime = PrefsUtil.getLong(activity, "firstRunTime");
                    Date date = new Date(firstRunTime);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int firstYear = calendar.get(Calendar.YEAR);
                    int firstDay = calendar.get(Calendar.DAY_OF_YEAR);
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    int checkUpdateDay = PrefsUtil.getInt(activity, "checkUpdateDay");

                    LogUtils.debug("NormalUpdate", "firstYear:" + firstYear + "-firstDay:" + firstDay);
                    LogUtils.debug("NormalUpdate", "currentYear:" + currentYear + "-currentDay:" + currentDay);
                    LogUtils.debug("NormalUpdate", "checkUpdateDay:" + checkUpdateDay);

                    // Same year: a first run on day 100 with today on day 105 gives 5, not above
                    // 6, so nothing shows. On day 108 it gives 8, and the count decides.
                    if (currentYear == firstYear) {
                        if (currentDay == checkUpdateDay) {
                            isShow = false;
                        } else if (currentDay - firstDay > 6) {
                            int count = PrefsUtil.getInt(activity, "check_update_count");
                            if (count >= 3) {
                                isShow = false;
                            } else {
                                isShow = true;
                                LogUtils.debug("NormalUpdate", "currentYear == firstYear:dialog will show");
                            }
                        }
                    } else if (currentYear > firstYear) {
                        if (currentDay == checkUpdateDay) {
                            isShow = false;
                        } else if (365 - firstDay + currentDay > 6) {
                            int count = PrefsUtil.getInt(activity, "check_update_count");
                            if (count >= 3) {
                                isShow = false;
                            } else {
                                isShow = true;
                                LogUtils.debug("NormalUpdate", "currentYear > firstYear:dialog will show");
                            }
                        } else {
                            isShow = false;
                        }
                    }
                } else if (updateItem.getType() == 1) {
                    isShow = true;
                    LogUtils.debug("NormalUpdate", "force update dialog will show");

                } else {
                    isShow = false;
                }
            }

            // Nulling the dialog makes any later onClick call return at once.
            if (!isShow) {
                dialog.dismiss();
                dialog = null;
                return;
            }
        }

        // Types 0 and 3 share the normal layout: description page 0 at 170 dp, header page 0 at
        // 200 dp, and both the left and right buttons wired.
        switch (updateItem.getType()) {
            case 0:
            case 3: {
                ViewFlipper flipper = (ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper);

                UpdateDialogAdapter adapter = new UpdateDialogAdapter(activity, updateItem.getDescContentList());
                ViewGroup.LayoutParams params = ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper)).getLayoutParams();
                params.height = DisplayUtil.dpToPx(activity, 170);
                ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper))
                        .setLayoutParams(params);
                flipper.setDisplayedChild(0);

                ViewGroup.LayoutParams params2 = ((ViewFlipper) dialog.findViewById(R.id.update_header_flipper)).getLayoutParams();
                params2.height = DisplayUtil.dpToPx(activity, 200);
                ((ViewFlipper) dialog.findViewById(R.id.update_header_flipper))
                        .setLayoutParams(params2);
                ((ViewFlipper) dialog.findViewById(R.id.update_header_flipper)).setDisplayedChild(0);

                ListView listView = (ListView) dialog.findViewById(R.id.update_dialog_normal_desc_listview);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
                // More than 8 description lines cap the list at 225, a raw pixel value not
                // converted from dp.
                if (updateItem.getDescContentList().size() > 8) {
                    param.height = 225;
                }
                listView.setLayoutParams(param);
                listView.setAdapter(adapter);

                // The pause control is hidden because nothing is downloading yet.
                titlePauseView.setVisibility(View.GONE);

                TextView titleTextView = (TextView) dialog.findViewById(R.id.update_dialog_title);
                titleTextView.setText(updateItem.getDescTitle());
                dialog.findViewById(R.id.update_dialog_title_layout).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.update_dialog_normal_leftBtn).setVisibility(View.VISIBLE);

                dialog.findViewById(R.id.update_dialog_normal_leftBtn).setOnClickListener(this);
                dialog.findViewById(R.id.update_dialog_normal_rightBtn).setOnClickListener(this);

                break;
            }

            // Type 1 hides the left button and makes the dialog non-cancelable, leaving the center
            // button as the only way forward. It shows description page 1.
            case 1: {
                dialog.findViewById(R.id.update_dialog_normal_leftBtn).setVisibility(View.GONE);
                dialog.findViewById(R.id.update_dialog_normal_leftBtn).setOnClickListener(null);
                ViewFlipper flipper = (ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper);

                UpdateDialogAdapter adapter = new UpdateDialogAdapter(activity, updateItem.getDescContentList());
                dialog.setCancelable(false);
                flipper.setDisplayedChild(1);

                ListView listView = (ListView) dialog.findViewById(R.id.update_dialog_force_desc_listview);

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
                if (updateItem.getDescContentList().size() > 8) {
                    param.height = 225;
                }
                listView.setLayoutParams(param);

                listView.setAdapter(adapter);

                TextView titleTextView = (TextView) dialog.findViewById(R.id.update_dialog_title);
                titleTextView.setText(updateItem.getDescTitle());
                dialog.findViewById(R.id.update_dialog_force_centerBtn).setOnClickListener(this);
                break;
            }

            default:
                break;
        }

        // Showing the dialog records today's day of year and increments check_update_count, which
        // the silent rules above read on the next check. Nothing is shown or recorded if the
        // activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            PrefsUtil.saveInt(activity, "checkUpdateDay", day);
            int count = PrefsUtil.getInt(activity, "check_update_count");
            PrefsUtil.saveInt(activity, "check_update_count", count + 1);
            dialog.show();
        }
    }

    @Override
    public final void onNoUpdate() {
        dismissProgressDialog();
        // Only user-started checks get the up-to-date toast.
        if (!isSilent) {
            Toast.makeText(activity, R.string.common_has_been_newsest, Toast.LENGTH_LONG).show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Switches to flipper page 4 with retry and give-up buttons. It is reached both from a failed
     * check and from download state 5.
     */
    private void showErrorView() {
        if (dialog != null && !isPaused) {
            ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper)).setDisplayedChild(4);
            titlePauseView.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.update_dialog_fail_leftBtn).setOnClickListener(this);
            dialog.findViewById(R.id.update_dialog_fail_rightBtn).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Returns early when a silent check dropped the dialog or no update item was delivered.
        if (dialog == null) return;
        if (updateItem == null) return;
        switch (view.getId()) {
            case R.id.update_dialog_normal_leftBtn: {
                LogUtils.debug("UpdateView", "onClick update_dialog_normal_leftBtn");
                unbindAndDismiss();
                break;
            }

            // Normal update: the dialog closes and the download runs with a notification. The
            // service is not bound here, so no progress appears in the dialog.
            case R.id.update_dialog_normal_rightBtn: {
                LogUtils.debug("UpdateView", "onClick update_dialog_normal_rightBtn");
                unbindAndDismiss();
                startDownload(true);
                break;
            }


            // Force update: switches to the compact progress layout (page 2 at 126 dp, header page
            // 1 at 50 dp). It then binds the service to receive progress and downloads without a
            // notification.
            case R.id.update_dialog_force_centerBtn: {
                LogUtils.debug("UpdateView", "onClick update_dialog_force_centerBtn");
                ViewGroup.LayoutParams params = ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper)).getLayoutParams();
                params.height = DisplayUtil.dpToPx(activity, 126);
                ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper))
                        .setLayoutParams(params);
                ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper)).setDisplayedChild(2);

                ViewGroup.LayoutParams params2 = ((ViewFlipper) dialog.findViewById(R.id.update_header_flipper)).getLayoutParams();
                params2.height = DisplayUtil.dpToPx(activity, 50);
                ((ViewFlipper) dialog.findViewById(R.id.update_header_flipper))
                        .setLayoutParams(params2);
                ((ViewFlipper) dialog.findViewById(R.id.update_header_flipper)).setDisplayedChild(1);
                dialog.findViewById(R.id.update_dialog_force_desc_listview).setVisibility(View.GONE);

                ((TextView) dialog.findViewById(R.id.update_dialog_title_notitleimg)).setText(R.string.update_dialog_title_updating);

                titlePauseView.setVisibility(View.VISIBLE);
                progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
                progressText = (TextView) dialog.findViewById(R.id.progress_textview);
                dialog.findViewById(R.id.update_dialog_force_centerBtn_cancel).setOnClickListener(this);

                bindDownloadService();
                startDownload(false);
                break;
            }

            // Both the in-page cancel button and the title pause control land here. If the file is
            // already complete, the dialog is closed and the download deleted; the pause page (3)
            // is still set up and a pause command sent.
            case R.id.update_dialog_force_centerBtn_cancel:
            case R.id.update_dialog_title_pause: {
                LogUtils.debug("UpdateView", "onClick update_dialog_title_pause");
                if (isDownloaded) {
                    unbindAndDismiss();
                    cancelDownload();
                }
                dialog.findViewById(R.id.update_dialog_force_centerBtn_cancel).setOnClickListener(this);
                isPaused = true;
                titlePauseView.setVisibility(View.GONE);
                ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper)).setDisplayedChild(3);
                dialog.findViewById(R.id.update_dialog_pause_leftBtn).setOnClickListener(this);
                dialog.findViewById(R.id.update_dialog_pause_rightBtn).setOnClickListener(this);
                DownloadCommands.pauseDownload(activity, downloadItem);
                break;
            }

            // Leaving from the pause page pauses the download, closes the dialog and deletes the
            // download.
            case R.id.update_dialog_pause_leftBtn: {
                LogUtils.debug("UpdateView", "onClick update_dialog_pause_leftBtn");
                DownloadCommands.pauseDownload(activity, downloadItem);
                unbindAndDismiss();
                cancelDownload();
                break;
            }


            // Resuming returns to the progress page, binds the service if it is not bound, and
            // starts the download again through startDownload.
            case R.id.update_dialog_pause_rightBtn: {
                isPaused = false;
                LogUtils.debug("UpdateView", "onClick update_dialog_pause_rightBtn");
                titlePauseView.setVisibility(View.VISIBLE);
                ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper)).setDisplayedChild(2);
                progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
                progressText = (TextView) dialog.findViewById(R.id.progress_textview);
                dialog.findViewById(R.id.update_dialog_force_centerBtn_cancel).setOnClickListener(this);

                bindDownloadService();
                startDownload(false);
                break;
            }
            // Giving up after an error closes the dialog and deletes the download.
            case R.id.update_dialog_fail_leftBtn: {
                LogUtils.debug("UpdateView", "onClick update_dialog_error_leftBtn");
                unbindAndDismiss();
                cancelDownload();
                break;
            }


            // Retry shows the progress page again and restarts the download with the service
            // bound.
            case R.id.update_dialog_fail_rightBtn: {
                LogUtils.debug("UpdateView", "onClick update_dialog_error_rightBtn");

                ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper)).setDisplayedChild(2);
                bindDownloadService();
                startDownload(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The target file is the storage path plus title, version and ".apk"; a title of App with
     * version 25 gives App25.apk. An existing file skips the download and is opened with an
     * ACTION_VIEW intent for the APK MIME type.
     */
    private void startDownload(boolean notify) {
        String filename = updateItem.getDescTitle() + updateItem.getVersion() + ".apk";
        String path = UpdateUtils.getStoragePath(activity);

        downloadItem = new DownloadItem(updateItem.getUrl(), UpdateUtils.getStoragePath(activity) + filename);
        downloadItem.title = updateItem.getDescTitle();
        downloadItem.isShowNotification = notify;
        downloadItem.isAutoInstallAPK = true;
        downloadItem.isDownloadInMobileNetwork = true;
        File file = new File(UpdateUtils.getStoragePath(activity) + filename);
        // This branch also sets isDownloaded, so a later pause or cancel closes the dialog and
        // deletes the download.
        if (file.exists()) {
            isDownloaded = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + path + filename), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } else {
            // Any earlier download record for the same item is deleted first. The service is then
            // started with the item and command code 1 in its extras.
            DownloadCommands.deleteDownload(activity, downloadItem);
            Intent intent = new Intent(activity, DownloadManager.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("downloadItem", downloadItem);
            bundle.putInt("download_command", 1);
            intent.putExtras(bundle);
            activity.startService(intent);
        }
    }

    /**
     * Once bound, the service's manager gets this view as a listener, which is what feeds the two
     * download callbacks below.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            downloadManager = ((DownloadManager.LocalBinder) service).getManager();
            downloadManager.addListener(UpdateView.this);
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Null until the connection is made; unbindAndDismiss checks it before removing the listener.
     */
    private DownloadManager downloadManager;
    private boolean isBound;

    /**
     * isBound keeps repeated clicks, such as retry or resume, from binding a second time.
     */
    private void bindDownloadService() {
        if (!isBound) {
            LogUtils.debug("UpdateView", "bind");
            Intent intent = new Intent(activity, DownloadManager.class);
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            isBound = true;
        }
    }

    /**
     * Removes the listener before unbinding. Errors from unbinding are printed and ignored, and
     * isBound is cleared anyway, so the dialog is still dismissed when present.
     */
    private void unbindAndDismiss() {
        if (isBound) {
            try {
                if (downloadManager != null) {
                    downloadManager.removeListener(this);
                }
                LogUtils.debug("UpdateView", "unbind");
                activity.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isBound = false;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Deletes the download first; the unbind inside has usually already happened, so this mostly
     * repeats the dismiss. Any Throwable is ignored.
     */
    private void cancelDownload() {
        try {
            DownloadCommands.deleteDownload(activity, downloadItem);
            unbindAndDismiss();
        } catch (Throwable e) {

        }
    }

    @Override
    public final void onDownloadStateChanged(DownloadItem downloadItem) {
        LogUtils.debug("UpdateView", "onDownloadStateChanged " + downloadItem);
        // Events for other items are ignored. A matching event is copied into this view's own
        // item, which the posted runnable then renders on the UI thread.
        if (downloadItem.equals(this.downloadItem)) {
            DownloadItem.copyState(downloadItem, this.downloadItem);
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    UpdateView.this.updateProgress(UpdateView.this.downloadItem);
                }
            });
        }
    }

    @Override
    public final void onDownloadProgressUpdate(ArrayList<DownloadItem> downloadItems) {
        LogUtils.debug("UpdateView", "onDownloadProgressUpdate " + downloadItems);
        // Only the first matching item in the batch is used.
        for (DownloadItem item : downloadItems) {
            if (item.equals(this.downloadItem)) {
                DownloadItem.copyState(item, this.downloadItem);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        updateProgress(UpdateView.this.downloadItem);
                    }
                });
                break;
            }
        }
    }

    private void updateProgress(DownloadItem downloadItem) {
        LogUtils.debug("UpdateView", "updateview updateProgress" + downloadItem);
        // State 5 shows the error page, state 2 updates the progress bar, and state 3 restores the
        // description page and sets isDownloaded; other states are ignored.
        switch (downloadItem.downloadState) {
            case 5:
                showErrorView();
                break;
            case 2:
                if (progressBar != null && progressText != null && dialog != null) {
                    long downloadedSize = downloadItem.downloadedSize;
                    long totalSize = downloadItem.totalSize;
                    // A zero total skips the bar. For example, 2,500,000 of 10,000,000 bytes gives
                    // 25, shown as 25% on a 0 to 100 bar.
                    if (totalSize != 0) {
                        // A negative percentage, from negative sizes or an overflowing product,
                        // falls back to both sizes divided by 100 as progress and max.
                        if (((downloadedSize * 100) / totalSize) < 0) {
                            progressText.setText("已下载 0%");
                            progressBar.setProgress((int) (downloadedSize / 100));
                            progressBar.setMax((int) (totalSize / 100));
                        } else {
                            progressText.setText("已下载" + ((downloadedSize * 100) / totalSize) + "%");
                            progressBar.setProgress((int) ((downloadedSize * 100) / totalSize));
                            progressBar.setMax(100);
                        }
                    }
                    // The pause control reappears once progress arrives again, for example after
                    // resuming from the pause page.
                    if (titlePauseView.getVisibility() == View.GONE) {
                        titlePauseView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                // On completion the force layout returns to the descriptions (page 1 at 170 dp,
                // header page 0 at 200 dp) with the list visible again.
                ViewFlipper flipper = (ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper);
                ViewGroup.LayoutParams params = ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper)).getLayoutParams();
                params.height = DisplayUtil.dpToPx(activity, 170);
                ((ViewFlipper) dialog.findViewById(R.id.update_dialog_flipper))
                        .setLayoutParams(params);
                flipper.setDisplayedChild(1);

                dialog.findViewById(R.id.update_dialog_force_desc_listview).setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params2 = ((ViewFlipper) dialog.findViewById(R.id.update_header_flipper)).getLayoutParams();
                params2.height = DisplayUtil.dpToPx(activity, 200);
                ((ViewFlipper) dialog.findViewById(R.id.update_header_flipper))
                        .setLayoutParams(params2);
                ((ViewFlipper) dialog.findViewById(R.id.update_header_flipper)).setDisplayedChild(0);
                this.isDownloaded = true;
                break;
            default:

                break;
        }
    }

}
