package com.cyveto.sports.common.callback;

/**
 * 自定义带retry的callback接口
 */
public interface RetryCallback<DATA> extends Callback<DATA> {
    /**
     * 重试回调
     *
     * @return 返回码，10000代表重新请求
     */
    int getRetryCode();
}
