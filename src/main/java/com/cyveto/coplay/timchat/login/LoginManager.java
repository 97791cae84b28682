/*
 * Hands out one lazily created LoginManager. In init it configures the TLS login and account
 * helper singletons with the application context and the static SdkConfig values. logout clears
 * the stored user info for one identifier and resets the cached signature version to -1.
 */
package com.cyveto.coplay.timchat.login;

import android.content.Context;

import tencent.tls.platform.TLSAccountHelper;
import tencent.tls.platform.TLSErrInfo;
import tencent.tls.platform.TLSLoginHelper;
import tencent.tls.platform.TLSRefreshUserSigListener;
import tencent.tls.platform.TLSUserInfo;

/**
 * Holds the TLS login and account helpers. init must run before logout, otherwise loginHelper is
 * null.
 */
public final class LoginManager {
    private static LoginManager instance = null;
    private TLSLoginHelper loginHelper;
    private TLSAccountHelper accountHelper;
    /**
     * Each callback returns at once without acting on the result.
     */
    private LoginManager.UserSigListener refreshListener = new LoginManager.UserSigListener() {
        @Override
        public final void OnRefreshUserSigSuccess(TLSUserInfo userInfo) {
            return;
        }

        @Override
        public final void OnRefreshUserSigFail(TLSErrInfo errInfo) {
            return;
        }

        @Override
        public final void OnRefreshUserSigTimeout(TLSErrInfo errInfo) {
            return;
        }
    };
    /**
     * Static, so it is shared beyond any instance, and -1 is the value logout puts back.
     */
    private static int cachedSigVersion = -1;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Both helpers get the same app id, account type and version. SdkConfig must therefore be set
     * before this call, and changes made later are not picked up.
     */
    public final void init(Context context) {
        loginHelper = TLSLoginHelper.getInstance()
                .init(context.getApplicationContext(), SdkConfig.sdkAppId,
                        SdkConfig.accountType, SdkConfig.version);
        loginHelper.setTimeOut(SdkConfig.timeout);
        loginHelper.setLocalId(SdkConfig.localId);
        loginHelper.setTestHost("", true);
        accountHelper = TLSAccountHelper.getInstance()
                .init(context.getApplicationContext(), SdkConfig.sdkAppId,
                        SdkConfig.accountType, SdkConfig.version);
        // countryCode is a String, so a non-numeric value makes this throw NumberFormatException
        // after accountHelper is assigned but before its timeout and local id are set.
        accountHelper.setCountry(Integer.parseInt(SdkConfig.countryCode));
        accountHelper.setTimeOut(SdkConfig.timeout);
        accountHelper.setLocalId(SdkConfig.localId);
        accountHelper.setTestHost("", true);
    }

    public final void logout(String identifier) {
        loginHelper.clearUserInfo(identifier);
        cachedSigVersion = -1;
    }

    /**
     * Only narrows TLSRefreshUserSigListener so that the manager declares its own listener type.
     */
    public abstract interface UserSigListener
            extends TLSRefreshUserSigListener {
    }
}
