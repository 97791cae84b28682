/*
 * Runnable that performs one OkHttp request synchronously on whichever thread runs it, a NetClient
 * pool thread when queued through NetClient, and reports the outcome to a Callback. The response
 * body is read as a string and handed to the callback's own parseResponse, and the resulting errno
 * decides between onSuccess and onError. onFinish follows in the finally block whenever a callback
 * is set. With a null callback the request still executes but nothing is reported.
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
 * 自定义异步callback任务
 *
 */

public final class CallbackTask<DATA> implements Runnable {
    private OkHttpClient client;
    private Request request;
    private Callback<DATA> callback;

    public CallbackTask(OkHttpClient client, Request request, Callback<DATA> callback) {
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // Error codes: 3 for no response, no body or a null parse result; 4 when response.isSuccessful()
            // is false; 5 for a read or parse exception; 1 when the call itself throws.
            Response response = client.newCall(request).execute();
            if (callback != null) {
                // 请求异常
                if (response == null) {
                    callback.onError(new NetError(3));
                } else {
                    if (!response.isSuccessful()) {
                        response.close();
                        callback.onError(new NetError(4));
                    } else {
                        ResponseBody body = response.body();
                        if (body == null) {
                            // 提示服务器错误
                            callback.onError(new NetError(3));
                        } else {
                            String result;
                            BaseNet<DATA> baseNet;
                            try {
                                // string() reads the whole body into memory. Exceptions thrown by
                                // parseResponse, or by onSuccess or onError inside this block, all
                                // land in the catch below as error 5, so an onSuccess that throws
                                // is followed by an onError.
                                result = body.string();
                                // 数据解析
                                baseNet = callback.parseResponse(result);
                                if (baseNet == null) {
                                    // 服务器错误
                                    callback.onError(new NetError(3));
                                } else {
                                    // Only errno 10000 counts as success; any other value is
                                    // passed on with the server's message, for example errno 10002
                                    // becomes NetError(10002, message).
                                    if (baseNet.getErrno() == 10000) {
                                        // 回调成功
                                        callback.onSuccess(baseNet.getData());
                                    } else {
                                        // 回调失败
                                        callback.onError(new NetError(baseNet.getErrno(), baseNet.getMessage()));
                                    }
                                }
                            } catch (Exception e) { //读取或解析错误
                                LogUtils.error("ValueTAG.exception", e.getMessage());
                                // 提示服务器错误
                                callback.onError(new NetError(5));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 请求异常
            if (callback != null) {
                // Reached when execute() throws, or when a callback method throws outside the
                // inner try; onFinish still runs after it.
                callback.onError(new NetError(1));
            }
        } finally {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }
}
