package com.cyveto.coplay.timchat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.timchat.model.ChatMessage;
import com.cyveto.coplay.timchat.model.MessageFactory;
import com.cyveto.coplay.timchat.model.TextMessage;
import com.cyveto.sports.common.net.NetClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.sdk.IMConstant;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Chat tests' helpers: logins on the stand-in server (seed users, password password1), the app's own login
 * (LoginHelper, which logs in to IM), the other app of a conversation (a Peer calling the IM endpoints), and
 * waiting while background replies reach the main looper.
 */
final class ChatTestSupport {
    static final String HOST = "https://api.service.example";
    static final String BUYER_MOBILE = "13800000001";
    static final String BUYER_ID = "20001";
    static final String ANCHOR_MOBILE = "13900000001";
    static final String ANCHOR_ID = "10001";
    static final String ANCHOR_NAME = "小鹿";

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private ChatTestSupport() {
    }

    /** A host for fragments. */
    public static class HostActivity extends AppCompatActivity {
    }

    static JsonObject call(String path, JsonObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(HOST + path);
        if (body != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        }
        String answer = NetClient.getInstance().requestString(request.build());
        assertNotNull("no answer from " + path, answer);
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    /** The data of a call that must succeed. */
    static JsonElement data(String path, JsonObject body) throws Exception {
        JsonObject answer = call(path, body);
        assertEquals(answer.toString(), 10000, answer.get("errno").getAsInt());
        return answer.get("data");
    }

    static JsonObject json(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                json.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                json.addProperty((String) pairs[i], (Number) v);
            } else {
                json.addProperty((String) pairs[i], String.valueOf(v));
            }
        }
        return json;
    }

    /** A password login on the server, as the app's login screen sends it. */
    static TokenItem token(String mobile) throws Exception {
        JsonElement data = data("/us/v1/android/login/token/get",
                json("source", "dayu", "data", json("mobile", mobile, "password", "password1")));
        return new Gson().fromJson(data, TokenItem.class);
    }

    /** Logs the app in as its login screen does (LoginHelper.saveTokenItem starts the IM login). */
    static TokenItem appLogin(String mobile) throws Exception {
        loadSettings();
        TokenItem item = token(mobile);
        LoginHelper.saveTokenItem(item);
        waitFor("IM login", () -> IMLoginManager.getInstance().isLoggedIn());
        return item;
    }

    /** Starts an activity; appLogout closes it, so no screen of one test stays open in the next. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return open(type, intent).get();
    }

    static void appLogout() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // Already closed by the test.
            }
        }
        opened.clear();
        if (LoginHelper.isLoggedIn() || IMLoginManager.getInstance().isLoggedIn()) {
            LoginHelper.logout();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The special IM accounts from the server's settings, stored as the app's config fetch stores them. */
    static void loadSettings() throws Exception {
        JsonObject stable = data("/api/v1/android/settings?v=1.0.03", null).getAsJsonObject().getAsJsonObject("stable");
        IMConstant.orderUserId = stable.get("order").getAsString();
        IMConstant.systemUserId = stable.get("notice").getAsString();
        IMConstant.customerUserIds = stable.getAsJsonArray("receptionists").get(0).getAsString();
    }

    static TIMConversation conversation(String peer) {
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
    }

    /** The text of the newest message with a peer, "" when it is not a text. */
    static String lastText(String peer) {
        ChatMessage last = MessageFactory.getMessage(conversation(peer).getLastMsg());
        return last instanceof TextMessage ? ((TextMessage) last).getText() : "";
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** The other side of a conversation: another app, logged in on the server, using the IM endpoints. */
    static final class Peer {
        final String id;
        final String sig;

        Peer(String mobile) throws Exception {
            TokenItem item = token(mobile);
            id = String.valueOf(item.getInfo().getId());
            sig = item.getSig();
        }

        JsonObject send(String to, JsonObject elem) throws Exception {
            JsonArray elems = new JsonArray();
            elems.add(elem);
            return data("/im/v1/send", json("identifier", id, "sig", sig, "peer", to, "elems", elems)).getAsJsonObject();
        }

        long sendText(String to, String text) throws Exception {
            return send(to, json("type", "text", "text", text)).get("seq").getAsLong();
        }

        JsonObject sync(long after) throws Exception {
            return data("/im/v1/sync?identifier=" + id + "&sig=" + sig + "&after=" + after, null).getAsJsonObject();
        }

        /** My messages with the given peer after a seq, oldest first. */
        JsonArray messagesWith(String peer, long after) throws Exception {
            JsonArray result = new JsonArray();
            for (JsonElement m : sync(after).getAsJsonArray("messages")) {
                JsonObject o = m.getAsJsonObject();
                if (o.get("from").getAsString().equals(peer) || o.get("to").getAsString().equals(peer)) {
                    result.add(o);
                }
            }
            return result;
        }

        /** The time the peer last read my messages, 0 when never. */
        long readTime(String peer) throws Exception {
            for (JsonElement r : sync(Long.MAX_VALUE / 2).getAsJsonArray("receipts")) {
                if (r.getAsJsonObject().get("peer").getAsString().equals(peer)) {
                    return r.getAsJsonObject().get("time").getAsLong();
                }
            }
            return 0;
        }

        void read(String peer) throws Exception {
            data("/im/v1/read", json("identifier", id, "sig", sig, "peer", peer));
        }

        /** The newest seq on the server that this peer can see. */
        long lastSeq() throws Exception {
            long seq = 0;
            for (JsonElement m : sync(0).getAsJsonArray("messages")) {
                seq = Math.max(seq, m.getAsJsonObject().get("seq").getAsLong());
            }
            return seq;
        }
    }
}
