/*
 * Edits the FTP connection settings stored among the shared mail settings. The stored values go
 * into the fields on open. OK checks the required ones and shows a message dialog for the first
 * one missing. When all are present it saves them and closes.
 */
package com.TalbeMex.quickcommunicationpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.TalbeMex.locationtracker.R;

/**
 * Edits the FTP server, folder, user id and password (ftp_server_name, ftp_folder_name, ftp_user_id,
 * ftp_user_pwd) that QcpService and FileFtpHome upload with. Unless ftp_settings_hardcoded is "true",
 * this screen is the only way to set them. The folder may stay empty (the FTP user's home).
 */
public class FtpSettingsActivity extends Activity {

	public static final int DIALOG_INFO = 1;

	private SharedPreferences mySharedPreferences;
	EditText edtServerName;
	EditText edtFolderName;
	EditText edtUserId;
	EditText edtPwd;

	MailSettings mailSettings;

	/**
	 * Set before each showDialog call and read by the dialog callbacks, so the dialog shows the
	 * latest message.
	 */
	String infoString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftp_settings);
		setTitle("FTP Settings");

		mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);

		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings, mySharedPreferences);

		edtServerName = (EditText) findViewById(R.id.txtFtpServer);
		edtFolderName = (EditText) findViewById(R.id.txtFtpFolder);
		edtUserId = (EditText) findViewById(R.id.txtFtpUser);
		edtPwd = (EditText) findViewById(R.id.txtFtpPwd);

		edtServerName.setText(mailSettings.ftpServerName);
		edtFolderName.setText(mailSettings.ftpFolderName);
		edtUserId.setText(mailSettings.ftpUserId);
		edtPwd.setText(mailSettings.ftpUserPwd);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The activity creates a managed dialog only once and reuses it, so the message must be
		// refreshed here for each showing.
		if (id == DIALOG_INFO) {
			((AlertDialog) dialog).setMessage(infoString);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_INFO) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(FtpSettingsActivity.this);
		builder.setTitle("Information");
		builder.setIcon(R.drawable.info);
		builder.setMessage(infoString);
		builder.setPositiveButton("Ok", null);
		return builder.create();
	}

	public void onOkPress(View v) {
		// The same three values FileFtpHome asks for before sending, checked in its order.
		if (edtServerName.getText().toString().trim().length() <= 0) {
			infoString = "Please enter FTP Server Name.";
			showDialog(DIALOG_INFO);
		} else if (edtUserId.getText().toString().trim().length() <= 0) {
			infoString = "Please enter FTP User Id.";
			showDialog(DIALOG_INFO);
		} else if (edtPwd.getText().toString().trim().length() <= 0) {
			infoString = "Please enter FTP Password.";
			showDialog(DIALOG_INFO);
		} else {
			mailSettings.ftpServerName = edtServerName.getText().toString().trim();
			mailSettings.ftpFolderName = edtFolderName.getText().toString().trim();
			mailSettings.ftpUserId = edtUserId.getText().toString().trim();
			// The password is saved as typed without trimming, so spaces inside or around it are
			// kept. The check above only makes sure it is not all blanks.
			mailSettings.ftpUserPwd = edtPwd.getText().toString();
			Utility.setMailSettings(mailSettings, mySharedPreferences);
			finish();
		}
	}

	public void onCancelPress(View v) {
		finish();
	}
}
