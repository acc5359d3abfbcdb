/*
 * Lets the user pick recipients for a file and pass it on for mailing. onCreate loads the saved
 * mail settings and the stored address list, and shows each address as a checkable row. Ticking or
 * unticking a row rewrites the semicolon-separated text in the recipient field. onSendPress checks
 * for a network and a non-empty field, saves the normalised recipients to the shared preferences,
 * then starts MyAdActivity with the file path and closes this screen. Problems are reported
 * through one information dialog whose message comes from infoString.
 */
package com.TalbeMex.scanpdf2mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailDBAdapter;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;

public class ToMailActivity extends Activity {
	
	EditText etToMail = null;
	String aFilepath = "";
	MailDBAdapter adapter;
	MailSettings mailSettings;
	ListView mailListView;
	String mailTo;
	String[] mailList;
	/**
	 * Runs parallel to mailList: entry i is true while row i is ticked, and it flips on each click
	 * of that row. It stays null when the database holds no addresses, in which case there are no
	 * rows to click.
	 */
	boolean[] mailListState;
	private SharedPreferences mySharedPreferences;
	/**
	 * Message for DIALOG_INFO, set just before each showDialog call so onPrepareDialog can put it
	 * into the reused dialog.
	 */
	private String infoString = "";
	private static final int DIALOG_INFO = 1;
	
	@Override
    protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case DIALOG_INFO:
	    	AlertDialog.Builder infodialog = new AlertDialog.Builder(this);
	    	infodialog.setTitle("Information");
	    	infodialog.setIcon(R.drawable.info);
	    	infodialog.setMessage(infoString);
	        infodialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        	}
	        });
	        return infodialog.create();
	    default:
	        dialog = null;
	    }
	    return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    // The dialog is built once and reused, so each show takes the current message.
	    if(id == DIALOG_INFO) {
	        ((AlertDialog) dialog).setMessage(infoString);
	    }
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_email_dialog);
		// mailSettings is filled here from the preferences and later written back by
		// SaveRecepEmailInfo with the recipient changed.
		mySharedPreferences = getSharedPreferences (Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings,mySharedPreferences);
		if(Utility.currentFileFormat == "Jpeg") {
			setTitle(R.string.scanjpeg2mail);
		}
		
		// Path of the file to send; it is passed unchanged to MyAdActivity in onSendPress.
		aFilepath= getIntent().getStringExtra(Utility.MAIL_FILEPATH);
		adapter = new MailDBAdapter(this);
		etToMail = (EditText)findViewById(R.id.etToMail);
		mailList = null;
		int i = 0;
		adapter.open();
		Cursor c = adapter.getSortedMailList();
		// Rows are copied in cursor order into mailList. With no rows, mailList stays null and the
		// list view below gets no adapter.
		if(c.getCount() > 0) {
			mailList = new String [c.getCount()];
			c.moveToFirst();

			do {
				mailList [i]= c.getString(c.getColumnIndex("e_mail"));
				// The array is sized to the row count and starts all false, so every row begins
				// unticked.
				mailListState = new boolean[c.getCount()];
				i++;
			}while (c.moveToNext());
		}
		
		// The cursor and database are closed as soon as the strings are copied, since nothing
		// later reads them.
		c.close();
		adapter.close();
		mailListView = (ListView) findViewById(R.id.mailListView);

		
		if(mailList!= null) {
			mailListView.setAdapter( new ArrayAdapter<String>(this,
	                 android.R.layout.simple_list_item_multiple_choice, mailList));
		}
		mailListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mailTo = "";
		
		mailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Typed text is normalised first, with spaces and newlines removed, and a checked
				// address is appended after a ';' that ends it.
				mailTo = etToMail.getText().toString().trim();
                mailTo = mailTo.replaceAll("\n", "");
                mailTo = mailTo.replaceAll(" ", "");
                CheckedTextView cbMailId = (CheckedTextView) view;
                mailListState[position] = !mailListState[position];
                if(mailListState[position] == true) {
                	if(mailTo.length() > 0 && !mailTo.endsWith(";")) {
                		mailTo = mailTo + ";";
                	}
                	mailTo = mailTo  + cbMailId.getText().toString()  +";";
                }
                else {
                	// Removal rebuilds the text from its ';' or ',' pieces, dropping blank pieces
                	// and any piece equal to the unticked address. For example, "a@x,b@y;" with
                	// a@x unticked gives "b@y;", so commas come back as semicolons.
                	String[] addresses = mailTo.split("[;,]");
                	mailTo = "";
                	String untickedAddress = cbMailId.getText().toString();
                	for(int i =0;i<addresses.length; i++) {
                		if(addresses[i].contains("\n")) {
                			 addresses[i] = addresses[i].replaceAll("\n", "");
                		}
                		if(!addresses[i].trim().equals("")) {
                			 if(!untickedAddress.equals(addresses[i].trim())) {
                				 mailTo = mailTo + addresses[i] + ";";
                				 Log.d("Quick Message Pro", i+"mailTo:"+mailTo+":");
                			 }
                		}
                	}
                }
                etToMail.setText(mailTo);
                // Moves the cursor to the end so that further typing goes after the last address.
                if(mailTo.length() > 0) {
                	etToMail.setSelection(mailTo.length());
                }
			}
		});
		getResources().getString(R.string.testDeviceId);
	}
	
	public void onSendPress(View v) {
		
		// Checks run in order, network first and then a non-empty field; each failure shows the
		// info dialog and leaves this screen open.
		if(Utility.isNetworkAvailable(this.getBaseContext()) == false) {
			infoString = "No network available.";
			showDialog(DIALOG_INFO);
		}
		else if(etToMail.getText().toString().trim().length() < 1) {
			infoString = "Please enter email id.";
			showDialog(DIALOG_INFO);
		}
		else {
			// Applies the same normalisation as the click handler, so "a@x; b@y" is saved as
			// "a@x;b@y".
			String mailids = etToMail.getText().toString().trim();
			mailids = mailids.replaceAll("\n", "");
			mailids = mailids.replaceAll(" ", "");
			SaveRecepEmailInfo(mailids);
			
			Intent i = new Intent(this, MyAdActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(Utility.SEND_BY, "Email");
			i.putExtra(Utility.MAIL_FILEPATH,aFilepath);
			
			startActivity(i);
			// Closing here means this screen is not left behind MyAdActivity.
			finish();
		}
		
	}
	 /**
	  * Puts the recipients into mailSettings and stores the whole settings object in the shared
	  * preferences through Utility.
	  */
	 private void SaveRecepEmailInfo(String emailId){
			mailSettings.recepEmailId = emailId;
			Utility.setMailSettings(mailSettings,mySharedPreferences);
		}
}
