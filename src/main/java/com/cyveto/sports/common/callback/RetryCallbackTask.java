/*
 * Follows the same request-and-report flow as CallbackTask, with one extra branch. A server errno
 * of 10004 asks the RetryCallback through getRetryCode whether to repeat, and a reply of 10000
 * sends the same Request again from within send(). The retried field remembers across the
 * recursive call that the repeat has been used. The local resent flag keeps the outer send() from
 * firing a second onFinish.
 */
package com.cyveto.sports.common.callback;

import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.util.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 自定义异步retryCallback任务
 *
 */

public final class RetryCallbackTask<DATA> implements Runnable {
    private OkHttpClient client;
    private Request request;
    private RetryCallback<DATA> retryCallback;
    /**
     * Per-task flag that is never reset, so one task repeats its request at most once.
     */
    private boolean retried;

    public RetryCallbackTask(OkHttpClient client, Request request, RetryCallback<DATA> retryCallback) {
        this.client = client;
        this.request = request;
        this.retryCallback = retryCallback;
    }

    @Override
    public final void run() {
        send();
    }

    private void send() {
        // Local to each send() call; true only in the call that started the repeat.
        boolean resent = false;
        try {
            Response response = client.newCall(request).execute();
            if (retryCallback != null) {
                // 请求异常
                if (response == null) {
                    retryCallback.onError(new NetError(3));
                } else {
                    if (!response.isSuccessful()) {
                        response.close();
                        retryCallback.onError(new NetError(4));
                    } else {
                        ResponseBody body = response.body();
                        if (body == null) {
                            // 提示服务器错误
                            retryCallback.onError(new NetError(3));
                        } else {
                            String result;
                            BaseNet<DATA> baseNet;
                            try {
                                // The first response's body is fully read here, so it is already
                                // consumed by the time the request is repeated.
                                result = body.string();
                                // 数据解析
                                baseNet = retryCallback.parseResponse(result);
                                if (baseNet == null) {
                                    // 服务器错误
                                    retryCallback.onError(new NetError(3));
                                } else {
                                    if (baseNet.getErrno() == 10000) { // 回调成功
                                        retryCallback.onSuccess(baseNet.getData());
                                    } else if (baseNet.getErrno() == 10004) { // 需要重试
                                        // For example, errno 10004 with getRetryCode() returning 0
                                        // goes straight to error 10006 without repeating. On a
                                        // second 10004 getRetryCode is not asked at all, since
                                        // retried is already true.
                                        if (!retried && retryCallback.getRetryCode() == 10000) { // 重新请求
                                            // Repeats the same request once, on this thread; a
                                            // second 10004 ends with 10006. onFinish fires once,
                                            // from the repeated send().
                                            retried = resent = true;
                                            send();
                                        } else {
                                            retryCallback.onError(new NetError(10006, ""));
                                        }
                                    } else { // 回调错误
                                        retryCallback.onError(new NetError(baseNet.getErrno(), baseNet.getMessage()));
                                    }
                                }
                            } catch (Exception e) {  //读取或解析错误
                                LogUtils.error("ValueTAG.exception", e.getMessage());
                                // 提示服务器错误
                                retryCallback.onError(new NetError(5));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 请求异常
            if (retryCallback != null) {
                // Also reached if a callback method throws outside the inner try; onFinish still
                // follows unless this call started the repeat.
                retryCallback.onError(new NetError(1));
            }
        } finally {
            if (retryCallback != null && !resent) {
                retryCallback.onFinish();
            }
        }
    }
}
