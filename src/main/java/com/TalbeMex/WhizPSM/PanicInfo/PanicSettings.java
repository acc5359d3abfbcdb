/*
 * Lets the user turn the panic feature on or off and choose its call, SMS, email, audio and video
 * actions, stored in the WHIZPREF shared preferences. onCreate loads the stored values into a
 * CPanicInfo, hides the options the preferences mark as hidden, then fills the checkboxes and text
 * fields. The checkbox listeners keep each text field enabled only while its own checkbox and the
 * panic checkbox allow it. On back press the widgets are compared with that CPanicInfo; if they
 * differ, they are validated, written back, the email is copied to a second preference file and an
 * upload broadcast is sent. Invalid input keeps the user on the screen with an info dialog showing
 * the message in strInfo.
 */
package com.TalbeMex.WhizPSM.PanicInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

/**
 * This activity lets the user configure the panic feature: which actions (call, sms, email)
 * and which captured data (audio, video) are used in an emergency.
 */
public class PanicSettings extends Activity {

	private static final String TAG = "PanicSettings";
	/**
	 * Id of the only managed dialog; onCreateDialog builds it once and onPrepareDialog swaps in
	 * the current message each time it is shown.
	 */
	private static final int INFO_DIALOG = 1;
	// UI elements
	private CheckBox chkPanic;
	private CheckBox chkCall;
	private CheckBox chkSms;
	private CheckBox chkEmail;
	private CheckBox chkAudio;
	private CheckBox chkVideo;
	private EditText etCall;
	private EditText etSms;
	private EditText etEmail;
	private TextView txtCall, txtSms, txtEmail, txtAudio, txtVideo;
	/**
	 * Last validation message, written by CheckPanicData and read only by onPrepareDialog, so it
	 * must be set before showDialog(INFO_DIALOG) is called.
	 */
	private String strInfo;
	private SharedPreferences sharedPrefs;
	/**
	 * Copy of the stored settings: filled by getPanicInfo, overwritten by SetPanic on save, and
	 * used by isPanicSettingsChanged as the baseline the widgets are compared against.
	 */
	private CPanicInfo panicInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panic_settings);

		sharedPrefs = this.getSharedPreferences(
				CUtility.WHIZPREF,
				Activity.MODE_PRIVATE);

		panicInfo = new CPanicInfo();
		strInfo = "";

		txtCall = (TextView) findViewById(R.id.lblCall);
		txtSms = (TextView) findViewById(R.id.lblSMS);
		txtEmail = (TextView) findViewById(R.id.lblEmail);
		txtAudio = (TextView) findViewById(R.id.lblAudio);
		txtVideo = (TextView) findViewById(R.id.lblVideo);

		chkPanic = (CheckBox) findViewById(R.id.panicCheck);
		chkCall = (CheckBox) findViewById(R.id.PanicCallCheck);
		chkSms = (CheckBox) findViewById(R.id.PanicSMSCheck);
		chkEmail = (CheckBox) findViewById(R.id.PanicEmailCheck);
		chkAudio = (CheckBox) findViewById(R.id.audioCheck);
		chkVideo = (CheckBox) findViewById(R.id.videoCheck);
		etCall = (EditText) findViewById(R.id.txtPhNumber);
		etSms = (EditText) findViewById(R.id.txtSMSNumber);
		etEmail = (EditText) findViewById(R.id.txtEmail);

		// To enable/disable the panic functionality
		// Since all individual functionalities on the activity depend on this checkbox,
		// disabling this will disable all individual functionality on this activity
		chkPanic.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A text field is re-enabled only when its own checkbox is ticked, so turning
				// panic back on with SMS unticked leaves etSms disabled. Turning panic off touches
				// only the fields whose box is ticked, because the others were already disabled by
				// their own listeners.
				chkCall.setEnabled(isChecked);
				if (chkCall.isChecked())
					etCall.setEnabled(isChecked);

				chkSms.setEnabled(isChecked);
				if (chkSms.isChecked())
					etSms.setEnabled(isChecked);

				chkEmail.setEnabled(isChecked);
				if (chkEmail.isChecked())
					etEmail.setEnabled(isChecked);

				chkAudio.setEnabled(isChecked);
				chkVideo.setEnabled(isChecked);
			}
		});

		// To enable/disable CALL phone number option
		// If this is checked by user, then corresponding edit text is enabled
		chkCall.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// CompoundButton notifies only on a real state change, so the setChecked calls in
				// setPanicUi also drive these fields; setPanicUi then sets their enabled state
				// explicitly.
				if (isChecked)
					etCall.setEnabled(true);
				else
					etCall.setEnabled(false);
			}
		});

		// To enable/disable SMS phone number option
		// If this is checked by user, then corresponding edit text is enabled
		chkSms.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					etSms.setEnabled(true);
				else
					etSms.setEnabled(false);
			}
		});

		// To enable/disable EMAIL address option
		// If this is checked by user, then corresponding edit text is enabled
		chkEmail.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					etEmail.setEnabled(true);
				else
					etEmail.setEnabled(false);
			}
		});

		// Must run before setPanicUi and before any back press, since both read panicInfo.
		getPanicInfo();

		setVisibility();

		// Runs after the listeners are attached, so the checkbox changes made here already toggle
		// the text fields.
		setPanicUi();

	}

	/**
	 * Overridden to save the panic settings if there is any change and
	 * user moves away from this activity.
	 */
	@Override
	public void onBackPressed() {
		boolean status = false;
		// When nothing changed, validation and saving are skipped, so the screen closes even if
		// the stored data would fail CheckPanicData.
		if(isPanicSettingsChanged()) {
			// Example: panic on, SMS ticked, SMS field "0" makes CheckPanicData fail; the info
			// dialog is shown and the method returns before super.onBackPressed, so the activity
			// stays open.
			status = SavePanicSetting(); 
			if(status) {
				// By this point the save has been committed and the upload broadcast sent; the
				// toast only warns that the server copy lags while offline.
				if(!isNetworkAvailable()) {
					Toast.makeText(this, "Panic Settings saved locally and will be " +
							"updated to server when network is available", Toast.LENGTH_LONG).show();
				}
			}
			else
				return;
		}
		super.onBackPressed();
	}

	/**
	 * Overidden to create and show different dialog boxes.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
		switch (id) {
		case INFO_DIALOG:
			infoDialog.setTitle("Information");		
			// Placeholder text: onCreateDialog runs once per id for managed dialogs, so the real
			// message is set in onPrepareDialog.
			infoDialog.setMessage("alert");
			infoDialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
				// Empty handler; pressing the button just dismisses the dialog.
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			break;
		}
		// For any id other than INFO_DIALOG, a dialog from the bare builder is returned.
		return infoDialog.create();
	}

	/**
	 * Overridden to set attibutes for these dialog boxes before displaying
	 * according to the id of the dialogs.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		AlertDialog infoDialog = (AlertDialog) dialog;
		switch (id) {
		case INFO_DIALOG:
			// Runs before every display, so a reused dialog always shows the latest strInfo.
			infoDialog.setMessage(strInfo);
			break;
		}

	}

	/**
	 * Set the visibility of CALL, SMS, EMAIL, AUDIO and VIDEO options on this
	 * activity based on stored preferences.
	 * An option is hidden when its preference is set.
	 */
	private void setVisibility() {
		// Each value is used as a hide flag: true maps to View.GONE below.
		boolean isPanicCallHidden = CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible, sharedPrefs);
		boolean isPanicSMSHidden  = CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible, sharedPrefs);
		boolean isPanicEmailHidden= CUtility.GetBooleanPreference(CUtility.isEmailLogVisible, sharedPrefs);
		boolean isPanicAudioHidden= CUtility.GetBooleanPreference(CUtility.isAudioLogVisible, sharedPrefs);
		boolean isPanicVideoHidden= CUtility.GetBooleanPreference(CUtility.isVideoLogVisible, sharedPrefs);

		// GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
		int viewVisibility = (isPanicCallHidden) ? View.GONE : View.VISIBLE;
		txtCall.setVisibility(viewVisibility);
		chkCall.setVisibility(viewVisibility);
		etCall.setVisibility(viewVisibility);

		viewVisibility = (isPanicSMSHidden) ? View.GONE : View.VISIBLE;
		txtSms.setVisibility(viewVisibility);
		chkSms.setVisibility(viewVisibility);
		etSms.setVisibility(viewVisibility);


		viewVisibility = (isPanicEmailHidden) ? View.GONE : View.VISIBLE;
		txtEmail.setVisibility(viewVisibility);
		chkEmail.setVisibility(viewVisibility);
		etEmail.setVisibility(viewVisibility);

		viewVisibility = (isPanicAudioHidden) ? View.GONE : View.VISIBLE;
		txtAudio.setVisibility(viewVisibility);
		chkAudio.setVisibility(viewVisibility);

		viewVisibility = (isPanicVideoHidden) ? View.GONE : View.VISIBLE;
		txtVideo.setVisibility(viewVisibility);
		chkVideo.setVisibility(viewVisibility);
	}

	/**
	 * Sets the panic parameter information on UI before showing the activity to user.
	 */
	private void setPanicUi() {
		// Records whether this screen has been opened before; it is set only in the else branch
		// below.
		boolean isPanicSettingsShown = CUtility.GetBooleanPreference("panic_settings_shown", sharedPrefs);

		if(isPanicSettingsShown) {
			chkPanic.setChecked(panicInfo.enablePanic);

			chkCall.setChecked(panicInfo.enablePanicCall);
			etCall.setText(panicInfo.callPhoneNumber);

			chkSms.setChecked(panicInfo.enablePanicSMS);
			etSms.setText(panicInfo.smsPhoneNumber);

			chkEmail.setChecked(panicInfo.enablePanicEmail);
			etEmail.setText(panicInfo.email);

			chkAudio.setChecked(panicInfo.enableAudio);
			chkVideo.setChecked(panicInfo.enableVideo);

			// If not enabled, then disable all corresponding input options
			if(!panicInfo.enablePanic) {
				chkCall.setEnabled(false);
				etCall.setEnabled(false);

				chkSms.setEnabled(false);
				etSms.setEnabled(false);

				chkEmail.setEnabled(false);
				etEmail.setEnabled(false);

				chkAudio.setEnabled(false);
				chkVideo.setEnabled(false);
			}
			else {
				// Only the call, SMS and email checkboxes are enabled here; audio and video keep
				// their current enabled state, and each text field is disabled when its stored
				// flag is off.
				chkCall.setEnabled(true);
				chkSms.setEnabled(true);
				chkEmail.setEnabled(true);

				if(!panicInfo.enablePanicCall) {
					etCall.setEnabled(false);
				}
				if(!panicInfo.enablePanicSMS) {
					etSms.setEnabled(false);
				}
				if(!panicInfo.enablePanicEmail) {
					etEmail.setEnabled(false);
				}
			}
		}
		// If this is first time that user is coming to this screen, then enable the
		// panic, CALL, SMS and EMAIL options and fill in the stored phone numbers and email.
		else {
			// On a first visit these ticks differ from panicInfo while the stored flags are still
			// false. Leaving the screen then counts as a change and runs validation, so empty
			// numbers block the back press. Audio and video keep whatever state the layout gives
			// them.
			chkPanic.setChecked(true);
			chkCall.setChecked(true);
			chkSms.setChecked(true);
			chkEmail.setChecked(true);

			etCall.setText(panicInfo.callPhoneNumber);
			etSms.setText(panicInfo.smsPhoneNumber);
			etEmail.setText(panicInfo.email);

			// Written straight away, so the next visit takes the stored-values branch even if the
			// user never saved.
			CUtility.SetBooleanPreference("panic_settings_shown", true, sharedPrefs);
		}
	}

	/**
	 * Retrieves the panic settings information from shared preferences.
	 */
	private void getPanicInfo() {
		// Missing keys give false flags and empty strings, so for never-saved fields
		// isPanicSettingsChanged compares against "".
		panicInfo.enablePanic = sharedPrefs.getBoolean("panic_enabled", false);

		panicInfo.enablePanicCall = sharedPrefs.getBoolean("panic_call_enabled", false);
		panicInfo.callPhoneNumber = sharedPrefs.getString("panic_phone_number", "");

		panicInfo.enablePanicSMS = sharedPrefs.getBoolean("panic_sms_enabled", false);
		panicInfo.smsPhoneNumber = sharedPrefs.getString("panic_sms_phone_number", "");

		panicInfo.enablePanicEmail = sharedPrefs.getBoolean("panic_email_enabled", false);
		panicInfo.email = sharedPrefs.getString("panic_email", "");

		panicInfo.enableAudio = sharedPrefs.getBoolean("audio_enabled", false);
		panicInfo.enableVideo = sharedPrefs.getBoolean("video_enabled", false);
	}

	/**
	 * Save Panic Settings.
	 * Check the data validity and then save it in shared preferences.
	 * @return		True if the settings were saved, False if the data is invalid.
	 */
	public boolean SavePanicSetting(){
		boolean bValid = false;

		// Validation runs only when panic is ticked; with panic off, whatever is in the fields is
		// saved without checks.
		if (chkPanic.isChecked())
			bValid = CheckPanicData(chkCall.isChecked(), etCall.getText().toString(), chkSms.isChecked(), etSms.getText().toString(), chkEmail.isChecked(), etEmail.getText().toString(),
					chkAudio.isChecked(), chkVideo.isChecked());

		if (bValid || !chkPanic.isChecked()) {
			// The trimmed values are what gets stored and what isPanicSettingsChanged compares, so
			// trailing spaces alone never count as a change after a save.
			String strCallPhoneNum = etCall.getText().toString().trim();
			String strSmsPhoneNum = etSms.getText().toString().trim();
			String strEmail = etEmail.getText().toString().trim();

			// Save the information in shared preferences
			SetPanic(chkPanic.isChecked(), chkCall.isChecked(), strCallPhoneNum, chkSms.isChecked(), strSmsPhoneNum, chkEmail.isChecked(),
					strEmail, chkAudio.isChecked(), chkVideo.isChecked());
			return true;
		} else {
			// CheckPanicData has already set strInfo; for a bad email format it has also called
			// showDialog itself.
			showDialog(INFO_DIALOG);
			return false;
		}
	}

	/**
	 * Check the validity of user input data for panic functionality.
	 * Make sure user enables at least one option (CALL, SMS, EMAIL, AUDIO, VIDEO).
	 * If CALL or SMS is selected, make sure user has entered phone number.
	 * If EMAIL is selected, make sure user has entered valid email.
	 * Do not allow the combination of CALL + video selected at same time.
	 * @param bPanicCall
	 * @param phoneNum
	 * @param bPanicSMS
	 * @param smsPhoneNum
	 * @param bPanicEmail
	 * @param Email
	 * @param bPanicAudio
	 * @param bPanicVideo
	 * @return						True if entered data is valid, False otherwise.
	 */
	public boolean CheckPanicData(boolean bPanicCall,
			String phoneNum, boolean bPanicSMS,
			String smsPhoneNum, boolean bPanicEmail,
			String Email, boolean bPanicAudio, boolean bPanicVideo) {

		// Checks run in order, and the first failure sets strInfo so later checks are not reached.
		// A phone field containing only "0" counts as empty, and only the final else can yield
		// true.
		boolean bValid = false;
		// If none of Call, Sms, Email, Audio and Video is selected
		if (!bPanicCall && !bPanicSMS && !bPanicEmail && !bPanicAudio
				&& !bPanicVideo) {
			strInfo = "Please enable at least one option under Panic Setting to help you in emergency or uncheck if you want to fill in later.";
			bValid = false;
		}

		// If Panic call is selected but number is empty
		else if (bPanicCall
				&& (((phoneNum.trim().length() == 0) || phoneNum.trim()
						.equals("0")))) {
			strInfo = "Please enter phone number to call in emergency or uncheck the box if you don't want to enable this option.";
			bValid = false;
		}

		// If Sms is selected but number is empty
		else if (bPanicSMS
				&& (((smsPhoneNum.trim().length() == 0) || smsPhoneNum.trim()
						.equals("0")))) {
			strInfo = "Please enter phone number to send message in emergency  or uncheck the box if you don't want to enable this option.";
			bValid = false;
		}

		else if (bPanicCall && bPanicVideo) {
			strInfo = "Call to number and Video log cannot be selected together.";
			bValid = false;
		}

		// If email is selected but email id is not entered.
		else if (bPanicEmail && (Email.trim().length() == 0)) {
			strInfo = "Please enter email address or uncheck the box if you don't want to enable this option.";
			bValid = false;
		} else {
			// Check the email format, if user has entered the email
			if (bPanicEmail && (Email.trim().length() > 0)) {
				// Reads the on-screen field by id, which is the same view as etEmail, rather than
				// the Email argument.
				TextView txtVWEmail = (TextView) findViewById(R.id.txtEmail);
				int atIndex = txtVWEmail.getText().toString().trim().indexOf("@");
				int dotIndex = txtVWEmail.getText().toString().trim().indexOf(".", atIndex);

				if (atIndex < 1 || dotIndex <= (atIndex + 1)) {
					strInfo = "Please enter valid Email Id.";
					showDialog(INFO_DIALOG);
					bValid = false;
				} else {
					bValid = true;
				}
			} else {

				bValid = true;
			}

		}

		return bValid;
	}

	/**
	 * Save Panic Settings parameters in shared preferences.
	 * @param bPanic
	 * @param bCall
	 * @param aPhoneNum
	 * @param bSMS
	 * @param aSMSPhone
	 * @param bEmail
	 * @param aEmail
	 * @param bAudio
	 * @param bVideo
	 */
	public void SetPanic(boolean bPanic, boolean bCall, String aPhoneNum,
			boolean bSMS, String aSMSPhone, boolean bEmail, String aEmail,
			boolean bAudio, boolean bVideo) {
		// Updating panicInfo before persisting makes it the new baseline, so later change checks
		// compare against what was just saved.
		panicInfo.enablePanic = bPanic;

		panicInfo.enablePanicCall = bCall;
		panicInfo.callPhoneNumber = aPhoneNum;

		panicInfo.enablePanicSMS = bSMS;
		panicInfo.smsPhoneNumber = aSMSPhone;

		panicInfo.enablePanicEmail = bEmail;
		panicInfo.email = aEmail;

		panicInfo.enableAudio = bAudio;
		panicInfo.enableVideo = bVideo;

		setPanicInfo();
	}

	/**
	 * Saves the Panic Settings information from the activity UI to shared preferences and
	 * copies the panic email to the lms_prefs_world preferences the capture tools read.
	 */
	public void setPanicInfo() {
		SharedPreferences.Editor editorInternal = sharedPrefs.edit();

		editorInternal.putBoolean("panic_enabled", panicInfo.enablePanic);

		editorInternal.putBoolean("panic_call_enabled", panicInfo.enablePanicCall);
		editorInternal.putString("panic_phone_number", panicInfo.callPhoneNumber);

		editorInternal.putBoolean("panic_sms_enabled", panicInfo.enablePanicSMS);
		editorInternal.putString("panic_sms_phone_number", panicInfo.smsPhoneNumber);

		editorInternal.putBoolean("panic_email_enabled", panicInfo.enablePanicEmail);
		editorInternal.putString("panic_email", panicInfo.email);

		editorInternal.putBoolean("audio_enabled", panicInfo.enableAudio);
		editorInternal.putBoolean("video_enabled", panicInfo.enableVideo);
		// Set to true on every save; nothing in this class clears it.
		editorInternal.putBoolean(CUtility.isPanicSettingsUpdated, true);
		// commit writes synchronously, so the values are stored before the broadcast below is
		// sent.
		editorInternal.commit();

		// Only the email is copied to the LMS_PREFS_WORLD file; the numbers and flags stay in
		// WHIZPREF.
		SharedPreferences lmsPreferences = getSharedPreferences(CUtility.LMS_PREFS_WORLD, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorWorld = lmsPreferences.edit();
		editorWorld.putString("lms_panic_email", panicInfo.email);
		editorWorld.commit();

		// Broadcast the event which will then send this information on server
		Intent intentAction = new Intent("WhizPSM_action_upload_config_settings");
		// Sent on every save, whether or not isNetworkAvailable reports a connection.
		sendBroadcast(intentAction);
	}

	/**
	 * Determines if user has made any changes to the panic settings on activity UI.
	 * @return		True if any change is made, False otherwise.
	 */
	private boolean isPanicSettingsChanged() {

		// Reads the widgets as they are now; hidden or disabled options still count, because their
		// checked state and text are compared too.
		boolean isPanicEnabled = chkPanic.isChecked();
		boolean isCallEnabled = chkCall.isChecked();
		boolean isSmsEnabled = chkSms.isChecked();
		boolean isEmailEnabled = chkEmail.isChecked();
		boolean isVideoEnabled = chkVideo.isChecked();
		boolean isAudioEnabled = chkAudio.isChecked();
		String callPhoneNumber = etCall.getText().toString().trim();
		String smsPhoneNumber = etSms.getText().toString().trim();
		String emailId = etEmail.getText().toString().trim();

		// Determine if any parameter is changed
		if((isPanicEnabled != panicInfo.enablePanic) ||
				(isCallEnabled != panicInfo.enablePanicCall) ||
				(isSmsEnabled != panicInfo.enablePanicSMS) ||
				(isEmailEnabled != panicInfo.enablePanicEmail) ||
				(isAudioEnabled != panicInfo.enableAudio) ||
				(isVideoEnabled != panicInfo.enableVideo) ||
				(!callPhoneNumber.equals(panicInfo.callPhoneNumber) ) ||
				(!smsPhoneNumber.equals(panicInfo.smsPhoneNumber) ) ||
				(!emailId.equals(panicInfo.email)) ) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Determines the network connectivity.
	 * @return								True if network is available, False otherwise.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which the check below treats as offline.
		NetworkInfo info = connectivity.getActiveNetworkInfo();

		if( (info != null) && (info.isAvailable()) &&
				(info.isConnected()) ) {
			return true;
		}
		else {
			return false;
		}
	}
}
