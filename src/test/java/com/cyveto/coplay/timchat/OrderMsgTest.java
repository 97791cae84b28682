/*
 * Checks the order notice screen against notices produced by real purchases. buy creates and pays
 * an order through signed calls and cancel refunds it, each making the order account send a custom
 * message. hasNotice and notice read those messages back from the SDK conversation as UTF-8 JSON,
 * and textAt binds adapter rows without layout. The test builds over two pages of notices, opens
 * OrderMsgActivity, checks the first page, the unread reset and paging by pull, then one notice
 * arriving live.
 */
package com.cyveto.coplay.timchat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyveto.coplay.PullSupport;
import com.cyveto.coplay.R;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.timchat.model.CustomMessage;
import com.cyveto.coplay.timchat.model.MessageFactory;
import com.cyveto.coplay.timchat.ui.OrderMsgActivity;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.callback.RequestUtils;
import com.cyveto.sports.common.net.NetClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import static com.cyveto.coplay.timchat.ChatTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J39: the server's order notices (custom messages from the order account) are listed in OrderMsgActivity,
 * newest last, marked read on opening, with older ones on pull and new ones as they come.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderMsgTest {
    /**
     * The order account's conversation identifier, also passed to OrderMsgActivity as its identify
     * extra.
     */
    private static final String ORDER_ACCOUNT = "90001";

    @After
    public void tearDown() {
        appLogout();
    }

    /** A signed call as the app makes it (RequestUtils.buildSignedBody with the stored salt). */
    static JsonObject signed(String path, String token, Object... pairs) {
        // The body holds the token, the time in seconds and the given pairs, which must alternate
        // key then value or the cast or index fails.
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("t", TimeUtils.currentTimeSeconds());
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url(HOST + path)
                .post(RequestUtils.buildSignedBody(RuntimeEnvironment.getApplication(), body)).build();
        JsonObject answer = JsonParser.parseString(NetClient.getInstance().requestString(request)).getAsJsonObject();
        // Only errno 10000 counts as success; the data object is returned.
        assertEquals(answer.toString(), 10000, answer.get("errno").getAsInt());
        return answer.getAsJsonObject("data");
    }

    /** Buys from the anchor and pays: the order account sends "paid" to both. Returns the order id. */
    static String buy(String token) throws Exception {
        // Takes the anchor's first listed product, so an anchor with no products fails here.
        long product = data("/us/v1/android/product/content/list?user_id=" + ANCHOR_ID, null).getAsJsonObject()
                .getAsJsonArray("products").get(0).getAsJsonObject().get("id").getAsLong();
        String id = signed("/api/v1/android/purchase/order/create", token, "product_id", product, "quantity", 1,
                "name", "test").get("id").getAsString();
        signed("/api/v1/android/purchase/order/pay", token, "id", id);
        return id;
    }

    /** Cancelling a paid order refunds it: another notice. */
    static void cancel(String token, String id) {
        signed("/pay/v1/android/purchase/order/cancel", token, "id", id);
    }

    static TIMConversation orders() {
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, ORDER_ACCOUNT);
    }

    /** Whether one of the newest notices tells this status of the order (other tests' orders may come too). */
    static boolean hasNotice(String orderId, String status) {
        // A one-element array lets the anonymous callback set the flag. found[0] is read as soon
        // as getMessage returns; if onSuccess has not run by then the answer is false and the
        // caller's waitFor polls again.
        final boolean[] found = {false};
        orders().getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                for (TIMMessage message : messages) {
                    JsonObject data = notice(message);
                    // |= keeps any match among the 50 newest messages; each message is parsed as
                    // an order notice, so one without order_id or status would throw.
                    found[0] |= orderId.equals(data.get("order_id").getAsString())
                            && status.equals(data.get("status").getAsString());
                }
            }
        });
        return found[0];
    }

    /** The JSON data of an order notice. */
    static JsonObject notice(TIMMessage message) {
        // The first element of an order notice is a custom element whose bytes are UTF-8 JSON.
        byte[] data = ((TIMCustomElem) message.getElement(0)).getData();
        return JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String textAt(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a holder of view type 0 under a detached FrameLayout and binds it, reading any
        // position without scrolling the RecyclerView to it.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(list.getContext()), 0);
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void noticesAreListedReadAndPaged() throws Exception {
        TokenItem me = appLogin(BUYER_MOBILE);
        String id = null;
        // 21 rounds of buy then cancel give 42 notices (paid and refunded for each), more than two
        // pages of 20.
        for (int i = 0; i < 21; i++) {
            id = buy(me.getToken());
            cancel(me.getToken(), id);
        }
        final String lastId = id;
        // The refund of the last order is the final notice the loop triggers, so its arrival is
        // what the test waits for.
        waitFor("notices", () -> hasNotice(lastId, "refunded_by_user"));
        // At least 42, not exactly, because the buyer account is shared and other tests' orders
        // add notices to the same conversation.
        assertTrue(orders().getUnreadMessageNum() >= 42);
        CustomMessage notice = (CustomMessage) MessageFactory.getMessage(orders().getLastMsg());
        assertEquals(CustomMessage.Type.ORDER, notice.getType());
        assertEquals(notice(orders().getLastMsg()).get("title").getAsString(), notice.getSummary());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderMsgActivity.class)
                .putExtra("identify", ORDER_ACCOUNT);
        OrderMsgActivity activity = start(OrderMsgActivity.class, intent);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.order_msg_list);
        // Opening shows one page of 20 with the newest at position 19, and marks the whole
        // conversation read.
        assertEquals(20, list.getAdapter().getItemCount());
        JsonObject newest = notice(orders().getLastMsg());
        assertEquals(newest.get("title").getAsString(), textAt(list, 19, R.id.tv_title));
        assertEquals(newest.get("brief").getAsString(), textAt(list, 19, R.id.tv_brief));
        assertTrue(newest.get("brief").getAsString().startsWith("测试用户"));
        assertEquals(0, orders().getUnreadMessageNum());

        // Each pull down shows the page before (the refresh ends, so the next pull works).
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        PullSupport.pull(refresh, list, 200);
        // The second page brings 40 rows; the size of the third depends on how many older notices
        // exist, so only more than 40 is required.
        waitFor("second page", () -> list.getAdapter().getItemCount() == 40);
        assertEquals(RefreshState.None, refresh.getState());
        PullSupport.pull(refresh, list, 200);
        waitFor("third page", () -> list.getAdapter().getItemCount() > 40);
        PullSupport.pull(refresh, list, 200);
        waitFor("refresh ended", () -> refresh.getState() == RefreshState.None);
        // Older pages are added before the existing rows, so the newest notice stays at the last
        // position.
        assertEquals(newest.get("title").getAsString(), textAt(list, list.getAdapter().getItemCount() - 1, R.id.tv_title));

        // With the screen still open, a new purchase's paid notice must be appended live.
        int before = list.getAdapter().getItemCount();
        String live = buy(me.getToken());
        waitFor("live notice", () -> hasNotice(live, "paid") && list.getAdapter().getItemCount() > before);
        assertEquals(notice(orders().getLastMsg()).get("title").getAsString(),
                textAt(list, list.getAdapter().getItemCount() - 1, R.id.tv_title));
        // Refunds the live order too, as the loop did for the others.
        cancel(me.getToken(), live);
    }
}
