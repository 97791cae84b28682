/*
 * Stand-in for Huawei push's token-server query owner (b.b.a) as the first commit's b.b.b thread
 * calls it: the context d, the query key b(), a description a(), and access$2700 that takes a
 * valid answer.
 */
package com.huawei.android.pushagent.b.b;

import android.content.Context;

import com.huawei.android.pushagent.a.e;

public class a {
    final Context d;
    private e answer;

    private a(Context context) {
        d = context.getApplicationContext();
    }

    /** Starts the query thread. */
    public static void query(Context context) {
        new b(new a(context), "PushTrsQuery").start();
    }

    String a() {
        return "trs query for " + d.getPackageName();
    }

    String b() {
        return d.getPackageName();
    }

    static void access$2700(a owner, e info) {
        owner.answer = info;
    }
}
