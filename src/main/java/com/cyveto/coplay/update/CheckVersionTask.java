/*
 * Runs an update check off the UI thread. doInBackground reads a check URL from preferences, then
 * fetches and parses a list of update items. It picks the first item that fits the installed
 * version code and, for app checks, the install channel. The result is an int code (0 found, 1
 * failed, 2 no update), which onPostExecute turns into one of the three listener callbacks on the
 * UI thread. The chosen item is kept in a field between the two phases, and a found item also
 * updates the stored update version and prompt counter in preferences.
 */
package com.cyveto.coplay.update;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyveto.coplay.bean.UpdateItem;
import com.cyveto.sports.common.net.NetClient;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.PrefsUtil;

import java.util.ArrayList;

import okhttp3.Request;

public final class CheckVersionTask extends AsyncTask {

    /**
     * Chooses the rules used. True means the app-check URL with min/max version and channel
     * matching; false means the user-check URL with the toVersion rule. UpdateView passes its
     * silent flag here.
     */
    private boolean isAppCheck;

    /**
     * Only the application context is kept, so the task does not retain the Context passed to the
     * constructor.
     */
    private Context appContext;

    private UpdateCheckListener listener;

    /**
     * Set inside the search loop and read in onPostExecute. After the loop it is the matched item
     * when one was found, otherwise the last item examined, or null when the list was empty or
     * that item was null.
     */
    private UpdateItem updateItem;

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Runs on a worker thread; the returned Integer is handed to onPostExecute on the UI
        // thread.
        return checkVersion();
    }

    @Override
    protected final void onPostExecute(Object o) {
        Integer result = (Integer) o;
        switch (result) {
            case 0:
                listener.onUpdateFound(updateItem);
                break;
            case 1:
                listener.onCheckFailed();
                break;
            case 2:
                listener.onNoUpdate();
                break;
        }
        super.onPostExecute(result);
    }

    public CheckVersionTask(Context context, UpdateCheckListener listener, boolean isAppCheck) {
        this.isAppCheck = isAppCheck;
        appContext = context.getApplicationContext();
        this.listener = listener;
    }

    // 0: update found, 1: check failed, 2: no update
    private int checkVersion() {
        // Starts at 1, so a blank URL, which skips the request entirely, is reported as a failed
        // check.
        int result = 1;
        try {
            String url;
            if (isAppCheck) {
                url = PrefsUtil.getStringOrDefault(appContext, "app_check_url", "");
            } else {
                url = PrefsUtil.getStringOrDefault(appContext, "user_check_url", "");
            }

            LogUtils.debug("CheckVersionThread", "doGet() url=" + url);

            // The URL is trimmed only for this test; the untrimmed value is what goes into the
            // request.
            if (!TextUtils.isEmpty(url.trim())) {
                Request request = new Request.Builder().get().url(url).build();
                ArrayList<UpdateItem> updateItems = UpdateUtils.parseUpdateItems(NetClient.getInstance().requestStream(request));

                LogUtils.debug("CheckVersionThread", "doGet() updateItems.size()=" + updateItems.size());

                boolean found = false;
                for (int i = 0; i < updateItems.size() && !found; i++) {
                    updateItem = updateItems.get(i);
                    if (updateItem != null) {
                        boolean versionHit = false;
                        int curVersionCode = UpdateUtils.getVersionCode(appContext);
                        if (isAppCheck) {
                            int minVersion = updateItem.getMinVersion();
                            int maxVersion = updateItem.getMaxVersion();
                            // Both bounds are inclusive: with min 10 and max 20, installed 15 or
                            // 20 is a hit, while installed 21 is not.
                            if (curVersionCode >= minVersion && curVersionCode <= maxVersion) {
                                versionHit = true;
                                LogUtils.debug("update", "versionHit curVersionCode is " + curVersionCode);
                            }
                        } else {
                            // An installed code of 0 never hits. With toVersion 16, installed 15
                            // hits and the item is retyped to 3, which UpdateView shows with the
                            // normal dialog layout.
                            if (curVersionCode != 0 && curVersionCode < updateItem.getToVersion()) {
                                versionHit = true;
                                updateItem.setType(3);
                                LogUtils.debug("update", "versionHit curVersionCode is " + curVersionCode);
                            }
                        }

                        boolean channelHit = matchChannel(isAppCheck);
                        if (versionHit && channelHit) {
                            found = true;
                            LogUtils.debug("CheckVersionThread", "versionHit&&channelHit"
                                    + " all hit");
                        }
                    }
                }

                if (updateItem != null && !TextUtils.isEmpty(updateItem.getVersionName())) {
                    PrefsUtil.saveString(appContext, "version_name", updateItem.getVersionName());
                }

                // When the found version is newer than the stored update_version (e.g. 31 over
                // 30), check_update_count is reset to 0, so the silent prompts in UpdateView start
                // counting again for that version.
                if (found && updateItem != null) {
                    int spVersionCode = PrefsUtil.getInt(appContext, "update_version");
                    int versionCode = updateItem.getVersion();
                    if (versionCode > spVersionCode) {
                        PrefsUtil.saveInt(appContext, "check_update_count", 0);
                        PrefsUtil.saveInt(appContext, "update_version", versionCode);
                    }
                    result = 0;
                } else {
                    result = 2;
                }
            }
        } catch (Exception e) {
            // Exceptions from preferences, the request or parsing all end here. App checks keep
            // result 1 (failed), while user checks report 2 (no update).
            LogUtils.info("CheckVersionThread", "doGet Exception ");
            e.printStackTrace();
            if (!isAppCheck) {
                result = 2;
            }
        }
        return result;
    }

    /**
     * User checks always match. For app checks, the channel is the nonempty value from the call
     * below, or else the literal default, and is compared case-insensitively. A single entry of
     * "all" matches any channel, while a null or empty channel array matches none.
     */
    private boolean matchChannel(boolean isAppCheck) {
        boolean result = true;
        if (isAppCheck) {
            String appChannel = com.meituan.android.walle.f.a(appContext);
            String channel = "guanwang";
            if (!TextUtils.isEmpty(appChannel)) {
                channel = appChannel;
            }
            String[] channels = updateItem.getChannelArray();
            if (channels != null) {
                if (channels.length == 1 && "all".equalsIgnoreCase(channels[0])) {
                    result = true;
                    LogUtils.debug("update", "channelHit channel is " + channel);
                } else {
                    boolean hit = false;
                    for (int i = 0; i < channels.length && !hit; i++) {
                        String str = channels[i];
                        if (channel.equalsIgnoreCase(str)) {
                            hit = true;
                            LogUtils.debug("update", "channelHit channel is " + channel);
                        }
                    }
                    result = hit;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Implemented by the caller; exactly one of these is invoked from onPostExecute per completed
     * check.
     */
    public interface UpdateCheckListener {

        void onUpdateFound(UpdateItem items);

        void onCheckFailed();

        void onNoUpdate();
    }
}
