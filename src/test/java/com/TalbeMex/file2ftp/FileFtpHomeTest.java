/*
 * Tests FileFtpHome uploading picked files to an Apache FtpServer that Screens.ftpServer builds
 * over a temporary home folder with an "up" subfolder. setUp writes three text files to mounted
 * external storage and resets the static Utility.clearFtpFileList. Tests type FTP settings through
 * FtpSettingsActivity, add files with the add button and Screens.pick, then press upload and wait
 * on MyAdActivity. They check that only ticked files arrive and the list is emptied after success,
 * that ticks survive a recreate, and the messages for bad credentials, an unknown host and nothing
 * ticked. The server is stopped after every test.
 */
package com.TalbeMex.file2ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.FtpSettingsActivity;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.writetomail.Screens;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Apache FtpServer on 127.0.0.1:21, the port the app always uses: run under /tmp/fixed-ports.lock. */
@RunWith(RobolectricTestRunner.class)
public class FileFtpHomeTest {

	/**
	 * The temporary home and everything uploaded into it are deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;
	private File upFolder;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		File home = tmp.newFolder("home");
		upFolder = new File(home, "up");
		upFolder.mkdir();
		server = Screens.ftpServer(home);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File docs = Environment.getExternalStorageDirectory();
		Files.write(new File(docs, "a.txt").toPath(), "first file".getBytes());
		Files.write(new File(docs, "b.txt").toPath(), "second file".getBytes());
		Files.write(new File(docs, "c.txt").toPath(), "third file".getBytes());
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
		// The flag is static, so it is reset here rather than carried over from an earlier test;
		// tests assert its value at the end.
		Utility.clearFtpFileList = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Types the FTP settings into FtpSettingsActivity, as HomeActivity's menu opens it. */
	private static void ftpSettings(String server, String password) {
		// Folder "up" and user "ftpuser" stay fixed across tests. Only the server name and
		// password vary, which produces the unknown-host and failed-login cases.
		FtpSettingsActivity settings = Robolectric.setupActivity(FtpSettingsActivity.class);
		((EditText) settings.findViewById(R.id.txtFtpServer)).setText(server);
		((EditText) settings.findViewById(R.id.txtFtpFolder)).setText("up");
		((EditText) settings.findViewById(R.id.txtFtpUser)).setText("ftpuser");
		((EditText) settings.findViewById(R.id.txtFtpPwd)).setText(password);
		settings.onOkPress(null);
	}

	/** Opens FileFtpHome with the files picked in BrowseMedia, all ticked. */
	private static ActivityController<FileFtpHome> homeWith(String... names) throws Exception {
		ActivityController<FileFtpHome> home = Robolectric.buildActivity(FileFtpHome.class).setup();
		for (String name : names) {
			home.get().findViewById(R.id.btnAddFile).performClick();
			Screens.pick(home.get(), name);
		}
		return home;
	}

	/** Presses upload and waits for the sending screen to finish or show its result. */
	private static MyAdActivity upload(FileFtpHome home) throws Exception {
		// Screens.startNext builds the activity the home started. Waiting until it finishes or
		// hides its progress bar covers both outcomes: success finishes the screen, while a
		// failure stays open and shows a message.
		home.findViewById(R.id.btnSendFileToFtp).performClick();
		final MyAdActivity sending = Screens.<MyAdActivity>startNext(home).get();
		Screens.waitUntil(() -> sending.isFinishing()
				|| sending.findViewById(R.id.progressBar).getVisibility() != ProgressBar.VISIBLE);
		return sending;
	}

	private static String message(MyAdActivity sending) {
		return ((TextView) sending.findViewById(R.id.txtMsg)).getText().toString();
	}

	@Test
	public void uploadsTheTickedFilesAndClearsTheList() throws Exception {
		ftpSettings("127.0.0.1", "ftppass");
		ActivityController<FileFtpHome> home = homeWith("a.txt", "b.txt", "c.txt");
		LinearLayout boxes = (LinearLayout) home.get().findViewById(R.id.layoutCheckBoxContainer);
		((CheckBox) boxes.getChildAt(1)).setChecked(false);

		MyAdActivity sending = upload(home.get());
		assertTrue(sending.isFinishing());
		assertEquals("2 files sent successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals("first file", new String(Files.readAllBytes(new File(upFolder, "a.txt").toPath())));
		assertEquals("third file", new String(Files.readAllBytes(new File(upFolder, "c.txt").toPath())));
		assertFalse(new File(upFolder, "b.txt").exists());

		// Resuming after success makes the home finish, store an empty "saved_files_ftp" list and
		// leave the flag false.
		home.pause().resume();
		assertTrue(home.get().isFinishing());
		assertEquals("", prefs.getString("saved_files_ftp", null));
		assertFalse(Utility.clearFtpFileList);
	}

	@Test
	public void rotationKeepsTheAddedFilesAndTheirTicks() throws Exception {
		ActivityController<FileFtpHome> home = homeWith("a.txt", "b.txt");
		((CheckBox) ((LinearLayout) home.get().findViewById(R.id.layoutCheckBoxContainer)).getChildAt(1)).setChecked(false);
		// recreate rebuilds the activity as a configuration change would. Both boxes come back
		// with their ticks.
		home.recreate();
		LinearLayout boxes = (LinearLayout) home.get().findViewById(R.id.layoutCheckBoxContainer);
		assertEquals(2, boxes.getChildCount());
		assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked());
		assertFalse(((CheckBox) boxes.getChildAt(1)).isChecked());
	}

	@Test
	public void refusalsAnswerWithTheirMessages() throws Exception {
		ftpSettings("127.0.0.1", "wrong");
		assertEquals("FTP Server authentication failed! please verify FTP credentials.",
				message(upload(homeWith("a.txt").get())));

		// The ".invalid" top-level domain is reserved and never resolves, so the host lookup
		// fails.
		ftpSettings("no-such-host.invalid", "ftppass");
		assertEquals("FTP Server not found, Please check FTP Settings!", message(upload(homeWith("a.txt").get())));

		FileFtpHome home = homeWith("a.txt").get();
		((CheckBox) ((LinearLayout) home.findViewById(R.id.layoutCheckBoxContainer)).getChildAt(0)).setChecked(false);
		// With nothing ticked, upload shows an alert and starts no activity.
		home.findViewById(R.id.btnSendFileToFtp).performClick();
		assertEquals("Please select file to send on FTP Server.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		assertFalse(Utility.clearFtpFileList);
	}
}
