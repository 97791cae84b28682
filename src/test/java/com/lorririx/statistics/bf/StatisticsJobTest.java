package com.lorririx.statistics.bf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvilin.statistics.StatisticsAgent;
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
        StatisticsAgent.onEvent(null, "dropped");
        List<String> events = MobclickAgent.getEvents();
        assertTrue(events.contains("mywalletpage"));
        assertTrue(events.contains("pay_click:alipay"));
        assertTrue(!events.contains("dropped"));
    }

    @Test
    public void bfCountEventsAreStoredAndUploaded() throws Exception {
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
        assertEquals("", active.getString("value"));
        assertEquals(app.getPackageName(), active.getString("gid"));
        JSONObject login = new JSONObject(StatsTestSupport.field(queries.get(1), "log"));
        assertEquals("qq", login.getJSONObject("value").getString("source"));
        StatsTestSupport.waitFor(() -> StatsTestSupport.rows(app).isEmpty());
        assertEquals(0, StatsTestSupport.rows(app).size());
    }
}
