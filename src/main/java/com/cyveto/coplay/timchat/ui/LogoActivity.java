/*
 * Splash screen that works out how the app was launched, starts background work, and then hands
 * off to the right screen and closes. The launch URI's path selects the link mode. Otherwise the
 * PUSH action selects push, the IMCHAT action chat push, and anything else the normal start. Timed
 * hand-offs go through a WeakHandler whose message 2000 calls navToHome and whose message 2001
 * stores refreshed user info. Link launches build scene data from the URI, and onReturnSceneData
 * routes it, cancelling the 3 s fallback.
 */
package com.cyveto.coplay.timchat.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import bf.cloud.android.playutils.VideoManager;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.PushData;
import com.cyveto.coplay.bean.TokenInfo;
import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.helper.ConfigFetcher;
import com.cyveto.coplay.helper.MobLinkRouter;
import com.cyveto.coplay.home.MainActivity;
import com.cyveto.coplay.login.TelephoneBindActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.push.PushManager;
import com.cyveto.coplay.timchat.IMLoginManager;
import com.cyveto.sports.common.CommonStamp;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.PrefsUtil;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.qcloud.presentation.viewfeatures.SplashView;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 欢迎界面
 */

public class LogoActivity extends BaseActivity implements IHandlerMessage, SplashView {
    private static final String TAG = LogoActivity.class.getSimpleName();
    /**
     * All timers and the user-info result go through this handler, which passes each message to
     * handlerCallback.
     */
    Handler handler;
    /**
     * Set from the launch URI's path. When non-empty it selects the link mode and wins over any
     * path carried in scene data.
     */
    private String dataPath;
    /**
     * Modes above this value count as non-normal launches.
     */
    private final int fallbackMode = 0;
    private int launchMode = 0;
    private boolean isActivityPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "tmk onCreate() 1");
        MiPushClient.clearNotification(getApplicationContext());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        handler = new WeakHandler<>(this);
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            dataPath = uri.getPath();
        }
        ArrayList<HashMap<String, Object>> taskContent = new ArrayList<>();
        DisplayUtil.initScreenSize(this);
        Intent intent = getIntent();
        if (null != intent) {
            // The URI is checked before the action, so an intent that carries both a path and a
            // push action counts as a link launch.
            if (!TextUtils.isEmpty(dataPath)){
                launchMode = 2;  //Mablink
            } else {
                String action = intent.getAction();
                if (TextUtils.equals("com.cyveto.coplay.PUSH", action)) {
                    launchMode = 1;  //推送
                } else if (TextUtils.equals("com.cyveto.coplay.IMCHAT", action)) {
                    launchMode = 3; //聊天推送
                } else {
                    launchMode = fallbackMode;
                }
            }
        } else {
            launchMode = fallbackMode;
        }

        PushManager.reportToken();
        // Only when logged in, the stored token is sent to fetch user info. Gson parses the reply
        // into BaseNet<TokenInfo>, the TypeToken keeping the generic type. onSuccess hands the
        // result to the handler as message 2001 rather than saving it inline.
        if(LoginHelper.isLoggedIn()) {
            String prefixUs = "https://api.example/us";
            String urlNetworkStatus = prefixUs + "/v1/android/user/info/get";
            HttpUrl.Builder builder = HttpUrl.parse(urlNetworkStatus).newBuilder();
            String token = LoginHelper.getLoginValue("user_token");
            builder.addQueryParameter("token", token);
            Request request = new Request.Builder().get().url(builder.build()).build();
            RequestUtils.enqueue(request, new DataCallback<TokenInfo>() {
                @Override
                public BaseNet<TokenInfo> parseResponse(String responseString) throws Exception {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseNet<TokenInfo>>() {
                    }.getType();
                    BaseNet<TokenInfo> baseNet = gson.fromJson(responseString, type);
                    return baseNet;
                }

                @Override
                public void onSuccess(TokenInfo result) {
                    Message obtain = Message.obtain();
                    obtain.what = 2001;
                    obtain.obj = result;
                    handler.sendMessage(obtain);
                }
            });
        }

        IMLoginManager.getInstance().login();
        Log.d(TAG, "tmk onCreate() 2");
        // Non-normal launches report "active" with "2", normal ones with "1".
        if (launchMode > fallbackMode) {
            StatisticsAgent.onEventWithParam(this, "active", "2");
            if (launchMode == 1) { // 推送
                PushData data = (PushData) getIntent().getSerializableExtra("data");
                // Push data that is missing or invalid falls back to the normal start. Valid data
                // is routed by PushManager and the splash closes at once, with no config fetch or
                // delay.
                if (null == data || data.isInValid()) {
                    initAndNavigate();
                } else {
                    PushManager.routePush(this, data);
                    finish();
                }
            } else if (launchMode == 2) { //Mablink
                // Waits up to 3 s for link scene data. onReturnSceneData removes this pending
                // message when data arrives first.
                handler.sendEmptyMessageDelayed(2000, 3000L);
                restoreScene(getIntent().getData());
            } else if (launchMode == 3) { //聊天推送
                // A chat push goes straight to the main screen's chat tab, skipping
                // initAndNavigate and its 1 s wait.
                MainActivity.startWithAction(this, "tabChat");
                finish();
            } else {
                initAndNavigate();
            }
        } else {
            StatisticsAgent.onEventWithParam(this, "active", "1");
            initAndNavigate();
        }
        VideoManager.getInstance(getApplicationContext());
        Log.d(TAG, "tmk onCreate() 3");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning after a pause drops any queued 2000 and sends it at once, so the splash moves
        // on right after it is shown again.
        if (isActivityPaused) {
            isActivityPaused = false;
            if (handler != null) {
                handler.removeMessages(2000);
                handler.sendEmptyMessage(2000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPaused = true;
    }

    @Override
    public void navToHome() {
        LogUtils.debug(TAG, "tmk navToHome() 1");
        boolean isNeedToBind = false;
        if (LoginHelper.isLoggedIn()) {
            String identity = LoginHelper.getLoginValue("value_identify");
            String reason = LoginHelper.getLoginValue("value_reason");
            isNeedToBind = TextUtils.equals("0", identity) && TextUtils.equals(reason, "mobile");
        }
        if (isNeedToBind) {
            TelephoneBindActivity.start(LogoActivity.this);
        } else {
            MainActivity.start(this);
        }
        finish();
    }


    /**
     * When the stored "version" is not 2, it is set to 2 and the current time is saved as the
     * first-run time. The server time difference is loaded into CommonStamp, a config fetch
     * starts, and navToHome follows after 1 s via message 2000.
     */
    private void initAndNavigate() {
        if (PrefsUtil.getInt(this, "version") != 2){
            PrefsUtil.saveInt(this, "version", 2);
            PrefsUtil.saveLong(this, "firstRunTime", System.currentTimeMillis());
        }
        CommonStamp.lastSyncTime = PrefsUtil.getLong(getApplicationContext(), "server_time_diff");
        //获取一般配置信息
        new ConfigFetcher().fetchConfig();
        handler.sendEmptyMessageDelayed(2000, 1000L);
    }

    /**
     * The link's scene data comes from the launch URI itself: its path and its query parameters
     * (e.g. .../h5?url=...&title=... or .../user?id=...). It is delivered like the link SDK's
     * callback, after onCreate. A URI without parameters is left to the 3 s fallback.
     */
    private void restoreScene(Uri uri) {
        // Without the hierarchical check, getQueryParameterNames would throw
        // UnsupportedOperationException on an opaque URI.
        if (uri == null || !uri.isHierarchical() || uri.getQueryParameterNames().isEmpty()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // Each name maps to its first value, so ".../user?id=7&id=8" gives params {id: "7"}.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        final HashMap<String, Object> scene = new HashMap<>();
        scene.put("path", uri.getPath());
        scene.put("params", params);
        // Posting runs the callback after onCreate returns, once the 3 s fallback message is
        // already queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onReturnSceneData(scene);
            }
        });
    }

    /**
     * Removing every pending message and callback stops the 3 s fallback from navigating a second
     * time. A true result from MobLinkRouter.handleMobLink means the link was handled, so the
     * splash only finishes. A false result, missing params or null data all go to navToHome.
     */
    public final void onReturnSceneData(HashMap<String, Object> res) {
        LogUtils.error(TAG, "MobLink tmk onReturnSceneData() res=" + res+",isActivityPaused="+isActivityPaused);
        handler.removeCallbacksAndMessages(null);
        if (res != null) {
            if (TextUtils.isEmpty(dataPath)) {
                dataPath = (String) res.get("path");
            }
            if (res.get("params") != null) {
                HashMap<String,Object> params = (HashMap<String, Object>) res.get("params");
                if (MobLinkRouter.handleMobLink(this, dataPath, params)) {
                    finish();
                } else {
                    navToHome();
                }
            } else {
                navToHome();
            }
        } else {
            navToHome();
        }
    }

    @Override
    public void handlerCallback(Message msg) {
        // 2000 leaves the splash. 2001 saves the fetched TokenInfo when it is not null. Other
        // codes are ignored.
        switch (msg.what) {
            case 2000:
                navToHome();
                break;
            case 2001:
                TokenInfo tokenInfo = (TokenInfo) msg.obj;
                if (tokenInfo != null){
                    LoginHelper.saveUserInfo(tokenInfo);
                }
                break;
            default:
        }
    }

}
