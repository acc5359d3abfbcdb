package com.TalbeMex.quickcommunicationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.TalbeMex.locationtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FtpSettingsActivityTest {

	@Test
	public void refusesAnEmptyServerAndSavesTypedSettingsWhereUploadsReadThem() {
		FtpSettingsActivity activity = Robolectric.setupActivity(FtpSettingsActivity.class);
		activity.onOkPress(null);
		assertEquals("Please enter FTP Server Name.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((EditText) activity.findViewById(R.id.txtFtpServer)).setText(" 127.0.0.1 ");
		((EditText) activity.findViewById(R.id.txtFtpFolder)).setText("up");
		((EditText) activity.findViewById(R.id.txtFtpUser)).setText("ftpuser");
		((EditText) activity.findViewById(R.id.txtFtpPwd)).setText("ftppass");
		activity.onOkPress(null);
		assertTrue(activity.isFinishing());

		MailSettings saved = new MailSettings();
		Utility.getMailSettings(saved, Trips.prefs());
		assertEquals("127.0.0.1", saved.ftpServerName);
		assertEquals("up", saved.ftpFolderName);
		assertEquals("ftpuser", saved.ftpUserId);
		assertEquals("ftppass", saved.ftpUserPwd);
	}
}
