/*
 * Presents the licence agreement, reports the user's choice to the analytics tracker, and on
 * acceptance stores the agreement flag and opens Choice. The Agree button, the Don't Agree button
 * and the back key each send a license-category event. Only Agree writes "i_agree_licence" into
 * the CUtility.WHIZPREF preferences, which Tour reads to decide whether to redirect here.
 * Declining or pressing back just closes the screen.
 */
package com.TalbeMex.WhizPSM.Contents;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.actionbar.WhizAnalyticsApp;
import com.TalbeMex.WhizPSM.actionbar.WhizAnalyticsApp.TrackerName;
import com.TalbeMex.locationtracker.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Licence extends Activity
{
	public final String WHIZPREF = "Whiz_Preferences";
    
 	
 	
		@Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        // The screen view is sent only on first creation, so an activity recreated with saved
	        // state does not repeat the hit.
	        if (savedInstanceState == null) {
	            Tracker t = ((WhizAnalyticsApp)getApplication()).getTracker(
	                TrackerName.APP_TRACKER);
	            	 t.setScreenName("License Screen Reached");
	            	 
	            t.send(new HitBuilders.AppViewBuilder().build());
	        }

	        setContentView(R.layout.licence);
	        Button btnAgree = (Button) findViewById(R.id.btnAgree);
	        Button btnDontAgree = (Button) findViewById(R.id.btnDontAgree);
	        btnDontAgree.setOnClickListener(new OnClickListener() 
	    {
			@Override
			public void onClick(View v)
			{
				Tracker t = ((WhizAnalyticsApp)getApplication()).getTracker(
		                TrackerName.APP_TRACKER);
		            	 t.setScreenName("License Screen");
		            		t.send(new HitBuilders.EventBuilder()
		                    .setCategory(getString(R.string.category_license))
		                    .setAction(getString(R.string.action_reject))
		                    .setLabel(getString(R.string.label_reject))
		                    .build());
								
				// Rejecting writes no preference and only closes this activity.
				finish();
			}
		});

	        btnAgree.setOnClickListener(new OnClickListener()
	        {
	            public void onClick(View v)
	            {
					Tracker t = ((WhizAnalyticsApp)getApplication()).getTracker(
			                TrackerName.APP_TRACKER);
			            	 t.setScreenName("License Screens");
			            		t.send(new HitBuilders.EventBuilder()
			                    .setCategory(getString(R.string.category_license))
			                    .setAction(getString(R.string.action_accept))
			                    .setLabel(getString(R.string.label_accept))
			                    
			                    .build());
		            // The flag is written before Choice starts, so any later read of
		            // "i_agree_licence" sees true. The static CUtility.bIsFromLicense is also set
		            // before the launch.
		            setIAgree(true) ;
	            	CUtility.bIsFromLicense = true ;
		            	Intent nextScreen = new Intent(Licence.this,Choice.class) ;
		            	nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
		            	startActivity(nextScreen) ;
		           		// Finishing removes the licence screen, so going back from Choice does not
		           		// return here.
		           		finish();
	            }
	        });
	    }
		
		
		
		/**
		 * Back counts as a reject event, labelled "License Back" to tell it apart from the Don't
		 * Agree button. The default handling then closes the activity.
		 */
		@Override
		public void onBackPressed() {

				Tracker t = ((WhizAnalyticsApp)getApplication()).getTracker(
		                TrackerName.APP_TRACKER);
		            	 t.setScreenName("License Screens");
		            		t.send(new HitBuilders.EventBuilder()
		                    .setCategory(getString(R.string.category_license))
		                    .setAction(getString(R.string.action_reject))
		                    .setLabel("License Back")
		                    .build());
			super.onBackPressed();
		}

	    public void setIAgree(boolean bAgree)
	    {
	    	// This uses CUtility.WHIZPREF, the same file Tour reads. commit() writes
	    	// synchronously, so the value is stored before this method returns.
	    	SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, 0);
			final Editor editor = mySharedPreferences.edit();
			editor.putBoolean("i_agree_licence", bAgree);
			editor.commit();
	    	return ;
	    }
	    
	 	@Override
	 	public void onConfigurationChanged(Configuration newConfig)
	 	{
	 		super.onConfigurationChanged(newConfig);
	 	}
}
