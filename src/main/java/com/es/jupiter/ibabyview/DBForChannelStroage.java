/*
 * Stores text rows of rule index, days, time, command and enable in the SQLite table recordData,
 * managed through an SQLiteOpenHelper. The constructor opens one writable connection and keeps it
 * in the field db, which the insert, update, delete and query methods all share until closeDB
 * closes it. Lookups by value scan the whole table and compare the Days column with the argument.
 * Methods that return a Cursor leave closing it to the caller.
 */
package com.es.jupiter.ibabyview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBForChannelStroage extends SQLiteOpenHelper {
	private SQLiteDatabase db;
	/**
	 * Column positions in a SELECT * cursor, in the order onCreate declares them: _id, Rule_Index,
	 * Days, Time, Command, enable.
	 */
	public class DBFIELD {
		public static final int ROW_ID = 0;
		public static final int ruleIndex = 1;
		public static final int days = 2;
		public static final int time = 3;
		public static final int command = 4;
		public static final int enable = 5;
	}
	private static final String DATABASE_NAME = "recordData";
	private static final int DATABASE_VERSION = 1;
	public DBForChannelStroage(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here runs onCreate the first time, so the table exists before any other method
		// touches db.
		db = this.getWritableDatabase();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		String DATABASE_CREATE_TABLE ="create table recordData (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
							"Rule_Index TEXT," +
							"Days TEXT," +
							"Time TEXT," +
							"Command TEXT," +
							"enable TEXT" +
							");";
		db.execSQL(DATABASE_CREATE_TABLE);
	}
	public void closeDB(){
		if(db!= null)
		{
			db.close();
		}
	}
	//check whether a row with this value already exists in db
	public Boolean thereIsSameInDB(String IP){
		// Takes the connection from the helper again and stores it in the field, so this method
		// still works after closeDB has closed the previous one.
		db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM recordData", null);
		Boolean b;
		c.moveToFirst();
		for(int i=0;i<c.getCount();i++){
			// Compares the Days column (index 2) with the argument, so a row whose Days is "Mon"
			// makes thereIsSameInDB("Mon") return true.
			if(c.getString(DBFIELD.days).equals(IP))
			{b=true;c.close();return b;}
			c.moveToNext();
		}b=false;c.close();return b;
	}

	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	public long create(String Rule_Index, String Days, String Time, String Command, String enable){
		ContentValues args = new ContentValues();
		args.put("Rule_Index",Rule_Index);
		args.put("Days",Days);
		args.put("Time",Time);
		args.put("Command",Command);
		args.put("enable",enable);
		// SQLiteDatabase.insert returns the new row's _id, or -1 if the insert fails.
		return db.insert("recordData",null,args);
	}
	public void update(int rowId, String Rule_Index, String Days, String Time, String Command, String enable){
		ContentValues args = new ContentValues();
		args.put("Rule_Index",Rule_Index);
		args.put("Days",Days);
		args.put("Time",Time);
		args.put("Command",Command);
		args.put("enable",enable);
		// The id is concatenated into the where clause, so only the row with that _id changes, and
		// an unknown id changes nothing.
		db.update("recordData", args, "_id = " + String.valueOf(rowId), null);
	}
	public String findrowIDByIP(String IP){
		Cursor c = db.rawQuery("SELECT * FROM recordData", null);
		boolean b=false;		
		c.moveToFirst();
		while(!b)
		{
			// Uses the same Days comparison as thereIsSameInDB and stops at the first matching
			// row.
			if(c.getString(DBFIELD.days).equals(IP)){b=true;}
			else{c.moveToNext();}
		}
		// Returns that row's _id as text.
		String rowID = c.getString(DBFIELD.ROW_ID);
		c.close();
		return rowID;
	}
	public void delete(int rowId){
		db.execSQL("delete from recordData where _id = "+rowId);
	}
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS recordData");
	}
	public Cursor getAll() {
		return db.rawQuery("SELECT * FROM recordData", null);
	}
	public Cursor getServerItemCursorWithID(String targetID){
		// id is bound as a parameter; a null id matches no row
		return db.rawQuery("SELECT * FROM recordData where _id=?", new String[] {targetID == null ? "" : targetID});
	}
	 
	public Cursor get(long rowId) throws SQLException{
		// The projection leaves out _id, so in this cursor Rule_Index is at index 0 and enable at
		// index 4, not at the DBFIELD positions.
		Cursor cursor = db.query(true,"recordData" , new String[] {"Rule_Index", "Days", "Time","Command","enable"}
		, "_ID" + "=" + rowId, null, null, null, null, null);
		if (cursor != null) {
			// Positions the cursor on its first row before returning it.
			cursor.moveToFirst();
		}
		return cursor;
	}
}
