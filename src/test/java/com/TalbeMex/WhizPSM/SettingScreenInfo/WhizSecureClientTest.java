/*
 * Drives the WhizSecureClient login and account screen under Robolectric against a BackendServer,
 * and checks the messages it shows, the preferences it writes and the screens it starts. Each test
 * first brings an account to a known state with the AccountSteps helpers (register, activate,
 * registeredAndActive), then opens the screen and acts through typed fields, clicks and dialog
 * buttons. The static helpers login and forgotPassword each wrap one round trip: they trigger a
 * request, wait for the reply, read its text and close the dialog, so the next round starts clean.
 * setUp and tearDown bracket every test with backend() and done(), and tests steer replies by
 * editing the returned server's accounts directly.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo;

import static com.TalbeMex.WhizPSM.AccountActivation.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.DebugFiles.CWhizDebug;
import com.TalbeMex.WhizPSM.SettingScreenInfo.ChangePassword.ChangePasswordActivity;
import com.TalbeMex.WhizPSM.actionbar.HelpVideoContainer;
import com.TalbeMex.WhizPSM.actionbar.MainActivity;
import com.TalbeMex.locationtracker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WhizSecureClientTest {
	/**
	 * EMAIL and PHONE identify the account and phone that most tests register; uploadSettings also
	 * waits for PHONE as the key in SettingsPackets.configurations.
	 */
	static final String EMAIL = "ann@example.com";
	static final long PHONE = 9876543210L;
	static final int INFO_DIALOG = 2; // WhizSecureClient's id
	/**
	 * Set before every test; tests reach accounts through server.account(email) and change their
	 * flags, password or phones to choose what the screen's next request gets back.
	 */
	BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = backend();
	}

	@After
	public void tearDown() {
		done();
	}

	/** Types and logs in; answers the dialog text, or null when the login opened another screen. */
	static String login(final WhizSecureClient screen, String user, String password) throws Exception {
		// Both fields are typed on every call, empty strings included, which is how the
		// blank-username and blank-password cases are reached.
		type(screen, R.id.txtUserName, user);
		type(screen, R.id.txtPassword, password);
		// The dialog that is current before the click is remembered, so the wait below can tell a
		// new reply from one already on screen.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(screen, R.id.btnLogin);
		// Because && binds tighter than ||, the wait ends when the screen finishes (the login
		// moved on) or when a new dialog that is not a ProgressDialog is latest; without that
		// exclusion the spinner shown during the request would be read as the reply.
		waitFor(() -> screen.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		// A finishing screen has started its next activity and shows no reply dialog, so callers
		// check startedClass instead.
		if (screen.isFinishing())
			return null;
		String text = dialogText();
		// Closing the info dialog leaves the screen ready for another login call in the same test.
		closeDialog(screen, INFO_DIALOG);
		return text;
	}

	/**
	 * getNextStartedActivity consumes the intent, so a second call for the same start answers
	 * null, as it does when nothing was started.
	 */
	static String startedClass(android.app.Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void logsInWithTheRightPasswordAndStaysSignedInOnTheNextStart() throws Exception {
		// The password handed back by activation is the one the good login uses below.
		String password = registeredAndActive(EMAIL, PHONE);
		WhizSecureClient screen = loginScreen();
		assertEquals(EMAIL, ((EditText) screen.findViewById(R.id.txtUserName)).getText().toString());
		assertEquals("Blank Username & Password not allowed", login(screen, "", ""));
		assertEquals("Blank Password not allowed", login(screen, EMAIL, ""));
		assertTrue(login(screen, EMAIL, "wrong").startsWith("Your username or password is not correct."));
		// A failed login must not store a password; the empty default is what an unset key reads
		// as.
		assertEquals("", prefs().getString("password", ""));

		((CheckBox) screen.findViewById(R.id.cbStaySignedIn)).setChecked(true);
		// With Stay signed in checked, a good login finishes the screen (null), stores the
		// password and starts MainActivity.
		assertEquals(null, login(screen, EMAIL, password));
		assertEquals(password, prefs().getString("password", ""));
		assertEquals(MainActivity.class.getName(), startedClass(screen));
		assertEquals("http://localhost/Dashboard.aspx", prefs().getString("website_url", ""));

		// A new screen built after the stored login finishes by itself with nothing typed, which
		// is the stay-signed-in path.
		final WhizSecureClient nextStart = loginScreen();
		waitFor(nextStart::isFinishing);
		assertEquals(MainActivity.class.getName(), startedClass(nextStart));
	}

	@Test
	public void refusesAnExpiredAccountAndClosesWhenTheServerCannotBeReached() throws Exception {
		String password = registeredAndActive(EMAIL, PHONE);
		// This server flag makes the next login reply report an expired account.
		server.account(EMAIL).flags.put("ACCOUNT_EXPIRE", "true");
		WhizSecureClient screen = loginScreen();
		assertEquals("Your account has been Expired. Please contact support@vendor.example.", login(screen, EMAIL, password));

		prefs().edit().putString("server_name", "127.0.0.1:1").commit(); // nothing listens there
		// When the server cannot be reached the screen finishes instead of showing a dialog, so
		// login answers null and the error arrives as a toast.
		assertEquals(null, login(screen, EMAIL, password));
		assertEquals("Unable to connect to remote host.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsOutModeFetchesAndStoresTheDashboardAddress() throws Exception {
		pastFirstRun();
		open(WhizSecureClient.class, register(EMAIL, "Ann", "Lee", "India", PHONE));
		// The flag is set before activation, so the activated account already has
		// isSettingsScreenOut when the screen opens.
		server.account(EMAIL).flags.put("isSettingsScreenOut", "true");
		String password = activate(PHONE);

		final WhizSecureClient screen = loginScreen();
		// In this mode nothing is typed: the screen fetches the dashboard address and finishes on
		// its own.
		waitFor(screen::isFinishing);
		assertEquals("http://localhost/Dashboard.aspx", prefs().getString("website_url", ""));
		assertEquals(password, prefs().getString("password", ""));
		assertEquals(MainActivity.class.getName(), startedClass(screen));
	}

	@Test
	public void settingsOutModeSaysSoWhenTheServerCannotBeReached() throws Exception {
		pastFirstRun();
		open(WhizSecureClient.class, register(EMAIL, "Ann", "Lee", "India", PHONE));
		server.account(EMAIL).flags.put("isSettingsScreenOut", "true");
		activate(PHONE);
		prefs().edit().putString("server_name", "127.0.0.1:1").commit(); // nothing listens there
		loginScreen();
		// The error dialog follows the failed request rather than a click, so the test polls
		// dialogText until the text appears.
		waitFor(() -> "Unable to connect with server! Please try again later".equals(dialogText()));
		// Shown from the UI thread: a dialog's handler is on the thread that made it.
		assertEquals(Looper.getMainLooper(), ((android.os.Handler) org.robolectric.util.ReflectionHelpers
				.getField(ShadowAlertDialog.getLatestAlertDialog(), "mHandler")).getLooper());
	}

	@Test
	public void forgotPasswordAnswersForAnUnknownAndARegisteredEmail() throws Exception {
		String password = registeredAndActive(EMAIL, PHONE);
		WhizSecureClient screen = loginScreen();
		assertEquals("Entered email is not registered!", forgotPassword(screen, "bob@example.com"));
		assertEquals("Password changed. Please check your email for new password!", forgotPassword(screen, EMAIL));
		// A reset gives the account a new server password, so it no longer equals the one
		// activation returned.
		assertFalse(password.equals(server.account(EMAIL).password));
	}

	/**
	 * Opens the forgot-password dialog, types the email into its txtEmail field and confirms; the
	 * input dialog is passed to nextDialogText so the reply is read from the dialog that follows
	 * it.
	 */
	static String forgotPassword(WhizSecureClient screen, String email) throws Exception {
		click(screen, R.id.btnForgetPassword);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtEmail)).setText(email);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		String text = nextDialogText(dialog);
		closeDialog(screen, INFO_DIALOG);
		return text;
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		String password = registeredAndActive(EMAIL, PHONE);
		WhizSecureClient screen = loginScreen();
		click(screen, R.id.btnChangePassword);
		Intent change = shadowOf(screen).getNextStartedActivity();
		// ChangePasswordActivity is built from the intent the screen started, so it gets the same
		// extras.
		ChangePasswordActivity changeScreen = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
		type(changeScreen, R.id.txtOldPassword, password);
		type(changeScreen, R.id.txtNewPassword, "NewSecret7");
		type(changeScreen, R.id.txtConfirmPassword, "NewSecret");
		click(changeScreen, R.id.btnSavePassword);
		// A confirmation one character short of the new password gives the mismatch message.
		assertEquals("New password and confirm password do not match.", dialogText());
		type(changeScreen, R.id.txtConfirmPassword, "NewSecret7");
		// The mismatch dialog is remembered so the success text is read from the dialog that comes
		// after it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(changeScreen, R.id.btnSavePassword);
		assertEquals("Password changed successfully. Please login with new password.", nextDialogText(before));

		// The old password now fails and the new one logs in, so the server kept the change.
		assertTrue(login(screen, EMAIL, password).startsWith("Your username or password is not correct."));
		assertEquals(null, login(screen, EMAIL, "NewSecret7"));
		assertEquals(MainActivity.class.getName(), startedClass(screen));
	}

	@Test
	public void deletesThisPhoneAfterConfirmation() throws Exception {
		registeredAndActive(EMAIL, PHONE);
		// anotherPhone and the second register add 9123456789 to the same account, so that phone
		// is the one offered for deletion and PHONE remains.
		anotherPhone();
		open(WhizSecureClient.class, register(EMAIL, null, null, null, 9123456789L));
		activate(9123456789L);
		WhizSecureClient screen = loginScreen();
		click(screen, R.id.btnDelPhone);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("9123456789", ((EditText) confirm.findViewById(R.id.txtPhoneNum)).getText().toString());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Phone deletion request accepted, an email has been sent to your admin for permanent deletion.",
				nextDialogText(confirm));
		// Only the first phone is left on the server; the true default for is_active means a
		// missing key would fail the next check.
		assertEquals(java.util.Arrays.asList(PHONE), server.account(EMAIL).phones);
		assertFalse(prefs().getBoolean("is_active", true));
		// Confirming the result dialog sends the user back to Choice.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Choice.class.getName(), startedClass(screen));
	}

	@Test
	public void deletingThisPhoneBeforeTheServiceIsBoundSaysSo() throws Exception {
		registeredAndActive(EMAIL, PHONE);
		android.app.Application app = RuntimeEnvironment.getApplication();
		// With CWhizService unbindable the screen cannot bind the service, which is the case this
		// message reports.
		shadowOf(app).declareComponentUnbindable(new android.content.ComponentName(app,
				com.TalbeMex.WhizPSM.WhizService.CWhizService.class));
		WhizSecureClient screen = loginScreen();
		click(screen, R.id.btnDelPhone);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("cannot start service,request not possible.", nextDialogText(confirm));
	}

	@Test
	public void deletesTheAccountAfterConfirmation() throws Exception {
		registeredAndActive(EMAIL, PHONE);
		// The stored password holds non-ASCII characters; the account is removed only after a
		// request with exactly this string, as the two rounds below show.
		String password = server.account(EMAIL).password = "p\u00e4ssw\u00f6rt"; // as changed by the user
		WhizSecureClient screen = loginScreen();
		// The wrong password is tried first and gets the invalid-login reply.
		type(screen, R.id.txtPassword, "wrong");
		click(screen, R.id.btnDelAccount);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to delete account?", dialogText());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Invalid user name or password.", nextDialogText(confirm));
		closeDialog(screen, INFO_DIALOG);

		type(screen, R.id.txtPassword, password);
		click(screen, R.id.btnDelAccount);
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		String text = nextDialogText(confirm);
		// startsWith because the reply goes on after this sentence; the text is the failure
		// message so a mismatch shows it in full.
		assertTrue(text, text.startsWith("Request accepted, an email has been sent to your registered email id."));
		assertEquals(null, server.account(EMAIL));
		// The local phone number is reset to 0; the -1 default would expose a missing key.
		assertEquals(0, prefs().getLong("phone_number", -1));
	}

	@Test
	public void debugScreenShowsClearsAndSwitchesTheServiceLog() throws Exception {
		pastFirstRun();
		open(WhizSecureClient.class, register(EMAIL, "Ann", "Lee", "India", PHONE));
		// With isDebugEnabled on the account, typing the user name below and pressing login starts
		// CWhizDebug instead of logging in.
		server.account(EMAIL).flags.put("isDebugEnabled", "true");
		activate(PHONE);
		WhizSecureClient screen = loginScreen();
		type(screen, R.id.txtUserName, "?!&!");
		click(screen, R.id.btnLogin);
		CWhizDebug debug = Robolectric.buildActivity(CWhizDebug.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		TextView log = (TextView) debug.findViewById(R.id.txtLogText);
		TextView onOff = (TextView) debug.findViewById(R.id.btnOnOffLog);
		// The toggle labels carry spaces; logging starts off and one click turns it on.
		assertEquals(" Start ", onOff.getText().toString());
		click(debug, R.id.btnOnOffLog);
		assertEquals(" Stop ", onOff.getText().toString());

		uploadSettings(); // the service writes the upload's outcome
		click(debug, R.id.btnRefreshLog);
		// The refreshed log must hold the service's upload line; the log text doubles as the
		// failure message.
		assertTrue(log.getText().toString(), log.getText().toString().contains("SPC settings Uploaded."));
		click(debug, R.id.btnClearLog);
		assertEquals("Log data cleared.", ShadowToast.getTextOfLatestToast());
		click(debug, R.id.btnRefreshLog);
		assertEquals("", log.getText().toString());

		// Switching logging off stores debug_mode false, and a later upload adds nothing to the
		// cleared log; the last click turns logging back on and stores true.
		click(debug, R.id.btnOnOffLog);
		assertEquals(" Start ", onOff.getText().toString());
		assertFalse(prefs().getBoolean("debug_mode", true));
		uploadSettings();
		click(debug, R.id.btnRefreshLog);
		assertEquals("", log.getText().toString());
		click(debug, R.id.btnOnOffLog);
		assertTrue(prefs().getBoolean("debug_mode", false));
	}

	/**
	 * Clears the recorded configurations so the wait passes only on a fresh upload for PHONE,
	 * sends the upload broadcast, then sleeps briefly and idles the main looper so work posted
	 * after the upload has run before the caller reads the log.
	 */
	static void uploadSettings() throws Exception {
		final int before = backend.SettingsPackets.configurations.size();
		backend.SettingsPackets.configurations.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("WhizPSM_action_upload_config_settings"));
		waitFor(() -> backend.SettingsPackets.configurations.containsKey(PHONE));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void viewOpensTheHelpVideoScreen() throws Exception {
		pastFirstRun();
		WhizSecureClient screen = Robolectric.buildActivity(WhizSecureClient.class,
				register(EMAIL, "Ann", "Lee", "India", PHONE)).setup().get();
		// Building the screen for a fresh registration shows a dialog whose negative button is
		// View; it starts HelpVideoContainer for a result with request code 2.
		dialogButton(DialogInterface.BUTTON_NEGATIVE); // "View"
		org.robolectric.shadows.ShadowActivity.IntentForResult video = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(2, video.requestCode);
		// The container is built from that intent, so its WebView loads the video address the
		// intent carries.
		HelpVideoContainer container = Robolectric.buildActivity(HelpVideoContainer.class, video.intent).setup().get();
		assertEquals("http://video.vendor.example",
				shadowOf((android.webkit.WebView) container.findViewById(R.id.webViewHelpVideo)).getLastLoadedUrl());
	}
}
