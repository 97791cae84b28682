/*
 * Base callback for RequestUtils requests. Its retry code always comes from
 * LoginHelper.autoLogin(), and its other hooks do nothing, with parseResponse returning null, so
 * subclasses override parseResponse and the handlers they need, as CouponActivity does.
 */
package com.cyveto.coplay.common.callback;

import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.RetryCallback;

public class DataCallback<DATA> implements RetryCallback<DATA> {
    @Override
    public final int getRetryCode() {
        return LoginHelper.autoLogin();
    }

    @Override
    public BaseNet<DATA> parseResponse(String json) throws Exception {
        return null;
    }

    @Override
    public void onError(NetError error) {
        error.getErrorCode();
    }

    @Override
    public void onSuccess(DATA data) {

    }

    @Override
    public void onFinish() {

    }
}
