/*
 * Stand-in for Huawei push's token-server answer (a.e): one built from the context alone holds
 * no server answer, so it is not valid (V() is false).
 */
package com.huawei.android.pushagent.a;

import android.content.Context;

public class e {

    public e(Context context) {
    }

    public boolean V() {
        return false;
    }
}
