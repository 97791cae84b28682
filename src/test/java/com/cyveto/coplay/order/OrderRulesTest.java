/*
 * Checks the money and order rules against PayActivity, OrderStatusUtils and the server. payPage
 * opens the pay page for a number of units and waits for its price and a stored coupon count.
 * withCoupon replays the coupon page's result and returns the price shown. buttons binds three
 * TextViews for a bare OrderItem and records, for each button, either the callback its click ran
 * or the latest toast. Other tests cover coupon prices in the app and on the server, buttons by
 * status, the 24-hour after-sale window, and payment refused when coins are short.
 */
package com.cyveto.coplay.order;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.App;
import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.coupon.bean.CouponItem;
import com.cyveto.coplay.coupon.ui.CouponActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.utils.OrderStatusUtils;
import com.cyveto.coplay.pay.ui.PayActivity;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Test;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The money and order rules of issue 7: coupon prices, status buttons, the 24-hour window, paying short of coins. */
public class OrderRulesTest extends OrdersTestBase {

    private static PayActivity payPage(int count) throws Exception {
        PayActivity.start(host(), payParams(count));
        final PayActivity pay = started(PayActivity.class);
        // Waits for the original price to show and for LoginHelper to hold a non-empty coupon
        // count, so that later clicks see loaded data.
        waitUntil("price and fund", () -> shown(pay, R.id.origin_pay_money_tv)
                && !LoginHelper.getLoginValue("value_coupon").isEmpty());
        return pay;
    }

    /** Opens the coupon page from the pay page and returns to it with a coupon, as the coupon page does. */
    private static String withCoupon(PayActivity pay, String json) throws Exception {
        pay.findViewById(R.id.select_coupon_layout).performClick();
        // The intent the pay page sent is kept so that receiveResult can answer that exact
        // request.
        Intent request = startedIntent(CouponActivity.class);
        // The coupon is built from JSON with Gson and put under "coupon_money", the key the coupon
        // page returns it by.
        Intent data = new Intent().putExtra("coupon_money", new Gson().fromJson(json, CouponItem.Coupon.class));
        shadowOf(pay).receiveResult(request, 10001, data);
        return text(pay, R.id.need_pay_money_tv);
    }

    @Test
    public void aVoucherSetsTheFirstUnitsPriceAStableCouponTakesItsValueOff() throws Exception {
        TokenItem me = buyer();
        PayActivity pay = payPage(3);
        // With no coupon: 3 units × 10.00 = 30.00.
        assertEquals("实付：￥30.00", text(pay, R.id.need_pay_money_tv));
        // A voucher of 100 coins prices the first unit at 1.00, so 1.00 + 2 × 10.00 = 21.00.
        assertEquals("实付：￥21.00", withCoupon(pay, "{id:7,name:'1元体验券',stype:'voucher',coins:100}"));
        assertEquals("1元体验券", text(pay, R.id.coupon_discount_tv));
        // A stable coupon takes its value off the whole order: 500 coins is 5.00, so 30.00 − 5.00
        // = 25.00.
        assertEquals("实付：￥25.00", withCoupon(pay, "{id:8,stype:'stable',coins:500}"));
        assertEquals("-￥5.00", text(pay, R.id.coupon_discount_tv));
        // 5000 coins is 50.00, more than the 30.00 total, and the price stops at 0.01 instead of
        // going to zero or below.
        assertEquals("实付：￥0.01", withCoupon(pay, "{id:9,stype:'stable',coins:5000}"));
        // An id of −1 means no coupon, and the full 30.00 comes back.
        assertEquals("实付：￥30.00", withCoupon(pay, "{id:-1}"));
        assertEquals("不使用优惠券", text(pay, R.id.coupon_discount_tv));

        // The server prices an order the same way.
        long voucher = 0;
        // Finds the id of the buyer's voucher on the server, because the order request names the
        // coupon by id.
        for (JsonElement c : call("/us/v1/android/coupon/content/list?token=" + me.getToken(), null)
                .getAsJsonObject("data").getAsJsonArray("coupons")) {
            if ("voucher".equals(c.getAsJsonObject().get("stype").getAsString())) {
                voucher = c.getAsJsonObject().get("id").getAsLong();
            }
        }
        // actual_coins 2100 is 21.00, the same as the app's price with the voucher.
        assertEquals(2100, signed("/api/v1/android/purchase/order/create", me, "product_id", productId(ANCHOR, 11, 101),
                "quantity", 3, "coupon_id", voucher, "name", "").getAsJsonObject().get("actual_coins").getAsLong());
    }

    /** What a click on each of the three buttons did, "-" for a hidden one. */
    private static String buttons(String status, long updatedTm) {
        // Only the status and the update time are set; these are the fields the button rules are
        // tested on.
        OrderItem item = new OrderItem();
        item.setStatus(status);
        item.setUpdated_tm(updatedTm);
        final StringBuilder done = new StringBuilder();
        // Each callback writes its name into done, which is cleared before each button is clicked.
        OrderStatusUtils.OrderActionCallback callback = new OrderStatusUtils.OrderActionCallback() {
            public void onConfirmDone() { done.append("confirm"); }
            public void onCancelOrder() { done.append("cancel"); }
            public void onBuyAgain() { done.append("again"); }
            public void onAfterSale() { done.append("afterSale"); }
            public void onComment() { done.append("comment"); }
            public void onSendMessage() { done.append("message"); }
        };
        // The three views are passed as the left, middle and right buttons.
        TextView[] views = {new TextView(App.getContext()), new TextView(App.getContext()), new TextView(App.getContext())};
        OrderStatusUtils.bindActionButtons(item, views[0], views[1], views[2], callback);
        StringBuilder out = new StringBuilder();
        for (TextView view : views) {
            done.setLength(0);
            if (view.getVisibility() == View.VISIBLE) {
                view.performClick();
                // When a click runs no callback, the latest toast is recorded instead; this is how
                // the after-sale overtime message shows up.
                out.append(view.getText()).append(':').append(done.length() == 0 ? toast() : done).append(' ');
            } else {
                out.append("- ");
            }
        }
        // Drops the space left after the third entry.
        return out.toString().trim();
    }

    @Test
    public void statusButtonsFollowOrderStatusUtils() {
        long now = TimeUtils.currentTimeSeconds();
        assertEquals("- 取消订单:cancel -", buttons("paid", now));
        assertEquals("确认完成:confirm - 取消订单:cancel", buttons("processed", now));
        assertEquals("申请售后:afterSale - 再来一单:again", buttons("closed", now));
        assertEquals("申请售后:afterSale 再来一单:again 去评价:comment", buttons("finished", now));
        assertEquals("- 私信:message -", buttons("cancelling", now));
        assertEquals("- 再来一单:again -", buttons("refunded_by_user", now));
        // finished and closed share one label, and refunded_by_seller gets the cancelled label.
        assertEquals("待接单 服务中 已完成 已完成 取消中 已取消", OrderStatusUtils.getStatusText("paid") + " "
                + OrderStatusUtils.getStatusText("processed") + " " + OrderStatusUtils.getStatusText("finished") + " "
                + OrderStatusUtils.getStatusText("closed") + " " + OrderStatusUtils.getStatusText("cancelling") + " "
                + OrderStatusUtils.getStatusText("refunded_by_seller"));
    }

    @Test
    public void afterSaleIsOpenFor24HoursAfterTheLastChange() {
        long now = TimeUtils.currentTimeSeconds();
        String late = App.getContext().getString(R.string.after_sale_overtime);
        // 86400 seconds is 24 hours; a change 23 hours 59 minutes ago still lets after-sale run
        // its callback.
        assertEquals("申请售后:afterSale 再来一单:again 去评价:comment", buttons("finished", now - 86400 + 60));
        // One second past 24 hours, the after-sale click shows the overtime toast and runs no
        // callback, while the other buttons still work.
        assertEquals("申请售后:" + late + " 再来一单:again 去评价:comment", buttons("finished", now - 86401));
        assertEquals("申请售后:" + late + " - 再来一单:again", buttons("closed", now - 2 * 86400));
    }

    @Test
    public void payingShortOfCoinsIsStoppedInTheAppAndByTheServer() throws Exception {
        TokenItem me = buyer();
        final PayActivity pay = payPage(1);
        // Chooses to pay from the balance; a new buyer has 0 coins, so the order click stops in
        // the app with a toast.
        pay.findViewById(R.id.balance_pay_mothed_layout).performClick();
        pay.findViewById(R.id.order_tv).performClick();
        assertEquals("余额不足，请充值或选择其他支付方式", toast());

        // With a stale balance the app tries; the server refuses (errno 1000) and the order stays unpaid.
        LoginHelper.saveLoginValue("value_coins", "100000");
        // With 100000 now stored as the balance, the app's own check passes and the request
        // reaches the server.
        pay.findViewById(R.id.order_tv).performClick();
        waitUntil("refusal", () -> toast().equals("余额不足，请先充值"));
        // With a null id the first order in the bill is taken, the one this attempt left behind,
        // still pending.
        assertEquals("pending", order(me, "expenses", null).getStatus());
        // The refusal takes no coins; the balance stays at 0.
        assertEquals(0, coins(me));
        // The page stays open after the refusal, so the buyer can pick another payment method.
        assertTrue(!pay.isFinishing());
    }
}
