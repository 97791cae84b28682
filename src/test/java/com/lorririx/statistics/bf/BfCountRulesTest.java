/*
 * Checks BfCount's in-memory queue, its msg.db storage and its upload retries against a local
 * StatsServer, resetting shared statistics state before each test and stopping the server after
 * it. Tests either drive an Add2DbThread worker directly or go through BfCountAgent, then wait for
 * the server's recorded queries and poll the msg.db rows through StatsTestSupport until they
 * match.
 */
package com.lorririx.statistics.bf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The BfCount pipeline's rules: its queue, its storage in msg.db and its upload retries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BfCountRulesTest {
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
    public void fullQueueCountsOnTheCallersThreadAndKeepsRowsUntilUploaded() throws Exception {
        // The gate holds every server reply, so uploads started now block until the test releases
        // it.
        server = new StatsServer("200", StatsServer.OK);
        server.gate = new CountDownLatch(1);
        BfCountAgent.init(server.url(), "7");
        BfCountAgent.Add2DbThread worker = new BfCountAgent.Add2DbThread(app);
        // Five items fill the queue without touching the database; the worker is not started yet,
        // so nothing drains it.
        for (int i = 0; i < 5; i++) {
            worker.add2DB("e" + i);
        }
        assertEquals(0, StatsTestSupport.rows(app).size());
        worker.add2DB("overflow", "v");
        // The sixth item did not fit the queue of 5: it is stored at once, and stays while its upload waits.
        List<String[]> rows = StatsTestSupport.rows(app);
        assertEquals(1, rows.size());
        // A stored row holds the full upload URL: the server URL followed by the enc, appkey,
        // ltype and log query.
        assertTrue(rows.get(0)[0].startsWith(server.url() + "enc=1&appkey=coplay_android&ltype="));
        String query = rows.get(0)[0].substring(server.url().length());
        assertEquals("overflow", StatsTestSupport.field(query, "ltype"));
        JSONObject log = new JSONObject(StatsTestSupport.field(query, "log"));
        assertEquals("7", log.getString("userid"));
        assertEquals("v", log.getString("value"));

        // Releasing the gate and starting the worker should send all six: the stored row and the
        // five queued items.
        server.gate.countDown();
        worker.start();
        assertEquals(6, server.await(6).size());
        StatsTestSupport.waitFor(() -> StatsTestSupport.rows(app).isEmpty());
        assertEquals(0, StatsTestSupport.rows(app).size());
    }

    @Test
    public void failedUploadIsRetriedThenDeleted() throws Exception {
        // A 500 with an empty body, then 200 OK; the test expects the same query to be sent again.
        server = new StatsServer("500", "", "200", StatsServer.OK);
        BfCountAgent.init(server.url(), "");
        BfCountAgent.onEvent(app, "retry_me");
        List<String> queries = server.await(2);
        assertEquals(2, queries.size());
        assertEquals(queries.get(0), queries.get(1));
        StatsTestSupport.waitFor(() -> StatsTestSupport.rows(app).isEmpty());
        assertEquals(0, StatsTestSupport.rows(app).size());
    }

    @Test
    public void threeFailuresInARowStopTheUploadAndTheCountIsStored() throws Exception {
        // One reply pair, which repeats, so every upload gets 503; after three tries the row stays
        // with its failure count at 3.
        server = new StatsServer("503", "");
        BfCountAgent.init(server.url(), "");
        BfCountAgent.onEvent(app, "down");
        assertEquals(3, server.await(3).size());
        StatsTestSupport.waitFor(() -> {
            List<String[]> r = StatsTestSupport.rows(app);
            return r.size() == 1 && "3".equals(r.get(0)[1]);
        });
        List<String[]> rows = StatsTestSupport.rows(app);
        assertEquals(1, rows.size());
        assertEquals("3", rows.get(0)[1]);
        // Waits to make sure no fourth upload follows.
        Thread.sleep(300);
        assertEquals(3, server.count());
    }

    @Test
    public void fifthFailureDropsTheMessage() throws Exception {
        server = new StatsServer("500", "");
        // A stored message that already failed four times.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("msg.db"), null);
        db.execSQL("CREATE TABLE bfcount(id INTEGER PRIMARY KEY AUTOINCREMENT, msg VARCHAR, exception long)");
        ContentValues values = new ContentValues();
        values.put("msg", server.url() + "enc=0&appkey=coplay_android&ltype=old&log=%7B%7D");
        values.put("exception", 4);
        db.insert("bfcount", null, values);
        db.setVersion(1);
        db.close();

        // One 500 makes this the fifth failure, after which the row is expected to be deleted
        // without further tries.
        new BfCount(app).uploadCounts(app);
        assertEquals(1, server.await(1).size());
        StatsTestSupport.waitFor(() -> StatsTestSupport.rows(app).isEmpty());
        assertEquals(0, StatsTestSupport.rows(app).size());
    }

    @Test
    public void refusedUploadKeepsTheMessageAndTriesItAgain() throws Exception {
        // The first reply is HTTP 200 but carries errno 10001, which is expected to keep the row
        // and send it once more.
        server = new StatsServer("200", StatsServer.REFUSED, "200", StatsServer.OK);
        BfCountAgent.init(server.url(), "");
        BfCountAgent.onEvent(app, "refused_once", "x");
        List<String> queries = server.await(2);
        assertEquals(2, queries.size());
        assertEquals(queries.get(0), queries.get(1));
        StatsTestSupport.waitFor(() -> StatsTestSupport.rows(app).isEmpty());
        assertEquals(0, StatsTestSupport.rows(app).size());
    }
}
