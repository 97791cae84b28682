package com.cyveto.coplay.login.bean;

/**
 * Answer of the automatic login: fresh tokens, IM sig and signing salt.
 */
public class AutoLoginItem {
    private String token;
    private String refresh_token;
    private String sig;
    private String salt;

    public String getToken() {
        return token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getSig() {
        return sig;
    }

    public String getSalt() {
        return salt;
    }
}
