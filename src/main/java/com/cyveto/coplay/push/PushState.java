/*
 * Holds the push token and alias as process-wide mutable strings, empty until assigned.
 */
package com.cyveto.coplay.push;

public final class PushState {

    public static String token = "";
    public static String alias = "";
}
