/*
 * Uploads the voice recordings queued in the local database, either as attachments to one email or
 * one by one over FTP, depending on the SEND_BY intent extra. onCreate loads mail and FTP settings
 * from shared preferences, starts a 30-second network check, builds a Handler that turns result
 * codes into screen text, and starts a background thread that runs SendEmail or SendFTP while
 * QcpService.UPLOAD_IN_PROGRESS is true. Both send methods first call getFilesList to fill the
 * parallel name and path arrays, then post exactly one result code to mProgressHandler. A
 * successful send removes the uploaded files from storage and their rows from the database. The
 * timer thread shows an info dialog when the network is down and stops once mailSendStatus or
 * networkError is set.
 */
package com.TalbeMex.voice2mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailDBAdapter;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.QcpService;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.scanpdf2mail.DBAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class MyAdActivity extends Activity {

	/**
	 * Filled from preferences in onCreate; both send methods and the handler read it, for the
	 * recipient list and the FTP folder name.
	 */
	private MailSettings mailSettings;
	private DBAdapter dbAdapter;
	/**
	 * Parallel arrays filled by getFilesList: index i in both refers to the same database row.
	 * They stay null until that method has run.
	 */
	private String[] mFilesListName, mFilesListPath;
	/**
	 * Row count from getFilesList, used in the progress and toast text. Counts below 2 use the
	 * singular, so 3 gives "Sending 3 files..." and 1 gives "Sending 1 file...".
	 */
	private int mFilesToSend;
	/**
	 * Created on the UI thread in onCreate, so codes posted from the upload thread are handled on
	 * the main thread, where views may be touched.
	 */
	private Handler mProgressHandler;
	SharedPreferences mySharedPreferences;
	MailDBAdapter mailAdapter;
	private MyAdActivity activity;
	/**
	 * Read by the timer thread. It is set true only after a successful FTP upload, and doing so
	 * stops the network check.
	 */
	private boolean mailSendStatus;
	boolean bIndividualPhoto;
	private ProgressBar progressBar;
	private TextView textMessage;
	private boolean networkError;
	
	private Timer timer;
	
	final String ACTION_SEND_AD_CLICK = "WhizCapture_Ad_Click";
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_INFO:
        	((AlertDialog) dialog).setMessage(infoString);
           break;
        }
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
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
							activity.finish();
						}
					});
			dialog = infoDialog.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	// Receiver for ad click broadcasts; the action is checked but not acted upon.
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() 
    {

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			intent.getAction().equals(ACTION_SEND_AD_CLICK);
		}
    	
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sending);

		// Settings must be loaded before the timer and the upload thread start, because both read
		// mailSettings.
		mySharedPreferences = getSharedPreferences(
				Utility.QUICK_MESSAGE_PRO_PREF, Activity.MODE_PRIVATE);
		mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings, mySharedPreferences);

		mailAdapter = new MailDBAdapter(this);
		dbAdapter = new DBAdapter(this);

		activity = this;
		
		// Started before the upload thread, so a missing network can be reported while the send is
		// still pending.
		checkNetworkEvery30Seconds();
		
		String MY_AD_UNIT_ID = getString(R.string.adUnitId);

		String myTestDevice = getResources().getString(R.string.testDeviceId);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textMessage = (TextView)findViewById(R.id.txtMsg);
		
		String strFilePath = getIntent().getStringExtra(Utility.MAIL_FILEPATH); 
		// Declared final so the upload thread can capture it. Only "Email" and "FTP" start a send;
		// any other value just toggles the progress flag.
		final String strSendBy = getIntent().getStringExtra(Utility.SEND_BY);

		// Updates the screen according to the result codes sent by the upload thread
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// On mail success the recipient is saved to the mail list unless the
				// "email_settings_hardcoded" preference is true. The screen then shows a toast and
				// closes.
				if (msg.what == Utility.MAIL_SENT_SUCCESSFUL) {
					if (!mySharedPreferences.getBoolean(
							"email_settings_hardcoded", false)) {
						mailAdapter.open();
						mailAdapter.insertMailList(mailSettings.recepEmailId);
						mailAdapter.close();
					}
					showToastAndFinishActivity();
				}
				if (msg.what == Utility.FTP_SENT_SUCCESSFUL) {
					showToastAndFinishActivity();
				}

				
				// Every failure code keeps the activity open, shows a message and hides the
				// spinner, so the user can read why the send failed.
				if (msg.what == Utility.MAIL_SENT_FAILED || msg.what == Utility.FTP_SENT_FAILED)
				{
					textMessage.setText("File not sent!");
					progressBar.setVisibility(View.INVISIBLE);
				}
				if (msg.what == Utility.AUTHENTICATION_FAILED)
				{
					textMessage.setText("File not sent! Please check your Email Settings or try to login to your e-mail account!");
					progressBar.setVisibility(View.INVISIBLE);
				}	
				if(msg.what == Utility.NETWORK_ERROR)
				{
					textMessage.setText("Network error occurred, please check your internet connection");
					progressBar.setVisibility(View.INVISIBLE);
				}
				
				if (msg.what == Utility.FTP_COULD_NOT_CONNECT)
				{
					textMessage.setText("Unable to connect with FTP Server, please verify FTP settings.");
					progressBar.setVisibility(View.INVISIBLE);
				}			
				if(msg.what == Utility.FTP_SERVER_NOT_FOUND)
				{
					textMessage.setText("FTP Server not found, Please check FTP Settings!");
					progressBar.setVisibility(View.INVISIBLE);
				}	
				if(msg.what == Utility.FTP_AUTHENTICATION_FAILURE)
				{
					textMessage.setText("FTP Server authentication failed! please verify FTP credentials.");
					progressBar.setVisibility(View.INVISIBLE);
				}	
				if(msg.what == Utility.FTP_FOLDER_NOT_FOUND)
				{
					textMessage.setText("Folder '" + mailSettings.ftpFolderName + "' not found on FTP server, please verify FTP Settings.");
					progressBar.setVisibility(View.INVISIBLE);
				}	
				// Posted by getFilesList once the queue size is known, before any transfer begins.
				if(msg.what == Utility.SEND_RECORDING)
				{
					String msgString = "Sending ";
					msgString += mFilesToSend;
					msgString += (mFilesToSend < 2)?" file...":" files...";
					textMessage.setText(msgString);
				}
			}
		};

		// Network and file I/O run off the UI thread. The static flag brackets the whole send so
		// QcpService can see that an upload is under way.
		new Thread(new Runnable() {
			public void run() {
				
				QcpService.UPLOAD_IN_PROGRESS = true; 

					if (strSendBy.equals("Email")) {
						SendEmail();
					} else if (strSendBy.equals("FTP")) {
						SendFTP();
					}
				
				QcpService.UPLOAD_IN_PROGRESS = false;
			}
		}).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// timer is created in onCreate, so it is non-null here; cancelling stops the timer thread
		// after the activity is gone.
		timer.cancel();
	}

	public String getFilePath() {
		return mailSettings.mailFilePath;
	}

	/**
	 * Queries the "recording" rows, where column 0 is the folder and column 1 the file name.
	 * SEND_RECORDING is posted before the arrays are filled. If an SQLiteException is thrown
	 * before they are assigned, they keep their earlier value, which is null on the first call.
	 * The adapter and the cursor are closed in finally either way.
	 */
	private void getFilesList() {
		Log.d(TAG, "getFilesList");
		int count = 0;
		Cursor cursor = null;
		try {
			dbAdapter.open();
			cursor = dbAdapter.getFiles("recording");
			count = cursor.getCount();
			Log.d(TAG, "cursor count " + count);
			mFilesToSend = count;

			mProgressHandler.sendEmptyMessage(Utility.SEND_RECORDING);

			mFilesListName = new String[count];
			mFilesListPath = new String[count];

			if (cursor != null) {
				cursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					// For example, folder "/sdcard/rec" and name "a.3gp" give the path
					// "/sdcard/rec/a.3gp".
					mFilesListName[i] = cursor.getString(1);
					// Build the full path from the stored folder and file name
					mFilesListPath[i] = cursor.getString(0) + File.separator
							+ mFilesListName[i];
						Log.d(TAG, "DB file : " + mFilesListPath[i]);
					cursor.moveToNext();
				}
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			if (dbAdapter != null)
				dbAdapter.close();
			if (cursor != null)
				cursor.close();
		}
	}

	private void showToastAndFinishActivity() {
		// The toast uses the activity context and is queued on the UI thread, so it still shows
		// after finish() closes the screen.
		runOnUiThread(new Runnable() {
			public void run() {
				String msg = mFilesToSend + " ";
				msg += (mFilesToSend < 2) ? "file " : "files ";
				msg += "sent successfully.";
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});

		finish();
	}

	/**
	 * Attaches every listed file that exists to a single Mail and sends it once. Only a successful
	 * send deletes the files and rows.
	 */
	public void SendEmail() {
		
		mailSendStatus = false;
		networkError = false;
		
		boolean fileExist = false;
		boolean fileSent = false; 
		Mail mail = new Mail(mailSettings.selfEmailId, mailSettings.selfEmailPwd);
		mail.setHost(mailSettings.smtpHostName);
		mail.setPort(mailSettings.smtpPortNum);
		// The recipient setting may hold several addresses separated by ";". For example,
		// "a@x;b@y" becomes "a@x;b@y;", and split drops the trailing empty piece, giving two
		// addresses.
		String recipients = mailSettings.recepEmailId + ";";			
				
		String[] toArr = recipients.split(";");

		getFilesList();

		mail.setTo(toArr);
		mail.setFrom(mailSettings.selfEmailId);
		mail.setSubject(getString(R.string.mail_title));
		
		String mailBody = getString(R.string.mail_body_voice);
		mailBody = mailBody + "\n";
		
		try {
			if (mFilesListPath != null && mFilesListPath.length > 0) {
				Log.i(TAG, "Sending recording files..");
				
				try {
					dbAdapter.open();
					for (String filepath : mFilesListPath) {
						File file = new File(filepath);
						if (file.exists()) {
							fileExist = true;
							mail.addAttachment(filepath, file.getName());
							
							// Map links are added only when the lms_authentication resource equals
							// "true". Columns 1 and 2 of the location row hold latitude and
							// longitude, and a file gets no link if either one is empty.
							if(getString(R.string.lms_authentication).equals("true")){
								Cursor cursor = dbAdapter.getFileLocation(file.getName());
								if (cursor != null && cursor.moveToFirst()) {
									String latit = cursor.getString(1);
									String longit = cursor.getString(2);
									if(!latit.equals("") && !longit.equals("")) {
										Uri uri = Uri.parse("https://maps.google.com/maps?q=" + latit + "," + longit + "\n");
										mailBody = mailBody + "\nFile Name: \"" + file.getName() + "\"\nFile Location: " + uri;
									}
								}
								if (cursor != null)
									cursor.close();
							}
						}
						else
							Log.w(TAG, filepath + " does not exist on the mobile storage.");
					}
					dbAdapter.close();
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
				
				// The mail is sent only when at least one listed file exists. Otherwise fileSent
				// stays false and MAIL_SENT_FAILED is posted.
				if(fileExist){
					mail.setBody(mailBody);
					fileSent = mail.send();
					Log.d(TAG, "recording sent : " + fileSent);
					if(fileSent){
						try {
							dbAdapter.open();
							// After a successful send, every listed row is removed from the
							// database, including rows whose files were already missing.
							for (String filepath : mFilesListPath) {
								File file = new File(filepath);
								if (file.exists()) {	
									boolean deleted = file.delete();
									String logLine = filepath;
									logLine += (deleted)?" deleted from mobile storage.":" could not be deleted.";
									Log.i(TAG, logLine);
								}
								dbAdapter.deleteFile(file.getName());
								Log.i(TAG, file.getName() + " deleted from DB.");
							}
							dbAdapter.close();
						} catch (SQLiteException ex) {
							Log.d(TAG, "Opening the SQLite DB failed!");
							ex.printStackTrace();
						}						
					}
				}
				
			} else {
				Log.w(TAG, "mFilesListpath is null");
			}

			if (fileSent)
				mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_SUCCESSFUL);
			else
				mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
		} catch (AuthenticationFailedException e) {
			Log .i(TAG, "Could not send email,Authentication failed!");
			mProgressHandler.sendEmptyMessage(Utility.AUTHENTICATION_FAILED);
			e.printStackTrace();
		} catch (MessagingException e) {
			// Setting networkError makes the timer cancel itself on its next run.
			networkError = true;
			Log.i(TAG, "Could not send email, network error!");
			mProgressHandler.sendEmptyMessage(Utility.NETWORK_ERROR);
			e.printStackTrace();
		} catch (Exception e) {
			Log.i(TAG, "Could not send email");			
			e.printStackTrace();	
			mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
		}
	}

	/**
	 * Resolves the server name, connects, logs in, and then stores each existing file in passive
	 * binary mode, deleting each local file and its row once it is uploaded.
	 */
	public void SendFTP() {
		try {
			boolean fileSent = false; 
			// create an instance of the FTPClient class
			FTPClient con = new FTPClient();
			InetAddress address = null;
			try {
				// An unknown host is only logged here, so it never reaches the outer
				// UnknownHostException handler.
				address = InetAddress.getByName(mailSettings.ftpServerName);
			} catch (UnknownHostException ex) {

				Log.i(TAG, "Unknown host exception.");
			}
			// try to connect
		
			getFilesList();
			con.connect(address);

			// login to the server
			boolean loginSuccess = con.login(mailSettings.ftpUserId,
					mailSettings.ftpUserPwd);
			Log.i(TAG, "Login success " + loginSuccess);
			// If login fails, no file is touched and FTP_AUTHENTICATION_FAILURE is reported below.
			if (loginSuccess) {

				// set the file type to be read as a binary file
				// this is important to transfer non-text files
				con.enterLocalPassiveMode();
				con.setFileType(FTP.BINARY_FILE_TYPE);

				
				if (mFilesListPath != null) {
					for (String filepath : mFilesListPath) {
						File file = new File(filepath);
						if (file.exists()) {

							// To transfer a file, first open it as a stream.
							FileInputStream fis = new FileInputStream(file);

							// store into the configured folder, if any
							String fileToFTP = "";
							// An empty folder setting stores the file in the login directory.
							// Otherwise, folder "rec" and file "a.3gp" give "rec/a.3gp".
							if (mailSettings.ftpFolderName.equals(""))
							{
								fileToFTP = file.getName();
							}
							else
							{
								fileToFTP = mailSettings.ftpFolderName + "/" + file.getName();
							}
							try {
								// storeFile returns false when the server refuses the file. The
								// stream is closed in finally even when the call throws.
								fileSent = con.storeFile(fileToFTP, fis);
							} finally {
								// release the file stream
								fis.close();
							}
							Log.i(TAG, "Ftp..." + file.getName());
							
							boolean deleted = false;
							if (fileSent)
								deleted = file.delete();
							
							Log.i(TAG, "file sent " + fileSent);							
							String logLine = filepath;
							logLine += (deleted)?" deleted from mobile storage.":" could not be deleted.";
							Log.i(TAG, logLine);
							
							// The database row is removed only after a successful upload, so a
							// failed file stays queued for a later attempt.
							if (fileSent) {
								try {
									dbAdapter.open();
									dbAdapter.deleteFile(file.getName());
									dbAdapter.close();
									Log.i(TAG, file.getName() + " deleted from DB.");
								} catch (SQLiteException ex) {
									Log.d(TAG,"Opening the SQLite DB failed!");
									ex.printStackTrace();
								}
							}
						} else

							{
							Log.w(TAG, filepath + " does not exist on the mobile storage.");
							// A row whose file no longer exists is removed, so it is not listed
							// again.
							try {
								dbAdapter.open();
								dbAdapter.deleteFile(file.getName());
								dbAdapter.close();
								Log.i(TAG, file.getName() + " deleted from DB.");
							} catch (SQLiteException ex) {
								Log.d(TAG,"Opening the SQLite DB failed!");
								ex.printStackTrace();
							}
						}
					}
				} else {
					Log.w(TAG, "mFilesListpath is null");
					con.disconnect();
					return;
				}
			}

			// fileSent holds the result of the last storeFile call. When it is false, including
			// when no listed file existed, FTP_FOLDER_NOT_FOUND is reported.
			if (loginSuccess) {
				// close the connection
				con.logout();
				con.disconnect();
				if (fileSent) {
					// Stops the network check timer on its next run.
					mailSendStatus = true;
					mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_SUCCESSFUL);
				} else {
					mProgressHandler.sendEmptyMessage(Utility.FTP_FOLDER_NOT_FOUND);
					Log.i(TAG, "Ftp folder not found.");
				}
			} else {
				con.disconnect();
				mProgressHandler.sendEmptyMessage(Utility.FTP_AUTHENTICATION_FAILURE);
				Log.i(TAG, "Ftp athentication failed...");
			}

		} catch (SocketException e) {
			Log.i(TAG, "Socket Exception");
			mProgressHandler.sendEmptyMessage(Utility.FTP_COULD_NOT_CONNECT);
			e.printStackTrace();
		}
		catch (UnknownHostException e) {
			Log.i(TAG, "UnknownHostException");
			mProgressHandler.sendEmptyMessage(Utility.FTP_SERVER_NOT_FOUND);
			e.printStackTrace();
		}
		catch (IOException e) {
			Log.i(TAG, "IOException");
			mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_FAILED);
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.i(TAG, "Could not ftp the file");
			Utility.previewImageIndex = -1;
			e.printStackTrace();
			mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_FAILED);
		}
	}

	/**
	 * Clears the stored mail file path in preferences, then deletes every listed file and its row.
	 * It needs getFilesList to have filled the arrays, and it returns the result of the last file
	 * deletion only.
	 */
	public boolean DeleteFiles() {
		boolean bDeleted = false;
		mailSettings.mailFilePath = "";
		Utility.setMailSettings(mailSettings, mySharedPreferences);

		try {
			dbAdapter.open();
			for (int i = 0; i < mFilesListName.length; i++) {
				File file = new File(mFilesListPath[i]);
				bDeleted = file.delete();
				String logLine = mFilesListName[i];				
				logLine += (bDeleted) ? " deleted from storage" : " not found in the storage";
				Log.i(TAG, logLine);								
				dbAdapter.deleteFile(mFilesListName[i]);				
				Log.i(TAG, file.getName() + " deleted from memory.");
			}			
			dbAdapter.close();

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return bDeleted;
	}

    @Override
	public void onConfigurationChanged(Configuration newConfig) 
	{	
	    super.onConfigurationChanged(newConfig);		
	}
    
    /**
     * The Timer thread first runs after 1 ms and then every 30000 ms. Each run either cancels the
     * timer once a send has finished or failed on the network, or shows the info dialog if no
     * network is available.
     */
    private void checkNetworkEvery30Seconds() {
		timer = new Timer();
		final int REPEAT_PERIOD = 30000;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mailSendStatus || networkError)
					timer.cancel();
				else
					if (!Utility.isNetworkAvailable(activity)) {
						
						// Set before posting to the UI thread, so onPrepareDialog shows this text.
						infoString = "Network is not available! Please try later.";
						activity.runOnUiThread(new Runnable() {
			
						@Override
						public void run() {
							activity.showDialog(DIALOG_INFO);
						}
    				});
    			}
			}
		}, 1, REPEAT_PERIOD);
	}
    
    /**
     * The id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    final private int DIALOG_INFO = 1;
	String infoString = "";
    
    /**
     * Log tag used by every log line in this activity.
     */
    final String TAG = "WhizCapture-Capture";
}
