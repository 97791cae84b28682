/*
 * Runs AnchorDetailActivity under Robolectric against the server its requests reach, waiting in
 * real time for the network answers. controller builds the activity from an intent with an anchor
 * id and optional pay parameters, then polls until the list has rows; open returns just the
 * activity. rowTypes turns the adapter into a list of layout ids, so tests can check row order and
 * count rows of one layout with count. Login state lives in LoginHelper and outlasts a test, so
 * every test ends with a logout.
 */
package com.cyveto.coplay.anchor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.PullSupport;
import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.ExUserItem;
import com.cyveto.coplay.login.AccountTestSupport;
import com.cyveto.coplay.login.LoginActivity;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.order.PlaceOrderActivity;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.pay.ui.PayActivity;
import com.cyveto.coplay.video.PlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11: an anchor's profile from the stand-in server: media row (its video opens the player), profile,
 * skill prices, certification, comment title, tags and comments; load more; chat and order ask a logged-out user to log in; in pay
 * mode the order button goes straight to payment.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorDetailActivityTest {

    /**
     * Callers that need recreate or other lifecycle steps use controller instead.
     */
    static AnchorDetailActivity open(long anchorId, PayParamsItem pay) throws Exception {
        return controller(anchorId, pay).get();
    }

    static ActivityController<AnchorDetailActivity> controller(long anchorId, PayParamsItem pay) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnchorDetailActivity.class);
        // The id goes in as a long; getLongExtra returns its default for an extra stored as an
        // int, so the type matters.
        intent.putExtra("type_anchor_id", anchorId);
        if (pay != null) {
            // The pay extra is only set for pay mode; without it the activity runs in its normal
            // profile mode.
            intent.putExtra("PayParamsItem", pay);
        }
        ActivityController<AnchorDetailActivity> controller = Robolectric.buildActivity(AnchorDetailActivity.class, intent).setup();
        AnchorDetailActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Polls up to 200 rounds of 50 ms (about 10 seconds), idling the main looper each round so
        // the answer posted there can fill the list; it stops at the first non-empty count.
        for (int i = 0; i < 200 && (list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(list.getAdapter().getItemCount() > 0);
        return controller;
    }

    /**
     * View types here are layout resource ids, which is why tests compare them with R.layout
     * values; the result is in adapter order and empty if the list is.
     */
    static List<Integer> rowTypes(AnchorDetailActivity activity) {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.rv_list)).getAdapter();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    @After
    public void loggedOut() {
        // Without this, a test that logs in would leave the next test logged in and break its
        // login-prompt checks.
        LoginHelper.logout();
    }

    @Test
    public void showsTheProfileAndLoadsMoreComments() throws Exception {
        AnchorDetailActivity activity = open(10001, null);
        List<Integer> types = rowTypes(activity);
        assertEquals(R.layout.item_person_show, (int) types.get(0));
        assertEquals(R.layout.item_person_info, (int) types.get(1));
        assertEquals(R.layout.item_person_title, (int) types.get(2));
        assertEquals(2, count(types, R.layout.item_person_price));
        assertEquals(1, count(types, R.layout.item_person_score_show));
        assertEquals(1, count(types, R.layout.item_person_tags));
        int comments = count(types, R.layout.item_person_comment);
        assertTrue(comments > 0);
        // Row 1 is the info row, whose data is the anchor's ExUserItem; its comment count sets how
        // many comment rows to expect.
        ExUserItem user = (ExUserItem) activity.items.get(1).getData();
        assertEquals("小鹿", user.getName());
        // The first page holds up to 20 comments; load more brings the next page.
        int total = user.getExInfo().getComment();
        // The first page is capped at 20 rows: for example, 35 comments give 20 rows and 7
        // comments give 7.
        assertEquals(Math.min(total, 20), comments);

        // The media row's video opens the player with the anchor's brief video (J13 from here).
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The first idle lays out the outer list so the holder at position 0 exists; the second
        // lets the nested media list lay out its children before its first child is clicked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView media = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_list);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        media.getChildAt(0).findViewById(R.id.iv_player).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(user.getExInfo().getBriefVideo().getUrl(), play.getStringExtra("url"));

        // A negative dy pulls up, which asks for the next page. The loop then waits a fixed 100
        // rounds (about 5 seconds) with no early exit.
        PullSupport.pull(activity.findViewById(R.id.refreshLayout), list, -200);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // After one load more, up to 40 comment rows are expected: 35 comments give 35, and 60
        // give 40.
        assertEquals(Math.min(total, 40), count(rowTypes(activity), R.layout.item_person_comment));

        // Nobody is logged in here. getNextStartedActivity removes the intent it returns, so the
        // second check sees only the order tap's intent.
        activity.findViewById(R.id.tv_chat).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_order).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payModeGoesStraightToPayment() throws Exception {
        // Logs in first, so the order tap goes on to payment instead of asking for a login.
        AccountTestSupport.loginNewUser();
        PayParamsItem pay = new PayParamsItem();
        pay.setAnchorId(10002);
        AnchorDetailActivity activity = open(10002, pay);
        // In pay mode the chat button is hidden and the order button shows the next-step text. Its
        // tap starts PayActivity rather than PlaceOrderActivity.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_chat).getVisibility());
        TextView order = activity.findViewById(R.id.tv_order);
        assertEquals(activity.getString(R.string.match_next_step), order.getText().toString());
        order.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
    }

    /** An order tapped while logged out goes on once the login comes in, also for an anchor without extra info. */
    @Test
    public void orderGoesOnAfterLogin() throws Exception {
        AnchorDetailActivity activity = open(20001, null);
        activity.findViewById(R.id.tv_order).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The order stays pending across the login. Idling the main looper lets the login news
        // reach the activity, which then starts PlaceOrderActivity.
        AccountTestSupport.loginNewUser();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceOrderActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A linear scan that counts the entries equal to type; it returns 0 for an empty list.
     */
    private static int count(List<Integer> types, int type) {
        int n = 0;
        for (int t : types) {
            if (t == type) {
                n++;
            }
        }
        return n;
    }
}
