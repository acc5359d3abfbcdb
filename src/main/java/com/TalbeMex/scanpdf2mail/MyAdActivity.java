/*
 * Uploads captured images by e-mail or FTP from a progress screen. Before sending it can turn each
 * JPEG into a one-page A4 PDF, or stack several JPEGs into one combined image. onCreate loads the
 * mail settings and intent extras, then starts a worker thread that calls SendEmail or SendFTP;
 * each of these calls GetFilesPathToSend to build and convert the file list, sends it, and on
 * success calls DeleteFiles to remove the sent files from storage and from the pending-image
 * table. The worker never touches views: it posts Utility status codes to mProgressHandler, which
 * updates the text, hides the progress bar on failure, or toasts and finishes on success. Counters
 * such as numOfPhotosToUpload and numOfPdfsConverted, and the flags mailSendStatus, networkError
 * and bIndividualPhoto, are shared by the worker, the handler and a 30-second network-check timer.
 */
package com.TalbeMex.scanpdf2mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailDBAdapter;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.QcpService;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import com.TalbeMex.voice2mail.Mail;

public class MyAdActivity extends Activity {
	final String ACTION_SEND_AD_CLICK = "WhizCapture_Ad_Click";
	final String TAG = "WhizCapture-Capture";
	private ProgressBar progressBar;
	private TextView textMessage;
	/**
	 * Created in onCreate on the main thread, so its handleMessage runs there; the worker thread
	 * and the PDF code only send it empty messages whose what is a Utility status code.
	 */
	private Handler mProgressHandler;
	/**
	 * Set by SendEmail on a MessagingException; once true, the network-check timer cancels itself.
	 */
	private boolean networkError;
	/**
	 * Files taken into the current send: 1 for a single path, or the pending-row count for
	 * several. For a combined JPEG it is only the images measured before memory ran out. The JPEG
	 * progress and success texts show it.
	 */
	private int numOfPhotosToUpload = 0;
	/**
	 * Raised by GenerateIndividualPhotoPdf for each PDF it makes or reuses; the PDF success text
	 * reports it, and an out-of-memory error shows the memory message only while it is still 0.
	 */
	private int numOfPdfsConverted = 0;
	private int numOfPdfsToConvert = 0; //total number of pdf to be create for existing jpeg files
	private Context context;
	private MyAdActivity activity;
	private Timer timer;
	/**
	 * True only after a send has succeeded; the timer stops checking once it is set, and
	 * onBackPressed leaves Utility.previewImageIndex alone when it is true.
	 */
	private boolean mailSendStatus;
	/**
	 * Pending-row count from the database, kept in a field so the out-of-memory toast runnable can
	 * read it.
	 */
	private int count = 0;
	/**
	 * Message for DIALOG_INFO; the timer sets it before calling showDialog.
	 */
	String infoString = "";
	static final int DIALOG_INFO = 1;
	/**
	 * Builds the dialog requested through showDialog; only DIALOG_INFO is known and any other id
	 * yields null. The message is read from infoString when the dialog is built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) {
		case DIALOG_INFO:
			// information dialog; closing it finishes the activity
			AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
			infoDialog.setTitle("Information");
			infoDialog.setIcon(R.drawable.info);
			infoDialog.setMessage(infoString);
			infoDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// Pressing Ok ends the upload screen through the stored activity reference.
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

    /**
     * Order matters: settings must be loaded and mProgressHandler created before the worker thread
     * starts, since both send paths read aPhotoSetting and post to the handler at once. The timer
     * starts first, with a 1 ms delay, so the network check runs while the rest of setup goes on.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
		activity = this;
		checkNetworkEvery30Seconds();
        setContentView(R.layout.sending);
        mailAdapter = new MailDBAdapter(this);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        textMessage = (TextView)findViewById(R.id.txtMsg);

        final String aFilepath = getIntent().getStringExtra(Utility.MAIL_FILEPATH); // single file path, null for multiple files
        final String strSendBy = getIntent().getStringExtra(Utility.SEND_BY); // Email or FTP

        // Default is individual attachments; GetFilesPathToSend may switch this off for a combined
        // JPEG send when no single path is given.
        bIndividualPhoto = true;

        mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		dbAdapter = new DBAdapter(getBaseContext());
		aPhotoSetting = new MailSettings();
    	// Fills aPhotoSetting (recipients, SMTP host and port, FTP server, folder and login, file
    	// type, name prefix, location, attach mode) from the app's private preferences.
    	Utility.getMailSettings(aPhotoSetting, mySharedPreferences);

    	if (Utility.currentFileFormat == "Jpeg"){
    		this.setTitle(R.string.scanjpeg2mail);
    	}

        // Handler() binds to the looper of the thread that builds it, here the main thread, so
        // every branch below may change views even though the messages come from the worker
        // thread.
        mProgressHandler = new Handler()
        {
    		@Override
    		public void handleMessage(Message msg)
    		{
    			super.handleMessage(msg);

                // Success texts report the count that fits the file type: photos for Jpeg,
                // converted PDFs otherwise, e.g. 3 PDFs made gives "3 files sent successfully."
                if (msg.what == Utility.MAIL_SENT_SUCCESSFUL) // Email successfully sent.
                {
                    String msgString = "";
                    if (aPhotoSetting.fileType.equals("Jpeg")){
                        msgString = String.valueOf(numOfPhotosToUpload) +  (numOfPhotosToUpload == 1 ? " file":" files");
                    }
                    else {
                        msgString = String.valueOf(numOfPdfsConverted) + (numOfPdfsConverted == 1 ? " file":" files");
                    }

                    msgString += " sent successfully.";
                    
                    // Recipients are saved to the mail list only when the settings are not
                    // hard-coded.
                    if (!mySharedPreferences.getBoolean("email_settings_hardcoded", false)) {
                    	mailAdapter.open();
               	 		mailAdapter.insertMailList(aPhotoSetting.recepEmailId);
               	 		mailAdapter.close();
                    }

                    showToastAndFinishActivity(msgString);
                    
                }
                if (msg.what == Utility.FTP_SENT_SUCCESSFUL) // Ftp successfully sent.
                {
                    String msgString = "";
                    if (aPhotoSetting.fileType.equals("Jpeg")){
                        msgString = String.valueOf(numOfPhotosToUpload) +  (numOfPhotosToUpload == 1?" file":" files");
                    }
                    else {
                        msgString = String.valueOf(numOfPdfsConverted) + (numOfPdfsConverted == 1?" file":" files");
                    }

                    msgString += " sent successfully.";

                    showToastAndFinishActivity(msgString);
                }
                // Failure branches keep the activity open: they only set the text and hide the
                // progress bar, so the user can read the reason before going back.
                if (msg.what == Utility.MAIL_SENT_FAILED || msg.what == Utility.FTP_SENT_FAILED) {
                    textMessage.setText("File not sent!");
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
                if (msg.what == Utility.AUTHENTICATION_FAILED) {
                    textMessage.setText("File not sent! Please check your Mail Settings or try to login to your e-mail account!");
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
                if (msg.what == Utility.FTP_COULD_NOT_CONNECT) {
                    textMessage.setText("Unable to connect with FTP Server, please verify FTP settings.");
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
                if (msg.what == Utility.FTP_SERVER_NOT_FOUND) {
                    textMessage.setText("FTP Server not found, Please check FTP Settings!");
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
                if (msg.what == Utility.FTP_AUTHENTICATION_FAILURE) {
                    textMessage.setText("FTP Server authentication failed! please verify FTP credentials.");
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
                if (msg.what == Utility.FTP_FOLDER_NOT_FOUND) {
                    textMessage.setText("Folder '" + aPhotoSetting.ftpFolderName + "' not found on FTP server, please verify FTP Settings.");
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }

                if (msg.what == Utility.PDF_UNABLE_TO_CONVERT) {
                    textMessage.setText("Memory low! Unable to generate PDF file.");
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
                // PDF_CONVERTED, SEND_JPEG and SEND_PDF are progress steps, not end states, so the
                // progress bar keeps spinning.
                if (msg.what == Utility.PDF_CONVERTED) {
                	Log.d("WhizCapture-Capture", "pdf converted " + numOfPdfsConverted);

                	String msgString  = "Sending " + numOfPdfsConverted;
        			msgString += (numOfPdfsConverted == 1 ? " file...":" files...");
        			textMessage.setText(msgString);
                }
                if (msg.what == Utility.NETWORK_ERROR) {
                    textMessage.setText("Network error occurred, please check your internet connection");
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                }
                if (msg.what == Utility.SEND_JPEG) {
                	String msgString  = "Sending " + String.valueOf(numOfPhotosToUpload);
        			msgString += (numOfPhotosToUpload == 1 ? " file...":" files...");
        			textMessage.setText(msgString);
                }
                // Shown before conversion starts, with the number of images that have no non-empty
                // PDF yet.
                if (msg.what == Utility.SEND_PDF) {
                	String msgString  = "Converting " + String.valueOf(numOfPdfsToConvert);
        			msgString += (numOfPdfsToConvert == 1 ? " image into pdf...":" images into pdfs...");
        			textMessage.setText(msgString);
                }
    		}
    	};


    	// All network and file work runs here, off the main thread. QcpService.UPLOAD_IN_PROGRESS
    	// is raised for the length of the send; a strSendBy other than "Email" or "FTP" sends
    	// nothing.
    	Thread thread =  new Thread(new Runnable() {
    		public void run()
    		{
    		    QcpService.UPLOAD_IN_PROGRESS = true;

    			if (strSendBy.equals("Email")) {
    				SendEmail(aFilepath);
    			}
    			else if (strSendBy.equals("FTP")) {
    				SendFTP(aFilepath);
    			}
    			QcpService.UPLOAD_IN_PROGRESS = false;
    		}
    	});

    	//Start the thread
    	thread.start();
    }


	@Override
	public void onDestroy() {
		// Stop the network check timer started in onCreate()
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving before a successful send resets the preview index, the same reset done on the
		// failure paths of SendEmail, SendFTP and the PDF code.
		if (!mailSendStatus) {
			Utility.previewImageIndex = -1;
		}
	}
	
	/**
	 * Builds prefix + timestamp + extension, with the time as yyyyMMdd_hhmmss, where hh is the
	 * 12-hour clock. A fileType other than Jpeg or Pdf (case ignored) gets no extension. Here it
	 * names the combined image, with "c_" put in front.
	 */
	public String GetFileName() {
		String strFilename = aPhotoSetting.filenamePrefix;
		String curDate = String.valueOf(DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance()));		

		strFilename += curDate;

		if ("Jpeg".equalsIgnoreCase(aPhotoSetting.fileType))
		{
			strFilename += ".jpg";
		}
		else if ("Pdf".equalsIgnoreCase(aPhotoSetting.fileType))
		{
			strFilename += ".pdf";
		}

		return strFilename;
	}
	
	/**
	 * Called from mProgressHandler on the main thread, where runOnUiThread runs the toast at once;
	 * finish() then closes the screen while the toast stays visible.
	 */
	private void showToastAndFinishActivity(final String msg){
		this.runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(MyAdActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
		finish();
	}
	
	MailSettings aPhotoSetting;
	boolean bIndividualPhoto;
	DBAdapter dbAdapter;
	SharedPreferences mySharedPreferences;

	MailDBAdapter mailAdapter;

	/**
	 * Runs on the worker thread. A null file list, meaning PDF conversion failed for every file,
	 * reports MAIL_SENT_FAILED without connecting. Files are deleted only after mail.send()
	 * returns true, so a failed send leaves them and their pending rows for a later try.
	 */
	public void SendEmail(String aFilepath) {
        mailSendStatus = false;
        networkError = false;
    	String[] arrFilePath = GetFilesPathToSend(aFilepath);
    	Log.i(TAG, "aFilepath " + aFilepath);

    	if (arrFilePath != null)
    	{
    		Mail mail = new Mail(aPhotoSetting.selfEmailId,
    				aPhotoSetting.selfEmailPwd);

    		mail.setHost(aPhotoSetting.smtpHostName);
    		mail.setPort(aPhotoSetting.smtpPortNum);
    		
    		String recipients = aPhotoSetting.recepEmailId;
    		recipients += ";";
    		// The added ";" still splits cleanly for one address, and String.split drops trailing
    		// empty parts: "a@x;b@y" becomes "a@x;b@y;" and yields 2 recipients.
    		int iLen = recipients.split(";").length;
    		String[] toArr = new String[iLen];
    		
    		for (int index = 0; index < iLen; index++) {
    			toArr[index] = recipients.split(";")[index];
    		}
    		
    		mail.setTo(toArr);

    		mail.setFrom(aPhotoSetting.selfEmailId); // who the email says it's from
    		mail.setSubject(getString(R.string.mail_title));
    		String mailBody = "";
    		// The chosen text starts the body; location lines for each file are appended below,
    		// and the body is set on the mail just before sending.
    		if (Utility.currentFileFormat == "Jpeg"){
    			mail.setBody(getString(R.string.mail_body_scanJpeg));
    			mailBody = getString(R.string.mail_body_scanJpeg);
    		}
    		else{
    			mailBody = getString(R.string.mail_body_scanPdf);
    		}
    		mailBody = mailBody + "\n";
    		
    		try {
	    		// Combined mode (Jpeg only) attaches only the last path, which holds the combined file.
	    		if (!bIndividualPhoto) 
	    		{
	    			File file = new File(arrFilePath[arrFilePath.length - 1]);
	    			String fileName = file.getName();
	    			if (aPhotoSetting.fileType.equals("Jpeg")) {
	    					mail.addAttachment(arrFilePath[arrFilePath.length - 1], fileName);
	    			}
	    			else if (aPhotoSetting.fileType.equals("Pdf")) {
	    					mail.addAttachment(arrFilePath[arrFilePath.length - 1].replace(".jpg", ".pdf"), fileName);
	    			}
	    		}
	    		else {
	    			try {
	    				// The database stays open across the loop for location lookups. A
	    				// SQLiteException skips the remaining attachments, but the mail is still
	    				// sent with those already added.
	    				dbAdapter.open();
	    				Cursor cursor;
	    				
	    				for (int index = 0; index < arrFilePath.length; index++) {
	    					File file = new File(arrFilePath[index]);
	    					String fileName = file.getName();
	    					// Paths whose file is missing are skipped, so fewer attachments than
	    					// paths can be sent.
	    					if (file.exists())
	    					{
	    						// Location lines are added only when the lms_authentication string
	    						// resource is "true". Column 1 of the row is latitude and column 2
	    						// longitude; a row with either one empty adds nothing.
	    						if(this.getString(R.string.lms_authentication).equals("true")){
	    							cursor = dbAdapter.getImageLocation(fileName);
	    							if (cursor != null && (cursor.moveToFirst())){
	    								String latit = cursor.getString(1);
	    								String longit = cursor.getString(2);
	    								if(!latit.equals("") && !longit.equals("")){
	    									//latitude and log are saved, so add them to the file
	    									Uri mapUri = Uri.parse("https://maps.google.com/maps?q=" + latit + "," + longit + "\n");
	    									// Each located file adds a name line and a map link
	    									// whose query is "latitude,longitude", e.g. 10.5 and
	    									// -3.2 give "10.5,-3.2".
	    									mailBody +=  "\nFile Name: \""  + fileName +
	    	    									"\"\nFile Location: " + 	mapUri;
	    								}
	    							}
	    							if (cursor != null)
	    								cursor.close();
	    						}
	    						Log.i("WhizCapture-Capture", aPhotoSetting.fileType + " individual to attach "
	    								+ arrFilePath[index]);
	    						if (aPhotoSetting.fileType.equals("Jpeg")) {
	    							mail.addAttachment(arrFilePath[index], fileName);                                    
	    						}
	    						else if (aPhotoSetting.fileType.equals("Pdf")) {
	    							// The attachment is the PDF made beside the JPEG, with the
	    							// same name and a .pdf extension.
	    							String pdfFileName = fileName.replace(".jpg", ".pdf");
	    							mail.addAttachment(arrFilePath[index].replace(".jpg", ".pdf"), pdfFileName);
	    							Log.d(TAG, "pdf file : " + pdfFileName);
	    						}
	    					}
	    				}
	    				dbAdapter.close();
	    			}
	    			catch (SQLiteException sqe) {
	    				Log.d(TAG, "sqlite error ");
	    				sqe.printStackTrace();
	    			}
	
	    		}

    			// In PDF mode the progress text was already set by the conversion messages, so
    			// only JPEG sends post SEND_JPEG here.
    			if (aPhotoSetting.fileType.equals("Jpeg")){
    				Log.i(TAG, numOfPhotosToUpload + " jpeg files to send..");
    				mProgressHandler.sendEmptyMessage(Utility.SEND_JPEG);
    			}

    			mail.setBody(mailBody);
    			// A false result, as opposed to an exception, reports a plain send failure.
    			if (mail.send()){ 
    				mailSendStatus=true;
    				// delete from memory and database here
    				DeleteFiles(!bIndividualPhoto, arrFilePath);
    				
    				mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_SUCCESSFUL);
    			}
    			else{
    				Utility.previewImageIndex = -1;
    				mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
    			}
    		} 
    		catch (AuthenticationFailedException e) {
    			// AuthenticationFailedException extends MessagingException, so it must be caught
    			// first; the reverse order would not compile.
    			Log.i(TAG, "Could not send email,Authentication failed!");
    			Utility.previewImageIndex = -1;
    			mProgressHandler.sendEmptyMessage(Utility.AUTHENTICATION_FAILED);
    			e.printStackTrace();
	            	
    		}
    		catch (MessagingException e) {
    			Log.i(TAG, "Could not send email, network error!");
    			Utility.previewImageIndex = -1;
    			// Setting networkError stops the 30-second check, since the user already sees a
    			// network message.
    			networkError=true;
    			mProgressHandler.sendEmptyMessage(Utility.NETWORK_ERROR);
    			e.printStackTrace();
    		} catch (Exception e) { 
    			Log.i(TAG, "Could not send email");
    			Utility.previewImageIndex = -1;
    			e.printStackTrace();
    			mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
    		}
    	}else {
    		Log.d(TAG, "arrFilePath is null!");
    		mProgressHandler.sendEmptyMessage(Utility.MAIL_SENT_FAILED);
    	}
	}
    
    /**
     * Resolves ftpServerName, connects, logs in, sends in passive binary mode, then logs out. A
     * failed login gives FTP_AUTHENTICATION_FAILURE, an unknown host FTP_SERVER_NOT_FOUND, a
     * socket error FTP_COULD_NOT_CONNECT, and other I/O errors FTP_SENT_FAILED. SocketException
     * and UnknownHostException extend IOException, so their catches must come before it.
     */
    public void SendFTP(String aFilepath) {
    	try {
    		String[] arrFilePath = GetFilesPathToSend(aFilepath);
    		if (arrFilePath != null) {
    			FTPClient con = new FTPClient();
    			InetAddress address = InetAddress.getByName(aPhotoSetting.ftpServerName);
                con.connect(address);

                boolean loginSuccess = con.login(aPhotoSetting.ftpUserId, aPhotoSetting.ftpUserPwd);
                Log.i(TAG, "Login success " + loginSuccess);
                boolean fileSent = false;

                if(loginSuccess) {
                    // Passive mode has the client open each data connection; it is set after login
                    // and before any transfer, so every storeFile uses it.
                    con.enterLocalPassiveMode();
                }
                if(loginSuccess) {
                		// Binary type sends the bytes unchanged, whereas ASCII mode may rewrite
                		// line-ending bytes inside images and PDFs.
                		con.setFileType(FTP.BINARY_FILE_TYPE);

                    // Combined mode sends only the last path, the combined image, and puts
                    // ftpFolderName and a slash in front of its name.
                    if (!bIndividualPhoto) {
        				File file = new File(arrFilePath[arrFilePath.length - 1]);
        				FileInputStream fis = new FileInputStream(file);
        				fileSent = con.storeFile(aPhotoSetting.ftpFolderName + "/" + file.getName(), fis);
        				fis.close();
        				Log.i(TAG, "Ftp..." + file.getName());
                    }
                    else {
    					for (int index = 0; index < arrFilePath.length; index++) {
    						File file = null;
    						if (aPhotoSetting.fileType.equals("Jpeg")) {
    							file = new File(arrFilePath[index]);
    						}
    						else if (aPhotoSetting.fileType.equals("Pdf")) {
    							file = new File(arrFilePath[index].replace(".jpg", ".pdf"));
    						}
    						FileInputStream fis = new FileInputStream(file);
    						// An empty folder name stores the file in the login directory;
    						// otherwise it goes under that folder.
    						String folderPrefix = aPhotoSetting.ftpFolderName.equals("") ? "" : aPhotoSetting.ftpFolderName + "/";
                            // fileSent stays true only while every storeFile succeeds. A false is
                            // reported as folder not found (105), and nothing is deleted.
                            fileSent = con.storeFile(folderPrefix + file.getName(), fis) && (index == 0 || fileSent);
                            fis.close();
    						Log.i(TAG, "Ftp..." + file.getName());
    						Log.i(TAG, "File sent " + fileSent);
    					}
                	}
                }
                if(loginSuccess) {
                	con.logout();
                	con.disconnect();
                    // Files are deleted only when every transfer succeeded; any false result is
                    // reported as FTP_FOLDER_NOT_FOUND.
                    if (fileSent) {
                        mailSendStatus = true;
                        Log.i(TAG, "delete file...................");
                        DeleteFiles(!bIndividualPhoto, arrFilePath);
                        mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_SUCCESSFUL);
                    }else{
                        mProgressHandler.sendEmptyMessage(Utility.FTP_FOLDER_NOT_FOUND);
                        Log.i(TAG, "Ftp folder not found.");
                    }
                }
                else {
                	mProgressHandler.sendEmptyMessage(Utility.FTP_AUTHENTICATION_FAILURE);
                	Log.i(TAG, "Ftp athentication failed...");
                }
    		}
    		else {
    			// A null list means PDF conversion failed for every file, so nothing was uploaded.
    			mProgressHandler.sendEmptyMessage(Utility.FTP_SENT_FAILED);
    		}

    	}
        catch(SocketException e){
        	Log.i(TAG, "Socket Exception");
        	mProgressHandler.sendEmptyMessage(Utility.FTP_COULD_NOT_CONNECT);
            e.printStackTrace();
        }
        catch(UnknownHostException e){
        	Log.i(TAG, "UnknownHostException");
        	mProgressHandler.sendEmptyMessage(Utility.FTP_SERVER_NOT_FOUND);
            e.printStackTrace();
        }
        catch(IOException e){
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
	 * Returns the paths to send, or null when PDF mode made no PDF at all. With aFilepath set it
	 * handles that one file; with null it reads every not-yet-uploaded row for
	 * Utility.currentFileFormat. Along the way it sets bIndividualPhoto, the upload counts and the
	 * progress messages, and it makes the PDFs or the combined JPEG that the senders attach. In
	 * combined mode the array has one extra last slot for the combined file.
	 */
	public String[] GetFilesPathToSend(String aFilepath) {
		// Index of the file being handled when the loop stopped; after a failed PDF conversion,
		// only the paths before it are kept.
		int conversionIndex = 0;
		boolean pdfGenerated = false;
		String[] paths = null;
		Log.d(TAG, "file path " + aFilepath);
		
		
		if (aFilepath != null) {
			
			numOfPhotosToUpload = 1;

			Log.d(TAG, "Single file");

			paths = new String[1];
			paths[0] = aFilepath;

			// A PDF needs conversion when it is missing or 0 bytes; GenerateIndividualPhotoPdf
			// reuses any non-empty one.
			if(aPhotoSetting.fileType.equals("Pdf") ){
				//pdf format selected, check whether pdf already exists or not.
				File pdfFile = new File(aFilepath.replace(".jpg", ".pdf"));
				if(!pdfFile.exists()){
					Log.d(TAG, pdfFile.getAbsolutePath() + " does not exist!!!!!!!!!!");
					numOfPdfsToConvert++;
				}
				else{
					Log.d(TAG, pdfFile.getAbsolutePath() + " exist!!!!!!!!!!");
					if(pdfFile.length() < 1){
						//size is corrupt
						Log.d(TAG, pdfFile.getAbsolutePath() + " zero byte!!!!!!!!!!");
						numOfPdfsToConvert++;
					}
				}
				mProgressHandler.sendEmptyMessage(Utility.SEND_PDF);
				pdfGenerated = GenerateIndividualPhotoPdf(paths[0]);
				// For a single file a failed conversion returns null at once, so the caller
				// reports a send failure.
				if(pdfGenerated==false){
					return null;
				}

                mProgressHandler.sendEmptyMessage(Utility.PDF_CONVERTED);
			}
			else {
			
			    mProgressHandler.sendEmptyMessage(Utility.SEND_JPEG);

			}

		} else {

			Log.d(TAG, "Multiple files");

	    	Bitmap bmCombine = null;
	    	Canvas comboImage = null;
	    	int iY = 0, iMoveCount = 0; // iMoveCount for PDF file type only
			
			// Any fileAttach other than "Individual Photo" combines all images, but a single
			// pending row, and every Pdf (which has no combined form), is sent individually.
			if ("Individual Photo".equals(aPhotoSetting.fileAttach)) {
				bIndividualPhoto = true;  

			}
			else {
				bIndividualPhoto = false;
			}

			// Open and read values from db here.
			dbAdapter.open();
			// Each row gives the directory in column 0 and the file name in column 1.
			Cursor pendingImages = dbAdapter.getNotUploadedImagesName(Utility.currentFileFormat);
			if(pendingImages != null)
			{
					count = pendingImages.getCount();
					numOfPhotosToUpload = count;

					// Counting pass for any non-Jpeg type: e.g. 4 rows of which 1 already has a
					// PDF give numOfPdfsToConvert 3 and a SEND_PDF message. When every PDF is
					// present, no conversion text is shown.
					if (!aPhotoSetting.fileType.equals("Jpeg")){
						pendingImages.moveToFirst();
						for (int index = 0; index < count; index++)
						{
							String fn = "";
							fn = pendingImages.getString(0)+File.separator+pendingImages.getString(1);
							fn = fn.replace(".jpg", ".pdf");
							File pdfFile = new File(fn);
							
							if(!pdfFile.exists()){
								Log.d(TAG, pdfFile.getAbsolutePath() + " does not exist!!!!!!!!!!");
								numOfPdfsToConvert++;
							}
							else{
								Log.d(TAG, pdfFile.getAbsolutePath() + " exist!!!!!!!!!!");
								if(pdfFile.length() < 1){
									//size is corrupt
									Log.d(TAG, pdfFile.getAbsolutePath() + " zero byte!!!!!!!!!!");
									numOfPdfsToConvert++;
								}
							}
							pendingImages.moveToNext();
						}
						if(numOfPdfsToConvert>0){
							mProgressHandler.sendEmptyMessage(Utility.SEND_PDF);
						}
					}
					else{
						mProgressHandler.sendEmptyMessage(Utility.SEND_JPEG);
					}

					if(1 == count || aPhotoSetting.fileType.equals("Pdf")){
						bIndividualPhoto = true;  
					}
					
					if (!bIndividualPhoto) {
						
						if (aPhotoSetting.fileType.equals("Jpeg")){
							int padding = 0;
						    int OutWidth = 0;
						    int OutHeight = 0;
							try {
								String filePath = "";
								Bitmap bmpTemp;
								numOfPhotosToUpload = 0;
								pendingImages.moveToFirst();
									
								// grow the combined bitmap to hold all images stacked vertically
								for (int index = 0; index < count; index++)
								{       
									// Each image adds its height plus 10 px of padding, and the
									// width grows to the widest so far: 100x200 then 150x100 give
									// 150 wide and 200+10+100+10 = 320 high.
									padding = 10;
									filePath = "/" + pendingImages.getString(0) + "/" + pendingImages.getString(1);
								    
									bmpTemp = BitmapFactory.decodeFile(filePath);
									OutHeight += bmpTemp.getHeight() + padding;
									if ((OutWidth < bmpTemp.getWidth()))
								        OutWidth = bmpTemp.getWidth();
									// The bitmap is rebuilt on each pass, so after an
									// out-of-memory stop the last one still fits the images
									// counted in numOfPhotosToUpload.
									bmCombine = Bitmap.createBitmap(OutWidth, OutHeight, Bitmap.Config.ARGB_8888);
				
									pendingImages.moveToNext();
										
									Log.i(TAG, " " + (index+1));
									numOfPhotosToUpload++;
								}
							}
							catch (OutOfMemoryError e) {
								// Only the images measured before memory ran out are combined; the
								// toast tells the user how many of the total go now.
								Log.e(TAG, e.toString());

								this.runOnUiThread(new Runnable(){
									public void run(){
										Toast.makeText(context, numOfPhotosToUpload + " out of " + count + " file will be uploaded, please press Mail button to mail more files!", Toast.LENGTH_LONG).show();
									}
								});
							}
							catch (Exception e) {
								Log.e(TAG, e.toString());
							}
							finally
							{
								// The canvas and array are made even after an error; the array
								// holds numOfPhotosToUpload originals plus the combined file in
								// its last slot.
								comboImage = new Canvas(bmCombine);
								
								//Start Email creation
								paths = new String[numOfPhotosToUpload + 1];
							}
						}

					}
					else
					{
						Log.d(TAG, "no of files to send " + count);
						// Individual mode has one slot per pending row.
						paths = new String[count];
					}

					pendingImages.moveToFirst();
					String filePath = "";
					Log.d(TAG, "multiple files ");
					// Second pass over the rows: fills paths and, by mode, draws each image onto
					// the combined canvas or converts it to PDF. It runs numOfPhotosToUpload
					// times, so images cut by the memory limit are neither listed nor drawn.
					for (int index = 0; index < numOfPhotosToUpload; index++)
					{
                        conversionIndex = index;

						filePath = "/" + pendingImages.getString(0) + "/" + pendingImages.getString(1);
						// paths[index] leaves out the leading slash that filePath adds for
						// decoding; the existence check and the senders use this form.
						paths[index] = pendingImages.getString(0) + "/" + pendingImages.getString(1);
						
						if(new File(paths[index]).exists()){

							if (!bIndividualPhoto) 
							{
							
								//combine pictures
								try {
									
									Bitmap bmpFile = BitmapFactory.decodeFile(filePath); 
	
									if (aPhotoSetting.fileType.equals("Jpeg")){
										// Images are stacked top to bottom at x 0, each 10 px
										// below the last, matching the height sum above: in that
										// example the second image starts at y 210.
										comboImage.drawBitmap(bmpFile, 0, iY, null);
										
										iY = iY + bmpFile.getHeight() + 10;
										Log.i(TAG, " " + (index+1));
									}
									else {
										if (aPhotoSetting.fileType.equals("Pdf")){
											if (index > 0 && (index % 2 == 0)) {
												iMoveCount = 0;
											}
											
											iMoveCount += bmpFile.getHeight()+ 100;
										}
									}
								
								
									Log.i(TAG, paths[index] + " combined.");
								}
								catch (OutOfMemoryError e) {
									Log.e("WhizCapture", e.toString());
								}
								catch (Exception e) {
								Log.e(TAG, e.toString());
								}
							
							}
							else
							{	
								//generate pdf for jpeg photo
								
								if (aPhotoSetting.fileType.equals("Pdf")){
									// The first failed conversion stops the loop, and
									// conversionIndex keeps the failing index so the list can be
									// cut below.
									pdfGenerated = GenerateIndividualPhotoPdf(paths[index]);
                                    Log.v(TAG, "pdf conversion for " + (index + 1) + " " + pdfGenerated);
									if(!pdfGenerated){
                                        Log.v(TAG, "pdf generation failed!!!.");
                                        Log.v(TAG, "pdf generation succeeded for " + index + " files only.");
										break;
									}
								}
								
							}
							
						}
						
						pendingImages.moveToNext();
					}
					// One PDF_CONVERTED message after the loop reports the final count.
					if(numOfPdfsConverted>0){
						mProgressHandler.sendEmptyMessage(Utility.PDF_CONVERTED);
					}
			}
			pendingImages.close();
			dbAdapter.close();
			
			// The combined JPEG is saved in fileLocation as "c_" plus a new file name at JPEG
			// quality 50, and its path fills the last slot; if saving throws, that slot stays
			// null.
			if (!bIndividualPhoto) {

		    	try {

		    	    String strPathFilename = String.format("/" + aPhotoSetting.fileLocation + "/c_" + GetFileName());

					FileOutputStream out = new FileOutputStream(strPathFilename);
					if (aPhotoSetting.fileType.equals("Jpeg")){   	
						bmCombine.compress(Bitmap.CompressFormat.JPEG, 50, out);
					}
					else {
						if (aPhotoSetting.fileType.equals("Pdf")){
						}
					}
						
					out.close();
					Log.i(TAG, strPathFilename + " saved.");

					// Add combined photo to list
					paths[paths.length - 1] = strPathFilename;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		}
		
		// No success with conversionIndex 0 returns null, while a stop at a later index returns
		// only the converted prefix. E.g. 5 rows failing at index 2 return paths[0] and paths[1],
		// and no rows at all also return null.
		if (aPhotoSetting.fileType.equals("Pdf"))
		{
			if(!pdfGenerated && conversionIndex == 0){
				Log.v(TAG,"pdf conversion zero! return null");
				return null;
			}
			else if(!pdfGenerated && conversionIndex > 0){
				Log.v(TAG,"pdf conversion partial! return partial list");
                String[] convertedPaths = new String[conversionIndex];
                Log.v(TAG, "conversionIndex " + conversionIndex);
                for(int i=0; i<conversionIndex; i++){
                    Log.v(TAG,"paths["+i+"] " + paths[i]);
                    convertedPaths[i] = paths[i];
                }
                return convertedPaths;
			}
            else{
                Log.v(TAG,"pdf conversion success! return full list");
            }
		}

		return paths;
	}
	
	/**
	 * Removes sent files from storage and their rows, by file name, from the pending table for
	 * Utility.currentFileFormat. In combined mode the last path is the combined image, which is
	 * deleted from storage only, after the loop: 3 originals plus the combined file delete paths 0
	 * to 2 with their rows, then path 3.
	 */
	public boolean DeleteFiles(boolean bCombined, String[] arrFilePath)
	{
		int end;
		boolean bDeleted = false;
		
		end = arrFilePath.length;
		
		if (arrFilePath.length > 0)
		{
			dbAdapter.open();

			if (bCombined)
			{
				end = arrFilePath.length - 1;
			}

			for (int i = 0; i < end; i++)
			{
				File file = new File(arrFilePath[i]);
				file.delete();

				dbAdapter.DeleteImage(file.getName(),Utility.currentFileFormat);
				

				Log.i(TAG, file.getName() + " deleted from memory and database");

				// In individual PDF mode the PDF made beside each JPEG is removed too.
				if (!bCombined) {
					if(aPhotoSetting.fileType.equals("Pdf")){
						//Delete pdf file here
				    	File pdfFile = new File(arrFilePath[i].replace(".jpg", ".pdf"));
				        
				        pdfFile.delete();
				        
				        Log.i(TAG, pdfFile.getName() + " deleted from memory");
					}
				}
			}
			
			dbAdapter.close();
		}
		
		if (bCombined) {
			// delete the combined file from memory:
			File file = new File(arrFilePath[arrFilePath.length - 1]);
			file.delete();
			Log.i(TAG, file.getName() + " deleted from memory.");
		}
		
		return bDeleted;
	}
    
    /**
     * Writes a one-page A4 PDF beside the JPEG, with the same name and a .pdf extension, and
     * returns false on any caught failure. An existing non-empty PDF is reused and still counted
     * in numOfPdfsConverted, so a send retried after a partial run does not convert it again.
     */
    public boolean GenerateIndividualPhotoPdf(String aFilePath) {
    	
    	
        Bitmap bmp = null;
    	boolean bConverted = true; //pdf file conversion status
        try
        {
        	boolean bExistReturn = false;
        	// The do/while(false) runs once and lets break leave the check early; a 0-byte PDF
        	// falls through and is written again.
        	do{  
        		if(aFilePath!=null){
            		File pdfFile  = new File(aFilePath.replace(".jpg", ".pdf"));
            		if(pdfFile.exists()){
            			Log.i("Pdf", "Pdf already generated.");
            			if(pdfFile.length()>0){
            				Log.i("Pdf", "Pdf size " + pdfFile.length());
            				bExistReturn = true;
            				break;
            			}
            		}
            	}
        	}while(false);
        	
        	if(!bExistReturn){
	        	Log.i(TAG, "Pdf generation started.");

	            bmp = BitmapFactory.decodeFile(aFilePath);

	            // write the document content
	    	    ByteArrayOutputStream stream = new ByteArrayOutputStream(8192);
	    	    // The bitmap is re-encoded as lossless PNG bytes for iText's Image.getInstance.
	    	    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
	            // Zero margins with scaleToFit(A4) let the image fill the page as far as its
	            // aspect ratio allows.
	            Document document = new Document(PageSize.A4, 0, 0, 0, 0);
	            File newFile  = new File(aFilePath.replace(".jpg", ".pdf"));
	            
	            PdfWriter.getInstance(document, new FileOutputStream(newFile));
	            
	            document.open();
	            Image image = Image.getInstance(stream.toByteArray());
	            image.scaleToFit(PageSize.A4);
	            
	            document.add(image);
	            document.close();
	            
	            Log.i("WhizCapture-Capture", "Pdf generated into " + newFile);
        	}
        	numOfPdfsConverted++;
        }
        catch (OutOfMemoryError e) {
        	
        	Log.d("WhizCapture-Capture", "OutOfMemory in GenerateIndividualPhotoPdf..");
        	e.printStackTrace();
        	// The memory message is shown only when no PDF has been made yet; once some exist, the
        	// caller sends those instead.
        	if(numOfPdfsConverted == 0){
        		mProgressHandler.sendEmptyMessage(Utility.PDF_UNABLE_TO_CONVERT);
        	}
        	bConverted = false;
        	Utility.previewImageIndex = -1;
		}
        catch (FileNotFoundException e) {
            e.printStackTrace();
            bConverted = false;
        	Utility.previewImageIndex = -1;
        } catch (DocumentException e) {
            e.printStackTrace();
            bConverted = false;
        	Utility.previewImageIndex = -1;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            bConverted = false;
        	Utility.previewImageIndex = -1;        
        } catch (IOException e) {
            e.printStackTrace();
            bConverted = false;
        	Utility.previewImageIndex = -1;
        }
        finally
        {
        	// Recycling frees the bitmap's pixel memory at once, on success or failure.
        	if (bmp != null){

	  				bmp.recycle();    
        	}
        }
        return bConverted;
    	
    }

public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
}

/**
 * Holds the width and height that resizeImage returns.
 */
private class ImageSize {
    private int width;
    private int height;
    public ImageSize(int w, int h) {
        height = h;
        width = w;
    }
}

/**
 * Shrinks the image by 10% per step, truncating to int, until both sides are more than 100 px
 * smaller than the page. E.g. a 600x800 page with a 600x400 image goes to 540x360, then 486x324,
 * which fits since 600 > 586 and 800 > 424.
 */
private ImageSize resizeImage(int pageWidth, int pageHeight, int imageWidth, int imageHeight) {
    
    ImageSize iSize = new ImageSize(0,0);
    boolean bDone = false;
    
    while(!bDone) {
        if (pageWidth <= (imageWidth + 100) || pageHeight <= (imageHeight + 100)) {
            imageWidth *= 0.9;
            imageHeight *= 0.9;
        }
        else {
            iSize.width = imageWidth;
            iSize.height = imageHeight;
            bDone = true;
        }
    }

    
    return iSize;
}

/**
 * Runs on a Timer thread every 30 s while no send has succeeded and no network error has been
 * shown. When the network is missing it sets infoString and shows DIALOG_INFO on the main thread,
 * whose Ok button finishes the activity. The timer is cancelled then, after success or a network
 * error, and in onDestroy.
 */
private void checkNetworkEvery30Seconds(){
	timer = new Timer();
	timer.schedule(new TimerTask() {
		@Override
		public void run() {
			if(!mailSendStatus&&!networkError){
				if(!Utility.isNetworkAvailable(activity)){
					infoString = "Network is not available! Please try later.";
					//show the alert and stop checking
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.showDialog(DIALOG_INFO);
							timer.cancel();
						}
					});
				}				
			}
			else{
				//stop checking the network status once the mail is sent or a network error is reported
				timer.cancel();
			}
		}
		
	},1l,30000L // start almost immediately, then repeat every 30 seconds.
	);
}
	   
}
