package com.cyveto.coplay.timchat.model;

/**
 * The identifier and sig of the IM session, set by IMLoginManager before login and cleared on logout.
 */
public final class UserInfo {
    private static UserInfo instance = new UserInfo();
    private String id;
    private String userSig;

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}
