/*
 * Shows the help screen with five sections and hides each section whose related preference flags
 * are all true. onCreate inflates the layout, computes one boolean per section from flags read
 * through CUtility.GetBooleanPreference on CUtility.mySharedPreferences, and then applies each
 * boolean to that section's container view. The booleans pass between these steps only through
 * instance fields, so they must be computed before any visibility method runs.
 */
package com.TalbeMex.WhizPSM.Contents;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

public class CWhizHelp extends Activity 
{
	private boolean isAdminVisible;
	private boolean isDeviceVisible;
	private boolean isEmergencyVisible;
	private boolean isMapVisible;
	private boolean isLocationVisible;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    // The layout is inflated before the lookups below, since findViewById returns null until a
	    // content view is set.
	    setContentView(R.layout.help);
	    // This must run before the setTheVisibilityOf calls. Otherwise every field still holds its
	    // default false, and all five sections would be set to GONE.
	    setAllPackageVariable();
	    setTheVisibilityOfDeviceLayout();
	    setTheVisibilityOfEmergencyLayout();
	    setTheVisibilityOfLocationLayout();
	    setTheVisibilityOfAdminLayout();
	    setTheVisibilityOfMapLayout();
	   
	}

	private void setTheVisibilityOfDeviceLayout() 
	{
		// GONE is used rather than INVISIBLE, so a hidden section takes no space in the layout.
		int visibility = (isDeviceVisible)?View.VISIBLE:View.GONE;
		View layout = findViewById(R.id.linDevice);
		layout.setVisibility(visibility);
				
	}
	
	private void setTheVisibilityOfEmergencyLayout() 
	{
		int visibility = (isEmergencyVisible)?View.VISIBLE:View.GONE;
		View layout = findViewById(R.id.linEmergency);
		layout.setVisibility(visibility);
				
	}

	private void setTheVisibilityOfLocationLayout() 
	{
		int visibility = (isLocationVisible)?View.VISIBLE:View.GONE;
		View layout = findViewById(R.id.linLocation);
		layout.setVisibility(visibility);
				
	}
	
	private void setTheVisibilityOfAdminLayout() 
	{
		int visibility = (isAdminVisible)?View.VISIBLE:View.GONE;
		View layout = findViewById(R.id.linAdmin);
		layout.setVisibility(visibility);
				
	}
	
	private void setTheVisibilityOfMapLayout() 
	{
		int visibility = (isMapVisible)?View.VISIBLE:View.GONE;
		View layout = findViewById(R.id.linMap);
		layout.setVisibility(visibility);
				
	}
	/**
	 * A section is visible when at least one of its flags reads false. For example, if only the
	 * fourth flag in the first group is false, isDeviceVisible is true, while a section whose
	 * flags are all true stays hidden.
	 */
	private void setAllPackageVariable() 
	{
		isDeviceVisible = (!CUtility.GetBooleanPreference(CUtility.isCallLogVisible, CUtility.mySharedPreferences)||
				!CUtility.GetBooleanPreference(CUtility.isContectLogVisible, CUtility.mySharedPreferences)||
				!CUtility.GetBooleanPreference(CUtility.isNetworkLogVisible, CUtility.mySharedPreferences)||
				!CUtility.GetBooleanPreference(CUtility.isBatteryLogVisible, CUtility.mySharedPreferences))?true:false;
						
		isEmergencyVisible = (!CUtility.GetBooleanPreference(CUtility.isPanicSettingLogVisible, CUtility.mySharedPreferences))?true:false;
		
		isLocationVisible = (!CUtility.GetBooleanPreference(CUtility.isPositionLogVisible, CUtility.mySharedPreferences)||
				!CUtility.GetBooleanPreference(CUtility.isGeofenceLogVisible, CUtility.mySharedPreferences))?true:false;
								
		isAdminVisible = (!CUtility.GetBooleanPreference(CUtility.isDeleteAccountVisible, CUtility.mySharedPreferences)||
				!CUtility.GetBooleanPreference(CUtility.isDeletePhoneVisible, CUtility.mySharedPreferences)||
				!CUtility.GetBooleanPreference(CUtility.isForgotPasswordVisible, CUtility.mySharedPreferences)||
				!CUtility.GetBooleanPreference(CUtility.isChangePasswordVisible, CUtility.mySharedPreferences))?true:false;
						
		isMapVisible = (!CUtility.GetBooleanPreference(CUtility.isTellAFroendVisible, CUtility.mySharedPreferences)||
				!CUtility.GetBooleanPreference(CUtility.isWipeVisible, CUtility.mySharedPreferences)||
				!CUtility.GetBooleanPreference(CUtility.isVisibleToAllLogVisible, CUtility.mySharedPreferences))?true:false;
						
	}
		
	
}
