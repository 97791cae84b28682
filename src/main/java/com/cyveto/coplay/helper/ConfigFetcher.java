/*
 * Sends two independent asynchronous requests and handles both replies only through side effects
 * in their parseResponse callbacks, with no order between them. The first stores the offset
 * between the local clock and the server clock. The second parses the app settings and spreads
 * them into preferences, static IMConstant fields and a star JSON file: comment stars, IM user
 * ids, update-check URLs, the first eligible popup and the wallet image.
 */
package com.cyveto.coplay.helper;

import android.text.TextUtils;

import com.cyveto.coplay.App;
import com.cyveto.coplay.bean.ConfigSetting;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.CommonStamp;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.util.FileUtils;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.sdk.IMConstant;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import org.json.JSONObject;

/**
 * 拉取配置文件
 */
public final class ConfigFetcher {
    public final void fetchConfig() {
        Request timeRequest = new Request.Builder().get().url("https://service.example/api/v1/android/time").build();
        RequestUtils.enqueue(timeRequest, new DefaultCallback() {
            @Override
            public BaseNet parseResponse(String response) throws Exception {
                try {
                    JSONObject result = new JSONObject(response);
                    int errno = result.getInt("errno");
                    // Only errno 10000 with a time field in data updates the offset; other codes
                    // and parse errors are printed and ignored.
                    if (errno == 10000) {
                        JSONObject object = result.getJSONObject("data");
                        if (object.has("time")) {
                            long serverTimeStamp = object.getLong("time");
                            // The offset is local seconds minus server seconds, e.g. local 1000
                            // and server 990 give 10; it is kept in CommonStamp and saved under
                            // server_time_diff.
                            CommonStamp.lastSyncTime = System.currentTimeMillis() / 1000 - serverTimeStamp;
                            PrefsUtil.saveLong(App.getContext(), "server_time_diff", CommonStamp.lastSyncTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns null because the clock sync needs no parsed body.
                return null;
            }
        });

        // The query parameter v is sent with a fixed value.
        HttpUrl httpUrl = HttpUrl.parse("https://service.example/api/v1/android/settings")
                .newBuilder().addQueryParameter("v", "1.0.03")
                .build();
        RequestUtils.enqueue(new Request.Builder().get().url(httpUrl).build(), new DefaultCallback<ConfigSetting>() {
            @Override
            public BaseNet<ConfigSetting> parseResponse(String response) throws Exception {
                // An empty or unparsable body returns null; a body without data returns baseNet
                // without touching any stored setting.
                if (TextUtils.isEmpty(response)) {
                    return null;
                }
                BaseNet<ConfigSetting> baseNet = new Gson().fromJson(response, new TypeToken<BaseNet<ConfigSetting>>() {
                }.getType());
                if (baseNet == null) return null;
                ConfigSetting configSetting = baseNet.getData();
                if (configSetting == null) return baseNet;

                ConfigSetting.Comment comment = configSetting.getComment();
                if (null != comment) {
                    String starJsonPath = FileUtils.getStarJsonPath(App.getContext());
                    FileUtils.writeFile(starJsonPath, new Gson().toJson(comment.getStar()));
                }

                ConfigSetting.StableItem stable = configSetting.getStable();
                // customerUserIds is first restored from the saved receptionist preference, so a
                // saved value stops a new pick below.
                IMConstant.customerUserIds = PrefsUtil.getString(App.getContext(), "receptionist");
                // With a stable block the order and notice ids are saved and published; without
                // one they are restored from preferences.
                if (null != stable) {
                    PrefsUtil.saveString(App.getContext(), "orderUid", String.valueOf(stable.getOrder()));
                    PrefsUtil.saveString(App.getContext(), "noticeUid", String.valueOf(stable.getNotice()));
                    IMConstant.orderUserId = String.valueOf(stable.getOrder());
                    IMConstant.systemUserId = String.valueOf(stable.getNotice());

                    // 缓存客服列表
                    if (TextUtils.isEmpty(IMConstant.customerUserIds) && stable.getReceptionists() != null && stable.getReceptionists().size() > 0) {
                        // Picks a receptionist by current milliseconds modulo the list size, e.g.
                        // 1000003 with 7 receptionists gives index 4.
                        int index = (int) (System.currentTimeMillis() % stable.getReceptionists().size());
                        IMConstant.customerUserIds = String.valueOf(stable.getReceptionists().get(index));
                        // The string form of the whole list is saved, and the restore step above
                        // loads that string into customerUserIds on later runs.
                        PrefsUtil.saveString(App.getContext(), "receptionist", stable.getReceptionists().toString());
                    }
                } else {
                    IMConstant.orderUserId = PrefsUtil.getString(App.getContext(), "orderUid");
                    IMConstant.systemUserId = PrefsUtil.getString(App.getContext(), "noticeUid");
                }

                ConfigSetting.Update update = configSetting.getUpdate();
                if (update != null) {
                    LogUtils.debug("ConfigSet", "jdoe update app_check_url=" + update.getApp_check_url());
                    PrefsUtil.saveString(App.getContext(), "app_check_url", update.getApp_check_url());
                    PrefsUtil.saveString(App.getContext(), "user_check_url", update.getUser_check_url());
                }

                final List<ConfigSetting.Popup> activitys = configSetting.getActivities();
                boolean isLoginUser = !TextUtils.isEmpty(LoginHelper.getLoginValue("user_token"));
                ConfigSetting.Popup item = null;
                // 取第一个 login 或 html 弹窗，已登录用户跳过 login 弹窗
                for (ConfigSetting.Popup it : activitys) {
                    if ("login".equals(it.getType()) || "html".equals(it.getType())) {
                        if (!isLoginUser || !"login".equals(it.getType())) {
                            item = it;
                            break;
                        }
                    }
                }

                // When no popup qualifies, the activity preferences keep their earlier values.
                if (item != null) {
                    LogUtils.debug("ConfigSet", "jdoe popup image=" + item.image);
                    PrefsUtil.saveString(App.getContext(), "activity_type", item.type);
                    PrefsUtil.saveString(App.getContext(), "activity_image", item.image);
                    PrefsUtil.saveString(App.getContext(), "activity_url", item.url);
                    PrefsUtil.saveString(App.getContext(), "activity_title", item.name);
                    // expired_tm is saved as the finish time and effected_tm as the start time.
                    PrefsUtil.saveLong(App.getContext(), "activity_finish_tm", item.expired_tm);
                    PrefsUtil.saveLong(App.getContext(), "activity_start_tm", item.effected_tm);
                    PrefsUtil.saveString(App.getContext(), "activity_id", item.id);
                }

                // Saved on each parse that reaches this point, whatever the other sections held.
                PrefsUtil.saveString(App.getContext(), "wallet_image", configSetting.getWalletImage());
                return baseNet;
            }
        });
    }
}
