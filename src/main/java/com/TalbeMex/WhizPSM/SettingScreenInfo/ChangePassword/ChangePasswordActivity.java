/*
 * Changes the account password. ChangePassword validates the three fields and posts the request
 * through PostToNetwork. mHandler receives the single reply, closes the progress dialog and
 * reports the status with showMessage. The new password is kept in a field between the post and
 * the reply, because only status 1 writes it to the stored password pref.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo.ChangePassword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;
import com.TalbeMex.locationtracker.R;

/**
 * Change password screen, opened from the login screen once a user has logged in from this phone.
 * It asks for the old password and the new one twice and changes it on the server.
 *
 * CAP: "WZ" "CAP" | phone int64 | length uint16 | timestamp int64 | user name | old password |
 * new password (each a 1-byte length + ASCII). Reply: <RESPONSE>n</RESPONSE>, 1 changed, 0 old
 * password not valid, 2 user name not valid.
 */
public class ChangePasswordActivity extends Activity {
	EditText txtOldPassword, txtNewPassword, txtConfirmPassword;
	ProgressDialog prDialog;
	SharedPreferences mySharedPreferences;
	/**
	 * Set by ChangePassword and read by mHandler after the reply, so it must not change while a
	 * request is pending.
	 */
	String newPassword;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first for every reply, whatever its code.
			prDialog.cancel();
			// Any code other than success, including a failed post, shows the no-connection
			// message.
			if (msg.what != PostToNetwork.POST_SUCCESS) {
				showMessage(getString(R.string.noInternet), false);
				return;
			}
			// -1 is the fallback, so a reply without a readable status reaches the generic failure
			// message.
			int status = PostToNetwork.responseStatus((String) msg.obj, -1);
			if (status == 1) {
				// The stored password changes only on status 1, so the pref follows the server's
				// password.
				CUtility.SetStringPreference("password", newPassword, mySharedPreferences);
				// Only this success message closes the screen on OK; the errors leave the form
				// open for another try.
				showMessage("Password changed successfully. Please login with new password.", true);
			} else if (status == 0)
				showMessage("Unable to change the password. Old password is not valid.", false);
			else if (status == 2)
				showMessage("Unable to change the password. Username is not valid.", false);
			else
				showMessage("Unable to change the password!", false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
		txtOldPassword = (EditText) findViewById(R.id.txtOldPassword);
		txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
		prDialog = new ProgressDialog(this);
		prDialog.setCancelable(false);
		prDialog.setMessage("Please Wait...");
		((Button) findViewById(R.id.btnSavePassword)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ChangePassword();
			}
		});
		((Button) findViewById(R.id.btnCancelPassword)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	void ChangePassword() {
		String oldPassword = txtOldPassword.getText().toString().trim();
		newPassword = txtNewPassword.getText().toString().trim();
		// All three fields are trimmed before the checks, so " abc " and "abc" count as the same
		// password.
		if (oldPassword.length() == 0)
			showMessage("Please enter old password.", false);
		else if (newPassword.length() == 0)
			showMessage("Please enter new password.", false);
		else if (!newPassword.equals(txtConfirmPassword.getText().toString().trim()))
			showMessage("New password and confirm password do not match.", false);
		else {
			// email id is used as UserName, as on the login screen
			String userName = CUtility.GetStringPreference("user_name", mySharedPreferences);
			// A user name without "@" is replaced by the stored email. Choice stores user_name as
			// the email, so the two agree after registration.
			if (!userName.contains("@"))
				userName = CUtility.GetStringPreference("user_mail_id", mySharedPreferences);
			long phone = CUtility.GetLongPreference("phone_number", mySharedPreferences);
			prDialog.show();
			// No service handler is passed; the reply goes only to mHandler.
			new PostToNetwork(null, mHandler).execute(PostToNetwork.packetize("CAP", phone, userName, oldPassword, newPassword));
		}
	}

	/**
	 * finishOnOk decides whether OK closes the screen or only the dialog.
	 */
	void showMessage(String message, final boolean finishOnOk) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Change Password");
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (finishOnOk)
					finish();
			}
		});
		dialog.show();
	}
}
