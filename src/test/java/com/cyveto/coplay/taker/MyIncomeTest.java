/*
 * Sets up a finished order for one anchor account through TakerSupport, then reads that anchor's
 * fund totals from the server as the expected values. It opens the income page, waits for the
 * totals to load and compares both labels. It then follows the detail tap into the detail page and
 * waits until the order's row is listed.
 */
package com.cyveto.coplay.taker;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J42: income totals from the server, then the income detail list holding the finished order. */
@RunWith(RobolectricTestRunner.class)
public class MyIncomeTest {
    private static final String ANCHOR = "13900000003";

    @Test
    public void incomeAndDetail() throws Exception {
        // The order is paid, then accepted and confirmed as the anchor, so it counts toward the
        // anchor's income.
        final String id = TakerSupport.paidOrder(10003);
        TakerSupport.act("accept", ANCHOR, id);
        TakerSupport.act("confirm", ANCHOR, id);
        TakerSupport.loginInApp(ANCHOR);
        JsonObject total = TakerSupport.call("/us/v1/android/user/fund/get?token="
                + TakerSupport.login(ANCHOR).get("token").getAsString(), null).getAsJsonObject("total");

        MyInComeActivity income = Robolectric.buildActivity(MyInComeActivity.class).setup().get();
        final TextView orders = income.findViewById(R.id.total_order_num_tv);
        TakerSupport.waitFor("income totals", () -> orders.getText().length() > 0);
        assertEquals(total.get("order").getAsInt() + "单", orders.getText().toString());
        // Income is divided by 100.0 before formatting, so a served value of 1250 is passed to the
        // format as 12.5.
        assertEquals(income.getString(R.string.anchor_income, total.get("income").getAsLong() / 100.0),
                ((TextView) income.findViewById(R.id.total_income_tv)).getText().toString());

        income.findViewById(R.id.income_detail_layout).performClick();
        Intent next = shadowOf(income).getNextStartedActivity();
        assertEquals(MyIncomeDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail page is built from the captured intent, so any extras it carries reach the
        // activity.
        MyIncomeDetailActivity detail = Robolectric.buildActivity(MyIncomeDetailActivity.class, next).setup().get();
        final RecyclerView list = detail.findViewById(R.id.income_detail_list);
        TakerSupport.waitFor("finished order listed", () -> TakerOrderListTest.row(list, id) >= 0);
    }
}
