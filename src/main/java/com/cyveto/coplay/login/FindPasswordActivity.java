/*
 * Resets a password by SMS code for a phone number passed in the starting intent. The retry view
 * requests a code and then stays disabled for a 60-second countdown. The go button stays disabled
 * until both fields have text, and a tap on it validates the inputs and posts the number, new
 * password and code to the token endpoint. Every network outcome becomes a Message with a numeric
 * what, sent through handler to handlerCallback, which hides the loading indicator, shows errors,
 * or saves the returned token and closes the screen.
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
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, TextSizeWatcher.TextChangeListener, IHandlerMessage {

	static final String TAG = FindPasswordActivity.class.getSimpleName();
	private View parentLayout;
	private TextView inputHintView;
	private EditText smsCodeArea;
	private EditText passwordArea;
	private TextView retrySendView;
	private View closeButton;
	private ImageView goButton;

	private String mobileNumber;

	Handler handler;

	/**
	 * Does nothing when context is null; the number travels under the number_value extra that
	 * onCreate reads.
	 */
	public static void start(Context context, String number) {
		if(context != null) {
			final Intent starter = new Intent(context, FindPasswordActivity.class);
			starter.putExtra("number_value", number);
			context.startActivity(starter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_find_password);
		parentLayout = findViewById(R.id.parent_layout);
		DisplayUtil.setStatusBarPadding(parentLayout);
		inputHintView = (TextView)findViewById(R.id.input_hint_msg);
		smsCodeArea = (EditText)findViewById(R.id.sms_identify_area);
		passwordArea = (EditText)findViewById(R.id.login_password_area);
		retrySendView = (TextView)findViewById(R.id.retry_send_identify);
		closeButton = findViewById(R.id.close_btn);
		goButton = (ImageView)findViewById(R.id.go_btn);
		// The code field takes digits only and the password field masks its text.
		smsCodeArea.setInputType(InputType.TYPE_CLASS_NUMBER);
		passwordArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		goButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		retrySendView.setOnClickListener(this);
		// Both fields report edits to onTextUpdated, which keeps the go button state in step with
		// their contents.
		TextSizeWatcher textSizeWatcherSmsArea = new TextSizeWatcher(smsCodeArea);
		textSizeWatcherSmsArea.setListener(this);
		smsCodeArea.addTextChangedListener(textSizeWatcherSmsArea);

		TextSizeWatcher textSizeWatcherPasswordArea = new TextSizeWatcher(passwordArea);
		textSizeWatcherPasswordArea.setListener(this);
		passwordArea.addTextChangedListener(textSizeWatcherPasswordArea);

		if(getIntent() == null) {
			finish();
		}
		// The screen closes when no number was passed, since every request here sends it.
		mobileNumber = getIntent().getStringExtra("number_value");
		if(TextUtils.isEmpty(mobileNumber)) {
			finish();
		}
		StatisticsAgent.onEvent(this, "forgotpasswordpage");
		// Created only here with this activity as its IHandlerMessage, so handler is null until
		// onCreate runs; all callbacks below post to it.
		handler = new WeakHandler<>(this);
		String input_hint = getString(R.string.please_input_identify_code, mobileNumber);
		// The phone number is highlighted within the prompt text.
		inputHintView.setText(StringUtils.highlightText(this, input_hint, mobileNumber));

		retrySendView.setText(getString(R.string.login_send_identify_code));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.retry_send_identify:
				// The body is the JSON map with the mobile key; only failures are routed back, as
				// what 102, and no loading indicator is shown for this request.
				if(retrySendView.isEnabled()) {
					Map<String, Object> reqParas = new HashMap<String, Object>();
					reqParas.put("mobile", mobileNumber);
					RequestBody body = RequestBody.create(MediaType.parse("application/json"), JsonUtils.toGsonString(reqParas));
					Request request = new Request.Builder()
							.url(HttpUrl.parse("https://api.service.example/api/v1/android/login/smscode/get"))
							.post(body).build();

					RequestUtils.enqueue(request, new DefaultCallback() {
						@Override
						public BaseNet parseResponse(String responseBody) throws Exception {
							return new Gson().fromJson(responseBody, new TypeToken<BaseNet>() {
							}.getType());
						}

						@Override
						public void onError(NetError e) {
							Message msg = Message.obtain();
							msg.what = 102;
							msg.obj = e;
							handler.sendMessage(msg);
						}
					});
					// Disabling the view right after queuing blocks further sends until the
					// countdown's onFinish enables it again.
					retrySendView.setEnabled(false);
					countDownTimer.start();
				}
				break;
			case R.id.go_btn:
				StatisticsAgent.onEvent(this, "forgotpasswordnext_click");
				String logInCode = smsCodeArea.getText().toString();
				// The code is checked with the password-length rule and the password with the
				// password rule; either failure shows a toast and stops before any request.
				if (!InputValidator.isValidPasswordLength(logInCode)) {
					ToastUtil.showToastResId(this, R.string.login_identify_format_error);
					break;
				}
				String logInPwd = passwordArea.getText().toString();
				if (!InputValidator.isValidPassword(logInPwd)) {
					ToastUtil.showToastResId(this, R.string.login_password_format_error);
					break;
				}
				// The indicator shown here is hidden only when handlerCallback receives 100, 101
				// or 103.
				LoginHelper.showLoading(goButton);
				// The body holds a source field plus a data object with mobile, password and code;
				// a JSONException is printed and the partly built object is still sent.
				JSONObject requestObject = new JSONObject();
				try {
					requestObject.put("source", "dayu");
					JSONObject dataObject = new JSONObject();
					dataObject.put("mobile", mobileNumber);
					dataObject.put("password", logInPwd);
					dataObject.put("code", logInCode);
					requestObject.put("data", dataObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestObject.toString());
				Request request = new Request.Builder()
						.url(HttpUrl.parse("https://api.service.example/us/v1/android/login/token/get"))
						.post(body).build();

				RequestUtils.enqueue(request, new DefaultCallback() {
					@Override
					public void onSuccess(Object o) {
						TokenItem data = (TokenItem) o;
						// A parsed token is sent as what 100 with the token as obj; a null result
						// sends an empty what 103 so the loading indicator is still hidden.
						if(data != null) {
							Message msg = Message.obtain();
							msg.what = 100;
							msg.obj = data;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(103);
						}
					}

					@Override
					public BaseNet<TokenItem> parseResponse(String responseBody) throws Exception {
						return new Gson().fromJson(responseBody, new TypeToken<BaseNet<TokenItem>>() {
						}.getType());
					}

					@Override
					public void onError(NetError e) {
						// Login failures use what 101, distinct from the SMS failure code 102, so
						// only this path hides the loading indicator.
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = e;
						handler.sendMessage(msg);
					}
				});
				break;
			case R.id.close_btn:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public final void onTextUpdated(String s) {
		// For example, a typed code with an empty password leaves the button disabled with the
		// login_go_yellow_btn image; once both fields are non-empty it is enabled with the
		// login_go_btn image.
		if(!TextUtils.isEmpty(smsCodeArea.getText().toString()) && !TextUtils.isEmpty(passwordArea.getText().toString())) {
			goButton.setImageResource(R.drawable.login_go_btn);
			goButton.setEnabled(true);
		}else {
			goButton.setImageResource(R.drawable.login_go_yellow_btn);
			goButton.setEnabled(false);
		}
	}

	@Override
	public void handlerCallback(Message msg) {
		switch (msg.what) {
			// Cases 101 and 102 share the error display; only 101 first hides the loading shown by
			// the go button.
			case 101:
				LoginHelper.hideLoading(goButton);
				// falls through to show the error
			case 102:
				NetError e = (NetError) msg.obj;
				NetErrorHandler.handleError(this, e);
				break;

			case 100:
				LoginHelper.hideLoading(goButton);
				ToastUtil.showToast(this, getString(R.string.login_find_password_succ));
				TokenItem tokenItem = (TokenItem) msg.obj;
				// The token is saved before closing; when its info reports identified == 0 the
				// bind page opens with the given reason, and this screen finishes either way.
				LoginHelper.saveTokenItem(tokenItem);
				if(tokenItem.getInfo() != null && tokenItem.getInfo().getIdentified() == 0) {
					LoginHelper.openBindPage(this, tokenItem.getInfo().getReason());
				}
				finish();
				break;
			case 103:
				LoginHelper.hideLoading(goButton);
				break;
			default:break;
		}
	}

	/**
	 * Runs 60 s in 1 s ticks; each tick shows whole seconds left, e.g. 59500 ms left shows 59s by
	 * integer division.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			retrySendView.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the prompt gets its retry part highlighted and the view is
			// enabled for another send.
			String netWorkError = getString(R.string.login_no_receive_identify) + getString(R.string.login_retry_send_identify);
			SpannableString spanNetWorkError = StringUtils.highlightText(retrySendView.getContext(), netWorkError, getString(R.string.login_retry_send_identify));
			retrySendView.setText(spanNetWorkError);
			retrySendView.setEnabled(true);
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from writing to the views of a destroyed activity.
		countDownTimer.cancel();
		super.onDestroy();
	}

}
