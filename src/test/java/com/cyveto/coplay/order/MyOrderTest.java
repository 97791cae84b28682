/*
 * Builds eleven orders for one buyer on the server, then checks how MyOrderActivity lists them and
 * what each row's buttons do for its status. Two top-ups fund the orders. The list first holds ten
 * rows, and after the call to a with null it must hold eleven. Rows are read newest first. The
 * paid, processed and finished orders are each acted on, and every action is checked against the
 * order's status on the server, a toast, or the activity the click starts.
 */
package com.cyveto.coplay.order;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.common.WebActivity;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.web.WebViewItem;

import org.junit.Test;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;

/** J20: MyOrderActivity pages the buyer's orders and cancels, confirms, buys again, opens after-sale and comment. */
public class MyOrderTest extends OrdersTestBase {

    private static String rowText(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    @Test
    public void pagesTheOrdersAndActsOnThemByStatus() throws Exception {
        TokenItem me = buyer();
        // One pack is 98.00 and eleven orders at 10.00 cost 110.00, so a single top-up would run
        // short.
        topUp(me);
        topUp(me);
        // Eight filler orders plus the three below make eleven, one more than the ten rows the
        // list first shows.
        for (int i = 0; i < 8; i++) {
            paidOrder(me);
        }
        String paid = paidOrder(me);
        String processed = paidOrder(me);
        anchorDoes("accept", processed);
        String finished = paidOrder(me);
        anchorDoes("accept", finished);
        anchorDoes("confirm", finished);

        MyOrderActivity.start(host());
        final MyOrderActivity page = started(MyOrderActivity.class);
        rows(page, R.id.order_list, 10);
        page.a(null);
        final RecyclerView list = rows(page, R.id.order_list, 11);

        // Newest first: finished, processed, paid.
        assertEquals("已完成", rowText(list, 0, R.id.tv_order_state));
        // The last three orders created are the first three rows, so positions 0, 1 and 2 are
        // finished, processed and paid.
        assertEquals("服务中", rowText(list, 1, R.id.tv_order_state));
        assertEquals("待接单", rowText(list, 2, R.id.tv_order_state));
        // One unit at the anchor's 10.00; the list shows no space after ¥, unlike the detail page.
        assertEquals("¥10.0", rowText(list, 2, R.id.tv_money));
        assertEquals("小鹿", rowText(list, 2, R.id.tv_name));

        // On a paid row the middle button cancels. The order becomes refunded_by_user at once,
        // without waiting for the anchor.
        row(list, 2).findViewById(R.id.second_btn).performClick();
        waitUntil("cancel", () -> rowText(list, 2, R.id.tv_order_state).equals("已取消"));
        assertEquals("订单已取消", toast());
        assertEquals("refunded_by_user", order(me, "expenses", paid).getStatus());

        // On a processed row the left button confirms, and the server status becomes finished.
        assertEquals("确认完成", rowText(list, 1, R.id.first_btn));
        row(list, 1).findViewById(R.id.first_btn).performClick();
        waitUntil("confirm", () -> rowText(list, 1, R.id.tv_order_state).equals("已完成"));
        assertEquals("订单已完成", toast());
        assertEquals("finished", order(me, "expenses", processed).getStatus());

        View done = row(list, 0);
        assertEquals(View.VISIBLE, done.findViewById(R.id.third_btn).getVisibility());
        done.findViewById(R.id.first_btn).performClick();
        WebViewItem afterSale = (WebViewItem) startedIntent(WebActivity.class).getSerializableExtra("webview_item");
        // The after-sale page URL carries the finished order's id.
        assertEquals("https://api.example/api/v1/android/h5?type=after_sale&id=" + finished, afterSale.getUrl());
        done.findViewById(R.id.second_btn).performClick();
        PayParamsItem again = (PayParamsItem) startedIntent(PlaceOrderActivity.class).getSerializableExtra("pay_params");
        assertEquals(ANCHOR, again.getAnchorId());
        // Buying again reuses the finished order's anchor and skill option 11.
        assertEquals("11", again.getSkillOptionId());
        done.findViewById(R.id.third_btn).performClick();
        startedIntent(CommentActivity.class);
        // A tap on the row itself, outside its buttons, opens the detail page.
        done.performClick();
        startedIntent(OrderInfoActivity.class);
    }
}
