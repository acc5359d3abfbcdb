/*
 * Edits two trip settings kept in the CUtility.WHIZPREF preferences: whether media uploads over
 * both Wi-Fi and cellular, and a trip name. onCreate loads both values into the controls. Toggling
 * the switch only updates a field, and nothing is written until Save commits the switch state and
 * the trimmed name and closes the screen. Cancel closes without writing, so edits made in that
 * session are dropped.
 */
package com.TalbeMex.WhizPSM.actionbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

public class TripSettings extends ActionBarActivity {

	CompoundButton switchForMediaFile;
	boolean isBothWifiCellularSelected;
	
	EditText editTextForTripName;
	String defaultTripName;
	
	TextView textViewForDate;
	String currentDate;
	
	private Button cancelBtn;
	private Button saveBtn;
	 
	SharedPreferences mSharedPrefs;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_settings);
		 
		// The launching intent must carry extras with a "title" entry; with no extras at all,
		// getExtras returns null and this line throws.
		String title = getIntent().getExtras().getString("title");
		setTitle(title);
		
		 mSharedPrefs = this.getSharedPreferences(CUtility.WHIZPREF,Context.MODE_PRIVATE);
		 
		 // From Ice Cream Sandwich on, the view is cast to Switch, below it to ToggleButton;
		 // holding it as CompoundButton lets the rest of the code treat both the same.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		 {
			 switchForMediaFile=(Switch)findViewById(R.id.mediaFileSwitch);
		 }
		 else
		 {
			 switchForMediaFile=(ToggleButton)findViewById(R.id.mediaFileSwitch);
		 }
	
		editTextForTripName=(EditText)findViewById(R.id.tripName);
		textViewForDate=(TextView)findViewById(R.id.tripDate);
		cancelBtn=(Button)findViewById(R.id.cancelBtn);
		saveBtn=(Button)findViewById(R.id.saveBtn);
		
		
		
		getTripSettings();
		
		editTextForTripName.setText(defaultTripName);
		
		setSaveBtn();
		setCancelBtn();
		setControlForMediaUpload();

	}

	private void setControlForMediaUpload() {

		// Defaults to true when the key has never been saved, so a first launch shows the switch
		// on.
		isBothWifiCellularSelected=mSharedPrefs.getBoolean("media_upload_with_both", true);
		switchForMediaFile.setChecked(isBothWifiCellularSelected);
		
		switchForMediaFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Held only in the field; saveTripSettings is what persists it.
				isBothWifiCellularSelected=isChecked;

			}
		});
		
	}
	
	void setSaveBtn()
	{
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Save must run before finish so the committed values are on disk when the calling
				// screen resumes.
				saveTripSettings();
				finish();
			}
		});
	}

	protected void saveTripSettings() {
		
		SharedPreferences.Editor editor=mSharedPrefs.edit();
		editor.putBoolean("media_upload_with_both",isBothWifiCellularSelected);
		// Stored trimmed; a blank field is saved as an empty string, and the "Trip" default in
		// getTripSettings no longer applies.
		editor.putString("trip_name_date",editTextForTripName.getText().toString().trim());
		
		editor.commit();
	}

	protected void getTripSettings() {

		// "Trip" is used only when the key is absent.
		defaultTripName=mSharedPrefs.getString("trip_name_date", "Trip");
		
	}
	void setCancelBtn()
	{
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Closes without calling saveTripSettings.
				finish();
			}
		});
	}

}
