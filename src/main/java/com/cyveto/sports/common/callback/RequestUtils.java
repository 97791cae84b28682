package com.cyveto.sports.common.callback;

import android.content.Context;

import com.cyveto.sports.common.net.NetClient;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.SignUtils;

import java.util.Map;

import okhttp3.s;
import okhttp3.w;
import okhttp3.x;

/**
 * 网络回发
 */

public final class RequestUtils {
    public static <DATA> void enqueue(w request, Callback<DATA> callback) {
        NetClient.getInstance().enqueue(request, callback);
    }

    public static <DATA> void enqueueWithRetry(w request, RetryCallback<DATA> callback) {
        NetClient.getInstance().enqueueWithRetry(request, callback);
    }

    /**
     * Adds key "s" to the caller's map, so the map must be mutable and is changed in place. The
     * signature is computed before "s" is added.
     */
    public static x buildSignedBody(Context context, Map<String, Object> jsonBody) {
        String ts = SignUtils.getSalt(context);
        jsonBody.put("s", SignUtils.signParams(jsonBody, ts));
        return buildJsonBody(jsonBody);
    }

    public static x buildJsonBody(Map<String, Object> jsonBody) {
        // The body is sent with content type application/json.
        return x.a(s.a("application/json"), JsonUtils.toJsonObjectString(jsonBody));
    }
}
