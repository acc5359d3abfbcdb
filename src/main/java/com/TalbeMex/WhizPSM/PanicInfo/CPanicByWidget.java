/*
 * Sends the panic alert in a single pass of onCreate. It reads the settings through
 * CPanicInfo.fromPreferences and decides which targets are usable. It then places the call, sends
 * the texts and starts the mail, each adding a line to lblStatus through showStatus. The mail goes
 * out on a background thread, which posts its result back to the UI thread as one more status
 * line.
 */
package com.TalbeMex.WhizPSM.PanicInfo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.voice2mail.Mail;

/**
 * The panic screen (MainActivity's panic button, the QCP list): sends the alert to the targets of
 * the panic settings, in their order: a call to the first call number, a text to each SMS number
 * and a mail, through the app's mail settings, to the panic email; texts and mail carry the last
 * known location. With panic off or no target set it only says so.
 */
public class CPanicByWidget extends Activity {

	private static final String TAG = "CPanicByWidget";
	private TextView lblStatus;
	private CPanicInfo aPanicInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panic_by_widget);
		lblStatus = (TextView) findViewById(R.id.lblPanicStatus);

		SharedPreferences prefs = getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
		aPanicInfo = CPanicInfo.fromPreferences(prefs);

		// A target counts only when its switch is on and its text is not blank; an enabled target
		// with an empty number is treated as off.
		boolean call = aPanicInfo.enablePanicCall && aPanicInfo.callPhoneNumber.trim().length() > 0;
		boolean sms = aPanicInfo.enablePanicSMS && aPanicInfo.smsPhoneNumber.trim().length() > 0;
		boolean email = aPanicInfo.enablePanicEmail && aPanicInfo.email.trim().length() > 0;

		// The panic switch is checked before the targets, so with panic off the user sees only
		// that message.
		if (!aPanicInfo.enablePanic) {
			showStatus("Panic is not enabled. Please enable it under Settings > Panic Settings.");
			return;
		}
		if (!call && !sms && !email) {
			showStatus("Please enable at least one option under Panic Setting to help you in emergency.");
			return;
		}

		// The location is looked up once and shared by the texts and the mail.
		String message = "Panic alert! I need help. " + getLocationText();
		if (call)
			placeCall(aPanicInfo.callPhoneNumber.split(";")[0].trim());
		if (sms)
			for (String number : aPanicInfo.smsPhoneNumber.split(";"))
				if (number.trim().length() > 0) {
					SmsManager.getDefault().sendTextMessage(number.trim(), null, message, null, null);
					showStatus("Panic SMS sent to " + number.trim() + ".");
				}
		if (email)
			sendMail(prefs, message);
	}

	private void showStatus(String text) {
		// Appends rather than replaces, so every step's outcome stays on screen in order.
		CharSequence shown = lblStatus.getText();
		lblStatus.setText(shown.length() == 0 ? text : shown + "\n" + text);
	}

	/** The last known position (GPS first, then network) as a map link. */
	private String getLocationText() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Either provider may have no fix and return null; the network fix is used only when GPS
		// has none.
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null)
			return "My location is not known.";
		return "My last known location: https://maps.google.com/maps?q=" + location.getLatitude() + ","
				+ location.getLongitude();
	}

	private void placeCall(String number) {
		try {
			// ACTION_CALL dials without the dialer's confirmation. A device with no activity for
			// it shows a status line instead of crashing.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
			showStatus("Calling " + number + "...");
		} catch (ActivityNotFoundException e) {
			showStatus("Unable to call " + number + " from this device.");
		}
	}

	private void sendMail(SharedPreferences prefs, final String message) {
		final MailSettings mailSettings = new MailSettings();
		Utility.getMailSettings(mailSettings, prefs);
		final String to = aPanicInfo.email.trim();
		// Everything the thread needs is read here on the UI thread and held in final locals, as
		// the anonymous classes require.
		final long phone = CUtility.GetLongPreference("phone_number", prefs);
		showStatus("Sending panic mail to " + to + "...");
		// Sending mail is network work, which Android does not allow on the main thread.
		new Thread(new Runnable() {
			public void run() {
				boolean sent = false;
				try {
					Mail mail = new Mail(mailSettings.selfEmailId, mailSettings.selfEmailPwd);
					mail.setHost(mailSettings.smtpHostName);
					mail.setPort(mailSettings.smtpPortNum);
					mail.setFrom(mailSettings.selfEmailId);
					mail.setTo(new String[] { to });
					mail.setSubject("Panic alert");
					// The phone number is appended only when one is stored; a missing phone_number
					// reads as 0.
					mail.setBody(message + (phone != 0 ? "\nPhone: " + phone : ""));
					sent = mail.send();
				} catch (Exception e) {
					Log.e(TAG, "Panic mail not sent", e);
				}
				final String result = sent ? "Panic mail sent to " + to + "."
						: "Panic mail to " + to + " could not be sent. Please check the mail settings.";
				// lblStatus may only be touched on the UI thread, so the result is posted back
				// there.
				runOnUiThread(new Runnable() {
					public void run() {
						showStatus(result);
					}
				});
			}
		}).start();
	}
}
