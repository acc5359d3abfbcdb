/*
 * Builds a list of files to upload by FTP. Each file picked in BrowseMedia comes back as a path
 * and is added as a ticked CheckBox, and the path is kept at the same index in a parallel list.
 * The send button requires a server name, user id and password, a network and a non-empty list,
 * then hands the ticked paths to MyAdActivity with SEND_BY set to "FTP". The path list survives
 * rotation through the instance state and survives exits through the "saved_files_ftp" preference,
 * both joined with "<;>", and setupView rebuilds the boxes from either source. When
 * Utility.clearFtpFileList is set, onResume empties the stored draft and closes the screen.
 */
package com.TalbeMex.file2ftp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;

import java.util.ArrayList;

public class FileFtpHome extends Activity {

	ImageButton addFile;
	ImageButton sendFileToFtp;
	private SharedPreferences mySharedPreferences;
	MailSettings mailSettings;

	private LinearLayout layoutAttachment;

	/**
	 * mListAttachCheckbox and mListAttachFiles grow together, so entry i of each belongs to the
	 * same file; sendFTP depends on this pairing.
	 */
	private ArrayList<CheckBox> mListAttachCheckbox;
	private ArrayList<String> mListAttachFiles;

	private ArrayList<String> mListFileToSend;

	private static final int RCODE_BROWSE = 1;
	private static final int DIALOG_INFO = 1;

	/**
	 * setupView splits on this string as a regular expression; none of its three characters has a
	 * special meaning in a regex.
	 */
	private static final String SEPARATOR = "<;>";

	private String strAttachmentPath = "";
	private String infoString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftp);

		addFile = (ImageButton) findViewById(R.id.btnAddFile);
		sendFileToFtp = (ImageButton) findViewById(R.id.btnSendFileToFtp);
		layoutAttachment = (LinearLayout) findViewById(R.id.layoutCheckBoxContainer);
		mySharedPreferences = getSharedPreferences(
				Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);

		// getting all the mail settings
		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings, mySharedPreferences);

		mListAttachCheckbox = new ArrayList<CheckBox>();
		mListAttachFiles = new ArrayList<String>();

		addFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(FileFtpHome.this, BrowseMedia.class);
				startActivityForResult(intent, RCODE_BROWSE);
			}
		});

		sendFileToFtp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// requires to configure ftp server
				if (mailSettings.ftpServerName.trim().length() > 0
						&& mailSettings.ftpUserId.trim().length() > 0
						&& mailSettings.ftpUserPwd.trim().length() > 0) {
					if (!Utility.isNetworkAvailable(getBaseContext())) {
						infoString = "No network available.";
						showDialog(DIALOG_INFO);
					} else if (mListAttachFiles.isEmpty()) {
						infoString = "Please select file to send on FTP Server.";
						showDialog(DIALOG_INFO);
					} else {
						// A non-empty list does not mean any box is ticked, so sendFTP checks the
						// ticked subset again.
						sendFTP();
					}
				} else {
					// When a setting is missing, only the first blank one is reported, checked in
					// the order server name, user id, password.
					if (mailSettings.ftpServerName.trim().length() == 0) {
						infoString = "Please configure FTP Server Name.";
						showDialog(DIALOG_INFO);
					} else if (mailSettings.ftpUserId.trim().length() == 0) {
						infoString = "Please configure FTP User Id.";
						showDialog(DIALOG_INFO);
					} else if (mailSettings.ftpUserPwd.trim().length() == 0) {
						infoString = "Please configure FTP Password.";
						showDialog(DIALOG_INFO);
					}
				}
			}
		});

		String testDeviceId = getResources().getString(R.string.testDeviceId);
		String adUnitId = getResources().getString(R.string.adUnitId);

		setupView(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String filename = "";
		strAttachmentPath = "";
		// data is read only when the result is RESULT_OK. BrowseMedia's close button finishes
		// without setting a result, so nothing is added in that case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RCODE_BROWSE:
				strAttachmentPath = data.getStringExtra("file_path");
				// The label is the text after the last slash; for example, /sdcard/Download/a.pdf
				// is shown as a.pdf.
				filename = strAttachmentPath.substring(strAttachmentPath
						.lastIndexOf("/") + 1);

				CheckBox cb = new CheckBox(FileFtpHome.this);
				cb.setChecked(true);
				cb.setText(filename);
				// Ids run 1, 2, 3 in the order files are added, the same scheme setupView uses, so
				// the framework can restore each box's tick after a rotation.
				cb.setId(mListAttachCheckbox.size() + 1);
				mListAttachCheckbox.add(cb);
				mListAttachFiles.add(strAttachmentPath);

				layoutAttachment.addView(cb);
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_INFO:
			AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
			infoDialog.setTitle("Information");
			infoDialog.setIcon(R.drawable.info);
			infoDialog.setMessage(infoString);
			infoDialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			dialog = infoDialog.create();
			break;
		}
		return dialog;
	}

	/** The dialog is made once and reused, so each show sets the current infoString. */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_INFO)
			((AlertDialog) dialog).setMessage(infoString);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is a static field on Utility, so it outlives this activity. The stored draft is
		// emptied before finishing so that the next launch starts with no files.
		if (Utility.clearFtpFileList == true) {
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("saved_files_ftp", "");
			editor.commit();
			Utility.clearFtpFileList = false;
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// The draft is written to the preferences only here, on a back press, after super has
		// begun finishing the activity.
		saveDraftIntoPreferences();
	}

	private void setupView(Bundle savedInstanceState) {
		// A rotation brings back the list as it stood, not the last draft.
		String savedFiles = savedInstanceState != null ? savedInstanceState.getString("saved_files_ftp")
				: mySharedPreferences.getString("saved_files_ftp", "");
		// Skipping the empty string avoids making one box with an empty path, because splitting ""
		// yields a single empty element.
		if (!savedFiles.equals("")) {
			String[] arFiles = savedFiles.split(SEPARATOR);
			for (String filePath : arFiles) {

				// Restored files come back ticked; after a rotation the box's id brings its own
				// tick back.
				String filename = filePath.substring(filePath
						.lastIndexOf("/") + 1);
				CheckBox cb = new CheckBox(FileFtpHome.this);
				cb.setChecked(true);
				cb.setText(filename);
				cb.setId(mListAttachCheckbox.size() + 1);

				mListAttachCheckbox.add(cb);
				mListAttachFiles.add(filePath);

				layoutAttachment.addView(cb);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This produces the same format as saveDraftIntoPreferences; for example, a/b.txt and
		// c/d.jpg become "a/b.txt<;>c/d.jpg".
		outState.putString("saved_files_ftp", TextUtils.join(SEPARATOR, mListAttachFiles));
	}

	private void saveDraftIntoPreferences() {
		// saving files list into preferences
		int listSize = mListAttachFiles.size();
		StringBuilder sb = new StringBuilder();
		// A separator goes only between entries and never at the end, so splitting in setupView
		// yields exactly the stored paths. An empty list stores "", which setupView treats as no
		// draft.
		if (mListAttachFiles != null && listSize > 0) {
			for (int index = 0; index < listSize; index++) {
				String filePath = mListAttachFiles.get(index);
				sb.append(filePath);
				if (index != listSize - 1) {
					sb.append(SEPARATOR);
				}
			}
		}
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("saved_files_ftp", sb.toString());
		editor.commit();
	}

	private void sendFTP() {

		int size = mListAttachCheckbox.size();
		CheckBox cb;
		mListFileToSend = new ArrayList<String>();

		// Box i maps to path i, so unticked files are left out of the send list while the stored
		// list stays unchanged.
		for (int index = 0; index < size; index++) {
			cb = mListAttachCheckbox.get(index);
			if (cb.isChecked()) {
				mListFileToSend.add(mListAttachFiles.get(index));
			}
		}

		if (mListFileToSend.isEmpty()) {
			infoString = "Please select file to send on FTP Server.";
			showDialog(DIALOG_INFO);
		} else { // hand the checked files over for sending by FTP

			Intent i = new Intent(FileFtpHome.this, MyAdActivity.class);
			i.putExtra(Utility.SEND_BY, "FTP");
			// The ArrayList of paths is attached as a Serializable extra under
			// Utility.MAIL_FILEPATH.
			i.putExtra(Utility.MAIL_FILEPATH, mListFileToSend);

			// Unlike ToMailActivity, this screen does not finish after starting the sender, so it
			// stays on the back stack.
			startActivity(i);
		}
	}
}
