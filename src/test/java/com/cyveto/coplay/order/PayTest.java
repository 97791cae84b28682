/*
 * Drives PayActivity through three payments against the test server: coins only, coins refused for
 * too small a balance, and Alipay with a coupon. Each test logs in a fresh buyer, opens the page
 * with pay parameters from OrdersTestSupport, waits for the price and the fund data to load,
 * clicks a pay method and the order button, and then checks both the page and the server. The
 * worked prices show ten yuan a round and a hundred coins a yuan.
 */
package com.cyveto.coplay.order;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.coupon.ui.CouponActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.pay.ui.PayActivity;

import org.junit.Test;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: PayActivity pays an order with coins, or by Alipay (through its stand-in) with a coupon. */
public class PayTest extends OrdersTestBase {

    @Test
    public void coinsCreateAndPayTheOrderThenMyOrdersOpen() throws Exception {
        TokenItem me = buyer();
        // The top-up gives 9800 coins, which is the value the wait below expects and the base of
        // the final subtraction.
        topUp(me);
        PayActivity.start(host(), payParams(2));
        final PayActivity pay = started(PayActivity.class);
        // The balance check reads the coins the page fetched, not those of the login reply.
        waitUntil("price and fund", () -> shown(pay, R.id.origin_pay_money_tv)
                && "9800".equals(LoginHelper.getLoginValue("value_coins"))
                && text(pay, R.id.coupon_discount_tv).equals("2张可用"));
        // Two rounds at ¥10.00 give ¥20.00, and with no coupon chosen the amount paid equals the
        // original price.
        assertEquals("原价：￥20.00", text(pay, R.id.origin_pay_money_tv));
        assertEquals("实付：￥20.00", text(pay, R.id.need_pay_money_tv));
        assertEquals("2局", text(pay, R.id.num_tv));

        // The balance method must be chosen before the order click, because the order click pays
        // with whichever method is selected.
        pay.findViewById(R.id.balance_pay_mothed_layout).performClick();
        pay.findViewById(R.id.order_tv).performClick();
        started(MyOrderActivity.class);
        assertEquals("支付成功", toast());
        assertTrue(pay.isFinishing());
        // ¥20.00 costs 2000 coins, so 9800 - 2000 leaves 7800 on the server.
        assertEquals(9800 - 2000, coins(me));
    }

    @Test
    public void tooFewCoinsAreRefusedBeforeAnOrderIsMade() throws Exception {
        TokenItem me = buyer();
        topUp(me);
        PayActivity.start(host(), payParams(10));
        final PayActivity pay = started(PayActivity.class);
        waitUntil("price and fund", () -> shown(pay, R.id.origin_pay_money_tv)
                && "9800".equals(LoginHelper.getLoginValue("value_coins")));
        // Ten rounds cost ¥100.00, which is 10000 coins, more than the 9800 held.
        assertEquals("实付：￥100.00", text(pay, R.id.need_pay_money_tv));

        pay.findViewById(R.id.balance_pay_mothed_layout).performClick();
        pay.findViewById(R.id.order_tv).performClick();
        assertEquals(pay.getString(R.string.balance_not_enough), toast());
        // An empty list of expense orders on the bill shows the refusal came before any order was
        // created on the server.
        assertEquals(0, call("/pay/v1/android/purchase/order/bill?option=all&limit=100&type=expenses&token="
                + me.getToken(), null).getAsJsonObject("data").getAsJsonArray("orders").size());
    }

    @Test
    public void alipayTopsUpTheCouponPriceThenTheOrderIsPaidWithIt() throws Exception {
        TokenItem me = buyer();
        // PayTask is told to report the payment as made.
        PayTask.setPaidForTest(true);
        PayActivity.start(host(), payParams(3));
        final PayActivity pay = started(PayActivity.class);
        // There is no top-up here, so the balance is 0 and the whole amount must come through
        // Alipay.
        waitUntil("price", () -> shown(pay, R.id.origin_pay_money_tv));
        pay.findViewById(R.id.select_coupon_layout).performClick();
        CouponActivity coupons = started(CouponActivity.class);
        RecyclerView list = rows(coupons, R.id.coupon_list, 2);
        row(list, rowWith(list, R.id.coupon_name_tv, "5元抵扣券")).findViewById(R.id.coupon_select_layout).performClick();
        // Back makes CouponActivity set its result, and receiveResult then hands that result to
        // PayActivity's result handler by hand.
        coupons.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(pay).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(),
                shadowOf(coupons).getResultIntent());
        assertEquals("-￥5.00", text(pay, R.id.coupon_discount_tv));
        // Three rounds at ¥10.00 are ¥30.00, and the ¥5.00 coupon brings the amount paid to
        // ¥25.00.
        assertEquals("实付：￥25.00", text(pay, R.id.need_pay_money_tv));

        pay.findViewById(R.id.order_tv).performClick();
        started(MyOrderActivity.class);
        assertEquals("支付成功", toast());
        // The 2500 coins credited through Alipay are spent on the order at once, so the balance
        // ends at 0.
        assertEquals(0, coins(me));
        OrderItem order = order(me, "expenses", null);
        assertEquals("paid", order.getStatus());
        // The order records the full price, the coupon share and the paid share in coins: 3000 =
        // 500 + 2500.
        assertEquals(3000, order.getTotal_coins());
        assertEquals(500, order.getCoupon_coins());
        assertEquals(2500, order.getActual_coins());
    }
}
