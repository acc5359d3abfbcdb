/*
 * Shared fixtures for the trip tests. They set up an active account on the in-process
 * BackendServer along with the preferences that activation would leave, start QcpService, fire its
 * repeating upload alarm and poll the main looper. account() has to run before service() or any
 * screen, since those are expected to read the preferences it writes.
 */
package com.TalbeMex.quickcommunicationpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.Callable;

import backend.Account;
import backend.BackendServer;

/** What activation leaves for the trip tools: an account on the backend stand-in and the LMS prefs. */
final class Trips {
	static final String EMAIL = "trips@example.com";
	static final long PHONE = 9812345678L;

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF,
				Context.MODE_PRIVATE);
	}

	static Account account() throws Exception {
		// The server is reset before this account is put in, so each test sets up its own account.
		BackendServer server = BackendServer.start();
		server.reset();
		Account account = new Account(EMAIL);
		account.password = "secret";
		account.active = true;
		// The phone registered here has to match the lms_user_phone written below.
		account.phones.add(PHONE);
		server.accounts.put(EMAIL, account);
		// Activation writes the LMS prefs that HomeActivity reads, and the app's own prefs.
		RuntimeEnvironment.getApplication().getSharedPreferences(Utility.LMS_PREFS_WORLD_READABLE,
				Context.MODE_PRIVATE).edit().putBoolean("lms_active_state", true).putString("user_mail_id", EMAIL)
				.putString("lms_user_phone", String.valueOf(PHONE)).commit();
		// The same phone and e-mail also go into the app's own preference file; TripEventsTest
		// removes the phone from this file to hold back a note.
		prefs().edit().putString("lms_user_phone", String.valueOf(PHONE)).putString("user_mail_id", EMAIL).commit();
		return account;
	}

	/** QcpService as the app starts it. */
	static QcpService service() {
		return Robolectric.buildService(QcpService.class).create().get();
	}

	/** Fires the service's upload alarm once. */
	static void fireUploadAlarm(QcpService service) {
		// Only alarms whose repeat interval equals ALARM_INTERVAL_MS are fired, which picks out
		// the upload alarm among any others the service set.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (alarm.interval == QcpService.ALARM_INTERVAL_MS)
				alarms.fireAlarm(alarm);
		// Idling runs what the alarm's delivery posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (work of other threads comes back there). */
	static void await(Callable<Boolean> condition) throws Exception {
		// The loop gives up once i passes 300, after about 301 rounds of 50 ms, roughly 15
		// seconds.
		for (int i = 0; !condition.call(); i++) {
			if (i > 300)
				throw new AssertionError("timed out");
			// The sleep gives worker threads time to post their results, and idle then runs those
			// results on the main looper, where the condition can see them.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
