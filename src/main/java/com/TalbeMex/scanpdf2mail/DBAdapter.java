/*
 * Keeps records of captured photos, other files, meeting events and meeting status changes in a
 * local SQLite database, with one table for each. The nested helper creates the four tables on
 * first use. When the schema version rises, it drops and recreates all of them, so an upgrade
 * discards every stored row. Callers construct the adapter, call open before any insert, query,
 * update or delete, and call close when finished, because every operation goes through the single
 * db field that open sets. The insert, meeting-event and meeting-status write methods are
 * synchronized on the adapter; the queries and the photo and file updates and deletes are not.
 */
package com.TalbeMex.scanpdf2mail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class DBAdapter {
    private static final String TAG= "WhizCapture-DB";
    public static final String DATABASE_NAME= "WhizCapture.db";
    /**
     * Raising this number makes the helper run onUpgrade, which drops every table and its data.
     */
    private static final int DATABASE_VERSION= 3;

    //TABLE PHOTO
    public static final String TBL_PHOTO= "tblPhoto";
    /**
     * Declared as an integer primary key, so SQLite fills it with the row id that insert returns.
     */
    private static final String PHOTO_ID= "photo_id";
    private static final String PHOTO_FILENAME= "filename";
    /**
     * Same column name as FILE_LOCATION in the files table.
     */
    private static final String PHOTO_STORE_LOCATION= "file_location";
    private static final String PHOTO_TIME= "photo_time";
    private static final String PHOTO_SIZE= "photo_size";
    private static final String PHOTO_TYPE= "photo_type";
    /**
     * Stays NULL until updateImageUpload stamps the row; getNotUploadedImagesName selects photos
     * by this NULL.
     */
    private static final String PHOTO_UPLOAD_TIME= "photo_upload_time";
    private static final String PHOTO_SEND_BY= "photo_send_by";
    private static final String PHOTO_LATITUDE= "photo_lat";
    private static final String PHOTO_LONGITUDE= "photo_long";
    /**
     * "if not exists" lets the statement run against a database that already has the table without
     * raising an error.
     */
    private static final String CREATE_TBL_PHOTO=
        "create table if not exists "
        +TBL_PHOTO+" ("
        +PHOTO_ID+ " integer primary key , "
        +PHOTO_FILENAME+ " text not null, "
        +PHOTO_STORE_LOCATION+ " text not null, "
        +PHOTO_TIME+ " text not null, "
        +PHOTO_SIZE+ " integer not null, "
        +PHOTO_TYPE+ " text not null, "
        +PHOTO_UPLOAD_TIME+ " text, "
        +PHOTO_SEND_BY+ " text, "
        +PHOTO_LATITUDE+ " text, "
        +PHOTO_LONGITUDE+ " text"
        +");";

    //TABLE MULTIFILES
    public static final String TBL_FILES= "tblFiles";
    private static final String FILE_ID= "file_id";
    private static final String FILE_NAME= "file_name";
    private static final String FILE_LOCATION= "file_location";
    private static final String FILE_TIME= "file_time" ;
    /**
     * Nullable, and no insertFile overload sets it, so the size column that getFiles returns is
     * NULL for rows added here.
     */
    private static final String FILE_SIZE= "file_size";
    private static final String FILE_TYPE= "file_type";
    private static final String FILE_SEND_BY= "file_send_by";
    private static final String FILE_LATITUDE= "file_lat";
    private static final String FILE_LONGITUDE= "file_long";
    private static final String CREATE_TBL_FILES=
        "create table if not exists "
        +TBL_FILES+" ("
        +FILE_ID+ " integer primary key, "
        +FILE_NAME+ " text not null, "
        +FILE_LOCATION+ " text not null, "
        +FILE_TIME+ " text not null, "
        +FILE_SIZE+ " integer, "
        +FILE_TYPE+ " text not null,"
        +FILE_SEND_BY+ " text, "
        +FILE_LATITUDE+ " text, "
        +FILE_LONGITUDE+ " text"
        +") ;";

    //TABLE MEETING EVENTS
    public static final String TBL_MEETING_EVENT= "tblMeetingEvent";
    /**
     * Used as the key column in both meeting tables; the delete methods match rows by it.
     */
    private static final String PK_ID= "pk_id";
    private static final String MEETING_ID= "meeting_id";
    private static final String MEETING_TYPE= "meeting_type";
    private static final String MEETING_EVENT_TIME= "meeting_event_time";
    private static final String MEETING_LATITUDE= "meeting_latitude";
    private static final String MEETING_LONGITUDE= "meeting_longitude";
    private static final String LOCATION_SOURCE= "location_source";
    private static final String LOCATION_DATE_TIME= "location_date_time";
    /**
     * Only rows with status 0 are changed by the updateMeetingEvents overloads; any other value is
     * whatever the caller stored.
     */
    private static final String RECORD_STATUS= "record_status";
    private static final String CREATE_TBL_MEETING_EVENT=
                                                    "create table if not exists "
                                                    +TBL_MEETING_EVENT+" ("
                                                    +PK_ID+ " integer primary key, "
                                                    + MEETING_ID + " text not null, "
                                                    + MEETING_TYPE + " integer, "
                                                    +MEETING_EVENT_TIME + " integer, "
                                                    +MEETING_LATITUDE + " real, "
                                                    +MEETING_LONGITUDE + " real, "
                                                    +LOCATION_SOURCE + " integer, "
                                                    +LOCATION_DATE_TIME + " integer, "
                                                    + RECORD_STATUS + " integer" +
                    ");";

    //TABLE MEETING STATUS
    public static final String TBL_MEETING_STATUS= "tblMeetingStatus";
    private static final String MEETING_STATUS= "meeting_status";
    private static final String MEETING_COMMENT= "meeting_comment";
    private static final String MEETING_STATUS_DATE_TIME= "status_date_time";

    private static final String CREATE_TBL_MEETING_STATUS=
                                                    "create table if not exists "
                                                    +TBL_MEETING_STATUS+" ("
                                                    +" "+PK_ID+ " integer primary key, "
                                                    +MEETING_ID+ " text not null, "
                                                    +MEETING_STATUS+ " integer, "
                                                    +MEETING_COMMENT+ " text, "
                                                    +MEETING_STATUS_DATE_TIME+ " integer"
                                                    +");";
    private final Context context;
    private WhizCaptureDBOpenHelper dbHelper;
    /**
     * Null until open succeeds; every other method except close assumes it is set.
     */
    private SQLiteDatabase db;
    public DBAdapter (Context _context)
    {
        context=_context;
        dbHelper= new WhizCaptureDBOpenHelper (context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Any exception is swallowed, including the one raised when open was never called and db is
     * null, so close can be called in any state.
     */
    public void close()
    {
        try
        {
            db.close();
        }
        catch (Exception e)
        {

        }
    }
    /**
     * A writable database is tried first; if that fails, a read-only one is opened and only
     * queries can work afterwards.
     */
    public void open() throws SQLiteException
    {
        try
        {
            db= dbHelper.getWritableDatabase();
        }
        catch (SQLiteException ex)
        {
            db=dbHelper.getReadableDatabase();
        }
    }
    /**
     * The table name is joined into the SQL directly, so it must be one of the TBL_ constants.
     * Returns false when the rows could not be deleted.
     */
    public boolean clearTable (String tableName)
    {
        try
        {
            db.execSQL("delete from "+tableName);
            Log.i ( TAG, "rows deleted from "+tableName+" TABLE");
            return true;
        }
        catch (SQLException ex)
        {
           ex.printStackTrace();
           return false;
        }
    }

    //insert photo informations
   synchronized public long insertPhoto (String filename, String location, String size, String type )
    {
        ContentValues newPhotoValues = new ContentValues();
        newPhotoValues.put(PHOTO_FILENAME, filename);
        newPhotoValues.put(PHOTO_STORE_LOCATION , location);
        // The time is stored as the text of Calendar.toString() for the current moment, not as a
        // number or a formatted date.
        newPhotoValues.put(PHOTO_TIME, Calendar.getInstance().toString());
        // The size arrives as a string; SQLite's integer affinity stores numeric text such as
        // "2048" as an integer and keeps any other text as text.
        newPhotoValues.put(PHOTO_SIZE, size);
        newPhotoValues.put(PHOTO_TYPE, type);
        return db.insert(TBL_PHOTO, null, newPhotoValues);
    }

    /**
     * Same as the four-argument form, with the sender added; returns the row id or -1.
     */
    synchronized public long insertPhoto (String filename, String location, String size, String type, String sendBy )
    {
        ContentValues newPhotoValues = new ContentValues();
        newPhotoValues.put(PHOTO_FILENAME, filename);
        newPhotoValues.put(PHOTO_STORE_LOCATION , location);
        newPhotoValues.put(PHOTO_TIME, Calendar.getInstance().toString());
        newPhotoValues.put(PHOTO_SIZE, size);
        newPhotoValues.put(PHOTO_TYPE, type);
        newPhotoValues.put(PHOTO_SEND_BY, sendBy);
        return db.insert(TBL_PHOTO, null, newPhotoValues);
    }

    /**
     * Latitude and longitude are stored as text exactly as passed; returns the row id or -1.
     */
    synchronized public long insertPhoto (String filename, String location, String size, String type, String sendBy,
                                          String lat, String lon )
    {
        ContentValues newPhotoValues = new ContentValues();
        newPhotoValues.put(PHOTO_FILENAME, filename);
        newPhotoValues.put(PHOTO_STORE_LOCATION , location);
        newPhotoValues.put(PHOTO_TIME, Calendar.getInstance().toString());
        newPhotoValues.put(PHOTO_SIZE, size);
        newPhotoValues.put(PHOTO_TYPE, type);
        newPhotoValues.put(PHOTO_SEND_BY, sendBy);
        newPhotoValues.put(PHOTO_LATITUDE, lat);
        newPhotoValues.put(PHOTO_LONGITUDE, lon);
        return db.insert(TBL_PHOTO, null, newPhotoValues);
    }

    //insert file informations
    synchronized public long insertFile (String filename, String location, String type )
    {
        ContentValues cvFile = new ContentValues();
        cvFile.put(FILE_NAME, filename);
        cvFile.put(FILE_LOCATION , location);
        cvFile.put(FILE_TIME, Calendar.getInstance().toString());
        cvFile.put(FILE_TYPE, type);
        return db.insert(TBL_FILES, null, cvFile);
    }

    synchronized public long insertFile (String filename, String location, String type, String sendBy)
    {
        ContentValues cvFile = new ContentValues();
        cvFile.put(FILE_NAME, filename);
        cvFile.put(FILE_LOCATION , location);
        cvFile.put(FILE_TIME, Calendar.getInstance().toString());
        cvFile.put(FILE_TYPE, type);
        cvFile.put(FILE_SEND_BY, sendBy);
        return db.insert(TBL_FILES, null, cvFile);
    }

    synchronized public long insertFile (String filename, String location, String type, String sendBy,
                                         String lat, String lon )
    {
        ContentValues cvFile = new ContentValues();
        cvFile.put(FILE_NAME, filename);
        cvFile.put(FILE_LOCATION , location);
        cvFile.put(FILE_TIME, Calendar.getInstance().toString());
        cvFile.put(FILE_TYPE, type);
        cvFile.put(FILE_SEND_BY, sendBy);
        cvFile.put(FILE_LATITUDE, lat);
        cvFile.put(FILE_LONGITUDE, lon);
        return db.insert(TBL_FILES, null, cvFile);
    }

    //Not uploaded images by type
    public Cursor getNotUploadedImagesName (String type)
    {
        // Returns location, name and size of photos of this type that have no upload time, and the
        // caller closes the cursor. String.valueOf turns a null type into the text "null", so that
        // case matches only rows whose type is literally that string.
        return db.query(TBL_PHOTO, new String[]{PHOTO_STORE_LOCATION,PHOTO_FILENAME, PHOTO_SIZE},
                                                        PHOTO_TYPE+"= ? and "+PHOTO_UPLOAD_TIME+" is NULL",
                                                         new String[]{String.valueOf(type)},null,null, null);
    }

    // Get all stored file names
    public Cursor getFiles ()
    {
        // Returns every file row in storage order, and the caller closes the cursor.
        String[] cols=new String [] { FILE_LOCATION, FILE_NAME, FILE_SIZE};
        return db.query (TBL_FILES, cols, null, null, null, null, null);
    }

    // Get all file names of a particular file type
    public Cursor getFiles (String fileType)
    {
        String[] cols=new String [] { FILE_LOCATION, FILE_NAME, FILE_SIZE};
        return db.query (TBL_FILES, cols, FILE_TYPE+"=?", new String[]{String.valueOf(fileType)}, null, null, null);
    }

    // Get all file names of a particular file type and user
    public Cursor getFiles (String fileType, String sendBy)
    {
        String[] cols=new String [] { FILE_LOCATION, FILE_NAME, FILE_SIZE};
        // Both the type and the sender must match; a NULL sender in the table never equals a bound
        // value.
        String where = FILE_TYPE+"=? and "+FILE_SEND_BY+"=?";

        return db.query (TBL_FILES, cols, where,
                new String[]{String.valueOf(fileType), String.valueOf(sendBy)}, null, null, null);
    }


    // Update list of files (by name) sent by the user
    public void updateFileSendBy (String fName, String sender)
    {
        // Every row with this file name gets the sender, whatever its type.
        String sql = "update  "+TBL_FILES+" set "+FILE_SEND_BY+"=? where "+FILE_NAME+
                        "= ?";
        db.execSQL(sql, new Object[]{String.valueOf(sender), String.valueOf(fName)});

    }


    //Get all images name by type
    public Cursor getAllImagesName (String type)
    {
        // Unlike getNotUploadedImagesName, this includes photos already stamped with an upload
        // time.
        return db.query(TBL_PHOTO, new String[]{PHOTO_STORE_LOCATION,PHOTO_FILENAME, PHOTO_SIZE},
                                                    PHOTO_TYPE+"= ?",
                                                     new String[]{String.valueOf(type)},null,null, null);
    }

    // Get image location
    public Cursor getImageLocation (String filename)
    {
        // Returns the name and stored coordinates of every photo row with this file name; there
        // can be more than one row.
        String[] cols=new String [] { PHOTO_FILENAME, PHOTO_LATITUDE,PHOTO_LONGITUDE};
        String where =PHOTO_FILENAME+"=?";
        return db.query (TBL_PHOTO, cols, where, new String[]{String.valueOf(filename)}, null, null, null);
    }

    // Get file location
    public Cursor getFileLocation (String filename)
    {
        String[] cols=new String [] { FILE_NAME, FILE_LATITUDE,FILE_LONGITUDE};
        String where =FILE_NAME+"=?";
        return db.query (TBL_FILES, cols, where, new String[]{String.valueOf(filename)}, null, null, null);
    }

    //Get all images by type and user name
    public Cursor getAllImagesName (String type, String sendBy)
    {
        String where= PHOTO_TYPE+"= ? and "+PHOTO_SEND_BY+"=?";
        return db.query(TBL_PHOTO, new String[]{PHOTO_STORE_LOCATION,PHOTO_FILENAME, PHOTO_SIZE},
                                                        where, new String[]{String.valueOf(type), String.valueOf(sendBy)},null,null, null);
    }

    //update photo with upload time
    public void updateImageUpload (String[] imgName, String type)
    {
        // One update runs per name, each with its own timestamp text; names with no matching row
        // of this type change nothing, and an empty array runs no update.
        for (int i=0; i<imgName.length; i++)
        {
            db.execSQL("update "+TBL_PHOTO+" set "+PHOTO_UPLOAD_TIME+"=? where "+
                    PHOTO_TYPE+"= ? and "+PHOTO_FILENAME+"=?",
                    new Object[]{Calendar.getInstance().toString(), String.valueOf(type), String.valueOf(imgName[i])});
        }
    }

    //update photo with send by info
    public void updateImageSendBy (String[] arFileName, String sendBy)
    {
        String sql="";
        int i=0;
        for (i=0; i< arFileName.length; i++)
        {
            // Rows are matched by file name only, so a name shared by photos of different types
            // updates all of them.
            sql = "update  "+TBL_PHOTO+" set "+PHOTO_SEND_BY+"=? where "+PHOTO_FILENAME+
                "= ?";
            db.execSQL(sql, new Object[]{String.valueOf(sendBy), String.valueOf(arFileName[i])});
        }
    }

    //update photo with send by info with an single photo type
    public void updateImageTypeSendBy (String photoType, String sendBy)
    {
        // Overwrites the sender of every photo of this type, including photos that already had
        // one.
        String sql = "update  "+TBL_PHOTO+" set "+PHOTO_SEND_BY+"=? where "+PHOTO_TYPE+
                            "= ?";
        db.execSQL(sql, new Object[]{String.valueOf(sendBy), String.valueOf(photoType)});
    }

    //delete photo information
    public void DeleteImage (String imgName, String type)
    {
        // Removes only the database row for this type and name; nothing else is touched.
        db.execSQL("delete from "+TBL_PHOTO+" where "+PHOTO_TYPE+"= ? and "+PHOTO_FILENAME+"=?",
                new Object[]{String.valueOf(type), String.valueOf(imgName)});
    }

    //Insert values for meeting info
    synchronized public long insertMeeting (String meetingId, int type,long eventTime, double latitude,
                                   double longitude, int locSource, long locTime, int recordStatus )
    {
        ContentValues cvMeeting  = new ContentValues();
        cvMeeting.put(MEETING_ID, meetingId);
        cvMeeting.put(MEETING_TYPE, type);
        cvMeeting.put(MEETING_EVENT_TIME, eventTime);
        cvMeeting.put(MEETING_LATITUDE, latitude);
        cvMeeting.put(MEETING_LONGITUDE, longitude);
        cvMeeting.put(LOCATION_SOURCE, locSource);
        cvMeeting.put(LOCATION_DATE_TIME, locTime);
        cvMeeting.put(RECORD_STATUS, recordStatus);
        return db.insert(TBL_MEETING_EVENT, null, cvMeeting);
    }


    public Cursor getMeetingEvents (int record)
    {
        // Returns events whose status equals record; the column's integer affinity converts the
        // quoted value, so '1' matches a stored 1.
        String[] cols=new String [] { PK_ID, MEETING_ID, MEETING_TYPE, MEETING_EVENT_TIME, MEETING_LATITUDE,
                MEETING_LONGITUDE, LOCATION_SOURCE, LOCATION_DATE_TIME, RECORD_STATUS};
        String where = RECORD_STATUS+"='"+record+"'";
        return db.query (TBL_MEETING_EVENT, cols, where, null, null, null, null);
    }

    //Get all Meeting Events
    public Cursor getMeetingEvents ()
    {
        String[] cols=new String [] { PK_ID, MEETING_ID, MEETING_TYPE, MEETING_EVENT_TIME, MEETING_LATITUDE,
                MEETING_LONGITUDE, LOCATION_SOURCE, LOCATION_DATE_TIME, RECORD_STATUS};
        // Returns every event row whatever its status.
        return db.query (TBL_MEETING_EVENT, cols, null, null, null, null, null);
    }

    // Delete a particular file information from database
    public void deleteFile (String fName)
    {
        String sql = "delete from "+TBL_FILES+"  where "+FILE_NAME+"=?";
        db.execSQL(sql, new Object[]{String.valueOf(fName)});

    }

    // Update Meeting Event
    synchronized public void updateMeetingEvents (double latitude, double longitude, int source, long timeStamp, int record)
    {
        // The numbers are joined into the SQL text, and only rows still at status 0 receive the
        // location and the new status. Example: with record 1, all pending rows take this fix and
        // move to status 1, so a second call finds no rows at 0 and changes nothing.
        String sql="update "+TBL_MEETING_EVENT+" set "+MEETING_LATITUDE+"="+ latitude +", "+
                MEETING_LONGITUDE+"="+longitude+", "+
                LOCATION_SOURCE+"="+source+", "+
                 LOCATION_DATE_TIME+"="+timeStamp+", "+RECORD_STATUS+"="+record+
                " where "+RECORD_STATUS+"=0";
        db.execSQL(sql);
    }

    // Update Meeting Event record status
    synchronized public void updateMeetingEvents (int record)
    {
        // Moves every row still at status 0 to the given status without touching its location;
        // passing 0 leaves the rows unchanged.
        String sql="update "+TBL_MEETING_EVENT+" set "+RECORD_STATUS+"="+record+
                " where "+RECORD_STATUS+"=0";
        db.execSQL(sql);
    }

    //Delete Meeting Events
    synchronized public void deleteMeetingEvents (int primaryKey)
    {
        // Deletes the event with this key; an unknown key deletes nothing.
        String sql="delete from "+TBL_MEETING_EVENT+"  where "+PK_ID+"="+primaryKey;
        db.execSQL(sql);
    }
    synchronized public void deleteMeetingEvents (int [] primaryKey)
    {
        // Each key runs its own delete with no surrounding transaction, so rows deleted before a
        // failing statement stay deleted; an empty array deletes nothing.
        for (int i=0; i< primaryKey.length; i++)
        {
            String sql = "delete from " + TBL_MEETING_EVENT + "  where " + PK_ID + "=" + primaryKey[i];
            db.execSQL(sql);
        }
    }

    //Delete all Meeting Events
    synchronized public void deleteMeetingEvents ()
    {
        // Empties the events table but keeps its schema.
        String sql="delete from "+TBL_MEETING_EVENT;
        db.execSQL(sql);
    }

    public synchronized long insertMeetingStatus( String meetingId, int status, String comment, long datetime)
    {
        ContentValues cvMeetingStatus= new ContentValues();
        cvMeetingStatus.put( MEETING_ID, meetingId);
        cvMeetingStatus.put( MEETING_STATUS, status);
        cvMeetingStatus.put( MEETING_COMMENT, comment);
        cvMeetingStatus.put( MEETING_STATUS_DATE_TIME, datetime );
        // Returns the new row id, or -1 if SQLite could not insert it.
        return db.insert( TBL_MEETING_STATUS, null, cvMeetingStatus);
    }

    public Cursor getMeetingStatus()
    {
        String[] cols=new String [] { PK_ID, MEETING_ID, MEETING_STATUS, MEETING_COMMENT, MEETING_STATUS_DATE_TIME};
        // Returns all status rows, and the caller closes the cursor.
        return db.query (TBL_MEETING_STATUS, cols, null, null, null, null, null);
    }
    //Delete Meeting status information
    public synchronized void deleteMeetingStatus (int [] primaryKey)
    {
        // Each key runs its own delete, as in deleteMeetingEvents; keys without a row are ignored.
        for (int i=0; i< primaryKey.length; i++)
        {
            String sql = "delete from " + TBL_MEETING_STATUS + "  where " + PK_ID + "=" + primaryKey[i];
            db.execSQL(sql);
        }
    }

    private static class WhizCaptureDBOpenHelper extends SQLiteOpenHelper
    {
        public WhizCaptureDBOpenHelper (Context c, String dbName, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(c, dbName, factory, version);
        }
        @Override
        public void onCreate (SQLiteDatabase db)
        {
            // Runs only when the database file does not exist yet and builds all four tables.
            db.execSQL(CREATE_TBL_PHOTO);
            db.execSQL(CREATE_TBL_FILES);
            db.execSQL(CREATE_TBL_MEETING_EVENT);
            db.execSQL(CREATE_TBL_MEETING_STATUS);
        }
        @Override
        public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Every table is dropped regardless of the old and new versions, so no rows survive an
            // upgrade.
            db.execSQL("DROP TABLE IF EXISTS "+TBL_PHOTO);
            db.execSQL("DROP TABLE IF EXISTS "+TBL_FILES);
            db.execSQL("DROP TABLE IF EXISTS "+TBL_MEETING_EVENT);
            db.execSQL("DROP TABLE IF EXISTS "+TBL_MEETING_STATUS);
            // Rebuilds the four empty tables for the new version.
            onCreate(db);
        }
    }
}
