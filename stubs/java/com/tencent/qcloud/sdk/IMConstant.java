package com.tencent.qcloud.sdk;

/**
 * Stand-in for the IM demo's IMConstant: the IM accounts the app talks about, filled in from the
 * app's settings (ConfigFetcher) and login.
 */
public class IMConstant {
    /** The logged-in user's IM identifier. */
    public static String usrId = "";
    /** Customer service account(s). */
    public static String customerUserIds = "";
    /** The account that sends order notices. */
    public static String orderUserId = "";
    /** The account that sends system notices. */
    public static String systemUserId = "";
}
