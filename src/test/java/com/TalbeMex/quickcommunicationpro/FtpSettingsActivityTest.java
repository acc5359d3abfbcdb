/*
 * Pressing OK in FtpSettingsActivity with the server name empty shows an alert asking for the name
 * and leaves the screen open.
 */
package com.TalbeMex.quickcommunicationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FtpSettingsActivityTest {

	@Test
	public void refusesAnEmptyServerName() {
		FtpSettingsActivity activity = Robolectric.setupActivity(FtpSettingsActivity.class);
		activity.onOkPress(null);
		assertEquals("Please enter FTP Server Name.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());
	}
}
