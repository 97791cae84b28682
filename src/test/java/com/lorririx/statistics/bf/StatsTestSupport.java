/*
 * Lets tests start from a clean static state and inspect what the statistics pipeline stored and
 * sent. Five static fields are nulled by reflection, the msg.db table bfcount is read back in id
 * order, one upload query parameter is Base64-decoded, and a polling loop waits for background
 * work. Call reset before each test so that no state from an earlier test is seen.
 */
package com.lorririx.statistics.bf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;

import com.lorririx.statistics.mycount.BfCountDao;
import com.lorririx.statistics.mycount.MyCountImpl;
import com.lorririx.statistics.util.BfCountUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Resets the pipeline's singletons between tests and reads its msg.db and uploads. */
final class StatsTestSupport {

    static void reset() throws Exception {
        set(BfCountAgent.class, "bfCount");
        set(BfCountAgent.class, "add2DbThread");
        set(MyCountImpl.class, "uploadThread");
        set(BfCountDao.class, "instance");
        set(BfCountUtils.class, "uuid");
    }

    private static void set(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // Passing null as the target works only because each named field is static; an instance
        // field would make set throw.
        f.set(null, null);
    }

    /** Rows of msg.db as "msg|exception". */
    static List<String[]> rows(Context context) {
        List<String[]> rows = new ArrayList<>();
        File file = context.getDatabasePath("msg.db");
        // If the database was never created, an empty list is returned instead of opening a
        // missing file read-only.
        if (!file.exists()) {
            return rows;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT msg, exception FROM bfcount ORDER BY id", null);
        while (c.moveToNext()) {
            // A null exception column stays null; otherwise the long becomes its decimal text, so
            // 3 turns into "3".
            rows.add(new String[] {c.getString(0), c.isNull(1) ? null : String.valueOf(c.getLong(1))});
        }
        c.close();
        db.close();
        return rows;
    }

    /** Decodes an enc=1 field of an upload query. */
    static String field(String query, String name) throws Exception {
        // The dummy scheme and host exist only so Uri can parse the query; getQueryParameter also
        // undoes percent-encoding.
        String value = Uri.parse("http://x/?" + query).getQueryParameter(name);
        // Uses the URL-safe alphabet, with '-' and '_' in place of '+' and '/', and expects no '='
        // padding and no line breaks.
        return new String(Base64.decode(value, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // On timeout the loop ends after 15 s without throwing, so the caller's asserts must
        // report the failure; until then the condition is polled every 50 ms.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
