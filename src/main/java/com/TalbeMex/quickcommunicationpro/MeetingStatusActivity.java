/*
 * Lets the user write a meeting comment, keeps it in the shared preferences under
 * "meeting_comment", and on send broadcasts an intent action so another component can send the
 * meeting status. onCreate attaches a text watcher that enables the send button only while the
 * field has text, then restores the saved comment. The send handler stores the comment,
 * broadcasts, logs an analytics event and finishes. Pressing back also stores the trimmed text, so
 * an unsent comment is kept for the next visit.
 */
package com.TalbeMex.quickcommunicationpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.TalbeMex.WhizPSM.actionbar.WhizAnalyticsApp;
import com.TalbeMex.locationtracker.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MeetingStatusActivity extends Activity {

	private static String TAG = "MeetingStatus";
	
	private EditText etComment;
	private Button btnSendStatus;
		
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor editor;
	
	private ToggleButton btnToggle;
	
	private String adUnitId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_status);
		
		adUnitId = this.getResources().getString(R.string.ads_key);
				
		sharedPrefs = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		editor = sharedPrefs.edit();
		
		etComment = (EditText)findViewById(R.id.etMeetingComment);
		
		btnSendStatus = (Button)findViewById(R.id.btnSendStatus);
		// Starts disabled and gray; the watcher below switches it on once the field holds text.
		btnSendStatus.setEnabled(false);
		btnSendStatus.setBackgroundResource(R.color.light_gray);
			
		//Handler for text editor to enable/disable Send Button based on whether some text is entered.
		etComment.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}

			public void afterTextChanged(Editable s) {	
				//Setting Save Button enable/disable
				if(s == null || s.length() == 0)
				{
					btnSendStatus.setEnabled(false);
					btnSendStatus.setBackgroundResource(R.color.light_gray);
					etComment.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
				}
				else{
					btnSendStatus.setEnabled(true);
					btnSendStatus.setBackgroundResource(R.drawable.item_selector_pp);
					etComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}				
			}} );
		
		// Runs after the watcher is attached, so restoring a non-empty comment fires it and
		// enables the button.
		etComment.setText(sharedPrefs.getString("meeting_comment", ""));
		
		btnSendStatus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Storing the currently saved value in Preference
				editor.putString("meeting_comment", etComment.getText().toString().trim());			
				// commit writes synchronously, so the comment is stored before the broadcast below
				// is sent.
				editor.commit();
								
				//Broadcast to initiate sending of the meeting status
				broadcastMessage("com.TalbeMex.LMS_QCP.send_meeting_status");
				
				//Track Text Note initiated sending event.
				Tracker t = ((WhizAnalyticsApp) getApplication()).getTracker(
						WhizAnalyticsApp.TrackerName.APP_TRACKER);
				
				t.setScreenName("Text Note Screen");
				t.send(new HitBuilders.EventBuilder()
			    .setCategory(getString(R.string.category_records))
			    .setAction(getString(R.string.action_text_saved))
			    .build());	
				
				finish();				
			}
		});			
	}
	
	@Override
	public void onBackPressed()
	{
		// The comment is still saved after super.onBackPressed, because the text field can still
		// be read here.
		super.onBackPressed();
		
		//Saving the text whether user has saved it or not.
		String comment = etComment.getText().toString().trim();
	
		
		//Storing the currently saved value in Preference
		editor.putString("meeting_comment", comment);			
		editor.commit();
	}
	

	/**
	 * The string becomes the intent action and no extras are added, so receivers can match on the
	 * action alone.
	 */
	private void broadcastMessage(String msg){
		//Create Broadcaster Object to be invoked from calling Activity.
		Intent intent = new Intent(msg);
		sendBroadcast(intent);
	}

}
