/*
 * Exercises compose-and-send from start to finish under Robolectric. WriteAndMail collects the
 * subject, body and attachments, ToMailActivity collects the recipients, and MyAdActivity sends
 * through a GreenMail SMTP server on a free local port. setUp mounts external storage, writes two
 * small text files under Docs and clears the static Utility.mailSentResult, so one test's outcome
 * cannot carry into the next. The tests cover the compose checks, the order of the address
 * history, the message as delivered, draft saving after a refused login, attachments kept across
 * recreation, and the folder the phone browser remembers.
 */
package com.TalbeMex.writetomail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailDBAdapter;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WriteAndMailTest {

	private SharedPreferences prefs;
	/**
	 * Set only by mailSettings; tearDown skips it when it stays null.
	 */
	private GreenMail greenMail;
	private File docs;

	@Before
	public void setUp() throws Exception {
		// Reports external storage as mounted so code that checks the storage state treats it as
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		docs = new File(Environment.getExternalStorageDirectory(), "Docs");
		docs.mkdirs();
		Files.write(new File(docs, "a.txt").toPath(), "first file".getBytes());
		Files.write(new File(docs, "b.txt").toPath(), "second file".getBytes());
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		Utility.mailSentResult = false;
	}

	@After
	public void tearDown() {
		if (greenMail != null)
			greenMail.stop();
	}

	/** Stores the SMTP settings as MailSettingsActivity does: GreenMail on a free port of this machine. */
	private void mailSettings(String password) {
		// Port 0 with dynamicPort lets GreenMail choose a free port, which is read back below; the
		// only account accepted is the one configured here.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort())
				.withConfiguration(GreenMailConfiguration.aConfig().withUser("me@localhost", "secret"));
		greenMail.start();
		MailSettings settings = new MailSettings();
		// Loads the stored settings first so that only the SMTP fields change.
		Utility.getMailSettings(settings, prefs);
		settings.smtpHostName = "127.0.0.1";
		settings.smtpPortNum = String.valueOf(greenMail.getSmtp().getPort());
		settings.selfEmailId = "me@localhost";
		// Any password other than the configured one makes GreenMail refuse the login.
		settings.selfEmailPwd = password;
		Utility.setMailSettings(settings, prefs);
	}

	private static String dialogMessage() {
		// Reads the most recent alert dialog shown anywhere in the test.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void type(WriteAndMail write, String subject, String body) {
		((EditText) write.findViewById(R.id.editMailSubject)).setText(subject);
		((EditText) write.findViewById(R.id.editMailDesc)).setText(body);
	}

	private static void attach(WriteAndMail write, String... names) throws Exception {
		// The attachment button starts the picker; following the names down to a file adds one
		// checkbox.
		write.findViewById(R.id.btnAttachment).performClick();
		Screens.pick(write, names);
	}

	/** Sends from WriteAndMail to the recipients typed in ToMailActivity; answers the sending screen once done. */
	private static ActivityController<MyAdActivity> send(WriteAndMail write, String to) throws Exception {
		write.findViewById(R.id.btnMail).performClick();
		ToMailActivity toMail = Screens.<ToMailActivity>startNext(write).get();
		((EditText) toMail.findViewById(R.id.etToMail)).setText(to);
		toMail.onSendPress(null);
		final ActivityController<MyAdActivity> sending = Screens.startNext(toMail);
		// Sending runs off the main thread, and the progress bar stops being VISIBLE once the
		// result has been posted.
		Screens.waitUntil(() -> sending.get().findViewById(R.id.progressBar).getVisibility() != ProgressBar.VISIBLE);
		return sending;
	}

	private static String message(ActivityController<MyAdActivity> sending) {
		return ((TextView) sending.get().findViewById(R.id.txtMsg)).getText().toString();
	}

	@Test
	public void composeChecksAnswerWithTheirMessages() throws Exception {
		// The first check runs before any mail settings are stored.
		WriteAndMail write = Robolectric.setupActivity(WriteAndMail.class);
		write.findViewById(R.id.btnMail).performClick();
		assertEquals("Please configure E-mail id.", dialogMessage());

		// Robolectric prepares a managed dialog only when it creates it, so each check below runs
		// on a fresh screen.
		mailSettings("secret");
		write = Robolectric.setupActivity(WriteAndMail.class);
		write.findViewById(R.id.btnMail).performClick();
		assertEquals("Do want to send this mail without subject or description?", dialogMessage());

		try (RandomAccessFile big = new RandomAccessFile(new File(docs, "big.bin"), "rw")) {
			// Makes an 11 × 1024 × 1024 = 11534336-byte file, above the 10 MB in the expected
			// message.
			big.setLength(11 * 1024 * 1024);
		}
		attach(write, "Docs", "big.bin");
		type(write, "Report", "");
		write.findViewById(R.id.btnMail).performClick();
		assertEquals("Attachement size exceeds 10 MB!.", dialogMessage());
		// None of the refused sends opens the recipient screen.
		assertEquals(null, shadowOf(write).getNextStartedActivity());
	}

	@Test
	public void recipientsOfferHistoryMostUsedFirstAndTypedOnes() throws Exception {
		MailDBAdapter history = new MailDBAdapter(RuntimeEnvironment.getApplication());
		history.open();
		// One address appears in two inserts and the other in one; the picker lists the more-used
		// one first.
		history.insertMailList("old@localhost;often@localhost");
		history.insertMailList("often@localhost");
		history.close();
		mailSettings("secret");
		WriteAndMail write = Robolectric.setupActivity(WriteAndMail.class);
		type(write, "Report", "Body");
		write.findViewById(R.id.btnMail).performClick();
		ToMailActivity toMail = Screens.<ToMailActivity>startNext(write).get();

		ListView list = (ListView) toMail.findViewById(R.id.mailListView);
		assertEquals("often@localhost", list.getAdapter().getItem(0));
		assertEquals("old@localhost", list.getAdapter().getItem(1));
		((EditText) toMail.findViewById(R.id.etToMail)).setText("typed@localhost"); // no separator
		// The picked address is added after the typed one, and each gets a semicolon.
		shadowOf(list).clickFirstItemContainingText("often@localhost");
		toMail.onSendPress(null);

		Intent sending = shadowOf(toMail).getNextStartedActivity();
		assertEquals(MyAdActivity.class.getName(), sending.getComponent().getClassName());
		// The subject reaches the sending screen as the email_title extra.
		assertEquals("Report", sending.getStringExtra("email_title"));
		MailSettings saved = new MailSettings();
		Utility.getMailSettings(saved, prefs);
		assertEquals("typed@localhost;often@localhost;", saved.recepEmailId);
	}

	@Test
	public void sendDeliversSubjectBodyAndEveryAttachmentAndRecordsRecipients() throws Exception {
		mailSettings("secret");
		ActivityController<WriteAndMail> controller = Robolectric.buildActivity(WriteAndMail.class).setup();
		WriteAndMail write = controller.get();
		type(write, "Report", "See the files.");
		attach(write, "Docs", "a.txt");
		attach(write, "Docs", "b.txt");
		// Two recipients in one field, separated by a semicolon.
		ActivityController<MyAdActivity> sending = send(write, "you@localhost;other@localhost");
		assertEquals("Mail sent successfully!", message(sending));
		sending.destroy();

		MimeMessage[] got = greenMail.getReceivedMessages();
		// GreenMail keeps one copy for each recipient, so two recipients give two messages.
		assertEquals(2, got.length);
		assertEquals("Report", got[0].getSubject());
		MimeMultipart parts = (MimeMultipart) got[0].getContent();
		// One text part, then one part for each attachment in the order they were attached.
		assertEquals(3, parts.getCount());
		assertEquals("See the files.", parts.getBodyPart(0).getContent());
		assertEquals("a.txt", parts.getBodyPart(1).getFileName());
		assertEquals("first file", parts.getBodyPart(1).getContent());
		assertEquals("b.txt", parts.getBodyPart(2).getFileName());
		assertEquals("second file", parts.getBodyPart(2).getContent());

		MailDBAdapter history = new MailDBAdapter(RuntimeEnvironment.getApplication());
		history.open();
		Cursor c = history.getSortedMailList();
		List<String> addresses = new ArrayList<String>();
		while (c.moveToNext())
			addresses.add(c.getString(0));
		c.close();
		history.close();
		// Only membership is checked, because the list is sorted by use count.
		assertTrue(addresses.contains("you@localhost") && addresses.contains("other@localhost"));

		// Back on the compose screen the sent mail is cleared.
		controller.pause().resume();
		assertEquals("", ((EditText) write.findViewById(R.id.editMailSubject)).getText().toString());
		assertEquals(0, ((LinearLayout) write.findViewById(R.id.layoutCheckBoxContainer)).getChildCount());
	}

	@Test
	public void refusedLoginShowsFailureAndKeepsTheDraft() throws Exception {
		mailSettings("wrong");
		WriteAndMail write = Robolectric.setupActivity(WriteAndMail.class);
		type(write, "Report", "See the file.");
		attach(write, "Docs", "a.txt");
		ActivityController<MyAdActivity> sending = send(write, "you@localhost");
		assertEquals("Mail not sent! Please check your Mail Settings or try to login to your e-mail account!",
				message(sending));
		sending.destroy();
		// A refused login delivers nothing.
		assertEquals(0, greenMail.getReceivedMessages().length);

		// Leaving with back writes the draft into preferences.
		write.onBackPressed();
		String path = new File(docs, "a.txt").getPath();
		assertEquals("See the file.", prefs.getString("saved_draft", null));
		assertEquals("Report", prefs.getString("saved_subject", null));
		// A single attachment is stored as its plain path.
		assertEquals(path, prefs.getString("saved_files_email", null));

		// A fresh compose screen reads the draft back, including a checkbox labelled with the file
		// name.
		WriteAndMail again = Robolectric.setupActivity(WriteAndMail.class);
		assertEquals("Report", ((EditText) again.findViewById(R.id.editMailSubject)).getText().toString());
		assertEquals("See the file.", ((EditText) again.findViewById(R.id.editMailDesc)).getText().toString());
		CheckBox attached = (CheckBox) ((LinearLayout) again.findViewById(R.id.layoutCheckBoxContainer)).getChildAt(0);
		assertEquals("a.txt", attached.getText().toString());
	}

	@Test
	public void rotationKeepsTheAttachmentsAndTheirTicks() throws Exception {
		ActivityController<WriteAndMail> write = Robolectric.buildActivity(WriteAndMail.class).setup();
		attach(write.get(), "Docs", "a.txt");
		attach(write.get(), "Docs", "b.txt");
		((CheckBox) ((LinearLayout) write.get().findViewById(R.id.layoutCheckBoxContainer)).getChildAt(0)).setChecked(false);
		// Recreating acts like a rotation; the test expects both boxes and their ticks to come
		// through it.
		write.recreate();
		LinearLayout boxes = (LinearLayout) write.get().findViewById(R.id.layoutCheckBoxContainer);
		assertEquals(2, boxes.getChildCount());
		assertFalse(((CheckBox) boxes.getChildAt(0)).isChecked());
		assertTrue(((CheckBox) boxes.getChildAt(1)).isChecked());
	}

	@Test
	public void phoneBrowserReopenedInAFolderAndLeftByOkStillPicksInsideIt() throws Exception {
		// A folder under the app's internal files directory, where the phone browser starts
		// listing.
		File logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
		logs.mkdirs();
		Files.write(new File(logs, "a.txt").toPath(), "log".getBytes());
		BrowsePhone browse = Robolectric.setupActivity(BrowsePhone.class);
		// Enters logs and leaves with OK without picking; a second browser then opens and leaves
		// with OK as well.
		shadowOf(browse.getListView()).clickFirstItemContainingText("logs");
		browse.findViewById(R.id.wimax_log_ok).performClick();
		Robolectric.setupActivity(BrowsePhone.class).findViewById(R.id.wimax_log_ok).performClick();

		browse = Robolectric.setupActivity(BrowsePhone.class);
		// The third browser reopens inside logs, so position 0 is a.txt.
		browse.getListView().performItemClick(null, 0, 0);
		browse.findViewById(R.id.wimax_log_ok).performClick();
		// The path comes back relative to the files directory.
		assertEquals("logs/a.txt", shadowOf(browse).getResultIntent().getStringExtra("file_path"));
	}

	@Test
	public void untickedAttachmentCanBeTickedAgainAndItsDraftKeepsThePath() throws Exception {
		mailSettings("secret");
		WriteAndMail write = Robolectric.setupActivity(WriteAndMail.class);
		type(write, "Report", "Body");
		attach(write, "Docs", "a.txt");
		CheckBox attached = (CheckBox) ((LinearLayout) write.findViewById(R.id.layoutCheckBoxContainer)).getChildAt(0);
		String path = new File(docs, "a.txt").getPath();

		// An unticked attachment stays in the list as a null path; it is not removed.
		attached.setChecked(false);
		write.findViewById(R.id.btnMail).performClick();
		assertArrayEquals(new String[] { null }, shadowOf(write).getNextStartedActivity()
				.getStringArrayListExtra(Utility.MAIL_FILEPATH).toArray());

		// Ticking it again restores the real path.
		attached.setChecked(true);
		write.findViewById(R.id.btnMail).performClick();
		assertArrayEquals(new String[] { path }, shadowOf(write).getNextStartedActivity()
				.getStringArrayListExtra(Utility.MAIL_FILEPATH).toArray());

		write.onBackPressed();
		// After the untick and the retick, the draft still keeps the path.
		assertEquals(path, prefs.getString("saved_files_email", null));
	}
}
