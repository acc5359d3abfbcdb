/*
 * Holds preference key names, message codes and static helpers shared across the app. The helpers
 * store drawing stroke widths and mail/FTP settings in SharedPreferences, seed those preferences
 * from build resources, build an HTTP client, check connectivity, open a context of another
 * installed package, and enforce a daily file quota. The helpers are linked only through shared
 * key strings. saveConfigSettings writes literal keys that equal the field constants read by
 * getMailSettings. updateFileCount, getFileCount and decreaseFileCount all read and write
 * "file_count" and "last_date_working". The non-final static fields are process-wide state visible
 * to every caller of the class.
 */
package com.TalbeMex.quickcommunicationpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class Utility {
	
	public static final String TAG = "Quick Message Pro";
	public static final String APK_FEATURE_BOTH = "feature_both";
	public static final String APK_FEATURE_EMAIL = "feature_email";
	public static final String APK_FEATURE_FTP = "feature_ftp";	
		
	/**
	 * Plain mutable static with no synchronization, so a value set by one caller is what every
	 * later reader in the process sees.
	 */
	public static String currentFileFormat = null; 
	
	public static final String SEND_BY_EMAIL = "Email";
	public static final String SEND_BY_FTP = "FTP";
	public static final String SEND_BY_NONE = "none";
	   
	public static final String SAVED_SUBJECT = "saved_subject";
	public static final String SAVED_DRAFT = "saved_draft";
	
	public static final String SAVED_FILES_EMAIL = "saved_files_email";
	public static final String SAVED_FILES_FTP = "saved_files_ftp";
	 	
	/**
	 * Preference file name taken from CUtility at class load; saveConfigSettings opens this file
	 * in MODE_PRIVATE.
	 */
	public static String QUICK_MESSAGE_PRO_PREF = CUtility.WHIZPREF;
	public static String MAIL_FILEPATH = "mail_filepath";
	public static String MAIL_FILE_NAME = "mail_file_name";
	public static String SEND_BY = "send_by";
	
	public static String PENCIL_THICKNESS = "pencil_thickness";
	public static String ERASER_THICKNESS = "eraser_thickness";
	
	/**
	 * Starts at -1; like the other non-final statics here, it keeps its value for the life of the
	 * process, not across restarts.
	 */
	public static int previewImageIndex = -1;
	public static boolean DOES_ADS_DISPLAY = true;
	public static boolean GOOGLE_ADS_SUPPORTED = true;
	public static boolean isSettingShownOnFirstStartup = false;

	public static boolean mailSentResult = false;
	
	public static final int ERASER_MARGIN = 5;
	
	/**
	 * Writes the pencil width synchronously with commit(), so a getPencilStrokeThickness call
	 * right after sees the new value.
	 */
	public static void setPencilStrokethickness(int pencilValue, SharedPreferences mySharedPreferences)
	{
		SharedPreferences.Editor editor = mySharedPreferences.edit();
      	editor.putInt(PENCIL_THICKNESS, pencilValue);   
      	editor.commit();
	}
	
	public static int getPencilStrokeThickness(SharedPreferences mySharedPreferences)
	{
		// Falls back to 2 when no width has ever been saved.
		return mySharedPreferences.getInt(PENCIL_THICKNESS, 2);
	}
	
	public static void setEraserStrokethickness(int eraserValue, SharedPreferences mySharedPreferences)
	{
		SharedPreferences.Editor editor = mySharedPreferences.edit();
      	editor.putInt(ERASER_THICKNESS, eraserValue);   
      	editor.commit();
	}
	
	public static int getEraserStrokeThickness(SharedPreferences mySharedPreferences)
	{
		// Falls back to 5 when no eraser width has been saved.
		return mySharedPreferences.getInt(ERASER_THICKNESS, 5);
	}
		
	//--------------------- File name
	public static final String PDF_EXTENSION = ".pdf";
	public static final String JPEG_EXTENSION = ".jpg";
	
	public static final String PHOTO_ATTACH_SINGLE = "Individual Photo";
	public static final String PHOTO_ATTACH_MULTIPLE = "Combined in a File";
	public static final String PHOTO_TYPE_JPEG = "Jpeg";
	public static final String PHOTO_TYPE_PDF = "Pdf";
	
	public static final String FILE_TYPE_DRAWING = "drawing";
	public static final String FILE_TYPE_RECORDING = "recording";
	
	//------------------------------------- EMAIL SERVER FIELDS
	static final String SMTP_SERVER = "smtp_server";
	/**
	 * These values double as keys: saveConfigSettings writes the same strings as literals, so a
	 * renamed constant would no longer match what it stores.
	 */
	static final String EMAIL_HOSTNAME_FIELD = "email_host_name";
	static final String EMAIL_HOSTPORT_FIELD = "email_host_port";
	static final String SELF_EMAIL_UNAME_FIELD = "self_email_id";	
	static final String SELF_EMAIL_PWD_FIELD = "self_email_pwd";
	static final String RECIPIENTS_EMAIL_FIELD = "recepients_email_id";
	
	//------------------------------------- PHOTO FILE ATTACHMENT
	public static final String PHOTO_FILENAME_PREFIX_FIELD = "photo_filname_prefix";
	public static final String PHOTO_WATERMARK_TEXT_FIELD = "photo_watermark_text";	
	public static final String PHOTO_LOCATION_FIELD = "photo_location";
	public static final String PHOTO_ATTACH_FIELD = "photo_attach";
	public static final String PHOTO_TYPE_FIELD = "photo_type";
	public static final String PHOTO_WIDTH = "photo_width";
	public static final String PHOTO_HEIGHT = "photo_height";

	
	//------------------------------------- FTP SERVER FIELDS
	public static final String FTP_SERVER_NAME_FIELD = "ftp_server_name";
	public static final String FTP_FOLDER_NAME_FIELD = "ftp_folder_name";
	public static final String FTP_USER_ID_FIELD = "ftp_user_id";	
	public static final String FTP_USER_PWD_FIELD = "ftp_user_pwd";
	
	//--------------------------------------mail Fragment messages
	public static final int MAIL_SENT_SUCCESSFUL = 10;
	public static final int MAIL_SENT_FAILED = 20;
	public static final int MAIL_FILE_NOT_EXIST = 21;
	public static final int DELETE_SUCCESSFUL = 30;
	public static final int DELETE_FAILED = 40;
	public static final int AUTHENTICATION_FAILED = 50;
	public static final int NETWORK_ERROR = 60;
	public static final int CONNECT_SUCCESS = 70;
	public static final int FTP_SENT_FAILED = 101;
	public static final int FTP_SENT_SUCCESSFUL = 106;
	public static final int FTP_SERVER_NOT_FOUND = 102;
	public static final int FTP_COULD_NOT_CONNECT = 103;
	public static final int FTP_AUTHENTICATION_FAILURE = 104;
	public static final int FTP_FOLDER_NOT_FOUND = 105;	
	public static final int SEND_EMAIL = 207;
	public static final int SEND_FTP_FILE = 208;

	public final static int SEND_JPEG = 203;
	public final static int SEND_PDF = 204;
	public final static int SEND_DRAWING = 205;
	public final static int SEND_RECORDING = 206;
	
	//----------------------------------- Handler messages
	public final static int PDF_UNABLE_TO_CONVERT = 201;
	public final static int PDF_CONVERTED = 202; 		
	
	public final static int STOP_RECORDING = 301; 

	//-------------------------------------- Panic/Share Location
	public static final String LMS_SERVER_URL = "server_url";
	public static final String LMS_PANIC_EMAIL = "lms_panic_email";
	public static final String LMS_LATITUDE = "lms_latitude";
	public static final String LMS_LONGITUDE = "lms_longitude";
	public static final String LMS_ACTIVE_STATE = "lms_active_state";
	public static final String LMS_USER_PHONE = "lms_user_phone";
	public static final String LMS_USER_EMAIL = "user_mail_id";
	/**
	 * Upper bound checked by updateFileCount; at 50 stored files for the current day, further
	 * increments are refused.
	 */
	public static final int MAX_FILES_IN_A_DAY = 50;
	public static final String MAX_FILES_QUOTA_MSG = "Your maximum quota of the day has been reached!";	
	public static final int MAX_RECORDING_SECONDS = 60;
	public static final String LMS_PREFS_WORLD_READABLE = "lms_prefs_world";	
	public static final String LMS_MEETING_DATA = "meeting_data";

	public static final String LMS_FAST_CAPTURE = "fast_capture";
	public static final String QCP_WORLD_PREFS = "qcp_world_prefs";
	public static final String QCP_START_STOP_STATUS = "qcp_start_stop_status";
	
	public static final String CUSTOMER_ORDER_ID = "order_id";
	
	public static final String EMAIL_TITLE = "email_title";
	public static final String EMAIL_BODY = "email_body";
	
	public static final String MEETING_TIME = "meeting_time";
	public static final String MEETING_RECORD_STATUS = "meeting_record_status";
	public static final String MEETING_STARTED = "meeting_started";
	public static final String MEETING_ID_MANUAL = "manual_id";
	
	public static final String MEETING_EVENT_TIME = "meeting_event_time";
	public static final String MEETING_LATITUDE = "meeting_lat";
	public static final String MEETING_ADDRESS = "meeting_address";
	public static final String MEETING_DESCRIPTION = "meeting_desc";
	public static final String MEETING_COMMENT = "meeting_comment";
	public static final String MEETING_LONGITUDE = "meeting_longi";

	public static final String MEETING_BUTTON_ENABLE = "meeting_button_enable";
	public static final String MEETING_STATUS_BUTTON_ENABLE = "meeting_status_button_enable";
	public static final String MEETING_LOCATION_PROVIDER = "meeting_location_provider";
	public static final String MEETING_LOCATION_SOURCE = "meeting_location_source";
	public static final String MEETING_LOCATION_DATETIME = "meeting_location_datetime";
	public static final String MEETING_SUCCESS_STATUS = "meeting_success";
	
	public static final String LMS_MEETING_SYNC_DATE = "meeting_sync_date";
	
	public static final String MEETING_NAME = "meeting_name";
	/**
	 * Cached result of getLmsContext; it stays null until a package lookup succeeds.
	 */
	private static Context lmsContext = null;
	 
	/**
	 * Builds an HTTP/1.1 client with UTF-8 content charset and a ThreadSafeClientConnManager, so
	 * one returned client can serve requests from several threads. Plain http is bound to port 80
	 * and https to port 443 through the library's default SSL socket factory.
	 */
	public static HttpClient getNewHttpClient() {
	    try {
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        return new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	        return new DefaultHttpClient();
	    }
	}
	
	/**
	 * Stores every MailSettings field in one editor and one commit. The keys are exactly those
	 * getMailSettings reads, so a save followed by a load round-trips all nineteen values.
	 */
	public static void setMailSettings(MailSettings aSetting, SharedPreferences mySharedPreferences)
	{
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(SMTP_SERVER, aSetting.selectedSmtpServer);
		editor.putString(EMAIL_HOSTNAME_FIELD, aSetting.smtpHostName);
		editor.putString(EMAIL_HOSTPORT_FIELD, aSetting.smtpPortNum);
		editor.putString(SELF_EMAIL_UNAME_FIELD, aSetting.selfEmailId);
		editor.putString(SELF_EMAIL_PWD_FIELD, aSetting.selfEmailPwd);
		editor.putString(RECIPIENTS_EMAIL_FIELD, aSetting.recepEmailId);
		editor.putString(MAIL_FILEPATH, aSetting.mailFilePath);
		editor.putString(MAIL_FILE_NAME, aSetting.mailFileName);
    	
		editor.putString(PHOTO_FILENAME_PREFIX_FIELD, aSetting.filenamePrefix);
		editor.putString(PHOTO_WATERMARK_TEXT_FIELD, aSetting.watermarkText);
		editor.putString(PHOTO_TYPE_FIELD, aSetting.fileType);
		editor.putString(PHOTO_ATTACH_FIELD, aSetting.fileAttach);
		editor.putString(PHOTO_LOCATION_FIELD, aSetting.fileLocation);
		
		editor.putString(FTP_SERVER_NAME_FIELD, aSetting.ftpServerName);
		editor.putString(FTP_FOLDER_NAME_FIELD, aSetting.ftpFolderName);
		editor.putString(FTP_USER_ID_FIELD, aSetting.ftpUserId);
		editor.putString(FTP_USER_PWD_FIELD, aSetting.ftpUserPwd);		
		
		editor.commit();
	}
	
	/**
	 * Fills the caller's MailSettings in place rather than returning a new object; missing keys
	 * take the defaults shown, for example port "465", prefix "myphoto" and type PHOTO_TYPE_JPEG.
	 */
	public static void getMailSettings(MailSettings mailSettings, SharedPreferences mySharedPreferences)
	{
		// An int key: a non-int value stored under SMTP_SERVER would make SharedPreferences throw
		// a ClassCastException here.
		mailSettings.selectedSmtpServer = mySharedPreferences.getInt(SMTP_SERVER, 0);	
				
		mailSettings.smtpHostName = mySharedPreferences.getString(EMAIL_HOSTNAME_FIELD, "smtp.gmail.com");		
		mailSettings.smtpPortNum = mySharedPreferences.getString(EMAIL_HOSTPORT_FIELD, "465");
		mailSettings.selfEmailId = mySharedPreferences.getString(SELF_EMAIL_UNAME_FIELD, "");
		mailSettings.selfEmailPwd = mySharedPreferences.getString(SELF_EMAIL_PWD_FIELD, "");
		mailSettings.recepEmailId = mySharedPreferences.getString(RECIPIENTS_EMAIL_FIELD, "");
		mailSettings.mailFilePath = mySharedPreferences.getString(MAIL_FILEPATH, "");
		mailSettings.mailFileName = mySharedPreferences.getString(MAIL_FILE_NAME, "");
		
		mailSettings.filenamePrefix = mySharedPreferences.getString(PHOTO_FILENAME_PREFIX_FIELD, "myphoto");
		mailSettings.watermarkText = mySharedPreferences.getString(PHOTO_WATERMARK_TEXT_FIELD, "WhizCapture");		
		mailSettings.fileType  = mySharedPreferences.getString(PHOTO_TYPE_FIELD, PHOTO_TYPE_JPEG);
		mailSettings.fileLocation  = mySharedPreferences.getString(PHOTO_LOCATION_FIELD, "sdcard");		
		mailSettings.fileAttach = mySharedPreferences.getString(PHOTO_ATTACH_FIELD, PHOTO_ATTACH_SINGLE);

		mailSettings.ftpServerName = mySharedPreferences.getString(FTP_SERVER_NAME_FIELD, "");
		mailSettings.ftpFolderName = mySharedPreferences.getString(FTP_FOLDER_NAME_FIELD, "");
		mailSettings.ftpUserId = mySharedPreferences.getString(FTP_USER_ID_FIELD, "");
		mailSettings.ftpUserPwd = mySharedPreferences.getString(FTP_USER_PWD_FIELD, "");
	}
	
	/**
	 * Copies build-time switches and optional preset FTP/email credentials from resources into the
	 * shared preference file in a single commit. It finishes by writing the "config_settings"
	 * marker.
	 */
	public static void saveConfigSettings(Context context)
	{
		SharedPreferences mySharedPreferences = context.getSharedPreferences(QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		
		// Boolean.parseBoolean yields true only for "true" in any case; any other resource text,
		// including an empty string, turns the feature off.
		boolean ftpSettings = Boolean.parseBoolean(context.getString(R.string.ftp_settings_hardcoded));
		boolean ftpEnabledFeature = Boolean.parseBoolean(context.getString(R.string.ftp_feature_enabled));
		boolean emailSettings = Boolean.parseBoolean(context.getString(R.string.email_settings_hardcoded));
		boolean emailEnableFeature = Boolean.parseBoolean(context.getString(R.string.email_feature_enabled));
		boolean enableEraserButton = Boolean.parseBoolean(context.getString(R.string.eraser_button_visible));
		boolean enableDataUploadUsingService = Boolean.parseBoolean(context.getString(R.string.data_upload_using_service));
		
		editor.putBoolean("email_feature_enabled", emailEnableFeature);
    	editor.putBoolean("email_settings_hardcoded", emailSettings);
    	editor.putBoolean("ftp_feature_enabled", ftpEnabledFeature);
    	editor.putBoolean("eraser_button_visible", enableEraserButton);
    	editor.putBoolean("data_upload_using_service", enableDataUploadUsingService);
    	
    	// Picks the upload medium from the two feature switches: both on uses the resource value,
    	// only one on uses that medium, and neither on leaves SEND_BY_NONE.
    	String dataUploadMedium = SEND_BY_NONE;
		if (emailEnableFeature && ftpEnabledFeature) {
			dataUploadMedium = context.getString(R.string.data_upload_medium_for_saved_files);
		} else if(emailEnableFeature){
			dataUploadMedium = Utility.SEND_BY_EMAIL;
		}else if(ftpEnabledFeature){
			dataUploadMedium = Utility.SEND_BY_FTP;
		}
		editor.putString("data_upload_medium_for_saved_files", dataUploadMedium);
		
		
		if(ftpSettings)
		{
			String[] ftpConfigSettings = context.getResources().getStringArray(R.array.ftp_settings);
	    	// The preset array needs at least four entries (server, folder, user, password). A
	    	// shorter array skips the block entirely, so the "ftp_settings" marker is not written.
	    	if(ftpConfigSettings != null && ftpConfigSettings.length >= 4)
	    	{
	    		// Literal keys equal to the FTP_*_FIELD constants, which makes these presets
	    		// visible to getMailSettings.
	    		editor.putString("ftp_server_name", ftpConfigSettings[0]);
	    		editor.putString("ftp_folder_name", ftpConfigSettings[1]);
	    		editor.putString("ftp_user_id", ftpConfigSettings[2]);
	    		editor.putString("ftp_user_pwd", ftpConfigSettings[3]);  
	   		
	    		editor.putString("ftp_settings", "done");
	    	}
		}
		
		if(emailSettings)
		{
			String[] emailConfigSettings = context.getResources().getStringArray(R.array.email_settings);
			// The recipient is stored under "email_to_address", a different key from
			// RECIPIENTS_EMAIL_FIELD, so getMailSettings does not load it.
			String emailToAddress = context.getResources().getString(R.string.email_to_address);
			// Same four-entry requirement as the FTP preset: host, port, sender id and password,
			// in that order.
			if(emailConfigSettings != null && emailConfigSettings.length >= 4)
	    	{
	    		editor.putString("email_host_name", emailConfigSettings[0]);
	    		editor.putString("email_host_port", emailConfigSettings[1]);
	    		editor.putString("self_email_id", emailConfigSettings[2]);
	    		editor.putString("self_email_pwd", emailConfigSettings[3]);    
	    		editor.putString("email_to_address", emailToAddress);
	    		editor.putString("email_settings", "done");
	    	}
		}
		
		// Written even when neither preset block ran, so it records only that this method has
		// completed.
		editor.putString("config_settings", "done");
		
		editor.commit();
    	
    	Log.i (Utility.TAG, "Config settings saved.");
	}
	
	/**
	 * Returns false rather than throwing when no answer can be obtained.
	 */
	public static boolean isNetworkAvailable(Context cxt) {
	    boolean retVal = false;
	    try {
	             ConnectivityManager cm = (ConnectivityManager) cxt 
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	              // With no active network, getActiveNetworkInfo returns null, and the resulting
	              // exception is swallowed by the empty catch, leaving retVal false.
	              retVal = cm.getActiveNetworkInfo().isAvailable();
	    } catch (Exception e) {
	   }    
	      return retVal;
	}
	
	public static boolean clearFtpFileList = false;
	
	/**
	 * Lazily creates a context for the package whose name comes from R.string.lms_package_name,
	 * then caches it for the rest of the process. It returns null while that package is not
	 * installed. Because a failed lookup leaves the cache null, each later call tries again.
	 */
	public static Context getLmsContext(Context context){
		if (lmsContext == null){
			try
			{
				String lmsPackageName = context.getString(R.string.lms_package_name);
				// CONTEXT_IGNORE_SECURITY lets the context be created without the platform's
				// security restrictions on loading that package's code.
				lmsContext = context.createPackageContext(lmsPackageName, Context.CONTEXT_IGNORE_SECURITY);
			}catch (PackageManager.NameNotFoundException e) {
				Log.d("QCP","NameNotFoundException");
			}
		}
		return lmsContext;
	}
	
	/**
	 * Adds only the zone's raw offset, with no daylight-saving adjustment. For a zone at UTC+5:30,
	 * 19,800,000 ms are added to the input.
	 */
	public static long utcToDefaultTimeZone(long utcTime) {
		TimeZone tz = TimeZone.getDefault();
		long timeoffset = (long)tz.getRawOffset();
		utcTime = utcTime +  timeoffset;
		return utcTime;		
	}
	
	
	/**
	 * Counts one more file against today's quota and returns whether it was allowed. On a new
	 * calendar day, the day's timestamp is reset and the count is set to 1. On the same day, the
	 * count rises only while it is below MAX_FILES_IN_A_DAY, so at 50 this returns false and
	 * writes nothing.
	 */
	public static boolean updateFileCount(SharedPreferences sharedPrefs) {
		
		long lastWorkingTime =  sharedPrefs.getLong("last_date_working", 0); //0 argument gives group of year 1970.
        
        boolean newDate = false;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(lastWorkingTime);
        
        Calendar calToday = Calendar.getInstance();
        
        // Compares year, then month, then day of month. A later value in the first field checked
        // marks a new day. For example, a stored 5 March checked on 6 March falls through to the
        // day test, where 6 > 5. A never-set timestamp of 0 lands in 1970, so the first call
        // always starts a new day.
        if (calToday.get(Calendar.YEAR) > cal1.get(Calendar.YEAR))
        	newDate = true;
        else if (calToday.get(Calendar.MONTH) > cal1.get(Calendar.MONTH))
        	newDate = true;
        else if (calToday.get(Calendar.DAY_OF_MONTH) > cal1.get(Calendar.DAY_OF_MONTH))
        	newDate = true;
		
		boolean updated = false;
		
		// Same-day path: the stored timestamp is left unchanged, so "last_date_working" keeps the
		// moment of the first counted file of that day.
		if (!newDate){ 	
			int fcount = sharedPrefs.getInt("file_count", 0);
			
			if (fcount < MAX_FILES_IN_A_DAY){
				
				SharedPreferences.Editor editor = sharedPrefs.edit();
				fcount++;
		    	editor.putInt("file_count", fcount);	    		
				
				editor.commit();
				updated = true;
			}	
		}else{
			// The count becomes 1 rather than 0 because this call itself is the day's first
			// counted file.
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putLong("last_date_working", System.currentTimeMillis());//current date
			editor.putInt("file_count", 1);
			editor.commit();
			updated = true;
			
		}
		
		return updated;
	}
	
	/**
	 * Read-only view of today's count using the same date test as updateFileCount. When a new day
	 * has begun, it reports 0 without resetting the stored value, and the reset happens on the
	 * next updateFileCount.
	 */
	public static int getFileCount(SharedPreferences sharedPrefs) {
		
		long lastWorkingTime =  sharedPrefs.getLong("last_date_working", 0); //0 argument gives group of year 1970.
        
		boolean newDate = false;
		
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(lastWorkingTime);
        
        Calendar calToday = Calendar.getInstance();
        
        if (calToday.get(Calendar.YEAR) > cal1.get(Calendar.YEAR))
        	newDate = true;
        else if (calToday.get(Calendar.MONTH) > cal1.get(Calendar.MONTH))
        	newDate = true;
        else if (calToday.get(Calendar.DAY_OF_MONTH) > cal1.get(Calendar.DAY_OF_MONTH))
        	newDate = true;
		
		int fcount = 0;
		
		if (newDate) fcount = 0;
		else fcount = sharedPrefs.getInt("file_count", 0);
		
		return fcount;
	}
	
	/**
	 * Gives back one unit of quota, never going below zero. Unlike the other two quota methods, it
	 * does not check the date, so it lowers whatever count is stored.
	 */
	public static void decreaseFileCount(SharedPreferences sharedPrefs) {
		int fcount = sharedPrefs.getInt("file_count", 0);
		if (fcount > 0){
			SharedPreferences.Editor editor = sharedPrefs.edit();
			fcount--;
	    	editor.putInt("file_count", fcount);
			editor.commit();
		}
	}

}
