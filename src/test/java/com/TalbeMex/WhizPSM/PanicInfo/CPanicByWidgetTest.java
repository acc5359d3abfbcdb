/*
 * Launching CPanicByWidget carries out the panic actions stored in preferences: it calls the first
 * call number, texts each SMS number and mails the panic address. The SMS and mail carry a maps
 * link to the last known GPS location, and each step is written to a status label. The first test
 * runs a local GreenMail SMTP server and points the app's mail settings at it. It then waits for
 * the message to arrive and for the status to report the mail sent. The second test checks the
 * messages when panic is off or has no target, and that nothing is called or texted.
 */
package com.TalbeMex.WhizPSM.PanicInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class CPanicByWidgetTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
	}

	private static String status(CPanicByWidget activity) {
		return ((TextView) activity.findViewById(R.id.lblPanicStatus)).getText().toString();
	}

	@Test
	public void callsTextsAndMailsTheStoredTargetsWithTheLocation() throws Exception {
		int port;
		// Binding to port 0 yields a free port. The socket is closed so GreenMail can listen on
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		try {
			// The account matches the mail settings below, so the SMTP login succeeds.
			greenMail.setUser("me@localhost", "me@localhost", "secret");
			MailSettings mail = new MailSettings();
			mail.smtpHostName = "127.0.0.1";
			mail.smtpPortNum = String.valueOf(port);
			mail.selfEmailId = "me@localhost";
			mail.selfEmailPwd = "secret";
			Utility.setMailSettings(mail, prefs());
			prefs().edit().putBoolean("panic_enabled", true)
					.putBoolean("panic_call_enabled", true).putString("panic_phone_number", "111;112")
					.putBoolean("panic_sms_enabled", true).putString("panic_sms_phone_number", "222;333")
					.putBoolean("panic_email_enabled", true).putString("panic_email", "help@localhost").commit();
			// Latitude 12.5 and longitude 77.25 should show up as "q=12.5,77.25" in both the SMS
			// and the mail.
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(12.5);
			here.setLongitude(77.25);
			LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

			CPanicByWidget activity = Robolectric.setupActivity(CPanicByWidget.class);

			Intent call = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			// Only the first call number is dialled; 112 is never called.
			assertEquals("tel:111", call.getDataString());
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			// The last SMS went to 333, the second number. The status confirms 222 was texted
			// before it.
			assertEquals("333", sms.getDestinationAddress());
			assertEquals("Panic alert! I need help. My last known location: https://maps.google.com/maps?q=12.5,77.25",
					sms.getText());
			// The mail is sent off the main thread, so the test waits up to 20 seconds for it to
			// arrive.
			assertTrue(greenMail.waitForIncomingEmail(20000, 1));
			MimeMessage received = greenMail.getReceivedMessages()[0];
			assertEquals("help@localhost", received.getAllRecipients()[0].toString());
			assertEquals("Panic alert", received.getSubject());
			assertTrue(GreenMailUtil.getBody(received).contains("maps.google.com/maps?q=12.5,77.25"));
			long end = System.currentTimeMillis() + 10000;
			// The "sent" line is added after the mail goes out, so the main looper is idled until
			// it appears or 10 seconds pass.
			while (!status(activity).contains("Panic mail sent") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("Calling 111...\nPanic SMS sent to 222.\nPanic SMS sent to 333.\n"
					+ "Sending panic mail to help@localhost...\nPanic mail sent to help@localhost.", status(activity));
		} finally {
			greenMail.stop();
		}
	}

	@Test
	public void panicOffOrNoTargetSaysSoAndSendsNothing() {
		// Clears any earlier SMS so the null check at the end only reflects this test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		prefs().edit().putBoolean("panic_enabled", false).putBoolean("panic_sms_enabled", true)
				.putString("panic_sms_phone_number", "222").commit();
		CPanicByWidget activity = Robolectric.setupActivity(CPanicByWidget.class);
		assertEquals("Panic is not enabled. Please enable it under Settings > Panic Settings.", status(activity));

		// Panic is on, but the only target is an empty SMS list, and call and email were never
		// enabled here.
		prefs().edit().putBoolean("panic_enabled", true).putString("panic_sms_phone_number", "").commit();
		activity = Robolectric.setupActivity(CPanicByWidget.class);
		assertEquals("Please enable at least one option under Panic Setting to help you in emergency.", status(activity));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
