/*
 * Shows the user's coin balance and usable coupon count from values read through LoginHelper, and
 * links to the recharge and coupon screens. onCreate starts a PropertyFetcher request behind a
 * loading view. Its callbacks post to the handler and clear that view; on success they store fresh
 * "value_coins" and "value_coupon" values and then redraw. onResume redraws from the stored
 * values, so coming back from recharge shows whatever is stored at that moment.
 */
package com.cyveto.coplay.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.coupon.ui.CouponActivity;
import com.cyveto.coplay.helper.FontUtils;
import com.cyveto.coplay.helper.NetErrorHandler;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.pay.property.PropertyCallback;
import com.cyveto.coplay.pay.property.PropertyFetcher;
import com.cyveto.coplay.pay.ui.ReChargeActivity;
import com.cyveto.coplay.taker.bean.AnchorPropertyItem;
import com.cyveto.sports.common.base.BaseActivity;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.handler.IHandlerMessage;
import com.cyveto.sports.common.handler.WeakHandler;
import com.cyveto.sports.common.util.DisplayUtil;
import com.dorvilin.statistics.StatisticsAgent;

public class MyWalletActivity extends BaseActivity implements
		View.OnClickListener, PropertyCallback, IHandlerMessage {
	
	private TextView balanceText;
	private TextView rechargeButton;
	private RelativeLayout couponLayout;
	private TextView couponNumText;
	/**
	 * Fetches the user's property and reports to this activity's onPropertyLoaded or
	 * onPropertyError.
	 */
	private PropertyFetcher walletPresenter;
	
	private Handler handler;

	public static void launch(Context context) {
		Intent intent = new Intent(context, MyWalletActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		DisplayUtil.setStatusBarPadding(findViewById(R.id.my_wallet_title_bar));
		setErrorRootView(findViewById(R.id.errorView));
		handler = new WeakHandler<MyWalletActivity>(this);
		balanceText = (TextView) findViewById(R.id.wallet_balance_tv);
		FontUtils.applyDinFont(balanceText);
		rechargeButton = (TextView) findViewById(R.id.wallet_recharge_btn);
		couponLayout = (RelativeLayout) findViewById(R.id.wallet_coupon_layout);
		couponNumText = (TextView) findViewById(R.id.wallet_coupon_num_tv);
		couponLayout.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		StatisticsAgent.onEvent(this, "mywalletpage");

		walletPresenter = new PropertyFetcher(this, this);
		showLoading();
		walletPresenter.fetch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateBalance();
		updateCoupon();
	}
	
	/**
	 * The stored coin value is in hundredths: "12345" is shown as 123.45 through the balance_show
	 * format. A missing or unparsable value shows 0.
	 */
	private void updateBalance() {
		double balance = 0;
		long balanceTemp = 0;
		if (!TextUtils.isEmpty(LoginHelper.getLoginValue("value_coins"))) {
			try {
				balanceTemp = Long.parseLong(LoginHelper.getLoginValue("value_coins"));
				balance = Double.valueOf(balanceTemp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		balance = balance / 100;
		balanceText.setText(getString(R.string.balance_show, balance));
	}

	private void updateCoupon(){
		long couponNum = 0;
		if (!TextUtils.isEmpty(LoginHelper.getLoginValue("value_coupon"))) {
			try {
				couponNum = Long.parseLong(LoginHelper.getLoginValue("value_coupon"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Zero, negative, missing or unparsable counts show the no-coupon text instead of a
		// number.
		if (couponNum > 0) {
			couponNumText.setText(couponNum + "张");
		} else {
			couponNumText.setText(getString(R.string.no_can_use_coupon));
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.wallet_recharge_btn:
			StatisticsAgent.onEvent(this, "recharge_click");
			ReChargeActivity.start(this);
			break;
		case R.id.wallet_coupon_layout:
			StatisticsAgent.onEvent(this, "viewcoupon_click");
			CouponActivity.start(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPropertyLoaded(final AnchorPropertyItem item) {
		if(handler != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					clearStatusViews();
					// A null item only clears the loading view and keeps the stored values as they
					// were.
					if(item != null){
						LoginHelper.saveLoginValue("value_coins", String.valueOf(item.getCoins()));
						LoginHelper.saveLoginValue("value_coupon", String.valueOf(item.getCoupon()));
						// The redraw runs 200 ms after the values are saved, not at once.
						balanceText.postDelayed(new Runnable() {
							@Override
							public void run() {
								updateBalance();
								updateCoupon();
							}
						},200);
					}
				}
			});
		}
	}
	
	@Override
	public void onPropertyError(final NetError error) {
		if(handler != null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					clearStatusViews();
					NetErrorHandler.handleError(MyWalletActivity.this, error);
				}
			});
		}
	}

	/**
	 * Left empty: in this class the handler is used only through post, so no messages are sent
	 * here.
	 */
	@Override
	public void handlerCallback(Message message) {
	}

}
