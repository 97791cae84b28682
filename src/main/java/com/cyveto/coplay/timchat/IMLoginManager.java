/*
 * Keeps one shared IM session for the app user. login() reads the stored user id and signature,
 * sets up the Tencent IM SDK with user-status, connection, message and receipt listeners, and logs
 * in. The loggedIn flag is set in onLoginSuccess and cleared by a failed login, a successful
 * logout, a forced offline or an expired signature; logout and setOfflinePushToken act only while
 * it is true. After login the device registers an offline push token through Xiaomi or Huawei
 * push, depending on the ROM or manufacturer. The manager itself receives new messages and read
 * receipts, and passes receipts on to registered listeners.
 */
package com.cyveto.coplay.timchat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyveto.coplay.App;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.push.PushState;
import com.cyveto.coplay.timchat.login.LoginManager;
import com.cyveto.coplay.timchat.login.SdkConfig;
import com.cyveto.coplay.timchat.model.ChatMessage;
import com.cyveto.coplay.timchat.model.MessageFactory;
import com.cyveto.coplay.timchat.model.UserInfo;
import com.cyveto.coplay.timchat.utils.PushUtil;
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.PrefsUtil;
import com.huawei.android.pushagent.PushManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;
import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.sdk.IMConstant;

import java.util.ArrayList;
import java.util.List;

public final class IMLoginManager implements TIMMessageListener, TIMMessageReceiptListener {
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static IMLoginManager instance = new IMLoginManager();
    private IMLoginManager(){}
    public static IMLoginManager getInstance(){
        return instance;
    }
    /**
     * Never changed in the shown code, so InitBusiness is always started with the DEBUG log level.
     */
    private boolean debugLog = true;
    /**
     * Written from SDK callbacks and read by logout, setOfflinePushToken and isLoggedIn.
     */
    boolean loggedIn ;

    public final void login() {
        // usrId is assigned before the empty check, so it keeps the value read even when login
        // returns early because a value is missing.
        IMConstant.usrId = LoginHelper.getLoginValue("user_id");
        String sig = LoginHelper.getLoginValue("value_sig");
        if (TextUtils.isEmpty(IMConstant.usrId) || TextUtils.isEmpty(sig)){
            return;
        }
        LogUtils.debug("IMLoginManager", "login() userId=" + IMConstant.usrId);

        InitBusiness.start(App.getContext(), debugLog? TIMLogLevel.DEBUG.ordinal() : TIMLogLevel.OFF.ordinal());

        Context context = App.getContext();
        SdkConfig.initAppId();
        SdkConfig.initAccountType();
        SdkConfig.resetTimeout();

        LoginManager.getInstance().init(context);

        UserInfo.getInstance().setId(IMConstant.usrId);
        UserInfo.getInstance().setUserSig(sig);

        TIMUserConfig userConfig = new TIMUserConfig();
        // The result of RefreshEvent's init is not kept, while the FriendshipEvent and
        // MessageEvent calls return the config that the next step builds on.
        RefreshEvent.getInstance().init(userConfig);
        userConfig = FriendshipEvent.getInstance().init(userConfig);
        userConfig = MessageEvent.getInstance().init(userConfig);
        TIMUserConfigMsgExt ext = new TIMUserConfigMsgExt(userConfig).enableReadReceipt(true);
        // A forced offline and an expired signature both clear the IM identity and also log the
        // user out of the app through LoginHelper.
        ext.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                loggedIn = false;

                String identifier = UserInfo.getInstance().getId();
                LoginManager.getInstance().logout(identifier);
                UserInfo.getInstance().setId(null);
                UserInfo.getInstance().setUserSig(null);
                LoginHelper.logout();

            }

            @Override
            public void onUserSigExpired() {
                loggedIn = false;
                String identifier = UserInfo.getInstance().getId();
                LoginManager.getInstance().logout(identifier);
                UserInfo.getInstance().setId(null);
                UserInfo.getInstance().setUserSig(null);
                LoginHelper.logout();
            }
        });
        ext.setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected(int code, String desc) {
            }

            @Override
            public void onWifiNeedAuth(String name) {
            }
        });

        // This instance is both the receipt listener in the user config and a message listener on
        // TIMManager; every call to login() calls addMessageListener again.
        ext.setMessageReceiptListener(this);
        TIMManager.getInstance().addMessageListener(this);
        TIMManager.getInstance().setUserConfig(ext);
        LoginBusiness.loginIm(UserInfo.getInstance().getId(), UserInfo.getInstance().getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // A failed login clears the IM identity but keeps the app login, so login() can be
                // called again with the stored values.
                onLoginFailed();

                loggedIn = false;

                // 登录失败时清理登录信息
                String identifier = UserInfo.getInstance().getId();
                LoginManager.getInstance().logout(identifier);
                UserInfo.getInstance().setId(null);
                UserInfo.getInstance().setUserSig(null);
            }

            @Override
            public void onSuccess() {
                onLoginSuccess();
            }

        });
    }

    public final void logout() {
        // Does nothing while not logged in; if the SDK logout fails, loggedIn stays true and the
        // user data is kept.
        if(loggedIn){
            LoginBusiness.logout(new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                }
                @Override
                public void onSuccess() {
                    loggedIn = false;
                    String identifier = UserInfo.getInstance().getId();
                    LoginManager.getInstance().logout(identifier);
                    UserInfo.getInstance().setId(null);
                    UserInfo.getInstance().setUserSig(null);
                }
            });
        }
    }

    /**
     * Empty; it is called from the loginIm error callback before the IM state is cleared.
     */
    public static void onLoginFailed() {
    }

    private ArrayList<TIMMessageReceiptListener> receiptListeners = new ArrayList<>();

    public final void onLoginSuccess() {
        // This must be set before setOfflinePushToken, which returns early while loggedIn is
        // false.
        loggedIn = true;
        PushUtil.init();
        MessageEvent.getInstance();

        String manufacturer = Build.MANUFACTURER;
        // The Xiaomi ROM check comes first. Otherwise Build.MANUFACTURER must equal "HUAWEI"
        // exactly, case included, to request a Huawei token, and any other device registers no
        // offline push token here. The Xiaomi path passes PushState.token, which
        // setOfflinePushToken drops if it is empty.
        if (PrefsUtil.isXiaomiRom(App.getContext())){
            //小米
            instance.setOfflinePushToken(2784L , PushState.token);
        }
        else if(manufacturer.equals("HUAWEI")){
            //华为
            PushManager.requestToken(App.getContext());
        }
    }

    public final boolean isLoggedIn(){
        return loggedIn;
    }

    /**
     * Screens that show read receipts (ChatActivity) register here while open.
     */
    public final void addReceiptListener(TIMMessageReceiptListener listener) {
        // contains compares with equals, so registering the same listener twice keeps one entry.
        if (!receiptListeners.contains(listener)) {
            receiptListeners.add(listener);
        }
    }

    public final void removeReceiptListener(TIMMessageReceiptListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        receiptListeners.remove(listener);
    }

    @Override
    public final void onRecvReceipt(List<TIMMessageReceipt> list) {
        for (TIMMessageReceipt receipt : list) {
            Log.e("IMLoginManager", "zyx msg=" + receipt.getConversation());
        }
        // Iterating over a copy lets a listener add or remove listeners inside its own callback
        // without a ConcurrentModificationException.
        for (TIMMessageReceiptListener listener : new ArrayList<>(receiptListeners)) {
            listener.onRecvReceipt(list);
        }
    }


    public final void setOfflinePushToken(long businessId,String token) {
        if (!loggedIn){
            return;
        }
        if (TextUtils.isEmpty(token)){
            return;
        }
        // The SDK call gets a null callback, so success or failure of the token upload is not
        // reported here.
        TIMOfflinePushToken param = new TIMOfflinePushToken(businessId, token);
        TIMManager.getInstance().setOfflinePushToken(param,null);
    }
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // Messages sent by this user are skipped, and for the rest the sender's id, nickname and
        // the summary built by MessageFactory are only logged; the method returns false for every
        // batch.
        for (TIMMessage msg : list) {
            if (msg.isSelf()) {
                continue;
            }
            TIMUserProfile sender = msg.getSenderProfile();
            ChatMessage chatMessage = MessageFactory.getMessage(msg);
            Log.e("IMLoginManager", "zyx " + sender
                    .getIdentifier() + "," + sender.getNickName() + "," + chatMessage
                    .getSummary() + "," + msg);
        }
        return false;
    }

}
