/*
 * Edits two capture settings stored among the shared mail settings: it loads them into the fields,
 * writes the trimmed values back on OK, and discards changes on Cancel.
 */
package com.TalbeMex.quickcommunicationpro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.TalbeMex.locationtracker.R;

/**
 * Edits the file name prefix and the watermark text of captured photos (photo_filname_prefix,
 * photo_watermark_text). HomeActivity removes its menu item, so nothing opens it in this app.
 */
public class FileSettingsActivity extends Activity {

	private SharedPreferences mySharedPreferences;
	private MailSettings mailSettings;
	private EditText edtPrefix;
	private EditText edtWatermark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_settings);
		setTitle("File Settings");

		mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		mailSettings = new MailSettings();
		// The whole MailSettings is loaded so that setMailSettings writes back the fields this
		// screen does not edit with their current values.
		Utility.getMailSettings(mailSettings, mySharedPreferences);

		edtPrefix = (EditText) findViewById(R.id.txtFilePrefix);
		edtWatermark = (EditText) findViewById(R.id.txtWatermark);
		edtPrefix.setText(mailSettings.filenamePrefix);
		edtWatermark.setText(mailSettings.watermarkText);
	}

	public void onOkPress(View v) {
		// Both values are saved trimmed, and empty values are accepted.
		mailSettings.filenamePrefix = edtPrefix.getText().toString().trim();
		mailSettings.watermarkText = edtWatermark.getText().toString().trim();
		Utility.setMailSettings(mailSettings, mySharedPreferences);
		finish();
	}

	public void onCancelPress(View v) {
		finish();
	}
}
