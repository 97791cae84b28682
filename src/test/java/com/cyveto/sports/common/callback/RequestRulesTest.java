/*
 * Runs RequestUtils' enqueue paths end to end against a test server, using one Recorder callback
 * that counts parses and finishes and releases a latch in onFinish so the JUnit thread can wait
 * for the asynchronous result. The tests pin the outcome codes: errno 10000 is success and any
 * other errno is passed through, while local codes 1, 3, 4 and 5 cover an unknown host, a null
 * parse, an unserved path and a throwing parse. Further tests cover the single resend of
 * enqueueWithRetry, the MD5 signature of buildSignedBody, and the salt and pay-once rules of
 * signed order calls.
 */
package com.cyveto.sports.common.callback;

import com.cyveto.coplay.App;
import com.cyveto.sports.common.bean.BaseNet;
import com.cyveto.sports.common.bean.NetError;
import com.cyveto.sports.common.util.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request rules every job rests on, through RequestUtils and NetClient against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    /** Records what a CallbackTask or RetryCallbackTask reports. */
    static class Recorder extends DefaultCallback<JsonObject> implements RetryCallback<JsonObject> {
        /**
         * Counted down in onFinish; await() blocks on it for at most 20 seconds and fails the test
         * on timeout.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Incremented on every parseResponse call, so it counts how many answers were parsed,
         * which shows how many times a request was sent.
         */
        final AtomicInteger attempts = new AtomicInteger();
        final AtomicInteger finishes = new AtomicInteger();
        volatile JsonObject data;
        volatile NetError error;
        /**
         * Handed out once by getRetryCode, then reset to 10006, so setting 10000 allows at most
         * one retry decision of 10000.
         */
        int retryCode = 10006;
        /**
         * False makes parseResponse return null, which the tests expect to be reported as code 3.
         */
        boolean parse = true;
        /**
         * True makes parseResponse throw, which the tests expect to be reported as code 5.
         */
        boolean throwing;

        @Override
        public BaseNet<JsonObject> parseResponse(String json) throws Exception {
            attempts.incrementAndGet();
            if (throwing) {
                throw new IllegalStateException("bad body");
            }
            // The anonymous TypeToken keeps the generic BaseNet<JsonObject> type for Gson; a plain
            // class literal would lose the type argument.
            return parse ? new Gson().<BaseNet<JsonObject>>fromJson(json, new TypeToken<BaseNet<JsonObject>>() {
            }.getType()) : null;
        }

        @Override
        public void onSuccess(JsonObject data) {
            this.data = data;
        }

        @Override
        public void onError(NetError error) {
            this.error = error;
        }

        /**
         * Counts finishes so a test can check that two attempts still end in exactly one onFinish.
         */
        @Override
        public void onFinish() {
            finishes.incrementAndGet();
            done.countDown();
        }

        @Override
        public int getRetryCode() {
            // Reads the code and then resets the field, so a second call in the same request gets
            // 10006 unless a subclass overrides this method.
            int code = retryCode;
            retryCode = 10006;
            return code;
        }

        Recorder await() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Sends a GET through the plain enqueue path and blocks until the recorder's onFinish.
     */
    private static Recorder enqueue(String url, Recorder recorder) throws InterruptedException {
        RequestUtils.enqueue(new Request.Builder().get().url(url).build(), recorder);
        return recorder.await();
    }

    @Test
    public void successOnErrno10000AndTheServersErrnoOtherwise() throws Exception {
        Recorder ok = enqueue("https://service.example/api/v1/android/time", new Recorder());
        // On errno 10000 the recorder receives the response's data object, here holding a positive
        // "time".
        assertTrue(ok.data.get("time").getAsLong() > 0);

        Recorder refused = enqueue("https://api.service.example/us/v1/android/user/info/get?token=nobody", new Recorder());
        // A token the server rejects comes back with the server's own errno 10005 and a non-empty
        // message.
        assertEquals(10005, refused.error.getErrorCode());
        assertTrue(refused.error.getErrorMessage().length() > 0);
    }

    @Test
    public void localErrorCodes() throws Exception {
        Recorder notOk = enqueue("https://service.example/no/such/path", new Recorder());
        assertEquals(4, notOk.error.getErrorCode());

        Recorder nullParse = new Recorder();
        nullParse.parse = false;
        assertEquals(3, enqueue("https://service.example/api/v1/android/time", nullParse).error.getErrorCode());

        Recorder throwing = new Recorder();
        throwing.throwing = true;
        assertEquals(5, enqueue("https://service.example/api/v1/android/time", throwing).error.getErrorCode());

        Recorder unreachable = enqueue("https://no-such-host.invalid/api", new Recorder());
        assertEquals(1, unreachable.error.getErrorCode());
    }

    @Test
    public void retryTaskResendsOn10004OnlyWhenTheRetryCodeIs10000() throws Exception {
        // A freshly expired token, so the first answer is the 10004 named in the test.
        String url = "https://api.service.example/us/v1/android/user/info/get?token=" + expiredToken();
        Recorder giveUp = new Recorder();
        RequestUtils.enqueueWithRetry(new Request.Builder().get().url(url).build(), giveUp);
        // With the default retry code the task gives up after a single parse and reports 10006.
        assertEquals(10006, giveUp.await().error.getErrorCode());
        assertEquals(1, giveUp.attempts.get());

        Recorder retried = new Recorder();
        retried.retryCode = 10000;
        RequestUtils.enqueueWithRetry(new Request.Builder().get().url(url).build(), retried);
        retried.await();
        // Gives any unwanted third attempt time to appear in the counters after the latch has
        // already opened.
        Thread.sleep(500);
        assertEquals(2, retried.attempts.get());
        assertEquals(10006, retried.error.getErrorCode());
        // Two attempts, yet only one finish is reported.
        assertEquals(1, retried.finishes.get());

        // A second 10004 is final even when the retry code still says 10000.
        Recorder always = new Recorder() {
            @Override
            public int getRetryCode() {
                return 10000;
            }
        };
        RequestUtils.enqueueWithRetry(new Request.Builder().get().url(url).build(), always);
        always.await();
        Thread.sleep(500);
        assertEquals(2, always.attempts.get());
        assertEquals(10006, always.error.getErrorCode());
    }

    @Test
    public void signedBodyCarriesTheMd5OfTheSortedNonEmptyParamsAndSalt() throws Exception {
        // buildSignedBody takes its salt from the "salt" preference.
        PrefsUtil.saveString(App.getContext(), "salt", "pepper");
        Map<String, Object> params = new HashMap<>();
        params.put("id", 42);
        params.put("token", "abc");
        params.put("empty", "");
        params.put("t", 1700000000L);
        Buffer buffer = new Buffer();
        RequestUtils.buildSignedBody(App.getContext(), params).writeTo(buffer);
        JsonObject body = new Gson().fromJson(buffer.readUtf8(), JsonObject.class);

        // Expected signing string: keys in alphabetical order (id, t, token), "empty" left out
        // because its value is empty, and salt=pepper appended last. The MD5 is then printed as 32
        // lowercase hex digits; %032x keeps any leading zeros that BigInteger drops.
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest("id=42&t=1700000000&token=abc&salt=pepper".getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, digest)), body.get("s").getAsString());
        // The parameters travel as plain fields next to the signature "s".
        assertEquals("abc", body.get("token").getAsString());
    }

    @Test
    public void signedCallsNeedTheSaltsSignatureAndAnOrderPaysOnce() throws Exception {
        // Logs in with a fixed account to get the token and salt used by the order calls.
        Map<String, Object> data = map("mobile", "13800000001");
        data.put("password", "password1");
        Map<String, Object> login = map("source", "dayu");
        login.put("data", data);
        Recorder token = new Recorder();
        RequestUtils.enqueue(new Request.Builder().url("https://api.service.example/us/v1/android/login/token/get")
                .post(RequestUtils.buildJsonBody(login)).build(), token);
        JsonObject item = token.await().data;

        // A wrong salt makes the signature check fail with 10009.
        PrefsUtil.saveString(App.getContext(), "salt", "not-the-salt");
        Recorder forged = signed("create", item, map("product_id", 1));
        assertEquals(10009, forged.error.getErrorCode());

        PrefsUtil.saveString(App.getContext(), "salt", item.get("salt").getAsString());
        // With the real salt an order is created and paid once; a second pay of the same id gets
        // 10010.
        String id = signed("create", item, map("product_id", 1)).data.get("id").getAsString();
        assertTrue(signed("pay", item, map("id", id)).data.get("coins").getAsLong() >= 0);
        assertEquals(10010, signed("pay", item, map("id", id)).error.getErrorCode());
    }

    /**
     * Adds the order fields every signed call needs; "name" is empty, so it is dropped from the
     * signature, and "t" is the current Unix time in seconds.
     */
    private static Recorder signed(String call, JsonObject item, Map<String, Object> params) throws Exception {
        params.put("quantity", 1);
        params.put("coupon_id", 0);
        params.put("name", "");
        params.put("t", System.currentTimeMillis() / 1000);
        params.put("token", item.get("token").getAsString());
        Recorder recorder = new Recorder();
        RequestUtils.enqueue(new Request.Builder().url("https://api.example/api/v1/android/purchase/order/" + call)
                .post(RequestUtils.buildSignedBody(App.getContext(), params)).build(), recorder);
        return recorder.await();
    }

    /** Registers a user on the stand-in server and expires its token there. */
    private static String expiredToken() throws Exception {
        // "139" plus eight digits from 10000000 to 99999998, so each run is likely to register a
        // new number.
        String mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
        Recorder code = new Recorder();
        RequestUtils.enqueue(new Request.Builder().url("https://api.service.example/api/v1/android/login/smscode/get")
                .post(RequestUtils.buildJsonBody(map("mobile", mobile))).build(), code);
        code.await();
        // Reads back the SMS code from a test endpoint of the server instead of a phone.
        Recorder sms = enqueue("https://api.service.example/stub/v1/sms?mobile=" + mobile, new Recorder());
        Map<String, Object> data = map("mobile", mobile);
        data.put("password", "secret123");
        data.put("code", sms.data.get("code").getAsString());
        Map<String, Object> login = map("source", "dayu");
        login.put("data", data);
        Recorder token = new Recorder();
        RequestUtils.enqueue(new Request.Builder().url("https://api.service.example/us/v1/android/login/token/get")
                .post(RequestUtils.buildJsonBody(login)).build(), token);
        // The login token is expired on the server and then returned, so requests using it are
        // refused as expired.
        String value = token.await().data.get("token").getAsString();
        Recorder expire = new Recorder();
        RequestUtils.enqueue(new Request.Builder().url("https://api.service.example/stub/v1/token/expire")
                .post(RequestUtils.buildJsonBody(map("token", value))).build(), expire);
        expire.await();
        return value;
    }

    /**
     * Returns a mutable HashMap because callers keep adding entries to it.
     */
    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
