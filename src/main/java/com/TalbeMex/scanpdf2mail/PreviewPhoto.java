/*
 * Shows the stored scans of the current file format in a gallery with a large preview, and lets
 * the user delete one or all of them or send the selected one by email or FTP. onCreate removes
 * database rows whose files are gone, and onResume rebuilds arImagePath from the database; that
 * list backs the gallery adapter, the preview, deletion and sending alike. A gallery selection
 * sets selectedImageIndex, which every later delete or send acts on. Sending first checks the
 * network and the matching settings in aPhotoSetting, then DisplayAd hands the file path to
 * another activity. Results and errors reach the user through one info dialog whose text is held
 * in errMsgString.
 */
package com.TalbeMex.scanpdf2mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewPhoto extends Activity implements
		android.widget.AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {
	public String TAG = "WhizCapture-Preview";
	SharedPreferences mySharedPreferences;
	DBAdapter dbAdapter;
	/**
	 * Full paths of the listed images, in cursor order, so a gallery position is also an index
	 * into this list; ImageAdapter reads its size as the item count.
	 */
	private ArrayList<String> arImagePath;
	/**
	 * Mail and FTP settings loaded from preferences in onCreate; SendFile validates them and
	 * DisplayAd may write the recipient back.
	 */
	MailSettings aPhotoSetting;

	private ImageSwitcher mSwitcher;
	/**
	 * Stays -1 until the gallery reports a selection; delete and send methods index arImagePath
	 * with it.
	 */
	public int selectedImageIndex = -1;
	/**
	 * Shared text for DIALOG_INFO; set it before calling showDialog so onPrepareDialog can copy it
	 * into the dialog.
	 */
	String errMsgString = "";
	private static final int DIALOG_SEND_BY = 2;
	/**
	 * Holds "Email", "FTP" or an entry of the send-by array; SendFile and DisplayAd branch on this
	 * field rather than on their arguments.
	 */
	String strSendBy = "";

	ImageAdapter aImageAdapter;
	Gallery gallery;

	private final int DIALOG_PROGRESS = 0;
	private final int DIALOG_INFO = 1;

	private ProgressDialog mProgressDialog;
	private Handler mProgressHandler;
	/**
	 * Time of the previous gallery selection, used by onItemSelected to tell fast scrolling from a
	 * single pick.
	 */
	private Date previousTimeStamp;
	/**
	 * Pending delayed preview draw; each new selection cancels it so only the latest selection is
	 * drawn.
	 */
	Timer timer;
    boolean bMailSent = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF,
				Activity.MODE_PRIVATE);
		aPhotoSetting = new MailSettings();
		Utility.getMailSettings(aPhotoSetting, mySharedPreferences);

		try {

			dbAdapter = new DBAdapter(getBaseContext());
			arImagePath = new ArrayList<String>();

            dbAdapter.open();
			// Each row gives a folder in column 0 and a file name in column 1; joined with
			// File.separator they form the full path.
			Cursor cursorImagesNames = dbAdapter.getAllImagesName(Utility.currentFileFormat);
            String strFileNamePath = "";
			if (cursorImagesNames != null) {
				int imagesCount = cursorImagesNames.getCount();
				// moveToFirst is needed here because a fresh cursor sits before the first row; the
				// loop then advances with moveToNext at the end of each pass.
				cursorImagesNames.moveToFirst();
				for (int i = 0; i < imagesCount; i++) {
                    strFileNamePath = cursorImagesNames.getString(0) + File.separator
                                    + cursorImagesNames.getString(1);
                    File fileChild = new File(strFileNamePath);
                    // Rows whose file no longer exists on storage are deleted from the database,
                    // so onResume, which runs after onCreate, only lists files that are present.
                    if (!fileChild.exists()) {
                       dbAdapter.DeleteImage(cursorImagesNames.getString(1), Utility.currentFileFormat);
                        Log.w(TAG, strFileNamePath + " does not exist on phone storage! deleting it from DB");
                    }
                    Log.i(TAG, cursorImagesNames.getString(1));
					cursorImagesNames.moveToNext();
				}
				if (imagesCount == 0)
					Toast.makeText(this, "No file found!", Toast.LENGTH_SHORT)
							.show();
			}
			cursorImagesNames.close();
            dbAdapter.close();
		} catch (Exception e) {
			errMsgString = e.toString();
			showDialog(DIALOG_INFO);
		}

		SetupView();

		// Runs on the main thread; it closes the progress dialog and reports the result, and after
		// a successful send it deletes the currently selected photo through DeletePhoto.
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mProgressDialog.dismiss();
				if (msg.what == Utility.MAIL_SENT_SUCCESSFUL) // Mail sent
				{
					errMsgString = "Mail Sent";
					showDialog(DIALOG_INFO);
					DeletePhoto();
				}
				if (msg.what == Utility.MAIL_SENT_FAILED) // Mail sending failed
				{
					errMsgString = "Mail Sent failed";
					showDialog(DIALOG_INFO);
				}
			}
		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void SetupView() {
		// Seeds the selection timestamp so the first onItemSelected call has something to compare
		// against.
		previousTimeStamp = new Date();
		setContentView(R.layout.preview_image);

		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		// The switcher asks makeView for its child image views, so it needs this factory before
		// any drawable is set.
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		try {
			aImageAdapter = new ImageAdapter(this);

			gallery = (Gallery) findViewById(R.id.gallery);
			gallery.setAdapter(aImageAdapter);

			gallery.setOnItemSelectedListener(this);
			gallery.setSpacing(2);
			// Starts with an empty preview; the image appears once the gallery reports a
			// selection.
			mSwitcher.setImageDrawable(null);

		} catch (Exception ex) {
			Log.i(TAG, ex.toString());
		}

		Button DeleteButton = (Button) findViewById(R.id.btnDelete);
		DeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeletePhoto();
			}
		});

		Button DeleteAllButton = (Button) findViewById(R.id.btnDeleteAll);
		DeleteAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeleteAllPhoto();
			}
		});
		
		ImageButton mailButton = (ImageButton) findViewById(R.id.btnPreviewSend);
		mailButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// strSendBy is set first because SendFile checks this field, not its argument, to
				// choose which settings to validate.
				strSendBy = "Email";
				SendFile("Email");
			}
		});
	
		ImageButton ftpButton = (ImageButton) findViewById(R.id.btnPreviewFTP);
		ftpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strSendBy = "FTP";
				SendFile("FTP");
			}			
		});

        LinearLayout layout = (LinearLayout)findViewById(R.id.layoutPreviewButtons);
        // Both feature flags default to true, so a button is only removed when its preference is
        // stored as false.
        boolean flag = mySharedPreferences.getBoolean("ftp_feature_enabled", true);
        if(!flag)
        {
            layout.removeView(ftpButton);
        }
        flag = mySharedPreferences.getBoolean("email_feature_enabled", true);
        if(!flag)
        {
            layout.removeView(mailButton);
        }
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle("Info");
			mProgressDialog.setMessage("Please wait.");
			dialog = mProgressDialog;
			break;

		case DIALOG_INFO:
			AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
			infoDialog.setTitle("Info");
			infoDialog.setMessage(errMsgString);
			infoDialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			dialog = infoDialog.create();
			break;
			
			case DIALOG_SEND_BY:
                dialog = new AlertDialog.Builder(this)			
				.setTitle("Send by")				
				.setSingleChoiceItems(R.array.photo_send_by, 0, new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface dialog, int whichButton) {
						String[] list=getResources().getStringArray(R.array.photo_send_by);					
						strSendBy=list[whichButton];	
					}
				})				
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int whichButton) {				
						// If nothing was picked and strSendBy is still empty, the OK button treats
						// the send as email.
						if(strSendBy.length()==0)
							strSendBy="Email";
						DisplayAd();	
					}
				})				
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int whichButton) {						
					}
				})
                .create();
				break;
		}
		return dialog;
	}

	@Override
	public void onResume() {
        Log.i(TAG, "Preview onResume() " + Utility.previewImageIndex);
		super.onResume();

		// set new image list, in case image is deleted
		arImagePath.clear();
		dbAdapter.open();
		Cursor cursorImagesNames = dbAdapter
				.getAllImagesName(Utility.currentFileFormat);
		String strFileNamePath = "";
		if (cursorImagesNames != null) {
			int imagesCount = cursorImagesNames.getCount();

			if (imagesCount > 0) {
				// A fresh cursor sits before the first row, so calling moveToNext at the top of
				// each pass visits rows 0 to count-1.
				for (int i = 0; i < imagesCount; i++) {
					cursorImagesNames.moveToNext();
					strFileNamePath = cursorImagesNames.getString(0)
							+ File.separator
							+ cursorImagesNames.getString(1);
					arImagePath.add(strFileNamePath);
				}
			}
			cursorImagesNames.close();
		}

		// The adapter reads arImagePath directly, so this call makes the gallery pick up the
		// rebuilt list.
		aImageAdapter.notifyDataSetChanged();
		dbAdapter.close();		
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_INFO:
			AlertDialog infoDialog = (AlertDialog) dialog;
			// Needed because onCreateDialog runs once per id; without this the reused dialog would
			// keep its first message.
			infoDialog.setMessage(errMsgString);
			break;
		}
	}

	/**
	 * Debounces preview drawing while the gallery scrolls. If at least 1000 ms passed since the
	 * previous selection the image is drawn at once; otherwise a draw is scheduled 500 ms later.
	 * Example: picks at t=0 and t=300 draw at 0 and 800, but a third pick at t=600 cancels the
	 * pending one and draws at 1100.
	 */
	public void onItemSelected(AdapterView parent, View v, int position, long id) {
        // Mirrors the position into the shared Utility.previewImageIndex as well as the local
        // field.
        Utility.previewImageIndex = position;
        if (timer != null) {
			timer.cancel();
		}

		Date current = new Date();
		selectedImageIndex = position;
		if (previousTimeStamp.getTime() + 1000 <= current.getTime()) {
			drawImageInImageSwitcher();
            Log.i(TAG, "image drawing for " + (position + 1));
		} else {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// TimerTask runs on a background thread, and views must be changed on the UI
					// thread, hence runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							drawImageInImageSwitcher();
						}
					});
					Log.i(TAG, "Timer image draw " + (selectedImageIndex + 1));
				}
			}, 500);
		}
		// Updated on every call, so a steady stream of picks less than a second apart keeps
		// deferring the draw.
		previousTimeStamp = current;
	}

	private void drawImageInImageSwitcher() {
		try {
			// Guards against a selection that is past the end of a list shortened by a deletion.
			if (arImagePath.size() > selectedImageIndex) {
				mSwitcher.setImageDrawable(Drawable
						.createFromPath(arImagePath.get(selectedImageIndex)));
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public void onNothingSelected(AdapterView parent) {
		mSwitcher.setImageDrawable(null);
	}

	/**
	 * Each child view fills the switcher and letterboxes the picture on black with FIT_CENTER.
	 */
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}

	// Check for file for deletion
	public boolean CheckValidationForDeletion() {
		boolean flag = false;
		if (arImagePath.size() == 0) {
			errMsgString = "No file to delete.";
			showDialog(DIALOG_INFO);
			return flag;
		} else
			flag = true;
		return flag;
	}

	// Delete photo from memory and Database
	public void DeletePhoto() {
		if (CheckValidationForDeletion()) {
			String filePath = "";
			File file;
			String[] pathParts;
			String fileName = "";
			filePath = arImagePath.get(selectedImageIndex);
			// The file name is the last path segment, e.g. "/sdcard/scans/a.jpg" gives "a.jpg",
			// which is the key passed to DeleteImage.
			pathParts = filePath.split("/");
			fileName = pathParts[pathParts.length - 1];
			Utility.decreaseFileCount(mySharedPreferences);
			try {
				file = new File(filePath);
				boolean deleted = file.delete();

				// The database row and the list entry are removed only when the file was actually
				// deleted from storage.
				if (deleted) {
					Log.i(TAG, file.getName() + " deleted from memory");

                    dbAdapter.open();
                    dbAdapter.DeleteImage(fileName, Utility.currentFileFormat);
                    dbAdapter.close();

                    // After removal the next image slides into the same index, so the preview
                    // below shows it when one exists.
                    arImagePath.remove(selectedImageIndex);
					aImageAdapter.notifyDataSetChanged();
					Toast.makeText(getBaseContext(), "Deleted.",
							Toast.LENGTH_LONG).show();
					if (arImagePath.size() > selectedImageIndex) {
						try {
							mSwitcher.setImageDrawable(Drawable
									.createFromPath(arImagePath.get(selectedImageIndex)));
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
					// With the Pdf file type a matching PDF is removed too, found by swapping the
					// extension, e.g. "/x/a.jpg" becomes "/x/a.pdf".
					if (aPhotoSetting.fileType.equals("Pdf")) {
						File pdfFileDest = new File(filePath.replace(
								".jpg", ".pdf"));
						if (pdfFileDest.exists()) {
							if (pdfFileDest.delete()) {
								Log.i(TAG, pdfFileDest.getName()
										+ " deleted from memory");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Delete all photo from memory and respective recods from DB
	public void DeleteAllPhoto() {
		if (CheckValidationForDeletion()) {
			// One database connection is opened for the whole loop and closed after it.
			dbAdapter.open();
			File file;
			String[] pathParts;
			String filePath = "";
			String fileName = "";
			// The catch sits outside the loop, so one exception ends the loop; the list is cleared
			// and the gallery refreshed afterwards either way.
			try {
				for (int i = 0; i < arImagePath.size(); i++) {
					Utility.decreaseFileCount(mySharedPreferences);
					filePath = arImagePath.get(i);
					pathParts = filePath.split("/");
					fileName = pathParts[pathParts.length - 1];
					file = new File(filePath);
					boolean deleted = file.delete();

					if (deleted) {
						Log.i(TAG, file.getName() + " deleted from memory");
                        // As in DeletePhoto, a row is dropped only when its file was deleted.
                        dbAdapter.DeleteImage(fileName, Utility.currentFileFormat);
					}
					if (aPhotoSetting.fileType.equals("Pdf")) {
						File pdfFileDest = new File(filePath.replace(
								".jpg", ".pdf"));
						if (pdfFileDest.exists()) {
							if (pdfFileDest.delete()) {
								Log.i(TAG, pdfFileDest.getName()
										+ " deleted from memory");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			arImagePath.clear();
			dbAdapter.close();
			aImageAdapter.notifyDataSetChanged();
			Toast.makeText(getBaseContext(), "Deleted.", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Chooses the activity that performs the send for the selected path. Email with hardcoded
	 * settings or the panic resource set to true goes through MyAdActivity with a fixed recipient;
	 * other email sends open ToMailActivity; every other method goes through MyAdActivity carrying
	 * strSendBy.
	 */
	private void DisplayAd() 
	{
		if("Email".equals(strSendBy))
		{
			// Boolean.parseBoolean yields true only for the text "true" in any letter case; any
			// other resource text counts as false.
			boolean isPanicSupportedQcp = Boolean.parseBoolean(getString(R.string.panic_supported_qcp));
            boolean isMailSettingsHardcoded = mySharedPreferences.getBoolean("email_settings_hardcoded", false);
			if(isMailSettingsHardcoded || isPanicSupportedQcp )
            {
				String emailTo = "";
				if(isPanicSupportedQcp)
				{
					// In panic mode the panic address is used even when hardcoded settings are
					// also enabled.
					emailTo = mySharedPreferences.getString("lms_panic_email", "");
				}	
				else
				{
					emailTo = mySharedPreferences.getString("email_to_address", "");
				}
	            if(emailTo.equals(""))
	            {
	            	errMsgString = "MailTo address not configured!";
					showDialog(DIALOG_INFO);
					return;
	            }
	            else
	            {
	            	aPhotoSetting.recepEmailId = emailTo;
	            	// The chosen recipient is stored back into preferences so the settings read
	            	// later carry it.
	            	Utility.setMailSettings(aPhotoSetting, mySharedPreferences);
	            	Utility.previewImageIndex = selectedImageIndex;
	    			Intent myIntent = new Intent(this, MyAdActivity.class);
	    			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			myIntent.putExtra(Utility.SEND_BY, "Email");
                    myIntent.putExtra(Utility.MAIL_FILEPATH, arImagePath.get(selectedImageIndex));
	    			startActivity(myIntent);
	            }
			}
			else
			{
		        Intent intentToMail = new Intent(this,ToMailActivity.class);
		        intentToMail.putExtra(Utility.MAIL_FILEPATH, arImagePath.get(selectedImageIndex));		        
		        startActivity(intentToMail);
			}
		}	
		else
		{
            Utility.previewImageIndex = selectedImageIndex;
        	Intent myIntent = new Intent(this, MyAdActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra(Utility.MAIL_FILEPATH, arImagePath.get(selectedImageIndex));
			myIntent.putExtra(Utility.SEND_BY, strSendBy);
			startActivity(myIntent);
		}		
	}

	// send file to server
	public void SendFile(String sendby) {
		if (arImagePath.size() == 0) {
			errMsgString = "No file to send.";
			showDialog(DIALOG_INFO);
		} else {
            boolean serviceEnabled = mySharedPreferences.getBoolean("data_upload_using_service", false);
            // When upload by service is enabled the row for this file name is marked with the send
            // method before sending; a database error aborts the send.
            if (serviceEnabled) {
                File file = new File(arImagePath.get(selectedImageIndex));
                String strFileName = file.getName();

                try {
                    dbAdapter.open();
                    dbAdapter.updateImageSendBy(new String[] {strFileName}, sendby);
                    dbAdapter.close();
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                    errMsgString = "Error! please try again.";
                    showDialog(DIALOG_INFO);
                    return;
                }
            }
            if (!Utility.isNetworkAvailable(getBaseContext())) {
                errMsgString = "No network available.";
                showDialog(DIALOG_INFO);
            } else {
                // Any value other than "Email" is validated as an FTP send.
                if ("Email".equals(strSendBy)) {
                    // trim means a field of only spaces counts as not configured.
                    if (aPhotoSetting.smtpHostName.trim().length() == 0) {
                        errMsgString = "Please configure Outgoing Mail Server(SMTP).";
                        showDialog(DIALOG_INFO);
                        return;
                    }

                    if (aPhotoSetting.smtpPortNum.trim().length() == 0) {
                        errMsgString = "Please configure port number.";
                        showDialog(DIALOG_INFO);
                        return;
                    }

                    if (aPhotoSetting.selfEmailId.trim().length() == 0) {
                        errMsgString = "Please configure self email Id.";
                        showDialog(DIALOG_INFO);
                        return;
                    }

                    if (aPhotoSetting.selfEmailPwd.trim().length() == 0) {
                        errMsgString = "Please configure self email password.";
                        showDialog(DIALOG_INFO);
                        return;
                    }
                } else {
                    if (aPhotoSetting.ftpServerName.trim().length() == 0) {
                        errMsgString = "Please configure FTP Server Name.";
                        showDialog(DIALOG_INFO);
                        return;
                    }

                    if (aPhotoSetting.ftpFolderName.trim().length() == 0) {
                        errMsgString = "Please configure FTP Folder Name.";
                        showDialog(DIALOG_INFO);
                        return;
                    }

                    if (aPhotoSetting.ftpUserId.trim().length() == 0) {
                        errMsgString = "Please configure FTP User Id.";
                        showDialog(DIALOG_INFO);
                        return;
                    }

                    if (aPhotoSetting.ftpUserPwd.trim().length() == 0) {
                        errMsgString = "Please configure FTP password.";
                        showDialog(DIALOG_INFO);
                        return;
                    }
                }

                DisplayAd();
            }
        }
	}

	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		/**
		 * Only the context is kept; item data comes straight from the enclosing activity's
		 * arImagePath.
		 */
		public ImageAdapter(Context c) {
			mContext = c;		
		}

		public int getCount() {
			return arImagePath.size();
		}

		/**
		 * Returns the position itself; callers get paths from arImagePath instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The caption is set only when a new row is inflated, showing the 1-based position, e.g.
		 * position 0 reads "1"; a recycled convertView is returned unchanged.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(mContext);
				convertView = li.inflate(R.layout.icon_image_preview, null);

				TextView txtCaption = (TextView) convertView.findViewById(R.id.txtCaption);
				txtCaption.setText(Integer.toString(position + 1));
			}
			return convertView;
		}
	}
}
