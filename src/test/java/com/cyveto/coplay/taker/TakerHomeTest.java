/*
 * Two tests open the taker home for one anchor account after setting the take-order status on the
 * server and in PrefsStore. The first waits for the income header, then compares the visitor label
 * with the server's visit and order_pending counts. It then switches taking orders off and back
 * on, checking the activity's orderStatus, the server and the stored pref. The second opens the
 * page while not taking orders and checks the income header still loads. serverStatus reads the
 * anchor's status with a token from TakerSupport.login for each query.
 */
package com.cyveto.coplay.taker;

import android.os.Looper;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.taker.prefs.PrefsStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * J40: the taker home polls visitors and pending count while taking orders, shows the income header,
 * and switches taking orders off (after confirming) and on again, on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class TakerHomeTest {
    private static final String ANCHOR = "13900000004";

    @Test
    public void pollsVisitorsShowsIncomeAndSwitches() throws Exception {
        JsonObject on = new JsonObject();
        on.addProperty("token", TakerSupport.login(ANCHOR).get("token").getAsString());
        on.addProperty("status", "receiving");
        // The server and the local pref are both set to receiving, so the page opens in taking
        // mode and polls.
        TakerSupport.call("/us/v1/android/user/set/status", on);
        // A paid order gives the pending count something to report.
        TakerSupport.paidOrder(10004);
        TakerSupport.loginInApp(ANCHOR);
        PrefsStore.getInstance().putString("take_order_status", "receiving");

        final TakerOrderActivity activity = Robolectric.buildActivity(TakerOrderActivity.class).setup().get();
        final TextView income = activity.findViewById(R.id.anchor_total_income_tv);
        TakerSupport.waitFor("income header", () -> income.getText().toString().endsWith("元"));
        // The expected text is built from the server's counts after the header loads, and the poll
        // must then show exactly those values.
        JsonObject status = serverStatus();
        final TextView pushed = activity.findViewById(R.id.taker_push_people_tv);
        final String expected = activity.getString(R.string.push_order_to_num_people,
                status.get("visit").getAsString(), status.get("order_pending").getAsString());
        TakerSupport.waitFor("visitors polled", () -> expected.contentEquals(pushed.getText()));

        // Switching off goes through a confirmation dialog, and only its confirm starts the
        // change.
        activity.findViewById(R.id.iv_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        TakerSupport.waitFor("stopped", () -> "terminated".equals(activity.orderStatus));
        assertEquals("terminated", serverStatus().get("status").getAsString());
        // While stopped, the count of people reached is hidden.
        assertFalse(TakerSupport.shown(activity, R.id.push_people_num_tv));

        // Switching back on needs no confirmation, and the new status is stored in PrefsStore as
        // well.
        activity.findViewById(R.id.iv_order).performClick();
        TakerSupport.waitFor("started", () -> "receiving".equals(activity.orderStatus));
        assertEquals("receiving", serverStatus().get("status").getAsString());
        assertEquals("receiving", PrefsStore.getInstance().getString("take_order_status", ""));
    }

    /** Both first answers in before the main looper runs: stopping the poll keeps the income. */
    @Test
    public void showsIncomeWhenOpenedNotTakingOrders() throws Exception {
        JsonObject off = new JsonObject();
        off.addProperty("token", TakerSupport.login(ANCHOR).get("token").getAsString());
        off.addProperty("status", "terminated");
        TakerSupport.call("/us/v1/android/user/set/status", off);
        TakerSupport.loginInApp(ANCHOR);
        PrefsStore.getInstance().putString("take_order_status", "terminated");

        TakerOrderActivity activity = Robolectric.buildActivity(TakerOrderActivity.class).setup().get();
        Thread.sleep(1500);
        // One idle pass then handles both queued answers together.
        shadowOf(Looper.getMainLooper()).idle();
        final TextView income = activity.findViewById(R.id.anchor_total_income_tv);
        TakerSupport.waitFor("income header", () -> income.getText().toString().endsWith("元"));
    }

    private static JsonObject serverStatus() {
        return TakerSupport.call("/us/v1/android/user/status/get?token="
                + TakerSupport.login(ANCHOR).get("token").getAsString(), null);
    }
}
