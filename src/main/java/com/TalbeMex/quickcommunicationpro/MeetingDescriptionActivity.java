package com.TalbeMex.quickcommunicationpro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalbeMex.locationtracker.R;

/**
 * This activity is used to Display the Detailed Description for Selected Meeting 
 */
public class MeetingDescriptionActivity extends Activity{
    
	Button btnOk;
	
	TextView tvMeetingName;
    TextView tvMeetingTime;
    TextView tvMeetingAddress;
    TextView tvMeetingDesc;
    
    TextView tvMeetingLocation;
    LinearLayout meetingLocationLayout;
    
    private boolean viewDirection;		
    private String uriMap;
	
	SharedPreferences sharedPrefs;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_description);
     
        btnOk = (Button) findViewById(R.id.btnOk);
        
        tvMeetingName = (TextView) findViewById(R.id.nameIdValue);
        tvMeetingTime = (TextView) findViewById(R.id.timeIdValue);
        tvMeetingAddress = (TextView) findViewById(R.id.addressIdValue);
        tvMeetingDesc = (TextView) findViewById(R.id.descriptionIdValue);
        tvMeetingLocation = (TextView) findViewById(R.id.locationMap);
        meetingLocationLayout = (LinearLayout) findViewById(R.id.locationMapLayout);
        
        // Getting the selected MeetingInfo object from the meeting list
        MeetingInfo meetingInfo = OrderIdEntryActivity.mListMeetings.get(OrderIdEntryActivity.selectedPosition);
        
        // Getting meeting details of Selected Meeting
	    String meetingName = meetingInfo.getMeetingName();
	    // Each field is compared with equals, so none may be null. The no-arg MeetingInfo
	    // constructor starts every field as an empty string.
	    String meetingTime = meetingInfo.getMeetingTime();
	    String meetingAddress = meetingInfo.getMeetingAddress();
	    String meetingDesc = meetingInfo.getMeetingDescription();
	    
	    // If the meeting details are blank then display "N/A" for Not Available details
	    if(meetingName.equals("")){
	    	meetingName = "N/A";
	    }
	    
	    if(meetingTime.equals("")){
	    	meetingTime = "N/A";
	    }
	    
	    if(meetingAddress.equals("")){
	    	meetingAddress = "N/A";
	    }
	    
	    if(meetingDesc.equals("")){
	    	meetingDesc = "N/A";
	    }
	    
	    // Setting meeting details to the Views
	    tvMeetingName.setText(meetingName);
	    tvMeetingTime.setText(meetingTime);
	    tvMeetingAddress.setText(meetingAddress);
	    tvMeetingDesc.setText(meetingDesc);
	    
	    // Getting Latitude, Longitude details of meeting place from the meeting details
	    String meetingLatitude = meetingInfo.getMeetingLatitude();
	    String meetingLongitude = meetingInfo.getMeetingLongitude();    
	    
	    // Check whether both latitude and longitude values are available
		if(meetingLatitude.equals("") || meetingLongitude.equals("")){
			// A map link needs both coordinates, so one missing value disables it.
			viewDirection = false;
		}else{
			viewDirection = true;
		}
		
		// If either value is missing then hide the Google Maps Layout
		if(!viewDirection){
			// While the layout is GONE it receives no touches, so the listener below never runs
			// with uriMap unset.
			meetingLocationLayout.setVisibility(View.GONE);
		}else{		      
	        uriMap = "http://maps.google.com/maps?";
	        uriMap = uriMap+"f=d";
	        uriMap = uriMap+"&daddr="+meetingLatitude+","+meetingLongitude;
		}
		
		// Setting the onTouch listener for the Layout
		meetingLocationLayout.setOnTouchListener(new View.OnTouchListener(){
        	public boolean onTouch(View v, MotionEvent event){
				
				// To open GoogleMaps Activity
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
			         Uri.parse(uriMap)); 
				// ACTION_VIEW lets the system choose a maps app or a browser for the URI. Returning
				// false leaves the touch unconsumed; as the layout is not clickable, it is sent no
				// later event of the gesture, so the map opens once per tap.
				startActivity(intent);
				return false;			
        	}
        });
		      
        // Setting the click listener for the Views
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				finish();	
			}
		});
		
    }
	
	// Finish on press of "Back" Button
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
