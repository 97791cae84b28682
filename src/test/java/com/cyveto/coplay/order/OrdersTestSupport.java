package com.cyveto.coplay.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.App;
import com.cyveto.coplay.bean.OrderItem;
import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.pay.bean.PayParamsItem;
import com.cyveto.coplay.helper.ConfigFetcher;
import com.cyveto.coplay.login.AccountTestSupport;
import com.cyveto.coplay.timchat.utils.TimeUtils;
import com.cyveto.sports.common.util.FileUtils;
import com.cyveto.sports.common.util.SignUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the order tests share: the stand-in server's side of a scene (an anchor's actions, a paid
 * top-up as the payment service reports it), waiting while the app's replies and timers run, and
 * following the activities the app starts.
 */
final class OrdersTestSupport {
    static final String API = "https://api.service.example";
    /** The seed anchor 小鹿: sells 王者荣耀 青铜-钻石 (option 11) in 微信区 (partition 101) at 10.00. */
    static final long ANCHOR = 10001;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** A new buyer (two coupons, no coins), logged in as a login reply is. */
    static TokenItem buyer() throws Exception {
        return AccountTestSupport.loginNewUser();
    }

    /** The seed anchor 小鹿's login on the server (not the app's login). */
    static TokenItem anchor() throws Exception {
        return AccountTestSupport.tokenGet("13900000001", "password1", null);
    }

    /** The seed anchor 阿泽 (和平精英 普通 in 微信区 at 12.00): the review tests use him, so 小鹿's comment count stays the seed's. */
    static TokenItem reviewAnchor() throws Exception {
        return AccountTestSupport.tokenGet("13900000002", "password1", null);
    }

    static JsonObject call(String url, JsonObject body) throws Exception {
        return JsonParser.parseString(send(url, body)).getAsJsonObject();
    }

    /** GET url, or POST body as JSON; url may be a path on the API host. Returns the answer's text. */
    static String send(String url, JsonObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(url.startsWith("/") ? API + url : url);
        if (body != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        }
        try (okhttp3.Response response = CLIENT.newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** A signed POST of who, as RequestUtils.buildSignedBody makes it; fails unless errno is 10000. */
    static JsonElement signed(String path, TokenItem who, Object... keyValues) throws Exception {
        Map<String, Object> fields = new TreeMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            fields.put((String) keyValues[i], keyValues[i + 1]);
        }
        fields.put("t", TimeUtils.currentTimeSeconds());
        fields.put("token", who.getToken());
        fields.put("s", SignUtils.signParams(fields, who.getSalt()));
        JsonObject answer = call(path, new Gson().toJsonTree(fields).getAsJsonObject());
        assertEquals(answer.toString(), 10000, answer.get("errno").getAsInt());
        return answer.get("data");
    }

    /** A top-up of recharge pack 3 (98.00) paid as the payment service reports it. */
    static void topUp(TokenItem who) throws Exception {
        String id = signed("/api/v1/android/recharge/order/create", who, "dealer", "alipay", "product2_id", 3,
                "quantity", 1).getAsJsonObject().get("id").getAsString();
        JsonObject notify = new JsonObject();
        notify.addProperty("out_trade_no", id);
        notify.addProperty("trade_status", "TRADE_SUCCESS");
        assertEquals("success", send("https://pay-api.example/alipay/v1/notify", notify));
    }

    /** Pay parameters for count units of the anchor's 王者荣耀 青铜-钻石 in 微信区, as the match page builds them. */
    static PayParamsItem payParams(int count) {
        PayParamsItem item = new PayParamsItem();
        item.setAnchorId(ANCHOR);
        item.setName("小鹿");
        item.setSkill("王者荣耀青铜-钻石");
        item.setArea("微信区");
        item.setSkillOptionId("11");
        item.setSkillPartitionId("101");
        item.setNum(count);
        item.setUnit("局");
        item.setNickname("nick");
        return item;
    }

    /** The buyer's coins on the server. */
    static long coins(TokenItem who) throws Exception {
        return call("/us/v1/android/user/fund/get?token=" + who.getToken(), null).getAsJsonObject("data")
                .get("coins").getAsLong();
    }

    /** The rows a list shows once laid out, waiting for count of them. */
    static RecyclerView rows(Activity activity, int listId, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getChildCount() > 0);
        return list;
    }

    /** The row at position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        for (int i = 0; i < 10 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the row whose view id shows text. */
    static int rowWith(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text.equals(((TextView) row(list, i).findViewById(id)).getText().toString())) {
                return i;
            }
        }
        fail("no row shows " + text);
        return -1;
    }

    /** The id of an anchor's product for an option in a partition. */
    static long productId(long anchor, long option, long partition) throws Exception {
        return call("/us/v1/android/product?user_id=" + anchor + "&skill_option_id=" + option + "&skill_partition_id="
                + partition, null).getAsJsonObject("data").get("id").getAsLong();
    }

    /** An order of who for 小鹿's 青铜-钻石 in 微信区, paid with coins (who needs a top-up first). */
    static String paidOrder(TokenItem who) throws Exception {
        return paidOrder(who, productId(ANCHOR, 11, 101));
    }

    static String paidOrder(TokenItem who, long productId) throws Exception {
        String id = signed("/api/v1/android/purchase/order/create", who, "product_id", productId, "quantity", 1,
                "coupon_id", 0, "name", "nick").getAsJsonObject().get("id").getAsString();
        signed("/api/v1/android/purchase/order/pay", who, "id", id);
        return id;
    }

    /** A finished order of who with 阿泽: paid, taken and confirmed by him. */
    static String finishedReviewOrder(TokenItem who) throws Exception {
        String id = paidOrder(who, productId(10002, 21, 201));
        TokenItem taker = reviewAnchor();
        signed("/pay/v1/android/purchase/order/accept", taker, "id", id);
        signed("/pay/v1/android/purchase/order/confirm", taker, "id", id);
        return id;
    }

    /** The settings' comment tags, saved by ConfigFetcher as at the app's start. */
    static void fetchStarTags() throws Exception {
        final File stars = new File(FileUtils.getStarJsonPath(App.getContext()));
        stars.delete();
        new ConfigFetcher().fetchConfig();
        waitUntil("star tags", stars::isFile);
    }

    /** The anchor acts on an order: accept, confirm or refound. */
    static void anchorDoes(String action, String orderId) throws Exception {
        signed("/pay/v1/android/purchase/order/" + action, anchor(), "id", orderId);
    }

    /** An order as the server lists it to its buyer (type expenses) or taker (income); id null: the latest. */
    static OrderItem order(TokenItem who, String type, String id) throws Exception {
        JsonObject data = call("/pay/v1/android/purchase/order/bill?option=all&limit=100&type=" + type
                + "&token=" + who.getToken(), null).getAsJsonObject("data");
        for (JsonElement e : data.getAsJsonArray("orders")) {
            if (id == null || id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return new Gson().fromJson(e, OrderItem.class);
            }
        }
        fail("no order " + id);
        return null;
    }

    /** Runs the main looper, its clock moving on, while background replies arrive. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start an activity of type and returns the intent it sent. */
    static Intent startedIntent(Class<? extends Activity> type) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(type.getSimpleName(), () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for the app to start an activity of type and opens it as the system would. */
    static <T extends Activity> T started(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, startedIntent(type)).setup().get();
    }

    /** A screen to start the app's pages from, as the app's own screens do. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Whether the page shows its ThankDialog. */
    static boolean thanked(AppCompatActivity page) {
        ThankDialog dialog = (ThankDialog) page.getSupportFragmentManager().findFragmentByTag(ThankDialog.class.getName());
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private OrdersTestSupport() {
    }
}
