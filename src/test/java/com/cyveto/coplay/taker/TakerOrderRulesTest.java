/*
 * Checks two things about taker order rows. actionsPerStatus binds one row per order status
 * through ViewHolderFactory, with no list or server involved, and checks which action buttons are
 * visible. It then taps a finished row's comment, message and body and checks which page opens.
 * cancelRequestsRemoveOnlyTheActedOnRow builds two cancel requests on the server and handles them
 * from the processing tab. It uses TakerOrderListTest's list, row, click and serverStatus helpers.
 */
package com.cyveto.coplay.taker;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.bean.UserItem;
import com.cyveto.coplay.common.ViewHolderFactory;
import com.cyveto.coplay.order.OrderInfoActivity;
import com.cyveto.coplay.order.ReplyCommentActivity;
import com.cyveto.coplay.timchat.ui.ChatActivity;
import com.cyveto.sports.common.holder.BaseHolder;
import com.cyveto.sports.common.holder.HolderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order-row rules: which actions each status offers, and that an action removes only its row. */
@RunWith(RobolectricTestRunner.class)
public class TakerOrderRulesTest {
    private static final String ANCHOR = "13900000002";
    /**
     * These are the actions checked for visibility in every status.
     */
    private static final int[] ACTIONS = {R.id.take_order_layout, R.id.finish_layout, R.id.cancel_order_layout,
            R.id.look_comment_layout};

    @Test
    public void actionsPerStatus() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // statuses and offered are parallel arrays, and offered[i] is the single action that
        // should show for statuses[i]. For example, "cancelling" shows only cancel_order_layout. A
        // 0 matches no action, so "discard" and "refunded_by_user" must hide all four.
        String[] statuses = {"paid", "processed", "cancelling", "finished", "closed", "discard", "refunded_by_user"};
        int[] offered = {R.id.take_order_layout, R.id.finish_layout, R.id.cancel_order_layout,
                R.id.look_comment_layout, R.id.look_comment_layout, 0, 0};
        for (int i = 0; i < statuses.length; i++) {
            View row = bind(activity, statuses[i]).itemView;
            for (int action : ACTIONS) {
                assertEquals(statuses[i], action == offered[i], row.findViewById(action).getVisibility() == View.VISIBLE);
            }
        }
        // A finished row is bound afresh for the tap checks.
        BaseHolder holder = bind(activity, "finished");
        // opened[i] is the page that the tap on taps[i] must start.
        Class<?>[] opened = {ReplyCommentActivity.class, ChatActivity.class, OrderInfoActivity.class};
        int[] taps = {R.id.look_comment_layout, R.id.send_message_layout, R.id.root_view};
        for (int i = 0; i < taps.length; i++) {
            holder.itemView.findViewById(taps[i]).performClick();
            // Each tap consumes its own started intent, so each assertion sees only the intent
            // from the tap just made.
            assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void cancelRequestsRemoveOnlyTheActedOnRow() throws Exception {
        String refund = TakerSupport.paidOrder(10002);
        String reject = TakerSupport.paidOrder(10002);
        // Each order is accepted by the anchor and then cancelled by the buyer, which puts both
        // into the processing tab as cancel requests.
        for (String id : new String[]{refund, reject}) {
            TakerSupport.act("accept", ANCHOR, id);
            TakerSupport.act("cancel", TakerSupport.BUYER, id);
        }
        TakerSupport.loginInApp(ANCHOR);
        TakerOrderActivity activity = Robolectric.buildActivity(TakerOrderActivity.class).setup().get();
        final RecyclerView list = TakerOrderListTest.list(activity, 2);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.anchor_vp)).setCurrentItem(1);
        // Waiting for one order's row shows the list has loaded.
        TakerSupport.waitFor("cancel requests listed", () -> TakerOrderListTest.row(list, reject) >= 0);

        // Confirming the buyer's cancel refunds the order ("refunded_by_seller") and removes only
        // its row.
        TakerOrderListTest.click(list, refund, R.id.confirm_cancel_order_layout);
        TakerSupport.waitFor("refunded row removed", () -> TakerOrderListTest.row(list, refund) < 0);
        assertTrue(TakerOrderListTest.row(list, reject) >= 0);
        assertEquals("refunded_by_seller", TakerOrderListTest.serverStatus(refund));

        // Rejecting the cancel returns the order to "finished".
        TakerOrderListTest.click(list, reject, R.id.reject_cancel_order_layout);
        TakerSupport.waitFor("rejected row removed", () -> TakerOrderListTest.row(list, reject) < 0);
        assertEquals("finished", TakerOrderListTest.serverStatus(reject));
    }

    /**
     * Binds a row for the given status outside any list, with order id "1" and an empty UserItem,
     * using a bare FrameLayout as the parent.
     */
    private static BaseHolder bind(Activity activity, String status) {
        OrderItem order = new OrderItem();
        order.setOrderId("1");
        order.setStatus(status);
        order.setUser(new UserItem());
        HolderItem item = new HolderItem(R.layout.item_taker_order);
        item.setData(order);
        BaseHolder holder = ViewHolderFactory.createHolder(R.layout.item_taker_order, new FrameLayout(activity));
        holder.bind(item, 0);
        return holder;
    }
}
