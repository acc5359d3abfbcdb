/*
 * Lets the user build the recipient field for an email, either by typing addresses into a box or
 * by ticking rows of a multiple-choice list filled from the "e_mail" column of MailDBAdapter's
 * sorted list. Each tick or untick rewrites the box text, adding or removing that address as a
 * ";"-terminated entry. Pressing send checks the network and that the box is not blank. It then
 * stores the addresses, with newlines and spaces stripped, in MailSettings through shared
 * preferences, starts MyAdActivity with SEND_BY set to "Email", and closes. Failures set
 * infoString and show the single info dialog.
 */
package com.TalbeMex.voice2mail;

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

public class ToMailActivity extends Activity{
	EditText etToMail=null;
	
	
	
	/**
	 * Message for the info dialog, set just before each showDialog(DIALOG_INFO) call.
	 */
	private String infoString = "";
	private static final int DIALOG_INFO = 1;
	@Override
	
	protected Dialog onCreateDialog(int id) {
		// Any id other than DIALOG_INFO leaves this null, so no dialog is built for it.
		AlertDialog alertDialog=null;
		switch (id) {			

		case DIALOG_INFO:
			AlertDialog.Builder infoDialog = new AlertDialog.Builder(
					this);
			infoDialog.setTitle("Information");
			infoDialog.setIcon(R.drawable.info);
			infoDialog.setMessage(infoString);
			infoDialog.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				// The Ok button does nothing beyond the dialog's own dismissal.
				public void onClick(DialogInterface dialog,
						int whichButton) {

				}
			});
			alertDialog = infoDialog.create();
			break;
		}
		return alertDialog;
	}
	
	/**
	 * The dialog is made once and reused, so each show sets the current infoString.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_INFO)
			((AlertDialog) dialog).setMessage(infoString);
	}
	
	private SharedPreferences mySharedPreferences;	
	MailDBAdapter adapter;
	String []mailList;
	boolean []mailListState;
	ListView mailListView;
	
	MailSettings mailSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.to_email_dialog);
		
		// All settings are loaded here, and SaveRecepEmailInfo writes the whole object back, so
		// fields other than the recipient keep these loaded values.
		mySharedPreferences=getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		mailSettings=new MailSettings();

		Utility.getMailSettings(mailSettings,mySharedPreferences);
		
        adapter = new MailDBAdapter(this);
		
        etToMail=(EditText) findViewById(R.id.etToMail);
		
		mailList=null;  
        // retrieve mailid's from the database  
        adapter.open();  
      
        // Rows come in getSortedMailList order, and row i fills mailList[i], which is also list
        // position i in the click handler.
        Cursor c=adapter.getSortedMailList();  
      
        int i=0;  
        // With an empty table mailList stays null and no adapter is set, so the list shows
        // nothing.
        if(c.getCount()>0){
            mailList=new String[c.getCount()];  
            c.moveToFirst();  
            do{
                mailList[i++]=c.getString(c.getColumnIndex("e_mail"));  
                mailListState=new boolean[c.getCount()];
            }while(c.moveToNext());  
        }
        // The cursor is closed before the database adapter it came from.
        c.close();  
        adapter.close(); 
		mailListView=(ListView)findViewById(R.id.mailListView);   
          
        if(mailList!=null)
        mailListView.setAdapter( new ArrayAdapter(this,android.R.layout.simple_list_item_multiple_choice,mailList));   
      
        mailListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        mailTo="";
        
        mailListView.setOnItemClickListener(new AdapterView.OnItemClickListener()   
        {   
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position,long id)   
            {
            	
        		// The box is re-read on every click, so edits typed since the last click are kept;
        		// newlines and spaces are stripped first.
        		mailTo = etToMail.getText().toString().trim();
        		mailTo=mailTo.replaceAll("\n","").replaceAll(" ","");
        		
            	CheckedTextView cbMailId=(CheckedTextView)view;
            	
                // mailListState takes each row's ticked state from the list, which has already
                // flipped it, so the two agree after the list restores its ticks.
                mailListState[position]=mailListView.isItemChecked(position);
                 
				if(mailListState[position])
				{
					// Ticking appends "address;", so "a@x;" becomes "a@x;b@y;", and typed "a@x"
					// without a separator gets one first.
					mailTo += (mailTo.matches(".*[^;,]$") ? ";" : "") + cbMailId.getText().toString() + ";";
				}
				else
				{
					// Unticking splits on ";" or "," and rebuilds the text from every non-blank
					// piece that differs from the row's address, each followed by ";". For
					// example, "a@x,b@y;c@z" with b@y unticked becomes "a@x;c@z;", and every copy
					// of b@y is dropped.
					String []addresses=mailTo.split("[;,]");
					mailTo="";
					String untickedAddress=cbMailId.getText().toString();
					
					for (int i = 0; i < addresses.length; i++) {
						
						if(addresses[i].contains("\n"))
							addresses[i]=addresses[i].replaceAll("\n","");
						
						if(!addresses[i].trim().equals(""))
							
							if(!untickedAddress.equals(addresses[i].trim()))
							{
								mailTo += addresses[i] + ";";
								// For testing purpose			
							    Log.d("Quick Message Pro", i+"mailTo:" + mailTo+":");
							}
							
					}
				}
				
				// The caret is moved to the end so further typing appends after the last address.
				etToMail.setText(mailTo);
				if(mailTo.length()>0)
					etToMail.setSelection (mailTo.length());
            }   
        });   
		
	}
	String mailTo="";
	public void onSendPress(View view) {
		
    	String mailids="";

		// The network is checked first, so with no network the empty-box message is never shown.
		if (Utility.isNetworkAvailable(getBaseContext())) {

			{

				if (etToMail.getText().toString().trim().length() >= 1) {

					mailids = etToMail.getText().toString().trim();
					// Same stripping as the list handler, so "a@x; b@y" followed by a newline is
					// saved as "a@x;b@y".
					mailids=mailids.replaceAll("\n","").replaceAll(" ","");
					
					SaveRecepEmailInfo(mailids);
			    	
			    	
			    	Intent i=new Intent(this,MyAdActivity.class);
	                // The activity is started in a new task, and finish() below removes this
	                // screen, so Back does not return to it.
	                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                i.putExtra(Utility.SEND_BY, "Email");
	                startActivity(i);
	                finish();
				} else {
					infoString = "Please enter email id.";
					showDialog(DIALOG_INFO);
					return;
				}
			} 

		} else {
			infoString = "No network available.";
			showDialog(DIALOG_INFO);
		}

	}
	
	/**
	 * Overwrites recepEmailId in the loaded settings and persists the whole settings object to the
	 * preferences.
	 */
	private void SaveRecepEmailInfo(String emailId) {
		
		mailSettings.recepEmailId=emailId;
    	
		Utility.setMailSettings(mailSettings,mySharedPreferences);
    	
	}
}
