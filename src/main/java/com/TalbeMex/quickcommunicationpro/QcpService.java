/*
 * Runs as a background service that records meeting events and statuses with a location, and
 * uploads queued files. onCreate restores settings and the last known location from
 * SharedPreferences, registers a receiver for the service's own broadcast actions, and starts a
 * repeating alarm. Each alarm broadcast runs uploadData, which posts meeting records to a server
 * and starts an UploadThread that sends stored drawings, recordings, JPEGs and photo PDFs by FTP,
 * email or both, then deletes each one from storage and from the DBAdapter tables once it is sent.
 * A refresh-providers broadcast starts a location search: requestUpdates picks GPS and then
 * network, delayed LOCATION_FIX messages on MyHandler run switchProviders to check for a fix or
 * flip provider, and retry alarms repeat this a limited number of times. The static flags are
 * shared with the upload thread, and onDestroy writes the location back and schedules a restart
 * unless STOP_SERVICE is set.
 */
package com.TalbeMex.quickcommunicationpro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.actionbar.MainActivity;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.scanpdf2mail.DBAdapter;
import com.TalbeMex.voice2mail.Mail;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Instance state is shared between the main thread, where QcpBroadcastReceiver callbacks run, the
 * HandlerThread behind mHandler, and UploadThread. Only the two volatile flags coordinate them.
 * Location listener callbacks arrive on the looper of whichever thread last requested updates.
 */
public class QcpService extends Service {

	public static final String TAG = "QcpService";
	/**
	 * Both alarm actions are scheduled by this service and come back to it through
	 * QcpBroadcastReceiver. ACTION_REFRESH_PROVIDERS and ACTION_SEND_MEETING_STATUS are registered
	 * for but are not sent from within this class.
	 */
	public static final String ACTION_UPLOAD_ALARM = "com.TalbeMex.LMS_QCP.upload";
	public static final String ACTION_RETRY_LOCATION = "com.TalbeMex.LMS_QCP.retrylocation";
	public static final String ACTION_REFRESH_PROVIDERS = "com.TalbeMex.LMS_QCP.refresh_providers";
	
	public static final String ACTION_SEND_MEETING_STATUS = "com.TalbeMex.LMS_QCP.send_meeting_status";
	/**
	 * Set true when UploadThread.run starts and false when it ends. uploadData reads it so that it
	 * does not start a second upload thread while one is still sending.
	 */
	public static volatile boolean UPLOAD_IN_PROGRESS = false;
	/**
	 * Set true when no stored files remain and cleared in onCreate. onDestroy reads it and skips
	 * the five-second restart when it is set. Nothing in this class stops the service on this
	 * flag; it only suppresses the restart.
	 */
	public static volatile boolean STOP_SERVICE = false;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean SERVICE_IS_RUNNING = false;

	public String lmsUserEmail;
	public String lmsUserPhone;
	/**
	 * mMeetingStatus, mMeetingComment and mMeetingStatusTime are filled by
	 * postMeetingStatusOnServer just before saveMeetingStatusIntoDB reads them. They must be set
	 * first, or the stored row would carry stale values.
	 */
	public boolean mMeetingStatus;
	public String mMeetingComment;
	public long mMeetingStatusTime;

	/**
	 * Restored from preferences in onCreate and overwritten with the current time on every
	 * refresh-providers broadcast. It is stored with the meeting event row.
	 */
	public long mMeetingEventTime;
	
	/**
	 * Rebuilt from preferences in onCreate, so it holds a value from then on. When nothing was
	 * saved, it has provider "none", coordinates 0/0 and time 0. The listener replaces it only
	 * with readings no older than two minutes.
	 */
	public Location lastLoc;
	/**
	 * Bound to the service's HandlerThread looper, so LOCATION_FIX and network-result messages are
	 * handled off the main thread.
	 */
	public MyHandler mHandler;
	private boolean ftpFeatureAvailable;
	private boolean emailFeatureAvailable;
	/**
	 * Scratch arrays that getFilesList and getFilesListImages refill before each send pass.
	 * sendFTP and sendEmail iterate mFilesListPath right after each refill, so the query call must
	 * stay directly before its loop. If the query throws SQLiteException, the arrays keep whatever
	 * they held before.
	 */
	private String mFilesListName[];
	private String mFilesListPath[];
	/**
	 * Opened and closed around each use rather than held open for the service's lifetime.
	 */
	private DBAdapter mDbAdapter;
	/**
	 * The repeating upload alarm; onDestroy cancels it together with the location retry alarm.
	 */
	private PendingIntent mPendingIntentAlarm;
	private AlarmManager mAlarmManager;
	private QcpLocationListener mLocationListener;
	private LocationManager mLocationManager;
	private MailSettings mMailSettings;
	private QcpBroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;
	private SharedPreferences mSharedPrefs;
	/**
	 * Both timestamps come from System.currentTimeMillis. The request time is reset whenever
	 * updates are requested, and the received time whenever a fresh reading is accepted.
	 * switchProviders treats received time minus request time of zero or more as a fix.
	 */
	private long mLocationRequestTime;
	private long mLocationReceivedTime;
	/**
	 * Uses request code 0, the same as the upload alarm, but a different action, so the two
	 * PendingIntents stay distinct.
	 */
	private PendingIntent mPendingIntentLocationRetry;
	/**
	 * The provider of the most recent update request, or null before any request. switchProviders
	 * flips between GPS and network based on it.
	 */
	private String currentProvider;
	/**
	 * True while a retry-alarm cycle is pending. refreshProviders ignores non-retry calls while it
	 * is set. It is cleared when a fix is found or when the retry limit is exceeded.
	 */
	private boolean mLocationRetrying;
	/**
	 * Incremented on each ACTION_RETRY_LOCATION and reset only when scheduleLocationRetryAlarm
	 * finds it above MAX_LOCATION_RETRY.
	 */
	private int mLocationRetryCount;
	public String mMeetingId;
	public boolean mMeetingStarted;
	/**
	 * 1 when the current meeting event carries a usable location, 0 otherwise.
	 * saveMeetingEventIntoDB copies lastLoc's coordinates only when it is 1. onDestroy persists
	 * it.
	 */
	private int mRecordStatus;
	/**
	 * The code written with each meeting event. The listener sets 1 for a GPS reading and 2 for
	 * any other provider. requestUpdates sets 3 when no provider is enabled. switchProviders sets
	 * 4 when the other provider is disabled and 5 after switching to network.
	 */
	public int mLocationSource;
	/**
	 * Counted up by every LOCATION_FIX message and reset in refreshProviders and whenever
	 * switching gives up.
	 */
	private int mSwitchCount; // used to switch among different providers
	/**
	 * How many of GPS and network were enabled at the last refreshProviders, from 0 to 2. It
	 * bounds how many LOCATION_FIX messages may switch providers.
	 */
	private int mProvidersEnabled;
	/**
	 * scheduleLocationRetryAlarm gives up once mLocationRetryCount exceeds this. With a limit of
	 * 3, the fourth retry alarm is the last to search again.
	 */
	private static final int MAX_LOCATION_RETRY = 3;

	private static final int LOCATION_RCVD = 1;
	/**
	 * Shares MyHandler's switch with Utility.NETWORK_ERROR and Utility.CONNECT_SUCCESS, so its
	 * value must differ from both; the compiler rejects duplicate case labels.
	 */
	private static final int LOCATION_FIX = 2;
	private static final int LOCATION_LISTENER_INTERVAL = 2;
	/**
	 * Multiplied by 1000 at each send, which gives a 20000 ms wait between fix checks.
	 */
	private static final int MAX_FIX_SECONDS = 20; // seconds to wait for a fix before switching providers
	/**
	 * 5 * 60 * 1000 = 300000 ms between upload alarms.
	 */
	public static final long ALARM_INTERVAL_MS = 5 * 60 * 1000; // 5min
	/**
	 * 60000 ms until a one-shot location retry alarm.
	 */
	public static final long ALARM_INTERVAL_LOCATION_RETRY_MS = 1 * 60 * 1000; // 1min
	/**
	 * The first upload alarm fires 10000 ms after scheduling.
	 */
	public static final long ALARM_TRIGGER_MS = 10 * 1000; // 10sec
	/**
	 * Static and chosen in uploadData just before an UploadThread starts; run reads it. When
	 * neither feature flag is enabled, it keeps its previous value, which starts as
	 * "feature_both".
	 */
	private static String apkFeature = "feature_both";

	private Thread mUploadThread;
	
	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "service started..");
		// Receiver callbacks run on the main thread and open the database there. On API levels
		// above GINGERBREAD this policy lets disk and network work on that thread run without
		// StrictMode penalties.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		SERVICE_IS_RUNNING = true;
		STOP_SERVICE = false;
		mLocationRetrying = false;
		mMailSettings = new MailSettings();
		mSharedPrefs = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		// Copies the stored mail and FTP settings into mMailSettings. UploadThread reloads them
		// before each run.
		Utility.getMailSettings(mMailSettings, mSharedPrefs);
		
		lmsUserEmail = mSharedPrefs.getString("user_mail_id", "");
		lmsUserPhone = mSharedPrefs.getString("lms_user_phone", "");
				
		// check for hardcoded settings
		if (mMailSettings.recepEmailId.equals("") && mSharedPrefs.getBoolean("email_settings_hardcoded", false)) {
			boolean panicSupported = Boolean.parseBoolean(getString(R.string.panic_supported_qcp));
			String recepEmailId;
			if (panicSupported) {
				recepEmailId = mSharedPrefs.getString("lms_panic_email", "");
			} else {
				recepEmailId = mSharedPrefs.getString("email_to_address", "");
			}
			if (!recepEmailId.equals("")) {
				mMailSettings.recepEmailId = recepEmailId;				
				Utility.setMailSettings(mMailSettings, mSharedPrefs);
			} else {
				Log.d(TAG, "Email settings are hardcoded but EmailTo address not found! Email sending will not work!!");
			}
		}		
		
		// Read only here. uploadData uses them to pick apkFeature, so a change takes effect after
		// the service is recreated.
		ftpFeatureAvailable = mSharedPrefs.getBoolean("ftp_feature_enabled", false);
		emailFeatureAvailable = mSharedPrefs.getBoolean("email_feature_enabled", false);

		mBroadcastReceiver = new QcpBroadcastReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_UPLOAD_ALARM);
		mIntentFilter.addAction(ACTION_REFRESH_PROVIDERS);
		mIntentFilter.addAction(ACTION_SEND_MEETING_STATUS);
		mIntentFilter.addAction(ACTION_RETRY_LOCATION);
		// Registered before the first upload alarm can fire ten seconds later, and unregistered in
		// onDestroy.
		this.registerReceiver(mBroadcastReceiver, mIntentFilter);
		mDbAdapter = new DBAdapter(getApplicationContext());

		// The first upload broadcast arrives in 10 s and then every 5 min. Receiver callbacks run
		// only after onCreate returns, so the fields set below are in place by then.
		scheduleUploadAlarm();

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new QcpLocationListener();

		HandlerThread serviceHandlerThread = new HandlerThread("QcpService");
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		serviceHandlerThread.start();

		mHandler = new MyHandler(serviceHandlerThread.getLooper());

		// Restores the meeting state that other code keeps in preferences; "-1" marks a missing
		// order id.
		mMeetingId = mSharedPrefs.getString("order_id", "-1");
		mMeetingStarted = mSharedPrefs.getBoolean("meeting_started", false);
		mMeetingEventTime = mSharedPrefs.getLong("meeting_event_time", 0);
		mRecordStatus = mSharedPrefs.getInt("meeting_record_status", 0);
		mLocationSource = mSharedPrefs.getInt("meeting_location_source", 0);
		String locProvider = mSharedPrefs.getString("meeting_location_provider", "none");
		// Coordinates are stored as strings. The default "0d" parses to 0.0 because
		// Double.parseDouble accepts a trailing type suffix.
		double lati = Double.parseDouble(mSharedPrefs.getString("meeting_lat", "0d"));
		double longi = Double.parseDouble(mSharedPrefs.getString("meeting_longi", "0d"));
		long locDatetime = mSharedPrefs.getLong("meeting_location_datetime", 0);
		lastLoc = new Location(locProvider);
		lastLoc.setLatitude(lati);
		lastLoc.setLongitude(longi);
		// A time of 0 when nothing was saved makes the first refresh-providers broadcast treat
		// this location as old and request a new one.
		lastLoc.setTime(locDatetime);
		lastLoc.setProvider(locProvider);
		
		// Re-issues the ongoing notification when a meeting is still marked started after the
		// service is recreated.
		boolean meetingGoingOn = mSharedPrefs.getBoolean("meeting_started", false);
		if (meetingGoingOn) {
			buildAndIssueNotification();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "service destroyed.");
		SERVICE_IS_RUNNING = false;
		if (mAlarmManager != null) {
			mAlarmManager.cancel(mPendingIntentAlarm);
			mAlarmManager.cancel(mPendingIntentLocationRetry);
		}
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);			
		}
		
		// Unless STOP_SERVICE was set after the uploads ran out, a Timer starts the service again
		// 5 s later.
		if (!STOP_SERVICE) {
			// schedule a timer to restart this service again after 5 sec			
			scheduleTimerToRestartService(5);
		}
		
		// Writes the same keys that onCreate reads back. Coordinates go through Double.toString,
		// so parseDouble restores them exactly. commit writes synchronously before the process may
		// be torn down. The meeting started flag and event time are not written here.
		if (lastLoc != null) {
			
			// update into SharedPrefs while killing the service
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putInt("meeting_record_status", mRecordStatus);
			editor.putString("meeting_lat",Double.toString(lastLoc.getLatitude()));
			editor.putString("meeting_longi",Double.toString(lastLoc.getLongitude()));
			
			editor.putString("meeting_location_provider", lastLoc.getProvider());
			editor.putInt("meeting_location_source", mLocationSource);
			editor.putLong("meeting_location_datetime", lastLoc.getTime());
			editor.commit();
		}		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients get the running service instance through QcpServiceBinder.getService.
		return mServiceBinder;
	}

	private final QcpServiceBinder mServiceBinder = new QcpServiceBinder();

	class QcpServiceBinder extends Binder {

		public QcpService getService() {
			return QcpService.this;
		}
	}

	/**
	 * Returns true when any row exists among plain files, "Jpeg" images or "Pdf" images. Each
	 * later query runs only if the earlier count was zero; fileCount starts at 0, so the first
	 * query always runs. A SQLiteException gives false, and the finally block closes every opened
	 * cursor and the adapter.
	 */
	public boolean isDataAvailable() {
		boolean dataAvailable = false;
		Cursor cursorFiles = null;
		Cursor cursorImage = null;
		Cursor cursorPDF = null;
		try {
			mDbAdapter.open();
			int fileCount = 0;
			if (fileCount < 1) {
				cursorFiles = mDbAdapter.getFiles();
				fileCount = cursorFiles.getCount();
			}
			if (fileCount < 1) {
				cursorImage = mDbAdapter.getAllImagesName("Jpeg");
				fileCount = cursorImage.getCount();
			}
			if (fileCount < 1) {
				cursorPDF = mDbAdapter.getAllImagesName("Pdf");
				fileCount = cursorPDF.getCount();
			}
			if (fileCount > 0) {
				dataAvailable = true;
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			if (cursorFiles != null) {
				cursorFiles.close();
			}
			if (cursorImage != null) {
				cursorImage.close();
			}
			if (cursorPDF != null) {
				cursorPDF.close();
			}
			if (mDbAdapter != null) {
				mDbAdapter.close();
			}
		}
		return dataAvailable;
	}
	
	/**
	 * Counts rows only when the lms_authentication resource parses as true; Boolean.parseBoolean
	 * gives false for any other text. Meeting events are checked first and statuses only if there
	 * are no events. A SQLiteException gives false.
	 */
	public boolean isMeetingDataAvailable() {
		boolean dataAvailable = false;
		
		boolean lmsEnabled = Boolean.parseBoolean(getString(R.string.lms_authentication));
		if (lmsEnabled) {
			Cursor cursorMeetingEvent = null;
			Cursor cursorMeetingStatus = null;
			try {
				mDbAdapter.open();
				int totalDataCount = 0;
				cursorMeetingEvent = mDbAdapter.getMeetingEvents();
				totalDataCount = cursorMeetingEvent.getCount();
				if (totalDataCount < 1) {
					cursorMeetingStatus = mDbAdapter.getMeetingStatus();
					totalDataCount = cursorMeetingStatus.getCount();
				}
				
				if (totalDataCount > 0) {
					dataAvailable = true;
				}
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			} finally {
				if (cursorMeetingEvent != null) {
					cursorMeetingEvent.close();
				}
				if (cursorMeetingStatus != null) {
					cursorMeetingStatus.close();
				}
				if (mDbAdapter != null) {
					mDbAdapter.close();
				}
			}
		}
		
		return dataAvailable;
	}

	/**
	 * Any exception, including the NullPointerException thrown when there is no active network,
	 * yields false.
	 */
	public boolean isNetworkAvailable() {
		boolean isNetworkAvailable = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			isNetworkAvailable = cm.getActiveNetworkInfo().isAvailable();
		} catch (Exception ex) {
		}
		return isNetworkAvailable;
	}

	/**
	 * uploadData calls this only after isNetworkAvailable returned true.
	 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo().getType();
	}

	/**
	 * Runs on the main thread for every upload alarm. Meeting events and statuses are posted
	 * first, each with its own getServerUrl call, so they may go to different servers. File
	 * sending is skipped while an UploadThread runs, and when no files remain STOP_SERVICE is set.
	 */
	private void uploadData() {
		boolean network = isNetworkAvailable();
		Log.d(TAG, "data upload in progress "+UPLOAD_IN_PROGRESS);
		Log.d(TAG, "Network Available : " + network);
		boolean dataAvailable = isMeetingDataAvailable();
		Log.d(TAG, "Data Available : " + dataAvailable);
		
		if (dataAvailable && network) {
			PostDataHandler postDataHandler = new PostDataHandler(getApplicationContext());
			postDataHandler.packetizeAndPostMeetingEvents(getServerUrl());
			
			PostStatusDataHandler postStatusDataHandler = new PostStatusDataHandler(getApplicationContext());
			postStatusDataHandler.packetizeAndPostMeetingStatus(getServerUrl());
		}
		
		
		if (!UPLOAD_IN_PROGRESS) {
			dataAvailable = isDataAvailable();
			Log.d(TAG, "Files Available : " + dataAvailable);
			if (dataAvailable) {
				if (network) {
					boolean canUpload = false;
					// Uploads on any network when media_upload_with_both is set, otherwise only
					// over Wi-Fi. For example, with the preference false on a mobile connection,
					// nothing is started until a later alarm finds Wi-Fi.
					if (getMediaUploadPreference()) {
						canUpload = true;
					} else {
						if (getNetworkType() == ConnectivityManager.TYPE_WIFI) {
							canUpload = true;
						}
					}
					if (canUpload)
					{
						// For example, FTP enabled and email disabled gives "feature_ftp", and
						// both enabled gives "feature_both".
						if (ftpFeatureAvailable && !emailFeatureAvailable) {
							apkFeature = "feature_ftp";
						} else if (emailFeatureAvailable && !ftpFeatureAvailable) {
							apkFeature = "feature_email";
						} else if (emailFeatureAvailable && ftpFeatureAvailable) {
							apkFeature = "feature_both";
						}

						Log.i(TAG, "apk feature : " + apkFeature);
						try {
							// A fresh UploadThread is created each time because a Thread can be
							// started only once.
							new UploadThread().start();
						} catch (IllegalThreadStateException ex){
							Log.d(TAG, "Unable to start thread! IllegalStateException occured");
							ex.printStackTrace();
						}
					}
				}
			} else {
				STOP_SERVICE = true;
			}
		}
	}

	private boolean getMediaUploadPreference() {
		return mSharedPrefs.getBoolean("media_upload_with_both", false);
	}

	/**
	 * Sends stored files off the main thread. When both features are on, FTP runs before email.
	 */
	private class UploadThread extends Thread {

		@Override
		public void run() {
			Log.v(TAG, "upload thread started.");
			
			UPLOAD_IN_PROGRESS = true;
			// The settings screens may have changed them since onCreate.
			Utility.getMailSettings(mMailSettings, mSharedPrefs);
			
			// Any other apkFeature value sends nothing.
			if (apkFeature.equals("feature_email")) {
				sendEmail();
			}

			else if (apkFeature.equals("feature_ftp")) {
				sendFTP();
			}

			else if (apkFeature.equals("feature_both")) {
				sendFTP();
				sendEmail();
			}

			// stop service if there is no data in database

			if (isDataAvailable() == false) {
				Log.d(TAG, "No more file to send! Stop the service..");
				STOP_SERVICE = true;
			}

			// sendFTP and sendEmail catch Exception themselves, so a failed send still reaches
			// this reset.
			UPLOAD_IN_PROGRESS = false;
			Log.v(TAG, "upload thread finished.");
		}
	}
	
	// schedule alarms for every 5 min to trigger the upload
	private void scheduleUploadAlarm() {
		
		// ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes do not shift the
		// schedule, and the alarm wakes the device.
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		}
		// schedule for alarm trigger of 10sec in future

		long triggerAtMillis = SystemClock.elapsedRealtime() + ALARM_TRIGGER_MS;
		// Request code 0, the same action and FLAG_UPDATE_CURRENT give back the same
		// PendingIntent, so calling this again replaces the repeating alarm rather than adding
		// another. The intent names no component and reaches the dynamically registered receiver.
		mPendingIntentAlarm = PendingIntent.getBroadcast(this, 0, new Intent(
				ACTION_UPLOAD_ALARM), PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtMillis, ALARM_INTERVAL_MS, mPendingIntentAlarm);
	}
	
	/**
	 * Starts or continues a one-shot retry cycle. With MAX_LOCATION_RETRY 3, the count goes
	 * 0→1→2→3→4 over four retry alarms. The call that sees 4 writes record status 1 through the
	 * single-argument update, stops location updates, clears the retrying flag and resets the
	 * count instead of scheduling.
	 */
	private void scheduleLocationRetryAlarm() {
		Log.d(TAG, "scheduleLocationRetry.." + mLocationRetryCount);
		if (!mLocationRetrying) {
			mLocationRetrying = true;
		} else {
			Log.d(TAG, "retry is already going");
		}
		if (mLocationRetryCount > MAX_LOCATION_RETRY) {
			Log.d(TAG, "retry cont reached to MAX, remove further updates and return.");
			int recordStatus = 1;
			updateMeetingEventIntoDB(recordStatus);
			mLocationRetryCount = 0;
			mLocationManager.removeUpdates(mLocationListener);
			mLocationRetrying = false;
			return;
		}
		if (mAlarmManager == null) {
			mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		}
		
		// schedule for alarm trigger of 1min in future
		long triggerAtMillis = SystemClock.elapsedRealtime() + ALARM_INTERVAL_LOCATION_RETRY_MS;
		// The same request code and action with FLAG_UPDATE_CURRENT means set() replaces any
		// pending retry alarm rather than stacking another.
		mPendingIntentLocationRetry = PendingIntent.getBroadcast(this, 0, new Intent(
				ACTION_RETRY_LOCATION), PendingIntent.FLAG_UPDATE_CURRENT);
		
		mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, mPendingIntentLocationRetry);
	}

	/**
	 * Creates a new Timer for each call. seconds * 1000 turns 5 into 5000 ms before startService
	 * runs on the Timer's thread.
	 */
	private void scheduleTimerToRestartService(int seconds) {
		Timer timer = new Timer();
		TimerTask restartTask = new TimerTask() {
			@Override
			public void run() {
				Log.i(TAG, "service restart timer...");
				startService(new Intent(QcpService.this, QcpService.class));
			}
		};
		timer.schedule(restartTask, seconds * 1000);
	}

	// ACTION_UPLOAD_ALARM is invoked by service itself.
	class QcpBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if (action.equals(ACTION_UPLOAD_ALARM)) {
				Log.d(TAG, "trigger upload.");
				uploadData();				
			}
			
			// Reloads the meeting id and started flag and stamps the event with the current time.
			// It then decides whether a fresh location is needed before the event row is inserted.
			if (action.equals(ACTION_REFRESH_PROVIDERS)) {
				mMeetingId = mSharedPrefs.getString("order_id", "-1");
				mMeetingStarted = mSharedPrefs.getBoolean("meeting_started", false);
				mMeetingEventTime = System.currentTimeMillis();
				
				boolean reqLocationUpdate = false;
				// check lastLoc if areadyObtained near by meeting started time
				if (lastLoc != null) {
										
					long locRcvdTime = lastLoc.getTime();					
					long currentTime = System.currentTimeMillis();
					// A reading older than 120000 ms gives status 0 and a new request unless a
					// retry cycle is already pending. A fresh network reading while GPS is enabled
					// also gives status 0 and a new request, to try GPS. Any other fresh reading
					// gives status 1. A reading time in the future is only logged, leaving the
					// status unchanged with no request. For example, lastLoc time 0 after a fresh
					// start makes diffTime equal the current epoch millis, far above the limit.
					if (locRcvdTime <= currentTime) {
						long diffTime = currentTime - locRcvdTime;
						if (diffTime > 120 * 1000) {
							mRecordStatus = 0;
							Log.d(TAG, "Last Loc is old");
							if (!mLocationRetrying) {
								reqLocationUpdate = true;
							}							
						} else {
							// if using network loc now, still check whether gps is now working
							if (LocationManager.NETWORK_PROVIDER.equals(currentProvider)) {
								if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
									Log.d(TAG, "Last Loc is from network, gps is enabled so trying from GPS");
									mRecordStatus = 0;
									reqLocationUpdate = true;
								} else {
									Log.d(TAG, "Last Loc is fresh");
									mRecordStatus = 1;
								}	
							} else {
								Log.d(TAG, "Last Loc is fresh");
								mRecordStatus = 1;
							}
						}
					} else {
						Log.e(TAG, "Wopp! lastLoc time is less than current!!");
					}					
				} else {
					// lastLoc not available at all
					mRecordStatus = 0;
					reqLocationUpdate = true;
				}
				// The event row is inserted before any location request, with zero coordinates
				// when the status is 0. A fix found later is written through
				// updateMeetingEventIntoDB rather than a new insert.
				saveMeetingEventIntoDB();
				if (reqLocationUpdate) {
					// check for best loc provider
					boolean retry = false;
					// Passing false makes refreshProviders do nothing while a retry cycle is
					// already pending.
					refreshProviders(retry);
				}
			}
			
			if (action.equals(ACTION_SEND_MEETING_STATUS)) {
				mMeetingId = mSharedPrefs.getString("order_id", "-1");
				// Reads the comment and success flag from preferences and stores them as a status
				// row in the database.
				postMeetingStatusOnServer();
			}
			
			if (action.equals(ACTION_RETRY_LOCATION)) {
				Log.d(TAG, "ACTION_RETRY_LOCATION rcvd");
				// The count is incremented before the refresh, and retry=true bypasses
				// refreshProviders' already-retrying guard.
				mLocationRetryCount++;
				boolean retry = true;
				refreshProviders(retry);
			}
		}
	}
		
	
	
	/**
	 * Runs on the service's HandlerThread, so its Toasts and database writes use that looper.
	 */
	public class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOCATION_FIX:
			{
				Log.d(TAG, "LOCATION_FIX message obtained");
				// Each delayed LOCATION_FIX message counts one check. With one provider, only the
				// first check may switch. With two, checks 1 and 2 may switch, and check 3 gives
				// up. For example, with both enabled: GPS is requested at 0 s, switched at 20 s,
				// switched back at 40 s, and at 60 s a retry alarm is scheduled. A fix found by
				// switchProviders posts no further message, which ends the chain.
				mSwitchCount++;
				if (mProvidersEnabled == 1 & mSwitchCount == 1) {
					// only one provider is enabled, so switch only once
					switchProviders();
				} else {
					if ((mProvidersEnabled == 2) & (mSwitchCount <= 2)) {
						// both providers are enabled, so switch twice
						switchProviders();
					} else {
						// no more switching possible, retry later
						mSwitchCount = 0;
						// Giving up resets the count, marks the event as having no location and
						// hands over to the one-minute retry alarm.
						mRecordStatus = 0;
						scheduleLocationRetryAlarm();
						return;
					}
				}
				break;
			}
			
			case Utility.NETWORK_ERROR: {					
				// Only arg1 2 is handled: the status is stored in the database for later upload,
				// the status button preference is turned back on and a Toast is shown. Other arg1
				// values, such as the 1 sent by postCurrentMeetingOnServer, are ignored.
				switch (msg.arg1) {
					case 2: {
							Log.d(TAG, "status send error!");								
							saveMeetingStatusIntoDB();
							SharedPreferences.Editor editor = mSharedPrefs.edit();
							editor.putBoolean("meeting_status_button_enable", true);
							editor.commit();
							
							Toast.makeText(getApplicationContext(), "Message saved successfully.", Toast.LENGTH_SHORT).show();
							break;
						}
				}				
				break;
			}

			case Utility.CONNECT_SUCCESS: {
				Log.d(TAG, "data posted successfully!");							
				// On success for arg1 2, only the button preference is restored and a Toast is
				// shown; nothing is stored.
				switch (msg.arg1) {
					case 2: {
							Log.d(TAG, "status send success!");											
							SharedPreferences.Editor editor = mSharedPrefs.edit();
							editor.putBoolean("meeting_status_button_enable", true);
							editor.commit();
							
							Toast.makeText(getApplicationContext(), "Message sent successfully.", Toast.LENGTH_SHORT).show();
							break;
						}
				}
				break;
			}

			default:
				break;
			}

		}
	}
	
	/**
	 * Decides whether a fix arrived since the last request and, if not, flips to the other
	 * provider. It runs from LOCATION_FIX messages on the handler thread. When it switches, it
	 * posts the next check; when the other provider is disabled or no provider is known, it
	 * schedules a retry alarm instead, which ends the message chain.
	 */
	private void switchProviders() {
		
		//check if the location is fix or not
		boolean retry = false;
		String logMessage = "switchProviders().. ";
		if (lastLoc == null) {
			logMessage += "Not a fix, lastLoc is null. ";
			String newProvider;
			if (currentProvider != null && (currentProvider.length() != 0)) {
				if (currentProvider.equals(LocationManager.GPS_PROVIDER)) {
					newProvider = LocationManager.NETWORK_PROVIDER;
				} else {
					newProvider = LocationManager.GPS_PROVIDER;
				}
				

				// The old registration is removed first, so only the new provider feeds the
				// listener. Zero minimum time and distance ask for every update.
				if (mLocationManager.isProviderEnabled(newProvider)) {
					mLocationManager.removeUpdates(mLocationListener);
					mLocationManager.requestLocationUpdates(newProvider, 0, 0, mLocationListener);
					
					mLocationRequestTime = System.currentTimeMillis();
					// The current provider may be network or gps
					currentProvider = newProvider;
					retry = true;
					logMessage += "Switched to "+ newProvider;
					if (newProvider.equals(LocationManager.NETWORK_PROVIDER)) {				
						// Only this branch, the one taken without a lastLoc, records source 5 on a
						// switch to network.
						mLocationSource = 5;
					}
					
				} else {
					logMessage += "\n" + newProvider + " is not enabled. Stick to "+ currentProvider;
					logMessage +="\n also schedule the retry manager";
					
					// Records source 4 when the other provider is disabled and leaves further
					// attempts to the retry alarm.
					mLocationSource = 4;
					scheduleLocationRetryAlarm();
				}
			} else {
				logMessage += "\ncurrentProvider is either null or empty! switching failed";
				scheduleLocationRetryAlarm();
			}			
			Log.d(TAG, logMessage);
			
		} else {
			// first check if location is fixed or not.
			long diff = mLocationReceivedTime - mLocationRequestTime;
			if (diff < 0) {
				logMessage += "Not a fix. Location not rcvd after request made. ";
				String newProvider;
				if (currentProvider != null && (currentProvider.length() != 0)) {
					if (currentProvider.equals(LocationManager.GPS_PROVIDER)) {
						newProvider = LocationManager.NETWORK_PROVIDER;
					} else {
						newProvider = LocationManager.GPS_PROVIDER;
					}
					
					if (mLocationManager.isProviderEnabled(newProvider)) {
						mLocationManager.removeUpdates(mLocationListener);
						mLocationManager.requestLocationUpdates(newProvider, 0, 0, mLocationListener);
						// The current provider may be network or gps
						currentProvider = newProvider;
						mLocationRequestTime = System.currentTimeMillis();
						retry = true;
						logMessage += "Switched to "+ newProvider;
						
					} else {
						logMessage += newProvider + " is not enabled. Stick to "+ currentProvider;
						scheduleLocationRetryAlarm();
					}
				} else {
					logMessage += "currentProvider is either null or empty! switching failed";
					scheduleLocationRetryAlarm();
				}
			} else {
				// it is a fix: update the DB and remove further loc updates
				logMessage += "It's a fix. Time taken:" + diff + " milli seconds.";
				logMessage += "\nRemove furhter updates..";
				// On a fix, updates stop and the retry cycle ends. The event is updated with
				// lastLoc's coordinates and time, the current mLocationSource and record status 1.
				// mSwitchCount is left for the next refreshProviders to reset.
				mLocationManager.removeUpdates(mLocationListener);
				if (mLocationRetrying) {
					mLocationRetrying = false;
				}
				
				updateMeetingEventIntoDB(lastLoc.getLatitude(), lastLoc.getLongitude(),
						mLocationSource, lastLoc.getTime(), 1);
			}
			Log.d(TAG, logMessage);
		}
		
		// Every successful provider request is followed by another check 20000 ms later.
		if (retry) {
			// check for a fix again after MAX_FIX_SECONDS
			Message msg = mHandler.obtainMessage(LOCATION_FIX);
			mHandler.sendMessageDelayed(msg, MAX_FIX_SECONDS*1000);
		}
	}
	
	/**
	 * Prefers GPS and falls back to network. Each request resets the request time and
	 * currentProvider and posts a LOCATION_FIX check 20 s later. requestLocationUpdates binds the
	 * listener to the calling thread's looper, so callbacks land on the main thread when the
	 * receiver calls this.
	 */
	private void requestUpdates() {
		String providerName = LocationManager.GPS_PROVIDER;
		boolean retry = false;
		if (mLocationManager.isProviderEnabled(providerName)) {
			Log.d(TAG, "gps is enabled, requesting from GPS.");
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager.requestLocationUpdates(providerName,
							0, 0, mLocationListener);
			mLocationRequestTime = System.currentTimeMillis();
			currentProvider = providerName;
			
			retry = true;
			
		} else {
			providerName = LocationManager.NETWORK_PROVIDER;
			if (mLocationManager.isProviderEnabled(providerName)) {
				Log.d(TAG, "network is enabled, requesting from NETWORK.");
				mLocationManager.removeUpdates(mLocationListener);
				mLocationManager.requestLocationUpdates(providerName,
						0, 0, mLocationListener);
				mLocationRequestTime = System.currentTimeMillis();
				currentProvider = providerName;
				retry = true;
				
			} else {
				Log.d(TAG, "Providers are not enabled.");
				// both the providers are not enabled
				mLocationSource = 3;
				mLocationManager.removeUpdates(mLocationListener);
				scheduleLocationRetryAlarm();
			}
		}
		
		if (retry) {
			// check for a fix again after MAX_FIX_SECONDS
			Message msg = mHandler.obtainMessage(LOCATION_FIX);
			mHandler.sendMessageDelayed(msg, MAX_FIX_SECONDS*1000);
		}
	}
	
	/**
	 * Skips a fresh search while a retry cycle is pending, unless the call comes from the retry
	 * alarm itself. Otherwise it resets mSwitchCount, counts the enabled providers and requests
	 * updates. For example, GPS on and network off gives 1, so MyHandler allows one switch.
	 */
	private void refreshProviders(boolean retrying) {
		Log.d(TAG, "refreshProviders() retrying is "+ mLocationRetrying);
		if (mLocationRetrying && !retrying) {
			Log.d(TAG, "already retrying...");
		} else {
			mSwitchCount = 0;
			// check for gps and then network
			boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if ( gpsEnabled && networkEnabled) {
				mProvidersEnabled = 2;
				// both are there
			} else if ( !gpsEnabled && !networkEnabled) {
				mProvidersEnabled = 0;
				// both are gone
			} else {
				mProvidersEnabled = 1;
				// only one is there
			}				
			requestUpdates();
		}		
	}
	
	// implements the LocationListner interface
	public class QcpLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			Log.d(TAG, "onLocationChanged()");
			String longitude = String.valueOf(location.getLongitude());
			String latitude = String.valueOf(location.getLatitude());

			if (location != null) {
				Log.d(TAG, location.getProvider() + " " + latitude + " , " + longitude);
				Log.d(TAG, "Accuracy: " + location.getAccuracy());
				
				long currentTime = System.currentTimeMillis();
				long locRcvdTime = location.getTime();
				// Readings whose own timestamp is more than 120000 ms behind the current time are
				// rejected. For example, a cached reading stamped three minutes ago leaves
				// mLocationReceivedTime unchanged, so switchProviders sees no fix.
				if (currentTime - locRcvdTime > 2*60*1000) {
					Log.d(TAG, "Old location, reject it!");
				} else {
					// The receipt is stamped with the current time, not the reading's time, so
					// that switchProviders can compare it with mLocationRequestTime on the same
					// clock.
					mLocationReceivedTime = System.currentTimeMillis();
					lastLoc = location;	
					mLocationSource = lastLoc.getProvider().equals(LocationManager.GPS_PROVIDER)? 1:2;
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i(TAG, provider + " disabled");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.i(TAG, provider + " enabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Only OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE are logged; other status codes are
			// ignored.
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				Log.i(TAG, provider + " OUT_OF_SERVICE");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i(TAG, provider + " TEMPORARILY_UNAVAILABLE");
				break;
			}
		}
	}
	
	/**
	 * With a network, it hands the server URL to PostDataThread.execute. Without one, it posts
	 * NETWORK_ERROR with arg1 1, which MyHandler's switch does not act on.
	 */
	private void postCurrentMeetingOnServer() {
		String serverUrl = getServerUrl();
		if (Utility.isNetworkAvailable(getApplicationContext())) {
			// Send the data from here
			PostDataThread postDataThread =  new PostDataThread(this);
			postDataThread .execute(serverUrl);
		} else {
			Log.d(TAG, "No network available!!");
			Message msg = mHandler.obtainMessage(Utility.NETWORK_ERROR);
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Fields are set before saveMeetingStatusIntoDB reads them. The preferences are then reset to
	 * their defaults, success true and an empty comment, so the next status starts from those
	 * values.
	 */
	private void postMeetingStatusOnServer() {
		mMeetingComment = mSharedPrefs.getString("meeting_comment", "");
		mMeetingStatus = mSharedPrefs.getBoolean("meeting_success", true);
		mMeetingStatusTime = System.currentTimeMillis();
		
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putBoolean("meeting_success", true);
		editor.putString("meeting_comment", "");
		editor.commit();
		
		saveMeetingStatusIntoDB();
	}
	
	/**
	 * The boolean is stored as 0 or 1. Coordinates and location time come from lastLoc only when
	 * mRecordStatus is 1; otherwise zeros are stored. The code treats an insert result of -1 as
	 * failure. When a successful insert records a meeting end, order_id is cleared to an empty
	 * string. A SQLiteException is only logged.
	 */
	private void saveMeetingEventIntoDB() {
		Log.d(TAG, "saveMeetingEventIntoDB");
		try {
			mDbAdapter.open();
			int meetingStarted = 0;
			if (mMeetingStarted) {
				meetingStarted = 1;
			}
			
			double locLatitude = 0.0;
			double locLongitude = 0.0;
			long locTime = 0;
			
			if (mRecordStatus == 1) {
				locLatitude = lastLoc.getLatitude();
				locLongitude = lastLoc.getLongitude();
				locTime = lastLoc.getTime();
			}
			long index = mDbAdapter.insertMeeting(mMeetingId, meetingStarted, mMeetingEventTime,
					locLatitude, locLongitude, mLocationSource, locTime, mRecordStatus);
			if(index == -1)
				Log.d(TAG, "insert meeting record failed!!!!!!");
			else {
				if (!mMeetingStarted) {
					// meeting ended, clear the order_id
					Log.d(TAG, "MEETING ID " + mMeetingId);
					SharedPreferences.Editor editor = mSharedPrefs.edit();
					editor.putString("order_id", "");
					editor.commit();
				}
			}
			mDbAdapter.close();
		} catch (SQLiteException ex) {
			Log.e(TAG, "Error while inserting record into tblMeetingEvent "	+ ex.getMessage());
		}
	}
	
	/**
	 * Writes the given coordinates, source, time and status through DBAdapter.updateMeetingEvents;
	 * which rows change is decided there.
	 */
	private void updateMeetingEventIntoDB(double locLatitude, double locLongitude,
			int locationSource, long locTime, int recordStatus) {
		Log.d(TAG, "updateMeetingEventIntoDB");
		try {
			mDbAdapter.open();
			mDbAdapter.updateMeetingEvents(locLatitude, locLongitude, locationSource,
					locTime, recordStatus);			
			mDbAdapter.close();
		} catch (SQLiteException ex) {
			Log.e(TAG, "Error while updating record into tblMeetingEvent "	+ ex.getMessage());
		}
	}
	
	/**
	 * Changes only the record status, through the single-argument DBAdapter.updateMeetingEvents.
	 */
	private void updateMeetingEventIntoDB(int recordStatus) {
		Log.d(TAG, "updateMeetingEventIntoDB");
		try {
			mDbAdapter.open();
			mDbAdapter.updateMeetingEvents(recordStatus);			
			mDbAdapter.close();
		} catch (SQLiteException ex) {
			Log.e(TAG, "Error while updating record into tblMeetingEvent "	+ ex.getMessage());
		}
	}
	
	/**
	 * Inserts the current status fields as a row. The "Note saved." Toast appears whenever no
	 * SQLiteException was thrown, even if the insert returned -1. It is called from both the main
	 * thread and the handler thread.
	 */
	private void saveMeetingStatusIntoDB() {
		try {
			mDbAdapter.open();
			
			int meetingSuccess = 0;
			if (mMeetingStatus) {
				meetingSuccess = 1;
			}
			
			long index = mDbAdapter.insertMeetingStatus(mMeetingId, meetingSuccess, mMeetingComment, mMeetingStatusTime);
			if(index == -1)
				Log.e(TAG, "insert meeting status failed!!!!!!");
			else
				Log.i(TAG, "insert meeting status success!");
			
			mDbAdapter.close();
			
			Toast.makeText(getApplicationContext(), "Note saved.", Toast.LENGTH_SHORT).show();
		} catch (SQLiteException ex) {
			Log.e(TAG, "Error while inserting meeting status record into tblMeetingStatus " + ex.getMessage());
		}

	}
	
	/**
	 * Adds the https scheme to a host from the lms_server_urls array and appends the post.aspx
	 * path. With more than one host, each call picks one at random; for three entries, nextInt(3)
	 * gives an index from 0 to 2. An empty array makes nextInt(0) throw IllegalArgumentException.
	 */
	private String getServerUrl() {
		String serverUrl = "https://";
		String[] serverUrls = getResources().getStringArray(R.array.lms_server_urls);
		
		if (serverUrls.length == 1) {
			serverUrl += serverUrls[0];
		} else {
			// get a random number to choose which server to go
			Random random = new Random();
			
			serverUrl += serverUrls[random.nextInt(serverUrls.length)];
		}
		
		serverUrl += "/post.aspx";
		
		return serverUrl;
		
	}
	
	//**************START: Data process******************
	public void sendFTP() {
		Log.i(TAG, "Sending via FTP");

		boolean loginStatus = false;
		FTPClient con = new FTPClient();
		boolean fileDeleted = false;
		try {
			con.setConnectTimeout(10 * 1000);
			InetAddress server = InetAddress.getByName(mMailSettings.ftpServerName);
			con.connect(server);
			loginStatus = con.login(mMailSettings.ftpUserId, mMailSettings.ftpUserPwd);
			Log.i(TAG, "Login success " + loginStatus);

			if (loginStatus) {

				// Passive mode has the client open the data connection. Binary type sends image
				// and audio bytes without line-ending translation.
				con.enterLocalPassiveMode();
				con.setFileType(FTP.BINARY_FILE_TYPE);

				// Fills mFilesListPath with the drawing entries marked for FTP; the loop below
				// depends on this refill.
				getFilesList("drawing", "FTP");
				for (String filepath : mFilesListPath) {

					File file = new File(filepath);
					if (file.exists()) {
						FileInputStream srcFileStream = new FileInputStream(
								file);

						String ftpPath = "";
						// An empty folder setting stores the file under its bare name; a folder of
						// "reports" gives "reports/" plus the name.
						if (mMailSettings.ftpFolderName.equals(""))
							ftpPath = "";
						else
							ftpPath = mMailSettings.ftpFolderName + "/";
						// storeFile returns false on failure. The local file and its row are then
						// kept for the next upload run.
						boolean status = con.storeFile(ftpPath + file.getName(),
								srcFileStream);
						srcFileStream.close();
						Log.i(TAG, "Ftp..." + file.getName());

						if (status) {
							fileDeleted = file.delete();

							String logString = filepath;
							logString += fileDeleted == true ? " deleted from mobile storage."
									: " could not be deleted.";
							Log.i(TAG, logString);

							try {
								mDbAdapter.open();
								mDbAdapter.deleteFile(file.getName());
								mDbAdapter.close();
								String logStr = file.getName()	+ " deleted from DB.";
								Log.i(TAG, logStr);
							} catch (SQLiteException ex) {
								Log.d(TAG, "Opening the SQLite DB failed!");
								ex.printStackTrace();
							}
						} else {
							Log.d(TAG, "File Sending failed for " + filepath);
						}

					} else {
						Log.w(TAG, filepath + " does not exist on the mobile storage.");
						// Could be file is deleted from mobile storage only
						// delete from DB
						try {
							mDbAdapter.open();
							mDbAdapter.deleteFile(file.getName());
							mDbAdapter.close();
							String logStr = file.getName()	+ " deleted from DB.";
							Log.i(TAG, logStr);
						} catch (SQLiteException ex) {
							Log.d(TAG, "Opening the SQLite DB failed!");
							ex.printStackTrace();
						}
					}
				}

				// to get voice recordings

				getFilesList("recording", "FTP");
				for (String filepath : mFilesListPath) {

					File file = new File(filepath);
					if (file.exists()) {
						FileInputStream srcFileStream = new FileInputStream(
								file);

						String ftpPath = "";
						if (mMailSettings.ftpFolderName.equals(""))
							ftpPath = "";
						else
							ftpPath = mMailSettings.ftpFolderName + "/";

						boolean status = con.storeFile(ftpPath + file.getName(),
								srcFileStream);
						srcFileStream.close();
						Log.i(TAG, "Ftp..." + file.getName());

						if (status) {
							fileDeleted = file.delete();

							String logString = filepath;
							logString += fileDeleted == true ? " deleted from mobile storage."
									: " could not be deleted.";
							Log.i(TAG, logString);

							try {
								mDbAdapter.open();
								mDbAdapter.deleteFile(file.getName());
								mDbAdapter.close();
								String logStr = file.getName()	+ " deleted from DB.";
								Log.i(TAG, logStr);
							} catch (SQLiteException ex) {
								Log.d(TAG, "Opening the SQLite DB failed!");
								ex.printStackTrace();
							}
						} else {
							Log.d(TAG, "File Sending failed for " + filepath);
						}

					} else {
						Log.w(TAG, filepath + " does not exist on the mobile storage.");
						// Could be file is deleted from mobile storage only
						// delete from DB
						try {
							mDbAdapter.open();
							mDbAdapter.deleteFile(file.getName());
							mDbAdapter.close();
							String logStr = file.getName()	+ " deleted from DB.";
							Log.i(TAG, logStr);
						} catch (SQLiteException ex) {
							Log.d(TAG, "Opening the SQLite DB failed!");
							ex.printStackTrace();
						}

					}
				}

				// get the Images saved in DB and send them

				mFilesListName = null;
				mFilesListPath = null;

				getFilesListImages("Jpeg", "FTP");
				for (String filepath : mFilesListPath) {

					File file = new File(filepath);
					if (file.exists()) {
						FileInputStream srcFileStream = new FileInputStream(
								file);

						String ftpPath = "";
						if (mMailSettings.ftpFolderName.equals(""))
							ftpPath = "";
						else
							ftpPath = mMailSettings.ftpFolderName + "/";

						boolean status = con.storeFile(ftpPath + file.getName(),
								srcFileStream);
						srcFileStream.close();
						Log.i(TAG, "Ftp..." + file.getName());

						if (status) {
							fileDeleted = file.delete();
							String logString = filepath;
							logString += fileDeleted == true ? " deleted from mobile storage."
									: " could not be deleted.";
							Log.i(TAG, logString);

							try {
								mDbAdapter.open();
								mDbAdapter.DeleteImage(file.getName(), "Jpeg");
								mDbAdapter.close();
								String logStr = file.getName() + " deleted from DB.";
								Log.i(TAG, logStr);
							} catch (SQLiteException ex) {
								Log.d(TAG, "Opening the SQLite DB failed!");
								ex.printStackTrace();
							}
						} else {
							Log.d(TAG, "File Sending failed for " + filepath);
						}

					} else {
						Log.w(TAG, filepath
								+ " does not exist on the mobile storage.");
						// Could be file is deleted from mobile storage only
						// delete from DB
						try {
							mDbAdapter.open();
							mDbAdapter.DeleteImage(file.getName(), "Jpeg");
							mDbAdapter.close();
							String logStr = file.getName()	+ " deleted from DB.";
							Log.i(TAG, logStr);
						} catch (SQLiteException ex) {
							Log.d(TAG, "Opening the SQLite DB failed!");
							ex.printStackTrace();
						}

					}
				}

				mFilesListName = null;
				mFilesListPath = null;

				///// find the saved photos and generate individual PDF and send them

				getFilesListImages("Pdf", "FTP");
				// These rows name JPEG photos. Each is converted to a PDF next to it by
				// GenerateIndividualPhotoPdf, and the PDF is uploaded instead.
				for (String filepath : mFilesListPath) {

					File file = new File(filepath);
					if (file.exists()) {
						
						boolean generation_success = GenerateIndividualPhotoPdf(filepath);
						if (generation_success) {
						
							String temp_filepath = filepath.replace("jpg", "pdf");
							File temp_pdf = new File(temp_filepath);							
							FileInputStream srcFileStream = new FileInputStream(temp_pdf);

							String ftpPath = "";
							if (mMailSettings.ftpFolderName.equals(""))
								ftpPath = "";
							else
								ftpPath = mMailSettings.ftpFolderName + "/";

							boolean status = con.storeFile(ftpPath + temp_pdf.getName(),
									srcFileStream);

							srcFileStream.close();

							Log.i(TAG, "Ftp..." + temp_pdf.getName());

							if (status) {
								// After a successful upload, both the source JPEG and the
								// temporary PDF are deleted. The row is removed under the JPEG's
								// name with type "Pdf".
								fileDeleted = file.delete();

								String logString = filepath;
								logString += fileDeleted == true ? " deleted from mobile storage."
										: " could not be deleted.";

								Log.i(TAG, logString);

								// Deleting  individual temp-pdf
								
								fileDeleted = temp_pdf.delete();

								logString = temp_pdf.getAbsolutePath();
								logString += fileDeleted == true ? " deleted from mobile storage."
										: " could not be deleted.";

								Log.i(TAG, logString);

								try {
									mDbAdapter.open();
									mDbAdapter.DeleteImage(file.getName(), "Pdf");
									mDbAdapter.close();

									String logStr = file.getName()
											+ " deleted from DB.";
									Log.i(TAG, logStr);
								} catch (SQLiteException ex) {
									Log.d(TAG, "Opening the SQLite DB failed!");
									ex.printStackTrace();
								}
							} else {
								Log.d(TAG, "File Sending failed for " + temp_pdf.getAbsolutePath());
							}
						}
						else
						{
							Log.d(TAG, "PDF conversion failed!!!!!!");
							// A failed conversion stops the PDF pass, leaving this image and any
							// later ones for the next upload run.
							break;
						}
							

					} else {
						Log.w(TAG, filepath	+ " does not exist on the mobile storage.");
						
						try {
							mDbAdapter.open();
							mDbAdapter.DeleteImage(file.getName(), "Pdf");
							mDbAdapter.close();

							String logStr = file.getName()
									+ " deleted from DB.";
							Log.i(TAG, logStr);
						} catch (SQLiteException ex) {
							Log.d(TAG, "Opening the SQLite DB failed!");
							ex.printStackTrace();
						}
					}
				}
			}
		} catch (SocketException e) {
			Log.d(TAG, "Socket Exception");
			e.printStackTrace();
		} catch (UnknownHostException e) {
			Log.d(TAG, "UnknownHostException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG, "IOException");
			e.printStackTrace();
		} catch (Exception e) {
			Log.d(TAG, "Could not ftp the file");
			e.printStackTrace();
		} finally {
			Log.v(TAG, "executing finally...");
			if (loginStatus && (con != null)) {
				try {
					con.logout();
					con.disconnect();
					Log.v(TAG, "ftp logout successfully.");
				} catch (IOException e) {
					Log.d(TAG, "IOException occurred in ftp logout/disconnect.");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Makes four passes: drawings, recordings, JPEGs and photo PDFs. Each pass builds one Mail
	 * with every existing file attached. The body comes from a string resource plus name and map
	 * lines for files with stored coordinates when lms_authentication is "true". Each pass sends
	 * once, and on success deletes every listed file and its DB row, including entries whose file
	 * was already missing.
	 */
	public void sendEmail() {
		
        Log.i(TAG, "Sending via email..");

        boolean fileExists = false;
        // Appending ";" before splitting means an empty recipient setting yields an empty array,
        // because split drops trailing empty strings. Two semicolon-separated addresses give two
        // entries.
        String toAddress = mMailSettings.recepEmailId + ";";
        String[] to = toAddress.split(";");

		try {

			getFilesList("drawing", "Email");
			
			// A failed query leaves the list null after the reset between passes, and this check
			// then skips the pass.
			if (mFilesListPath != null && mFilesListPath.length > 0) {
				Log.i(TAG, "Sending drawing files..");

				Mail m = new Mail(mMailSettings.selfEmailId,
						mMailSettings.selfEmailPwd);

				m.setHost(mMailSettings.smtpHostName);
				m.setPort(mMailSettings.smtpPortNum);
				m.setTo(to);
				m.setFrom(mMailSettings.selfEmailId);
				m.setSubject(getString(R.string.mail_title));
				
				String msgBody = getString(R.string.mail_body_draw2mail);
				msgBody+= "\n";
				String fileName;
				String latitude, longitude;
				
				try {
					mDbAdapter.open();
					for (String filepath : mFilesListPath) {
						File file = new File(filepath);
						if (file.exists()) {
							fileExists = true;
							m.addAttachment(filepath, file.getName());
							
							// append the file location
							if (getString(R.string.lms_authentication).equals("true")) {
								fileName = file.getName();
								Cursor cursor = mDbAdapter.getFileLocation(fileName);
								// Columns 1 and 2 of the location row hold latitude and longitude
								// as text. An empty value in either one leaves that file out of
								// the body's location lines.
								if ((cursor != null) && cursor.moveToFirst()) {
									latitude = cursor.getString(1);
									longitude = cursor.getString(2);
									if (!latitude.equals("") && !longitude.equals("")) {									
										Uri gmmIntentUri = Uri.parse("https://maps.google.com/maps?q=" + latitude + "," + longitude + "\n");
										msgBody+= "\nFile Name: \""+ fileName + "\"";
										msgBody+= "\nFile Location: "+ gmmIntentUri;
									}
								}
							}							
						} else {
							Log.w(TAG,
									filepath
											+ " does not exist on the mobile storage.");
						}
					}					
					mDbAdapter.close();
				} catch (SQLiteException e1) {
					e1.printStackTrace();
				}
				
				// Sends only when at least one listed file was found on storage and attached.
				if (fileExists) {
					m.setBody(msgBody);
					boolean fileSent = m.send();
					Log.d(TAG, "drawing sent : " + fileSent);

					if (fileSent) {
						try {
							mDbAdapter.open();
							for (String filepath : mFilesListPath) {
								File file = new File(filepath);
								if (file.exists()) {
									boolean status = file.delete();
									String logString = filepath;
									logString += status == true ? " deleted from mobile storage."
											: " could not be deleted.";
									
									Log.i(TAG, logString);
								}
								// Rows are deleted even for files missing from storage, so they
								// are not retried.
								mDbAdapter.deleteFile(file.getName());
								String logStr = file.getName()+ " deleted from DB.";
								Log.i(TAG, logStr);
							}
							mDbAdapter.close();
						} catch (SQLiteException ex) {
							Log.d(TAG, "Opening the SQLite DB failed!");
							ex.printStackTrace();
						}
					}
				}
			}

			// Reset between passes so that the next pass's null check and attachment flag start
			// fresh.
			mFilesListName = null;
			mFilesListPath = null;
			fileExists = false;

			getFilesList("recording", "Email");
			
			if (mFilesListPath != null && mFilesListPath.length > 0) {
				Log.i(TAG, "Sending recording files..");

				Mail m = new Mail(mMailSettings.selfEmailId,
						mMailSettings.selfEmailPwd);

				m.setHost(mMailSettings.smtpHostName);
				m.setPort(mMailSettings.smtpPortNum);
				m.setTo(to);
				m.setFrom(mMailSettings.selfEmailId);
				m.setSubject(getString(R.string.mail_title));
				
				String msgBody = getString(R.string.mail_body_voice);
				msgBody+= "\n";
				String fileName;
				String latitude, longitude;
				
				try {
					mDbAdapter.open();
				
					for (String filepath : mFilesListPath) {
						File file = new File(filepath);
						if (file.exists()) {
							fileExists = true;
							m.addAttachment(filepath, file.getName());
							// append the file location
							if (getString(R.string.lms_authentication).equals("true")) {
								fileName = file.getName();
								Cursor cursor = mDbAdapter.getFileLocation(fileName);
								if ((cursor != null) && cursor.moveToFirst()) {
									latitude = cursor.getString(1);
									longitude = cursor.getString(2);
									if (!latitude.equals("") && !longitude.equals("")) {									
										Uri gmmIntentUri = Uri.parse("https://maps.google.com/maps?q=" + latitude + "," + longitude + "\n");
										msgBody+= "\nFile Name: \""+ fileName + "\"";
										msgBody+= "\nFile Location: "+ gmmIntentUri;
									}
								}
							}
						} else {
							Log.w(TAG,
									filepath
											+ " does not exist on the mobile storage.");
						}
					}					
					mDbAdapter.close();
				} catch (SQLiteException e1) {
					e1.printStackTrace();
				}
				
				if (fileExists) {
					m.setBody(msgBody);
					boolean fileSent = m.send();
					Log.d(TAG, "recording sent : " + fileSent);

					if (fileSent) {

						try {
							mDbAdapter.open();
							for (String filepath : mFilesListPath) {
								File file = new File(filepath);
								if (file.exists()) {
									boolean status = file.delete();
									String logString = filepath;
									logString += status == true ? " deleted from mobile storage."
											: " could not be deleted.";

									Log.i(TAG, logString);
								}
								mDbAdapter.deleteFile(file.getName());
								String logStr = file.getName()+ " deleted from DB.";
								Log.i(TAG, logStr);
							}
							mDbAdapter.close();
						} catch (SQLiteException ex) {
							Log.d(TAG, "Opening the SQLite DB failed!");
							ex.printStackTrace();
						}
					}
				}
			}

			mFilesListName = null;
			mFilesListPath = null;
			fileExists = false;

			getFilesListImages("Jpeg", "Email");
			
			if (mFilesListPath != null && mFilesListPath.length > 0) {
				Log.i(TAG, "Sending Jpg files..");

				Mail m = new Mail(mMailSettings.selfEmailId,
						mMailSettings.selfEmailPwd);

				m.setHost(mMailSettings.smtpHostName);
				m.setPort(mMailSettings.smtpPortNum);
				m.setTo(to);
				m.setFrom(mMailSettings.selfEmailId);
				m.setSubject(getString(R.string.mail_title));
				
				String msgBody = getString(R.string.mail_body_scanJpeg);
				msgBody+= "\n";
				
				String fileName;
				String latitude, longitude;
				
				try {
					mDbAdapter.open();
		
					for (String filepath : mFilesListPath) {
						File file = new File(filepath);
						if (file.exists()) {
							fileExists = true;
							m.addAttachment(filepath, file.getName());
							// append the file location
							if (getString(R.string.lms_authentication).equals("true")) {
								fileName = file.getName();
								Cursor cursor = mDbAdapter.getImageLocation(fileName);
								if ((cursor != null) && cursor.moveToFirst()) {
									latitude = cursor.getString(1);
									longitude = cursor.getString(2);
									if (!latitude.equals("") && !longitude.equals("")) {									
										Uri gmmIntentUri = Uri.parse("https://maps.google.com/maps?q=" + latitude + "," + longitude + "\n");
										msgBody+= "\nFile Name: \""+ fileName + "\"";
										msgBody+= "\nFile Location: "+ gmmIntentUri;
									}
								}
							}								
						} else {
							Log.w(TAG, filepath + " does not exist on the mobile storage, deleting from DB!!.");
							// Could be file is deleted from mobile storage only
							// delete from DB
							mDbAdapter.DeleteImage(file.getName(), "Jpeg");							
						}
					}					
					mDbAdapter.close();
				} catch (SQLiteException e1) {
					e1.printStackTrace();
				}				

				if (fileExists) {
					m.setBody(msgBody);
					boolean fileSent = m.send();

					Log.d(TAG, "Jpg sent : " + fileSent);

					if (fileSent) {
						try {
							mDbAdapter.open();
							for (String filepath : mFilesListPath) {
								File file = new File(filepath);
								if (file.exists()) {
									boolean status = file.delete();
									String logString = filepath;
									logString += status == true ? " deleted from mobile storage."
											: " could not be deleted.";

									Log.i(TAG, logString);
								}
								mDbAdapter.DeleteImage(file.getName(), "Jpeg");
								String logStr = file.getName()+ " deleted from DB.";
								Log.i(TAG, logStr);
							}
							mDbAdapter.close();
						} catch (SQLiteException ex) {
							Log.d(TAG, "Opening the SQLite DB failed!");
							ex.printStackTrace();
						}
					}
				}
			}

			mFilesListName = null;
			mFilesListPath = null;
			fileExists = false;

			///// find the saved photos and generate individual PDF and send them
			
			int filesListCount = -1;
			int filesHandled = 0;
			
			getFilesListImages("Pdf", "Email");
			if (mFilesListPath != null	&& mFilesListPath.length > 0) {
				Log.i(TAG, "Sending pdf files..");

				Mail m = new Mail(mMailSettings.selfEmailId,
						mMailSettings.selfEmailPwd);

				m.setHost(mMailSettings.smtpHostName);
				m.setPort(mMailSettings.smtpPortNum);
				m.setTo(to);
				m.setFrom(mMailSettings.selfEmailId);
				m.setSubject(getString(R.string.mail_title));
				
				String msgBody = getString(R.string.mail_body_scanPdf);
				msgBody+= "\n";				
				boolean generationSuccess = true;
				
				for (String filepath : mFilesListPath) {
					
					generationSuccess = true;
					
					// Uses the same ".jpg" to ".pdf" replacement as GenerateIndividualPhotoPdf, so
					// the attachment path matches the file it writes.
					String temp_filepath = filepath.replace(".jpg", ".pdf");
					File file = new File(filepath);
					String[] temp_splits;

					if (file.exists()) {
						
						generationSuccess = GenerateIndividualPhotoPdf(filepath);
						
						if (generationSuccess == false) {
							Log.d(TAG, "PDF conversion failed!!!!!!");
							break;
						}						 				
						
						filesListCount++;	

						temp_filepath = temp_filepath.replace(".jpg", ".pdf");
						temp_splits = temp_filepath.split("/");
						// The attachment name is the last path segment of the PDF path.
						String mail_pdf_name = temp_splits[temp_splits.length - 1];

						m.addAttachment(temp_filepath, mail_pdf_name);
						
						// append the file location
						if (getString(R.string.lms_authentication).equals("true")) {
							// Unlike the earlier passes, the database is opened and closed for
							// each file here, and the location cursor is closed.
							try {
								mDbAdapter.open();
								Cursor cursor = mDbAdapter.getImageLocation(file.getName());
								if ((cursor != null) && cursor.moveToFirst()) {
									String latitude = cursor.getString(1);
									String longitude = cursor.getString(2);
									if (!latitude.equals("") && !longitude.equals("")) {									
										Uri gmmIntentUri = Uri.parse("https://maps.google.com/maps?q=" + latitude + "," + longitude + "\n");
										msgBody+= "\nFile Name: \""+ file.getName() + "\"";
										msgBody+= "\nFile Location: "+ gmmIntentUri;
									}
								}
								
								if (cursor != null) {
									cursor.close();
								}
								mDbAdapter.close();
							} catch (SQLiteException e) {
								e.printStackTrace();
							}						
						}

					} else {
						Log.d(TAG, file.getName()+ " does not exist on the mobile storage, deleting from DB!!.");
						// Could be file is deleted from mobile storage only
						// delete from DB
						try {
							mDbAdapter.open();
							mDbAdapter.DeleteImage(file.getName(), "Pdf");
							mDbAdapter.close();
						} catch (SQLiteException e) {
							Log.d(TAG, "Error opening the database");
							e.printStackTrace();
						}
						
					}
					filesHandled++;
				}
				
				if (filesListCount >= 0) {
					m.setBody(msgBody);
					boolean fileSent = m.send();

					Log.d(TAG, "PDF sent : " + fileSent);

					if (fileSent) {
						try {
							mDbAdapter.open();
							
							File jpegFile;
							
							// For each handled entry, the temporary PDF is deleted, then the DB
							// row under the JPEG name with type "Pdf", then the JPEG itself.
							// Entries for missing images count as handled, so their rows are
							// deleted again here.
							for (int index = 0; index < filesHandled; index++) {
								
								String filepath = mFilesListPath[index]; // jpeg file
								String temp_filepath = filepath.replace(".jpg", ".pdf");
								
								File file = new File(temp_filepath);
								if (file.exists()) {
									boolean status = file.delete();
									String logString = filepath;
									logString += status == true ? " deleted from mobile storage."
											: " could not be deleted.";

									Log.i(TAG, logString);
								}
								
								jpegFile = new File(filepath);

								mDbAdapter.DeleteImage(jpegFile.getName(), "Pdf");
								String logStr = jpegFile.getName()+ " deleted from DB.";
								Log.i(TAG, logStr);
								
								if (jpegFile.exists()) {
									boolean status = jpegFile.delete();
									String logString = filepath;
									logString += status == true ? " deleted from mobile storage."
											: " could not be deleted.";

									Log.i(TAG, logString);
								}
							}
						
							
							mDbAdapter.close();
						} catch (SQLiteException ex) {
							Log.d(TAG, "Opening the SQLite DB failed!");
							ex.printStackTrace();
						}
					}
				}
				
			}

		}

		catch (AuthenticationFailedException e) {
			Log.i(TAG, "Could not send email,Authentication failed!");
			e.printStackTrace();

		} catch (MessagingException e) {
			Log.i(TAG, "Could not send email, IOException occurred!");
			e.printStackTrace();

		} catch (Exception e) {
			Log.i(TAG, "Could not send email");
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("resource")
	private void getFilesList(String fileType) {
		Log.d(TAG, "getFilesList " + fileType);
		Cursor cursor = null;
		try {
			mDbAdapter.open();
			cursor = mDbAdapter.getFiles(fileType);

			int cursor_count = cursor.getCount();

			Log.d(TAG, "cursor count " + cursor_count);

			mFilesListName = new String[cursor_count];
			mFilesListPath = new String[cursor_count];

			if (cursor != null) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor_count; i++) {
					mFilesListName[i] = cursor.getString(1);
					String filepath = cursor.getString(0) + File.separator + mFilesListName[i];
					mFilesListPath[i] = filepath;

					Log.d(TAG, "DB file : " + filepath);
					cursor.moveToNext();
				}
			}

		} catch (SQLiteException ex) {
			ex.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (mDbAdapter != null) {
				mDbAdapter.close();
			}
		}
	}

	@SuppressWarnings("resource")
	private void getFilesList(String fileType, String type) {
		Log.d(TAG, "getFilesList " + fileType);
		Cursor cursor = null;

		try {
			mDbAdapter.open();
			cursor = mDbAdapter.getFiles(fileType, type);

			int cursor_count = cursor.getCount();

			Log.d(TAG, "cursor count " + cursor_count);

			mFilesListName = new String[cursor_count];
			mFilesListPath = new String[cursor_count];

			if (cursor != null) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor_count; i++) {
					mFilesListName[i] = cursor.getString(1);
					String filepath = cursor.getString(0) + File.separator + mFilesListName[i];
					mFilesListPath[i] = filepath;

					Log.d(TAG, "DB file : " + filepath);
					cursor.moveToNext();
				}
			}

		} catch (SQLiteException ex) {
			ex.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (mDbAdapter != null) {
				mDbAdapter.close();
			}
		}
	}
	

	@SuppressWarnings("resource")
	private void getFilesListImages(String filetype, String sendby) {
		Log.d(TAG, "getFilesListImages " + filetype);
		Cursor cursor = null;

		try {
			mDbAdapter.open();
			cursor = mDbAdapter.getAllImagesName(filetype, sendby);

			int cursor_count = cursor.getCount();

			Log.d(TAG, "cursor count " + cursor_count);

			mFilesListName = new String[cursor_count];
			mFilesListPath = new String[cursor_count];

			if (cursor != null) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor_count; i++) {
					mFilesListName[i] = cursor.getString(1);
					String filepath = cursor.getString(0) + File.separator + mFilesListName[i];
					mFilesListPath[i] = filepath;

					Log.d(TAG, "DB file : " + filepath);
					cursor.moveToNext();
				}
			}

		} catch (SQLiteException ex) {
			ex.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (mDbAdapter != null) {
				mDbAdapter.close();
			}
		}
	}
	
	/**
	 * Writes a one-page PDF beside the JPEG, with ".jpg" replaced by ".pdf" in the path, and
	 * returns whether that succeeded. A PDF that already exists with non-zero length is reused,
	 * which keeps the file from an earlier failed upload. The image is decoded, re-encoded as PNG,
	 * which is lossless so the quality argument has no effect, and scaled to fit an A4 page with
	 * zero margins. An OutOfMemoryError or I/O and document errors give false, and the bitmap is
	 * recycled in finally.
	 */
	public boolean GenerateIndividualPhotoPdf(String aFilePath) {
		
		Bitmap jpegImage = null;
		boolean generation_success = true;
		String pdffile_name = "";
		File pdf_file = null;

		try {
			
			boolean pdf_exists = false;
			
			if (aFilePath != null)
			{
				pdffile_name = aFilePath.replace(".jpg", ".pdf");
				pdf_file = new File(pdffile_name);				
				if (pdf_file.exists())
				{
					Log.i("Pdf", "Pdf already generated.");
					if (pdf_file.length() > 0) 
					{
						pdf_exists = true;
						Log.i("Pdf", "Pdf size " + pdf_file.length());
					}
				}
					
			}
			
			if (!pdf_exists) {
			
				Log.i(TAG, "Pdf generation started.");
	            jpegImage = BitmapFactory.decodeFile(aFilePath);	
	            ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
	            jpegImage.compress(Bitmap.CompressFormat.PNG, 100, baos);  // Compression is providing PNG format
				Document document = new Document(PageSize.A4, 0, 0, 0, 0);
							
				File file = new File(aFilePath.replace(".jpg", ".pdf"));		
				// The writer must be attached to the document before open, so that the page
				// content is written to the file.
				PdfWriter.getInstance(document, new FileOutputStream(file));
				
				document.open();
							
				Image myImg = Image.getInstance(baos.toByteArray());
				// scaleToFit keeps the aspect ratio while bounding the image to the A4 width and
				// height.
				myImg.scaleToFit(PageSize.A4);
				document.add(myImg);
				document.close();
							
				Log.i(TAG, "Pdf generated into " + file);
			}

		} catch (OutOfMemoryError e) {
			Log.d(TAG, "OutOfMemory in GenerateIndividualPhotoPdf..");
			e.printStackTrace();
			generation_success = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			generation_success = false;
		} catch (DocumentException e) {
			e.printStackTrace();
			generation_success = false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			generation_success = false;
		} catch (IOException e) {
			e.printStackTrace();
			generation_success = false;
		} finally {
			if (jpegImage != null)
				jpegImage.recycle();
		}
		

		return generation_success;
	}
	
	//**************END: Data process******************
	
	 private void buildAndIssueNotification() {

	        // Tapping the notification opens MainActivity.
	        Intent notifyIntent = new Intent(this, MainActivity.class);
	        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					notifyIntent, 0);

	        String title = getString(R.string.notification_title);
	        String infoText = getString(R.string.notification_info);

	        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

	        builder.setSmallIcon(R.drawable.notify_meeting_status_on);
	        builder.setContentTitle(title);
	        builder.setContentText(infoText);
	        // Set the intent that will fire when the user taps the notification
	        builder.setContentIntent(pendingIntent);
	        // Ongoing notifications cannot be swiped away. The fixed id means that re-issuing
	        // replaces the earlier notification instead of adding another.
	        builder.setOngoing(true);

	       Log.v(TAG, "Notify route on");
	        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        Notification notification = builder.build();

	        nm.notify(1001, notification);
	    }

	public void saveLocation(Location loc) {
		Log.d(TAG, "saveLocation()..");
		
	}
	
}
