/*
 * Drives one buyer through reviewing a finished order in CommentActivity, then checks the saved
 * review on the server and on a second opening of the same page. The server side is set up first:
 * a top-up, an order with the review anchor that is paid, taken and confirmed, and the star tags
 * fetched into their file before the page opens. After the commit, the review is read back by
 * order id. Reopening the order must show that review with no input views.
 */
package com.cyveto.coplay.order;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenItem;
import com.google.gson.JsonObject;

import org.junit.Test;

import static com.cyveto.coplay.order.OrdersTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J22: CommentActivity reviews a finished order (stars, tags, wins, text, ThankDialog), then shows it read-only. */
public class CommentTest extends OrdersTestBase {

    @Test
    public void reviewsAFinishedOrderOnceThenShowsTheReview() throws Exception {
        TokenItem me = buyer();
        // paidOrder pays with coins and a new buyer has none, so the top-up has to come before the
        // order.
        topUp(me);
        String id = finishedReviewOrder(me);
        fetchStarTags();
        // The order is looked up in the buyer's bill (type expenses), so the page gets it as the
        // server lists it.
        CommentActivity.launch(host(), order(me, "expenses", id));
        final CommentActivity page = started(CommentActivity.class);
        final ViewGroup tags = (ViewGroup) page.findViewById(R.id.fl_tags);
        // Waits for the tag list to show the two tags of the starting score, before any star is
        // touched.
        waitUntil("4-star tags", () -> tags.getChildCount() == 2);
        assertEquals("#技术好", ((TextView) tags.getChildAt(0)).getText().toString());
        assertTrue(shown(page, R.id.spinner));

        View stars = page.findViewById(R.id.rb_score);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x = width − 1 lands on the bar's right edge and sets the top
        // score. The score then reads "5" and the tag list grows from two to three, so the tag set
        // follows the score.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() - 1, 1, 0));
        assertEquals("5", text(page, R.id.tv_score));
        assertEquals(3, tags.getChildCount());
        // Selects the first 5-star tag, which the server later reports as the first segment; the
        // first 4-star tag was a different one.
        tags.getChildAt(0).performClick();
        ((EditText) page.findViewById(R.id.tv_comment)).setText("稳，下次还找你");
        page.findViewById(R.id.tv_commit).performClick();
        // The ThankDialog is checked before the page finishes, because once it closes the dialog
        // can no longer be found.
        waitUntil("thanks", () -> thanked(page));
        waitUntil("closed", page::isFinishing);

        JsonObject review = call("/comment/v1/android/comment?order_id=" + id, null).getAsJsonObject("data");
        assertEquals(5, review.get("star").getAsInt());
        assertEquals("稳，下次还找你", review.get("content").getAsString());
        assertEquals("大神带飞", review.getAsJsonArray("segments").get(0).getAsJsonObject().get("name").getAsString());

        CommentActivity.launch(host(), order(me, "expenses", id));
        final CommentActivity again = started(CommentActivity.class);
        waitUntil("review", () -> shown(again, R.id.show_comment));
        // In the read-only view the review text is wrapped in curly quotes.
        assertEquals("“稳，下次还找你”", text(again, R.id.show_comment));
        assertEquals("5", text(again, R.id.tv_score));
        assertFalse(shown(again, R.id.tv_commit));
        assertFalse(shown(again, R.id.tv_comment));
    }
}
