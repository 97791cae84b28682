/*
 * Drives ReplyCommentActivity for the taker's side of a review. The buyer's review is posted
 * straight to the comment API. The login then switches to the taker's token, and the page is
 * opened on the taker's income order. After the reply is sent, the server's comment holds it, and
 * a second opening shows it in a disabled field.
 */
package com.cyveto.coplay.order;

import android.widget.EditText;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J23: the taker replies to a buyer's review on ReplyCommentActivity; the reply is then shown read-only. */
public class ReplyCommentTest extends OrdersTestBase {

    @Test
    public void takerRepliesOnce() throws Exception {
        TokenItem me = buyer();
        topUp(me);
        // This gives an order that has reached the stage where the buyer can review it.
        String id = finishedReviewOrder(me);
        JsonObject review = new JsonObject();
        review.addProperty("token", me.getToken());
        // The review goes straight to the commit API with id 0, four stars and no segments, so
        // that only the reply goes through the UI.
        review.addProperty("id", 0);
        review.addProperty("order_id", id);
        review.addProperty("star", 4);
        review.addProperty("content", "技术很好");
        review.add("segments", new JsonArray());
        // The test requires errno 10000 from the commit before it goes on.
        assertEquals(10000, call("/comment/v1/android/commit", review).get("errno").getAsInt());

        TokenItem taker = reviewAnchor();
        // Saving the taker's token switches the logged-in user, so the page acts as the taker.
        LoginHelper.saveTokenItem(taker);
        // The star tags are fetched before the page opens, since the page needs them to show the
        // review.
        fetchStarTags();
        // The order is read from the taker's income list with the same id, rather than from the
        // buyer's expenses.
        ReplyCommentActivity.start(host(), order(taker, "income", id));
        final ReplyCommentActivity page = started(ReplyCommentActivity.class);
        waitUntil("review", () -> text(page, R.id.tv_content).equals("技术很好"));
        assertEquals("4", text(page, R.id.tv_score));
        ((EditText) page.findViewById(R.id.tv_comment)).setText("谢谢老板");
        page.findViewById(R.id.tv_commit).performClick();
        waitUntil("thanks", () -> thanked(page));
        waitUntil("closed", page::isFinishing);
        // The server returns the stored reply under the field "replay".
        assertEquals("谢谢老板", call("/comment/v1/android/comment?order_id=" + id, null)
                .getAsJsonObject("data").get("replay").getAsString());

        ReplyCommentActivity.start(host(), order(taker, "income", id));
        final ReplyCommentActivity again = started(ReplyCommentActivity.class);
        waitUntil("reply", () -> text(again, R.id.tv_comment).equals("谢谢老板"));
        // Once a reply exists, the page shows it read-only.
        assertFalse(again.findViewById(R.id.tv_comment).isEnabled());
    }
}
