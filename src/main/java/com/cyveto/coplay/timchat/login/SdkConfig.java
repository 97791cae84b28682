package com.cyveto.coplay.timchat.login;

/**
 * Static settings that LoginManager.init reads once. Changes made afterwards do not reach helpers
 * that are already initialised.
 */
public final class SdkConfig {
    /**
     * Stays -1 until initAppId runs, which must happen before LoginManager.init.
     */
    public static long sdkAppId = -1L;
    public static int accountType = -1;
    /**
     * Must stay numeric, because LoginManager.init parses it with Integer.parseInt.
     */
    public static String countryCode = "86";
    public static int localId = 2052;
    public static int timeout = 8000;
    public static String version = "1.0";

    public static void initAppId() {
        // Placeholder: set the SDK app id here
        sdkAppId = 0L;
    }

    public static void initAccountType() {
        // Placeholder: set the account type here
        accountType = 0;
    }

    public static void resetTimeout() {
        timeout = 8000;
    }
}
