package com.es.jupiter.ibabyview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The camera UIDs whose push notifications the server has confirmed (database file "pushData").
 * PostC2DM adds a UID when registering succeeds and removes it when cancelling succeeds. Each call
 * opens the database and closes it again, so instances on several threads do not hold it open.
 */
public class SQLite extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "pushData";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "pushUID";

	public SQLite(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (UID TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** UIDs with push registered, in the order they were added. */
	public synchronized ArrayList<String> getAll() {
		ArrayList<String> uids = new ArrayList<String>();
		try {
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "UID" }, null, null, null, null, "rowid");
			while (c.moveToNext())
				uids.add(c.getString(0));
			c.close();
		} finally {
			close();
		}
		return uids;
	}

	/** Adds the UID; adding one that is already there changes nothing. */
	public synchronized void add(String uid) {
		ContentValues values = new ContentValues();
		values.put("UID", uid);
		try {
			getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} finally {
			close();
		}
	}

	public synchronized void remove(String uid) {
		try {
			getWritableDatabase().delete(TABLE, "UID = ?", new String[] { uid });
		} finally {
			close();
		}
	}
}
