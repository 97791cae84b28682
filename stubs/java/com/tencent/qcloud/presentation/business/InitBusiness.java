// Stand-in for the IM demo's InitBusiness: readies the IM stand-in (the log level is not used).
package com.tencent.qcloud.presentation.business;

import android.content.Context;

import com.tencent.imsdk.TIMManager;

public class InitBusiness {

    public static void start(Context context, int logLevel) {
        TIMManager.getInstance().init(context);
    }
}
