/*
 * Thin static entry points to the NetClient singleton, plus helpers that turn a map into a JSON
 * request body, signed or unsigned.
 */
package com.cyveto.sports.common.callback;

import android.content.Context;

import com.cyveto.sports.common.net.NetClient;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.SignUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络回发
 */

public final class RequestUtils {
    public static <DATA> void enqueue(Request request, Callback<DATA> callback) {
        NetClient.getInstance().enqueue(request, callback);
    }

    public static <DATA> void enqueueWithRetry(Request request, RetryCallback<DATA> callback) {
        NetClient.getInstance().enqueueWithRetry(request, callback);
    }

    public static RequestBody buildSignedBody(Context context, Map<String, Object> jsonBody) {
        // The signature is computed from the map before the "s" entry is added and is then written
        // into the caller's own map, so the map passed in is changed.
        String ts = SignUtils.getSalt(context);
        jsonBody.put("s", SignUtils.signParams(jsonBody, ts));
        return buildJsonBody(jsonBody);
    }

    public static RequestBody buildJsonBody(Map<String, Object> jsonBody) {
        // Serializes the whole map, including any "s" signature, as one JSON object.
        return RequestBody.create(MediaType.parse("application/json"), JsonUtils.toJsonObjectString(jsonBody));
    }
}
