/*
 * Exercises the drawing pad under Robolectric with real rendering. Strokes are fed as touch events
 * to the ScratchPad inside padHolder, then the view is drawn into a bitmap and sampled pixels show
 * ink, eraser and line thickness. Other tests cover saving a JPEG under QCP on external storage
 * with a DBAdapter row and a file count, and failure paths when the folder cannot be made or no
 * network exists. Further tests cover the daily quota, the ToMailActivity address picker, and a
 * full send through a local GreenMail SMTP server. Tests seed the shared QUICK_MESSAGE_PRO_PREF
 * preferences first, or pause and resume the activity afterwards so it rereads them.
 */
package com.TalbeMex.draw2mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailDBAdapter;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.scanpdf2mail.DBAdapter;
import com.TalbeMex.scratchpad.ScratchPad;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

/**
 * Native graphics mode makes draw() really rasterize, which every pixel assertion here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawPadActivityTest {

	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);

	/**
	 * Runs the activity through setup with title "Hand Note". The controller is returned so tests
	 * can pause and resume after changing settings.
	 */
	private static ActivityController<DrawPadActivity> open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DrawPadActivity.class);
		i.putExtra("title", "Hand Note");
		return Robolectric.buildActivity(DrawPadActivity.class, i).setup();
	}

	/**
	 * Relies on the pad being the first child of padHolder; the cast fails if the layout changes.
	 */
	private static ScratchPad pad(DrawPadActivity a) {
		return (ScratchPad) ((ViewGroup) a.findViewById(R.id.padHolder)).getChildAt(0);
	}

	/** A finger stroke from (x1, y) to (x2, y). */
	private static void stroke(View v, float x1, float x2, float y) {
		// All events share one timestamp. Moves step 10 px from x1 up to x2 inclusive when the
		// step lands on it, so a stroke from 40 to 200 sends 17 moves between the down and the up.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		for (float x = x1; x <= x2; x += 10)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y, 0));
	}

	/**
	 * Draws the view into a new w × h ARGB bitmap; the tests use sizes that cover the area they
	 * sample.
	 */
	private static Bitmap render(View v, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Rows of column x between y1 and y2 that are dark (dark == true) or light. */
	private static int count(Bitmap b, int x, int y1, int y2, boolean dark) {
		// Counts rows whose red channel is below 128 (dark) or not (light), with both ends
		// inclusive: y1 0 to y2 49 examines 50 rows.
		int n = 0;
		for (int y = y1; y <= y2; y++)
			if ((Color.red(b.getPixel(x, y)) < 128) == dark)
				n++;
		return n;
	}

	private static AlertDialog dialog(String message) {
		// Idles the main looper first so a dialog shown through posted work exists before the
		// latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	private static void press(AlertDialog d, int which) {
		// Idles after the click so work posted by the button's handler runs before the caller
		// asserts.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void strokesDrawEraserPaintsWhiteAndClearEmptiesThePad() {
		DrawPadActivity a = open().get();
		ScratchPad sp = pad(a);
		assertFalse(sp.getIsSomeThingDrawn());

		stroke(sp, 40, 200, 100);
		assertTrue(sp.getIsSomeThingDrawn());
		assertEquals(Color.BLACK, render(sp, 300, 300).getPixel(120, 100));

		// The eraser button toggles: the first press switches to the eraser, so redrawing the same
		// line turns (120, 100) white.
		a.findViewById(R.id.btnEraser).performClick();
		stroke(sp, 40, 200, 100);
		assertEquals(Color.WHITE, render(sp, 300, 300).getPixel(120, 100));

		// The second press returns to the pen, shown by a black line at y 200.
		a.findViewById(R.id.btnEraser).performClick();
		stroke(sp, 40, 200, 200);
		assertEquals(Color.BLACK, render(sp, 300, 300).getPixel(120, 200));

		// Clearing happens only after the positive button of the confirmation; afterwards nothing
		// counts as drawn and the ink is gone.
		a.findViewById(R.id.btnClear).performClick();
		press(dialog("Do you want to clear the pad?"), AlertDialog.BUTTON_POSITIVE);
		assertFalse(sp.getIsSomeThingDrawn());
		assertEquals(Color.WHITE, render(sp, 300, 300).getPixel(120, 200));
	}

	@Test
	public void imagePutOnThePadShowsAndTakesLaterStrokes() {
		ScratchPad sp = pad(open().get());
		Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		// The blue image fills the whole 300 × 300 pad. A later stroke paints black over it at y
		// 100, while (120, 200), which the stroke never touches, stays blue.
		sp.drawBitMapOnPad(image);
		stroke(sp, 40, 200, 100);
		Bitmap shown = render(sp, 300, 300);
		assertEquals(Color.BLUE, shown.getPixel(120, 200));
		assertEquals(Color.BLACK, shown.getPixel(120, 100));
	}

	@Test
	public void penAndEraserThicknessesAreStoredPreviewedAndUsed() {
		ActivityController<DrawPadActivity> c = open();
		c.get().findViewById(R.id.btnPencilEraserConfig).performClick();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		// The config screen is built from the intent the pad started, so it receives whatever
		// extras the pad passes.
		ActivityController<PencilEraserConfigActivity> pc = Robolectric.buildActivity(PencilEraserConfigActivity.class, next).setup();
		PencilEraserConfigActivity config = pc.get();
		SeekBar pen = (SeekBar) config.findViewById(R.id.sbPencilThickness);
		SeekBar eraser = (SeekBar) config.findViewById(R.id.sbEraserThickness);
		assertEquals(1, pen.getProgress()); // the stored default 2
		assertEquals(4, eraser.getProgress()); // the stored default 5
		assertEquals(50, config.pencilSP.getMeasuredHeight()); // its 200 x 50 holder

		// Each DPAD_RIGHT press raises progress by one, as the stored 4 and 7 show: pen 1 → 3
		// stored as 4, eraser 4 → 6 stored as 7, so stored = progress + 1.
		KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		for (int i = 0; i < 2; i++) {
			pen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
			eraser.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, right);
		}
		// Previews: a pencil line 4 thick, an eraser point 7 + 5 across.
		assertEquals(4, count(render(config.pencilSP, 200, 50), 100, 0, 49, true));
		// The eraser preview is sampled at column 40 and shows 12 light rows across its 50-row
		// holder.
		assertEquals(12, count(render(config.eraserSP, 200, 50), 40, 0, 49, false));
		// Pausing the config screen is what writes the thicknesses, as the next two assertions
		// check.
		pc.pause();
		assertEquals(4, prefs.getInt("pencil_thickness", 0));
		assertEquals(7, prefs.getInt("eraser_thickness", 0));

		// Pause and resume make the pad reload the new thicknesses. A pen stroke at y 100 then
		// gives 4 dark rows in column 120 between 80 and 120.
		c.pause().resume();
		ScratchPad sp = pad(c.get());
		stroke(sp, 40, 200, 100);
		assertEquals(4, count(render(sp, 300, 300), 120, 80, 120, true));
		// Pen strokes every 2 px from 88 to 112 build a solid dark band. The eraser stroke at 100
		// then leaves exactly 12 light rows in 88..111, matching the preview.
		for (int y = 88; y <= 112; y += 2)
			stroke(sp, 40, 200, y);
		c.get().findViewById(R.id.btnEraser).performClick();
		stroke(sp, 40, 200, 100);
		assertEquals(12, count(render(sp, 300, 300), 120, 88, 111, false));
	}

	@Test
	public void saveWritesJpegUnderQcpWithDrawingRowAndCountsIt() throws Exception {
		DrawPadActivity a = open().get();
		ScratchPad sp = pad(a);
		// Saving an empty pad only shows a toast. The later directory check expects exactly one
		// file, so no file is written here.
		a.findViewById(R.id.btnSave).performClick();
		assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast());

		stroke(sp, 40, 200, 100);
		a.findViewById(R.id.btnSave).performClick();
		assertEquals("Hand note saved.", ShadowToast.getTextOfLatestToast());
		assertFalse(sp.getIsSomeThingDrawn());

		File dir = new File(Environment.getExternalStorageDirectory(), "QCP");
		String[] names = dir.list();
		assertEquals(1, names.length);
		// The name is "Drawing", an eight-digit group and a six-digit group separated by '$',
		// ending in ".jpg". The name is also the assertion message, so a mismatch prints it.
		assertTrue(names[0], names[0].matches("Drawing\\$\\d{8}\\$\\d{6}\\.jpg"));
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(new File(dir, names[0])));
		// The saved image keeps the pad's width. Loose thresholds on the red channel allow for
		// JPEG compression: dark on the stroke and light below it.
		assertEquals(sp.getScratchPadWidth(), saved.getWidth());
		assertTrue(Color.red(saved.getPixel(120, 100)) < 64);
		assertTrue(Color.red(saved.getPixel(120, 200)) > 200);

		DBAdapter db = new DBAdapter(a);
		db.open();
		// The row stored under "drawing" and "FTP" holds the folder path in column 0 and the file
		// name in column 1. Utility's file count in the preferences rises to 1.
		Cursor rows = db.getFiles("drawing", "FTP");
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(dir.getAbsolutePath(), rows.getString(0));
		assertEquals(names[0], rows.getString(1));
		rows.close();
		db.close();
		assertEquals(1, Utility.getFileCount(prefs));
	}

	@Test
	public void failedSaveKeepsTheDrawingOnSaveOfflineMailAndSaveAndQuit() throws Exception {
		// A plain file where the QCP folder should be: the JPEG cannot be written.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "QCP").createNewFile());
		// Mail settings are filled so the mail button gets past the missing-settings check. The
		// null active network then stops it at the no-network dialog, and no SMTP connection is
		// attempted.
		MailSettings settings = new MailSettings();
		Utility.getMailSettings(settings, prefs);
		settings.smtpHostName = "127.0.0.1";
		settings.smtpPortNum = "25";
		settings.selfEmailId = "me@localhost";
		settings.selfEmailPwd = "secret";
		Utility.setMailSettings(settings, prefs);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DrawPadActivity a = open().get();
		ScratchPad sp = pad(a);
		stroke(sp, 40, 200, 100);
		a.findViewById(R.id.btnSave).performClick();
		assertEquals("Unable to save the hand note.", ShadowToast.getTextOfLatestToast());
		// A failed write keeps the drawing on the pad instead of clearing it.
		assertTrue(sp.getIsSomeThingDrawn());

		a.findViewById(R.id.btnMail).performClick();
		press(dialog("No network available."), AlertDialog.BUTTON_POSITIVE);
		assertFalse(a.isFinishing());

		// Back with a drawing asks to quit. Confirming does not finish the activity here and the
		// drawing survives, so a failed save also blocks quitting.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(dialog("Do you want to quit?"), AlertDialog.BUTTON_POSITIVE);
		assertFalse(a.isFinishing());
		assertTrue(sp.getIsSomeThingDrawn());
	}

	@Test
	public void pickerPutsASeparatorBetweenTypedAndTickedAddresses() {
		// Seeds the address history so the picker lists "often@localhost".
		MailDBAdapter history = new MailDBAdapter(RuntimeEnvironment.getApplication());
		history.open();
		history.insertMailList("often@localhost");
		history.close();
		ToMailActivity picker = Robolectric.setupActivity(ToMailActivity.class);
		EditText to = (EditText) picker.findViewById(R.id.etToMail);
		to.setText("boss@localhost");
		shadowOf((ListView) picker.findViewById(R.id.mailListView)).clickFirstItemContainingText("often@localhost");
		// A ticked address is appended after the typed text, with each address followed by ';'.
		assertEquals("boss@localhost;often@localhost;", to.getText().toString());
	}

	@Test
	public void padRefusesOnceTheDaysQuotaOfFiftyIsReached() {
		// Marks today as the working day with 50 files already counted. Opening the pad then shows
		// the quota dialog, and confirming it finishes the activity.
		prefs.edit().putLong("last_date_working", System.currentTimeMillis()).putInt("file_count", 50).commit();
		DrawPadActivity a = open().get();
		press(dialog("Your maximum quota of the day has been reached!"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void mailSendsTheDrawingAsJpegThroughGreenMail() throws Exception {
		ActivityController<DrawPadActivity> c = open();
		c.get().findViewById(R.id.btnMail).performClick();
		// Without mail settings the mail button only asks for an e-mail id.
		press(dialog("Please configure E-mail id."), AlertDialog.BUTTON_POSITIVE);

		int port;
		// Binds port 0 to get a free port from the OS, then closes the socket so GreenMail can
		// bind the same port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser("me@localhost", "me@localhost", "secret");
		greenMail.start();
		try {
			MailSettings settings = new MailSettings();
			Utility.getMailSettings(settings, prefs);
			settings.smtpHostName = "127.0.0.1";
			settings.smtpPortNum = String.valueOf(port);
			settings.selfEmailId = "me@localhost";
			settings.selfEmailPwd = "secret";
			Utility.setMailSettings(settings, prefs);
			// Pause and resume so the pad picks up the new SMTP host, port and credentials.
			c.pause().resume();

			stroke(pad(c.get()), 40, 200, 100);
			c.get().findViewById(R.id.btnMail).performClick();
			Intent toMail = shadowOf(c.get()).getNextStartedActivity();
			assertEquals(ToMailActivity.class.getName(), toMail.getComponent().getClassName());
			ToMailActivity picker = Robolectric.buildActivity(ToMailActivity.class, toMail).setup().get();
			((EditText) picker.findViewById(R.id.etToMail)).setText("boss@localhost");
			// Send moves to MyAdActivity, which performs the transfer once it is set up.
			picker.onSendPress(null);
			Intent send = shadowOf(picker).getNextStartedActivity();
			assertEquals(MyAdActivity.class.getName(), send.getComponent().getClassName());
			ActivityController<MyAdActivity> sc = Robolectric.buildActivity(MyAdActivity.class, send).setup();
			MyAdActivity sending = sc.get();

			// Waits up to 20 s for the message. Body part 1 is the attachment, a ".jpg" whose
			// pixels match the drawn stroke.
			assertTrue(greenMail.waitForIncomingEmail(20000, 1));
			MimeMessage m = greenMail.getReceivedMessages()[0];
			assertEquals("boss@localhost", m.getAllRecipients()[0].toString());
			Part jpeg = ((Multipart) m.getContent()).getBodyPart(1);
			assertTrue(jpeg.getFileName().endsWith(".jpg"));
			Bitmap b = BitmapFactory.decodeStream(jpeg.getInputStream());
			assertTrue(Color.red(b.getPixel(120, 100)) < 64);
			assertTrue(Color.red(b.getPixel(120, 200)) > 200);

			// Completion arrives through the main looper, so the loop sleeps and idles for up to
			// 10 s until the sending screen finishes, then checks the success toast.
			long end = System.currentTimeMillis() + 10000;
			while (!sending.isFinishing() && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("1 file sent successfully.", ShadowToast.getTextOfLatestToast());
			sc.pause().stop().destroy();
		} finally {
			// Always stops the server, even when an assertion above fails.
			greenMail.stop();
		}
	}
}
