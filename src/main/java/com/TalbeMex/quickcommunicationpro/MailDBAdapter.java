/*
 * Keeps a per-address usage count of email addresses in the tblMailList table of WhizMail.db, and
 * returns the addresses ordered by that count. Callers call open before insertMailList,
 * getSortedMailList or clearTable, and close afterwards. The helper creates the table on first use
 * and drops and recreates it, empty, when the version changes.
 */
package com.TalbeMex.quickcommunicationpro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MailDBAdapter {
	private static final String TAG = "Mail-DB";
	
	private SQLiteDatabase db;
	private final Context context;

	private WhizCaptureDBOpenHelper dbHelper;
	public static final String DATABASE_NAME = "WhizMail.db";
	
	//Mail History Table	
	public final static String TBL_MAIL_LIST = "tblMailList";
	public final static String  EMAIL        = "e_mail";
	public final static String  COUNT        = "count";
	
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * The address is the primary key, so each one appears once and insertMailList raises its count
	 * instead of inserting it again.
	 */
	private static final String CREATE_TBL_MAIL_LIST = "create table if not exists "
		+ TBL_MAIL_LIST + " ("
		+ EMAIL       + " text primary key , "
		+ COUNT + " integer not null );";
	

	private static class WhizCaptureDBOpenHelper extends SQLiteOpenHelper {
		public WhizCaptureDBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL(CREATE_TBL_MAIL_LIST);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");
			// An upgrade discards every stored address and count.
			database.execSQL("DROP TABLE IF EXISTS " + TBL_MAIL_LIST);
			onCreate(database);
		}
	}
	public MailDBAdapter(Context context) {
		this.context = context;
		dbHelper = new WhizCaptureDBOpenHelper(this.context, DATABASE_NAME,null, DATABASE_VERSION);
	}
	
	public void close() {
		try {
			// Any exception from close is swallowed, including the one thrown when open was never
			// called.
			db.close();
		} catch (Exception e) {
		}
	}
	
	public void open() throws SQLiteException {
		try {
			// Falls back to getReadableDatabase if getWritableDatabase throws.
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbHelper.getReadableDatabase();
		}
	}
	
	public void clearTable(String tableName){
		try {
	        // The table name is concatenated into the statement exactly as given.
	        db.execSQL("delete from "+ tableName);
	        Log.i(TAG, "rows deleted from "+ tableName +" TABLE");
	    } catch (SQLException e) {
	       e.printStackTrace();
	    }
	}
	
	public synchronized void insertMailList(String mailList) {
		ContentValues mail = new ContentValues();		
		String[] toMail = mailList.split("[,;]");
		for(String mailItem : toMail){
			mailItem = mailItem.trim();
			if(mailItem.length() == 0) continue;
			Log.i("Quick Message Pro", mailItem);
			Cursor cursor = db.query(TBL_MAIL_LIST, null,
	                 "e_mail = ?", new String[] {mailItem}, null, null, null);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				int count = cursor.getInt(cursor.getColumnIndex(COUNT));
				count++;
				db.execSQL("update "+TBL_MAIL_LIST+" set count = ? where e_mail = ?", new Object[] {Integer.valueOf(count), mailItem});
			}else{
				// The ContentValues object is reused, and both keys are overwritten each time, so
				// no earlier value carries over.
				mail.put(EMAIL, mailItem);
				mail.put(COUNT, 1);
				db.insert(TBL_MAIL_LIST, null, mail);
			}
			cursor.close();
		}
	}
	
	public synchronized Cursor getSortedMailList(){
		// Returns only the address column, highest count first, and ties have no set order; the
		// caller must close the cursor.
		return db.query(TBL_MAIL_LIST,
                new String[] {EMAIL},
                null , null, null,
                null, COUNT + " desc ");
	}

}
