/*
 * Keeps the queue of statistics messages in the SQLite table as one process-wide instance.
 * getInstance builds it once and loads the row count and highest id; callers then take messages
 * one by one, delete them after upload, record failures, or add new ones. Reads go through an
 * in-memory list that is refilled up to ten rows at a time, ordered by failure count and then id.
 * The wrapper methods lock the single instance, and each database step opens and closes the
 * connection around one statement.
 */
package com.lorririx.statistics.mycount;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorririx.statistics.bf.BfCountMessage;

import java.util.ArrayList;

public class BfCountDao extends BfCountDBHelper {
    /**
     * Rows already read but not yet handed out. getMessage removes each entry as it returns it.
     * Deletes and updates do not touch this list, so a row is handed out only once per refill.
     */
    private ArrayList<BfCountMessage> list = null;
    /**
     * Fewest failures first, then oldest id, so a message that keeps failing is tried after the
     * others.
     */
    private String order = " ORDER BY " + BfCountDBConst.EXCEPTION + ","
            + BfCountDBConst.ID;
    /**
     * Kept in step by add and delete rather than recounted each time; getTotalCount clamps a
     * negative value to 0.
     */
    private long totalCount;
    /**
     * Highest id found at load. It is incremented on each insert to give the new message its id.
     */
    private long curMaxID;
    
    private static BfCountDao instance = null;
    
    private static final int CACHE_SIZE = 10;
    
    private BfCountDao(Context context) {
        super(context);
        list = new ArrayList<BfCountMessage>();
    }
    
    /**
     * Synchronized so only one instance is built. The first call also runs the count query, so
     * totalCount and curMaxID are loaded before any other use. Later calls ignore the context they
     * pass.
     */
    protected static synchronized BfCountDao getInstance(Context context) {
        if (instance == null) {
            instance = new BfCountDao(context);
            instance._getTotalCount();
        }
        return instance;
    }
    
    protected long getTotalCount() {
        return totalCount < 0 ? 0 : totalCount;
    }
    
    /**
     * The lock is the static instance, so these methods assume getInstance has already run, as it
     * has for any object it returned.
     */
    protected BfCountMessage getMessage() {
        BfCountMessage msg = null;
        synchronized (instance) {
            msg = _getMessage();
        }
        return msg;
    }
    
    protected void deleteMessage(BfCountMessage msg) {
        synchronized (instance) {
            _deleteMessage(msg);
        }
    }
    
    protected void addMessage(BfCountMessage msg) {
        synchronized (instance) {
            _addMessage(msg);
        }
    }
    
    protected void setException(BfCountMessage msg) {
        synchronized (instance) {
            _setException(msg);
        }
    }
    
    /**
     * Appends up to CACHE_SIZE rows to the list and reports whether the list now holds anything.
     * An empty table returns false at once; a failed query is logged and answered by the current
     * list size.
     */
    private boolean refillMessageCache() {
        SQLiteDatabase db = null;
        StringBuilder sql = new StringBuilder();
        Cursor c = null;
        try {
            db = getReadableDatabase();
            if (db != null) {
                sql.append("SELECT " + BfCountDBConst.ID + ",");
                sql.append(BfCountDBConst.MSG + ",");
                sql.append(BfCountDBConst.EXCEPTION + " FROM ");
                // With the constants above this builds: SELECT id,msg,exception FROM bfcount ORDER
                // BY exception,id LIMIT 10.
                sql.append(BfCountDBConst.TABLE).append(order).append(" LIMIT ").append(CACHE_SIZE);
                c = db.rawQuery(sql.toString(), null);
                if (c != null && c.moveToFirst()) {
                    do {
                        long id = c.getLong(c.getColumnIndex(BfCountDBConst.ID));
                        String msg = c.getString(c.getColumnIndex(BfCountDBConst.MSG));
                        long exception = c.getLong(c.getColumnIndex(BfCountDBConst.EXCEPTION));
                        
                        BfCountMessage bfcount = new BfCountMessage(id, msg, exception);
                        list.add(bfcount);
                    } while (c.moveToNext());
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDB(c, db);
        }
        return list.size() > 0;
    }
    
    /**
     * Reads count(id) and max(id) in one query and stores both in the fields. The return value is
     * not used by getInstance.
     */
    private long _getTotalCount() {
        SQLiteDatabase db = null;
        StringBuilder sql = new StringBuilder();
        Cursor c = null;
        try {
            db = getReadableDatabase();
            if (db != null) {
                sql.append("SELECT count(").append(BfCountDBConst.ID).append("),");
                sql.append("max(").append(BfCountDBConst.ID).append(")")
                .append(" FROM ").append(BfCountDBConst.TABLE);
                c = db.rawQuery(sql.toString(), null);
                if (c != null && c.moveToFirst()) {
                    totalCount = c.getLong(0);
                    curMaxID = c.getLong(1);
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursorAndDB(c, db);
        }
        return totalCount;
    }
    
    private BfCountMessage _getMessage() {
        BfCountMessage bfcount = null;
        // Goes to the database only when the cache is empty, so with ten cached rows, ten calls in
        // a row run no query.
        if (!list.isEmpty() || refillMessageCache()) {
            bfcount = list.get(0);
            list.remove(0);
        }
        return bfcount;
    }
    
    private void _deleteMessage(BfCountMessage msg) {
        SQLiteDatabase db = null;
        StringBuilder sql = new StringBuilder();
        try {
            db = getWritableDatabase();
            if (db != null) {
                sql.append("DELETE FROM ").append(BfCountDBConst.TABLE);
                sql.append(" WHERE " + BfCountDBConst.ID + " = ?");
                db.execSQL(sql.toString(), new Object[] { msg.getId() + "" });
                // Reached only after execSQL returns, so a delete that throws leaves totalCount
                // unchanged.
                totalCount--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
    }
    
    private void _addMessage(BfCountMessage msg) {
        SQLiteDatabase db = null;
        StringBuilder sql = new StringBuilder();
        try {
            db = getWritableDatabase();
            if (db != null) {
                sql.append("INSERT INTO ").append(BfCountDBConst.TABLE);
                sql.append("(").append(BfCountDBConst.MSG).append(")");
                sql.append(" VALUES(?)");
                db.execSQL(sql.toString(), new Object[] { msg.getMsg() });
                // The new id is not read back from the table. The message gets curMaxID after the
                // increment; for example, a max of 41 at load gives the next insert id 42.
                totalCount++;
                curMaxID++;
                msg.setId(curMaxID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
    }
    
    private void _setException(BfCountMessage msg) {
        SQLiteDatabase db = null;
        StringBuilder sql = new StringBuilder();
        try {
            db = getWritableDatabase();
            if (db != null) {
                sql.append("UPDATE ").append(BfCountDBConst.TABLE);
                sql.append(" SET " + BfCountDBConst.EXCEPTION + " = ?");
                sql.append(" WHERE " + BfCountDBConst.ID + " = ?");
                // Writes the message's in-memory failure count, so the caller raises it first with
                // addException and then calls this.
                db.execSQL(sql.toString(), new Object[] { msg.getException(),
                        msg.getId() });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
    }
    
    /**
     * Runs after every statement, so each operation reopens the database through the helper.
     */
    protected void closeDB(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }
    
    public void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }
    
    private void closeCursorAndDB(Cursor c, SQLiteDatabase db) {
        closeCursor(c);
        closeDB(db);
    }
}
