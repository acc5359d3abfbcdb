/*
 * Shows the help screen: on creation it loads the help layout into the window and titles it Help.
 */
package com.TalbeMex.quickcommunicationpro;

import android.app.Activity;
import android.os.Bundle;

import com.TalbeMex.locationtracker.R;

/** The app's help, opened from HomeActivity's menu. */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setTitle("Help");
	}
}
