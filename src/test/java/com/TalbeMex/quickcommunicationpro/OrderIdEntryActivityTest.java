package com.TalbeMex.quickcommunicationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalbeMex.locationtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.Account;
import backend.TripPackets;

@RunWith(RobolectricTestRunner.class)
public class OrderIdEntryActivityTest {

	/** A tap as a device delivers it: down and up through the window's decor view, at the view's centre. */
	private static void touch(View view) {
		// getLocationInWindow fills x then y; adding half the width and height gives the view's
		// centre, so the event lands on this view and not on a neighbour.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Dispatching through the root view rather than the view itself lets the window's hit
		// testing and focus handling run as they do on a device.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
					SystemClock.uptimeMillis(), action, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, 0));
	}

	/**
	 * The message of the dialog the activity asked for. Robolectric's showDialog calls only
	 * onCreateDialog(int), while Android calls onCreateDialog(int, Bundle), which this screen
	 * overrides: the dialog is made here the way Android makes it.
	 */
	private static String dialogMessage(OrderIdEntryActivity activity) {
		int id = shadowOf(activity).getLastShownDialogId();
		// A null Bundle is what showDialog(int) passes on Android when no arguments are given.
		Dialog dialog = activity.onCreateDialog(id, null);
		// Preparing before showing puts in place any text the screen sets while preparing, so the
		// message read below is current.
		activity.onPrepareDialog(id, dialog);
		dialog.show();
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	private static String row(ListView list, int position) {
		// The row view is built fresh from the adapter, so the text is what the adapter produces
		// for that position whatever the list has laid out.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	@Test
	public void listsTodaysMeetingsFromServerAndStoresThePickedOne() throws Exception {
		Account account = Trips.account();
		account.meetings.add(new TripPackets.Meeting("R100", "Acme", "10:30", "1 Main St", "Demo", "12.97", "77.59"));
		// The second meeting has every field empty apart from id and name, to check how a row
		// without a time is shown.
		account.meetings.add(new TripPackets.Meeting("R101", "Globex", "", "", "", "", ""));
		OrderIdEntryActivity activity = Robolectric.buildActivity(OrderIdEntryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.id_list);
		// The list gets its adapter only after the fetch result reaches the main looper, so the
		// test waits for it.
		Trips.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// A meeting with a time is shown as "(time) name"; with an empty time only the name is
		// shown, as row 1 checks.
		assertEquals("(10:30) Acme", row(list, 0));
		assertEquals("Globex", row(list, 1));

		shadowOf(list).performItemClick(0);
		View picked = list.getAdapter().getView(0, null, list);
		// A picked row is expected to take the row_marked colour as its plain colour background.
		assertEquals(activity.getResources().getColor(R.color.row_marked),
				((ColorDrawable) picked.getBackground()).getColor());

		activity.findViewById(R.id.btnMoreInfo).performClick();
		// More info is expected to start the description screen for the picked meeting, and that
		// recorded intent is used to build it.
		Intent info = shadowOf(activity).getNextStartedActivity();
		MeetingDescriptionActivity details = Robolectric.buildActivity(MeetingDescriptionActivity.class, info)
				.setup().get();
		assertEquals("Acme", ((TextView) details.findViewById(R.id.nameIdValue)).getText().toString());
		assertEquals("1 Main St", ((TextView) details.findViewById(R.id.addressIdValue)).getText().toString());
		// A touch on the map layout is used, not a click, because the directions are expected to
		// open from touch handling on that layout.
		touch(details.findViewById(R.id.locationMapLayout));
		// The directions query carries the picked meeting's latitude and longitude as the
		// destination.
		assertEquals("http://maps.google.com/maps?f=d&daddr=12.97,77.59",
				shadowOf(details).getNextStartedActivity().getDataString());

		activity.findViewById(R.id.btnOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// OK stores the picked meeting's id, name and time.
		assertEquals("R100", Trips.prefs().getString("order_id", null));
		assertEquals("Acme", Trips.prefs().getString("meeting_name", null));
		assertEquals("10:30", Trips.prefs().getString("meeting_time", null));
	}

	@Test
	public void typedIdIsCheckedAndAnEarlierPickIsForgotten() throws Exception {
		Account account = Trips.account();
		account.meetings.add(new TripPackets.Meeting("R100", "Acme", "10:30", "", "", "", ""));
		// A first screen picks R100 and is finished without OK; the typed id on the second screen
		// must then replace that pick, which the empty meeting_name at the end checks.
		OrderIdEntryActivity first = Robolectric.buildActivity(OrderIdEntryActivity.class).setup().get();
		ListView list = (ListView) first.findViewById(R.id.id_list);
		Trips.await(() -> list.getAdapter() != null);
		shadowOf(list).performItemClick(0);
		first.finish();

		OrderIdEntryActivity activity = Robolectric.buildActivity(OrderIdEntryActivity.class).setup().get();
		Trips.await(() -> ((ListView) activity.findViewById(R.id.id_list)).getAdapter() != null);
		EditText id = (EditText) activity.findViewById(R.id.etMeetingId);
		View ok = activity.findViewById(R.id.btnOk);
		ok.performClick();
		// OK with an empty field shows an error dialog instead of finishing.
		assertEquals("Please Enter ID.", dialogMessage(activity));
		id.setText("A$1");
		ok.performClick();
		// A $ is refused; the capture tests show file names that use $ between the order id and
		// the rest.
		assertEquals("$ symbol is not allowed.", dialogMessage(activity));

		// Trimmed, with each run of spaces turned into one underscore, " Visit  42 b " becomes
		// order_id "Visit_42_b", while manual_id keeps the trimmed text with its double space.
		id.setText(" Visit  42 b ");
		ok.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Visit_42_b", Trips.prefs().getString("order_id", null));
		assertEquals("Visit  42 b", Trips.prefs().getString("manual_id", null));
		assertEquals("", Trips.prefs().getString("meeting_name", null));
	}

	@Test
	public void theIdCanBeTypedBeforeTheListHasCome() {
		// An executor that drops every task keeps the AsyncTask fetch from ever running, so the
		// list never arrives.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		OrderIdEntryActivity activity = Robolectric.buildActivity(OrderIdEntryActivity.class).setup().get();
		EditText id = (EditText) activity.findViewById(R.id.etMeetingId);
		// The field is touched as a user would touch it, so typing and OK are checked to work
		// while the list is still missing.
		touch(id);
		id.setText("R7");
		activity.findViewById(R.id.btnOk).performClick();
		assertEquals("R7", Trips.prefs().getString("order_id", null));
	}

	@Test
	public void offlineUsesTheCachedListOfTheSameDayOnly() {
		// Cached data in the shape the screen is expected to parse: one DATA element per meeting
		// with Id, Name, Time, Address, Desc, Latitude and Longitude.
		String cached = "<DATA><Id>C1</Id><Name>Cached</Name><Time>09:00</Time><Address></Address><Desc></Desc>"
				+ "<Latitude></Latitude><Longitude></Longitude></DATA>";
		Trips.prefs().edit().putString("meeting_data", cached)
				.putLong("meeting_sync_date", System.currentTimeMillis()).commit();
		// With no active network the screen is expected to use the cached list instead of asking
		// the backend.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		OrderIdEntryActivity today = Robolectric.buildActivity(OrderIdEntryActivity.class).setup().get();
		ListView list = (ListView) today.findViewById(R.id.id_list);
		// The cached row is there at once, without waiting, since no fetch is involved.
		assertEquals("(09:00) Cached", row(list, 0));

		// Two days back (2 × 86,400,000 ms) puts the sync date on an earlier day, so the cache
		// must not be used.
		Trips.prefs().edit().putLong("meeting_sync_date", System.currentTimeMillis() - 2 * 86400000L).commit();
		OrderIdEntryActivity later = Robolectric.buildActivity(OrderIdEntryActivity.class).setup().get();
		// The list is then empty, and the empty_list view is shown instead.
		assertEquals(0, ((ListView) later.findViewById(R.id.id_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, later.findViewById(R.id.empty_list).getVisibility());
	}
}
