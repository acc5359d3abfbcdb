/*
 * Drives the mail settings screen under Robolectric. On creation it must show the preset SMTP host
 * and port. Pressing OK with the e-mail field empty must raise an alert and leave the screen open.
 * Pressing OK after all four fields are filled must finish the screen and leave the typed values
 * in the app's preference file, read back through Utility.getMailSettings.
 */
package com.TalbeMex.quickcommunicationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.TalbeMex.locationtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailSettingsActivityTest {

	@Test
	public void showsPresetRefusesEmptyFieldAndSavesTypedSettings() {
		MailSettingsActivity activity = Robolectric.setupActivity(MailSettingsActivity.class);
		EditText host = (EditText) activity.findViewById(R.id.txtHostName);
		EditText port = (EditText) activity.findViewById(R.id.txtPortNum);
		assertEquals("smtp.gmail.com", host.getText().toString());
		assertEquals("465", port.getText().toString());

		// The self e-mail field is still empty here, so the alert is expected to name the e-mail
		// id even though host and port already hold values.
		activity.onOkPress(null);
		assertEquals("Please enter E-mail Id.",
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		host.setText("127.0.0.1");
		port.setText("3025");
		((EditText) activity.findViewById(R.id.txtSelfEmail)).setText("me@localhost");
		((EditText) activity.findViewById(R.id.txtSelfPwd)).setText("secret");
		activity.onOkPress(null);
		// Finishing is the sign that validation passed; the saved values are checked separately
		// below.
		assertTrue(activity.isFinishing());

		// The values are read back from the preference file the app uses rather than from the
		// activity's fields, so this proves the save reached storage.
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		MailSettings saved = new MailSettings();
		Utility.getMailSettings(saved, prefs);
		assertEquals("127.0.0.1", saved.smtpHostName);
		assertEquals("3025", saved.smtpPortNum);
		assertEquals("me@localhost", saved.selfEmailId);
		assertEquals("secret", saved.selfEmailPwd);
	}
}
