/*
 * Hosts a drawing pad sized to the display, where the user draws with pencil or eraser, clears the
 * pad, saves drawings locally, or hands them on for mailing. Saving renders the pad to a JPEG in a
 * QCP folder on external storage, records it in DBAdapter as a "drawing" row with a send medium
 * and location, and increments a file count in preferences. The mail button checks the SMTP
 * settings and the network, then saves the current drawing or looks for queued ones before
 * starting MyAdActivity or ToMailActivity and finishing. Dialogs go through showDialog and
 * onCreateDialog; the info dialog shows the shared infoString field and closes the pad when
 * mFinishActivity is set. onResume reloads the mail settings and stroke thicknesses and reapplies
 * the draw mode.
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
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.actionbar.WhizAnalyticsApp;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.scanpdf2mail.DBAdapter;
import com.TalbeMex.scratchpad.ScratchPad;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class DrawPadActivity extends ActionBarActivity 
{
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; DIALOG_MAIL,
	 * DIALOG_RECEIVER_MAIL and DIALOG_HELP all build the same help dialog.
	 */
	private static final int DIALOG_INFO = 1;
	private static final int DIALOG_CLEAR = 2;
	private static final int DIALOG_MAIL = 3;
	private static final int DIALOG_RECEIVER_MAIL = 5;
	private static final int DIALOG_HELP = 6;
	private static final int DIALOG_EXIT = 7;
	
	private Activity activity;
	
    private ScratchPad sp;
    private DBAdapter dbAdapter;
    /**
     * Message for DIALOG_INFO; it must be assigned before showDialog, because onPrepareDialog
     * copies it into the cached dialog each time that dialog is shown.
     */
    private String infoString;
    /**
     * Once true, pressing Ok on the info dialog or cancelling it finishes the activity; no code in
     * this class sets it back to false.
     */
    private boolean mFinishActivity;
    private SharedPreferences mySharedPreferences;
    MailSettings mailSettings;
    /**
     * Toggled by the eraser button; refreshDrawMode reads it together with the two thickness
     * fields.
     */
    private boolean isInEraserMode;
    /**
     * Both thicknesses are reread from preferences in onResume, so they hold values before any
     * drawing happens.
     */
    private int pencilThickness;
    private int eraserThickness;
    ImageButton btnEraser;
    /**
     * Set in onCreate from a string resource; it decides whether location values are read from the
     * LMS preferences.
     */
    private boolean mIsLmsRequired;
    /**
     * Latitude and longitude stay empty unless LMS is required and its context is found; each
     * saved drawing row stores them.
     */
    private String mLatitude;
    private String mLongitude;
  
    /**
     * Medium that Save & Quit passes to saveDrawing; it is an empty string when the preference is
     * unset.
     */
    private String dataUploadMediumForSavedFiles;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.setContentView(R.layout.drawpad);

	        // The launching intent must carry extras with a "title" entry, since getExtras()
	        // returns null for an intent without extras.
	        String title = getIntent().getExtras().getString("title");
	    	setTitle(title);
	        infoString = "";
	        mLatitude = "";
	        mLongitude = "";
	        Utility.isSettingShownOnFirstStartup = false;
	        
	        activity = this;
	        
	        isInEraserMode = false;
	        // Same preferences file that the Utility helpers use for mail settings, the file count
	        // and the feature flags read below.
	        mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, MODE_PRIVATE);
	        mailSettings = new MailSettings();
	        dbAdapter = new DBAdapter(getBaseContext());        
	        Utility.getMailSettings(mailSettings, mySharedPreferences);

	        dataUploadMediumForSavedFiles = mySharedPreferences.getString("data_upload_medium_for_saved_files", "");	 
	        
	        LinearLayout padHolder = (LinearLayout)findViewById(R.id.padHolder);
	        
	        // The pad height is the display height less 55 pixels; a 720 by 1280 display gives a
	        // 720 by 1225 pad.
	        int w = this.getWindowManager().getDefaultDisplay().getWidth();
	        int h = this.getWindowManager().getDefaultDisplay().getHeight();
	       	h = h - 55;	     	
        			
	        // The pad's size later sets the bitmap size used by saveDrawing and
	        // saveDrawingToSDCard.
	        sp = new ScratchPad(this,w, h, null);
	         
	        padHolder.addView(sp);
	        
	        ImageButton btnPencilEraserConfig = (ImageButton)findViewById(R.id.btnPencilEraserConfig);	  
	        btnPencilEraserConfig.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					// open the pencil/eraser config screen
					Intent i = new Intent(DrawPadActivity.this, PencilEraserConfigActivity.class);
					startActivity(i);
				}
			});	
	        
	        ImageButton btnClear = (ImageButton)findViewById(R.id.btnClear);	
	        btnClear.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showDialog(DIALOG_CLEAR);
				}
			});	
	        
	        // Kept in a field because refreshDrawMode swaps this button's image when the mode
	        // changes.
	        btnEraser = (ImageButton)findViewById(R.id.btnEraser);	
	        btnEraser.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					
					// Flips between pencil and eraser on each press.
					if(isInEraserMode)
					{
						isInEraserMode = false;						
					}
					else
					{
						isInEraserMode = true;
					}
					
					// Applies the new mode's color and thickness to the pad and updates the button
					// image.
					refreshDrawMode();
				}
			});	
	        
	        
	         ImageButton btnMail = (ImageButton)findViewById(R.id.btnMail);	
	         btnMail.setOnClickListener(new View.OnClickListener() 
    		 {
    			public void onClick(View v) 
    			{    				
    				// All four SMTP fields must be non-blank after trimming; otherwise the else-if
    				// chain reports only the first blank one, in the order host, port, e-mail id,
    				// password.
    				if (mailSettings.smtpHostName.trim().length() > 0 
    					&& mailSettings.smtpPortNum.trim().length() > 0
    					&& mailSettings.selfEmailId.trim().length() > 0
    					&& mailSettings.selfEmailPwd.trim().length() > 0)
    				{    					
    					if(!Utility.isNetworkAvailable(getBaseContext()))
    					{
    						// When offline, a drawing is still saved with medium "Email", and
    						// mFinishActivity makes the info dialog close the pad. With nothing
    						// drawn, or when the save fails, the user is only told and the pad stays.
    						if(sp.getIsSomeThingDrawn() && saveDrawing("Email"))
    						{
    							// the file is saved: alert user data is saved
    							infoString = "No network available but File has been saved.";
    							showDialog(DIALOG_INFO);
    							mFinishActivity = true;
    						}
    						else
    						{
    							//   simply show no network
    							 infoString = "No network available.";
    							 showDialog(DIALOG_INFO);
    						}
    					}
    					else
    					{
    						// Online path: the drawing is saved first so that the next activity
    						// can find it in the database.
    						boolean dataAvailable = false;
    						
    						if (sp.getIsSomeThingDrawn()) 
    						{
    							 // A successful save also clears the pad. isDataAvailable is
    							 // called here for its side effect of deleting rows whose files
    							 // are missing; dataAvailable keeps the save result.
    							 dataAvailable = saveDrawing("Email"); 
    							 isDataAvailable();
    						}
    						else
    						{    					
    							// nothing drawn: send the queued drawings, if there are any
    							
    							dataAvailable = isDataAvailable();
    							
    							// With nothing drawn and no queued drawing on disk, the user is
    							// told and no activity is started.
    							if(!dataAvailable)
    							{
			    							infoString = "No drawing to send.";
			    	   			     		showDialog(DIALOG_INFO);
			    	   			     		return;
    							}
    							else
    								dataAvailable = true;
    						}
    					
    						// Reaches false only when something was drawn and saving it failed.
    						if (dataAvailable)
    						{
    							// With hard-coded settings the recipient comes from preferences
    							// and the user is not asked for it.
    							boolean hardCodedSettings = mySharedPreferences.getBoolean("email_settings_hardcoded", false);
    							if (hardCodedSettings)
    							{
    								String mailTo = mySharedPreferences.getString("email_to_address", "");    								
    								if (mailTo.equals(""))
    								{
    									infoString = "MailTo address not configured!";
        		    					showDialog(DIALOG_INFO);	
    								}
    								else
    								{
    									// dont ask whom to send...
										SaveRecepEmailInfo(mailTo);
										// The recipient is written into the mail settings before
										// MyAdActivity starts, and the pad is then finished.
										Intent i = new Intent(DrawPadActivity.this, MyAdActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.putExtra(Utility.SEND_BY, "Email");
										startActivity(i);
										DrawPadActivity.this.finish();
    								}
    								
    							}
    							else
    							{
    								// ask whom to send
    								Intent toMail = new Intent(DrawPadActivity.this,ToMailActivity.class);
    								toMail.putExtra(Utility.SEND_BY, "Email");
    								startActivity(toMail);								
        							DrawPadActivity.this.finish();   
    							}
    						}
    						else
    						{
    							infoString = "Unable to capture the drawing.";
    							showDialog(DIALOG_INFO);
    						}    						
    					}	    					
    				}
    				else if (mailSettings.smtpHostName.trim().length() == 0)
    		 		{
    					infoString = "Please configure Outgoing Mail Server(SMTP).";
    					showDialog(DIALOG_INFO);    				
    				}
    				else if (mailSettings.smtpPortNum.trim().length() == 0)
    		 		{
    					infoString = "Please configure Port#.";
    				    showDialog(DIALOG_INFO);
    				}
    				else if (mailSettings.selfEmailId.trim().length() == 0)
    		 		{
    					infoString = "Please configure E-mail id.";
    					showDialog(DIALOG_INFO);    				
    				}
    				else
    		 		{
    					infoString = "Please configure Password.";
    					showDialog(DIALOG_INFO);    				
    				}  
    			}
    		});
	         
	         ImageButton btnSave = (ImageButton)findViewById(R.id.btnSave);	
	         btnSave.setOnClickListener(new View.OnClickListener() {
	 			
	 				public void onClick(View v) 
	 				{
	 					// The save button records the drawing with medium "FTP" and does nothing
	 					// but show a toast when the pad is blank.
	 					if (sp.getIsSomeThingDrawn()) 
	 					{
	 						// The analytics event is sent before saveDrawing runs, so it is sent
	 						// even when the save then fails.
	 						Tracker t = ((WhizAnalyticsApp) getApplication()).getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
                       	 t.setScreenName("Hand Note Screen");
                        	t.send(new HitBuilders.EventBuilder()
       				     		.setCategory(getString(R.string.category_records))
       				     		.setAction(getString(R.string.action_note_saved))
       				                   .build());
	 						if (saveDrawing("FTP"))
	 						{
	 							sp.clearScratchPad();
	 							Toast.makeText(DrawPadActivity.this, "Hand note saved.",Toast.LENGTH_SHORT).show();
	 						}
	 						else
	 							Toast.makeText(DrawPadActivity.this, "Unable to save the hand note.",Toast.LENGTH_SHORT).show();
	 					}
	 					else
	 					{
	 						Toast.makeText(DrawPadActivity.this, "Nothing to save",Toast.LENGTH_SHORT).show();
	 					}
	 				}
	 			});	
	    
	    // Feature flags default to true; a flag stored as false removes the matching button from
	    // the button row.
	    LinearLayout layout = (LinearLayout) findViewById(R.id.layoutDrawingButtons);
	    mySharedPreferences.getBoolean("ftp_feature_enabled", true);
	    boolean isEmailFeatureEnabled = mySharedPreferences.getBoolean("email_feature_enabled", true);
	    if(isEmailFeatureEnabled != true){
	    	layout.removeView(btnMail);
	    }
	 	boolean isEraserButtonVisible = mySharedPreferences.getBoolean("eraser_button_visible", true);
		 if(isEraserButtonVisible != true){
			 layout.removeView(btnEraser);
		}
		 
        String stringOfLms = getString(R.string.lms_authentication);
        // LMS is required only when the resource reads exactly "true".
        mIsLmsRequired = stringOfLms.equals("true") ? true : false;
        if(mIsLmsRequired) {
        	// When Utility.getLmsContext returns null, the coordinates stay as the empty strings
        	// set at the top of onCreate.
        	Context context = Utility.getLmsContext(getApplicationContext());
        	if(context != null) {
        		SharedPreferences sharedPref = context.getSharedPreferences("lms_prefs_world", Context.MODE_PRIVATE);        
        		mLatitude = sharedPref.getString("lms_latitude", "");
        		mLongitude = sharedPref.getString("lms_longitude", "");      
        	}   
        }
 
        // daily file quota reached: show popup and exit
        if(Utility.getFileCount(mySharedPreferences) >= 50)
        {
        	mFinishActivity = true;
        	infoString  = "Your maximum quota of the day has been reached!";
        	showDialog(DIALOG_INFO);        	
        }    
	}  
    
    
    /**
     * Runs after onCreate and again when the user returns from PencilEraserConfigActivity; mail
     * settings are reread so the mail button checks current values.
     */
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	
    	Utility.getMailSettings(mailSettings, mySharedPreferences);
    	eraserThickness = Utility.getEraserStrokeThickness(mySharedPreferences);
    	pencilThickness = Utility.getPencilStrokeThickness(mySharedPreferences);

    	// thickness may have changed in the pencil/eraser config screen
    	refreshDrawMode();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		// A repeat count of zero ignores auto-repeat, so holding Back opens the exit dialog once;
		// a blank pad closes at once with nothing to save.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)             
		{
			if (sp.getIsSomeThingDrawn()) 
			{
    			showDialog(DIALOG_EXIT);
			}
			else
			{
				finish();
			}
    		
    		return true;    		
		}	
	
		return super.onKeyDown(keyCode, event);		
	}

	/**
	 * onCreateDialog builds each id once and the dialog is reused, so the info message must be
	 * refreshed here each time it is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{				
			super.onPrepareDialog(id, dialog);			
			switch (id) 
			{
			case DIALOG_INFO:
					((AlertDialog)dialog).setMessage(infoString);
					break;
			}
	}   
	
    /**
     * Builds each dialog the first time its id is shown; an unknown id returns null.
     */
    @Override
	protected Dialog onCreateDialog(int id) 
    {
		Dialog dialog = null;
		switch (id) 
		{			
			case DIALOG_INFO:	
			{	
				AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
				infoDialog.setTitle("Information");
				infoDialog.setIcon(R.drawable.info);
				infoDialog.setMessage(infoString);					
				infoDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{					
				     public void onClick(DialogInterface dialog, int whichButton) 
				     {				    	 
				        if(mFinishActivity)
				     	{				        		
				     		finish();
				     	}  
				     }
				});
				
				// Cancelling with Back follows the same rule as Ok, so a pending finish is not
				// skipped.
				infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {		
					public void onCancel(DialogInterface dialog) 
					{
						 if(mFinishActivity)
					     	{				        		
					     		finish();
					     	} 						
					}
				});					
				dialog = infoDialog.create();	
				break;
			}
			case DIALOG_CLEAR:
			{
				AlertDialog.Builder clearDialog = new AlertDialog.Builder(this);			
				clearDialog.setTitle("Clear Pad?");
				clearDialog.setIcon(R.drawable.clear);
				clearDialog.setMessage("Do you want to clear the pad?");
				// Yes clears the pad; No dismisses the dialog and leaves the drawing untouched.
				clearDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
				     public void onClick(DialogInterface dialog, int whichButton) 
				     {
				         sp.clearScratchPad();
				     }
				});
				clearDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
				     public void onClick(DialogInterface dialog, int whichButton) 
				     {
				             // User clicked Cancel
				     }
				});
				dialog = clearDialog.create();	
				break;
			}
			// All three ids share one help view inflated from R.layout.help, with a single Ok
			// button.
			case DIALOG_HELP:
			case DIALOG_MAIL:				
			case DIALOG_RECEIVER_MAIL:
			{				
				LayoutInflater factory = LayoutInflater.from(this);
		    	final View configHelpView = factory.inflate(R.layout.help, null);    	
            	dialog = new AlertDialog.Builder(this).setIcon(R.drawable.help).setTitle("Help").setView(configHelpView)
            	.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            	{
                    public void onClick(DialogInterface dialog, int whichButton)
                    {            
                    }
                 }).create();

				break;
			}
			case DIALOG_EXIT:
			 {
				 // Three choices: save and quit, quit without saving, or stay on the pad.
				 AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
				 exitDialog.setTitle("Exit");
				 exitDialog.setIcon(R.drawable.info);
				 exitDialog.setMessage("Do you want to quit?");					
				 exitDialog.setPositiveButton("Save & Quit", new DialogInterface.OnClickListener() {					
					     public void onClick(DialogInterface dialog, int whichButton) 
					     {
					    	 // Save & Quit saves with the medium stored in preferences, which is
					    	 // an empty string when that preference is unset. A failed save keeps the pad.
					    	 if (!saveDrawing(dataUploadMediumForSavedFiles))
					    	 {
					    		 Toast.makeText(DrawPadActivity.this, "Unable to save the hand note.",Toast.LENGTH_SHORT).show();
					    		 return;
					    	 }
					    	 // The analytics event is sent only after a successful save, with the
					    	 // label "Save and Quit".
					    	 Tracker t = ((WhizAnalyticsApp) getApplication()).getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
					    	 t.setScreenName("Hand Note Screen");
					    	 t.send(new HitBuilders.EventBuilder()
					    	 .setCategory(getString(R.string.category_records))
					    	 .setAction(getString(R.string.action_note_saved))
					    	 .setLabel("Save and Quit")
						     .build());
					    	 
					    	 // activity refers to this activity, so this finishes the pad.
					    	 activity.finish();
					     }
				});
					
				 
					// Quit finishes at once and discards whatever is drawn.
					exitDialog.setNeutralButton("Quit", new DialogInterface.OnClickListener() 
					{					
					     public void onClick(DialogInterface dialog, int whichButton) 
					     {
					    	 activity.finish();
					     }
					});
					
				 exitDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
						
					     public void onClick(DialogInterface dialog, int whichButton) 
					     {
					     
					     }
					});
					dialog = exitDialog.create();	
					break;
				 
			 }
		}
		
		return dialog;
	}

	/**
	 * Sets the recipient and writes the whole mailSettings object back to preferences.
	 */
	private void SaveRecepEmailInfo(String mailTo) 
	{
		mailSettings.recepEmailId = mailTo;
		Utility.setMailSettings(mailSettings, mySharedPreferences);		
	}

	/**
	 * Only shows the no-network dialog when offline; when online it does nothing.
	 */
	public void SendEmail()
	{
			if(!Utility.isNetworkAvailable(getBaseContext()))
			{
				 infoString = "No network available.";
			     showDialog(DIALOG_INFO);					
			}
	}
    
	/**
	 * Renders the pad into an ARGB_8888 bitmap and writes a JPEG at quality 100 under the QCP
	 * folder on external storage. On success it stores the path in mail settings, adds a "drawing"
	 * row with the given medium and location, and bumps the daily file count. Returns false when
	 * compress fails or an exception is caught.
	 */
	private boolean saveDrawing(String sendBy) 
	{
		// Stays true unless compress fails or one of the caught exceptions occurs.
		boolean ret = true;		
		
		Log.i("Draw2Mail", ">>>>>Width>>" + sp.getScratchPadWidth() + "  >>>>>>>Height>>" + sp.getScratchPadHeight());
		
		Bitmap b = Bitmap.createBitmap(sp.getScratchPadWidth(), sp.getScratchPadHeight(),Bitmap.Config.ARGB_8888);        
        Canvas c = new Canvas(b);        
        sp.draw(c);
	    
        // The result of mkdir is only logged; if the folder still does not exist, opening the
        // stream throws FileNotFoundException and the method returns false.
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "QCP");
        if ( !dir.exists() )
        {
            if ( dir.mkdir() ) 
            { 
            	Log.i("Draw2Mail", "dir created.");
            }
        }
        
        // The name carries a timestamp to the second; GetFileName builds it.
        String fileName = GetFileName(); 
        String curLocationAndFile = String.format(dir.getAbsolutePath() + File.separator + fileName);
        
        try
        {
        	FileOutputStream outStream = new FileOutputStream(curLocationAndFile);        	
        	
        	if (b.compress(Bitmap.CompressFormat.JPEG, 100, outStream))
			{
				// mailFilePath is overwritten on each save, so it holds the path of the latest
				// saved drawing.
				mailSettings.mailFilePath = curLocationAndFile;
				
				Utility.setMailSettings(mailSettings, mySharedPreferences);
								
				// record the file in the database
				dbAdapter.open();					 
				// The row stores the bare name and the folder separately; isDataAvailable later
				// joins them to check that the file is on disk.
				dbAdapter.insertFile(fileName,dir.getAbsolutePath(),"drawing", sendBy, mLatitude, mLongitude);
				dbAdapter.close();
				
				// This count is the one the quota check in onCreate compares with 50.
				Utility.updateFileCount(mySharedPreferences);
				Log.i("Draw2Mail", curLocationAndFile + " saved.");
			}
			else
				ret = false;
        	outStream.close();
	            
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			ret = false;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			ret = false;
		}
		catch(SQLiteException ex)
		{
			ex.printStackTrace();
			ret = false;
		}
        
		// clear the pad once saved
		if(ret)
			sp.clearScratchPad();
		
		return ret;
	}
	
	/**
	 * Builds the file name from the optional e-mail, phone and order values, each followed by "$",
	 * then "Drawing$" and the timestamp. For example, phone "123", order "A7" and no e-mail, saved
	 * at 14:05:09, give "123$A7$Drawing$" plus the eight-digit date, then "$140509.jpg".
	 */
	public String GetFileName()
	{
		
		Log.d("QCP", "GetFileName in DrawPadActivity");
		String strFilename = "";
		
		// Reads the same preferences file as mySharedPreferences.
		SharedPreferences sharedPref = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, MODE_PRIVATE);  
    	String lmsUserEmail = sharedPref.getString("user_mail_id", "");
    	String lmsUserPhone = sharedPref.getString("lms_user_phone", "");
    	String orderNumber = sharedPref.getString("order_id", "");
    	String app = "Drawing";
    	// kk gives the hour of day as 1 to 24, and "$" separates the date from the time.
    	String curDate = String.valueOf(DateFormat.format("yyyyMMdd$kkmmss", Calendar.getInstance()));    		 
  	   
    	if(!lmsUserEmail.equals(""))
    		strFilename += lmsUserEmail + "$";
    	if(!lmsUserPhone.equals(""))
    		strFilename += lmsUserPhone + "$";
    	if(!orderNumber.equals(""))
    		strFilename += orderNumber + "$";
    	
    	strFilename += app +"$"+ curDate + ".jpg";
		
		return strFilename;
	}
	
	
	/**
	 * Eraser mode draws in white at the eraser thickness plus Utility.ERASER_MARGIN; pencil mode
	 * draws in black at the pencil thickness.
	 */
	private void refreshDrawMode() 
	{
		if(isInEraserMode)
		{
			btnEraser.setImageResource(R.drawable.eraser_on);						
			sp.setDrawColor("#ffffff");	     
			sp.setLineThickness(eraserThickness + Utility.ERASER_MARGIN);// eraser is drawn wider than its configured thickness
		}
		else
		{
			btnEraser.setImageResource(R.drawable.eraser_off);
			sp.setDrawColor("#000000");	     
			sp.setLineThickness(pencilThickness);				
		}
	}
	
	/**
	 * Writes the pad to a single fixed path and stores that path in the mail settings, without a
	 * database row or a count update. It returns false only when an exception is caught; a failed
	 * compress leaves it true and mailFilePath unchanged.
	 */
	private boolean saveDrawingToSDCard() 
	{
		boolean ret = true;		
	
		Log.i("Draw2Mail", ">>>>>Width>>" + sp.getScratchPadWidth() + "  >>>>>>>Height>>" + sp.getScratchPadHeight());
		
		Bitmap b = Bitmap.createBitmap(sp.getScratchPadWidth(), sp.getScratchPadHeight(),Bitmap.Config.ARGB_8888);        
        Canvas c = new Canvas(b);        
        sp.draw(c);
        String curLocationAndFile = String.format("/sdcard/savedDraw2Mail.jpeg");	    

        try
        {
        	FileOutputStream outStream = new FileOutputStream(curLocationAndFile);        	
        	       	
        	if (b.compress(Bitmap.CompressFormat.JPEG, 100, outStream))
			{
				mailSettings.mailFilePath = curLocationAndFile;
				Utility.setMailSettings(mailSettings, mySharedPreferences);
				Log.i("Draw2Mail", "Drawing saved to sd card for reload on next startup.");
			}
        	outStream.close();
	            
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			ret = false;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	
	/**
	 * Deletes the fixed-path file when it decodes as a bitmap; a missing or undecodable file is
	 * left as it is.
	 */
	private void restoreDrawingFromSDCard() 
	{
		String curLocationAndFile = String.format("/sdcard/savedDraw2Mail.jpeg");	    
		Bitmap b = BitmapFactory.decodeFile(curLocationAndFile);		
		if(b != null)
		{			
			File file = new File(curLocationAndFile);
			file.delete();
		}
	}
	
	/**
	 * Returns true when at least one "drawing" row points to a file that exists; rows whose file
	 * is missing are deleted by name as the loop goes. A caught SQLiteException returns whatever
	 * was found before it.
	 */
	private boolean isDataAvailable() 
	{
		boolean ret = false;
		try
    	{
    		dbAdapter.open();		
    		Cursor cursorFiles = dbAdapter.getFiles("drawing");		
    		int count = cursorFiles.getCount();
    		
    		if(count > 0)
    		{	
    			for (int i = 0; i < count; i++) 
    			{
    				// The cursor starts before the first row, so moveToNext runs before each read;
    				// column 0 is the folder and column 1 the file name.
    				cursorFiles.moveToNext();  
    				String fpath = cursorFiles.getString(0);
    				String fname = cursorFiles.getString(1);
    				File file = new File(fpath, fname);
    				if(file.exists())
    				{
    					ret = true;    					
    				}    				
    				else
    				{
    					Log.i("Draw2Mail", fname + " does not exist! deleting it from DB.");
    					dbAdapter.deleteFile(fname);
    				}    				
    			}
    		}
    		
    		cursorFiles.close();
    		dbAdapter.close();
		}
		catch(SQLiteException ex)
		{
			ex.printStackTrace();
		}
		
		return ret;
	}
}
