/*
 * Test helpers that drive the real screens under Robolectric and talk to BackendServer over HTTP.
 * backend() runs first in each test and done() last. open() records controllers in the static
 * screens list so anotherPhone() can destroy them; screens built directly, as in register() and
 * loginScreen(), are not tracked. Most steps idle the main looper after acting because the app's
 * posted and background work reports there, and waitFor polls until that work lands.
 */
package com.TalbeMex.WhizPSM.AccountActivation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/**
 * Steps the account tests share: the backend stand-in, registering through Choice and activating
 * through the stand-in's link and CWhizService's alarm, as the app does them.
 */
public class AccountSteps {

	/**
	 * A fresh stand-in and a fresh start of the app's static state; bindService creates the real
	 * CWhizService, as Android does, until done().
	 */
	public static BackendServer backend() throws Exception {
		System.setProperty("robolectric.bindRealServices", "true");
		BackendServer server = BackendServer.start();
		server.reset();
		screens.clear();
		// These statics outlive a test, so each is put back to its starting value.
		CUtility.isActivated = false;
		CUtility.bDebugFile = false;
		CUtility.bIsFromLicense = false;
		CUtility.networkError = "";
		CUtility.SERVER_NAME_CONST = "";
		return server;
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
	}

	private static final java.util.List<ActivityController<?>> screens = new java.util.ArrayList<ActivityController<?>>();

	public static void done() {
		// Cleared so the real-service binding does not carry over to later tests in the same JVM.
		System.clearProperty("robolectric.bindRealServices");
	}

	/** Starts a screen as the app does and keeps it, so that anotherPhone() can close it. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume to visible.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * Another phone's app, past its first run: this one's screens close (so CWhizService, which
	 * they bound, ends) and its preferences are another phone's.
	 */
	public static void anotherPhone() {
		for (ActivityController<?> screen : screens)
			screen.pause().stop().destroy();
		screens.clear();
		shadowOf(Looper.getMainLooper()).idle();
		CUtility.isActivated = false;
		pastFirstRun();
	}

	/** This phone's app as after the first run: the licence agreed and the tour seen. */
	public static void pastFirstRun() {
		// clear() drops everything else, registration and activation included, before the two
		// first-run flags go back in. commit() writes at once, so the next screen reads them.
		prefs().edit().clear().putBoolean("i_agree_licence", true).putBoolean("full_tour_shown", true).commit();
	}

	/** Waits for background work (posts, threads), running the main looper meanwhile. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s. The main looper is idled each round because
		// results from background threads arrive as posts that Robolectric's paused looper would
		// otherwise hold.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a condition met in the last round still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Types into a field, which takes the focus as under a finger. */
	public static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		// Both the view and the activity's shadow get the focus, so getCurrentFocus() answers this
		// field.
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown; a dialog without a message gives the string "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Closes a screen's managed dialog (showDialog(id)) for good. Robolectric prepares a managed
	 * dialog only when it first creates it, where Android prepares (sets the text of) it at each
	 * showing; a dialog removed after reading is prepared anew at its next showing.
	 */
	public static void closeDialog(Activity activity, int id) {
		activity.removeDialog(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button (DialogInterface.BUTTON_...) of the latest dialog. */
	public static void dialogButton(int which) {
		// Expects a dialog to exist; with none, getLatestAlertDialog returns null and this throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a dialog other than the one shown before, and answers its text. */
	public static String nextDialogText(final AlertDialog before) throws InterruptedException {
		// ProgressDialog is an AlertDialog too, so the waiting spinner is skipped. before is
		// compared by identity, so the same dialog shown again does not count.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return dialogText();
	}

	/**
	 * Fills Choice's form (a new account when names are given, else this phone added to the account
	 * of the email), registers, and answers the login screen Choice hands over to.
	 */
	public static Intent register(String email, String first, String last, String country, long phone)
			throws InterruptedException {
		final Choice choice = Robolectric.buildActivity(Choice.class).setup().get();
		// Without names, the form switches to adding this phone to an existing account.
		if (first == null)
			click(choice, R.id.rbAddPhone);
		type(choice, R.id.txtEmail, email);
		if (first != null) {
			type(choice, R.id.txtFirstName, first);
			type(choice, R.id.txtLastName, last);
			type(choice, R.id.txtCountry, country);
		}
		type(choice, R.id.txtPhoneNumber, String.valueOf(phone));
		click(choice, R.id.btnRegister);
		// Registering runs in the background and Choice finishes once it hands over, so its
		// finishing marks the answer.
		waitFor(choice::isFinishing);
		Intent next = shadowOf(choice).getNextStartedActivity();
		assertEquals(WhizSecureClient.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the stand-in's activation link of the phone and answers the page. */
	public static String openActivationLink(long phone) throws Exception {
		String link = backend.AccountPackets.activationLink(BackendServer.start(), phone);
		assertNotNull("no activation link", link);
		try (InputStream in = new URL(link).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole body one token; an empty body throws
			// NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}

	/** Runs the next activation alarm of CWhizService and waits for its poll's answer. */
	public static void fireActivationAlarm() throws InterruptedException {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		// Idling first lets posted work schedule the alarm before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull("no activation alarm", alarm);
		// fireAlarm delivers the alarm's PendingIntent, and the idle runs what that starts on the
		// main looper.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers a new account with this phone, opens its activation link and lets the alarm's poll
	 * activate the app; answers the account's password, which the link page shows.
	 */
	public static String registeredAndActive(String email, long phone) throws Exception {
		pastFirstRun();
		// The login screen goes through open() so anotherPhone() can close it later.
		open(WhizSecureClient.class, register(email, "Ann", "Lee", "India", phone));
		return activate(phone);
	}

	/** Opens the phone's activation link, fires the alarm and answers the password the page shows. */
	public static String activate(long phone) throws Exception {
		String page = openActivationLink(phone);
		// The link must be opened before the alarm fires; a poll before that leaves the app
		// inactive, as ChoiceTest checks.
		fireActivationAlarm();
		waitFor(() -> prefs().getBoolean("is_active", false));
		// \w+ takes letters, digits and underscores after "Password: ". The page itself is the
		// failure message if no password is found.
		Matcher password = Pattern.compile("Password: (\\w+)").matcher(page);
		assertTrue(page, password.find());
		return password.group(1);
	}

	/** The login screen as the app starts it once registered: Choice hands over to it. */
	public static WhizSecureClient loginScreen() {
		Choice choice = Robolectric.buildActivity(Choice.class).setup().get();
		return open(WhizSecureClient.class, shadowOf(choice).getNextStartedActivity());
	}

	public static boolean visible(Activity activity, int id) {
		// Only the view's own flag is read, so a visible view inside a hidden parent still counts.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
