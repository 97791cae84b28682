/*
 * Creates and opens the SQLite database that queues statistics messages, with one table whose
 * auto-numbered rows hold a message text and a count of failed uploads. A version downgrade drops
 * that table and creates it again, which discards every stored row.
 */
package com.lorririx.statistics.mycount;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @ClassName: BfCountDBHelper
 */
public class BfCountDBHelper extends SQLiteOpenHelper {

	/** 数据库版本 */
	private static final int BFCOUNTDB_VERSION = 1;

	protected BfCountDBHelper(Context context) {
		super(context, BfCountDBConst.DB_NAME, null, BFCOUNTDB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createAllTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropAllTables(db);
		createAllTables(db);
	}

	private void createAllTables(SQLiteDatabase db) {
		createCountTable(db);
	}

	private void dropAllTables(SQLiteDatabase db) {
		String sql = "DROP TABLE ";
		db.execSQL(sql.concat(BfCountDBConst.TABLE));
	}

	private void createCountTable(SQLiteDatabase db) {
		StringBuilder ddl = new StringBuilder();
		ddl.append("CREATE TABLE " + BfCountDBConst.TABLE + "(");
		ddl.append(BfCountDBConst.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		ddl.append(BfCountDBConst.MSG + " VARCHAR, ");
		// Holds the failure count per message. Inserts leave it NULL, and SQLite sorts NULL first
		// in ascending order, so rows never marked as failed are read before failed ones.
		ddl.append(BfCountDBConst.EXCEPTION + " long)");
		db.execSQL(ddl.toString());
	}

	public interface BfCountDBConst {
		String DB_NAME = "msg.db";
		String TABLE = "bfcount";
		String ID = "id";
		String MSG = "msg";
		String EXCEPTION = "exception";
	}
}
