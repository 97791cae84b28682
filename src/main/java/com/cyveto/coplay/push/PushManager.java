/*
 * Sets up push and handles what it delivers. register starts Umeng and MiPush registration; their
 * tokens reach preferences as "umeng_token" (Umeng callback here) and "miui_id" (MiPushReceiver).
 * reportToken posts both with the login user token to the server, skipping when nothing new
 * appeared since the last answered report, which the static last* fields remember. parsePushData
 * turns a push JSON text into PushData, and routePush opens the screen chosen by its type.
 */
package com.cyveto.coplay.push;

import android.content.Context;
import android.text.TextUtils;

import com.cyveto.coplay.App;
import com.cyveto.coplay.anchor.AnchorDetailActivity;
import com.cyveto.coplay.bean.NaviItem;
import com.cyveto.coplay.bean.PushData;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.home.ChannelDetailActivity;
import com.cyveto.coplay.home.MainActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.web.WebViewItem;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.PrefsUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 推送工具类.
 */
public final class PushManager {


    /**
     * Values sent by the last report that got a response; null until then and kept only in memory,
     * so the first call in a new process reports again.
     */
    private static String lastUserToken;
    private static String lastMiToken;
    private static String lastUmengToken;
    private static boolean registered = false;


    public static void register(final Context context, String buildType) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setMessageChannel(buildType);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                LogUtils.debug("Push", "deviceToken = " + deviceToken);
                // Only non-empty tokens are stored, so an earlier token is kept otherwise.
                if (!TextUtils.isEmpty(deviceToken)) {
                    PrefsUtil.saveString(context.getApplicationContext(), "umeng_token", deviceToken);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.debug("Push", "s = " + s + ",s1=" + s1);
            }
        });
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);

        // The result of this call arrives in MiPushReceiver.onReceiveRegisterResult.
        MiPushClient.registerPush(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        registered = true;
    }


    public static void reportToken() {
        String umengToken = PrefsUtil.getString(App.getContext(), "umeng_token");
        String miToken = PrefsUtil.getString(App.getContext(), "miui_id");
        // Nothing is sent until at least one push token exists.
        if (TextUtils.isEmpty(umengToken) && TextUtils.isEmpty(miToken)) {
            return;
        }
        String userToken = "";
        if (LoginHelper.isLoggedIn()) {
            userToken = LoginHelper.getLoginValue("user_token");
        }
        // 空值或与上次上报相同均视为未变化，只有出现新的非空值时才上报
        boolean same = TextUtils.isEmpty(umengToken) || umengToken.equals(lastUmengToken);

        // Example: umeng token equal to the last one, mi token empty, user token "u1" after "u0",
        // so same ends false and a report is sent. After logout the user token is empty, which
        // counts as unchanged, so logging out alone sends nothing.
        same = same && (TextUtils.isEmpty(miToken) || miToken.equals(lastMiToken));

        same = same && (TextUtils.isEmpty(userToken) || userToken.equals(lastUserToken));
        if (same) {
            return;
        }
        // A final copy for the callback, since userToken is reassigned above.
        final String reportedUserToken = userToken;
        try {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("token", userToken);
            paramsMap.put("mi", miToken);
            paramsMap.put("umeng", umengToken);
            App.getContext();
            RequestBody body = RequestUtils.buildJsonBody(paramsMap);
            RequestUtils.enqueue(new Request.Builder()
                    .url(HttpUrl.parse("https://api.service.example/us/v1/android/user/push_token/update"))
                    .post(body)
                    .build(), new DefaultCallback<String>() {
                @Override
                public BaseNet<String> parseResponse(String response) throws Exception {
                    String data = response;
                    LogUtils.debug("PushUtils", "pushReport() data=" + data);
                    // Recorded only once a response is parsed, so a request that gets no response
                    // leaves them unchanged and the next call sends again.
                    lastUmengToken = umengToken;
                    lastMiToken = miToken;
                    lastUserToken = reportedUserToken;
                    return null;
                }
            });
        } catch (Exception e) {
            // Any failure while building or queueing the request is logged and dropped.
            e.printStackTrace();
        }
    }

    /**
     * For "user" and "channel" the extra id must be numeric, or Long.parseLong throws here;
     * "start" and every unknown type open MainActivity.
     */
    public static void routePush(Context context, PushData pushData) {
        switch (pushData.getType()) {
            case "activity":
                WebViewItem webViewItem = new WebViewItem(pushData.getData().getUrl(), "");
                WebActivity.start(context, webViewItem);
                break;
            case "user":
                AnchorDetailActivity.start(context, Long.parseLong(pushData.getData().getId()));
                break;
            case "channel":
                NaviItem channelItem = new NaviItem();
                channelItem.setType("channel");
                channelItem.setMasks(pushData.getData().getMasks());
                channelItem.setSkillId(pushData.getData().getSkill_id());
                channelItem.setName(pushData.getData().getName());
                channelItem.setStyle(pushData.getData().getStyle());
                channelItem.setId(Long.parseLong(pushData.getData().getId()));
                ChannelDetailActivity.start(context, channelItem);
                break;
            case "start":
                MainActivity.start(context);
                break;
            default:
                MainActivity.start(context);
                break;
        }
    }

    /**
     * Returns null when the text is not JSON, when title and brief are both empty, or when any
     * required field throws.
     */
    public static PushData parsePushData(String message) {
        PushData pushData = null;
        try {
            JSONObject jsonObject = new JSONObject(message);
            String type = jsonObject.optString("type");
            String title = jsonObject.optString("title");
            String taskId = jsonObject.optString("task_id");
            pushData = new PushData();
            pushData.setTitle(title);
            pushData.setType(type);
            pushData.setTask_id(taskId);
            if (jsonObject.has("brief")) {
                pushData.setBrief(jsonObject.optString("brief"));
            }
            if (jsonObject.has("icon")) {
                pushData.setIcon(jsonObject.getString("icon"));
            }
            // Checked before extra is read, so a message with no title or brief is dropped however
            // complete its extra is.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(pushData.getBrief())) {
                return null;
            }
            // With no extra object this is null and the next line throws, which the catch turns
            // into a null result, so an accepted message always has extra.
            JSONObject jsonObjectExtra = jsonObject.optJSONObject("extra");
            PushData.PushExtra pushExtra = new PushData.PushExtra();
            if (jsonObjectExtra.has("id")) {
                pushExtra.setId(jsonObjectExtra.getString("id"));
            }
            if (jsonObjectExtra.has("url")) {
                pushExtra.setUrl(jsonObjectExtra.getString("url"));
            }
            if ("channel".equals(type)) {
                // getString and getInt throw when a key is missing, so a channel push must carry
                // all five of these keys.
                pushExtra.setMasks(jsonObjectExtra.getString("masks"));
                pushExtra.setName(jsonObjectExtra.getString("name"));
                pushExtra.setSkill_id(jsonObjectExtra.getInt("skill_id"));
                pushExtra.setStyle(jsonObjectExtra.getInt("style"));
                pushExtra.setStype(jsonObjectExtra.getString("stype"));
            }
            pushData.setData(pushExtra);
        } catch (Exception e) {
            e.printStackTrace();
            pushData = null;
        }
        return pushData;
    }
}
