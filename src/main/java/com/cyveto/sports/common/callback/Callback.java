package com.cyveto.sports.common.callback;

import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;

/**
 * 自定义callback接口
 */
public interface Callback<DATA> {
    /**
     * 自定义数据解析模块
     */
    BaseNet<DATA> parseResponse(String jsonString) throws Exception;

    /**
     * 成功回调
     */
    void onSuccess(DATA data);

    /**
     * 异常回调
     */
    void onError(NetError error);

    /**
     * 完成回调
     */
    void onFinish();
}
