/*
 * Covers the four ways panic settings are edited. PanicSettingsMultipleNew is reached from the
 * AccountManagement screen; the others are PanicSettings, PanicSettingsMultiple, and the panic
 * fragment inside FragmentHostActivity. Each test fills in fields and saves, by button or back
 * key. It then checks the panic preferences and the panic email copied to the LMS_PREFS_WORLD
 * file. It also checks that an upload was asked for by broadcast, or, in the first test, that the
 * backend server ended up holding the configuration. The @Before method gives every test a device
 * that reports the telephony feature.
 */
package com.TalbeMex.WhizPSM.PanicInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.SettingScreenInfo.DeleteAccount.AccountManagement;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.actionbar.FragmentHostActivity;
import com.TalbeMex.locationtracker.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.SettingsPackets;

@RunWith(RobolectricTestRunner.class)
public class PanicSettingsTest {

	private static final long PHONE = 9876543210L;
	private Application app;

	@Before
	public void telephony() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String panicEmailForQcp() {
		return app.getSharedPreferences(CUtility.LMS_PREFS_WORLD, Context.MODE_PRIVATE).getString("lms_panic_email", "");
	}

	/**
	 * Looks only at the most recent broadcast, so any broadcast sent after the upload request
	 * makes this false.
	 */
	private boolean uploadAsked() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return !sent.isEmpty() && "WhizPSM_action_upload_config_settings".equals(sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void multipleNewFromSettingsSavesFiveNumbersAndTheServerHoldsThem() throws Exception {
		// Empties the server and its configuration map, so the later wait only ends on this test's
		// upload.
		BackendServer.start().reset();
		SettingsPackets.configurations.clear();
		prefs().edit().putLong("phone_number", PHONE).putString("server_name", "localhost").commit();
		// The service is running before the screen saves, so the save can be carried to the
		// server.
		Robolectric.buildService(CWhizService.class).create();
		Intent intent = new Intent(app, AccountManagement.class).putExtra("title", "Settings");
		AccountManagement settings = Robolectric.buildActivity(AccountManagement.class, intent).setup().get();
		settings.findViewById(R.id.panicSettings).performClick();
		// The panic settings button starts PanicSettingsMultipleNew. Its intent is reused to build
		// that screen.
		intent = shadowOf(settings).getNextStartedActivity();
		PanicSettingsMultipleNew screen = Robolectric.buildActivity(PanicSettingsMultipleNew.class, intent).setup().get();
		screen.findViewById(R.id.panicMainSwitch).performClick();
		screen.findViewById(R.id.panicCallSwitch).performClick();
		screen.findViewById(R.id.panicSMSSwitch).performClick();
		screen.findViewById(R.id.panicEmailSwitch).performClick();
		type(screen, R.id.forPanicCall, "111");
		// One field plus four added makes five; the fifth add is refused with the toast.
		for (int i = 0; i < 5; i++)
			screen.findViewById(R.id.panicCallAddMore).performClick();
		assertEquals("Only Five Phone addition is allowed", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.forPanicCall1, "112");
		type(screen, R.id.forPanicCall2, "113");
		type(screen, R.id.forPanicCall3, "114");
		type(screen, R.id.forPanicCall4, "115");
		type(screen, R.id.forPanicSMS, "222");
		screen.findViewById(R.id.panicSMSAddMore).performClick();
		type(screen, R.id.forPanicSMS1, "333");
		type(screen, R.id.forPanicEmail, "help@example.com");

		// Saving stores the preferences, shows a toast and closes the screen.
		screen.findViewById(R.id.saveBtn).performClick();

		assertEquals("Panic settings saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		assertTrue(prefs().getBoolean("panic_enabled", false));
		assertEquals("111;112;113;114;115", prefs().getString("panic_phone_number", ""));
		assertEquals("222;333", prefs().getString("panic_sms_phone_number", ""));
		assertEquals("help@example.com", prefs().getString("panic_email", ""));
		assertEquals("help@example.com", panicEmailForQcp());

		long end = System.currentTimeMillis() + 15000;
		// The upload arrives later than the click, so the test polls for up to 15 seconds until
		// the server holds this phone.
		while (!SettingsPackets.configurations.containsKey(PHONE) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		SettingsPackets.PhoneConfiguration held = SettingsPackets.configurations.get(PHONE);
		assertTrue(held.panic && held.call && held.sms && held.email);
		assertEquals("111;112;113;114;115", held.callNumbers);
		assertEquals("222;333", held.smsNumbers);
		assertEquals("help@example.com", held.emailAddress);
	}

	@Test
	public void panicSettingsSavesOnBackWithAudioVideoAndPanicEmail() {
		PanicSettings screen = Robolectric.setupActivity(PanicSettings.class);
		// First visit: panic, call, SMS and email come checked.
		type(screen, R.id.txtPhNumber, "111");
		type(screen, R.id.txtSMSNumber, "222");
		type(screen, R.id.txtEmail, "help@example.com");
		// Checking video while call is on must be refused on back, and the screen stays open.
		screen.findViewById(R.id.videoCheck).performClick();
		screen.onBackPressed();
		assertEquals("Call to number and Video log cannot be selected together.", dialogMessage());
		assertFalse(screen.isFinishing());

		// Video is unchecked and audio checked instead, so back now saves and closes.
		screen.findViewById(R.id.videoCheck).performClick();
		screen.findViewById(R.id.audioCheck).performClick();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertTrue(prefs().getBoolean("audio_enabled", false));
		assertEquals("111", prefs().getString("panic_phone_number", ""));
		// The update flag marks the saved settings as waiting to be uploaded.
		assertTrue(prefs().getBoolean(CUtility.isPanicSettingsUpdated, false));
		assertEquals("help@example.com", panicEmailForQcp());
		assertTrue(uploadAsked());
	}

	@Test
	public void multipleChecksNumbersThenSavesAddedFields() {
		Intent intent = new Intent(app, PanicSettingsMultiple.class).putExtra("title", "Panic Settings");
		PanicSettingsMultiple screen = Robolectric.buildActivity(PanicSettingsMultiple.class, intent).setup().get();
		screen.findViewById(R.id.panicCheck).performClick();
		screen.findViewById(R.id.PanicCallCheck).performClick();
		// Call is checked with no number, so save is blocked with a dialog.
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals("Please enter phone number to call in emergency or uncheck the box if you don't want to enable this option.",
				dialogMessage());

		type(screen, R.id.txtPhNumber, "111");
		// The added call field gets view id 1, and its number is appended as "111;112".
		screen.findViewById(R.id.imgAddCallToNumber).performClick();
		((EditText) screen.findViewById(1)).setText("112");
		screen.findViewById(R.id.btnSave).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("111;112", prefs().getString("panic_phone_number", ""));
		assertTrue(uploadAsked());
	}

	@Test
	public void fragmentShowsItsCheckAndClosesItsHostOnlyWhenSaved() {
		Intent intent = new Intent(app, FragmentHostActivity.class)
				.putExtra(FragmentHostActivity.EXTRA_FRAGMENT, FragmentHostActivity.FRAGMENT_PANIC);
		// FragmentHostActivity shows the fragment named in the extra, here the panic one.
		FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
		host.findViewById(R.id.panicCheck).performClick();
		host.findViewById(R.id.PanicEmailCheck).performClick();
		// "h@x" is rejected as an email, so the host stays open.
		type(host, R.id.txtEmail, "h@x");
		host.findViewById(R.id.btnSave).performClick();
		assertEquals("Please enter valid Email Id.", dialogMessage());
		assertFalse(host.isFinishing());

		type(host, R.id.txtEmail, "help@example.com");
		// With a valid email the fragment saves and closes its host activity.
		host.findViewById(R.id.btnSave).performClick();
		assertTrue(host.isFinishing());
		assertEquals("help@example.com", prefs().getString("panic_email", ""));
		assertEquals("help@example.com", panicEmailForQcp());
		assertTrue(uploadAsked());
	}
}
