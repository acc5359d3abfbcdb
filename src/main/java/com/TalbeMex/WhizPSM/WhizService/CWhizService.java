/*
 * Runs in the background to poll the server until this phone's registration is active, to upload
 * the phone's settings on request, and to keep the debug log. onCreate loads the preferences into
 * CUtility's shared fields and registers mReceiver, and it also arms a repeating alarm whose
 * broadcast comes back to mReceiver. Each alarm tick runs CheckActivation, which posts a GAS
 * packet through PostToNetwork. A reply holding RESPONSE 1 reaches Activated, which records the
 * active state, stores the server flags, cancels the alarm and broadcasts the change to the
 * screens. PostToNetwork's failure lines come back through mHandler to WriteDebugInfo.
 */
package com.TalbeMex.WhizPSM.WhizService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.TalbeMex.WhizPSM.ConfigurationInfo.PacketizeAndPostSendPhoneConfiguration;
import com.TalbeMex.WhizPSM.PanicInfo.CPanicInfo;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's background service, bound by the login, home and settings screens and started by the
 * login screen. It polls the server for the activation of this phone's registration (the GAS packet,
 * on an alarm), uploads the phone's settings when a settings screen asks for it, and keeps the debug
 * log (debugWhiz.txt) while debug logging is on.
 *
 * GAS (activation status): "WZ" "GAS" | phone int64 | length uint16 | timestamp int64.
 * Reply: <RESPONSE>1</RESPONSE><FLAGS>key=value;...</FLAGS> once this phone is active (the flags
 * are the values the server sets for the app, see storeServerFlags), <RESPONSE>0</RESPONSE> before.
 */
public class CWhizService extends Service {
	private static final String TAG = "CWhizService";
	public static final String ACTION_CHECK_ACTIVATION = "WhizPSM_action_check_activation";
	public static final String ACTION_UPLOAD_CONFIG = "WhizPSM_action_upload_config_settings";
	public static final String ACTION_ACTIVATED = "WhizPSM_action_activated";
	public static final String ACTION_LOG_SETTING_CHANGED = "WhizPSM_log_setting_changed";
	/**
	 * The poll period in milliseconds: 60 * 1000 = 60000, so one minute. It is used both for the
	 * first delay and for the repeat.
	 */
	static final long ACTIVATION_POLL_INTERVAL = 60 * 1000;

	public class MyBinder extends Binder {
		public CWhizService getService() {
			return CWhizService.this;
		}
	}

	/**
	 * Binding screens get this binder and call getService on it to reach this same instance
	 * directly.
	 */
	private final IBinder mBinder = new MyBinder();
	/**
	 * Stops CreateAlarmActivation from arming the alarm twice, since both onCreate and
	 * onStartCommand call it. StopAlarmActivation clears it again.
	 */
	public boolean bAlarmActivationStarted = false;
	SharedPreferences mySharedPreferences;

	/** The packets' service handler: writes what PostToNetwork tells it to the debug log. */
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PostToNetwork.WRITE_DEBUG_INFO)
				WriteDebugInfo((String) msg.obj);
		}
	};

	/** Answers of the activation poll. */
	private Handler mActivationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// POST_FAILED and POST_EXCEPTION are ignored here, so a failed poll is just retried on
			// the next alarm tick.
			if (msg.what != PostToNetwork.POST_SUCCESS)
				return;
			String reply = (String) msg.obj;
			if (reply.contains("<RESPONSE>1</RESPONSE>"))
				Activated(reply);
			else
				WriteDebugInfo("Activation pending.");
		}
	};

	/**
	 * Registered at run time in onCreate, so the alarm's broadcasts are handled only while this
	 * service is alive.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_CHECK_ACTIVATION.equals(intent.getAction()))
				CheckActivation();
			else if (ACTION_UPLOAD_CONFIG.equals(intent.getAction()))
				new PacketizeAndPostSendPhoneConfiguration(CWhizService.this)
						.PacketizeAndPostSPC(CPanicInfo.fromPreferences(mySharedPreferences));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, MODE_PRIVATE);
		// Shared through CUtility's static fields so that PostToNetwork and the other helpers read
		// the same preferences object and debug flag.
		CUtility.mySharedPreferences = mySharedPreferences;
		CUtility.bDebugFile = CUtility.GetBooleanPreference("debug_mode", mySharedPreferences);
		CUtility.isActivated = CUtility.GetBooleanPreference("is_active", mySharedPreferences);
		IntentFilter filter = new IntentFilter(ACTION_CHECK_ACTIVATION);
		filter.addAction(ACTION_UPLOAD_CONFIG);
		registerReceiver(mReceiver, filter);
		// An activated phone never arms the alarm, so it never polls.
		if (!CUtility.isActivated)
			CreateAlarmActivation();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!CUtility.GetBooleanPreference("is_active", mySharedPreferences))
			CreateAlarmActivation();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and re-arms polling if needed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/** Arms the alarm that asks the server, every minute, whether this phone is active yet. */
	public void CreateAlarmActivation() {
		if (bAlarmActivationStarted)
			return;
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device. The first check comes one
		// interval after arming, and then one comes every interval.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + ACTIVATION_POLL_INTERVAL, ACTIVATION_POLL_INTERVAL, ActivationIntent());
		bAlarmActivationStarted = true;
	}

	private PendingIntent ActivationIntent() {
		// The same action and request code 0 build a matching PendingIntent every time, which is
		// what lets StopAlarmActivation cancel the alarm armed earlier.
		return PendingIntent.getBroadcast(this, 0, new Intent(ACTION_CHECK_ACTIVATION), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	void CheckActivation() {
		// Also stops the alarm when activation was recorded some other way, so polling ends even
		// without a GAS reply.
		if (CUtility.GetBooleanPreference("is_active", mySharedPreferences)) {
			StopAlarmActivation();
			return;
		}
		long phone = CUtility.GetLongPreference("phone_number", mySharedPreferences);
		// Nothing is posted until the registration has been submitted and a phone number has been
		// stored. Zero means no number.
		if (!CUtility.GetBooleanPreference("user_reg_submitted", mySharedPreferences) || phone == 0)
			return;
		// The GAS packet carries only the phone number and no extra fields.
		new PostToNetwork(mHandler, mActivationHandler).execute(PostToNetwork.packetize("GAS", phone));
	}

	private void StopAlarmActivation() {
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(ActivationIntent());
		bAlarmActivationStarted = false;
	}

	private void Activated(String reply) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("is_active", true);
		// commit writes synchronously, so is_active is saved before the flags are stored and
		// before the broadcasts go out.
		editor.commit();
		storeServerFlags(reply, mySharedPreferences);
		CUtility.isActivated = true;

		// The copy (lms_prefs_world, private to this app) that HomeActivity and the capture tools read.
		SharedPreferences prefsWorld = getSharedPreferences(CUtility.LMS_PREFS_WORLD, MODE_PRIVATE);
		// The phone is stored here as text, for example 5551234 becomes "5551234", while the main
		// preferences keep it as a long.
		prefsWorld.edit().putBoolean("lms_active_state", true)
				.putString("user_mail_id", CUtility.GetStringPreference("user_mail_id", mySharedPreferences))
				.putString("lms_user_phone", Long.toString(CUtility.GetLongPreference("phone_number", mySharedPreferences)))
				.commit();
		StopAlarmActivation();
		WriteDebugInfo("Account activated.");

		sendBroadcast(new Intent(ACTION_ACTIVATED));
		// from_where set to "service" lets receivers tell this change apart from one made on a
		// settings screen.
		Intent changed = new Intent(ACTION_LOG_SETTING_CHANGED);
		changed.putExtra("from_where", "service");
		sendBroadcast(changed);
	}

	/**
	 * Stores the values the server sets for the app, sent as <FLAGS>key=value;...</FLAGS> with the
	 * activation and login replies: "true"/"false" as booleans (isDashboardEnabled, the is*Visible
	 * locks, ACCOUNT_EXPIRE, multiple_login, ...), anything else as a string (dashboard_url_type).
	 */
	public static void storeServerFlags(String reply, SharedPreferences prefs) {
		// A reply without a FLAGS tag leaves the preferences untouched.
		String flags = PostToNetwork.tagValue(reply, "FLAGS");
		if (flags == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		for (String flag : flags.split(";")) {
			int eq = flag.indexOf('=');
			// Entries with no '=' (eq is -1) or with an empty key (eq is 0) are skipped. For
			// example, "a=true;bad;=x" stores only a.
			if (eq <= 0)
				continue;
			// Only the first '=' splits the entry, so "k=a=b" stores the key k with the value
			// "a=b".
			String key = flag.substring(0, eq).trim();
			String value = flag.substring(eq + 1).trim();
			// The match is case-sensitive, so "TRUE" is stored as a string and not as a boolean.
			if (value.equals("true") || value.equals("false"))
				editor.putBoolean(key, Boolean.parseBoolean(value));
			else
				editor.putString(key, value);
		}
		editor.commit();
	}

	/** Appends one time-stamped line to debugWhiz.txt while debug logging is on. */
	public void WriteDebugInfo(String info) {
		Log.d(TAG, info);
		if (!CUtility.bDebugFile)
			return;
		try {
			// The file is opened in append mode and closed on every call, so each line is on disk
			// before the method returns.
			FileOutputStream fos = openFileOutput("debugWhiz.txt", MODE_APPEND);
			String line = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()) + " " + info + "\n";
			fos.write(line.getBytes());
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, "debug log not written", e);
		}
	}
}
