/*
 * Drives the QCP list fragment hosted in FragmentHostActivity under Robolectric, using the
 * QUICK_MESSAGE_PRO_PREF preferences the fragment shares with the test. Setup must start
 * QcpService. While no trip runs and no route id is stored, a tool tap detours to
 * OrderIdEntryActivity. After the id is stored and the OK result is delivered, each row opens its
 * own tool. The trip switch is then toggled twice, which sets and clears "meeting_started", posts
 * and removes one notification and sends two broadcasts. Because stopping clears the route id, the
 * following start asks for an id again.
 */
package com.TalbeMex.WhizPSM.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.PanicInfo.CPanicByWidget;
import com.TalbeMex.draw2mail.DrawPadActivity;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.OrderIdEntryActivity;
import com.TalbeMex.quickcommunicationpro.QcpService;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.scanpdf2mail.WhizCaptureActivity;
import com.TalbeMex.voice2mail.RecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QCPFragmentTest {

	/**
	 * Pops the next activity the host started and fails unless its component is the expected
	 * class. The intent is returned so callers can check its extras. If nothing was started, the
	 * intent is null and this throws a NullPointerException rather than failing an assertion.
	 */
	private static Intent next(Activity host, Class<?> expected) {
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void listOpensTheToolsAndTheSwitchStartsAndStopsTheTrip() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
		// The service that records the switch's trip events runs.
		assertEquals(QcpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ListView list = (ListView) host.findViewById(R.id.qcp_layout);
		// Row 1 is "Hand Note", the same position that maps to DrawPadActivity in the tool loop
		// below.
		assertEquals("Hand Note", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText());

		// No trip and no route id yet: a tool asks for the id first.
		shadowOf(list).performItemClick(1);
		Intent entry = next(host, OrderIdEntryActivity.class);
		// The route id shown after the OK result is the committed "order_id" value, so it has to
		// be written before receiveResult runs.
		prefs.edit().putString("order_id", "R7").commit();
		shadowOf(host).receiveResult(entry, Activity.RESULT_OK, null);
		assertEquals("R7", ((TextView) host.findViewById(R.id.txtViewRouteId)).getText().toString());

		// Positions 0 to 3 map to these classes in order, and the loop checks each started intent
		// against its index, so a reordered or inserted row shifts every expectation.
		Class<?>[] tools = { WhizCaptureActivity.class, DrawPadActivity.class, RecorderActivity.class, CPanicByWidget.class };
		Intent[] opened = new Intent[tools.length];
		for (int i = 0; i < tools.length; i++) {
			shadowOf(list).performItemClick(i);
			opened[i] = next(host, tools[i]);
		}
		assertEquals("jpeg", opened[0].getStringExtra("docType"));
		assertEquals("Hand Note", opened[1].getStringExtra("title"));
		assertEquals("Voice", opened[2].getStringExtra("title"));

		Switch trip = (Switch) host.findViewById(R.id.switch1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// First click starts the trip: the flag becomes true and one notification is posted. The
		// second click reverses both.
		trip.performClick();
		assertTrue(prefs.getBoolean("meeting_started", false));
		assertEquals(1, shadowOf(notifications).size());
		trip.performClick();
		assertFalse(prefs.getBoolean("meeting_started", true));
		assertEquals(0, shadowOf(notifications).size());
		// Start and stop together send two broadcasts, and the later one is
		// ACTION_REFRESH_PROVIDERS.
		assertEquals(2, shadowOf(app).getBroadcastIntents().size());
		assertEquals(QcpService.ACTION_REFRESH_PROVIDERS, shadowOf(app).getBroadcastIntents().get(1).getAction());
		// The next trip asks for a new route id.
		assertEquals("", ((TextView) host.findViewById(R.id.txtViewRouteId)).getText().toString());
		// With the route id field now empty, starting again opens OrderIdEntryActivity instead of
		// starting directly.
		trip.performClick();
		next(host, OrderIdEntryActivity.class);
	}
}
