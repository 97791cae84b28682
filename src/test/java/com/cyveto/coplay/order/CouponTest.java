/*
 * Tests CouponActivity in two modes: started plainly to browse, and started for a result to pick a
 * coupon for a payment. The browse test first expires the buyer's token on the server, so loading
 * the list has to refresh it. It then checks both coupons, the count stored in LoginHelper and the
 * rules link. The pick test leaves through back, which asserts the result and reads the chosen
 * coupon from the intent. Reopening with that coupon shows it selected, and choosing no coupon
 * returns id −1.
 */
package com.cyveto.coplay.order;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.coupon.bean.CouponItem;
import com.cyveto.coplay.coupon.ui.CouponActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.web.WebViewItem;
import com.google.gson.JsonObject;

import org.junit.Test;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: CouponActivity browses the coupons, picks one (or none) for a payment, shows the rules page. */
public class CouponTest extends OrdersTestBase {

    /**
     * Presses back through onKeyDown. The page must finish with result code 10001 and return the
     * chosen coupon as the "coupon_money" extra.
     */
    private static CouponItem.Coupon back(CouponActivity page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        // 10001 is also the code OrderRulesTest's withCoupon replays to the pay page, so the two
        // tests agree on this contract.
        assertEquals(10001, shadowOf(page).getResultCode());
        return (CouponItem.Coupon) shadowOf(page).getResultIntent().getSerializableExtra("coupon_money");
    }

    @Test
    public void browsesTheCouponsAndOpensTheRules() throws Exception {
        TokenItem me = buyer();
        // An expired token is refreshed (enqueueWithRetry) before the list loads.
        JsonObject expire = new JsonObject();
        expire.addProperty("token", me.getToken());
        call("/stub/v1/token/expire", expire);
        CouponActivity.start(host());
        CouponActivity page = started(CouponActivity.class);
        RecyclerView list = rows(page, R.id.coupon_list, 2);
        // When the page is only browsing, the row for using no coupon is hidden; in pick mode it
        // is shown.
        assertFalse(shown(page, R.id.not_use_coupon_layout));
        // rowWith fails the test when no row shows the name, so these two calls prove that both
        // coupons are listed.
        rowWith(list, R.id.coupon_name_tv, "1元体验券");
        rowWith(list, R.id.coupon_name_tv, "5元抵扣券");
        // LoginHelper holds the coupon count as a string, which matches the two rows loaded.
        assertEquals("2", LoginHelper.getLoginValue("value_coupon"));

        page.findViewById(R.id.title_bar_more).performClick();
        WebViewItem item = (WebViewItem) startedIntent(WebActivity.class).getSerializableExtra("webview_item");
        assertEquals("https://app.example/app/coupon_rule.html", item.getUrl());
    }

    @Test
    public void picksACouponOrNoneForAPayment() throws Exception {
        buyer();
        // A null coupon means nothing is preselected.
        CouponActivity.startForResult(host(), null);
        CouponActivity page = started(CouponActivity.class);
        RecyclerView list = rows(page, R.id.coupon_list, 2);
        assertTrue(shown(page, R.id.not_use_coupon_layout));
        row(list, rowWith(list, R.id.coupon_name_tv, "1元体验券")).findViewById(R.id.coupon_select_layout).performClick();
        CouponItem.Coupon picked = back(page);
        assertEquals("voucher", picked.getStype());
        // 100 coins is the same voucher value that OrderRulesTest prices as 1.00 off the first
        // unit.
        assertEquals(100, picked.getCoins());

        // Opened again with that coupon, it shows it picked; "don't use" then returns id -1.
        CouponActivity.startForResult(host(), picked);
        page = started(CouponActivity.class);
        list = rows(page, R.id.coupon_list, 2);
        int at = rowWith(list, R.id.coupon_name_tv, "1元体验券");
        // The selected state sits on the row's select icon, not on the row itself.
        assertTrue(row(list, at).findViewById(R.id.coupon_select_iv).isSelected());
        page.findViewById(R.id.not_use_coupon_iv).performClick();
        assertEquals(-1, back(page).getId());
    }
}
