/*
 * Tests the scan capture screen and the send paths that follow it. startCapture opens
 * WhizCaptureActivity with a doc type and raises its fake camera surface, capture taps the capture
 * button, and rows() reads saved file paths from DBAdapter. A send goes from the capture screen to
 * ToMailActivity and then to MyAdActivity, each built from the intent the previous screen
 * recorded. The receivers are a GreenMail SMTP server set up by startMail or an FTP server from
 * Screens. The cases cover file naming, the daily quota, send guards, PDF conversion, cleanup
 * after a sent mail, files kept after a failure, and camera failures.
 */
package com.TalbeMex.scanpdf2mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailDBAdapter;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.writetomail.Screens;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanToMailTest {

	/**
	 * Set only by startMail in the tests that send mail and null in the others, which is why
	 * stopMail checks it.
	 */
	private GreenMail greenMail;

	@After
	public void stopMail() {
		if (greenMail != null)
			greenMail.stop();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF,
				Context.MODE_PRIVATE);
	}

	/** The capture screen as MainActivity, QCPFragment and HomeActivity start it, with its camera surface up. */
	private static WhizCaptureActivity startCapture(String docType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhizCaptureActivity.class);
		intent.putExtra("docType", docType);
		WhizCaptureActivity activity = Robolectric.buildActivity(WhizCaptureActivity.class, intent).setup().get();
		// Robolectric's fake surface holder never reports a surface by itself, so each registered
		// callback is told that one was created, which lets the camera preview start.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow
				.extract(activity.preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		return activity;
	}

	private static void capture(WhizCaptureActivity activity) {
		activity.findViewById(R.id.btnCapture).performClick();
	}

	private static List<String> rows(String type) {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		Cursor c = db.getAllImagesName(type);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext())
			names.add(c.getString(0) + "/" + c.getString(1));
		c.close();
		db.close();
		return names;
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The text is read from the dialog's message view, so the test sees it as displayed; the
		// dialog must also be showing.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * storedPassword is what the app will log in with and serverPassword is what GreenMail
	 * accepts, so different values make the login fail.
	 */
	private void startMail(String storedPassword, String serverPassword) {
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		greenMail.setUser("me@localhost", "me@localhost", serverPassword);
		MailSettings settings = new MailSettings();
		Utility.getMailSettings(settings, prefs());
		settings.smtpHostName = "127.0.0.1";
		settings.smtpPortNum = String.valueOf(greenMail.getSmtp().getPort());
		settings.selfEmailId = "me@localhost";
		settings.selfEmailPwd = storedPassword;
		Utility.setMailSettings(settings, prefs());
	}

	/** Starts the next screen with the intent the previous one started. */
	private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> cls) {
		// Fails if the previous screen started a different screen, which pins each step of the
		// send path.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static void waitFor(MyAdActivity sending) throws InterruptedException {
		// Waits up to 300 rounds of 50 ms, about 15 seconds, for the sending screen to finish; a
		// hidden progress bar means the send ended in an error message, so the wait stops early.
		for (int i = 0; i < 300 && !sending.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (sending.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE)
				return; // a failure was shown
		}
	}

	private static byte[] read(Part part) throws Exception {
		InputStream in = part.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void capturesJpegAndPdfScansIntoQcpFolderWithARowEach() {
		SharedPreferences.Editor edit = prefs().edit();
		// Order id 77 becomes the first part of every file name, as the patterns below check.
		edit.putString("order_id", "77").commit();
		File dir = new File(Environment.getExternalStorageDirectory(), "QCP");

		WhizCaptureActivity jpeg = startCapture("jpeg");
		assertEquals("Scan to JPEG", jpeg.getTitle().toString());
		capture(jpeg);
		assertEquals("Image saved.", ShadowToast.getTextOfLatestToast());
		List<String> jpegRows = rows("Jpeg");
		assertEquals(1, jpegRows.size());
		File shot = new File(jpegRows.get(0));
		assertEquals(dir.getAbsolutePath(), shot.getParent());
		assertTrue(shot.exists());
		// A name is the order id, the scan kind, an 8-digit date and a 6-digit time joined by $,
		// with a .jpg ending.
		assertTrue(shot.getName(), shot.getName().matches("77\\$ScanJpeg\\$\\d{8}\\$\\d{6}\\.jpg"));
		// The button must be enabled again after saving so a second capture can follow.
		assertTrue(jpeg.findViewById(R.id.btnCapture).isEnabled());

		WhizCaptureActivity pdf = startCapture("pdf");
		assertEquals("Scan to PDF", pdf.getTitle().toString());
		capture(pdf);
		List<String> pdfRows = rows("Pdf");
		assertEquals(1, pdfRows.size());
		assertTrue(new File(pdfRows.get(0)).exists());
		// A PDF scan is still stored as a .jpg in the QCP folder; the PDF is made when it is sent.
		assertTrue(pdfRows.get(0), pdfRows.get(0).matches(".*/QCP/77\\$ScanPdf\\$\\d{8}\\$\\d{6}\\.jpg"));
		MailSettings saved = new MailSettings();
		Utility.getMailSettings(saved, prefs());
		// Capturing a PDF scan also records Pdf as the file type in the mail settings.
		assertEquals("Pdf", saved.fileType);
		// The day's file count covers both captures.
		assertEquals(2, Utility.getFileCount(prefs()));
	}

	@Test
	public void dailyQuotaOfFiftyStopsTheCaptureScreen() {
		// A working date of today with a count of 50 puts the day's quota at its limit, so the
		// quota dialog appears as soon as the screen opens.
		prefs().edit().putLong("last_date_working", System.currentTimeMillis()).putInt("file_count", 50).commit();
		WhizCaptureActivity activity = startCapture("jpeg");
		assertEquals("Your maximum quota of the day has been reached!", dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sendGuardsReportNoFileAndMissingSettings() {
		// An empty self e-mail makes the settings check fail once a file exists.
		prefs().edit().putString("self_email_id", "").commit();
		WhizCaptureActivity activity = startCapture("jpeg");
		activity.findViewById(R.id.btnEmail).performClick();
		// With nothing captured, the no-file check is reached first.
		assertEquals("No file to send.", dialogText());

		capture(activity);
		// A new screen: Robolectric prepares a dialog only when it first builds it.
		WhizCaptureActivity again = startCapture("jpeg");
		again.findViewById(R.id.btnEmail).performClick();
		assertEquals("Please configure self email Id.", dialogText());
		assertFalse(again.isFinishing());
	}

	@Test
	public void sendsPendingScansAsOnePagePdfsAndClearsThem() throws Exception {
		startMail("secret", "secret");
		WhizCaptureActivity activity = startCapture("pdf");
		capture(activity);
		Thread.sleep(1100); // the file name carries the time to the second
		capture(activity);
		List<String> shots = rows("Pdf");
		assertEquals(2, shots.size());

		activity.findViewById(R.id.btnEmail).performClick();
		// The e-mail button finishes the capture screen and starts the address screen.
		assertTrue(activity.isFinishing());
		ToMailActivity toMail = follow(activity, ToMailActivity.class);
		((EditText) toMail.findViewById(R.id.etToMail)).setText("boss@localhost; chief@localhost");
		toMail.onSendPress(null);
		MyAdActivity sending = follow(toMail, MyAdActivity.class);
		waitFor(sending);

		assertTrue(sending.isFinishing());
		assertEquals("2 files sent successfully.", ShadowToast.getTextOfLatestToast());
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(2, received.length); // one copy per recipient
		MimeMessage mail = received[0];
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mail_title), mail.getSubject());
		Multipart parts = (Multipart) mail.getContent();
		// Part 0 is the body and parts 1 and 2 are the two scans, each converted to a one-page A4
		// PDF named like its source but ending in .pdf.
		assertEquals(3, parts.getCount());
		for (int i = 1; i < 3; i++) {
			String expected = new File(shots.get(i - 1)).getName().replace(".jpg", ".pdf");
			assertEquals(expected, parts.getBodyPart(i).getFileName());
			PdfReader pdf = new PdfReader(read(parts.getBodyPart(i)));
			assertEquals(1, pdf.getNumberOfPages());
			// Half a point of tolerance covers rounding of the page size.
			assertEquals(PageSize.A4.getWidth(), pdf.getPageSize(1).getWidth(), 0.5f);
			assertEquals(PageSize.A4.getHeight(), pdf.getPageSize(1).getHeight(), 0.5f);
		}
		// A successful send deletes both the source JPEG and the PDF made from it, as well as the
		// database rows.
		for (String shot : shots) {
			assertFalse(new File(shot).exists());
			assertFalse(new File(shot.replace(".jpg", ".pdf")).exists());
		}
		assertEquals(0, rows("Pdf").size());

		MailDBAdapter history = new MailDBAdapter(RuntimeEnvironment.getApplication());
		history.open();
		Cursor c = history.getSortedMailList();
		List<String> known = new ArrayList<String>();
		while (c.moveToNext())
			known.add(c.getString(c.getColumnIndex("e_mail")));
		c.close();
		history.close();
		assertTrue(known.toString(), known.contains("boss@localhost") && known.contains("chief@localhost"));
	}

	@Test
	public void refusedMailLoginKeepsTheScans() throws Exception {
		// The stored password differs from the server's, so the SMTP login is refused.
		startMail("secret", "other");
		WhizCaptureActivity activity = startCapture("jpeg");
		capture(activity);
		MyAdActivity sending = mailTo(activity, R.id.btnEmail);

		assertEquals("File not sent! Please check your Mail Settings or try to login to your e-mail account!",
				((TextView) sending.findViewById(R.id.txtMsg)).getText().toString());
		// After a failure the sending screen stays open with its message, nothing is delivered,
		// and the scan and its row are kept.
		assertFalse(sending.isFinishing());
		assertEquals(0, greenMail.getReceivedMessages().length);
		List<String> shots = rows("Jpeg");
		assertEquals(1, shots.size());
		assertTrue(new File(shots.get(0)).exists());
	}

	@Test
	public void reviewListsDeletesAndSendsOnePhoto() throws Exception {
		startMail("secret", "secret");
		WhizCaptureActivity capture = startCapture("jpeg");
		capture(capture);
		Thread.sleep(1100);
		capture(capture);
		List<String> shots = rows("Jpeg");
		assertEquals(2, shots.size());

		// The review button is hidden; the screen opens as its click would open it.
		assertEquals(android.view.View.GONE, capture.findViewById(R.id.btnReview).getVisibility());
		// Set to -1 before the review screen opens; the test then expects the first photo to be
		// selected.
		Utility.previewImageIndex = -1;
		PreviewPhoto review = Robolectric
				.buildActivity(PreviewPhoto.class, new Intent(capture, PreviewPhoto.class)).setup().get();
		// Idling lets the gallery's loading work posted to the main looper finish.
		shadowOf(Looper.getMainLooper()).idle();
		Gallery gallery = (Gallery) review.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(0, review.selectedImageIndex);

		// Delete removes the selected first photo, its row and one from the day's file count.
		review.findViewById(R.id.btnDelete).performClick();
		assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, gallery.getAdapter().getCount());
		assertFalse(new File(shots.get(0)).exists());
		assertEquals(1, rows("Jpeg").size());
		assertEquals(1, Utility.getFileCount(prefs()));

		// The review screen's send button leads through the same address and sending screens.
		mailTo(review, R.id.btnPreviewSend);

		assertEquals("1 file sent successfully.", ShadowToast.getTextOfLatestToast());
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		Multipart parts = (Multipart) received[0].getContent();
		assertEquals(2, parts.getCount());
		// Only the remaining second photo is attached, still as a JPEG, because this was a Jpeg
		// scan.
		assertEquals(new File(shots.get(1)).getName(), parts.getBodyPart(1).getFileName());
		assertFalse(new File(shots.get(1)).exists());
		assertEquals(0, rows("Jpeg").size());
	}

	/** Sends the pending scans by mail to boss@localhost from the given screen's send button. */
	private static MyAdActivity mailTo(android.app.Activity activity, int sendButton) throws Exception {
		activity.findViewById(sendButton).performClick();
		ToMailActivity toMail = follow(activity, ToMailActivity.class);
		((EditText) toMail.findViewById(R.id.etToMail)).setText("boss@localhost");
		toMail.onSendPress(null);
		MyAdActivity sending = follow(toMail, MyAdActivity.class);
		waitFor(sending);
		return sending;
	}

	@Test
	public void combinedAttachModeSendsPdfScansOneByOne() throws Exception {
		startMail("secret", "secret");
		// In this attach mode both PDF scans are still expected in the first received message: a
		// body plus two attachments.
		prefs().edit().putString(Utility.PHOTO_ATTACH_FIELD, Utility.PHOTO_ATTACH_MULTIPLE).commit();
		WhizCaptureActivity activity = startCapture("pdf");
		capture(activity);
		Thread.sleep(1100);
		capture(activity);
		mailTo(activity, R.id.btnEmail);
		assertEquals("2 files sent successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((Multipart) greenMail.getReceivedMessages()[0].getContent()).getCount());
	}

	@Test
	public void pdfSendWithNothingPendingStopsWithNotSent() throws Exception {
		startCapture("pdf");
		// As when the upload service sent the scans while the sending screen was on its way.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAdActivity.class).putExtra(Utility.SEND_BY, "Email");
		MyAdActivity sending = Robolectric.buildActivity(MyAdActivity.class, intent).setup().get();
		waitFor(sending);
		// With nothing to send, the screen shows the short not-sent message.
		assertEquals("File not sent!", ((TextView) sending.findViewById(R.id.txtMsg)).getText().toString());
	}

	@Test
	public void ftpButtonShownAndAFailedUploadKeepsEveryScan() throws Exception {
		// The FTP server's home directory is placed under the app's cache directory.
		File home = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ftp");
		home.mkdirs();
		FtpServer ftp = Screens.ftpServer(home);
		try {
			MailSettings settings = new MailSettings();
			Utility.getMailSettings(settings, prefs());
			settings.ftpServerName = "127.0.0.1";
			settings.ftpUserId = "ftpuser";
			settings.ftpUserPwd = "ftppass";
			// No FTP folder name is set, so the second scan is expected directly in the FTP home.
			Utility.setMailSettings(settings, prefs());
			WhizCaptureActivity activity = startCapture("jpeg");
			capture(activity);
			Thread.sleep(1100);
			capture(activity);
			List<String> shots = rows("Jpeg");
			new File(home, new File(shots.get(0)).getName()).mkdir(); // the server refuses the first upload
			// The FTP button goes straight to the sending screen, without the address screen.
			activity.findViewById(R.id.btnFTP).performClick();
			MyAdActivity sending = follow(activity, MyAdActivity.class);
			waitFor(sending);
			// One refused upload keeps the sending screen open and keeps every local file and row,
			// even the file that did arrive.
			assertFalse(sending.isFinishing());
			assertTrue(new File(home, new File(shots.get(1)).getName()).isFile());
			assertTrue(new File(shots.get(0)).exists() && new File(shots.get(1)).exists());
			assertEquals(2, rows("Jpeg").size());
		} finally {
			ftp.stop();
		}
	}

	@Test
	public void checkedAddressFollowsATypedOneAfterASemicolon() {
		MailDBAdapter history = new MailDBAdapter(RuntimeEnvironment.getApplication());
		history.open();
		history.insertMailList("chief@localhost");
		history.close();
		ToMailActivity toMail = Robolectric.buildActivity(ToMailActivity.class).setup().get();
		EditText to = (EditText) toMail.findViewById(R.id.etToMail);
		to.setText("boss@localhost");
		// The history address is appended after the typed one with a semicolon, and a trailing
		// semicolon follows it.
		shadowOf(toMail.mailListView).clickFirstItemContainingText("chief@localhost");
		assertEquals("boss@localhost;chief@localhost;", to.getText().toString());
	}

	@Test
	public void failedSaveIsShownAndThePreviewRestarts() throws Exception {
		File qcp = new File(Environment.getExternalStorageDirectory(), "QCP");
		qcp.getParentFile().mkdirs();
		assertTrue(qcp.createNewFile()); // a file where the folder goes
		WhizCaptureActivity activity = startCapture("jpeg");
		capture(activity);
		// Saving fails because the folder path is taken by a file; the dialog shows the exception
		// text, the camera preview must be running again and no row is stored.
		assertTrue(dialogText(), dialogText().startsWith("java.io.FileNotFoundException"));
		assertTrue(shadowOf(activity.preview.cameravideo).isPreviewing());
		assertEquals(0, rows("Jpeg").size());
	}

	/** A camera another app holds: opening it fails as it does on a phone. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Tests that name this shadow get this static open() in place of Camera.open, so the
			// camera can never be opened.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void busyCameraSurvivesATurnAndACaptureTap() {
		WhizCaptureActivity activity = startCapture("jpeg");
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// An orientation event sent with no camera checks that the screen's turn handling does not
		// fail.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION), new float[] { 0, 0, 70 }).build());
		capture(activity);
		// A capture tap with no camera shows this message in a dialog.
		assertEquals("Camera not available.", dialogText());
	}
}
