/*
 * Stand-in for Walle's channel reader (f.a): the channel is written into a signed APK, and there
 * is none here, so there is no channel (null).
 */
package com.meituan.android.walle;

import android.content.Context;

public class f {

    public static String a(Context context) {
        return null;
    }
}
