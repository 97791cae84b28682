package com.cyveto.coplay.bean;

/**
 * The signed-in user's own profile: the user fields plus the coin balance and coupon count (coins
 * in hundredths), the role ("special" for an anchor) and whether the account is identified
 * (0 or 1, with the reason "mobile" or "info" when it is not).
 */
public class TokenInfo extends UserItem {
    private long coins;
    private long coupon;
    private String role;
    private int identified;
    private String reason;

    public long getCoins() {
        return coins;
    }

    public long getCoupon() {
        return coupon;
    }

    public String getRole() {
        return role;
    }

    public int getIdentified() {
        return identified;
    }

    public String getReason() {
        return reason;
    }
}
