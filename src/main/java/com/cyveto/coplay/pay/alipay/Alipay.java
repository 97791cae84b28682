/*
 * Runs an Alipay payment for an order string and reports the outcome through the four-method
 * Callback. The constructor builds a PayTask from the given context. pay starts a new thread that
 * calls payV2 and maps the returned resultStatus to one callback method, so callbacks arrive on
 * that worker thread, not on the caller's.
 */
package com.cyveto.coplay.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public final class Alipay {
    private Callback callback;
    private PayTask payTask;

    public interface Callback {
        void onCancel();

        void onFailure();

        void onProcessing();

        void onSuccess();
    }

    public Alipay(Context context, Callback callback) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.payTask = new PayTask((Activity) context);
        this.callback = callback;
    }

    public final void pay(final String orderInfo) {
        // With no callback, pay starts no thread and no payment runs.
        if (this.callback != null) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    Map<String, String> result = Alipay.this.payTask.payV2(orderInfo, true);
                    if (result == null) {
                        Alipay.this.callback.onFailure();
                        return;
                    }
                    // Map the SDK's resultStatus to the callback
                    String resultStatus = result.get("resultStatus");
                    // 6002 and 4000 both map to onFailure. A status outside these five, including
                    // a missing one, invokes no callback.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Alipay.this.callback.onSuccess();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Alipay.this.callback.onProcessing();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Alipay.this.callback.onCancel();
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        Alipay.this.callback.onFailure();
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        Alipay.this.callback.onFailure();
                    }
                }
            }).start();
        }
    }
}
