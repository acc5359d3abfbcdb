/*
 * Lets the user view, clear, export, and switch on or off the app-private debug log
 * "debugWhiz.txt". Each button works directly on that file: refresh reads it into the text view,
 * clear truncates it, and transfer copies it to a timestamped file in external storage. The on/off
 * button flips the static CUtility.bDebugFile and saves it as "debug_mode". onResume keeps the
 * button label in step with that static flag.
 */
package com.TalbeMex.WhizPSM.DebugFiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CWhizDebug extends Activity {
	static final String TAG = "WhizDebug";
	Button btnRefreshLog;
	Button btnClearLog;
	Button btnTransferLog;
	Button btnOnOffLog;

	TextView txtLogContent;
	Intent intent;
	ListView lstVW;
	ArrayList<String> mStrings;
	/**
	 * This input stream is shared by the refresh, clear and transfer handlers, and each of them
	 * opens it afresh on every click.
	 */
	FileInputStream fis;
	String fileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debugwhiz);

		btnRefreshLog = (Button) findViewById(R.id.btnRefreshLog);
		btnClearLog = (Button) findViewById(R.id.btnClearLog);
		btnTransferLog = (Button) findViewById(R.id.btnTransferLog);
		btnOnOffLog = (Button) findViewById(R.id.btnOnOffLog);

		txtLogContent = (TextView) findViewById(R.id.txtLogText);


		//enable copy to sdcard only if isDebugSdcardPermission is set
		boolean isDebugSdcard = CUtility.GetBooleanPreference(CUtility.isDebugSdcardPermission, CUtility.mySharedPreferences);

		if (!isDebugSdcard)
			btnTransferLog.setEnabled(false);

		btnRefreshLog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If the log does not exist yet, openFileInput throws FileNotFoundException.
					// The exception is caught below and the text view keeps its old content.
					fis = openFileInput("debugWhiz.txt");

					StringBuilder sb = new StringBuilder();
					// Reads one byte at a time until read returns -1, appending each byte to the
					// builder as a single char.
					int c = fis.read();
					while (c != -1) {
						sb.append((char) c);
						c = fis.read();
					}
					fis.close();
					txtLogContent.setText(sb.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		btnClearLog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opening for input first makes a missing log throw before openFileOutput
					// could create it. In that case no file is created and no toast is shown.
					fis = openFileInput("debugWhiz.txt");
					fis.close();
					// MODE_PRIVATE without append truncates the existing file, so writing the
					// empty string leaves it at zero bytes.
					FileOutputStream fos = openFileOutput("debugWhiz.txt",
							MODE_PRIVATE);

					String clearLog = new String();
					fos.write(clearLog.getBytes());
					fos.flush();
					fos.close();
					txtLogContent.setText(clearLog);
					Toast.makeText(getApplicationContext(),
							"Log data cleared.", Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		btnTransferLog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					copyFileToSdcard();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		btnOnOffLog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set the Debug mode to opposite state
				CUtility.bDebugFile = (CUtility.bDebugFile == true) ? false
						: true;
				Log.d(TAG, "Debug Mode set to :" + CUtility.bDebugFile);

				if (CUtility.bDebugFile == true) {
					btnOnOffLog.setText(" Stop "); // Change the label
				} else {
					btnOnOffLog.setText(" Start "); // Change the label
				}
				// Store value in the preference
				CUtility.SetBooleanPreference("debug_mode",
						CUtility.bDebugFile, CUtility.mySharedPreferences);
			}

		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "Debug Mode:" + CUtility.bDebugFile);

		// The flag is static, so the label is reset to match its current value on each resume, not
		// only when the toggle is pressed.
		if (CUtility.bDebugFile == true) {
			btnOnOffLog.setText(" Stop "); // Change the label
		} else {
			btnOnOffLog.setText(" Start "); // Change the label
		}
	}

	/**
	 * Copies the log to external storage and reports the outcome in a long toast. It returns true
	 * only when a new file was created and the whole log was written to it.
	 */
	private boolean copyFileToSdcard() {
		boolean externalStorageAvailable = false;
		boolean externalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		boolean isAbleToCopy = false;
		boolean isSuccess = false;

		File f = null;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalStorageAvailable = externalStorageWriteable = true;

		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			externalStorageAvailable = true;
			externalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			externalStorageAvailable = externalStorageWriteable = false;
		}

		Log.i(TAG, "ExternalStorageAvailable:" + externalStorageAvailable);
		Log.i(TAG, "ExternalStorageWriteable:" + externalStorageWriteable);
		String folderName = "";
		{
			folderName = Environment.getExternalStorageDirectory().getPath();
		}
		// The name follows the pattern day-month-year_hour-minute-second, so exports made in
		// different seconds get distinct files.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
		String currentDateandTime = sdf.format(new Date());
		String fileName = "WhizDebugLogs_" + currentDateandTime + ".txt";
		Log.i(TAG, folderName + "/" + fileName);

		// Only the MEDIA_MOUNTED state makes both flags true. A read-only or unavailable card
		// skips file creation and leads straight to the failure toast.
		if (externalStorageAvailable && externalStorageWriteable) {
			f = new File(folderName, fileName);
			try {
				// createNewFile returns false when a file of that name already exists, and that
				// also skips the copy.
				isAbleToCopy = f.createNewFile();

				Log.i(TAG, "Debug file created on sdcard?" + isAbleToCopy);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		if (isAbleToCopy) {
			try {
				FileOutputStream fos = new FileOutputStream(f);
				fis = openFileInput("debugWhiz.txt");
				byte[] buffer = new byte[1024];

				int length;
				// Copies in chunks of up to 1024 bytes, writing only the number of bytes read each
				// time.
				while ((length = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, length);
				}
				fis.close();
				fos.flush();
				fos.close();
				isSuccess = true;
				Log.i(TAG, "Debug file copied on sdcard?" + isSuccess);
			} catch (IOException e) {
				// An IOException here, including a missing debugWhiz.txt, leaves isSuccess false.
				// The empty file created above stays on the card.
				e.printStackTrace();
			}

		}
		isSuccess = (isAbleToCopy && isSuccess) ? true : false;

		String toastMessage = "Debug file copy on sdcard failed. Please ensure sdcard is mounted and has enough space";
		if (isSuccess) {
			toastMessage = "Debug file copied successfully on sdcard <"
					+ fileName + ">";
			Log.i(TAG, toastMessage);
		} else
			Log.i(TAG, toastMessage);
		Toast.makeText(getApplicationContext(), toastMessage,
				Toast.LENGTH_LONG).show();
		
		
		return isSuccess;
	}

	
}
