/*
 * Opens MyWalletActivity for a buyer who has been topped up, waits for the coin balance and the
 * coupon count to load, and then follows its recharge and coupon links.
 */
package com.cyveto.coplay.order;

import com.cyveto.coplay.R;
import com.cyveto.coplay.coupon.ui.CouponActivity;
import com.cyveto.coplay.my.MyWalletActivity;
import com.cyveto.coplay.pay.ui.ReChargeActivity;

import org.junit.Test;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;

/** J18: MyWalletActivity shows coins and coupons and leads to recharge and coupons. */
public class WalletTest extends OrdersTestBase {

    @Test
    public void showsCoinsAndCouponsAndLinksOn() throws Exception {
        topUp(buyer());
        MyWalletActivity.launch(host());
        final MyWalletActivity wallet = started(MyWalletActivity.class);
        // 9800 coins are shown as 98.0, a hundred coins to the yuan, next to the buyer's two
        // coupons.
        waitUntil("fund", () -> text(wallet, R.id.wallet_balance_tv).equals("98.0")
                && text(wallet, R.id.wallet_coupon_num_tv).equals("2张"));

        wallet.findViewById(R.id.wallet_recharge_btn).performClick();
        started(ReChargeActivity.class);
        wallet.findViewById(R.id.wallet_coupon_layout).performClick();
        CouponActivity coupons = started(CouponActivity.class);
        // couponFrom 1 marks CouponActivity as opened from the wallet; 0 is only the default used
        // if the extra is missing.
        assertEquals(1, coupons.getIntent().getIntExtra("couponFrom", 0));
    }
}
