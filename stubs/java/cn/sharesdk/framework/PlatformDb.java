/*
 * Stand-in for ShareSDK's PlatformDb: the account stored for one platform. It is empty (not
 * valid) unless a test set an authorised account through ShareSDK.setAuthorizedAccountForTest.
 */
package cn.sharesdk.framework;

import android.text.TextUtils;

public class PlatformDb {
    /**
     * Kept in memory only, so the account is lost with this object; ShareSDK's own PlatformDb
     * stores it in the app's preferences.
     */
    private String token;
    private String tokenSecret;
    private String userId;
    private String userName;
    private String userIcon;
    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    void setAccount(String userId, String token, String userName) {
        this.userId = userId;
        this.token = token;
        this.tokenSecret = "";
        this.userName = userName;
        this.userIcon = "";
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getPlatformNname() {
        return platformName;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId);
    }

    public void removeAccount() {
        token = null;
        tokenSecret = null;
        userId = null;
        userName = null;
        userIcon = null;
    }
}
