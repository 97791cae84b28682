/*
 * Stand-in for the old WeChat SDK's BaseResp: WeChat's answer to a request (errCode 0 done,
 * -1 failed, -2 cancelled).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();
}
