/*
 * Persists camera entries in the table cameraDataTable of database version 2. Each entry holds a
 * UID, password, description, quality, notification, remember and information as text, plus an
 * integer JOINAP. The constructor opens one writable connection in db, and every method shares it
 * until closeDB releases it. Rows come back as BaseCameraObj instances: one is built by _id, or
 * all of them are built at once. The values are read through the column positions in DBFIELD.
 * onUpgrade moves a version 1 table to version 2 inside a transaction and keeps the existing rows.
 */
package com.es.jupiter.ibabyview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBforCameraList extends SQLiteOpenHelper{
	private static final String TABLE_NAME = "cameraDataTable";
	/**
	 * Positions in a SELECT * cursor, with _id at 0 followed by the columns in onCreate's order.
	 */
	public class DBFIELD {
		public static final int ID = 0;
		public static final int UID = 1;
		public static final int PASSWORD = 2;
		public static final int DESCRIPTION = 3;
		public static final int QUALITY = 4;
		public static final int NOTIFICATION = 5;
		public static final int REMEMBER = 6;
		public static final int INFORMATION = 7;
		public static final int JOINAP = 8;
	}
	private SQLiteDatabase db;
	private static final String DATABASE_NAME = "cameraData";
	private static final int DATABASE_VERSION = 2;
	public DBforCameraList(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		db = this.getWritableDatabase();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		//CameraObj

		String DATABASE_CREATE_TABLE ="create table "+TABLE_NAME+" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
								"UID TEXT," +
								"PASSWORD TEXT," +
								"DESCRIPTION TEXT," +						
								"QUALITY TEST," +
								"NOTIFICATION TEXT," +		
								"REMEMBER TEXT," +
								"INFORMATION TEXT," +
								"JOINAP INT" +
								");";
		db.execSQL(DATABASE_CREATE_TABLE);
	}
	public void closeDB(){
		if(db!= null)
		{
			db.close();
			// Clearing the field makes a second closeDB call skip close.
			db = null;
		}
	}
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	public long create( String UIDString, 
						String PasswordString,
						String DescriptionString, 
						String QualityString, 
						String NotificationString, 
						String RememberString,
						String InformationString, int JoinAP){
		ContentValues args = new ContentValues();
		args.put("UID",UIDString);
		args.put("PASSWORD",PasswordString);
		args.put("DESCRIPTION",DescriptionString);
		args.put("QUALITY",QualityString);
		args.put("NOTIFICATION",NotificationString);
		args.put("REMEMBER",RememberString);
		args.put("INFORMATION",InformationString);
		// JOINAP is the only column stored as an integer.
		args.put("JOINAP",JoinAP);
		return db.insert(TABLE_NAME,null,args);
	}


	public void update(String uniqueIDString, String UIDString, String PasswordString,
			String DescriptionString, String QualityString, String NotificationString, 			
			String RememberString, String InformationString, int JoinAP){
		Log.v("DBforCameraList","update long") ;
		ContentValues args = new ContentValues();
		args.put("UID",UIDString);
		// When the password is null it is left out, so the stored password stays unchanged. The
		// other null arguments overwrite their columns with SQL NULL.
		if(PasswordString!=null)
		{args.put("PASSWORD",PasswordString);}
		args.put("DESCRIPTION",DescriptionString);
		args.put("QUALITY",QualityString);
		args.put("NOTIFICATION",NotificationString);		
		args.put("REMEMBER",RememberString);
		args.put("INFORMATION",InformationString);
		args.put("JOINAP",JoinAP);		
		// The id is bound as a parameter, so only the row with that _id is updated.
		db.update(TABLE_NAME, args, "_id = ?", new String[] {uniqueIDString});
	}
	public void delete(String uniqueIDString){
		db.execSQL("delete from cameraDataTable where _id = ?", new Object[] {uniqueIDString});
	}
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version increase migrates step by step. Any other call drops the table and recreates
		// it empty, losing all rows.
		if(newVersion > oldVersion)
		{
			db.beginTransaction();
			boolean bTransationSuccess = false;
			// Only oldVersion 1 has a step. Any other value leaves bTransationSuccess false, so
			// endTransaction commits nothing.
			switch(oldVersion)
			{
				case 1:
				{	// upgrade db table cameraDataTable to version 2
					// add a new field 'JOINAP'
					db.execSQL("ALTER TABLE cameraDataTable ADD COLUMN JOINAP INT DEFAULT -1");
					oldVersion++;
					bTransationSuccess = true;
				}
				break;
			}
			// endTransaction commits only if setTransactionSuccessful ran before it; otherwise
			// every change in the transaction is rolled back.
			if(bTransationSuccess)
				db.setTransactionSuccessful();

			db.endTransaction();
		}
		else
		{
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
			onCreate(db);
		}
	}
	private Cursor getAllCursor() {
		return db.rawQuery("SELECT * FROM "+TABLE_NAME, null);
	}
	public Cursor getItemCursorWithUniqueID(int uniqueID){
		// uniqueID is an int, so concatenating it can only produce a number in the where clause.
		Cursor c = db.rawQuery("SELECT * FROM "+TABLE_NAME+" where _id=" + String.valueOf(uniqueID), null);
		if(c==null)
			c=null;
		else
			c.moveToFirst();
		return c;
	}
	public BaseCameraObj getCameraObjWithUniqueID(int uniqueID){
		Cursor targetCursor = getItemCursorWithUniqueID(uniqueID);
		// Copies each column of the row into a new object and closes the cursor, so the caller has
		// no cursor to manage.
		BaseCameraObj tmpServerObject = new BaseCameraObj();
		tmpServerObject.sUniqueID = targetCursor.getString(DBFIELD.ID);
		tmpServerObject.sUID = targetCursor.getString(DBFIELD.UID);
		tmpServerObject.sPassword = targetCursor.getString(DBFIELD.PASSWORD);
		tmpServerObject.sDescription = targetCursor.getString(DBFIELD.DESCRIPTION);
		tmpServerObject.sQuality = targetCursor.getString(DBFIELD.QUALITY);
		tmpServerObject.sNotification = targetCursor.getString(DBFIELD.NOTIFICATION);
		tmpServerObject.sRemember = targetCursor.getString(DBFIELD.REMEMBER);
		tmpServerObject.sInformation = targetCursor.getString(DBFIELD.INFORMATION);
		// Rows migrated from version 1 read -1 here.
		tmpServerObject.sJoinAP = targetCursor.getInt(DBFIELD.JOINAP);
		targetCursor.close();
		return tmpServerObject;
	}
	public ArrayList<BaseCameraObj> getAllCameraObjsFromDB(){
		Cursor allServerItems;
		// Only the query is synchronized on the helper; reading the rows happens outside the lock.
		synchronized(this) {
			allServerItems = getAllCursor();
		}
		ArrayList<BaseCameraObj> resultArray;
		if(allServerItems==null)
			resultArray = null;
		else
		{
			resultArray = new ArrayList<BaseCameraObj>();
			int nTotalNumber = allServerItems.getCount();
			for (int i=0; i<nTotalNumber; i++){
				// Visits positions 0 to count-1, so an empty table yields an empty list rather
				// than null.
				allServerItems.moveToPosition(i);
				BaseCameraObj tmpServerObject = new BaseCameraObj();
				tmpServerObject.sUniqueID = allServerItems.getString(DBFIELD.ID);
				tmpServerObject.sUID = allServerItems.getString(DBFIELD.UID);
				tmpServerObject.sPassword = allServerItems.getString(DBFIELD.PASSWORD);
				tmpServerObject.sDescription = allServerItems.getString(DBFIELD.DESCRIPTION);
				tmpServerObject.sQuality = allServerItems.getString(DBFIELD.QUALITY);
				tmpServerObject.sNotification = allServerItems.getString(DBFIELD.NOTIFICATION);
				tmpServerObject.sRemember = allServerItems.getString(DBFIELD.REMEMBER);
				tmpServerObject.sInformation = allServerItems.getString(DBFIELD.INFORMATION);
				tmpServerObject.sJoinAP = allServerItems.getInt(DBFIELD.JOINAP);
				resultArray.add(tmpServerObject);
			}
			// The cursor is closed only after every row has been copied into the list.
			allServerItems.close();
		}
		return resultArray;
	}
}
