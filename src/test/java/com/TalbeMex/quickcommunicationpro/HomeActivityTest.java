/*
 * Tests HomeActivity for an active account, an active account with no phone, and an inactive one.
 * When active with no trip, setup opens OrderIdEntryActivity and starts QcpService. Each of the
 * six grid rows then opens its tool with the expected extras, and the options menu opens the mail
 * settings, FTP settings and help screens. Long-clicking start/stop toggles "meeting_started",
 * posts and removes the notification, and sends two broadcasts. An inactive account gets a toast,
 * a grid that starts nothing and a disabled start/stop button.
 */
package com.TalbeMex.quickcommunicationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.TalbeMex.draw2mail.DrawPadActivity;
import com.TalbeMex.file2ftp.FileFtpHome;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.scanpdf2mail.WhizCaptureActivity;
import com.TalbeMex.voice2mail.RecorderActivity;
import com.TalbeMex.writetomail.WriteAndMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Pops the next started activity, fails unless it is the expected class, and returns the
	 * intent so extras can be checked.
	 */
	private static Intent next(HomeActivity home, Class<?> expected) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void opensEachToolTheMenuScreensAndStartsAndStopsATrip() throws Exception {
		Trips.account();
		Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Active and no trip running: the meeting id is asked for first, and the upload service runs.
		next(home, OrderIdEntryActivity.class);
		assertEquals(QcpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		GridView grid = (GridView) home.findViewById(R.id.gridOfApp);
		assertEquals("Scan to JPEG", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtName)).getText());
		// Rows 0 and 1 both open WhizCaptureActivity and differ only by docType, "jpeg" or "pdf".
		Class<?>[] tools = { WhizCaptureActivity.class, WhizCaptureActivity.class, DrawPadActivity.class,
				RecorderActivity.class, WriteAndMail.class, FileFtpHome.class };
		assertEquals(tools.length, grid.getAdapter().getCount());
		Intent[] opened = new Intent[tools.length];
		for (int i = 0; i < tools.length; i++) {
			shadowOf(grid).performItemClick(i);
			opened[i] = next(home, tools[i]);
		}
		assertEquals("jpeg", opened[0].getStringExtra("docType"));
		assertEquals("pdf", opened[1].getStringExtra("docType"));
		assertEquals("Draw", opened[2].getStringExtra("title"));
		assertEquals("Voice", opened[3].getStringExtra("title"));

		// A PopupMenu supplies a real Menu to inflate into. The menu has no file-settings item.
		Menu menu = new PopupMenu(home, grid).getMenu();
		home.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.menu_file_settings));
		home.onOptionsItemSelected(menu.findItem(R.id.menu_mail_settings));
		next(home, MailSettingsActivity.class);
		home.onOptionsItemSelected(menu.findItem(R.id.menu_ftp_settings));
		next(home, FtpSettingsActivity.class);
		home.onOptionsItemSelected(menu.findItem(R.id.menu_help));
		// Building HelpActivity from the started intent runs its lifecycle, so the test fails if
		// help cannot start.
		Robolectric.buildActivity(HelpActivity.class, next(home, HelpActivity.class)).setup();

		View startStop = home.findViewById(R.id.ibtnStartStop);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The trip toggles on a long click, not a plain click.
		startStop.performLongClick();
		assertTrue(Trips.prefs().getBoolean("meeting_started", false));
		assertEquals(1, shadowOf(notifications).size());
		startStop.performLongClick();
		assertFalse(Trips.prefs().getBoolean("meeting_started", true));
		assertEquals(0, shadowOf(notifications).size());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(2, sent.size());
		assertEquals(QcpService.ACTION_REFRESH_PROVIDERS, sent.get(1).getAction());
	}

	@Test
	public void anActiveAccountWithoutAPhoneStillOpensTheMeetingList() throws Exception {
		// Active state with an empty phone still enables start/stop.
		RuntimeEnvironment.getApplication().getSharedPreferences(Utility.LMS_PREFS_WORLD_READABLE, Context.MODE_PRIVATE)
				.edit().putBoolean("lms_active_state", true).putString("lms_user_phone", "").commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.findViewById(R.id.ibtnStartStop).isEnabled());
		OrderIdEntryActivity ids = Robolectric.buildActivity(OrderIdEntryActivity.class,
				next(home, OrderIdEntryActivity.class)).setup().get();
		ListView list = (ListView) ids.findViewById(R.id.id_list);
		// The list's adapter is set later, so the test waits for it before expecting zero
		// meetings.
		Trips.await(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void anInactiveAccountGetsNoTools() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The inactive toast appears only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.getString(R.string.lms_inactive_msg), ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) home.findViewById(R.id.gridOfApp);
		// Row 2 opens DrawPadActivity for an active account; here the tap starts nothing.
		shadowOf(grid).performItemClick(2);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(home.findViewById(R.id.ibtnStartStop).isEnabled());
	}
}
