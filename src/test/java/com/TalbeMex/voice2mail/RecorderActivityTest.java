/*
 * Drives RecorderActivity under Robolectric. It checks that the activity starts recording as soon
 * as it opens, into a file in the QCP folder with a database row, and that its timer stops the
 * recorder at one minute. It also checks that the back key's dialog can cancel, discard or keep a
 * recording, and that a reached daily quota or an unusable folder stops recording before it
 * begins. The helpers open the activity with a "Voice" title, reach the recorder's MediaRecorder
 * by reflection, run the main looper before reading or clicking dialogs, and count database rows
 * of kind "recording".
 */
package com.TalbeMex.voice2mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalbeMex.audiorecorder.WhizAudioRecorder;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailDBAdapter;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.scanpdf2mail.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same preference file the activity keeps its daily file count in; Utility.getFileCount
	 * reads it back from here.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
	/**
	 * The folder recordings go into; the tests count files by listing it.
	 */
	private final File qcp = new File(Environment.getExternalStorageDirectory(), "QCP");

	/**
	 * The "title" extra becomes the start of the file name, and setup() runs the activity through
	 * to resume, so recording has already begun when this returns.
	 */
	private ActivityController<RecorderActivity> open() {
		Intent i = new Intent(app, RecorderActivity.class);
		i.putExtra("title", "Voice");
		return Robolectric.buildActivity(RecorderActivity.class, i).setup();
	}

	/** The MediaRecorder that WhizAudioRecorder holds while it records. */
	private static ShadowMediaRecorder recorder(RecorderActivity a) throws Exception {
		// Reads the private field by reflection, so renaming it in WhizAudioRecorder breaks every
		// test that calls this.
		Field f = WhizAudioRecorder.class.getDeclaredField("recorder");
		f.setAccessible(true);
		return shadowOf((MediaRecorder) f.get(a.whizAudioRecorder));
	}

	private static AlertDialog dialog() {
		// Runs pending main-looper tasks first, so a dialog shown from a posted task exists before
		// the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idles after the click so the button's handler, such as finishing the activity, has run
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(RecorderActivity a) {
		// Calls onKeyDown directly, so only the activity's own back handling runs and no key
		// dispatch happens.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Opens its own adapter and closes both the cursor and the adapter, so counting never leaves
	 * the database open between steps.
	 */
	private int recordingRows() {
		DBAdapter db = new DBAdapter(app);
		db.open();
		Cursor c = db.getFiles("recording");
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void recordsAtOnceIntoQcpWithRowAndStopsAtSixtySeconds() throws Exception {
		RecorderActivity a = open().get();
		// The recorder screen shows none of the mail, FTP or recording buttons.
		assertNull(a.findViewById(R.id.btnMail));
		assertNull(a.findViewById(R.id.btnFTP));
		assertNull(a.findViewById(R.id.btnRecording));

		String[] names = qcp.list();
		assertEquals(1, names.length);
		// The name must be the title, a $, eight digits, a $, six digits and then .mp4.
		assertTrue(names[0], names[0].matches("Voice\\$\\d{8}\\$\\d{6}\\.mp4"));
		ShadowMediaRecorder r = recorder(a);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, r.getAudioSource());
		DBAdapter db = new DBAdapter(app);
		db.open();
		Cursor c = db.getFiles("recording");
		assertTrue(c.moveToFirst());
		// Column 0 of the row holds the folder path and column 1 holds the file name.
		assertEquals(qcp.getAbsolutePath(), c.getString(0));
		assertEquals(names[0], c.getString(1));
		c.close();
		db.close();

		TextView timer = (TextView) a.findViewById(R.id.lblTimer);
		// After 5.5 seconds the timer shows whole seconds, 00:00:05, and recording goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		assertEquals("00:00:05", timer.getText().toString());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
		// Another 70 seconds makes 75.5 in all, but the timer stops at 00:01:00 rather than
		// 00:01:15, and the recorder is released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		assertEquals("00:01:00", timer.getText().toString());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
		assertFalse(a.isRecordingOn);
		back(a); // no exit dialog once stopped
		assertTrue(a.isFinishing());
	}

	@Test
	public void backCancelGoesOnQuitDeletesAndSaveAndQuitKeeps() throws Exception {
		ActivityController<RecorderActivity> c = open();
		back(c.get());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE); // Cancel
		assertFalse(c.get().isFinishing());
		// Cancel leaves the recording running.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(c.get()).getState());

		back(c.get());
		press(dialog(), AlertDialog.BUTTON_NEUTRAL); // Quit
		assertTrue(c.get().isFinishing());
		// Finishes the lifecycle before checking, so anything done on pause, stop or destroy has
		// also run.
		c.pause().stop().destroy();
		// Quit leaves no file and no row, and does not raise the daily count.
		assertEquals(0, qcp.list().length);
		assertEquals(0, recordingRows());
		assertEquals(0, Utility.getFileCount(prefs));

		// A second launch in the same test: Save & Quit keeps one file and one row and counts one
		// file.
		c = open();
		back(c.get());
		press(dialog(), AlertDialog.BUTTON_POSITIVE); // Save & Quit
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals(1, qcp.list().length);
		assertEquals(1, recordingRows());
		assertEquals(1, Utility.getFileCount(prefs));
	}

	@Test
	public void refusesAtFiftyFilesADay() {
		// Marks today as the working date with 50 files already made, so the check at launch
		// refuses.
		prefs.edit().putLong("last_date_working", System.currentTimeMillis()).putInt("file_count", 50).commit();
		RecorderActivity a = open().get();
		assertEquals("Your maximum quota of the day has been reached!", shadowOf(dialog()).getMessage().toString());
		assertFalse(a.isRecordingOn);
		assertEquals(0, recordingRows());
	}

	@Test
	public void recorderThatCannotStartIsReportedAndTakesNoSlot() throws Exception {
		// A plain file where the QCP folder should be: the recording file cannot be made.
		assertTrue(qcp.createNewFile());
		// A recorder that fails to start must add no row and use no slot in the daily count.
		RecorderActivity a = open().get();
		assertEquals("Unable to start Recording!", shadowOf(dialog()).getMessage().toString());
		assertFalse(a.isRecordingOn);
		assertEquals(0, recordingRows());
		assertEquals(0, Utility.getFileCount(prefs));
	}

	@Test
	public void mailScreensAreRegisteredAndThePickerHandsOnToTheSender() {
		PackageManager pm = app.getPackageManager();
		// Each resolve succeeds only if the screen is declared in the manifest.
		assertNotNull(pm.resolveActivity(new Intent(app, ToMailActivity.class), 0));
		assertNotNull(pm.resolveActivity(new Intent(app, MyAdActivity.class), 0));

		MailDBAdapter history = new MailDBAdapter(app);
		history.open();
		history.insertMailList("often@localhost");
		history.close();
		ToMailActivity picker = Robolectric.buildActivity(ToMailActivity.class).setup().get();
		((EditText) picker.findViewById(R.id.etToMail)).setText("boss@localhost");
		// An address picked from the history is added after the typed one.
		shadowOf((ListView) picker.findViewById(R.id.mailListView)).clickFirstItemContainingText("often@localhost");
		picker.onSendPress(null);
		Intent next = shadowOf(picker).getNextStartedActivity();
		assertEquals(MyAdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Email", next.getStringExtra(Utility.SEND_BY));
		MailSettings saved = new MailSettings();
		Utility.getMailSettings(saved, prefs);
		// Recipients are stored with the typed one first and then the picked one, each followed by
		// a semicolon.
		assertEquals("boss@localhost;often@localhost;", saved.recepEmailId);
	}
}
