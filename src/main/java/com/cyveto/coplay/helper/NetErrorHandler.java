/*
 * Maps server error codes to reactions: 10005 to 10007 log the user out and open the login screen,
 * 10001, 10009, 10010 and 10011 show the server message as a toast, and other codes are ignored.
 */
package com.cyveto.coplay.helper;

import android.content.Context;

import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.util.ToastUtil;

/**
 * 网络返回码统一错误处理
 */
public final class NetErrorHandler {
    public static void handleError(Context context, NetError error) {
        // A null context or error does nothing.
        if (context == null || error == null) return;
        int code = error.getErrorCode();
        switch (code) {
            case 10005:
            case 10006:
            case 10007:
                LoginHelper.logout();
                LoginActivity.start(context);
                break;
            case 10001:
            case 10009:
            case 10010:
            case 10011:
                ToastUtil.showToast(context, error.getErrorMessage());
                break;
            default:
                break;
        }
    }
}
