package com.cyveto.coplay.bean;

/**
 * Login answer: the tokens, the signing salt, the IM sig and the user's profile.
 */
public class TokenItem {
    private String token;
    private String refresh_token;
    private String salt;
    private String sig;
    private TokenInfo info;

    public String getToken() {
        return token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getSalt() {
        return salt;
    }

    public String getSig() {
        return sig;
    }

    public TokenInfo getInfo() {
        return info;
    }
}
