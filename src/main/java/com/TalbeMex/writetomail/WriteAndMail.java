/*
 * Composes an email with a subject, a body and file attachments, keeps it as a draft in shared
 * preferences, and hands it to ToMailActivity for sending. onCreate loads the mail settings, binds
 * the views and restores any saved draft through setupView. The attachment button opens
 * BrowseMedia for a result, and each returned path becomes a ticked checkbox in the attachment
 * layout. The mail button checks the SMTP settings and the subject and body, then calls SendEmail,
 * which checks the network and the ticked files' total size before starting ToMailActivity.
 * Messages reach the user through managed dialogs whose text is held in infoString.
 */
package com.TalbeMex.writetomail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;

import java.io.File;
import java.util.ArrayList;

public class WriteAndMail extends Activity {
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds a dialog only for INFO, MAIL, HELP
	 * and EMPTY_MAIL.
	 */
	private final static int DIALOG_INFO = 1;
	private final static int DIALOG_CLEAR = 2;
	private final static int DIALOG_MAIL = 3;
	private final static int DIALOG_EMPTY_MAIL = 4;
	private final static int DIALOG_RECEIVER_MAIL = 5;
	private final static int DIALOG_HELP = 6;
	private final static int DIALOG_EXIT = 7;
	/**
	 * Request code for the BrowseMedia result, matched again in onActivityResult.
	 */
	private final static int RCODE_BROWSE = 1;
	private final static int RCODE_SEND_MAIL = 2;
	/**
	 * Joins attachment paths into one string for preferences and the saved state, and splits that
	 * string back in setupView.
	 */
	private final static String SEPARATOR = "<;>";
	private final static int TOTAL_ATTACHMENT_NUMBER = 10;
	/**
	 * Limit on the combined size of the ticked attachments, in megabytes, checked in SendEmail.
	 */
	private final static int MAX_ATTACHMENT_SIZE_MB = 10;

	private String strSendBy = "";
	private String strMailDesc = "";
	private String strMailSubject = "";
	private String strAttachmentPath = "";
	/**
	 * Message shown by the info and empty-mail dialogs; it is set just before each showDialog
	 * call.
	 */
	private String infoString = "";

	/**
	 * Parallel lists: the checkbox at index i belongs to the path at index i. Every add and clear
	 * touches both lists, so that SendEmail can pair them by index.
	 */
	private ArrayList<String> mListAttachFiles;
	private ArrayList<CheckBox> mListAttachCheckbox;

	private EditText editMailSubject;
	private EditText editMailDesc;
	private ImageButton btnMail;
	private ImageButton btnAttachment;
	private LinearLayout layoutAttachment;

	private SharedPreferences mySharedPreferences;
	private MailSettings mailSettings;
	private static String TAG = "WriteAndMail";
	private Activity activity;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_to_mail);
		Log.d(TAG, "oncreate...");
		String testDeviceId = getResources().getString(R.string.testDeviceId);
		String buildId = getResources().getString(R.string.adUnitId);
		Utility.isSettingShownOnFirstStartup = false;
		activity = this;
		mySharedPreferences = getSharedPreferences(
				Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		mailSettings = new MailSettings();
		// Fills mailSettings from the stored preferences; the mail button reloads it on each
		// click, so later changes take effect.
		Utility.getMailSettings(mailSettings, mySharedPreferences);
		
		editMailDesc = (EditText) findViewById(R.id.editMailDesc);
		editMailSubject = (EditText) findViewById(R.id.editMailSubject);
		btnMail = (ImageButton) findViewById(R.id.btnMail);
		btnAttachment = (ImageButton) findViewById(R.id.btnAttachment);
		layoutAttachment = (LinearLayout) findViewById(R.id.layoutCheckBoxContainer);
		strSendBy = "Email";
		mListAttachCheckbox = new ArrayList<CheckBox>();
		mListAttachFiles = new ArrayList<String>();

		btnMail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.getMailSettings(mailSettings, mySharedPreferences);
				// Checks the host, port, address and password in that order; only the first blank
				// one is reported, and no mail is sent.
				if (mailSettings.smtpHostName.trim().length() == 0) {
					infoString = "Please configure Outgoing Mail Server (SMTP).";
					showDialog(DIALOG_INFO);
				} else if (mailSettings.smtpPortNum.trim().length() == 0) {
					infoString = "Please configure Port#.";
					showDialog(DIALOG_INFO);
				} else if (mailSettings.selfEmailId.trim().length() == 0) {
					infoString = "Please configure E-mail id.";
					showDialog(DIALOG_INFO);
				} else if (mailSettings.selfEmailPwd.trim().length() == 0) {
					infoString = "Please configure Password.";
					showDialog(DIALOG_INFO);
				} else {
					strMailSubject = editMailSubject.getText().toString().trim();
					strMailDesc = editMailDesc.getText().toString().trim();
					// With both fields empty the user must confirm first; the Yes button of
					// DIALOG_EMPTY_MAIL sets the placeholder subject and sends.
					if (strMailDesc.length() == 0 && strMailSubject.length() == 0) {
						infoString = "Do want to send this mail without subject or description?";
						showDialog(DIALOG_EMPTY_MAIL);
					} else if (strMailSubject.length() == 0) {
						strMailSubject = "(no subject)";
						SendEmail();
					}else{
						SendEmail();
					}

				}
			}
		});
		btnAttachment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "browse button clicked");
				Intent intent = new Intent();
				intent.setClass(WriteAndMail.this, BrowseMedia.class);
				// The chosen file comes back in onActivityResult under RCODE_BROWSE.
				startActivityForResult(intent, RCODE_BROWSE);
			}
		});
		// Must run after both lists exist, because setupView appends restored attachments to them.
		setupView(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the shared sent flag is set, the form, both lists and the stored draft are cleared,
		// and the flag is reset so this happens once per sent mail.
		if (Utility.mailSentResult) {
			layoutAttachment.removeAllViews();
			editMailSubject.setText("");
			editMailDesc.setText("");
			mListAttachCheckbox.clear();
			mListAttachFiles.clear();
			// Blanking the draft keys stops setupView from restoring the sent mail on the next
			// start.
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("saved_draft", "");
			editor.putString("saved_subject", "");
			editor.putString("saved_files_email", "");
			editor.commit();			
			Utility.mailSentResult = false;
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the base class has begun finishing, so the draft is written while the
		// activity closes.
		saveDraftIntoPreferences();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult()----start---");
		// Reset first, so a cancelled browse leaves no stale path behind.
		strAttachmentPath = "";
		if (resultCode == RESULT_OK) {
			Log.d(TAG, "onActivityResult()----RESULT_OK---");
			switch (requestCode) {
			case RCODE_BROWSE:
				strAttachmentPath = data.getStringExtra("file_path");
				// Keeps the part after the last slash: "/sdcard/pics/a.jpg" gives "a.jpg"; a path
				// with no slash gives lastIndexOf -1, so the whole path is kept.
				String filename = strAttachmentPath.substring(strAttachmentPath
						.lastIndexOf("/") + 1);
				CheckBox cb = new CheckBox(activity);
				cb.setChecked(true);
				cb.setText(filename);
				// Ids are 1, 2, 3… in order of adding; setupView numbers its boxes the same way,
				// so both sources share one id sequence.
				cb.setId(mListAttachCheckbox.size() + 1);
				mListAttachCheckbox.add(cb);
				mListAttachFiles.add(strAttachmentPath);
				layoutAttachment.addView(cb);
				Log.d(TAG, "onActivityResult()----file_path "+ strAttachmentPath);
				break;

			}
		}
		Log.d(TAG, "onActivityResult()----end---");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the paths are saved here; the text fields are not stored in this bundle.
		outState.putString("saved_files_email", TextUtils.join(SEPARATOR, mListAttachFiles));
	}

	private void saveDraftIntoPreferences() {
		int listSize = mListAttachFiles.size();
		strMailDesc = editMailDesc.getText().toString().trim();
		strMailSubject = editMailSubject.getText().toString().trim();
		// The toast appears only when something was entered, but the preferences below are always
		// written, so an empty form clears the old draft.
		if (strMailDesc.length() > 0 || strMailSubject.length() > 0
				|| listSize > 0) {
			Toast.makeText(this, "draft has been saved.", Toast.LENGTH_SHORT)
					.show();
		}
		String filePath;
		StringBuilder sb = new StringBuilder();
		// Joins the paths with the separator and adds none after the last: ["/a/x.png",
		// "/b/y.pdf"] gives "/a/x.png<;>/b/y.pdf".
		if (mListAttachFiles != null && listSize > 0) {
			for (int index = 0; index < listSize; index++) {
				filePath = mListAttachFiles.get(index);
				sb.append(filePath);
				if (index != listSize - 1) {
					sb.append(SEPARATOR);
				}
			}
		}
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("saved_draft", strMailDesc);
		editor.putString("saved_subject", strMailSubject);
		editor.putString("saved_files_email", sb.toString());
		editor.commit();
	}

	private void setupView(Bundle savedInstanceState) {
		// The subject and body always come from preferences, even when a saved bundle exists.
		String s = mySharedPreferences.getString("saved_draft", "");
		editMailDesc.setText(s);
		s = mySharedPreferences.getString("saved_subject", "");
		editMailSubject.setText(s);
		// A rotation brings back the attachments as they stood, not those of the last draft.
		String savedFiles = savedInstanceState != null ? savedInstanceState.getString("saved_files_email")
				: mySharedPreferences.getString("saved_files_email","");
		if (!savedFiles.equals("")) {
			String filename = "";
			String filePath = "";
			// String.split takes a regular expression; "<;>" has no special characters in one, so
			// it splits on the literal text.
			String[] arFiles = savedFiles.split(SEPARATOR);
			for (int index = 0; index < arFiles.length; index++) {
				filePath = arFiles[index];
				filename = filePath.substring(filePath.lastIndexOf("/") + 1);
				CheckBox cb = new CheckBox(activity);
				cb.setChecked(true);
				cb.setText(filename);
				// With an id the box keeps its own tick when the screen is recreated.
				cb.setId(mListAttachCheckbox.size() + 1);
				mListAttachCheckbox.add(cb);
				mListAttachFiles.add(filePath);
				layoutAttachment.addView(cb);
			}
		} else {
			return;
		}
	}

	private void DisplayAd() {
		Intent i = new Intent(this, MyAdActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(Utility.SEND_BY, strSendBy);
		startActivity(i);
	}
	
	public void SendEmail() {
		// With no network nothing else runs and only the info dialog appears.
		if (Utility.isNetworkAvailable(getBaseContext())) {
			long fsize = 0;
			int index = 0;
			//for calculating seleceted attached files size.
			for(index = 0; index < mListAttachCheckbox.size(); index++){
				CheckBox cb = mListAttachCheckbox.get(index);
				if(cb.isChecked()){
					File f = new File(mListAttachFiles.get(index));
					fsize = fsize + f.length();
				}
			}			
			Log.d(TAG,"Total attachment size : " + fsize + " [Bytes]");
			// The limit is 10 × 1024 × 1024 = 10485760 bytes; two ticked 6 MB files give 12582912,
			// so the dialog shows and nothing is sent.
			if(fsize > (MAX_ATTACHMENT_SIZE_MB*1024*1024) ){				
				infoString = "Attachement size exceeds " +MAX_ATTACHMENT_SIZE_MB+" MB!.";
				showDialog(DIALOG_INFO);
				return;
			}
			Log.d(TAG,"mListAttachCheckbox.size() " + mListAttachCheckbox.size());
			Log.d(TAG,"mListAttachFiles.size() " + mListAttachFiles.size());
			// Unchecked entries are set to null in a copy, so the copy keeps the same length and
			// mListAttachFiles keeps every path for a later re-tick or draft. ToMailActivity
			// therefore receives a list that may hold nulls.
			ArrayList<String> listFilesToSend = new ArrayList<String>(mListAttachFiles);
			for (index = 0; index < mListAttachCheckbox.size(); index++) {
				CheckBox cb = mListAttachCheckbox.get(index);				
				if (!cb.isChecked()) {					
						listFilesToSend.set(index, null);
				}
			}
			Log.d(TAG,"mListAttachCheckbox.size().. " + mListAttachCheckbox.size());
			Log.d(TAG,"mListAttachFiles.size().. " + mListAttachFiles.size());
			// The subject and body are the trimmed values taken when the mail button was pressed.
			Intent toMail = new Intent(this, ToMailActivity.class);			
			toMail.putExtra(Utility.SEND_BY, "Email");
			toMail.putExtra(Utility.MAIL_FILEPATH,listFilesToSend);
			toMail.putExtra("email_title", strMailSubject);
			toMail.putExtra("email_body", strMailDesc);
			startActivity(toMail);
		} else {
			infoString = "No network available.";
			showDialog(DIALOG_INFO);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog builds each dialog only once but calls this every time, so the info message
		// is refreshed here before each showing.
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_INFO:
			switch (id) {
			case DIALOG_INFO:
				((AlertDialog) dialog).setMessage(infoString);
				break;
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids with no case below return null.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_INFO:
			AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
			infoDialog.setTitle("Information");
			infoDialog.setIcon(R.drawable.info);
			infoDialog.setMessage(infoString);
			infoDialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			dialog = infoDialog.create();
			break;
		case DIALOG_MAIL:
		// The mail id shows the same help layout as the help id.
		case DIALOG_HELP:
			LayoutInflater factory = LayoutInflater.from(WriteAndMail.this);
			final View configHelpView = factory.inflate(R.layout.help, null);
			dialog = new AlertDialog.Builder(WriteAndMail.this).setIcon(
					R.drawable.help).setTitle("Help").setView(configHelpView)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_EMPTY_MAIL:
			AlertDialog.Builder emptyMailDialog = new AlertDialog.Builder(this);
			emptyMailDialog.setTitle("Information");
			emptyMailDialog.setIcon(R.drawable.info);
			emptyMailDialog.setMessage(infoString);
			emptyMailDialog.setPositiveButton("Yes",	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								// Sets the placeholder subject before sending, as the mail button
								// does for an empty subject.
								strMailSubject = "(no subject)";
								SendEmail();
							}
						});
				// No only closes the dialog; the form keeps its contents.
				emptyMailDialog.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialog = emptyMailDialog.create();
			break;
		}
		return dialog;
	}
}
