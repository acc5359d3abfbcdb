/*
 * Checks the background upload path end to end. Four files are queued in the app database, two
 * marked for mail and two for FTP, and one of the FTP ones is a PDF scan. All four must leave at a
 * single firing of the service's upload alarm. A GreenMail SMTP server and an FTP server from
 * Screens receive them. The settings are written after QcpService has been created, so the service
 * has to read them when the upload runs. The test then checks what each server got, that every
 * local file is gone and that the service reports no pending data.
 */
package com.TalbeMex.quickcommunicationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.TalbeMex.scanpdf2mail.DBAdapter;
import com.TalbeMex.writetomail.Screens;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

/** Run under /tmp/fixed-ports.lock: the FTP server takes 127.0.0.1:21 (the app sets no port). */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File file(File dir, String name, byte[] content) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void queuedFilesGoByMailAndFtpAtTheUploadAlarmAndAreDeleted() throws Exception {
		File home = tmp.newFolder("ftp");
		File up = new File(home, "up");
		up.mkdir();
		FtpServer ftp = Screens.ftpServer(home);
		// Port 0 with dynamicPort lets GreenMail choose a free port, which is read back below and
		// stored as the SMTP port.
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		greenMail.start();
		greenMail.setUser("me@localhost", "me@localhost", "secret");
		try {
			Application app = RuntimeEnvironment.getApplication();
			Utility.saveConfigSettings(app);
			// The service runs from the app's start, before the settings are typed.
			QcpService service = Trips.service();
			// The settings are loaded, changed field by field and written back, so any field not
			// set here keeps its stored value.
			MailSettings settings = new MailSettings();
			Utility.getMailSettings(settings, Trips.prefs());
			settings.smtpHostName = "127.0.0.1";
			settings.smtpPortNum = String.valueOf(greenMail.getSmtp().getPort());
			settings.selfEmailId = "me@localhost";
			settings.selfEmailPwd = "secret";
			settings.recepEmailId = "boss@localhost";
			settings.ftpServerName = "127.0.0.1";
			settings.ftpFolderName = "up";
			settings.ftpUserId = "ftpuser";
			settings.ftpUserPwd = "ftppass";
			Utility.setMailSettings(settings, Trips.prefs());
			// With this flag set, the test expects rows marked Email to arrive as mail and rows
			// marked FTP to arrive on the FTP server.
			Trips.prefs().edit().putBoolean("media_upload_with_both", true).commit();

			File dir = new File(Environment.getExternalStorageDirectory(), "QCP");
			dir.mkdirs();
			// The two JPEGs get real compressed image data because page.jpg is queued as a Pdf
			// photo and is expected on the FTP server as page.pdf; the PNG and 3GP files carry
			// only text bytes.
			Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFF3366CC);
			File[] files = { file(dir, "note.png", "drawing".getBytes()), file(dir, "voice.3gp", "recording".getBytes()),
					new File(dir, "shot.jpg"), new File(dir, "page.jpg") };
			for (File shot : Arrays.asList(files[2], files[3]))
				try (FileOutputStream out = new FileOutputStream(shot)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			DBAdapter db = new DBAdapter(app);
			db.open();
			// As the draw, voice and capture screens queue them, with the place they were made at.
			db.insertFile("note.png", dir.getPath(), "drawing", "Email", "12.97", "77.59");
			db.insertFile("voice.3gp", dir.getPath(), "recording", "FTP", "", "");
			db.insertPhoto("shot.jpg", dir.getPath(), "1", "Jpeg", "Email", "", "");
			db.insertPhoto("page.jpg", dir.getPath(), "1", "Pdf", "FTP", "", "");
			db.close();

			// One alarm firing starts the whole upload, and the work goes on off the main thread,
			// so the test polls afterwards.
			Trips.fireUploadAlarm(service);
			// The upload flag is also false before the upload begins, so the two file checks keep
			// the loop from ending too early.
			Trips.await(() -> !QcpService.UPLOAD_IN_PROGRESS && !files[0].exists() && !files[2].exists());

			// TreeSets compare the names without regard to order, since File.list gives no fixed
			// order; the PDF scan arrives under its converted name.
			assertEquals(new TreeSet<String>(Arrays.asList("page.pdf", "voice.3gp")), new TreeSet<String>(Arrays.asList(up.list())));
			MimeMessage[] mails = greenMail.getReceivedMessages();
			// One message is expected per mailed file.
			assertEquals(2, mails.length);
			TreeSet<String> attached = new TreeSet<String>();
			for (MimeMessage mail : mails) {
				assertEquals("boss@localhost", mail.getAllRecipients()[0].toString());
				Multipart parts = (Multipart) mail.getContent();
				// Part 1 of each message is expected to be the attachment and part 0 the text
				// body.
				attached.add(parts.getBodyPart(1).getFileName());
				// Only note.png was queued with coordinates, so only its body is checked for a map
				// query built from them (12.97,77.59).
				if ("note.png".equals(parts.getBodyPart(1).getFileName()))
					assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("maps.google.com/maps?q=12.97,77.59"));
			}
			assertEquals(new TreeSet<String>(Arrays.asList("note.png", "shot.jpg")), attached);
			// All four sources must be gone, including page.jpg, which left as a converted PDF.
			for (File file : files)
				assertFalse(file.getName(), file.exists());
			assertFalse(service.isDataAvailable());
		} finally {
			greenMail.stop();
			ftp.stop();
		}
	}
}
