/*
 * Collects feedback text and an optional contact, then posts them as a form with device and app
 * details to the feedback endpoint. The title bar's text action runs the checks and builds the
 * request. The network callback clears the submitting flag and posts message 3 on failure or 4 on
 * success to handler, whose handlerCallback shows the matching toast and, on success, closes the
 * screen. The flag keeps a second tap from sending another request while one is in flight.
 */
package com.cyveto.coplay.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyveto.coplay.R;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.util.DeviceUtils;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.NetworkUtils;
import com.cyveto.sports.common.util.ToastUtil;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.tencent.qcloud.ui.CommonTitleBar;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage {
    private static final String TAG = FeedBackActivity.class.getName();
    private CommonTitleBar titleBar;
    EditText contentEdit;
    EditText contactEdit;

    /**
     * Set just before a request is built and cleared by its callback or by handlerCallback; taps
     * while it is set are ignored.
     */
    boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        titleBar = (CommonTitleBar) findViewById(R.id.common_back);
        DisplayUtil.setStatusBarPadding(titleBar);
        contentEdit = (EditText) findViewById(R.id.content_area);
        contactEdit = (EditText) findViewById(R.id.contact_area);
        titleBar.setMoreTextAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(FeedBackActivity.this)) {
                    ToastUtil.showToastResId(FeedBackActivity.this, R.string.no_net);
                    return;
                }
                // Content made only of whitespace counts as empty, so the user is told and nothing
                // is sent.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastUtil.showToastResId(FeedBackActivity.this, R.string.feedback_is_empty);
                    return;
                }
                if (submitting) return;
                submitting = true;
                if (!NetworkUtils.isNetworkAvailable(FeedBackActivity.this)) {
                    ToastUtil.showToastResId(FeedBackActivity.this, R.string.no_net);
                    return;
                }
                FormBody.Builder formBuilder = new FormBody.Builder();
                // The text is sent untrimmed, since trimming is used only for the emptiness
                // checks; the contact field is added only when it has non-whitespace text.
                formBuilder.add("uuid", DeviceUtils.getDeviceId(FeedBackActivity.this));
                formBuilder.add("text", contentEdit.getText().toString());
                if (!TextUtils.isEmpty(contactEdit.getText().toString().trim()))
                    formBuilder.add("contact", contactEdit.getText().toString());
                formBuilder.add("app_version", "1.0.03");
                formBuilder.add("phone_model", "android_" + Build.MODEL);
                formBuilder.add("phone_system", Build.VERSION.RELEASE);
                // 网络类型
                String network = "";
                // Network type code 2 sends wifi, 1 sends 2G/3G, and any other value sends the
                // network field with no text.
                int networkType = NetworkUtils.getNetworkType(FeedBackActivity.this);
                if (networkType == 2) {
                    network = "wifi";
                } else if (networkType == 1) {
                    network = "2G/3G";
                }
                formBuilder.add("network", network);

                // The call is queued and does not run on the calling thread; results come back
                // through the DefaultCallback methods below.
                com.cyveto.sports.common.callback.RequestUtils.enqueue(
                        new Request.Builder().post(formBuilder.build())
                                .url("https://app.example/webapi/feedback/add").build(), new DefaultCallback<String>() {
                            @Override
                            public final void onSuccess(String json) {
                                submitting = false;
                                handler.sendEmptyMessage(4);
                            }

                            @Override
                            public final BaseNet<String> parseResponse(String s) throws Exception {
                                BaseNet<String> baseNet = null;
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    int errno = JsonUtils.optInt(jsonObject, "errno");
                                    if (errno == 10000) {
                                        baseNet = new BaseNet<>();
                                        baseNet.setErrno(errno);
                                        baseNet.setData(new String());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return baseNet;
                            }

                            @Override
                            public final void onErrorCode(int code) {
                                submitting = false;
                                handler.sendEmptyMessage(3);
                            }
                        });

            }
        });
        // Assigned at the end of onCreate, before any tap on the title bar can reach the callbacks
        // that use it.
        handler = new WeakHandler<>(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    Handler handler;

    @Override
    public void handlerCallback(Message msg) {
        // Message 3 reports failure and leaves the form open for another try, while message 4
        // reports success and finishes the screen; any other code is ignored.
        switch (msg.what) {
            case 3:
                submitting = false;
                ToastUtil.showToast(FeedBackActivity.this, getString(R.string.submit_fail));
                break;
            case 4:
                submitting = false;
                ToastUtil.showToast(FeedBackActivity.this, getString(R.string.submit_succ));
                finish();
                break;
        }
    }
}
