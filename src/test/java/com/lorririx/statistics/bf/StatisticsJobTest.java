/*
 * Covers the event path to the analytics agent and the BfCount pipeline up to its upload, checking
 * the uploaded ltype and log JSON through a local StatsServer, plus a run under the real App class
 * that checks the configured upload URL. Each test resets shared statistics state first, and the
 * server, when one is used, is stopped afterwards.
 */
package com.lorririx.statistics.bf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyveto.coplay.App;
import com.dorvilin.statistics.StatisticsAgent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorririx.statistics.BfCountConst;
import com.lorririx.statistics.util.BfCountUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** J45: event statistics (Umeng analytics stand-in) and the BfCount pipeline up to its upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsJobTest {
    private Application app;
    private StatsServer server;

    @Before
    public void setUp() throws Exception {
        StatsTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void eventsAreRecordedByTheAnalyticsAgent() {
        StatisticsAgent.init(app);
        StatisticsAgent.onEvent(app, "mywalletpage");
        StatisticsAgent.onEventWithParam(app, "pay_click", "alipay");
        // A null context is expected to drop the event.
        StatisticsAgent.onEvent(null, "dropped");
        List<String> events = MobclickAgent.getEvents();
        assertTrue(events.contains("mywalletpage"));
        // An event with a parameter is recorded as name, colon, parameter.
        assertTrue(events.contains("pay_click:alipay"));
        assertTrue(!events.contains("dropped"));
    }

    @Test
    public void bfCountEventsAreStoredAndUploaded() throws Exception {
        // One OK reply, repeated for both uploads; the "active" upload is expected first and the
        // login event second.
        server = new StatsServer("200", StatsServer.OK);
        BfCountAgent.init(server.url(), "42");
        BfCountAgent.active(app);
        HashMap<String, String> map = new HashMap<>();
        map.put("source", "qq");
        BfCountAgent.onEvent(app, "login", map);

        List<String> queries = server.await(2);
        assertEquals(2, queries.size());
        assertTrue(queries.get(0).startsWith("enc=1&appkey=coplay_android&ltype="));
        assertEquals("active", StatsTestSupport.field(queries.get(0), "ltype"));
        assertEquals("login", StatsTestSupport.field(queries.get(1), "ltype"));
        JSONObject active = new JSONObject(StatsTestSupport.field(queries.get(0), "log"));
        assertEquals("42", active.getString("userid"));
        // "active" carries an empty value, and gid is the package name.
        assertEquals("", active.getString("value"));
        assertEquals(app.getPackageName(), active.getString("gid"));
        JSONObject login = new JSONObject(StatsTestSupport.field(queries.get(1), "log"));
        // The map passed to onEvent arrives as a JSON object under "value".
        assertEquals("qq", login.getJSONObject("value").getString("source"));
        StatsTestSupport.waitFor(() -> StatsTestSupport.rows(app).isEmpty());
        assertEquals(0, StatsTestSupport.rows(app).size());
    }

    @Test
    @Config(application = App.class)
    public void theAppsStatsUrlTakesItsEvents() throws Exception {
        // App.onCreate set the stats URL; the events go to the stand-in server there.
        assertEquals("https://api.service.example/stat/v1/bfcount?", BfCountConst.UPLOAD_URL);
        // Reset again after App start-up, before the event under test is sent.
        StatsTestSupport.reset();
        String uuid = BfCountUtils.getUUID(app);
        BfCountAgent.active(app);
        OkHttpClient http = new OkHttpClient();
        boolean taken = false;
        // Polls the server's stats endpoint for up to 15 seconds, rebuilding an ltype/log query
        // from each upload so StatsTestSupport.field can parse it.
        long end = System.currentTimeMillis() + 15000;
        while (!taken && System.currentTimeMillis() < end) {
            String stats = http.newCall(new Request.Builder().url("https://api.service.example/stub/v1/stats").build())
                    .execute().body().string();
            for (JsonElement e : JsonParser.parseString(stats).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("uploads")) {
                JsonObject q = e.getAsJsonObject().getAsJsonObject("query");
                String query = "ltype=" + q.get("ltype").getAsString() + "&log=" + q.get("log").getAsString();
                // Matches on both ltype and this device's UUID, so uploads from other runs do not
                // count; |= keeps the result true once any upload matched.
                taken |= "active".equals(StatsTestSupport.field(query, "ltype"))
                        && uuid.equals(new JSONObject(StatsTestSupport.field(query, "log")).getString("uuid"));
            }
            Thread.sleep(100);
        }
        assertTrue(taken);
    }
}
