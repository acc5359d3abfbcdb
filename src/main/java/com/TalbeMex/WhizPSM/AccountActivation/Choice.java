/*
 * Registers this phone in two server steps and routes each start to the right screen. onCreate
 * sends an active or already-submitted phone to the login screen and an unlicensed one to the
 * tour; otherwise it shows the form. Register validates the form, stores the values in WHIZPREF
 * and posts the server look-up. mHandler then drives the rest: message 114 stores the server name
 * and posts the registration, 115 stores the status and opens the login screen, and 113 reports a
 * failed post. The preferences carry the form values between the two posts, so the registration
 * sends exactly what Register stored.
 */
package com.TalbeMex.WhizPSM.AccountActivation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.TalbeMex.WhizPSM.Contents.Tour;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

/**
 * The start screen. On a first run it shows the tour, which asks for the licence first. Once a
 * registration is submitted or the app is active it hands over to the login screen
 * (WhizSecureClient), which shows the registration's status. Otherwise it registers this phone: a
 * new account (email, first and last name, country, phone number) or this phone added to an existing
 * account (email, phone number). It first asks the directory server (R.array.lms_server_urls) which
 * server keeps this phone (GVS), then registers there (CNU).
 */
public class Choice extends Activity {
	/**
	 * These codes must equal the literals that PacketizeAndPostGetServer (114, 113) and
	 * PacketizeAndPostRegistration (115, 113) send; if one side changes alone, replies fall
	 * through the switch unhandled.
	 */
	private static final int INTERNET_DOWN_MSG = 113;
	private static final int SERVER_NAME_MSG = 114;
	private static final int REGISTRATION_MSG = 115;

	SharedPreferences mySharedPreferences;
	EditText txtEmail, txtFirstName, txtLastName, txtCountry, txtPhoneNumber;
	RadioButton rbNewAccount;
	ProgressDialog prDialog;

	/**
	 * Bound to the main looper so the dialog and activity calls below run on the UI thread,
	 * whichever thread sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SERVER_NAME_MSG:
					String serverName = (String) msg.obj;
					// The name goes both into the shared static and into server_name;
					// gvs_completed marks the look-up step as done before the registration is
					// posted.
					CUtility.SERVER_NAME_CONST = serverName;
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("server_name", serverName);
					editor.putBoolean("gvs_completed", true);
					editor.commit();
					// The fields are read back from the preferences Register wrote, not from the
					// form. The account type is read from the radio button as it stands when the
					// reply arrives. No service handler is passed.
					new PacketizeAndPostRegistration(null, mHandler).packetizeAndPostCNU(
							CUtility.GetLongPreference("phone_number", mySharedPreferences),
							rbNewAccount.isChecked() ? PacketizeAndPostRegistration.NEW_ACCOUNT : PacketizeAndPostRegistration.ADD_PHONE,
							CUtility.GetStringPreference("user_mail_id", mySharedPreferences),
							CUtility.GetStringPreference("user_fname", mySharedPreferences),
							CUtility.GetStringPreference("user_lname", mySharedPreferences),
							CUtility.GetStringPreference("user_country", mySharedPreferences));
					break;
				case REGISTRATION_MSG:
					// The progress dialog shown by Register stays up through message 114, because
					// the second post is still pending, and closes only here or on failure.
					prDialog.cancel();
					SharedPreferences.Editor edit = mySharedPreferences.edit();
					edit.putBoolean("cnu_completed", true);
					edit.putInt("cnu_response_status", (Integer) msg.obj);
					// user_reg_submitted makes every later onCreate skip straight to the login
					// screen.
					edit.putBoolean("user_reg_submitted", true);
					edit.commit();
					// the login screen shows the registration's status
					startActivity(new Intent(Choice.this, WhizSecureClient.class));
					finish();
					break;
				case INTERNET_DOWN_MSG:
					prDialog.cancel();
					// The form keeps its values, so pressing Register again repeats both steps
					// from the look-up.
					showInfo("Unable to connect with server, please try again later");
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
		// The order matters: an active or submitted phone goes to login even before the licence
		// check, and only a licensed, unregistered phone reaches the form.
		if (CUtility.GetBooleanPreference("is_active", mySharedPreferences)
				|| CUtility.GetBooleanPreference("user_reg_submitted", mySharedPreferences)) {
			startActivity(new Intent(this, WhizSecureClient.class));
			finish();
			return;
		}
		if (!CUtility.GetBooleanPreference("i_agree_licence", mySharedPreferences)) {
			// First run: the tour, which opens the licence first; agreeing brings the app back here.
			startActivity(new Intent(this, Tour.class).putExtra("title", "Tour"));
			finish();
			return;
		}
		// The flag is read and cleared at once, so the extra tour after the licence shows only on
		// that one return.
		boolean fromLicence = CUtility.bIsFromLicense;
		CUtility.bIsFromLicense = false;
		// Unlike the branches above, this does not call finish, so the form is waiting underneath
		// when the tour closes.
		if (fromLicence || !CUtility.GetBooleanPreference("full_tour_shown", mySharedPreferences)) {
			// The tour's Exit brings this screen back to the front.
			startActivity(new Intent(this, Tour.class).putExtra("title", "Tour"));
		}
		SetupView();
	}

	void SetupView() {
		setContentView(R.layout.choice);
		setTitle(R.string.choice_title);
		// Not cancelable, so the user cannot start a second registration while the posts are
		// running.
		prDialog = new ProgressDialog(this);
		prDialog.setCancelable(false);
		prDialog.setMessage("Please Wait...");
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		txtCountry = (EditText) findViewById(R.id.txtCountry);
		txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);
		rbNewAccount = (RadioButton) findViewById(R.id.rbNewAccount);
		final View layoutNewAccount = findViewById(R.id.layoutNewAccount);
		((RadioGroup) findViewById(R.id.rgRegistration)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the visibility changes here; Register reads rbNewAccount again to decide
				// which fields it requires.
				layoutNewAccount.setVisibility(checkedId == R.id.rbNewAccount ? View.VISIBLE : View.GONE);
			}
		});
		((Button) findViewById(R.id.btnRegister)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Register();
			}
		});
	}

	void Register() {
		boolean newAccount = rbNewAccount.isChecked();
		String email = txtEmail.getText().toString().trim();
		String firstName = txtFirstName.getText().toString().trim();
		String lastName = txtLastName.getText().toString().trim();
		String country = txtCountry.getText().toString().trim();
		String strPhone = txtPhoneNumber.getText().toString().trim();
		int atIndex = email.indexOf("@");
		int dotIndex = email.indexOf(".", atIndex);
		// phoneNumber stays 0 unless the text has 6 to 13 characters and parses as a long.
		// Long.parseLong accepts a leading sign, so "+1234567" gives 1234567. "-123456" parses
		// negative and is rejected by the later <= 0 check.
		long phoneNumber = 0;
		try {
			if (strPhone.length() >= 6 && strPhone.length() <= 13)
				phoneNumber = Long.parseLong(strPhone);
		} catch (NumberFormatException e) {
			phoneNumber = 0;
		}
		// Only the first failing check is shown, in this order: email, then the new-account
		// fields, then the phone number.
		if (email.equals(""))
			showInfo("Please enter Email Id.");
		else if ((atIndex < 1) || (dotIndex <= atIndex + 1))
			showInfo("Please enter valid Email Id.");
		else if (newAccount && firstName.equals(""))
			showInfo("Please enter First Name.");
		else if (newAccount && lastName.equals(""))
			showInfo("Please enter Last Name.");
		else if (newAccount && country.equals(""))
			showInfo("Please enter Country.");
		else if (phoneNumber <= 0)
			showInfo("Please enter valid Phone Number.");
		else {
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("user_mail_id", email);
			editor.putString("user_name", email);
			// For the add-phone case these are stored empty, so the registration packet carries
			// empty name and country fields.
			editor.putString("user_fname", newAccount ? firstName : "");
			editor.putString("user_lname", newAccount ? lastName : "");
			editor.putString("user_country", newAccount ? country : "");
			editor.putLong("phone_number", phoneNumber);
			// Resetting server_name to the first directory entry makes the look-up ask the
			// directory again, even if an earlier attempt stored another server.
			editor.putString("server_name", getResources().getStringArray(R.array.lms_server_urls)[0]);
			// Clears the step flags and status left by any earlier attempt before a new one
			// starts.
			editor.putBoolean("gvs_completed", false);
			editor.putBoolean("cnu_completed", false);
			editor.putInt("cnu_response_status", 0);
			editor.commit();
			prDialog.show();
			// The reply continues in mHandler as message 114, or 113 on failure.
			new PacketizeAndPostGetServer(null, mHandler).packetizeAndPostGVS(phoneNumber);
		}
	}

	void showInfo(String message) {
		AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
		infoDialog.setTitle("Info");
		infoDialog.setMessage(message);
		infoDialog.setPositiveButton(R.string.alert_dialog_ok, null);
		infoDialog.show();
	}
}
