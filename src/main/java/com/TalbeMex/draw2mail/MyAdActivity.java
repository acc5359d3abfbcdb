/*
 * Uploads the pending drawing files recorded in the local database, by email or by FTP, while a
 * progress screen shows the status. onCreate loads the mail and FTP settings from shared
 * preferences and builds a main-thread Handler that turns result codes into status text, or into a
 * toast and finish. It then starts a worker thread that calls SendEmail or SendFTP according to
 * the intent's send-by extra. Both senders first call getFilesList, which fills the parallel name
 * and path arrays and the file count. A timer checks network availability every 30 seconds and,
 * when there is none, opens a dialog whose OK button closes the activity.
 */
package com.TalbeMex.draw2mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.TalbeMex.voice2mail.Mail;

public class MyAdActivity extends Activity  {

	SharedPreferences mySharedPreferences;
	private MailSettings mailSettings;	
	private DBAdapter dbAdapter;
	final String ACTION_SEND_AD_CLICK = "WhizCapture_Ad_Click";
	
	/**
	 * Created in onCreate on the main thread, so messages that the worker thread posts with
	 * sendEmptyMessage are handled where the views may be changed.
	 */
	private Handler mProgressHandler;
		
		/**
		 * Parallel arrays with the same index; each path is the stored directory plus the
		 * separator plus the name at that index, filled by getFilesList.
		 */
		private String []mFilesListName;
		private String []mFilesListPath;
		/**
		 * Row count from getFilesList, used in the status text and the success toast; values below
		 * 2, including 0, get the singular "file".
		 */
		private int mFilesToSend;
		/**
		 * Read by the timer task; once this flag or networkError is true, the timer cancels
		 * itself.
		 */
		private boolean mailSendStatus;
		private boolean networkError;
		private Timer timer;
		
		private final int DIALOG_INFO = 1;
		private MyAdActivity activity;
		private TextView textMessage;
		private ProgressBar progressBar;		
		MailDBAdapter mailAdapter;
		boolean bIndividualPhoto = false;
		    
		
	    @Override
		protected Dialog onCreateDialog(int id) {
	        Dialog dialog;
	        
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
	        default:
	            dialog = null;
	        }
	        return dialog;
	    }
	    
	 // Called when the activity is first created. 
	    String infoString = "";
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        activity = this;
			getString(R.string.adUnitId);
			getResources().getString(R.string.testDeviceId);
			// Starts the network poll before the layout is set; its dialog is posted to the UI
			// thread, so it does not depend on this order.
			checkNetworkEvery30Seconds();
			
			setContentView(R.layout.sending);
			
			mailAdapter = new MailDBAdapter(this);
			dbAdapter = new DBAdapter(this);

			progressBar = (ProgressBar)findViewById(R.id.progressBar);
			textMessage = (TextView)findViewById(R.id.txtMsg);

			getIntent().getStringExtra(Utility.MAIL_FILEPATH);
			// Only "Email" and "FTP" start a transfer; any other value leaves the thread to clear
			// the upload flag without sending anything.
			final String strSendBy = getIntent().getStringExtra(Utility.SEND_BY);

		    mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, android.content.Context.MODE_PRIVATE);

			mailSettings = new MailSettings();
			// Fills mailSettings from the preferences; SMTP, recipient and FTP values all come
			// from here, so the senders see them as they were at creation.
			Utility.getMailSettings(mailSettings, mySharedPreferences);					
			
			mProgressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					// On mail success, the recipient string is saved to the mail list unless the
					// email_settings_hardcoded preference is true, and then the activity closes.
					if( msg.what == Utility.MAIL_SENT_SUCCESSFUL ) {
						// Store emailId in DB	
						if( !mySharedPreferences.getBoolean("email_settings_hardcoded", false) ) {
							mailAdapter.open();
							mailAdapter.insertMailList(mailSettings.recepEmailId);
							mailAdapter.close();
						}						
						showToastAndFinishActivity();
					}		
					
					if( msg.what == Utility.FTP_SENT_SUCCESSFUL ) {
						showToastAndFinishActivity();
					}	
			
					// Failure codes leave the activity open, showing the reason with the spinner
					// hidden; only the success codes finish it.
					if( msg.what == Utility.MAIL_SENT_FAILED || msg.what == Utility.FTP_SENT_FAILED ) { 
						textMessage.setText("File not sent!");
						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}
					if( msg.what == Utility.AUTHENTICATION_FAILED ) {
						textMessage.setText("File not sent! Please check your Email Settings or try to login to your e-mail account!");
						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}	
					
					if( msg.what == Utility.NETWORK_ERROR ) {
						textMessage.setText("Network error occurred, please check your internet connection");
						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}		

					if( msg.what == Utility.FTP_COULD_NOT_CONNECT ) {
						textMessage.setText("Unable to connect with FTP Server, please verify FTP settings.");
						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}						
					if( msg.what == Utility.FTP_SERVER_NOT_FOUND ) {
						textMessage.setText("FTP Server not found, Please check FTP Settings!");
						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}						
					if( msg.what == Utility.FTP_AUTHENTICATION_FAILURE ) {
						textMessage.setText("FTP Server authentication failed! please verify FTP credentials.");	
						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}	
					if( msg.what == Utility.FTP_FOLDER_NOT_FOUND ) {
						textMessage.setText("Folder '" + mailSettings.ftpFolderName + "' not found on FTP server, please verify FTP Settings.");	
						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}										
					// Posted by getFilesList before the rows are read; for example, 3 rows give
					// "Sending 3 files...".
					if( msg.what == Utility.SEND_DRAWING ) {
						String msgString = "Sending ";
						msgString += mFilesToSend;
						msgString += (mFilesToSend <2) ? " file..." : " files...";
						textMessage.setText(msgString);
					}	
				}
			};

			// Network and database work runs off the main thread; QcpService.UPLOAD_IN_PROGRESS is
			// set before the transfer and cleared once the chosen sender returns.
			new Thread(new Runnable() {
				public void run() {

					QcpService.UPLOAD_IN_PROGRESS = true;
					
					if(strSendBy.equals("Email")) {
						SendEmail();
					} else if(strSendBy.equals("FTP")) {
						SendFTP();
					}
					QcpService.UPLOAD_IN_PROGRESS = false;					
				}					
			}).start();
	    }
		    
	    @Override
	    public void onDestroy() {
	        super.onDestroy();	 
	        // Stops the 30-second poll so it cannot show a dialog for a destroyed activity.
	        timer.cancel();
	    }
	    

		public String getFilePath() {		
			return mailSettings.mailFilePath;
		}
		
		/**
		 * Queries the rows of type "drawing", takes column 0 as the directory and column 1 as the
		 * file name, and builds each path; for example, directory d and name a.png give d/a.png.
		 * On SQLiteException the arrays keep their earlier contents, and the adapter and cursor
		 * are always closed in finally.
		 */
		private void getFilesList() {
			Log.d(TAG, "getFilesList");
			Cursor filesCursor = null;
			try {
				dbAdapter.open();
				filesCursor = dbAdapter.getFiles("drawing");
				
				int filesCount = filesCursor.getCount();
				
				mFilesToSend = filesCount;
				// The count is posted before the arrays are filled, so the status text appears
				// while the rows are still being read.
				mProgressHandler.sendEmptyMessage(Utility.SEND_DRAWING);
				Log.d(TAG, "cursor count " + filesCount);
				mFilesListName = new String[filesCount];
				mFilesListPath = new String[filesCount];
		        if (filesCursor != null) {         	
		        	filesCursor.moveToFirst(); 		        	
		        	for(int i = 0; i < filesCount; i++ ) {		        		
		        		mFilesListName[i] = filesCursor.getString(1);		        		
		        		mFilesListPath[i] = filesCursor.getString(0) + File.separator +  mFilesListName[i];
		        		Log.d(TAG, "DB file : " + mFilesListPath[i]);
		        		filesCursor.moveToNext();        		
		            }
		        }
			}
			catch(SQLiteException dbe) {
		    	dbe.printStackTrace();    		    	
		    }
		    finally {
		    	
		    	if(dbAdapter != null) {
		    		dbAdapter.close();
		    	}
		    	if(filesCursor != null) {
		    		filesCursor.close();
		    	}			    					    	
		  	}			
		}
		
		/**
		 * Called from the handler; the toast uses the count, so 1 gives "1 file sent
		 * successfully." and 2 gives "2 files sent successfully.", then the activity finishes.
		 */
		private void showToastAndFinishActivity() {
			runOnUiThread(new Runnable() {
			    public void run() {
			    	String strMsg = mFilesToSend + " ";
			    	strMsg += (mFilesToSend < 2) ? "file ":"files ";
			    	strMsg += "sent successfully.";
			    	Toast.makeText(MyAdActivity.this, strMsg, Toast.LENGTH_SHORT).show();
			    }
			});
			finish();
		}				
		  
		final String TAG = "WhizCapture-Capture";
		
		/**
		 * Runs on the worker thread: it builds the message from mailSettings, attaches every
		 * listed file that exists, adds location lines, sends, and on success removes the files
		 * and their rows. Exactly one result code reaches the handler on each path.
		 */
		public void SendEmail() {
			
			mailSendStatus = false; 
			networkError = false;
			boolean fileExist = false;
			boolean mailSent = false;			
			
			Mail mail = new Mail( mailSettings.selfEmailId,  mailSettings.selfEmailPwd );
			
			mail.setHost(mailSettings.smtpHostName);
			mail.setPort(mailSettings.smtpPortNum);

			String userEmailAddress = mailSettings.recepEmailId;
			// The appended separator means a single address still splits into one entry, and
			// String.split drops the trailing empty piece; for example, "a@x;b@y" becomes ["a@x",
			// "b@y"].
			userEmailAddress += ";";
			String recipients[] = userEmailAddress.split(";");
									
			getFilesList();
			mail.setTo(recipients);
			mail.setFrom(mailSettings.selfEmailId);				
			mail.setSubject(getString(R.string.mail_title));
			
			mail.setBody(getString(R.string.mail_body_draw2mail));
			// Separate copy that collects the per-file location lines; it replaces the body only
			// when at least one file exists.
			String strEmailBody = getString(R.string.mail_body_draw2mail);
			
			strEmailBody += "\n";

			try {

				if(mFilesListPath != null && mFilesListPath.length > 0) {					
					Log.i(TAG, "Sending drawing files..");						
					try {
						dbAdapter.open();					
						for(String filepath : mFilesListPath) {
		
							File file = new File(filepath);

							if (file.exists()) {
								fileExist = true;
								
								mail.addAttachment(filepath, file.getName());					
								
								// Location lines are added only when the lms_authentication
								// resource equals "true"; columns 1 and 2 of the location row are
								// latitude and longitude, and a row with either one empty adds
								// nothing.
								if(getString(R.string.lms_authentication).equals("true")) {
									Cursor latLongCursor = dbAdapter.getFileLocation(file.getName());
									
							    	if(latLongCursor != null && latLongCursor.moveToFirst()) {
										String latitude = latLongCursor.getString(1);
										String longitude = latLongCursor.getString(2);
										
										if(!latitude.equals("") && !longitude.equals("")) {
											String mapsLocation = "https://maps.google.com/maps?q=";
							
											// Forms a maps query of the form latitude,longitude;
											// for example, 10.5 and 20.25 give q=10.5,20.25.
											mapsLocation += latitude + "," + longitude;
											mapsLocation += "\n";
											
											strEmailBody += "\nFile Name: " + "\"" + file.getName() + "\"";
											strEmailBody += "\nFile Location: " + Uri.parse(mapsLocation);
										}
									}
									if(latLongCursor != null)
										latLongCursor.close();
								}
							}
							else
								Log.w(TAG,filepath + " does not exist on the mobile storage." );
						}
						dbAdapter.close();
					}
					catch(SQLiteException dbe) {
				    	dbe.printStackTrace();
				    }
					
					// If no listed file exists on storage, nothing is sent and mailSent stays
					// false, so MAIL_SENT_FAILED is posted.
					if(fileExist)	 {						
						mail.setBody(strEmailBody);
						mailSent = mail.send();
						Log.d(TAG,"drawing sent : " + mailSent);
						
						if (mailSent) {
							try {							
								dbAdapter.open();
								// After a successful send, every listed row is removed from the
								// database, including those whose file was already missing, and
								// each file that exists is deleted.
								for(String filepath : mFilesListPath) {				
									File file = new File(filepath);
									if (file.exists()) {
										boolean deleted = file.delete();
										Log.i(TAG, filepath + (deleted? " deleted from mobile storage." : " could not be deleted."));
									}
									dbAdapter.deleteFile(file.getName());
							   		Log.i(TAG, file.getName() + " deleted from DB.");
								}
						   		dbAdapter.close();
							}
							catch(SQLiteException dbe) {
						    	Log.d(TAG, "Opening the SQLite DB failed!");
						    	dbe.printStackTrace();
						    }
						}
					} 
				} else {
					Log.w(TAG, "mFilesListpath is null");
				}
				if( mailSent ) {
					mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_SUCCESSFUL);		  		
				} else {								
					mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
				}
			}
			catch( final AuthenticationFailedException e ) {			
					Log.i(TAG, "Could not send email,Authentication failed!");
					mProgressHandler.sendEmptyMessage(Utility.AUTHENTICATION_FAILED);
					e.printStackTrace();
			}
			catch( final MessagingException e ) {				
					// Setting networkError makes the next timer tick cancel the network poll.
					networkError = true;
					Log.i(TAG, "Could not send email, network error!");
					mProgressHandler.sendEmptyMessage(Utility.NETWORK_ERROR);
					e.printStackTrace();
			}
			catch ( final Exception e ) {				
				Log.i(TAG, "Could not send email");				
				e.printStackTrace();					
				mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
			}
		}		
	
		
		/**
		 * Runs on the worker thread: it resolves the server, connects on the FTP default port,
		 * logs in, uploads each listed file in binary passive mode, and removes the files it sent.
		 * The server name is resolved before the file list is read, so an unknown host returns
		 * early with FTP_SERVER_NOT_FOUND.
		 */
		public void SendFTP() {
			      
					try 
					{
						boolean ftpSent = false;
						FTPClient con = new FTPClient();
												
						InetAddress inetAddress = null;

						try {
							inetAddress = InetAddress.getByName(mailSettings.ftpServerName);
						} catch ( UnknownHostException e  ) {
							Log.i(TAG, "Unknown host exception.");
							mProgressHandler.sendEmptyMessage(Utility.FTP_SERVER_NOT_FOUND);
							return;
						}
						
						getFilesList();
						
						con.connect(inetAddress);
						boolean loginSuccess = con.login(mailSettings.ftpUserId, mailSettings.ftpUserPwd);						
						Log.i(TAG,"Login success " +loginSuccess);
						if(loginSuccess) {
							con.enterLocalPassiveMode();
							// Binary mode sends image bytes unchanged; ASCII mode could alter
							// line-ending bytes.
							con.setFileType(FTP.BINARY_FILE_TYPE);		
																		
							if(mFilesListPath != null) {
								for(String filepath : mFilesListPath) {
					
									File file = new File(filepath);

									if (file.exists()) {
										FileInputStream srcFileStream = new FileInputStream(file);
										
										String folderName;
										// A non-empty folder setting becomes a path prefix; for
										// example, folder "up" and file a.png are stored as
										// "up/a.png".
										if( !mailSettings.ftpFolderName.equals("") )
											folderName = mailSettings.ftpFolderName + "/";
										else
											folderName = "";
										
										try {
											// storeFile returns false when the server refuses the
											// store; ftpSent is overwritten for each existing
											// file, so only the last one decides the final result
											// code.
											ftpSent = con.storeFile(folderName + file.getName(), srcFileStream);
										} finally {
											srcFileStream.close();
										}
										Log.i(TAG,"Ftp..."+file.getName());
										
										boolean deleted = false;
										// The local copy is deleted only after the server accepted
										// it, so a failed upload keeps the file for another try.
										if (ftpSent) {
											deleted = file.delete();
										}
										Log.i(TAG, "file sent " + ftpSent);							
										Log.i(TAG, filepath + (deleted? " deleted from mobile storage." : " could not be deleted."));

										if (ftpSent) {
									   		try {	
									   			dbAdapter.open();
									   			dbAdapter.deleteFile(file.getName());
									   			dbAdapter.close();
									   			Log.i(TAG, file.getName() + " deleted from DB.");
									   		}
									   		catch(SQLiteException dbe) {
										    	Log.d(TAG, "Opening the SQLite DB failed!");
										    	dbe.printStackTrace();
										    }
										}					
									} else {
										Log.w(TAG,filepath + " does not exist on the mobile storage." );
										// Rows whose file is missing on storage are removed from
										// the database, so they are not listed again.
										try {	
								   			dbAdapter.open();
								   			dbAdapter.deleteFile(file.getName());
								   			dbAdapter.close();
								   			Log.i(TAG, file.getName() + " deleted from DB.");
								   		}
								   		catch(SQLiteException dbe) {
									    	Log.d(TAG, "Opening the SQLite DB failed!");
									    	dbe.printStackTrace();
									    }
									}
								}
									
							} else {
								Log.w(TAG, "mFilesListpath is null");
								con.disconnect();
								return;
							}
						}
		
						if(loginSuccess) {
							con.logout();
							con.disconnect();
							
							// A false ftpSent is reported as FTP_FOLDER_NOT_FOUND, also when no
							// listed file existed; a true one sets mailSendStatus, which stops the
							// network poll.
							if( ftpSent ) {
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
					}
					catch(SocketException e) {				
							Log.i(TAG, "Socket Exception");
							mProgressHandler.sendEmptyMessage(Utility.FTP_COULD_NOT_CONNECT);
							e.printStackTrace();
					}
					catch(UnknownHostException e) {				
							Log.i(TAG, "UnknownHostException");
							mProgressHandler.sendEmptyMessage(Utility.FTP_SERVER_NOT_FOUND);
							e.printStackTrace();
					}
					catch(IOException e) {				
							Log.i(TAG, "IOException");
							mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_FAILED);
							e.printStackTrace();
					}
					catch( Exception e ) {				
					Log.i(TAG, "Could not ftp the file");				
					e.printStackTrace();
					mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_FAILED);
				}
		}
		
		
		/**
		 * Clears mailFilePath, saves the settings, then deletes every listed file and its database
		 * row; the arrays must already be filled by getFilesList. The return value reflects only
		 * the last file's delete.
		 */
		public boolean DeleteFiles() {
			Log.i(TAG, "DeleteFiles enter");		

			boolean deleted = false;
			mailSettings.mailFilePath = "";
			Utility.setMailSettings(mailSettings, mySharedPreferences);		
			try {
				// Deleting the listed files from storage and DB
				dbAdapter.open();
				for(int i=0; i<mFilesListName.length; i++ ) {				
					File file = new File(mFilesListPath[i]);
					deleted = file.delete();
					Log.i(TAG, mFilesListName[i] + (deleted? " deleted from storage" : " not found in the storage"));
					dbAdapter.deleteFile(mFilesListName[i]);
			   		Log.i(TAG, file.getName() + " deleted from memory.");				
				}
				dbAdapter.close();
			}
			catch(SQLiteException dbe) {
		    	dbe.printStackTrace();
		    }
			
			return deleted;		
		}			    
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig);
		}
		
		/**
		 * The first check runs after 1 ms and then every 30,000 ms. The task cancels the timer
		 * from inside once mailSendStatus or networkError is set; otherwise, with no network, it
		 * sets infoString and shows the dialog on the UI thread, on each tick until one of those
		 * holds.
		 */
		private void checkNetworkEvery30Seconds()  {
			timer = new Timer();
			timer.schedule(new TimerTask(){
		        @Override
		        public void run() {
		            if( mailSendStatus || networkError ) {
		            	timer.cancel();
		            } else {
		                if( !Utility.isNetworkAvailable(activity) ) {
		                    infoString = "Network is not available! Please try later.";
		                    runOnUiThread(new Runnable() {
		        			    public void run() {	        			    	
		        			    	activity.showDialog(DIALOG_INFO);
		        			    }
		        			});	             							
		    			}
		            }	                
		        }
		    }, 1, 30000);
		}	    
}
