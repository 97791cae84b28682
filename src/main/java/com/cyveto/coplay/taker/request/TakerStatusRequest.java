/*
 * Fetches the logged-in user's status with an unsigned GET that carries only the token, and hands
 * the parsed TakerPushItem or the error to a TakerStatusListener. fetchStatus returns at once and
 * the result arrives later. Unlike TakerOrderRequest, it uses the plain Callback type and signs
 * nothing.
 */
package com.cyveto.coplay.taker.request;

import android.content.Context;

import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.taker.bean.TakerPushItem;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.Callback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class TakerStatusRequest {
	private Context context;
	private TakerStatusListener listener;

	public TakerStatusRequest(Context context, TakerStatusListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public final void fetchStatus() {
		HttpUrl.Builder builder = HttpUrl.parse("https://api.service.example/us/v1/android/user/status/get").newBuilder();
		// The token is read at call time, so each fetch uses the current login value.
		builder.addQueryParameter("token", LoginHelper.getLoginValue("user_token"));
		RequestUtils.enqueue(new Request.Builder().get().url(builder.build()).build(), new Callback() {
			@Override
			public final void onSuccess(Object data) {
				// The cast matches the BaseNet<TakerPushItem> that parseResponse declares.
				TakerPushItem item = (TakerPushItem) data;
				// With a null listener the loaded status is dropped.
				if (listener != null) {
					TakerStatusRequest.this.listener.onStatusLoaded(item);
				}
			}

			@Override
			public final BaseNet<TakerPushItem> parseResponse(String json) throws Exception {
				// The TypeToken keeps TakerPushItem as the data type for Gson.
				return (BaseNet) new Gson().fromJson(json, new TypeToken<BaseNet<TakerPushItem>>() {}.getType());
			}

			@Override
			public final void onError(NetError netError) {
				if (listener != null) {
					TakerStatusRequest.this.listener.onStatusFailed(netError);
				}
			}

			@Override
			public final void onFinish() {}
		});
	}
}
