package com.TalbeMex.quickcommunicationpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.TalbeMex.locationtracker.R;

//Activity used to get the user email address details like Email Id and Password
//for SMTP Server Interaction
public class MailSettingsActivity extends Activity {

	
	/**
	 * Dialog id passed to showDialog, which routes to onCreateDialog and onPrepareDialog below.
	 */
	public static final int DIALOG_INFO = 1;
	
	private static String TAG = "MailSettingsActivity";
	
	private SharedPreferences mySharedPreferences;
	private MailDBAdapter mailAdapter;
	EditText edtHostName;
	EditText edtPortNum;
	EditText edtEmailId;
	EditText edtPwd;
	Spinner spnrSmtpServerName;
	
	MailSettings mailSettings;
	
	String infoString = "";
	
	//Flag to check whether host name and port should be overwritten on server selection
	private boolean overwriteOnSelection = false;
	
     /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_settings);
        setTitle("Mail Settings");
        
        mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
        
        mailSettings = new MailSettings();
        Utility.getMailSettings(mailSettings, mySharedPreferences);
        
        edtHostName = (EditText)findViewById(R.id.txtHostName);
        edtPortNum = (EditText)findViewById(R.id.txtPortNum);
        edtEmailId = (EditText)findViewById(R.id.txtSelfEmail);
        edtPwd = (EditText)findViewById(R.id.txtSelfPwd);
        
        spnrSmtpServerName = (Spinner)findViewById(R.id.spnrSmtpServer);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
        		R.array.server_names, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnrSmtpServerName.setAdapter(adapter);
        
        //Spinner Selected change listener
        //Setting Host Name and Port number on selection change
        spnrSmtpServerName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				String selectedServer = parent.getItemAtPosition(pos).toString();				
				Resources res = getResources();
				
				String[] selectedServerInfo;
				
				// The names must match the server_names entries exactly. Any other entry, and any
				// renamed one, falls back to the Others host and port.
				if(selectedServer.equals("Gmail")){
					selectedServerInfo = res.getStringArray(R.array.Gmail);
				}
				else if(selectedServer.equals("Yahoo")){
					selectedServerInfo = res.getStringArray(R.array.Yahoo);
				}
				else{
					selectedServerInfo = res.getStringArray(R.array.Others);
				}
				
				//The initial selection keeps the saved host name and port,
				//unless the settings are shown on first startup
				if(overwriteOnSelection || Utility.isSettingShownOnFirstStartup)
				{
					// Each server array holds the host name at index 0 and the port at index 1.
					edtHostName.setText(selectedServerInfo[0]);
					edtPortNum.setText(selectedServerInfo[1]);
				}
				
				// The first selection comes from setSelection in onCreate and leaves the saved
				// host and port in place. Once the flag is set, every later pick by the user
				// overwrites both fields.
				overwriteOnSelection = true;
				
				// Spinner index, written to preferences only when OK is pressed.
				mailSettings.selectedSmtpServer = pos;
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
				//Do nothing.
			}
		});
        
        
        // These saved values are filled in before the spinner's first selection callback. On first
        // startup that callback replaces host and port with the server defaults.
        edtHostName.setText(mailSettings.smtpHostName);
        edtPortNum.setText(mailSettings.smtpPortNum);
        edtEmailId.setText(mailSettings.selfEmailId);
        edtPwd.setText(mailSettings.selfEmailPwd);
        
        // The saved index must stay within server_names, so reordering that array changes which
        // server a stored setting points to.
        spnrSmtpServerName.setSelection(mailSettings.selectedSmtpServer);
        
       
        
        
        
    }

    @Override
	protected void onResume() {
		super.onResume();
	}

    
    /**
	 * This function prepares the Dialog Box before it is shown. It performs 
	 * the operation as per the Id of Dialog Box and updates its message.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {		
		case DIALOG_INFO:			
			((AlertDialog) dialog).setMessage(infoString);
			break;
			
		default:
			break;
		}
	}

	//Function to set the values of dialog and it will be displayed now.
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
        AlertDialog.Builder builder = null;
        
        switch (id) {
        //Dialog to display information message
        case DIALOG_INFO:
			builder = new AlertDialog.Builder(MailSettingsActivity.this);			
			builder.setTitle("Information");
			builder.setIcon(R.drawable.info);
			builder.setMessage(infoString);
			
			builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			});

			dialog = builder.create();
			break;
			
        default:
            dialog = null;
        }
        
        return dialog;
		
	}

	public void onOkPress(View v) {
		
		//Checking whether all the Edit Text are filled
		//if not filled then show the error message.
		if(edtHostName.getText().toString().trim().length() <=0)
		{
			// Fields are checked in order, and only the first empty one is reported.
			infoString = "Please enter Outgoing Mail Server(SMTP).";
			
			showDialog(DIALOG_INFO);
		}
		else if(edtPortNum.getText().toString().trim().length() <=0)
		{
			infoString = "Please enter Port#.";			
			
			showDialog(DIALOG_INFO);
		}
		else if(edtEmailId.getText().toString().trim().length() <=0)
		{
			infoString = "Please enter E-mail Id.";			
			
			showDialog(DIALOG_INFO);			
		}
		else if(edtPwd.getText().toString().trim().length() <=0)
		{
			infoString = "Please enter Password.";			
			
			showDialog(DIALOG_INFO);
		}
		else
		{
			//Save the values to database
			//If old email Id is different than the new email Id then store it in table
		    if(!mailSettings.selfEmailId.equals(edtEmailId.getText().toString().trim()))
		    {
		    	mailAdapter = new MailDBAdapter(this);			
				
				//Open database
				mailAdapter.open();				
				mailAdapter.insertMailList(edtEmailId.getText().toString().trim());
				//Close DB connection
				mailAdapter.close();
		    }
			
			// Host, port and address are stored trimmed; the password is stored as typed.
			SaveSelfEmailInfo(edtHostName.getText().toString().trim(), edtPortNum.getText().toString().trim(),
				edtEmailId.getText().toString().trim(),edtPwd.getText().toString());
		    // Later openings of this screen keep the saved host and port on the first spinner
		    // selection.
		    Utility.isSettingShownOnFirstStartup = false;
		    
		    finish();
		}
	}

	public void onCancelPress(View v) {
	    finish();
	}
	
	/**
	 * mailSettings also carries selectedSmtpServer from the spinner listener, so the chosen server
	 * is persisted together with these fields.
	 */
	private void SaveSelfEmailInfo(String hostName, String portNum, String emailId, String emailPwd)
	{
		mailSettings.smtpHostName = hostName;
		mailSettings.smtpPortNum = portNum;
		mailSettings.selfEmailId = emailId;
		mailSettings.selfEmailPwd = emailPwd;
		
		Utility.setMailSettings(mailSettings, mySharedPreferences);
	}
	
}
