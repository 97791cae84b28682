/*
 * Exercises the taker order tabs against the server. acceptThenFinish accepts a paid order in the
 * waiting tab, then finishes it in the processing tab. After each tap it waits for the row to
 * leave the list and checks the order's server status. The static helpers are shared with the
 * other taker tests. list finds a status tab's RecyclerView, and row finds an order's adapter
 * position. click lays out the list and taps a visible action button in a row. serverStatus looks
 * the order up in the anchor's income bill.
 */
package com.cyveto.coplay.taker;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.taker.fragment.TakerOrderStatusFragment;
import com.cyveto.sports.common.base.BaseDataAdapter;
import com.cyveto.sports.common.holder.HolderItem;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J41: the order lists per status. A paid order shows in "waiting"; accepting it removes the row
 * there and it shows in "processing"; finishing it removes that row; the server follows each step.
 */
@RunWith(RobolectricTestRunner.class)
public class TakerOrderListTest {
    private static final String ANCHOR = "13900000002";

    @Test
    public void acceptThenFinish() throws Exception {
        final String id = TakerSupport.paidOrder(10002);
        // A second paid order stays in the waiting list, so the test can show that only the
        // accepted row goes.
        String other = TakerSupport.paidOrder(10002);
        TakerSupport.loginInApp(ANCHOR);
        TakerOrderActivity activity = Robolectric.buildActivity(TakerOrderActivity.class).setup().get();

        final RecyclerView waiting = list(activity, 1);
        TakerSupport.waitFor("order listed", () -> row(waiting, id) >= 0);
        click(waiting, id, R.id.take_order_layout);
        TakerSupport.waitFor("accepted row removed", () -> row(waiting, id) < 0);
        // Accepting moves the order to "processed" on the server.
        assertEquals("processed", serverStatus(id));
        assertTrue("only the acted-on row goes", row(waiting, other) >= 0);

        // The processing tab's list is looked up, and then the pager is moved to the second page
        // before its rows are awaited.
        final RecyclerView processing = list(activity, 2);
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.anchor_vp)).setCurrentItem(1);
        TakerSupport.waitFor("order in processing", () -> row(processing, id) >= 0);
        click(processing, id, R.id.finish_layout);
        TakerSupport.waitFor("finished row removed", () -> row(processing, id) < 0);
        assertEquals("finished", serverStatus(id));
    }

    /** The order list of the status tab (1 waiting, 2 processing, 3 finished). */
    static RecyclerView list(TakerOrderActivity activity, int status) throws Exception {
        // The fragment with this tag holds the status tabs as child fragments.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("TakerOrderFragment");
        // A one-element array lets the polling lambda hand back the matching fragment.
        final Fragment[] tab = new Fragment[1];
        TakerSupport.waitFor("status tab", () -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                // A tab counts only once its view exists and its taker_states argument equals the
                // status; if several match, the last one found wins.
                if (f instanceof TakerOrderStatusFragment && f.getView() != null
                        && f.getArguments().getInt("taker_states") == status) {
                    tab[0] = f;
                }
            }
            return tab[0] != null;
        });
        return tab[0].getView().findViewById(R.id.taker_order_list);
    }

    /** Adapter position of the order's row, or -1. */
    static int row(RecyclerView list, String orderId) {
        // Each adapter item is a HolderItem wrapping an OrderItem, and the scan returns the first
        // position whose order id matches.
        BaseDataAdapter adapter = (BaseDataAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (orderId.equals(((OrderItem) ((HolderItem) adapter.getItem(i)).getData()).getOrderId())) {
                return i;
            }
        }
        return -1;
    }

    static void click(RecyclerView list, String orderId, int button) {
        // Measuring and laying out with a 100000-pixel height gives every row a view holder, so
        // findViewHolderForAdapterPosition finds rows that would otherwise be off-screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        View action = list.findViewHolderForAdapterPosition(row(list, orderId)).itemView.findViewById(button);
        // The button must be visible, so tapping an action the row does not offer fails the test.
        assertTrue(action.getVisibility() == View.VISIBLE);
        action.performClick();
    }

    static String serverStatus(String orderId) {
        JsonObject session = TakerSupport.login(ANCHOR);
        // Only the first 100 income orders are searched, and null is returned when the order is
        // not among them.
        for (com.google.gson.JsonElement o : TakerSupport.call("/pay/v1/android/purchase/order/bill?type=income&option=all&limit=100&token="
                + session.get("token").getAsString(), null).getAsJsonArray("orders")) {
            if (orderId.equals(o.getAsJsonObject().get("id").getAsString())) {
                return o.getAsJsonObject().get("status").getAsString();
            }
        }
        return null;
    }
}
