/*
 * Stand-in for JsBridge's BridgeHandler: handles one page message (its data) and may answer it
 * through the function.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
