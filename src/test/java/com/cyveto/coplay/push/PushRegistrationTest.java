/*
 * Drives the app's push start-up and login against the test server, then waits on two results.
 * After the main looper is idled, the stored Umeng token and the Xiaomi reg id must both be
 * non-empty. A real HTTP login is saved through LoginHelper. The server's stats endpoint is then
 * polled until one push_tokens entry pairs both tokens with the logged-in user's id. The IM
 * manager's private pushToken is then read by reflection until it is set. One deadline, end,
 * bounds both waits, and the second wait is allowed 15 more seconds past it.
 */
package com.cyveto.coplay.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.util.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.TIMManager;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * J43: the app's start registers for push; the Umeng device token and the Xiaomi reg id are reported to the
 * server with the user's token, and on a Xiaomi ROM the IM login passes the reg id on as its offline push token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    /**
     * One client serves every request, and call() runs each one synchronously on the test thread.
     */
    private final OkHttpClient http = new OkHttpClient();

    private String call(Request request) throws Exception {
        // body().string() reads the whole answer and closes it, so each call returns the full JSON
        // text or throws on an I/O failure.
        return http.newCall(request).execute().body().string();
    }

    @Test
    public void appStartRegistersAndLoginReportsTheDeviceToken() throws Exception {
        // The final check that the IM token equals the Xiaomi reg id relies on this brand.
        ShadowBuild.setBrand("Xiaomi");
        Application app = RuntimeEnvironment.getApplication();
        // Runs the start-up work queued on the main thread so that registration results are stored
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        String deviceToken = PrefsUtil.getString(app, "umeng_token");
        assertFalse(TextUtils.isEmpty(deviceToken));
        String miToken = MiPushClient.getRegId(app);
        assertFalse(TextUtils.isEmpty(miToken));
        assertEquals(MyPushIntentService.class, PushAgent.getInstance(app).getPushIntentServiceClass());

        String login = "{\"source\":\"dayu\",\"data\":{\"mobile\":\"13800000001\",\"password\":\"password1\"}}";
        JsonObject answer = JsonParser.parseString(call(new Request.Builder()
                .url("https://app.example/us/v1/android/login/token/get")
                .post(RequestBody.create(MediaType.parse("application/json"), login)).build())).getAsJsonObject();
        // Only the answer's data object is mapped to TokenItem, and its user id is later matched
        // against the server's push_tokens entries.
        TokenItem item = new Gson().fromJson(answer.get("data"), TokenItem.class);
        LoginHelper.saveTokenItem(item);

        // The flag is combined with |=, so once any poll sees a match it stays true and the loop
        // ends.
        boolean reported = false;
        long end = System.currentTimeMillis() + 15000;
        while (!reported && System.currentTimeMillis() < end) {
            // Each round idles the main looper first, so main-thread callbacks such as the token
            // report can run between polls.
            shadowOf(Looper.getMainLooper()).idle();
            JsonObject stats = JsonParser.parseString(call(new Request.Builder()
                    .url("https://api.service.example/stub/v1/stats").build())).getAsJsonObject();
            for (JsonElement e : stats.getAsJsonObject("data").getAsJsonArray("push_tokens")) {
                JsonObject t = e.getAsJsonObject();
                // An entry counts only if all three fields match; the right tokens under another
                // user id do not. An entry lacking umeng, mi or user throws rather than being
                // skipped.
                reported |= deviceToken.equals(t.get("umeng").getAsString()) && miToken.equals(t.get("mi").getAsString())
                        && t.get("user").getAsLong() == item.getInfo().getId();
            }
            Thread.sleep(100);
        }
        assertTrue(reported);

        // saveTokenItem started the IM login; its success hands the offline push token to the IM.
        while (field(TIMManager.getInstance(), "pushToken") == null && System.currentTimeMillis() < end + 15000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Object imToken = field(TIMManager.getInstance(), "pushToken");
        // assertEquals compares boxed objects here, so the field must hold a Long; an Integer of
        // the same value would fail.
        assertEquals(2784L, field(imToken, "businessId"));
        assertEquals(miToken, field(imToken, "token"));
    }

    /**
     * getDeclaredField searches only the runtime class itself, so a field inherited from a
     * superclass throws NoSuchFieldException. setAccessible lets private fields be read.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
