/*
 * No-op Callback base: onError forwards only the numeric code to onErrorCode, so subclasses
 * override that. parseResponse returns null unless overridden, which CallbackTask reports as error
 * 3 rather than success.
 */
package com.cyveto.sports.common.callback;

import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;

/**
 * 带默认错误处理的callback实现
 */
public class DefaultCallback<DATA> implements Callback<DATA> {

    @Override
    public BaseNet<DATA> parseResponse(String jsonString) throws Exception {
        return null;
    }

    @Override
    public void onSuccess(DATA data) {
    }

    @Override
    public void onError(NetError error) {
        this.onErrorCode(error.getErrorCode());
    }

    public void onErrorCode(int code) {
    }

    @Override
    public void onFinish() {
    }
}
