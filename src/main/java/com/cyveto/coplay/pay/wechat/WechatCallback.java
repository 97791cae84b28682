/*
 * Receives a WeChat SDK BaseResp for the implementer to handle.
 */
package com.cyveto.coplay.pay.wechat;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface WechatCallback {
    void onWechatResp(BaseResp baseResp);
}
