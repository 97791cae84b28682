/*
 * Opens OrderInfoActivity from both sides of one server-built order. The buyer opens it with the
 * order's expenses entry and the taker with its income entry plus "5". For the buyer, a processed
 * order offers confirm and cancel. Cancel leaves the order cancelling, and a page opened again
 * after the anchor confirms offers buy again and the buyer's review. For the taker, the buttons
 * send a message to the buyer and show the review.
 */
package com.cyveto.coplay.order;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.timchat.ui.ChatActivity;

import org.junit.Test;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J21: OrderInfoActivity for the buyer (buttons per OrderStatusUtils) and for the taker. */
public class OrderInfoTest extends OrdersTestBase {

    @Test
    public void buyerViewActsOnTheOrderByStatus() throws Exception {
        TokenItem me = buyer();
        topUp(me);
        String id = paidOrder(me);
        // Accepting moves the order from paid to processed, which the page labels 服务中.
        anchorDoes("accept", id);
        OrderInfoActivity.start(host(), order(me, "expenses", id));
        final OrderInfoActivity info = started(OrderInfoActivity.class);
        assertEquals("服务中", text(info, R.id.tv_order_state));
        assertEquals("小鹿", text(info, R.id.tv_name));
        assertEquals("王者荣耀", text(info, R.id.order_type_content));
        assertEquals("1局", text(info, R.id.order_number_content));
        assertEquals(id, text(info, R.id.order_id_content));
        // On this page the amounts have a space after ¥, unlike "¥10.0" in the order list.
        assertEquals("¥ 10.0", text(info, R.id.amount_pay_money));
        assertEquals("¥ 10.0", text(info, R.id.amount_paid_money));
        assertEquals("确认完成", text(info, R.id.tv_left_btn));
        assertFalse(shown(info, R.id.tv_middle_btn));
        assertFalse(shown(info, R.id.my_evaluate));
        assertFalse(shown(info, R.id.view_evaluate));

        // Cancelling an order in service asks the taker.
        info.findViewById(R.id.tv_right_btn).performClick();
        waitUntil("cancel", () -> toast().equals(info.getString(R.string.send_cancel_order_succ)));
        // Cancelling from this page leaves the order cancelling; cancelling a paid order from the
        // list gives refunded_by_user straight away.
        assertEquals("cancelling", order(me, "expenses", id).getStatus());

        // The anchor's confirm still moves the cancelling order on to finished.
        anchorDoes("confirm", id);
        // The order is looked up again so that the new page gets the finished status rather than
        // the earlier copy.
        OrderInfoActivity.start(host(), order(me, "expenses", id));
        OrderInfoActivity done = started(OrderInfoActivity.class);
        assertEquals("已完成", text(done, R.id.tv_order_state));
        assertEquals("再来一单", text(done, R.id.tv_middle_btn));
        assertTrue(shown(done, R.id.my_evaluate));
        assertFalse(shown(done, R.id.view_evaluate));
        done.findViewById(R.id.tv_middle_btn).performClick();
        startedIntent(PlaceOrderActivity.class);
        done.findViewById(R.id.my_evaluate).performClick();
        startedIntent(CommentActivity.class);
    }

    @Test
    public void takerViewMessagesTheBuyerAndOpensTheReview() throws Exception {
        TokenItem me = buyer();
        topUp(me);
        String id = paidOrder(me);
        anchorDoes("accept", id);
        anchorDoes("confirm", id);
        // The taker reads the same order from the anchor's bill, type income.
        OrderItem item = order(anchor(), "income", id);
        OrderInfoActivity.startWithParams(host(), item, "5");
        OrderInfoActivity info = started(OrderInfoActivity.class);
        assertEquals(me.getInfo().getName(), text(info, R.id.tv_name));
        assertEquals("私信", text(info, R.id.tv_left_btn));
        assertEquals("查看评价", text(info, R.id.tv_right_btn));
        assertFalse(shown(info, R.id.tv_middle_btn));
        // The paid amount is hidden on the taker's view.
        assertFalse(shown(info, R.id.amount_paid_money));

        info.findViewById(R.id.tv_right_btn).performClick();
        startedIntent(ReplyCommentActivity.class);
        info.findViewById(R.id.tv_left_btn).performClick();
        // The chat is started with the buyer's user id, as a string, in the "identify" extra.
        assertEquals(String.valueOf(me.getInfo().getId()),
                startedIntent(ChatActivity.class).getStringExtra("identify"));
    }
}
