package com.TalbeMex.quickcommunicationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.scanpdf2mail.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import backend.Account;

@RunWith(RobolectricTestRunner.class)
public class TripEventsTest {

	/**
	 * Counts the event table when events is true and the note table otherwise; the cursor and
	 * database are closed on every call so the next open sees current data.
	 */
	private static int rows(boolean events) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = events ? db.getMeetingEvents() : db.getMeetingStatus();
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	@Test
	public void startAndStopAreStoredWithTheirLocationUploadedAndDeleted() throws Exception {
		Account account = Trips.account();
		// The order_id set before the service starts names the meeting the events belong to.
		Trips.prefs().edit().putString("order_id", "R100").commit();
		QcpService service = Trips.service();
		View startStop = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.ibtnStartStop);

		// The first long press starts the meeting; idling runs the work it posted to the main
		// looper.
		startStop.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.97);
		here.setLongitude(77.59);
		here.setTime(System.currentTimeMillis());
		// A fresh GPS fix at 12.97, 77.59 is fed to the service's location manager.
		shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Twenty-one simulated seconds let any timed wait on the main looper run out; the
		// service's own handler looper is idled next, since its work runs there and not on the
		// main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		shadowOf(service.mHandler.getLooper()).idle();
		// The second long press stops the meeting, which gives the two event rows asserted below.
		startStop.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(true));

		// The alarm posts both events: start as type 1 and stop as type 0, each with the fix's
		// coordinates, after which the local rows must be gone.
		Trips.fireUploadAlarm(service);
		assertEquals(2, account.meetingEvents.size());
		Account.MeetingEvent start = account.meetingEvents.get(0);
		assertEquals("R100", start.meetingId);
		assertEquals(1, start.type);
		assertEquals(12.97, start.latitude, 1e-9);
		assertEquals(77.59, account.meetingEvents.get(1).longitude, 1e-9);
		assertEquals(0, account.meetingEvents.get(1).type);
		assertEquals(0, rows(true));

		// The backend's report page, queried with the account's credentials and phone, must list
		// the meeting id and both kinds of event.
		URL report = new URL("http://localhost/ShareVenueReport.aspx?username=" + Trips.EMAIL
				+ "&password=secret&userphone=" + Trips.PHONE);
		try (InputStream in = report.openStream()) {
			// The \A delimiter makes next() return the whole stream as one token.
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(page, page.contains("R100") && page.contains("Start") && page.contains("Stop"));
		}
	}

	@Test
	public void anOldCachedFixDoesNotSettleTheStart() throws Exception {
		Trips.account();
		QcpService service = Trips.service();
		Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.ibtnStartStop).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		Location old = new Location(LocationManager.GPS_PROVIDER);
		// A fix five minutes old (5 × 60 × 1000 ms) must not count, so after the same 21-second
		// wait no start event of type 1 is stored.
		old.setTime(System.currentTimeMillis() - 5 * 60 * 1000);
		shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(old);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		shadowOf(service.mHandler.getLooper()).idle();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		Cursor settled = db.getMeetingEvents(1);
		assertEquals(0, settled.getCount());
		settled.close();
		db.close();
	}

	@Test
	public void aNoteIsSavedAndPostedWithTheNextUpload() throws Exception {
		Account account = Trips.account();
		Trips.prefs().edit().putString("order_id", "R100").commit();
		QcpService service = Trips.service();
		MeetingStatusActivity note = Robolectric.buildActivity(MeetingStatusActivity.class).setup().get();
		((EditText) note.findViewById(R.id.etMeetingComment)).setText("Met the buy\u00e9r ");
		note.findViewById(R.id.btnSendStatus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Note saved.", ShadowToast.getTextOfLatestToast());
		// The note is stored locally first, as one row in the note table.
		assertEquals(1, rows(false));

		Trips.fireUploadAlarm(service);
		assertEquals(1, account.notes.size());
		assertEquals("Met the buy\u00e9r", account.notes.get(0).comment);
		assertEquals("R100", account.notes.get(0).meetingId);
		assertEquals(0, rows(false));
	}

	@Test
	public void aNoteWaitsWhileNoPhoneIsStored() throws Exception {
		Trips.account();
		// Without a stored phone the note cannot be posted, so its row must still be there after
		// the alarm.
		Trips.prefs().edit().remove("lms_user_phone").commit();
		QcpService service = Trips.service();
		MeetingStatusActivity note = Robolectric.buildActivity(MeetingStatusActivity.class).setup().get();
		((EditText) note.findViewById(R.id.etMeetingComment)).setText("Met");
		note.findViewById(R.id.btnSendStatus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Trips.fireUploadAlarm(service);
		assertEquals(1, rows(false));
	}
}
