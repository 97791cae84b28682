/*
 * Drives a phone-number sign-in screen that runs in one of two modes chosen by the launching
 * intent: password login, or registration with an SMS code plus a new password. Button clicks
 * validate the fields and post JSON requests through RequestUtils. Each network callback turns its
 * result into a numbered Message on a WeakHandler, and handlerCallback then hides the loading
 * state, stores the returned token or shows the error. A 60-second CountDownTimer controls when
 * the SMS-code resend label can be tapped again, and onDestroy cancels it.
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
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.helper.NetErrorHandler;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, text-change listener and handler target, so every button, both
 * text fields and every network result lead back into methods of this class.
 */
public class TelephoneLoginRegisterActivity extends BaseActivity implements View.OnClickListener, TextSizeWatcher.TextChangeListener, IHandlerMessage {

    static final String TAG = TelephoneLoginRegisterActivity.class.getSimpleName();
    private View parentLayout;

    private TextView showTitle, inputHintMsg;
    private EditText telephoneArea;
    private EditText passwordArea;
    private TextView waitTime;
    private ImageView registerGoBtn, goBtn;
    private View forgetPassword, closeBtn;

    /**
     * Fixed in onCreate from the "type_value" extra and never changed afterwards. It decides what
     * telephoneArea holds: the account password in login mode, the SMS code in register mode,
     * where passwordArea holds the new password.
     */
    private boolean isLoginMode;
    private String phoneNumber;
    /**
     * Created in onCreate as a WeakHandler on this activity; the request callbacks send their
     * results through it so that handlerCallback does the UI work.
     */
    Handler handler;
    /**
     * Runs for 60 000 ms and ticks every 1000 ms. onTick shows whole seconds by integer division,
     * so 59 400 ms left displays "59s". onFinish swaps in the retry prompt and re-enables
     * waitTime, which is what makes the resend click in onClick possible again.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            waitTime.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            String msg = getString(R.string.login_no_receive_identify) + getString(R.string.login_retry_send_identify);
            // Only the retry part of the joined message is highlighted, which marks the tappable
            // action inside the longer sentence.
            SpannableString spanText = StringUtils.highlightText(waitTime.getContext(), msg, getString(R.string.login_retry_send_identify));
            waitTime.setText(spanText);
            waitTime.setEnabled(true);
        }
    };

    /**
     * Packs the mode and the phone number under the extra keys that onCreate reads back; a null
     * context starts nothing.
     */
    public static void start(Context context, String phoneNumber, boolean isLoginMode) {
        if (context != null) {
            Intent intent = new Intent(context, TelephoneLoginRegisterActivity.class);
            intent.putExtra("type_value", isLoginMode);
            intent.putExtra("number_value", phoneNumber);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        parentLayout = findViewById(R.id.parent_layout);
        DisplayUtil.setStatusBarPadding(parentLayout);

        showTitle = (TextView) findViewById(R.id.show_title);
        inputHintMsg = (TextView) findViewById(R.id.input_hint_msg);
        telephoneArea = (EditText) findViewById(R.id.telephone_area);
        passwordArea = (EditText) findViewById(R.id.login_password_area);
        waitTime = (TextView) findViewById(R.id.wait_time);
        registerGoBtn = (ImageView) findViewById(R.id.register_go_btn);
        goBtn = (ImageView) findViewById(R.id.go_btn);
        forgetPassword = findViewById(R.id.forget_password);
        closeBtn = findViewById(R.id.close_btn);

        forgetPassword.setOnClickListener(this);
        goBtn.setOnClickListener(this);
        registerGoBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        waitTime.setOnClickListener(this);

        // Plain text is only the starting state; register mode later switches this field to masked
        // password input.
        passwordArea.setInputType(InputType.TYPE_CLASS_TEXT);
        // Each field gets its own watcher with this activity as listener, so typing in either
        // field re-runs onTextUpdated.
        TextSizeWatcher watcher1 = new TextSizeWatcher(telephoneArea);
        watcher1.setListener(this);
        telephoneArea.addTextChangedListener(watcher1);

        TextSizeWatcher watcher2 = new TextSizeWatcher(passwordArea);
        watcher2.setListener(this);
        passwordArea.addTextChangedListener(watcher2);

        // The screen has no use without a phone number, so a missing intent or an empty
        // "number_value" closes it.
        if (getIntent() == null) {
            finish();
        }
        // With the extra absent, the default of true opens the screen in login mode.
        isLoginMode = getIntent().getBooleanExtra("type_value", true);
        phoneNumber = getIntent().getStringExtra("number_value");
        if (TextUtils.isEmpty(phoneNumber)) {
            finish();
        }

        handler = new WeakHandler<>(this);
        if (isLoginMode) {
            StatisticsAgent.onEvent(this, "loginpage");
            showTitle.setText(getString(R.string.telephone_login));
            telephoneArea.setHint(getString(R.string.input_telephone_password));
            // Combining the password variation with the text class masks the characters, because
            // in login mode this field takes the password.
            telephoneArea.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            String msg = getString(R.string.please_input_password, phoneNumber);
            inputHintMsg.setText(StringUtils.highlightText(this, msg, phoneNumber));
        } else {
            StatisticsAgent.onEvent(this, "registerpage");
            // In register mode the countdown starts as soon as the screen opens, so the resend
            // label shows the remaining seconds from the start.
            countDownTimer.start();
            showTitle.setText(getString(R.string.telephone_register));
            telephoneArea.setHint(getString(R.string.input_sms_password));
            // Numeric input because this field takes the SMS code in register mode.
            telephoneArea.setInputType(InputType.TYPE_CLASS_NUMBER);
            passwordArea.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            String msg = getString(R.string.please_input_identify_code, phoneNumber);
            inputHintMsg.setText(StringUtils.highlightText(this, msg, phoneNumber));
            // Register mode shows the second field, the countdown label and the register button,
            // and hides the login button and the forgotten-password link.
            passwordArea.setVisibility(View.VISIBLE);
            waitTime.setVisibility(View.VISIBLE);
            registerGoBtn.setVisibility(View.VISIBLE);
            goBtn.setVisibility(View.GONE);
            forgetPassword.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            // Opens the password recovery screen for the same number and closes this one.
            case R.id.forget_password:
                StatisticsAgent.onEvent(this, "forgotpassword_click");
                FindPasswordActivity.start(this, phoneNumber);
                finish();
                break;
            case R.id.go_btn:
                StatisticsAgent.onEvent(this, "loginnext_click");
                // The request is only built after checkInput passes; on failure checkInput has
                // already shown a toast.
                if (checkInput()) {
                    try {
                        // The loading state is shown on the same button that handlerCallback later
                        // resets, because both sides call currentGoButton.
                        LoginHelper.showLoading(currentGoButton());
                        JSONObject body = new JSONObject();
                        // Sends the fixed source value with the mobile number and the typed
                        // password, nested under "data".
                        body.put("source", "dayu");
                        JSONObject data = new JSONObject();
                        data.put("mobile", phoneNumber);
                        data.put("password", telephoneArea.getText().toString());
                        body.put("data", data);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString());
                        Request request = new Request.Builder().url(HttpUrl.parse("https://api.service.example/us/v1/android/login/token/get")).post(requestBody).build();
                        RequestUtils.enqueue(request, new DefaultCallback() {
                            @Override
                            public BaseNet<TokenItem> parseResponse(String body) throws Exception {
                                return new Gson().fromJson(body, new TypeToken<BaseNet<TokenItem>>() {
                                }.getType());
                            }

                            @Override
                            public void onSuccess(Object result) {
                                // A null item still gets a message, 105, so the loading state is
                                // cleared even when no token comes back.
                                TokenItem item = (TokenItem) result;
                                if (item != null) {
                                    StatisticsAgent.onEventWithParam(TelephoneLoginRegisterActivity.this,
                                            "loginsuss", "phone");
                                    Message msg = Message.obtain();
                                    msg.what = 100;
                                    msg.obj = item;
                                    // Results are posted as messages and handled in
                                    // handlerCallback: 100 is login success, 101 login error, 102
                                    // register success, 103 register error, 104 resend error,
                                    // 105 an answer without a token, which only hides the loading.
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(105);
                                }
                            }

                            @Override
                            public void onError(NetError error) {
                                Message msg = Message.obtain();
                                msg.what = 101;
                                msg.obj = error;
                                handler.sendMessage(msg);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.register_go_btn:
                StatisticsAgent.onEvent(this, "registernext_click");
                // Same flow as login, but the body also carries the SMS code from telephoneArea
                // and the password from passwordArea, and results come back as 102 or 103.
                if (checkInput()) {
                    LoginHelper.showLoading(currentGoButton());
                    JSONObject body = new JSONObject();
                    try {
                        body.put("source", "dayu");
                        JSONObject data = new JSONObject();
                        data.put("mobile", phoneNumber);
                        data.put("password", passwordArea.getText().toString());
                        data.put("code", telephoneArea.getText().toString());
                        body.put("data", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString());
                    Request request = new Request.Builder().url(HttpUrl.parse("https://api.service.example/us/v1/android/login/token/get")).post(requestBody).build();
                    RequestUtils.enqueue(request, new DefaultCallback() {
                        @Override
                        public BaseNet<TokenItem> parseResponse(String body) throws Exception {
                            return new Gson().fromJson(body, new TypeToken<BaseNet<TokenItem>>() {
                            }.getType());
                        }

                        @Override
                        public void onSuccess(Object result) {
                            TokenItem item = (TokenItem) result;
                            if (item != null) {
                                Message msg = Message.obtain();
                                msg.what = 102;
                                msg.obj = item;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(105);
                            }
                        }

                        @Override
                        public void onError(NetError error) {
                            Message msg = Message.obtain();
                            msg.what = 103;
                            msg.obj = error;
                            handler.sendMessage(msg);
                        }
                    });
                }
                break;
            case R.id.wait_time:
                StatisticsAgent.onEvent(this, "resend_click");
                // Disabling the label while the timer runs stops repeated resends; onFinish turns
                // it back on after 60 seconds.
                waitTime.setEnabled(false);
                countDownTimer.start();
                // The resend body holds only the mobile number, serialised with JsonUtils.
                Map<String, Object> map = new HashMap<>();
                map.put("mobile", phoneNumber);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), JsonUtils.toGsonString(map));
                Request request = new Request.Builder().url(HttpUrl.parse("https://api.service.example/api/v1/android/login/smscode/get")).post(body).build();
                // Only onError is overridden, so a successful resend posts no message and the
                // running countdown is the only feedback.
                RequestUtils.enqueue(request, new DefaultCallback() {
                    @Override
                    public BaseNet parseResponse(String body) throws Exception {
                        return new Gson().fromJson(body, new TypeToken<BaseNet>() {
                        }.getType());
                    }

                    @Override
                    public void onError(NetError error) {
                        Message msg = Message.obtain();
                        msg.what = 104;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                });
                break;
        }
    }

    /**
     * Returns the button that is visible in the current mode, so loading is shown and hidden on
     * the same view.
     */
    private ImageView currentGoButton() {
        return isLoginMode ? goBtn : registerGoBtn;
    }

    /**
     * Checks fields in order and stops at the first failure with its toast. Login mode checks one
     * value, the password in telephoneArea. Register mode checks the code length first and then
     * the password, so a short code is reported even when the password is also wrong.
     */
    private boolean checkInput() {
        if (isLoginMode) {
            // 检查密码格式
            if (!InputValidator.isValidPassword(telephoneArea.getText().toString())) {
                ToastUtil.showToastResId(this, R.string.login_password_format_error);
                return false;
            }
        } else {
            // 检查手机验证码
            if (!InputValidator.isValidPasswordLength(telephoneArea.getText().toString())) {
                ToastUtil.showToastResId(this, R.string.login_identify_format_error);
                return false;
            }
            // 检查密码格式
            if (!InputValidator.isValidPassword(passwordArea.getText().toString())) {
                ToastUtil.showToastResId(this, R.string.login_password_format_error);
                return false;
            }
        }
        return true;
    }

    /**
     * The text parameter is not used; both fields are read directly. Login needs telephoneArea to
     * be non-empty for the active button image, while register needs both fields non-empty;
     * otherwise the yellow image is set.
     */
    @Override
    public void onTextUpdated(String text) {
        if (isLoginMode) {
            if (!TextUtils.isEmpty(telephoneArea.getText().toString())) {
                goBtn.setImageResource(R.drawable.login_go_btn);
            } else {
                goBtn.setImageResource(R.drawable.login_go_yellow_btn);
            }
        } else {
            if (!TextUtils.isEmpty(telephoneArea.getText().toString())
                    && !TextUtils.isEmpty(passwordArea.getText().toString())) {
                registerGoBtn.setImageResource(R.drawable.login_go_btn);
            } else {
                registerGoBtn.setImageResource(R.drawable.login_go_yellow_btn);
            }
        }
    }

    /**
     * Loading is hidden before the switch, so every message code clears it, including 105 and the
     * resend error 104.
     */
    @Override
    public void handlerCallback(Message msg) {
        LoginHelper.hideLoading(currentGoButton());

        switch (msg.what) {
            case 100:
                ToastUtil.showToast(this, getString(R.string.login_succ));
                // Message 100 is only sent with a non-null item, so the cast value can be used
                // without a null check.
                TokenItem tokenItem = (TokenItem) msg.obj;
                LoginHelper.saveTokenItem(tokenItem);
                // An info block whose identified value is 0 opens the bind page with the server's
                // reason before this screen closes; the token is saved either way.
                if (tokenItem.getInfo() != null && tokenItem.getInfo().getIdentified() == 0) {
                    LoginHelper.openBindPage(TelephoneLoginRegisterActivity.this, tokenItem.getInfo().getReason());
                }
                finish();
                break;
            // Login, register and resend errors are all passed to NetErrorHandler, and the screen
            // stays open so the user can retry.
            case 101:
                NetError netError = (NetError) msg.obj;
                NetErrorHandler.handleError(this, netError);
                break;
            case 102:
                ToastUtil.showToast(this, getString(R.string.register_succ));
                tokenItem = (TokenItem) msg.obj;
                LoginHelper.saveTokenItem(tokenItem);
                if (tokenItem.getInfo() != null && tokenItem.getInfo().getIdentified() == 0) {
                    LoginHelper.openBindPage(TelephoneLoginRegisterActivity.this, tokenItem.getInfo().getReason());
                }
                finish();
                break;
            case 103:
                netError = (NetError) msg.obj;
                NetErrorHandler.handleError(this, netError);
                break;
            case 104:
                netError = (NetError) msg.obj;
                NetErrorHandler.handleError(this, netError);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops onTick or onFinish from updating waitTime after the activity is
        // destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
