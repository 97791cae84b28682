package com.cyveto.coplay.taker;

import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.taker.prefs.PrefsStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J40: the taker home switches taking orders on, then polls visitors and pending count; income header. */
@RunWith(RobolectricTestRunner.class)
public class TakerHomeTest {
    private static final String ANCHOR = "13900000004";

    @Test
    public void switchOnPollsVisitorsAndShowsIncome() throws Exception {
        JsonObject session = TakerSupport.login(ANCHOR);
        JsonObject off = new JsonObject();
        off.addProperty("token", session.get("token").getAsString());
        off.addProperty("status", "terminated");
        TakerSupport.call("/us/v1/android/user/set/status", off);
        TakerSupport.paidOrder(10004);
        TakerSupport.loginInApp(ANCHOR);

        final TakerOrderActivity activity = Robolectric.buildActivity(TakerOrderActivity.class).setup().get();
        final TextView income = activity.findViewById(R.id.anchor_total_income_tv);
        TakerSupport.waitFor("income header", () -> income.getText().toString().endsWith("元"));
        assertEquals("terminated", activity.orderStatus);

        activity.findViewById(R.id.iv_order).performClick();
        TakerSupport.waitFor("status switched", () -> "receiving".equals(activity.orderStatus));
        assertEquals("receiving", PrefsStore.getInstance().getString("take_order_status", ""));
        JsonObject status = TakerSupport.call("/us/v1/android/user/status/get?token="
                + TakerSupport.login(ANCHOR).get("token").getAsString(), null);
        assertEquals("receiving", status.get("status").getAsString());

        final TextView pushed = activity.findViewById(R.id.taker_push_people_tv);
        final String expected = activity.getString(R.string.push_order_to_num_people,
                status.get("visit").getAsString(), status.get("order_pending").getAsString());
        TakerSupport.waitFor("visitors polled", () -> expected.contentEquals(pushed.getText()));
        assertTrue(TakerSupport.shown(activity, R.id.push_people_num_tv));
    }
}
