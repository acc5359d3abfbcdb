/*
 * Exercises the WhizLogSetting screen against the real CWhizService, with the real tab classes and
 * the local BackendServer. The @Before method clears CUtility's static change flags and creates
 * the service. It makes any bind to that service return the service's binder, stores this phone's
 * number and the server name "localhost", and turns location providers on. Tests then open the
 * screen and drive its switches, text fields, back key and options menu. They check preferences,
 * broadcasts, dialogs, started activities and what the server ends up holding. Where the result
 * arrives after the click, the tests poll for up to 15 seconds, sleeping 50 ms and idling the main
 * looper each round.
 */
package com.TalbeMex.WhizPSM.ConfigurationInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.locationtracker.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.BackendServer;
import backend.SettingsPackets;

/**
 * With the real TabActivity, TabHost and TabSpec: Robolectric's shadows of these put the tab
 * indicators outside the TabWidget and never set the tab content up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WhizLogSettingTest.RealTabActivity.class, WhizLogSettingTest.RealTabHost.class,
		WhizLogSettingTest.RealTabSpec.class })
public class WhizLogSettingTest {

	// Extends ActivityGroup's shadow and adds no methods, so TabActivity's own code runs on top of
	// ActivityGroup's shadow.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends org.robolectric.shadows.ShadowActivityGroup {
	}

	// No methods are overridden, so the real TabHost code runs with only ViewGroup's shadow
	// underneath.
	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	// No superclass and no methods, so every TabSpec method runs its real code.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// This device's number, stored in preferences before each test.
	private static final long PHONE = 9876543210L;
	// A second phone on the same account, used by the delete test to show that only PHONE is
	// removed.
	private static final long ADMIN = 9123456780L;
	private Application app;

	@Before
	public void startService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The change flags are static: none is left set by an earlier test.
		for (java.lang.reflect.Field flag : CUtility.class.getFields())
			if (flag.getName().startsWith("toggle") || flag.getName().endsWith("Change"))
				flag.setBoolean(null, false);
		// The service is created before the screen opens. Its binder is registered so the screen's
		// bindService connects to this very instance.
		CWhizService service = Robolectric.buildService(CWhizService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CWhizService.class),
				service.onBind(new Intent(app, CWhizService.class)));
		// The "localhost" server name points the service's requests at the BackendServer that
		// tests start.
		prefs().edit().putLong("phone_number", PHONE).putString("server_name", "localhost").commit();
		// Location is on by default so the position switch saves directly. The location-off test
		// turns it off again.
		location(true);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
	}

	private void location(boolean on) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are switched together, matching the dialog, which names both "wireless
		// networks" and "GPS satellites".
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	/** As WhizSecureClient opens it when the dashboard is off. */
	private WhizLogSetting open() {
		Intent intent = new Intent(app, WhizLogSetting.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		WhizLogSetting screen = Robolectric.buildActivity(WhizLogSetting.class, intent).setup().get();
		// Lets work posted during setup, such as the service connection callback, run before the
		// test touches the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static void type(WhizLogSetting screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs what the click posted, such as dismissal and any follow-up dialog or activity
		// start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		// Expects some alert dialog to have been shown already; there is no null check.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// Returns the earliest broadcast with the action, or null if none was sent.
	private Intent sent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				return intent;
		return null;
	}

	@Test
	public void logSwitchesSaveAtOnceUnlessAdminLocked() {
		// With this flag set, the contact switch is hidden and its preference key must never be
		// written.
		prefs().edit().putBoolean(CUtility.isContectLogVisible, true).commit();
		WhizLogSetting screen = open();
		for (int id : new int[] { R.id.PosCheck, R.id.CallCheck, R.id.ContCheck, R.id.BatteryCheck, R.id.NetworkCheck })
			screen.findViewById(id).performClick();
		assertTrue(prefs().getBoolean("gps_log_enable_status", false));
		assertTrue(prefs().getBoolean("call_log_enable_status", false));
		assertTrue(prefs().getBoolean("battery_log_enable_status", false));
		assertTrue(prefs().getBoolean("network_log_enable_status", false));
		assertFalse(prefs().contains("contact_log_enable_status"));
		assertEquals(View.GONE, screen.findViewById(R.id.ContCheck).getVisibility());
		// A change on this screen broadcasts a log-setting change marked as coming from "config".
		Intent changed = sent("WhizPSM_log_setting_changed");
		assertEquals("config", changed.getStringExtra("from_where"));
	}

	@Test
	public void positionOnWithLocationOffOffersLocationSettings() {
		// With both providers off, turning position on must not save. A dialog is shown instead.
		location(false);
		WhizLogSetting screen = open();
		screen.findViewById(R.id.PosCheck).performClick();
		assertEquals("Location is not enabled on this device. Please enable 'wireless networks' or 'GPS satellites' "
				+ "or both to track position log.", dialogMessage());
		assertFalse(prefs().getBoolean("gps_log_enable_status", false));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the system location settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf((Activity) screen).getNextStartedActivity().getAction());
	}

	@Test
	public void panicSettingsSavedOnBackReachTheServer() throws Exception {
		// Starts from an empty server and an empty configuration map, so whatever the map holds
		// afterwards came from this test.
		BackendServer.start().reset();
		SettingsPackets.configurations.clear();
		// The update flag marks panic settings as waiting to be uploaded and is checked cleared at
		// the end. The battery log is on so its presence in the upload shows log settings travel
		// too.
		prefs().edit().putBoolean(CUtility.isPanicSettingsUpdated, true).putBoolean("battery_log_enable_status", true)
				.commit();
		WhizLogSetting screen = open();
		screen.findViewById(R.id.panicCheck).performClick();
		screen.findViewById(R.id.PanicCallCheck).performClick();
		screen.findViewById(R.id.PanicSMSCheck).performClick();
		screen.findViewById(R.id.PanicEmailCheck).performClick();
		type(screen, R.id.txtPhNumber, "111");
		// The first field plus four added ones makes five. The fifth click is refused with the
		// toast.
		for (int i = 0; i < 5; i++)
			screen.findViewById(R.id.imgAddCallToNumber).performClick();
		assertEquals("Sorry! maximum 5 fields allowed.", ShadowToast.getTextOfLatestToast());
		// Added call fields get view ids 1 to 4. For example, id 1 is given "112", so the saved
		// list reads 111 to 115.
		for (int id = 1; id <= 4; id++)
			((EditText) screen.findViewById(id)).setText("11" + (id + 1));
		type(screen, R.id.txtSMSNumber, "222");
		screen.findViewById(R.id.imgAddSmsToNumber).performClick();
		((EditText) screen.findViewById(101)).setText("333");
		type(screen, R.id.txtEmail, "help@example.com");
		type(screen, R.id.txtRadius, "1500");
		// A radius of 1500 fails the check against 999, so back shows the dialog and leaves the
		// screen open.
		screen.onBackPressed();
		assertEquals("Please enter radius less than 999. ", dialogMessage());

		type(screen, R.id.txtRadius, "250");
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// Call numbers are joined with ';' in field order.
		assertEquals("111;112;113;114;115", prefs().getString("panic_phone_number", ""));
		assertEquals(250f, prefs().getFloat("geofence_radius", 0), 0);
		// The panic email is also written to the separate LMS_PREFS_WORLD preferences under
		// "lms_panic_email".
		assertEquals("help@example.com", app.getSharedPreferences(CUtility.LMS_PREFS_WORLD, Context.MODE_PRIVATE)
				.getString("lms_panic_email", ""));

		// Waits for the update flag to clear, which happens once the settings have reached the
		// server.
		long end = System.currentTimeMillis() + 15000;
		while (prefs().getBoolean(CUtility.isPanicSettingsUpdated, false) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server keeps the last configuration it received, keyed by phone number.
		SettingsPackets.PhoneConfiguration held = SettingsPackets.configurations.get(PHONE);
		assertNotNull(held);
		assertTrue(held.panic && held.call && held.sms && held.email && held.batteryLog);
		assertEquals("111;112;113;114;115", held.callNumbers);
		assertEquals("222;333", held.smsNumbers);
		assertEquals("help@example.com", held.emailAddress);
		assertFalse(prefs().getBoolean(CUtility.isPanicSettingsUpdated, true));
	}

	@Test
	public void changingOnlyVideoAsksForUpload() {
		// Panic and audio are already on, so video is the only change made before back.
		prefs().edit().putBoolean("panic_enabled", true).putBoolean("audio_enabled", true).commit();
		WhizLogSetting screen = open();
		screen.findViewById(R.id.videoCheck).performClick();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertTrue(prefs().getBoolean("video_enabled", false));
		// Back with a change asks for an upload by broadcast.
		assertNotNull(sent("WhizPSM_action_upload_config_settings"));
	}

	@Test
	public void uninstallLockAndPassword() {
		// Uninstall lock options are shown, but the password field stays disabled until the lock
		// is checked.
		prefs().edit().putBoolean(CUtility.isUninstallVisible, true).commit();
		WhizLogSetting screen = open();
		EditText password = (EditText) screen.findViewById(R.id.txtUninstallPassword);
		assertFalse(password.isEnabled());
		screen.findViewById(R.id.cbUninstallLock).performClick();
		assertTrue(prefs().getBoolean("uninstall_lock", false));
		assertTrue(password.isEnabled());
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
		password.setText("s3cret");
		screen.onBackPressed();
		assertEquals("s3cret", prefs().getString("uninstall_password", ""));
	}

	@Test
	public void logOutButtonAndDeleteMenuOnTheServer() throws Exception {
		WhizLogSetting screen = open();
		// The logout button clears both login flags, starts WhizSecureClient with CLEAR_TOP and
		// finishes the screen.
		screen.findViewById(R.id.btnLogOut1).performClick();
		Intent next = shadowOf((Activity) screen).getNextStartedActivity();
		assertEquals(WhizSecureClient.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(prefs().getBoolean("user_logged_in", true));
		assertFalse(prefs().getBoolean("stay_loged_in", true));
		assertTrue(screen.isFinishing());

		BackendServer server = BackendServer.start();
		server.reset();
		Account account = new Account("owner@example.com");
		account.password = "pw";
		account.phones.add(ADMIN);
		account.phones.add(PHONE);
		// The account holds both phones, so deleting PHONE should leave only ADMIN.
		server.accounts.put(account.email, account);
		// With this flag the logout button is gone, and the options menu items are used instead.
		prefs().edit().putBoolean(CUtility.isSettingsScreenOut, true).commit();
		screen = open();
		assertEquals(View.GONE, screen.findViewById(R.id.btnLogOut1).getVisibility());
		screen.onOptionsItemSelected(new RoboMenuItem(1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Menu item 1's confirmation is filled in with this phone's number.
		assertEquals(String.valueOf(PHONE), ((EditText) confirm.findViewById(R.id.txtPhoneNum)).getText().toString());
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		waitForDialog("Phone deletion request accepted, an email has been sent to your admin for permanent deletion.");
		// The server dropped this phone, and the app reset its stored number to 0.
		assertEquals(Collections.singletonList(ADMIN), account.phones);
		assertEquals(0, prefs().getLong("phone_number", -1));
		// Confirming the result dialog sends the user to Choice.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Choice.class.getName(), shadowOf((Activity) screen).getNextStartedActivity().getComponent().getClassName());

		// Acting as the admin phone with the account email stored, so menu item 2's dialog comes
		// filled in.
		prefs().edit().putLong("phone_number", ADMIN).putString("user_name", "owner@example.com").commit();
		screen = open();
		screen.onOptionsItemSelected(new RoboMenuItem(2));
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("owner@example.com", ((EditText) confirm.findViewById(R.id.txtUserName)).getText().toString());
		((EditText) confirm.findViewById(R.id.txtActPassword)).setText("pw");
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		waitForDialog("Request accepted, an email has been sent to your registered email id. Please follow the "
				+ "instructions to permanently delete your account.");
		// The server no longer has the account.
		assertNull(server.account("owner@example.com"));
	}

	@Test
	public void deletingTheAccountBeforeTheServiceIsBoundSaysSo() {
		// Binding to the service now fails, so the account deletion cannot be passed on and the
		// screen reports an internal error.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, CWhizService.class));
		prefs().edit().putBoolean(CUtility.isSettingsScreenOut, true).putString("user_name", "owner@example.com").commit();
		WhizLogSetting screen = open();
		screen.onOptionsItemSelected(new RoboMenuItem(2));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) confirm.findViewById(R.id.txtActPassword)).setText("pw");
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Internal error! please try again later", dialogMessage());
	}

	// Polls the latest dialog's message for up to 15 seconds. The closing assert shows the last
	// message seen if it never matched, and it needs a dialog to exist from the start.
	private static void waitForDialog(String message) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!message.equals(dialogMessage()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(message, dialogMessage());
	}
}
