/*
 * Collects email recipients. An edit field holds a semicolon-separated list of addresses, and a
 * multiple-choice list of saved addresses, read through MailDBAdapter, adds an entry to that text
 * when ticked and removes it when unticked. onSendPress checks for a network and non-empty input,
 * stores the cleaned text as the recipient in MailSettings through Utility, then starts
 * MyAdActivity with SEND_BY set to "Email" and finishes. Every alert goes through one reused info
 * dialog whose message comes from infoString.
 */
package com.TalbeMex.draw2mail;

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
	
	private SharedPreferences mySharedPreferences;
	EditText etToMail=null;
	String[] mailList;
	boolean[] mailListState;
	MailDBAdapter adapter;

	ListView mailListView;
	String mailTo;
	
	MailSettings mailSettings;
	private static final int DIALOG_INFO = 1;
	private String 	infoString="";
	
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
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_email_dialog);
		
		mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		mailSettings=new MailSettings();
		Utility.getMailSettings(mailSettings, mySharedPreferences);
	
		adapter=new MailDBAdapter(this);
		
		etToMail=(EditText)this.findViewById(R.id.etToMail);
		mailList=null;
		
		// The adapter is opened before the query and closed once the cursor has been copied into
		// mailList, so later clicks read only the array and never the database.
		adapter.open();
		Cursor c=adapter.getSortedMailList();
		
		int i=0;
		// With an empty table, mailList and mailListState stay null and no adapter is set, so the
		// list shows no rows and the click handler never runs. mailListState has the same size as
		// mailList, so a click position indexes both.
		if(c.getCount()>0){
			mailList = new String[c.getCount()];
			mailListState=new boolean[c.getCount()];
			c.moveToFirst();
			do{
				// Copies the e_mail column in the order that getSortedMailList returns the rows.
				mailList[i] = c.getString(c.getColumnIndex("e_mail"));
				i++;
			}
			while(c.moveToNext());
		}
		
		c.close();
		adapter.close();
		
		mailListView=(ListView)this.findViewById(R.id.mailListView);
		if(mailList!=null)
		mailListView.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice, mailList));
		mailListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		mailTo="";
		mailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Each click starts from the current field text, with newlines and spaces removed,
				// so addresses the user typed by hand are kept.
				mailTo=etToMail.getText().toString().trim();
				mailTo=mailTo.replaceAll("\n", "").replaceAll(" ", "");
			    CheckedTextView cbMailId=(CheckedTextView) view;
					
				// This array takes the ListView's own checked state, which the list has already
				// flipped, so the two agree even after the list restores its ticks. Typed text
				// without a trailing separator gets one before the ticked address.
				mailListState[position]=mailListView.isItemChecked(position);
				if (mailListState[position] == true)
					mailTo += (mailTo.matches(".*[^;,]$") ? ";" : "") + cbMailId.getText().toString()+ ";";
				else {
					// rebuild the recipient list without the unchecked address
					String[] addresses = mailTo.split("[;,]");
					mailTo = "";
					String untickedAddress = cbMailId.getText().toString();
					for (int i = 0; i < addresses.length; i++) {
						if (addresses[i].contains("\n"))
							addresses[i] = addresses[i].replaceAll("\n", "");
						if (!addresses[i].trim().equals("") && !(untickedAddress.equals(addresses[i].trim()))) {
							mailTo += addresses[i] + ";";
							Log.d("Quick Message Pro",i + "mailTo:" + mailTo + ":");
						}
					}
				}
				etToMail.setText(mailTo);
				// Moves the cursor to the end so that typing carries on after the last separator.
				if(mailTo.length()>0)
					etToMail.setSelection(mailTo.length());
			}
		});


	}
	
	public void onSendPress(View view) {
		
		if(!Utility.isNetworkAvailable(getBaseContext())){
			infoString="No network available.";
			showDialog(DIALOG_INFO);
		}
		else if(etToMail.getText().toString().trim().length()<1){
			infoString="Please enter email id.";
			showDialog(DIALOG_INFO);
		}
		
		else{ // parse to mail id
			
		// The stored recipient string keeps its separators; only newlines and spaces are stripped,
		// the same cleaning the click handler applies.
		String mailids=etToMail.getText().toString().trim().replaceAll("\n", "").replaceAll(" ", "");
			
		SaveRecepEmailInfo(mailids);
		
		Intent i = new Intent(this,MyAdActivity.class);		
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(Utility.SEND_BY, "Email");
		startActivity(i);
		finish();
		}
	}
    
	private void SaveRecepEmailInfo(String emailId) {
		
		// Store Recepient Email settings in pref
		mailSettings.recepEmailId=emailId;
		// Only recepEmailId changes; the rest of the MailSettings object is the copy loaded in
		// onCreate, passed back unchanged.
		Utility.setMailSettings(mailSettings,mySharedPreferences);
	}
}
