/*
 * Holds one failure as a code and an optional text; the one-argument constructor leaves the
 * message null, so callers of getErrorMessage must allow for null.
 */
package com.cyveto.sports.common.bean;

/**
 * 网络错误: 本地错误码 1, 3, 4, 5 或服务器返回的 errno 与 message
 */
public class NetError {
    private int errorCode;
    private String errorMessage;

    public NetError(int errorCode) {
        this(errorCode, null);
    }

    public NetError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
