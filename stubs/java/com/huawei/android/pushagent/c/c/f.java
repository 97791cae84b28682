/*
 * Stand-in for Huawei push's token-server client (c.c.f): there is no push server, so a query
 * has no answer (null).
 */
package com.huawei.android.pushagent.c.c;

import android.content.Context;

import com.huawei.android.pushagent.a.e;

public class f {

    public static e a(Context context, String key) {
        return null;
    }
}
