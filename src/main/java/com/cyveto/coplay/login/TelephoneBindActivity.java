/*
 * Binds a mobile number to the account whose token LoginHelper holds under user_token. The user
 * requests an SMS code through the wait_time view, which starts a 60-second countdown and stays
 * disabled until it ends, then fills in the code and a password. The go button is enabled only
 * while all three fields are non-empty. A go tap validates the fields, posts the bind request and
 * routes the result as a numbered Message to handlerCallback. Leaving through the close button or
 * a back press calls LoginHelper.logout, while a successful bind finishes without it.
 */
package com.cyveto.coplay.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.bean.BindItem;
import com.cyveto.coplay.login.utils.InputValidator;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.login.utils.TextSizeWatcher;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.callback.DefaultCallback;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DeviceUtils;
import com.cyveto.sports.common.util.DisplayUtil;
import com.cyveto.sports.common.util.JsonUtils;
import com.cyveto.sports.common.util.StringUtils;
import com.cyveto.sports.common.util.ToastUtil;
import com.dorvilin.statistics.StatisticsAgent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TelephoneBindActivity extends BaseActivity implements View.OnClickListener,
        TextSizeWatcher.TextChangeListener, IHandlerMessage {

    private View parentLayout;
    private EditText telephoneEdit;
    private EditText identifyCodeEdit;
    private EditText passwordEdit;
    private ImageView goButton;
    /**
     * Serves as both the resend trigger and the countdown display, and is disabled while the
     * countdown runs.
     */
    private TextView waitTimeView;

    /**
     * WeakHandler around this activity; the request callbacks post 102, 1000 or 1001 to it.
     */
    Handler handler;

    /**
     * Does nothing for a null context; otherwise starts this activity without extras.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, TelephoneBindActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_telephone_bind);
        parentLayout = findViewById(R.id.parent_layout);
        DisplayUtil.setStatusBarPadding(parentLayout);
        telephoneEdit = (EditText) findViewById(R.id.telephone_area);
        identifyCodeEdit = (EditText) findViewById(R.id.identify_code_area);
        passwordEdit = (EditText) findViewById(R.id.login_password_area);
        waitTimeView = (TextView) findViewById(R.id.wait_time);
        goButton = (ImageView) findViewById(R.id.go_btn);
        goButton.setOnClickListener(this);
        waitTimeView.setOnClickListener(this);
        // Disabled until onTextUpdated sees all three fields filled.
        goButton.setEnabled(false);
        waitTimeView.setEnabled(true);
        findViewById(R.id.close_btn).setOnClickListener(this);

        // All three watchers share this activity as listener, so onTextUpdated rereads every field
        // rather than relying on its argument.
        TextSizeWatcher telephoneWatcher = new TextSizeWatcher(telephoneEdit);
        telephoneWatcher.setListener(this);
        telephoneEdit.addTextChangedListener(telephoneWatcher);
        telephoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);

        TextSizeWatcher identifyCodeWatcher = new TextSizeWatcher(identifyCodeEdit);
        identifyCodeWatcher.setListener(this);
        identifyCodeEdit.addTextChangedListener(identifyCodeWatcher);
        identifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        TextSizeWatcher passwordWatcher = new TextSizeWatcher(passwordEdit);
        passwordWatcher.setListener(this);
        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        handler = new WeakHandler<>(this);
    }

    /**
     * Ignores its argument and checks all three fields; any empty field shows the yellow image and
     * disables the button. Content is only checked for emptiness here; format validation happens
     * on the go tap.
     */
    @Override
    public final void onTextUpdated(String text) {

        String phoneNumStr = telephoneEdit.getText().toString();
        String identifyCodeStr = identifyCodeEdit.getText().toString();
        String identifyPasswordStr = passwordEdit.getText().toString();

        if (!TextUtils.isEmpty(phoneNumStr) && !TextUtils.isEmpty(identifyCodeStr) &&
                !TextUtils.isEmpty(identifyPasswordStr)) {
            goButton.setImageResource(R.drawable.login_go_btn);
            goButton.setEnabled(true);
        } else {
            goButton.setImageResource(R.drawable.login_go_yellow_btn);
            goButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                // Closing ends the login as well as the screen, the same as a back press.
                LoginHelper.logout();
                break;
            case R.id.wait_time:
                StatisticsAgent.onEvent(this, "resend_click");
                // 判断手机号是否合法
                if (!DeviceUtils.isMobileNumber(telephoneEdit.getText().toString())) {
                    ToastUtil.showToastResId(this, R.string.login_telephone_error);
                } else {
                    // The view stays disabled until the countdown's onFinish, so this view can
                    // send at most one code request per 60 seconds.
                    waitTimeView.setEnabled(false);
                    countDownTimer.start();
                    Map<String, Object> paramMap = new HashMap<>();
                    paramMap.put("mobile", telephoneEdit.getText().toString());
                    RequestBody requestBody = RequestBody.create(MediaType.
                                    parse("application/json"),
                            JsonUtils.toGsonString(paramMap));
                    Request request = new Request.Builder().url(HttpUrl.parse("https://app.example/api/v1/android/login/smscode/get")).post(requestBody).build();
                    // Only onError is overridden here; errors post 102.
                    RequestUtils.enqueue(request, new DefaultCallback() {
                        @Override
                        public final BaseNet parseResponse(String response) throws Exception {
                            return new Gson().
                                    fromJson(response,
                                            new TypeToken<BaseNet>() {
                                            }.getType());
                        }

                        @Override
                        public final void onError(NetError error) {
                            Message message = Message.obtain();
                            message.what = 102;
                            message.obj = error;
                            handler.sendMessage(message);
                        }
                    });
                }
                break;
            case R.id.go_btn:
                // The checks run in the order phone, code, password, and only the first failure is
                // reported. waitBind stays true only if all three pass.
                boolean waitBind = true;
                if (!DeviceUtils.isMobileNumber(telephoneEdit.getText().toString())) {
                    ToastUtil.showToastResId(this, R.string.login_telephone_error);
                    waitBind = false;
                } else if (!InputValidator.isValidPasswordLength(identifyCodeEdit.getText().toString())) {
                    ToastUtil.showToastResId(this, R.string.login_identify_format_error);
                    waitBind = false;
                } else if (!InputValidator.isValidPassword(passwordEdit.getText().toString())) {
                    ToastUtil.showToastResId(this, R.string.login_password_format_error);
                    waitBind = false;
                }

                if (waitBind) {
                    // The loading state is cleared in handlerCallback, which hides it for every
                    // message code.
                    LoginHelper.showLoading(goButton);
                    String phoneNumber = telephoneEdit.getText().toString();
                    String password = passwordEdit.getText().toString();
                    String identifyCode = identifyCodeEdit.getText().toString();
                    Map<String, Object> paramMap = new HashMap<>();
                    // The saved user_token is sent with mobile, password and code as one JSON
                    // object built from this map.
                    paramMap.put("token", LoginHelper.getLoginValue("user_token"));
                    paramMap.put("mobile", phoneNumber);
                    paramMap.put("password", password);
                    paramMap.put("code", identifyCode);
                    RequestBody requestBody = RequestBody.create(MediaType.
                                    parse("application/json"),
                            JsonUtils.toGsonString(paramMap));
                    Request request = new Request.Builder().url(HttpUrl.parse("https://app.example/us/v1/android/login/mobile/bind")).post(requestBody).build();
                    RequestUtils.enqueue(request, new DefaultCallback() {
                        @Override
                        public final BaseNet parseResponse(String response) throws Exception {
                            // The TypeToken makes onSuccess receive a BindItem, which is posted as
                            // 1000.
                            return new Gson().
                                    fromJson(response,
                                            new TypeToken<BaseNet<BindItem>>() {
                                            }.getType());
                        }

                        @Override
                        public final void onSuccess(Object result) {
                            BindItem bindItem = (BindItem) result;
                            Message message = Message.obtain();
                            message.what = 1000;
                            message.obj = bindItem;
                            handler.sendMessage(message);
                        }

                        @Override
                        public final void onError(NetError error) {
                            Message message = Message.obtain();
                            message.what = 1001;
                            message.obj = error;
                            handler.sendMessage(message);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Counts 60 seconds in 1-second ticks, and onTick shows the whole seconds left by integer
     * division: 42500 ms shows "42s". It is started only from the wait_time click, after onCreate
     * has set waitTimeView.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000){
        @Override
        public final void onTick(long millisUntilFinished) {
            waitTimeView.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public final void onFinish() {
            // Shows the no-code text followed by the retry text, with the retry part highlighted,
            // and re-enables the view so a tap sends a new code.
            String text =
                    getString(R.string.login_no_receive_identify) +
                            getString(R.string.login_retry_send_identify);
            SpannableString spannable =
                    StringUtils.
                            highlightText(waitTimeView.getContext(), text,
                                    getString(R.string.login_retry_send_identify));

            waitTimeView.setText(spannable);
            waitTimeView.setEnabled(true);

        }
    };

    @Override
    public void onBackPressed() {
        // Finishes through super and then logs out, the same as the close button.
        super.onBackPressed();
        LoginHelper.logout();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks no longer update this activity's views after
        // destruction.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void handlerCallback(Message message) {
        // Runs before the switch, so the go button's loading state is hidden for every code,
        // including 102 from the code request.
        LoginHelper.hideLoading(goButton);
        switch (message.what) {
            case 102:
                NetErrorHandler.handleError(this, (NetError) message.obj);
                break;
            case 1000:
                ToastUtil.showToastResId(this, R.string.login_bind_succ);
                // 如果信息不完整，则跳到完善信息页面
                BindItem bindItem = (BindItem) message.obj;
                // Only identified 0 with reason info opens FinishDataActivity; the bind screen
                // finishes after every successful bind.
                if (bindItem.getIdentified() == 0 && TextUtils.equals(bindItem.getReason(), "info")) {
                    FinishDataActivity.launch(this);
                }
                finish();
                break;
            case 1001:
                NetErrorHandler.handleError(this, (NetError) message.obj);
                break;
        }
    }
}
