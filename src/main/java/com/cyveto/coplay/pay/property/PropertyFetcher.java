/*
 * Loads the AnchorPropertyItem for the stored user token and passes it to a PropertyCallback.
 * fetch builds a GET request with the token as a query parameter and enqueues it with
 * RequestUtils. It parses the body with Gson into a BaseNet of AnchorPropertyItem and forwards the
 * success or the error to the callback.
 */
package com.cyveto.coplay.pay.property;

import android.content.Context;

import com.cyveto.coplay.common.callback.DataCallback;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.taker.bean.AnchorPropertyItem;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.RequestUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class PropertyFetcher {
    private PropertyCallback callback;
    private Context context;

    public PropertyFetcher(Context context, PropertyCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public final void fetch() {
        HttpUrl.Builder url = HttpUrl.parse("https://api.example/us/v1/android/user/fund/get").newBuilder();
        // The token is read from LoginHelper on each call, so every fetch sends the value stored
        // at that moment.
        url.addQueryParameter("token", LoginHelper.getLoginValue("user_token"));
        Request request = new Request.Builder().get().url(url.build()).build();
        RequestUtils.enqueue(request, new DataCallback<AnchorPropertyItem>() {
            @Override
            public final void onError(NetError netError) {
                // A null callback turns both results into no-ops, but the request is still sent.
                if (PropertyFetcher.this.callback != null) {
                    PropertyFetcher.this.callback.onPropertyError(netError);
                }
            }

            @Override
            public final void onFinish() {
            }

            @Override
            public final void onSuccess(AnchorPropertyItem userList) {
                if (PropertyFetcher.this.callback != null) {
                    PropertyFetcher.this.callback.onPropertyLoaded(userList);
                }
            }

            @Override
            public final BaseNet<AnchorPropertyItem> parseResponse(String str) throws Exception {
                // The anonymous TypeToken keeps the generic argument, so Gson builds
                // AnchorPropertyItem objects inside BaseNet.
                return (BaseNet) new Gson().fromJson(str, new TypeToken<BaseNet<AnchorPropertyItem>>() {
                }.getType());
            }
        });
    }
}
