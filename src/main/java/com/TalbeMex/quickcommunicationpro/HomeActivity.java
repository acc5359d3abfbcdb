/*
 * Builds the home screen: a grid of launcher icons for the capture and mail sub-apps. When the
 * lms_authentication resource is true, it also shows a meeting start/stop button whose state lives
 * in the meeting_started preference. onCreate reads another installed package's preferences
 * through isLmsActive, and that result decides whether grid taps and the meeting controls work. A
 * long press flips meeting_started, records the time, mirrors the status into qcp_world_prefs,
 * shows or cancels the ongoing notification and broadcasts a refresh request. buildNotification
 * must run before issueNotification, because the latter posts only when mBuilder is set.
 */
package com.TalbeMex.quickcommunicationpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.draw2mail.DrawPadActivity;
import com.TalbeMex.file2ftp.FileFtpHome;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.scanpdf2mail.WhizCaptureActivity;
import com.TalbeMex.voice2mail.RecorderActivity;
import com.TalbeMex.writetomail.WriteAndMail;

public class HomeActivity extends Activity {
	private static final String TAG = "QCPHome";
	/**
	 * Request id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int SHOW_LOCATION_SETTINGS = 101;

	private TextView tvMeetingId;
	private TextView tvStartStopCounter;

	private SharedPreferences sharedPrefs;
	private boolean meetingStarted;
	private ImageButton ibtnStartStop;
	private ImageButton ibtnStatus;
	private String lmsPackageName;
	/**
	 * True only when the LMS check in onCreate succeeded; it decides whether a long press also
	 * writes the start/stop status into the separate qcp_world_prefs file.
	 */
	private boolean markStartStopForLMS;

	/**
	 * Seconds left on the countdown, kept by MyCountdownTimer; a long press toggles the meeting
	 * only while this is zero or less, and it starts at zero, so toggling works until a timer
	 * runs.
	 */
	private volatile long mVolatileCountdown;
	private MyCountdownTimer mCountDownTimer;

	/**
	 * Built once in onCreate; issueNotification posts it under id 1001 and cancelNotification
	 * removes that id.
	 */
	NotificationCompat.Builder mBuilder;

	private static final int COUNTDOWN_TIMER_VALUE = 75;

	private boolean isFtpSettingsVisible;
	private boolean isEmailSettingsVisible;

	/**
	 * Static parallel arrays indexed by grid position: APP_LIST holds keys from the
	 * applicationList resource, and the other three hold the matching intent, label and icon
	 * resource. All four are rebuilt on every onCreate.
	 */
	private static String[] APP_LIST;
	private static Intent[] APP_INTENTS;
	private static String[] APP_NAMES;
	private static int[] APP_LAUNCHERS;

	GridView gridOfApp = null;
	private CheckBox chkFastCapture;
	private RelativeLayout relativeLayoutImage;
	private ImageView companyLogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// Holds meeting state, the parts of the meeting label and the copies of LMS user values
		// written by isLmsActive.
		sharedPrefs = getSharedPreferences(
				Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);

		buildNotification();

		// Stays true when LMS is not required, so the grid stays clickable; otherwise it takes the
		// LMS active state.
		boolean result = true;
		boolean isLmsRequired = Boolean.parseBoolean(getString(R.string.lms_authentication));
		boolean isPanicSupportedQcp = Boolean.parseBoolean(getString(R.string.panic_supported_qcp));
		boolean isRouteEnabled = Boolean.parseBoolean(getString(R.string.is_route_enabled));
		ibtnStatus = (ImageButton) findViewById(R.id.btnStatus);
		ibtnStartStop = (ImageButton) findViewById(R.id.ibtnStartStop);
		relativeLayoutImage = (RelativeLayout)findViewById(R.id.relativeLayoutImage);
		companyLogo = (ImageView)findViewById(R.id.companyLogo);
		chkFastCapture = (CheckBox)findViewById(R.id.chkFastCapture);
		lmsPackageName = getString(R.string.lms_package_name);

		/* Save lms active status and user mail id */
		if(isLmsRequired){
			// isLmsActive also writes lms_active_state and, when active, the LMS user values into
			// sharedPrefs.
			result = isLmsActive();
			markStartStopForLMS = result;

			// In panic mode the meeting area is hidden entirely and tvMeetingId and
			// tvStartStopCounter are never looked up, so they stay null.
			if(isPanicSupportedQcp){
				relativeLayoutImage.setVisibility(View.GONE);
			}else{
				companyLogo.setVisibility(View.GONE);
				/* display meeting id */
				tvMeetingId = (TextView)findViewById(R.id.lblMeetingId);
				tvStartStopCounter = (TextView) findViewById(R.id.lblStartStopCounter);

				meetingStarted = sharedPrefs
						.getBoolean("meeting_started", false);
				Log.d("QCP", "Meeting Started ? " + meetingStarted);
				/* Change button image according to meeting status */
				if (meetingStarted) {
					ibtnStartStop
					.setImageResource(R.drawable.button_effect_stop);
					tvMeetingId.setText(getMeetingLabel());
					/* Issue notification while application is started again */
					issueNotification();
				}else{
					ibtnStartStop
					.setImageResource(R.drawable.button_effect_start);
					cancelNotification();
				}

				// With LMS inactive the meeting controls stay visible but disabled.
				if(result == false){
					ibtnStartStop.setEnabled(false);
					ibtnStatus.setEnabled(false);
					chkFastCapture.setEnabled(false);
				}
			}
			// Route mode hides the status button and re-centres the start/stop button beneath the
			// meeting id label; the checkbox is hidden in both branches, so it never shows when
			// LMS is required.
			if(isRouteEnabled){
				ibtnStatus.setVisibility(View.GONE);
				chkFastCapture.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.lblMeetingId);	
				ibtnStartStop.setLayoutParams(layoutParams);
			}else{
				chkFastCapture.setVisibility(View.GONE);
			}
		}else{
			relativeLayoutImage.setVisibility(View.GONE);
		}

		/**
		 * Load custom grid of application icons using custom ListAdapter
		 * Displaying different sub application icons
		 */
		APP_LIST = getResources().getStringArray(R.array.applicationList);

		APP_INTENTS = new Intent[APP_LIST.length];
		APP_NAMES = new String[APP_LIST.length];
		APP_LAUNCHERS = new int[APP_LIST.length];		

		// Keys are matched exactly; a key not listed in this chain leaves its slots at null and 0.
		for (int i = 0; i < APP_LIST.length; i++) {
			if (APP_LIST[i].equals("scanjpeg2mail")) {
				// scanjpeg2mail and scanpdf2mail open the same activity and differ only in the
				// docType extra.
				APP_INTENTS[i] = new Intent(this, WhizCaptureActivity.class)
				.putExtra("docType", "jpeg");
				APP_NAMES[i] = getString(R.string.scanjpeg2mail);
				APP_LAUNCHERS[i] = R.drawable.jpeg2mail_launcher;
			} else if (APP_LIST[i].equals("scanpdf2mail")) {
				APP_INTENTS[i] = new Intent(this, WhizCaptureActivity.class)
				.putExtra("docType", "pdf");
				APP_NAMES[i] = getString(R.string.scanpdf2mail);
				APP_LAUNCHERS[i] = R.drawable.pdf2mail_launcher;
			} else if (APP_LIST[i].equals("draw2mail")) {
				APP_INTENTS[i] = new Intent(this, DrawPadActivity.class)
				.putExtra("title", getString(R.string.draw2mail));
				APP_NAMES[i] = getString(R.string.draw2mail);
				APP_LAUNCHERS[i] = R.drawable.draw2mail_launcher;
			}  else if(APP_LIST[i].equals("voice2mail")) {
				APP_INTENTS[i] = new Intent(this, RecorderActivity.class)
				.putExtra("title", getString(R.string.voice2mail));
				APP_NAMES[i] = getString(R.string.voice2mail);
				APP_LAUNCHERS[i] = R.drawable.voice2mail_launcher;
			}  else if(APP_LIST[i].equals("write2mail")) {
				APP_INTENTS[i] = new Intent(this, WriteAndMail.class);
				APP_NAMES[i] = getString(R.string.write2mail);
				APP_LAUNCHERS[i] = R.drawable.write2mail_launcher;
			}else if(APP_LIST[i].equals("file2ftp")) {
				APP_INTENTS[i] = new Intent(this, FileFtpHome.class);
				APP_NAMES[i] = getString(R.string.file2ftp);
				APP_LAUNCHERS[i] = R.drawable.file2ftp;
			}
		}
		gridOfApp = (GridView) findViewById(R.id.gridOfApp);
		// The adapter receives APP_NAMES, so grid position i lines up with APP_INTENTS[i] and
		// APP_LAUNCHERS[i].
		gridOfApp.setAdapter(new ApplicationListAdapter(this,
				R.id.imgIcon, APP_NAMES));

		// Without an active LMS no click listener is set, so grid taps do nothing and a toast
		// explains why.
		if(result == true){
			gridOfApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					startActivity(APP_INTENTS[position]);
				}
			});
		}else{
			String msg = getString(R.string.lms_inactive_msg);
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}

		getResources().getString(R.string.adUnitId);
		getResources().getString(R.string.testDeviceId);

		Utility.DOES_ADS_DISPLAY = true;

		/* check settings visibility flags from resources */
		isFtpSettingsVisible = Boolean.parseBoolean(getString(R.string.ftp_settings_visible));
		isEmailSettingsVisible = Boolean.parseBoolean(getString(R.string.email_settings_visible));

		/* Set preference values of all config settings */
		Utility.saveConfigSettings(getApplicationContext());
		
		// A fresh start with LMS active, meeting mode and no running meeting asks for an order id
		// first; onActivityResult handles request 100.
		if(isLmsRequired && (result == true) && !isPanicSupportedQcp && !meetingStarted ){
			Intent orderIntent = new Intent(this, OrderIdEntryActivity.class);
			startActivityForResult(orderIntent, 100);
		}

		// If enabled, start a service to upload saved data periodically
		if(sharedPrefs.getBoolean("data_upload_using_service", false)) {
			Intent serviceIntent = new Intent(this, QcpService.class);
			startService(serviceIntent);
		}

		/* Show meeting status */
		ibtnStatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						MeetingStatusActivity.class);
				HomeActivity.this.startActivity(intent);
			}
		});

		/* Long press starts or stops a meeting */
		ibtnStartStop.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// While a countdown is running, a long press only shows a toast.
				if (mVolatileCountdown <= 0) {
					// Reads the stored state rather than the meetingStarted field, which is only
					// set in onCreate, then flips it and stamps meeting_event_time with the
					// current time.
					boolean started = sharedPrefs.getBoolean(
							"meeting_started", false);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(40);
					if (started) {
						started = false;
						editor.putBoolean("meeting_started",
								started);
						editor.putLong("meeting_event_time",
								System.currentTimeMillis());
						ibtnStartStop
						.setImageResource(R.drawable.button_effect_start);
						cancelNotification();
					} else {
						started = true;
						editor.putBoolean("meeting_started",
								started);
						editor.putLong("meeting_event_time",
								System.currentTimeMillis());
						ibtnStartStop
						.setImageResource(R.drawable.button_effect_stop);
						issueNotification();
					}
					// commit writes synchronously, so the new state is stored before the LMS flag
					// and the broadcast below.
					editor.commit();

					/* share start or stop meeting status with LMS */
					if(markStartStopForLMS){ 
						SharedPreferences sharedPrefsNew = getSharedPreferences("qcp_world_prefs", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorNew = sharedPrefsNew.edit();
						editorNew.putBoolean("qcp_start_stop_status", started);
						editorNew.commit();
						Log.v("QCPHome", "mark start button status for lms");
					}

					/*
					 * Ask location providers to refresh according to meeting
					 * status
					 */
					broadcastMessage("com.TalbeMex.LMS_QCP.refresh_providers");

					LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					// When neither GPS nor network location is enabled, shows the dialog from
					// onCreateDialog, which opens the system location settings.
					if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						showDialog(SHOW_LOCATION_SETTINGS);
					}

					Log.i(TAG, "Meeting " + (started ? "started" : "stopped"));
				} else {
					Toast.makeText(HomeActivity.this, "Please wait...",
							Toast.LENGTH_SHORT).show();
				}
				// Returning false reports the long click as not consumed.
				return false;
			}
		});

		chkFastCapture.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The timer exists only after startCountdownTimer has run, so it can be null here.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog resultDialog;
		// Managed dialogs are cached per id by showDialog, so this builder runs once per activity
		// instance for SHOW_LOCATION_SETTINGS.
		switch(id) {
		case SHOW_LOCATION_SETTINGS:
			AlertDialog.Builder gpsDialog = new AlertDialog.Builder(this);
			gpsDialog.setTitle("Enable Location");
			gpsDialog.setMessage("Please enable location sources on your device.");
			gpsDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(myIntent);
				}});			
			resultDialog = gpsDialog.create();			
			break;		
		default:
			resultDialog = super.onCreateDialog(id);
		}
		return resultDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the order id screen: cancelling it closes the home screen, and any other
		// result refreshes the meeting label from the values now in sharedPrefs.
		if (requestCode == 100) {
			if (resultCode == RESULT_CANCELED) {
				this.finish();
			} else {
				tvMeetingId.setText(getMeetingLabel());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* Read LMS active state and user values from LMS preferences */

	private boolean isLmsActive() {
		// Reads the other package's lms_prefs_world preferences through createPackageContext; a
		// missing package or a missing lms_active_state key yields false.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		boolean isActive = false;

		try {
			Context lmsContext = createPackageContext(lmsPackageName,
					Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences prefsWorld = lmsContext.getSharedPreferences(
					"lms_prefs_world", MODE_PRIVATE);
			boolean exist = prefsWorld
					.contains("lms_active_state");
			if (exist) {
				isActive = prefsWorld.getBoolean(
						"lms_active_state", false);
				Log.i("QCP", "LMS active :" + isActive);
			}

			if (prefsWorld != null) {
				// on succesfull authentication save the essential lms values to
				// qcp preferences
				if (isActive) {
					// Only an active LMS copies its user email, phone and panic email; absent keys
					// are stored as empty strings.
					String lmsUserEmail = prefsWorld.getString(
							"user_mail_id", "");
					String lmsUserPhone = prefsWorld.getString(
							"lms_user_phone", "");
					String lmsPanicEmail = prefsWorld.getString(
							"lms_panic_email", "");

					editor.putString("user_mail_id", lmsUserEmail);
					
					// Save lms user phone as a String
					try {
						// The phone is parsed as a long and stored back as its decimal string, so
						// "0123" becomes "123"; a non-numeric or empty value leaves lms_user_phone
						// unchanged.
						editor.putString("lms_user_phone", String.valueOf(Long.parseLong(lmsUserPhone)));
					} catch (NumberFormatException e) {
						Log.e("QCP", "LMS phone is not a number: " + lmsUserPhone);
					}
					
					editor.putString("lms_panic_email", lmsPanicEmail);
					boolean isPanicSupportedQcp = Boolean.parseBoolean(this.getString(R.string.panic_supported_qcp));
					// In panic mode the panic email also becomes the recipient address.
					if(isPanicSupportedQcp){
						editor.putString("recepients_email_id", lmsPanicEmail);	
					}
					editor.commit();
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("QCP", lmsPackageName + " not installed!");
		} finally {
			// The finally block writes the active state whether the lookup succeeded, found
			// nothing or hit a missing package, so the stored lms_active_state matches the
			// returned value.
			editor.putBoolean("lms_active_state", isActive);
			editor.commit();
		}

		return (isActive);
	}

	/* Get meeting label to display */
	private String getMeetingLabel() {
		// When manual_id is set, the label is order_id alone; otherwise it joins meeting_time and
		// meeting_name with a space. For example, "10:30" and "Review" give "10:30 Review", a name
		// alone gives just the name, and a time alone keeps a trailing space.
		String meetingLabel = "";

		String manualId = sharedPrefs.getString("manual_id", "");
		String meetingId = sharedPrefs.getString("order_id", "");
		String meetingName = sharedPrefs.getString("meeting_name",
				"");
		String meetingTime = sharedPrefs.getString(
				"meeting_time", "");

		if (!manualId.equals("")) {
			meetingLabel = meetingId;
		} else {
			if (!meetingTime.equals(""))
				meetingLabel = meetingTime + " ";
			if (!meetingName.equals(""))
				meetingLabel = meetingLabel + meetingName;
		}

		return meetingLabel;
	}

	/* broadcast an intent with the given action */

	private void broadcastMessage(String msg) {
		// The intent carries only the action string, with no extras or target package.
		Intent intent = new Intent(msg);
		sendBroadcast(intent);
	}

	/* countdown timer blocking start / stop of a meeting until it finishes */

	private void startCountdownTimer(long seconds) {
		// Converts seconds to milliseconds with one-second ticks, so 30 seconds gives a 30000 ms
		// timer; this also needs tvStartStopCounter, which is only found outside panic mode.
		Log.i(TAG, "countdown timer " + seconds);
		tvStartStopCounter.setVisibility(View.VISIBLE);
		mCountDownTimer = new MyCountdownTimer(seconds * 1000, 1000);
		mCountDownTimer.start();
	}

	/* Ongoing notification shown while a meeting runs */

	private void buildNotification() {
			Intent notifyIntent = new Intent(this, HomeActivity.class);
			// Tapping the notification reopens HomeActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
			String notificationTitle = getString(R.string.notification_title);
			String notificationInfo = getString(R.string.notification_info);

			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setSmallIcon(R.drawable.notify_meeting_status_on);
			mBuilder.setContentTitle(notificationTitle);
			mBuilder.setContentText(notificationInfo);
			mBuilder.setContentIntent(pendingIntent);
			// An ongoing notification cannot be swiped away, so it stays until cancelNotification
			// runs.
			mBuilder.setOngoing(true);
	}

	private void issueNotification() {
		// Builds the notification and issue it.
		if (mBuilder != null) {
			Log.v(TAG, "Notify meeting on");
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = mBuilder.build();
			// Id 1001 is shared with cancelNotification, and posting again replaces the shown
			// notification.
			notificationManager.notify(1001, notification);
		} else {
			Log.d(TAG, "Notification failed to build!!");
		}
	}

	private void cancelNotification() {
		Log.v(TAG, "Cancel meeting notification");
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(1001);
	}

	/** Create menu for this activity */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The file settings item is always removed; the mail and FTP items depend on the resource
		// flags read in onCreate.
		getMenuInflater().inflate(R.menu.option_menu, menu);
		/* hide email, ftp and file settings */
		if (!isEmailSettingsVisible)
			menu.removeItem(R.id.menu_mail_settings);
		if (!isFtpSettingsVisible)
			menu.removeItem(R.id.menu_ftp_settings);
		menu.removeItem(R.id.menu_file_settings);
		return true;
	}
	
	/** Invoke menu options when selected */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids fall through the switch and still return true.
		switch (item.getItemId()) {
		case R.id.menu_mail_settings:
			Intent mailSettingsIntent = new Intent(this,
					MailSettingsActivity.class);
			startActivity(mailSettingsIntent);
			break;
		case R.id.menu_ftp_settings:
			Intent ftpSettingsIntent = new Intent(this,
					FtpSettingsActivity.class);
			startActivity(ftpSettingsIntent);
			break;
		case R.id.menu_file_settings:
			Intent fileSettingsIntent = new Intent(this,
					FileSettingsActivity.class);
			startActivity(fileSettingsIntent);
			break;
		case R.id.menu_help:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
			break;
		}
		return true;
	}

	/**
	 * Inflates a fresh icon row for every position without reusing convertView, labels it from
	 * items and takes the icon from APP_LAUNCHERS at the same index.
	 */
	private class ApplicationListAdapter extends ArrayAdapter {
		Context ctxt = null;
		String[] items = null;

		ApplicationListAdapter(Context ctxt, int textViewResourceId,
				String[] selections) {
			super(ctxt, textViewResourceId, selections);
			this.ctxt = ctxt;
			items = selections;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(this.ctxt);
			View row = inflater.inflate(R.layout.icon, null);

			ImageView iconImage = (ImageView) row.findViewById(R.id.imgIcon);
			TextView txtName = (TextView) row.findViewById(R.id.txtName);

			txtName.setText(items[position]);
			iconImage.setImageDrawable(ctxt
					.getResources().getDrawable(APP_LAUNCHERS[position]));
			return row;
		}
	}
	
	/**
	 * Counts mVolatileCountdown down once per tick and shows the remaining seconds as two digits
	 * in tvStartStopCounter until onFinish hides the label.
	 */
	class MyCountdownTimer extends CountDownTimer {

		public MyCountdownTimer(long startTime, long interval) {
			super(startTime, interval);
			// Seeds the counter in whole seconds, so 30000 ms gives 30.
			mVolatileCountdown = startTime / 1000;
		}

		@Override
		public void onFinish() {
			tvStartStopCounter.setVisibility(View.GONE);
			// Reset to zero on finish, so long presses work again even if some ticks were skipped.
			mVolatileCountdown = 0;
			Log.d(TAG, "Counter finished "+mVolatileCountdown);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mVolatileCountdown--;
			// Integer division floors, so 9500 ms shows "09"; single digits get a leading zero.
			int intCount = (int) (millisUntilFinished) / 1000;
			String strCount = Integer.toString(intCount);
			if (strCount.length() == 1) {
				strCount = "0" + strCount;
			}
			tvStartStopCounter.setText(strCount);
		}

	}

}
