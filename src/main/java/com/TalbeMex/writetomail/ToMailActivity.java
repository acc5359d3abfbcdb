/*
 * Lets the user choose recipients for a message and then hands the message to MyAdActivity for
 * sending. onCreate reads the subject, body and attachment paths from the Intent, loads saved
 * addresses from the mail database into a multiple-choice list, and keeps the typed recipient
 * field in step with the ticks. onSendPress checks the network and the field, stores the
 * recipients in the mail settings, starts the sending screen with the same extras and finishes.
 */
package com.TalbeMex.writetomail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import java.util.ArrayList;
import java.util.List;

public class ToMailActivity extends Activity {

	/**
	 * Request code passed when starting MyAdActivity.
	 */
	private static final int RCODE_SEND_MAIL = 2; 
	EditText etToMail = null;
    MailDBAdapter adapter;
    MailSettings mailSettings;
    ListView mailListView;
    boolean[] mailListState;
    String mailTo;
    private SharedPreferences mySharedPreferences;
    
    private String strMailTitle;
	private String strMailBody;
	private ArrayList<String> mListAttachFiles;
	private String strMailAttachmentPath;
	
    String[] mailList;
    
	/**
	 * Message for the info dialog; set just before each showDialog call.
	 */
	private String infoString = "";
	private static final int DIALOG_INFO = 1;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
	    case DIALOG_INFO:
	        AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
	        infoDialog.setTitle("Information");
	        infoDialog.setIcon(R.drawable.info);
	        infoDialog.setMessage(infoString);
	        // The OK button only closes the dialog, which AlertDialog does by itself.
	        infoDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_email_dialog);
		
		mySharedPreferences = getSharedPreferences(
				Utility.QUICK_MESSAGE_PRO_PREF, Activity.MODE_PRIVATE);

		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings, mySharedPreferences);

		final String strSendBy = this.getIntent().getStringExtra(Utility.SEND_BY);
		strMailTitle = this.getIntent().getStringExtra("email_title");
		strMailBody = this.getIntent().getStringExtra("email_body");
		List<String> listAttachFiles = this.getIntent().getExtras().getStringArrayList(Utility.MAIL_FILEPATH);
		int iAttSize = listAttachFiles.size();
		mListAttachFiles = (ArrayList<String>) listAttachFiles;
		
		adapter = new MailDBAdapter(this);

		etToMail = (EditText) findViewById(R.id.etToMail);
		
		// Stays null when the database has no rows, and then the list gets no adapter.
		mailList = null;
		adapter.open();
		Cursor c = adapter.getSortedMailList();
		if (c.getCount() > 0) {
			mailList = new String[c.getCount()];
			int i = 0;
			c.moveToFirst();
			do {
				// Addresses are read from the "e_mail" column in the cursor's order, so list
				// positions match cursor rows.
				mailList[i] = c.getString(c.getColumnIndex("e_mail"));
				// One flag per row, indexed by list position.
				mailListState = new boolean[c.getCount()];
				i++;
			} while (c.moveToNext());
		}
		c.close();
		adapter.close();

		mailListView = (ListView) findViewById(R.id.mailListView);
		
		if (mailList != null){
			ArrayAdapter<String> maillistAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_multiple_choice,
					mailList);
			mailListView.setAdapter(maillistAdapter);
		}
		
		// Multiple choice makes the ListView track each row's checked state, which the click
		// handler reads.
		mailListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		mailTo = "";

		mailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				{
					// start from the typed text, without line breaks and spaces
					mailTo = etToMail.getText().toString().trim();
					mailTo = mailTo.replaceAll("\n", "").replaceAll(" ", "");

					CheckedTextView cbMailId = (CheckedTextView) view;
					// The checked state is taken from the ListView's own check state, which the
					// list has already flipped.
					mailListState[position] = mailListView.isItemChecked(position);
					
					//if we've just checked an item
					if(mailListState[position]) 
					{	//append id of the selected item, after a separator if the typed text lacks one
						// The regex is true when the text ends in anything but ';' or ','. E.g.
						// typed "a@x" plus ticked "b@y" gives "a@x;b@y;", typed "a@x;" gives the
						// same, and empty text gives "b@y;".
						mailTo += (mailTo.matches(".*[^;,]$") ? ";" : "") + cbMailId.getText().toString() + ";";
					}
					else //uncheck it
					{
						//split string into id's
						String[] addresses = mailTo.split("[;,]");
						//clear mailTo
						mailTo = "";
						//rebuild string except deleted id
						String untickedAddress = cbMailId.getText().toString();
						// Drops every entry equal to the unticked address and every blank one, and
						// rewrites commas as ';'. E.g. "a@x,b@y;c@z" with b@y unticked becomes
						// "a@x;c@z;".
						for (int i=0 ; i<addresses.length; i++)
						{
							{
								if (addresses[i].contains("\n"))
								{
									addresses[i] = addresses[i].replaceAll("\n", "");
								}
								if (!addresses[i].trim().equals("") && !untickedAddress.equals(addresses[i].trim())) 
								{
									mailTo += addresses[i] + ";";
									Log.d("Quick Message Pro", i + "mailTo:" +mailTo+ ":");
								}
							}							
						}						
					}										
				}
				// Writes the rebuilt string back and puts the cursor at its end.
				etToMail.setText(mailTo);
				if (mailTo.length() > 0)
				{
					etToMail.setSelection(mailTo.length());
				}
			}
		});

	}
    
    public void onSendPress(View view) {

		// Checks run in order, network first and then a non-empty field, and each failure shows
		// the info dialog instead of sending.
		if (!Utility.isNetworkAvailable(getBaseContext()))	{
				infoString = "No network available.";
				showDialog(DIALOG_INFO);
		} else if (etToMail.getText().toString().trim().length() < 1) {
			infoString = "Please enter email id.";
			showDialog(DIALOG_INFO);
		} else {			
			// Must come before starting MyAdActivity, which reads the recipients back from the
			// same preferences through Utility.getMailSettings.
			SaveRecepEmailInfo(etToMail.getText().toString().trim());
			Intent sendMailIntent = new Intent(ToMailActivity.this, MyAdActivity.class);
			sendMailIntent.putExtra(Utility.SEND_BY, "Email");
			sendMailIntent.putExtra(Utility.MAIL_FILEPATH, mListAttachFiles);
			sendMailIntent.putExtra("email_title" , strMailTitle);
			sendMailIntent.putExtra("email_body" , strMailBody);
			
			startActivityForResult(sendMailIntent, RCODE_SEND_MAIL);
			// This screen closes at once, so going back from the sending screen does not return
			// here.
			finish();
		}
	}
    
	/**
	 * Saves the whole settings object, with only the recipients changed, to preferences.
	 */
	private void SaveRecepEmailInfo(String emailId) {
		mailSettings.recepEmailId = emailId;
		Utility.setMailSettings(mailSettings, mySharedPreferences);
	
	}

}
