package com.cyveto.coplay.login;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.cyveto.coplay.bean.TokenItem;
import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.sports.common.bean.BaseNet;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Random;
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
 * Shared steps of the account tests: direct calls to the stand-in server (its test hooks and the
 * steps a test only needs as a precondition), waiting for the app's network replies, and following
 * the activities it starts.
 */
public final class AccountTestSupport {
    static final String API = "https://api.service.example";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Random RANDOM = new Random();

    /** A mobile number no test used before (the server keeps its users while it runs). */
    public static String newMobile() {
        return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
    }

    public static JsonObject get(String pathAndQuery) throws Exception {
        return call(new Request.Builder().url(API + pathAndQuery).build());
    }

    public static JsonObject post(String path, JsonObject body) throws Exception {
        return call(new Request.Builder().url(API + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build());
    }

    private static JsonObject call(Request request) throws Exception {
        try (okhttp3.Response response = CLIENT.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The last SMS code the server sent to mobile (its test hook). */
    public static String smsCode(String mobile) throws Exception {
        JsonObject answer = get("/stub/v1/sms?mobile=" + mobile);
        assertEquals(answer.toString(), 10000, answer.get("errno").getAsInt());
        return answer.getAsJsonObject("data").get("code").getAsString();
    }

    /** Registers mobile with password on the server and returns its token answer. */
    public static TokenItem register(String mobile, String password) throws Exception {
        get("/us/v1/android/resource/check?action=smscode&mobile=" + mobile);
        return tokenGet(mobile, password, smsCode(mobile));
    }

    /** A third-party login on the server, as the login page sends it after authorisation. */
    public static TokenItem thirdPartyLogin(String source, String uid) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("access_token", "token-" + uid);
        data.addProperty("oauth_uid", uid);
        return token(source, data);
    }

    /** A password login (code null) or a register/reset (with the SMS code) on the server. */
    public static TokenItem tokenGet(String mobile, String password, String code) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("mobile", mobile);
        data.addProperty("password", password);
        if (code != null) {
            data.addProperty("code", code);
        }
        return token("dayu", data);
    }

    private static TokenItem token(String source, JsonObject data) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("source", source);
        body.add("data", data);
        BaseNet<TokenItem> answer = new Gson().fromJson(post("/us/v1/android/login/token/get", body),
                new TypeToken<BaseNet<TokenItem>>() {
                }.getType());
        assertEquals(answer.getMessage(), 10000, answer.getErrno());
        return answer.getData();
    }

    /** A new user with a complete profile, logged in through LoginHelper as a login reply is. */
    public static TokenItem loginNewUser() throws Exception {
        String mobile = newMobile();
        TokenItem item = register(mobile, "pass_1234");
        JsonObject info = new JsonObject();
        info.addProperty("token", item.getToken());
        info.addProperty("avatar", "http://img.example/upload/test.png");
        info.addProperty("gender", "male");
        info.addProperty("birthday", 788918400L);
        info.addProperty("brief", "hello");
        assertEquals(10000, post("/us/v1/android/user/info/update", info).get("errno").getAsInt());
        item = tokenGet(mobile, "pass_1234", null);
        LoginHelper.saveTokenItem(item);
        return item;
    }

    /** Runs the main looper until the condition holds, letting background replies arrive. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted(String what) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(what, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity that intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull(intent.getComponent());
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** An activity to start the app's pages from, as the page before them would. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Puts the device on Wi-Fi with mobile data off (Robolectric's default network counts as 2G). */
    public static void onWifi() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false,
                NetworkInfo.State.DISCONNECTED));
    }

    /** True once the server has an SMS code for mobile. */
    public static boolean hasCode(String mobile) throws Exception {
        return get("/stub/v1/sms?mobile=" + mobile).get("errno").getAsInt() == 10000;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
