/*
 * Runs the login screen, which offers a phone-number path or a third-party platform sign-in.
 * Typing a number swaps the platform icons for the go button and user-protocol link. Once the
 * number is valid, a go tap asks the server about it before opening
 * TelephoneLoginRegisterActivity. Tapping a platform icon starts ShareSDK authorization with
 * ThirdLoginUtil as listener; results come back through the AuthorizeCallback methods, and a
 * success exchanges the saved platform token for an app token. Every network and authorization
 * result becomes a numbered Message on handler, and handlerCallback does the UI work for each
 * code.
 */
package com.cyveto.coplay.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.login.utils.TextSizeWatcher;
import com.cyveto.coplay.login.utils.ThirdLoginUtil;
import com.cyveto.coplay.login.utils.ToastHelper;
import com.cyveto.coplay.web.WebViewItem;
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
import com.cyveto.sports.common.util.LogUtils;
import com.cyveto.sports.common.util.PackageUtils;
import com.cyveto.sports.common.util.ToastUtil;
import com.dorvilin.statistics.StatisticsAgent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ThirdLoginUtil.AuthorizeCallback, TextSizeWatcher.TextChangeListener, IHandlerMessage {

    /**
     * Log tag used for the debug output of the token exchange.
     */
    static final String TAG = LoginActivity.class.getSimpleName();

    private View parentLayout;
    private View closeButton;
    private View otherLoginLayout;

    private View sinaWeiboIcon;
    private View wechatIcon;
    private View qqIcon;
    private View userProtocolView;
    /**
     * Inflated on the first go tap with an invalid number and reused for every later error tip.
     */
    private View telephoneErrorView;
    private EditText telephoneEdit;
    /**
     * Its tag holds a Boolean: true once the typed text passes DeviceUtils.isMobileNumber, false
     * otherwise. onClick reads it to choose between sending the check request and showing the
     * error tip.
     */
    private ImageView goButton;

    private ToastHelper errorTipHelper;

    /**
     * Set only when onTextUpdated sees a valid mobile number, so it holds the last valid number
     * typed. It is sent in the check request and passed on in the 1000 branch.
     */
    private String phone;
    /**
     * Parsed once in onCreate and used for the JSON body of the token exchange in the 2003 branch.
     */
    private MediaType jsonMediaType;

    /**
     * Stops loginWithPlatform from starting a second attempt while one is running. It is cleared
     * by onFailure, onCancelled, the token request's callbacks and a JSON build failure.
     */
    boolean loginInProgress;

    /**
     * Created in onCreate as a WeakHandler around this activity. The request and authorization
     * callbacks post numbered messages to it, and handlerCallback handles those codes.
     */
    Handler handler;

    /**
     * Does nothing for a null context; otherwise starts this activity without extras.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        parentLayout = findViewById(R.id.parent_layout);
        closeButton = findViewById(R.id.close_btn);
        otherLoginLayout = findViewById(R.id.other_login);
        sinaWeiboIcon = findViewById(R.id.iv_sina_weibo);
        wechatIcon = findViewById(R.id.iv_wechat);
        qqIcon = findViewById(R.id.iv_qq);
        userProtocolView = findViewById(R.id.user_protocol);
        goButton = (ImageView) findViewById(R.id.go_btn);
        telephoneEdit = (EditText) findViewById(R.id.telephone_area);

        DisplayUtil.setStatusBarPadding(parentLayout);

        telephoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);

        // Starts false, so a tap before any valid number shows the error tip instead of sending a
        // request.
        goButton.setTag(false);
        goButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        sinaWeiboIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        userProtocolView.setOnClickListener(this);

        // A single watcher on the phone field drives onTextUpdated, which switches between the
        // platform-login and phone-login layouts.
        TextSizeWatcher watcher = new TextSizeWatcher(telephoneEdit);
        watcher.setListener(this);
        telephoneEdit.addTextChangedListener(watcher);

        setErrorRootView(parentLayout);

        StatisticsAgent.onEvent(this, "enterphonepage");
        StatisticsAgent.onEvent(this, "trylogin");

        jsonMediaType = MediaType.parse("application/json");

        // Registers this activity to receive authorization results through onSuccess, onFailure
        // and onCancelled.
        ThirdLoginUtil.getInstance().setCallback(this);

        errorTipHelper = new ToastHelper();

        handler = new WeakHandler<>(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.close_btn:
                finish();
                break;

            case R.id.user_protocol:
                StatisticsAgent.onEvent(this, "userule_click");
                WebActivity.start(this,
                        new WebViewItem("https://app.example/api/v1/android/h5?type=user_rule",
                                getString(R.string.login_user_rule)));
                break;
            case R.id.go_btn:
                // With no tag set, the tap is ignored.
                if (goButton.getTag() == null) {
                    return;
                }

                // A false tag means the text is not a valid mobile number, so only the error tip
                // is shown and no request is sent.
                if (!(Boolean) goButton.getTag()) {
                    if (telephoneErrorView == null) {
                        telephoneErrorView = LayoutInflater.from(this)
                                .inflate(R.layout.toast_telephone_error, null);
                    }

                    errorTipHelper.show(this,
                            getString(R.string.login_telephone_error),
                            telephoneErrorView);
                    return;
                }

                // The loading state on the button is cleared in the 1000 and 1002 branches of
                // handlerCallback.
                LoginHelper.showLoading(goButton);
                // The response's data.status later decides, in the 1000 branch, whether the number
                // counts as registered.
                HttpUrl.Builder urlBuilder = HttpUrl.parse("https://app.example/us/v1/android/resource/check").newBuilder();
                urlBuilder.addQueryParameter("mobile", phone);
                urlBuilder.addQueryParameter("action", "smscode");

                Request request = new Request.Builder().url(urlBuilder.build()).get().build();

                RequestUtils.enqueue(request, new DefaultCallback() {
                    @Override
                    public final BaseNet parseResponse(String response)
                            throws Exception {
                        BaseNet<Integer> result = null;

                        // An empty response, or one without a data object, yields null instead of
                        // a result.
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject root = new JSONObject(response);
                            JSONObject subJson = JsonUtils.optJsonObject(root, "data");
                            if (subJson != null) {
                                result = new BaseNet<>();
                                int data = JsonUtils.optInt(subJson, "status");
                                result.setData(data);
                                result.setErrno(10000);
                            }
                        }

                        return result;
                    }

                    @Override
                    public final void onSuccess(Object result) {
                        // The result is cast to Integer, matching the status stored as data in
                        // parseResponse, and it travels in arg1 to the 1000 branch.
                        Message message = Message.obtain();
                        message.what = 1000;
                        message.arg1 = (Integer) result;
                        handler.sendMessage(message);

                    }

                    @Override
                    public final void onError(NetError error) {
                        // Errors go to 1002, which also clears the go button's loading state.
                        Message message = Message.obtain();
                        message.what = 1002;
                        message.obj = error;
                        handler.sendMessage(message);
                    }
                });

                StatisticsAgent.onEvent(this, "enterphonenext_click");
                break;
            case R.id.iv_wechat:
                // WeChat login goes ahead only when that app's package is installed; otherwise a
                // toast is shown and no authorization starts.
                boolean isInstall = PackageUtils.isPackageInstalled(this, "com.tencent.mm");
                if (isInstall) {
                    loginWithPlatform(Wechat.NAME);
                } else {
                    ToastUtil.showToastResId(this, R.string.wechat_not_installed);
                }
                break;
            case R.id.iv_sina_weibo:

                loginWithPlatform(SinaWeibo.NAME);

                break;
            case R.id.iv_qq:
                loginWithPlatform(QQ.NAME);
                break;
        }
    }

    /**
     * Starts third-party authorization for the named platform. The name is saved under plat_form
     * so the 2003 branch can later derive the request's source field from it. ThirdLoginUtil is
     * set as the platform's listener, so results return through the AuthorizeCallback methods of
     * this activity.
     */
    private void loginWithPlatform(String name) {
        // A tap while an earlier attempt is unfinished is dropped.
        if (loginInProgress) {
            return;
        }

        loginInProgress = true;

        showLoading();

        LoginHelper.saveLoginValue("plat_form", name);

        ThirdLoginUtil loginUtil = ThirdLoginUtil.getInstance();
        Platform platform = ShareSDK.getPlatform(name);
        if (platform != null) {
            platform.setPlatformActionListener(loginUtil);
            platform.SSOSetting(false);
            platform.showUser(null);
        }

        StatisticsAgent.onEvent(LoginActivity.this, "ctherlogin_click");
    }

    /**
     * Empty text restores the platform-login layout and resets the tag. The first non-empty update
     * only swaps to the phone layout and leaves the tag as it was. From the next update on, with
     * the protocol link visible, each change is validated. For example, typing "1" shows the go
     * button with tag false. Later text that passes isMobileNumber is stored in phone, switches
     * the image to login_go_btn and sets the tag true.
     */
    @Override
    public final void onTextUpdated(String text) {

        if (TextUtils.isEmpty(text)) {
            goButton.setTag(false);
            userProtocolView.setVisibility(View.GONE);
            goButton.setVisibility(View.GONE);
            otherLoginLayout.setVisibility(View.VISIBLE);
            sinaWeiboIcon.setVisibility(View.VISIBLE);
            wechatIcon.setVisibility(View.VISIBLE);
            qqIcon.setVisibility(View.VISIBLE);
        } else {
            if (userProtocolView.getVisibility() == View.VISIBLE) {
                if (DeviceUtils.isMobileNumber(text)) {
                    phone = text;
                    goButton.setImageResource(R.drawable.login_go_btn);
                    goButton.setTag(true);
                } else {
                    goButton.setImageResource(R.drawable.login_go_yellow_btn);
                    goButton.setTag(false);
                }
            } else {
                userProtocolView.setVisibility(View.VISIBLE);
                goButton.setVisibility(View.VISIBLE);
                otherLoginLayout.setVisibility(View.GONE);
                sinaWeiboIcon.setVisibility(View.GONE);
                wechatIcon.setVisibility(View.GONE);
                qqIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Authorization succeeded; the token exchange runs in the 2003 branch.
     */
    @Override
    public final void onSuccess() {
        handler.sendEmptyMessage(2003);
    }

    /**
     * Clears the guard, then posts 2005 for the WeChat-not-installed case and 2004 for any other
     * failure.
     */
    @Override
    public final void onFailure(ThirdLoginUtil.AuthorizeResultType type) {
        loginInProgress = false;
        if (type == ThirdLoginUtil.AuthorizeResultType.WECHAT_NOT) {
            handler.sendEmptyMessage(2005);
        } else {
            handler.sendEmptyMessage(2004);
        }
    }

    /**
     * Clears the guard and posts 2006.
     */
    @Override
    public final void onCancelled() {
        loginInProgress = false;
        handler.sendEmptyMessage(2006);
    }

    /**
     * Dispatches on message codes. 1000 and 1002 end the phone check, 2003 builds and sends the
     * token exchange, 1001 and 1003 end it, and 2004–2006 and 2008 end a failed or cancelled
     * platform attempt.
     */
    @Override
    public void handlerCallback(Message msg) {

        switch (msg.what) {
            case 1000:
                // 根据用户是否已经注册，跳到指定的地方
                boolean hasRegistered;
                // arg1 carries the server's status. Only 1 counts as registered; any other value
                // passes false.
                hasRegistered = msg.arg1 == 1 ? true : false;

                TelephoneLoginRegisterActivity.start(this, phone, hasRegistered);
                LoginHelper.hideLoading(goButton);
                finish();
                break;
            case 1001:
                ToastUtil.showToast(this, getString(R.string.login_succ));
                // The token is saved first. A present info whose identified value is 0 then opens
                // the bind page with the server's reason, and the activity finishes either way.
                TokenItem tokenItem = (TokenItem) msg.obj;
                LoginHelper.saveTokenItem(tokenItem);

                if (tokenItem.getInfo() != null &&
                        tokenItem.getInfo().getIdentified() == 0) {
                    LoginHelper.openBindPage(this, tokenItem.getInfo().getReason());
                }

                finish();
                break;
            case 1002:
                LoginHelper.hideLoading(goButton);
                NetErrorHandler.handleError(this, (NetError) msg.obj);
                break;
            case 1003:
                NetErrorHandler.handleError(this, (NetError) msg.obj);
                break;
            case 2003:
                try {

                    // Reads back the platform saved by loginWithPlatform; it is final so the
                    // callbacks below can use it.
                    final String platform = LoginHelper.getLoginValue("plat_form");

                    JSONObject root = new JSONObject();
                    // Maps the platform to the source field: QQ gives qq, Wechat gives wechat,
                    // SinaWeibo gives weibo, and any other or missing value gives dayu.
                    root.put("source", TextUtils.equals(platform, QQ.NAME) ? "qq" :
                            (TextUtils.equals(platform, Wechat.NAME) ? "wechat" :
                                    (TextUtils.equals(platform, SinaWeibo.NAME) ? "weibo" : "dayu")));

                    JSONObject dataJson = new JSONObject();
                    dataJson.put("access_token", LoginHelper.getLoginValue("third_token"));
                    dataJson.put("oauth_uid", LoginHelper.getLoginValue("third_user_id"));

                    // The resulting body has the shape {"source": ..., "data": {"access_token":
                    // ..., "oauth_uid": ...}}.
                    root.put("data", dataJson);

                    RequestBody requestBody =
                            RequestBody.create(jsonMediaType, root.toString());
                    Request request = new Request.Builder().
                            url(HttpUrl.parse("https://app.example/us/v1/android/login/token/get")).
                            post(requestBody).build();

                    RequestUtils.enqueue(request,
                            new DefaultCallback() {
                                @Override
                                public final BaseNet parseResponse(String response)
                                        throws Exception {
                                    LogUtils.debug(TAG, response);

                                    // Parses the whole response as BaseNet<TokenItem>; onSuccess
                                    // then treats its result as a TokenItem.
                                    return new Gson().
                                            fromJson(response,
                                                    new TypeToken<BaseNet<TokenItem>>() {
                                                    }.getType());
                                }

                                @Override
                                public final void onSuccess(Object result) {
                                    // The guard is cleared even for null data, but only non-null
                                    // data records the statistics event and posts 1001.
                                    TokenItem data = (TokenItem) result;
                                    loginInProgress = false;

                                    LogUtils.debug(TAG, String.valueOf(data));
                                    if (data != null) {
                                        // The statistics labels differ from the request's source
                                        // values: weixin and sina instead of wechat and weibo, and
                                        // an empty string for other platforms.
                                        String source = "";
                                        if (TextUtils.equals(platform, QQ.NAME)) {
                                            source = "qq";
                                        } else if (TextUtils.equals(platform, Wechat.NAME)) {
                                            source = "weixin";
                                        } else if (TextUtils.equals(platform, SinaWeibo.NAME)) {
                                            source = "sina";
                                        }
                                        StatisticsAgent.onEventWithParam(LoginActivity.this, "loginsuss",source);

                                        Message msg = Message.obtain();
                                        msg.what = 1001;
                                        msg.obj = data;
                                        handler.sendMessage(msg);
                                    }
                                }

                                @Override
                                public final void onError(NetError error) {
                                    // Errors clear the guard and go to 1003, which hands them to
                                    // NetErrorHandler without touching the go button.
                                    loginInProgress = false;

                                    Message msg = Message.obtain();
                                    msg.what = 1003;
                                    msg.obj = error;
                                    handler.sendMessage(msg);
                                }
                            });

                } catch (JSONException e) {
                    // A JSON build failure only clears the guard; no request is sent.
                    e.printStackTrace();
                    loginInProgress = false;
                }
                break;
            case 2004:
                // Authorization failed: clears the status views, shows the failure toast and
                // removes stored platform accounts through ThirdLoginUtil.
                clearStatusViews();
                ToastUtil.showToastResId(this, R.string.login_third_fail);
                ThirdLoginUtil.removeAllAccounts();
                break;
            case 2005:
                // Unlike 2004, 2006 and 2008, this branch keeps the stored platform accounts.
                clearStatusViews();
                ToastUtil.showToastResId(this, R.string.wechat_not_installed);
                break;
            case 2006:
                clearStatusViews();
                ToastUtil.showToastResId(this, R.string.login_third_cancel);
                ThirdLoginUtil.removeAllAccounts();
                break;
            case 2008:
                // Besides clearing the views and removing platform accounts, this branch also logs
                // out through LoginHelper.
                clearStatusViews();
                ToastUtil.showToastResId(this, R.string.login_fail);
                LoginHelper.logout();
                ThirdLoginUtil.removeAllAccounts();
                break;
        }
    }
}
