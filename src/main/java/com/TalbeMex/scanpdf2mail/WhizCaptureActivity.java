/*
 * Camera screen that takes document photos, saves the JPEG bytes in a "QCP" folder on external
 * storage, records each file through DBAdapter and then passes the stored files to an email or FTP
 * send flow. onCreate reads the "title" and "docType" extras, loads MailSettings from shared
 * preferences, fixes the file type and Utility.currentFileFormat from docType, then builds the
 * preview and wires the buttons. A capture goes through DoPhotoCapture and then jpegCallback,
 * which saves the file and restarts the preview; these steps share bPhotoCapturing and the capture
 * button's enabled state. SendFile drops rows whose files are gone and checks the network and the
 * chosen medium's settings, then DisplayAd starts the next activity and finishes this one. User
 * messages go through errMsgString and DIALOG_INFO.
 */
package com.TalbeMex.scanpdf2mail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.actionbar.WhizAnalyticsApp;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class WhizCaptureActivity extends ActionBarActivity 
{
/**
 * Also used as the wake lock's tag in onCreate.
 */
final String TAG = "WhizCapture-Capture";
	
	ImageButton captureButton;
	ImageButton buttonFinish;
	

	/**
	 * Filled from shared preferences in onCreate and reloaded in onResume, so settings edited in
	 * another screen apply after returning here; DisplayAd writes recepEmailId back.
	 */
	MailSettings aPhotoSetting;
	SharedPreferences mySharedPreferences;

	/**
	 * Read once in onCreate and stored with every photo row inserted by jpegCallback; empty when
	 * the preference is unset.
	 */
	private String dataUploadMediumForSavedFiles;
	
	DBAdapter dbAdapter;
	
	/**
	 * SendFile's settings checks and DisplayAd branch on this field, not on SendFile's parameter,
	 * so it must be set before SendFile runs; the email and FTP buttons do so.
	 */
	String strSendBy = "";
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
	 * refreshes the info text before every later showing.
	 */
	static final private int DIALOG_PROGRESS = 0;
	static final private int DIALOG_INFO = 1;
	static final private int DIALOG_SEND_BY = 2;
	static final private int DIALOG_HELP = 3;
	
	/**
	 * Set only when the save quota is reached in onCreate; it makes the info dialog's OK or cancel
	 * close the activity.
	 */
	private boolean mFinishActivity;
	
	/**
	 * Text for the next DIALOG_INFO, assigned before each showDialog(DIALOG_INFO) because the
	 * reused dialog takes its message from here in onPrepareDialog.
	 */
	String errMsgString = "";
	
	CVideoPreview preview;
	/**
	 * Full path of the latest successful save; stays empty until the first one.
	 */
	String lastFilepath = "";
	
	/**
	 * Acquired in onResume and released in onPause, keeping the screen on, dimmed, while this
	 * screen is in front.
	 */
	PowerManager.WakeLock wl;
	
	private ProgressDialog mProgressDialog;
	private Handler mProgressHandler;
	boolean bSinglePhoto;
	
	/**
	 * True from takePicture until jpegCallback's finally block; onResume also clears it, so a
	 * capture still pending across a pause does not block new ones.
	 */
	boolean bPhotoCapturing = false;
	
	/**
	 * Both coordinates stay empty unless LMS is enabled and its context is found; they are stored
	 * with each photo row.
	 */
	private String mLongitude = "";
	private String mLatitude = ""; 	
	private boolean mIsLmsRequired;

	/**
	 * Called from jpegCallback's finally block after every save attempt.
	 */
	void RecreatePreview()
	{
		preview.RestartPreview();
	}

	/**
	 * Starts one picture capture. It is refused when the filename prefix is blank, a capture is
	 * already running or no camera is open.
	 */
	public void DoPhotoCapture()
	{			
		// The click handler has already disabled the button and no camera callback will follow, so
		// this refusal enables it again itself.
		if (aPhotoSetting.filenamePrefix.trim().length() == 0)
		{
			errMsgString = "Please configure filename.";
			showDialog(DIALOG_INFO);
			captureButton.setEnabled(true);
			return;
		}
		
		// Refuses a second takePicture while the camera is still delivering the previous picture.
		if (bPhotoCapturing)
		{
			errMsgString = "Previous capture not finished, try again.";
			showDialog(DIALOG_INFO);
			return;
		}		
		
		if (preview != null && preview.cameravideo != null)
		{
			// Set before takePicture so any tap arriving before jpegCallback runs is refused.
			bPhotoCapturing = true;
			preview.cameravideo.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
		else
		{
			errMsgString = "Camera not available.";
			showDialog(DIALOG_INFO);
		}
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	Log.i(TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        
		// The activity must be started with extras holding "title" and "docType"; if the extras or
		// docType are missing, these calls throw.
		String title = getIntent().getExtras().getString("title");
		
		setTitle(title);	

		aPhotoSetting = new MailSettings();
		
		mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		
		
		// Saved settings are loaded first so that only fileType is overwritten when they are
		// written back below.
		Utility.getMailSettings(aPhotoSetting, mySharedPreferences);

	
		// Only "pdf" takes this branch; any other docType is treated as JPEG. currentFileFormat
		// then selects which database rows later saves and sends use.
		if(getIntent().getExtras().get("docType").toString().equals("pdf"))
		{
			setTitle(R.string.scanpdf2mail);
			aPhotoSetting.fileType = getResources().getStringArray(R.array.photo_type_choice)[1];
			Utility.setMailSettings(aPhotoSetting, mySharedPreferences);
			Utility.currentFileFormat = "Pdf";
		}
		else 
		{
			setTitle(R.string.scanjpeg2mail);
			aPhotoSetting.fileType = getResources().getStringArray(R.array.photo_type_choice)[0];
			Utility.setMailSettings(aPhotoSetting, mySharedPreferences);
			Utility.currentFileFormat = "Jpeg";
		}
				
		dbAdapter = new DBAdapter(getBaseContext());		
		
		
		FrameLayout cameraPreview =  (FrameLayout) findViewById(R.id.camerapreview);
		// The preview fills the frame; any touch on the frame asks for focus and consumes the
		// event.
		preview = new CVideoPreview(this);
		cameraPreview.addView(preview);
		
		
		cameraPreview.setOnTouchListener(new View.OnTouchListener() 
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{				
				preview.doFocus();				
				return true;
			}
		});
			
		ImageButton PreviewButton = (ImageButton) findViewById(R.id.btnReview);
		PreviewButton.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) 
			{
				ShowPreview();
			}
		});
		// Hidden, so ShowPreview cannot be reached from this screen.
		PreviewButton.setVisibility(View.GONE);
		
		captureButton = (ImageButton) findViewById(R.id.btnCapture);
		captureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				
				Tracker t = ((WhizAnalyticsApp)getApplication()).getTracker(
				        WhizAnalyticsApp.TrackerName.APP_TRACKER);

				// Set screen name.
				t.setScreenName("Picture Screen");

				// Send a picture-saved event.
				t.send(new HitBuilders.EventBuilder()
				    .setCategory(
							getString(
									R.string.category_records))
									.setAction(
											getString(
													R.string.action_picture_saved)).build());

				
				// The button stays disabled until jpegCallback's finally block, a blank-prefix
				// refusal or onResume enables it again.
				captureButton.setEnabled(false);
				// Focus is requested and capture starts right away; the toast appears when capture
				// is requested, before jpegCallback writes any file.
				preview.doFocus();
				DoPhotoCapture();
				Toast.makeText(WhizCaptureActivity.this, "Image saved.",Toast.LENGTH_SHORT).show();
			}
		});
		
		ImageButton EmailButton = (ImageButton) findViewById(R.id.btnEmail);
		EmailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The field is set before the call because SendFile's checks read strSendBy.
				strSendBy = "Email";
				SendFile(strSendBy);
			}
		});
		
		ImageButton FtpButton = (ImageButton) findViewById(R.id.btnFTP);
		FtpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				strSendBy = "FTP";
				SendFile(strSendBy);
			}
		});
		
		PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE);
    	wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
    	
		
		// Created on the main thread, so handleMessage runs there and may touch dialogs;
		// mProgressDialog must already exist through showDialog(DIALOG_PROGRESS) before a message
		// arrives. Any other what value only dismisses the dialog.
		mProgressHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				mProgressDialog.dismiss();
				if(msg.what == Utility.MAIL_SENT_SUCCESSFUL)
				{
					errMsgString = "Mail Sent";
					showDialog(DIALOG_INFO);
				}
				if(msg.what == Utility.MAIL_SENT_FAILED)
				{
					errMsgString = "Mail Sent failed";
					showDialog(DIALOG_INFO);
				}
			}			
		};
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.layoutCameraButtons);
		boolean feature = mySharedPreferences.getBoolean("ftp_feature_enabled", true);
		// Each button is removed only when its preference is explicitly false; the default
		// keeps it.
		if(!feature)
		{
			layout.removeView(FtpButton);
		}
		feature = mySharedPreferences.getBoolean("email_feature_enabled", true);
		if(!feature)
		{
			layout.removeView(EmailButton);
		}
		
		dataUploadMediumForSavedFiles = 
				mySharedPreferences.getString("data_upload_medium_for_saved_files", "");

		// Only the exact resource text "true" turns LMS on.
		mIsLmsRequired = this.getString(R.string.lms_authentication).equals("true");
		if(mIsLmsRequired)
		{
			// When no LMS context is returned, latitude and longitude stay empty.
			Context lmsContext = Utility.getLmsContext(getApplicationContext());
			
			if(lmsContext != null)
			{
				SharedPreferences sharedPrefWorld = lmsContext.getSharedPreferences("lms_prefs_world",
						Context.MODE_PRIVATE);	
				
				mLatitude = sharedPrefWorld.getString("lms_latitude", "");
				mLongitude = sharedPrefWorld.getString("lms_longitude", "");
			}
		}

		
		// The counter is raised by each save in jpegCallback. At 50 or more, for example 50,
		// mFinishActivity is set and dismissing the dialog closes the screen; at 49 capture is
		// still allowed.
		if(Utility.getFileCount(mySharedPreferences) >= 50)
		{
			mFinishActivity = true;
			errMsgString = "Your maximum quota of the day has been reached!";
			showDialog(DIALOG_INFO);
		}
    }
	
	@Override
	public void onPause()
	{
		Log.i(TAG, "on pause called");
		// Pairs with wl.acquire in onResume; the preview is stopped while paused.
		wl.release();
		if(preview != null && preview.cameravideo != null)
			preview.cameravideo.stopPreview();
		
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		Log.i(TAG, "Video on resume called");
		
		super.onResume();


		// reset the capture state
		bPhotoCapturing = false;
		captureButton.setEnabled(true);
		

		// Reloaded so settings changed while paused apply to SendFile's checks.
		Utility.getMailSettings(aPhotoSetting, mySharedPreferences);
		
		wl.acquire();
				
	};
	
	@Override
	public void onDestroy() 
	{
		Log.i(TAG, "Video onDestroy called");
		
		
		
		super.onDestroy();
	};
	
	
	@Override
	public Dialog onCreateDialog(int id) 
	{
	    // Called once per id by the managed dialog mechanism; later showings reuse the returned
	    // dialog.
	    switch (id) 
	    {
	    case DIALOG_PROGRESS:// we set this to 0
           mProgressDialog = new ProgressDialog(this);
           mProgressDialog.setTitle("Info");
           mProgressDialog.setMessage("Please wait.");
           return mProgressDialog;
	    case DIALOG_INFO:// we set this to 1
    	    AlertDialog.Builder infoDialog= new AlertDialog.Builder(this);
    	    infoDialog.setTitle("Info");
    	    infoDialog.setMessage(errMsgString);
    	    infoDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                	// OK and cancel, including the back key, both close the activity when
                	// mFinishActivity is set.
                	if(mFinishActivity)
                	{
                		finish();
                	}
                }
    	    });
    	    infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
    	    {
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					if(mFinishActivity)
                	{
                		finish();
                	}					
				}
			});

    	    return infoDialog.create();
	    case DIALOG_SEND_BY:// we set this to 2
    	    AlertDialog sendByDialog= new AlertDialog.Builder(this)
                .setTitle("Send by")
                .setSingleChoiceItems(
		    		  	R.array.photo_send_by, 
		    		  	0,
                        new DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int whichButton) 
                            {
                        		String[] sendByChoices = 
                        				getResources().getStringArray(R.array.photo_send_by);
                            	strSendBy = sendByChoices[whichButton];
                            }
                        })
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                
                            	if(strSendBy.length() == 0)
                            		strSendBy = "Email";
                            	DisplayAd();
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                /* User clicked Cancel */
                            }
                        })
                        .create();
    	    return sendByDialog;
	    }
	    return null;
	}
	
	/**
	 * Runs before every showing, so DIALOG_INFO always shows the current errMsgString, not the
	 * text it was built with.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) 
	{		
	    switch (id) {
	    case DIALOG_PROGRESS:// we set this to 0
	    	
	       break; 
	    case DIALOG_INFO:// we set this to 1
		    AlertDialog infoDialog = (AlertDialog) dialog;
		    infoDialog.setMessage(errMsgString);
		    
		    break;
	    }
	}
	
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() 
	{
		public void onShutter() 
		{
			
		}
	};

	Camera.PictureCallback rawCallback = new Camera.PictureCallback() 
	{
		public void onPictureTaken(byte[] data, Camera camera) 
		{
			
			
		}
	};

	/**
	 * The camera hands over the JPEG bytes here; the file is written, a database row added and the
	 * save counter raised, in that order.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() 
	{
		public void onPictureTaken(byte[] data, Camera camera) 
		{
			
			FileOutputStream outStream = null;
			String filepath = "";
			try 
			{
				Log.i(TAG, "Photo taken ");

				String filename;

				{
					// write jpg to SD Card

					File newDir = null;
					newDir = new File(Environment
							.getExternalStorageDirectory()
							+ File.separator+"QCP");
					
					// mkdir creates one level only. If it fails, the FileOutputStream below throws
					// and the catch shows the message.
					if(!newDir.exists())
					{
						// create the folder if it does not exist
						if (newDir.mkdir()) 
							Log.i("Draw2Mail", "dir created.");
						
					}
					filename = GetFileName();
					filepath = String.format(newDir.getAbsolutePath() + File.separator + filename);

					// The file is written before the row is inserted, so a failed write leaves no
					// row and the counter unchanged.
					outStream = new FileOutputStream(filepath);

					outStream.write(data);
					outStream.close();
					
					// Update the database with the new file name
					
					dbAdapter.open();
					
					// Directory and file name are stored apart; SendFile later joins column 0 and
					// column 1 of its query with a separator to rebuild the path.
					dbAdapter.insertPhoto(
									filename, 
									newDir.getAbsolutePath(), 
									String.valueOf(data.length), 
									Utility.currentFileFormat, 
									dataUploadMediumForSavedFiles,
									mLatitude,
									mLongitude);
					
					dbAdapter.close();
					
					// This is the counter onCreate compares with 50.
					Utility.updateFileCount(mySharedPreferences);
					
					Log.d(TAG, "file type "+Utility.currentFileFormat);
					Log.i(TAG, filepath + " Photo Saved.");
					lastFilepath = filepath;					
					
										
					
				}
							
			} 			
			catch (FileNotFoundException e) 
			{
				e.printStackTrace(); 
				errMsgString = e.toString();
				showDialog(DIALOG_INFO);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				errMsgString = e.toString();
				showDialog(DIALOG_INFO);
			}
			catch (Exception e) 
			{
				// Any other failure, such as a database error, is shown the same way through its
				// toString text.
				e.printStackTrace();
				errMsgString = e.toString();
				showDialog(DIALOG_INFO);
			}
			finally
			{
				// Runs even when the write or insert throws, so a failed save still clears the
				// busy flag, re-enables the capture button and restarts the preview, which the
				// platform camera stops after takePicture.
				bPhotoCapturing = false;
				captureButton.setEnabled(true);
				RecreatePreview();
			}
			

		}
	};
	
	
	private void ShowPreview()
	{
		// Reset before PreviewPhoto starts.
		Utility.previewImageIndex = -1;
		
		Intent i = new Intent(this, PreviewPhoto.class);
    	startActivity(i);
	}
	
	/**
	 * Sends the stored files of the current format. It first deletes rows whose files no longer
	 * exist, stops when none remain, optionally tags the rows with the medium, checks the network
	 * and the medium's settings, and then calls DisplayAd.
	 */
	public void SendFile(String sendBy)
	{
		ArrayList<String> missingImages = new ArrayList<String>();
		
		Cursor cursorImagesNames;
		int countPhoto = 0;
		int missingCount = 0;
		
		try
		{
			dbAdapter.open();
			
			cursorImagesNames = dbAdapter.getAllImagesName(Utility.currentFileFormat);
			if(cursorImagesNames != null)
			{	
				countPhoto = cursorImagesNames.getCount();
				if(countPhoto > 0)
				{			
					cursorImagesNames.moveToFirst();
					for(int i = 0; i < countPhoto; i++)
					{
						// The path is column 0, a separator, then column 1; rows are deleted by
						// bare file name and format while the cursor stays open, and the loop runs
						// over the count taken before any deletion.
						String filename = cursorImagesNames.getString(0)+File.separator+
															cursorImagesNames.getString(1);
						
						File file = new File(filename);
						
						if(!file.exists())
						{
							missingCount++;
							missingImages.add(file.getName());
							
							Log.w(TAG, file.getName()+" does not exist on phone storage! deleting it.");
							dbAdapter.DeleteImage(file.getName(), Utility.currentFileFormat);
						}
						
						cursorImagesNames.moveToNext();
					}
				}			
			}
			
			cursorImagesNames.close();
			
			dbAdapter.close();
		}
		catch(SQLiteException e)
		{
			e.printStackTrace();
			errMsgString = "Error! please try again.";
			showDialog(DIALOG_INFO);
			return;
		}
		
		// countPhoto minus missingCount is the number of rows whose files still exist. For example, 5
		// rows with 2 missing files leaves 3 to send, and 0 rows gives "No file to send".
		if((countPhoto - missingCount) == 0)
		{
			errMsgString = "No file to send.";
			showDialog(DIALOG_INFO);
			return;
		}
		
		// With service upload on, every row of the current format is tagged with sendBy before the
		// network and settings checks, so the tag stays even if those checks fail.
		boolean serviceEnabled = mySharedPreferences.getBoolean("data_upload_using_service", false);
		
		if(serviceEnabled)
		{
			try
			{			
				dbAdapter.open();			
						
				// update send by field
				dbAdapter.updateImageTypeSendBy(Utility.currentFileFormat, sendBy);
				
				dbAdapter.close();
			}
			catch(SQLiteException e)
			{
				e.printStackTrace();
				errMsgString = "Error! please try again.";
				showDialog(DIALOG_INFO);
				return;
			}
		}
		
		// No network means a message and nothing further; the settings checks are skipped.
		if(!Utility.isNetworkAvailable(getBaseContext()))
		{
			errMsgString = "No network available.";
			showDialog(DIALOG_INFO);
		}
		else
		{
			// Settings are checked in order and only the first blank one is reported;
			// whitespace-only values count as blank.
			if(strSendBy == "Email")
			{
				if(aPhotoSetting.smtpHostName.trim().length() == 0)
				{
					errMsgString = "Please configure Outgoing Mail Server(SMTP).";
					showDialog(DIALOG_INFO);
					return;
				}
				
				if(aPhotoSetting.smtpPortNum.trim().length() == 0)
				{
					errMsgString = "Please configure port number.";
					showDialog(DIALOG_INFO);
					return;
				}
				
				
				if(aPhotoSetting.selfEmailId.trim().length() == 0)
				{
					errMsgString = "Please configure self email Id.";
					showDialog(DIALOG_INFO);
					return;
				}
				
				if(aPhotoSetting.selfEmailPwd.trim().length() == 0)
				{
					errMsgString = "Please configure self email password.";
					showDialog(DIALOG_INFO);
					return;
				}
			}
			else
			{
				if(aPhotoSetting.ftpServerName.trim().length() == 0)
				{
					errMsgString = "Please configure FTP Server Name.";
					showDialog(DIALOG_INFO);
					return;
				}
				
				if(aPhotoSetting.ftpUserId.trim().length() == 0)
				{
					errMsgString = "Please configure FTP User Id.";
					showDialog(DIALOG_INFO);
					return;
				}
				
				if(aPhotoSetting.ftpUserPwd.trim().length() == 0)
				{
					errMsgString = "Please configure FTP password.";
					showDialog(DIALOG_INFO);
					return;
				}
			}
			
			DisplayAd();
		}
	}
	
	/**
	 * Joins the stored user email, phone and order id, each followed by "$" only when non-empty,
	 * then the title, "$" and the time stamp. With email and order set but no phone:
	 * email$order$ScanPdf$<yyyyMMdd>$<kkmmss>.jpg, with the ".jpg" extension for PDF as well. Two
	 * captures in the same second with the same preferences get the same name.
	 */
	public String GetFileName()
	{
    	String strFilename = "";
    	
    	SharedPreferences sharedPref = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
    	
    	
    	String lmsUserEmail = sharedPref.getString("user_mail_id", "");    	
    	String lmsUserPhone = sharedPref.getString("lms_user_phone", "");    	
    	String orderNumber  = sharedPref.getString("order_id", "");
    	
    	// Only "jpeg" gives ScanJpeg; any other docType, "pdf" included, gives ScanPdf.
    	String docType = getIntent().getExtras().getString("docType");
    	
    	String title="";
    	if(docType.equals("jpeg"))
    		title = "ScanJpeg";
    	else
			title = "ScanPdf";
    	
    	// In Android's DateFormat, kk is the hour from 1 to 24, so the stamp is the date, a "$"
    	// and then hour, minute and second.
    	String curDate = String.valueOf(DateFormat.format("yyyyMMdd$kkmmss", Calendar.getInstance()));
    	
    	if(!lmsUserEmail.equals(""))
    		strFilename += lmsUserEmail+"$";
    	
    	if(!lmsUserPhone.equals(""))
    		strFilename += lmsUserPhone+"$";
    	
    	if(!orderNumber.equals(""))
    		strFilename += orderNumber+"$";
	    	
    	strFilename = strFilename + title + "$"+ curDate;
    	strFilename += ".jpg";
    	
    	return strFilename;
	}

    

	/**
	 * Returns false when the SQLite update throws and true otherwise, matching the service branch
	 * in SendFile.
	 */
	private boolean updateSendBy(String photoType, String sendBy)
	{
		try
		{			
			
			
			
			dbAdapter.open();			
					
			// update send by field
			dbAdapter.updateImageTypeSendBy(photoType, sendBy);
			
			dbAdapter.close();
			
		}
		catch(SQLiteException e)
		{
			Log.w("Quick Message Pro", "SQLite DB update failed while updating SEND_BY field!!!!");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
/**
 * Chooses the next activity and finishes this one after each start. For email the recipient comes
 * from "lms_panic_email" when the panic resource is true, or else from "email_to_address" when
 * settings are hardcoded; when both hold, the panic address wins. When neither holds,
 * ToMailActivity opens instead. Any other medium goes straight to MyAdActivity with strSendBy.
 */
private void DisplayAd()
	{
		if(strSendBy == "Email")
		{	
			// Boolean.parseBoolean gives true only for "true", ignoring case; anything else is
			// false.
			boolean isPanicSupportedQcp = Boolean.parseBoolean(this.getString(R.string.panic_supported_qcp));
			boolean isMailSettingsHardcoded = mySharedPreferences.getBoolean("email_settings_hardcoded", false);
			
			if(isMailSettingsHardcoded || isPanicSupportedQcp  )
			{
				String emailTo;
				
				if(isPanicSupportedQcp)
				{
					emailTo = mySharedPreferences.getString("lms_panic_email", "");
				}
				else
				{
					emailTo = mySharedPreferences.getString("email_to_address", "");
				}
				
				// An empty address stops here with a message and the activity stays open.
				if(emailTo.equals(""))
				{
					errMsgString = "MailTo address not configured!";
					showDialog(DIALOG_INFO);
				}
				else
				{
					// The recipient is saved back to preferences before MyAdActivity starts.
					aPhotoSetting.recepEmailId = emailTo;
					Utility.setMailSettings(aPhotoSetting, mySharedPreferences);
					
					Intent i = new Intent(WhizCaptureActivity.this, MyAdActivity.class);
	            	i.putExtra(Utility.SEND_BY, "Email");
	    			startActivity(i);
	    			finish();
				}
			}
			else
			{
				Intent toMail = new Intent(this, ToMailActivity.class);
    			startActivity(toMail);
    			finish();
			}
		}				
		else
		{
			Intent i = new Intent(WhizCaptureActivity.this, MyAdActivity.class);
        	i.putExtra(Utility.SEND_BY, strSendBy);
			startActivity(i);
			finish();
		}
	}
	

}
