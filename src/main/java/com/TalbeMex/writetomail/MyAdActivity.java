/*
 * Sends one email on a background thread and shows its progress and outcome on a status screen.
 * onCreate reads the subject, body, attachment paths and send method from the launching Intent,
 * loads mail settings from shared preferences, builds a Handler on the UI thread, then starts a
 * thread that calls SendEmail when the send method is "Email". SendEmail reports each stage to the
 * handler as a status code, and the handler updates the text and progress bar, records the
 * recipients in the mail database on success, and saves the draft to preferences on failure. A
 * timer checks the network every 30 seconds and shows an info dialog whose OK button closes the
 * activity.
 */
package com.TalbeMex.writetomail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailDBAdapter;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import com.TalbeMex.voice2mail.Mail;

public class MyAdActivity extends Activity{
	
    private Handler mProgressHandler;
	private ArrayList<String> mListAttachFiles;
	private String strMailTitle;
	private String strMailBody;
	private ProgressBar progressBar;
	private TextView textMessage;
	private String strMailAttachmentPath;
	private boolean isMailProcessComplete;
	final String TAG = "MyAdActivity";
	MailSettings mailSettings;
    SharedPreferences mySharedPreferences;
    MailDBAdapter mailAdapter;
    private MyAdActivity activity;
	private Context context;
	boolean bIndividualPhoto;
	
    private int numOfPhotosToUpload = 0;
    private int count = 0;
    private String infoString = "";
	private Timer timer;
    
    @Override
	protected Dialog onCreateDialog(int id) {
    	// Built once per id through showDialog; the message is read from infoString when the
    	// dialog is built.
    	Dialog dialog = null;
		switch(id) {
	    case DIALOG_INFO:
	        AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
	        infoDialog.setTitle("Information");
	        infoDialog.setIcon(R.drawable.info);
	        infoDialog.setMessage(infoString);
	        infoDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	activity.finish();
	            }
	        });
	        dialog = infoDialog.create();
	        break;
	    }
	    return dialog;
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMailProcessComplete = false;
		context = this;
		activity = this;
		
		// The first check runs 1 ms after scheduling, before the layout is even set; onDestroy
		// cancels this timer.
		checkNetworkEvery30Seconds();
		
		setContentView(R.layout.sending);
			
		mailAdapter = new MailDBAdapter(this);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textMessage = (TextView) findViewById(R.id.txtMsg);
		
		final String strSendBy = this.getIntent().getStringExtra(Utility.SEND_BY);
		strMailTitle = this.getIntent().getStringExtra("email_title");
		strMailBody = this.getIntent().getStringExtra("email_body");
		
		// getStringArrayList already returns an ArrayList, so the cast back from List at the next
		// lines succeeds.
		List<String> listAttachFiles = this.getIntent().getExtras().getStringArrayList(Utility.MAIL_FILEPATH);
		int iAttSize = listAttachFiles.size();
		mListAttachFiles = (ArrayList<String>) listAttachFiles;
		Log.d(TAG, "Title : " + strMailTitle);
		Log.d(TAG, "Body : " + strMailBody);
    	mySharedPreferences = getSharedPreferences(
				Utility.QUICK_MESSAGE_PRO_PREF, Activity.MODE_PRIVATE);

		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings, mySharedPreferences);		
		String deviceId  = getResources().getString(R.string.testDeviceId);
		
	    // Created in onCreate on the UI thread, so handleMessage runs there and may touch views;
	    // the worker thread only posts message codes, and each code is tested on its own.
	    mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if (msg.what == Utility.MAIL_SENT_SUCCESSFUL)
				{
					isMailProcessComplete = true;
					textMessage.setText("Mail sent successfully!");
					progressBar.setVisibility(View.INVISIBLE);
					
					// The recipient string is stored as entered, so it may hold several addresses
					// joined by ';'.
					mailAdapter.open();
					mailAdapter.insertMailList(mailSettings.recepEmailId);
					mailAdapter.close();
					
					Utility.mailSentResult = true;
				}
				if (msg.what == Utility.MAIL_SENT_FAILED)
				{
					isMailProcessComplete = true;
					textMessage.setText("Mail not sent!");
					progressBar.setVisibility(View.INVISIBLE);
					
					// A failed send keeps both subject and body in preferences; the authentication
					// branch below keeps only the body.
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("saved_draft", strMailBody);
					editor.putString("saved_subject", strMailTitle);
					editor.commit();
					
					Utility.mailSentResult = false;
				}
				if (msg.what == Utility.AUTHENTICATION_FAILED)
				{
					isMailProcessComplete = true;
					textMessage.setText("Mail not sent! Please check your Mail Settings or try to login to your e-mail account!");
					progressBar.setVisibility(View.INVISIBLE);
					
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					editor.putString("saved_draft", strMailBody);
					editor.commit();
					Utility.mailSentResult = false;
				}
				if (msg.what == Utility.SEND_EMAIL)
				{
					
					// Only non-null paths are counted, e.g. [a, null, b] shows "Sending email with
					// 2 attachments.." and an empty list shows "Sending email..".
					int attchCount = 0;
					for(String strFile : mListAttachFiles)
					{
						if(strFile != null)
							attchCount++;
					}
					String strMsg = "Sending email";
					if(attchCount == 1)
					{
						strMsg += " with " + (attchCount) + " attachment";
					} else {
						if(attchCount > 1) {
							strMsg += " with " + (attchCount) + " attachments";
						}
					}					
					strMsg += "..";
					textMessage.setText(strMsg);
				}
				if (msg.what == Utility.MAIL_FILE_NOT_EXIST)
				{
					// Unlike the other outcomes, this one leaves isMailProcessComplete and
					// Utility.mailSentResult untouched.
					textMessage.setText("Some file in the list does not exist! Please remove the file.");
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		};
			
		// Mail is sent off the UI thread; strSendBy is final so this Runnable can read it, and any
		// other send method starts nothing.
		Thread thread = new Thread(new Runnable(){

			
			public void run() {

				if (strSendBy.equals("Email")){
					SendEmail(mListAttachFiles);
				}
				
			}
			});

		thread.start();
	}
    
    
	
	
	public void onBackPressed()	{
		super.onBackPressed();
	}
	
	public void onDestroy()	{
		// Stops the periodic network check so it no longer posts a dialog for this activity once
		// it is destroyed.
		timer.cancel();
		super.onDestroy();
	}
	
	static final int DIALOG_INFO = 1;
	
	/**
	 * Runs on the worker thread and reports only through mProgressHandler: SEND_EMAIL first, then
	 * exactly one outcome code or nothing more.
	 */
	public void SendEmail(ArrayList<String> attachList){
		
		mProgressHandler.sendEmptyMessage(Utility.SEND_EMAIL);
		Mail mail = new Mail(mailSettings.selfEmailId, mailSettings.selfEmailPwd);

		mail.setHost(mailSettings.smtpHostName);
		mail.setPort(mailSettings.smtpPortNum);
		
		// A ';' is appended before splitting; split drops trailing empty strings, so "a@x;b@y"
		// gives two addresses and "a@x;" still gives one.
		String recipients = mailSettings.recepEmailId + ";";
    	int iLen =  recipients.split(";").length;
    	String[] toArr = new String[iLen];
    	for(int i=0; i<iLen; i++)
    	{
    		toArr[i] = recipients.split(";")[i];
    	}
		mail.setTo(toArr);

		mail.setFrom(mailSettings.selfEmailId);
		mail.setSubject(strMailTitle);
		mail.setBody(strMailBody);

		try{
			File attachment;
			Log.d(TAG, "File attachment : " + attachList);
			// Null paths are skipped; the first path that does not exist stops the method before
			// anything is sent.
			for(String file : attachList)
			{
				if(file != null) {
					attachment = new File(file); 
					if(!attachment.exists())
					{
						mProgressHandler.sendEmptyMessage(Utility.MAIL_FILE_NOT_EXIST);
						return;
					}
					mail.addAttachment(file);
				}
			}
			
			if(mail.send()) {
				mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_SUCCESSFUL);
			} else {
				mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
			}                            
		} catch(AuthenticationFailedException ae) {
			Log.i(TAG, "Could not send email,Authentication failed!");
			mProgressHandler.sendEmptyMessage(Utility.AUTHENTICATION_FAILED);
			ae.printStackTrace();
		} catch(MessagingException e) {
			Log.i(TAG, "Could not send email,Authentication failed!");
			mProgressHandler.sendEmptyMessage(Utility.AUTHENTICATION_FAILED);
		  e.printStackTrace();
		}catch(Exception e){
			Log.i(TAG, "Could not send email");
			e.printStackTrace();
			mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};
	
	
	
	/**
	 * Shrinks both sizes by 10% per round, truncating to int, until each is more than 100 below
	 * its target. For target 500x500 and image 500x400: 450x360, 405x324, then 364x291, where 500
	 * > 464 and 500 > 391 end the loop.
	 */
	private ImageSize resizeImage(int pdfImageWidth, int pdfImageHeight, int imageWidth, int imageHeight) {		
		ImageSize is = new ImageSize(0, 0);
		while(pdfImageWidth <= imageWidth+100 || pdfImageHeight <= imageHeight+100) {
			imageWidth *= 0.9;
			imageHeight *= 0.9;
		}
		is.width = imageWidth;
		is.height = imageHeight;
		
		return is;
	}
	
	private class ImageSize {
		private int height;
		private int width;
		/**
		 * Takes width first, then height.
		 */
		public ImageSize(int w, int h) {
			this.height = h;
			this.width = w;
		}
	}		
	
private void checkNetworkEvery30Seconds() {
		
		timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
        		// Runs on the timer's own thread, so the dialog is shown through runOnUiThread
        		// after infoString is set.
        		if(!Utility.isNetworkAvailable(activity)) {
        			
        			infoString = "Network is not available! Please try later.";
        			runOnUiThread(new Runnable() {
        			public void run() {activity.showDialog(DIALOG_INFO);}
        			});
        		}
            }
        }, 1, 1000 * 30);
		
	}

}
