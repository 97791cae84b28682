/*
 * Stand-in for JsBridge's BridgeWebView: a WebView with a message bridge to its page.
 * Page side (the script injectBridge puts in the page): window.WebViewJavascriptBridge with
 * registerHandler(name, fn(data, respond)), callHandler(name, data, callback) and send(data,
 * callback). Messages are JSON: {handlerName, data, callbackId} or {responseId, responseData}.
 * Page to app: the page calls CoplayNativeBridge.send(json) (a JavaScript interface); the app
 * hands each message to the handler registered under its name (else the default handler), and
 * the handler's answer goes back to the page's callback. App to page: callHandler runs the
 * page's handler and hands its answer to the CallBackFunction.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    public static final String JS_INTERFACE = "CoplayNativeBridge";

    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;function s(m){" + JS_INTERFACE + ".send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(a,f){h[a]=f;},"
            + "callHandler:function(a,d,f){var m={handlerName:a,data:d};"
            + "if(f){m.callbackId='js_'+(++n);c[m.callbackId]=f;}s(m);},"
            + "send:function(d,f){this.callHandler(null,d,f);},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var f=c[m.responseId];"
            + "delete c[m.responseId];if(f)f(m.responseData);return;}"
            + "var r=function(d){if(m.callbackId)s({responseId:m.callbackId,responseData:d});};"
            + "var g=h[m.handlerName];if(g)g(m.data,r);else r(null);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long nextId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PagePort(), JS_INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(name, handler);
        }
    }

    /** Calls the page's handler registered under name; its answer goes to callback. */
    public void callHandler(String name, String data, CallBackFunction callback) {
        try {
            JSONObject m = new JSONObject();
            m.put("handlerName", name);
            m.put("data", data);
            if (callback != null) {
                String id = "native_" + (++nextId);
                callbacks.put(id, callback);
                m.put("callbackId", id);
            }
            sendToPage(m);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void injectBridge() {
        loadUrl("javascript:" + BRIDGE_JS);
    }

    /** Takes one message from the page: an answer to callHandler, or a message for a handler. */
    void onPageMessage(String json) {
        try {
            JSONObject m = new JSONObject(json);
            String responseId = m.optString("responseId");
            if (!TextUtils.isEmpty(responseId)) {
                CallBackFunction callback = callbacks.remove(responseId);
                if (callback != null) {
                    callback.onCallBack(m.isNull("responseData") ? null : m.optString("responseData"));
                }
                return;
            }
            final String callbackId = m.optString("callbackId");
            String name = m.isNull("handlerName") ? null : m.optString("handlerName");
            BridgeHandler handler = name == null ? null : handlers.get(name);
            if (handler == null) {
                handler = defaultHandler;
            }
            if (handler != null) {
                handler.handler(m.isNull("data") ? null : m.optString("data"), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if (TextUtils.isEmpty(callbackId)) {
                            return;
                        }
                        try {
                            JSONObject r = new JSONObject();
                            r.put("responseId", callbackId);
                            r.put("responseData", data);
                            sendToPage(r);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendToPage(JSONObject m) {
        evaluateJavascript("window.WebViewJavascriptBridge&&"
                + "window.WebViewJavascriptBridge._handleMessageFromNative(" + m + ");", null);
    }

    private final class PagePort {

        @JavascriptInterface
        public void send(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPageMessage(json);
                }
            });
        }
    }
}
