package com.cyveto.coplay.taker;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.util.SignUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the taker tests share: sessions and orders made on the stand-in server for their setup (the
 * buyer's side is not under test here), the anchor's login stored through LoginHelper, and a wait
 * that runs the main looper while network replies arrive.
 */
final class TakerSupport {
    static final String BUYER = "13800000001";
    private static final String HOST = "https://api.service.example";

    /** Logs in on the server and stores the session as the app does after its own login. */
    static TokenItem loginInApp(String mobile) {
        TokenItem item = new Gson().fromJson(login(mobile), TokenItem.class);
        LoginHelper.saveTokenItem(item);
        return item;
    }

    static JsonObject login(String mobile) {
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        data.addProperty("password", "password1");
        JsonObject body = new JsonObject();
        body.addProperty("source", "dayu");
        body.add("data", data);
        return call("/us/v1/android/login/token/get", body);
    }

    /**
     * A paid order from the buyer for the anchor's first product; returns its id. Its price is first
     * topped up by Alipay, the notify paying it being this test's own call.
     */
    static String paidOrder(long anchorId) {
        JsonObject buyer = login(BUYER);
        long product = call("/us/v1/android/product/content/list?user_id=" + anchorId, null)
                .getAsJsonArray("products").get(0).getAsJsonObject().get("id").getAsLong();
        Map<String, Object> topUp = new HashMap<>();
        topUp.put("dealer", "alipay");
        topUp.put("product_id", product);
        topUp.put("quantity", 1);
        JsonObject paid = new JsonObject();
        paid.addProperty("out_trade_no", signed("/api/v1/android/recharge/order/create", buyer, topUp).get("id").getAsString());
        paid.addProperty("trade_status", "TRADE_SUCCESS");
        call("https://pay-api.example/alipay/v1/notify", paid);
        Map<String, Object> create = new HashMap<>();
        create.put("product_id", product);
        create.put("quantity", 1);
        create.put("name", "nick");
        String id = signed("/api/v1/android/purchase/order/create", buyer, create).get("id").getAsString();
        Map<String, Object> pay = new HashMap<>();
        pay.put("id", id);
        signed("/api/v1/android/purchase/order/pay", buyer, pay);
        return id;
    }

    /** Acts on an order as the given user (accept, confirm, refound, cancel). */
    static void act(String action, String mobile, String orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", orderId);
        signed("/pay/v1/android/purchase/order/" + action, login(mobile), params);
    }

    static JsonObject signed(String path, JsonObject session, Map<String, Object> params) {
        params.put("token", session.get("token").getAsString());
        params.put("t", System.currentTimeMillis() / 1000);
        params.put("s", SignUtils.signParams(params, session.get("salt").getAsString()));
        return call(path, new Gson().toJsonTree(params).getAsJsonObject());
    }

    /**
     * GET when body is null, else a JSON POST (to HOST unless a full URL); returns "data", failing on
     * any errno but 10000. A payment notify answers "success" as a merchant does.
     */
    static JsonObject call(String path, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("https:") ? path : HOST + path).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                String text = s.useDelimiter("\\A").next();
                if (path.endsWith("/notify")) {
                    assertEquals("success", text);
                    return new JsonObject();
                }
                JsonObject reply = new Gson().fromJson(text, JsonObject.class);
                assertEquals(reply.toString(), 10000, reply.get("errno").getAsInt());
                return reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : new JsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(path, e);
        }
    }

    /** Runs the main looper (timers included) until the condition holds, for up to 15 s. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
