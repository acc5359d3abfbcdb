/*
 * Checks the Settings screen (AccountManagement) reached from the signed-in home screen: where
 * each entry leads, saving trip settings, and deleting a phone or the account, whose replies come
 * back to MainActivity. State comes from LoggedIn.account and LoggedIn.home; settings() opens
 * Settings the way the home button does, and returnTo() hands a finished screen's result back to
 * home, because the screens are built separately. Server replies arrive on other threads, so
 * alert() polls the main looper until an Information dialog shows, and ok() presses its positive
 * button and idles the looper so the click's work has run. The DashBoardTest.PostingWebView shadow
 * lets the geofence page be rendered by show().
 */
package com.TalbeMex.WhizPSM.actionbar;

import static com.TalbeMex.WhizPSM.actionbar.LoggedIn.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.ConfigurationInfo.DashBoard;
import com.TalbeMex.WhizPSM.PanicInfo.PanicSettingsMultipleNew;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeleteAccount.AccountManagement;
import com.TalbeMex.locationtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import backend.Account;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.TalbeMex.WhizPSM.ConfigurationInfo.DashBoardTest.PostingWebView.class)
public class AccountSettingsTest {

	/** Opens Settings from the home screen as the Settings button does. */
	private static AccountManagement settings(MainActivity home) {
		home.findViewById(R.id.account).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		// The request code 202 and the title extra are what the home button sets; Settings is
		// built from that very intent so its extras match.
		assertEquals(202, opened.requestCode);
		assertEquals("Settings", opened.intent.getStringExtra("title"));
		return Robolectric.buildActivity(AccountManagement.class, opened.intent).setup().get();
	}

	/** Hands a screen's result back to the home screen, as Android does when the screen finishes. */
	private static void returnTo(MainActivity home, Activity from) {
		assertTrue(from.isFinishing());
		ShadowActivity shadow = shadowOf(from);
		// from.getIntent() is the intent home started it with, which the shadow matches to that
		// start's request code.
		shadowOf(home).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers the message of the latest showing dialog titled Information, polling through
	 * LoggedIn.await; a confirmation with another title is not taken.
	 */
	private static String alert() throws Exception {
		LoggedIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Information".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void settingsOpenTripPanicGeofenceTermsAndPrivacy() throws Exception {
		Account account = LoggedIn.account(true);
		// The radius stored on the server for this phone is what the geofence page must show.
		account.geofences.put(LoggedIn.PHONE, "250");
		AccountManagement settings = settings(LoggedIn.home().get());

		settings.findViewById(R.id.tripSettings).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		TripSettings trip = Robolectric.buildActivity(TripSettings.class, intent).setup().get();
		assertEquals("Trip", ((EditText) trip.findViewById(R.id.tripName)).getText().toString());
		((EditText) trip.findViewById(R.id.tripName)).setText(" Morning round ");
		((CompoundButton) trip.findViewById(R.id.mediaFileSwitch)).setChecked(false);
		// Saving trims the name, and the switch turned off is stored as media_upload_with_both
		// false; each getter's default is the opposite value, so a missing key fails.
		trip.findViewById(R.id.saveBtn).performClick();
		assertTrue(trip.isFinishing());
		assertEquals("Morning round", prefs().getString("trip_name_date", null));
		assertFalse(prefs().getBoolean("media_upload_with_both", true));

		settings.findViewById(R.id.panicSettings).performClick();
		intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(PanicSettingsMultipleNew.class.getName(), intent.getComponent().getClassName());
		assertEquals("Panic Settings", intent.getStringExtra("title"));

		settings.findViewById(R.id.geofence).performClick();
		intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(DashBoard.class.getName(), intent.getComponent().getClassName());
		assertEquals("GeofencingSettingsUI.aspx", intent.getStringExtra("pagename"));
		String page = com.TalbeMex.WhizPSM.ConfigurationInfo.DashBoardTest.show(
				Robolectric.buildActivity(DashBoard.class, intent).setup().get());
		assertTrue(page, page.contains("Geofence radius: 250 m"));

		settings.findViewById(R.id.terms).performClick();
		assertEquals("http://www.vendor.example/index.php/terms-of-use",
				shadowOf(settings).getNextStartedActivity().getDataString());
		settings.findViewById(R.id.privacy).performClick();
		assertEquals("http://www.vendor.example/index.php/privacy-policy",
				shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void deletingThisPhoneGoesToTheServerAndBackToTheStart() throws Exception {
		Account account = LoggedIn.account(false);
		MainActivity home = LoggedIn.home().get();
		AccountManagement settings = settings(home);
		// A non-admin phone gets no delete-account button.
		assertEquals(android.view.View.GONE, settings.findViewById(R.id.btnDeleteAccount).getVisibility());
		settings.findViewById(R.id.btnDeletePhone).performClick();
		// Confirming finishes Settings with a result; the reply shows on home only after returnTo
		// delivers it.
		ok();
		returnTo(home, settings);

		assertEquals("Phone deletion request accepted, an email has been sent to your admin for permanent deletion.",
				alert());
		assertFalse(account.phones.contains(LoggedIn.PHONE));
		assertFalse(prefs().getBoolean("is_active", true));
		// Closing the reply starts Choice and finishes home.
		ok();
		assertEquals(Choice.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void deletingTheAccountGoesToTheServerWithTheStoredLogin() throws Exception {
		// An admin whose account still holds another phone is refused; the request uses the stored
		// login, so nothing is typed.
		LoggedIn.account(true, 5550001111L);
		MainActivity home = LoggedIn.home().get();
		AccountManagement settings = settings(home);
		settings.findViewById(R.id.btnDeleteAccount).performClick();
		ok();
		returnTo(home, settings);
		assertEquals("Please delete all phone before account delete request.", alert());
	}

	@Test
	public void adminPicksAPhoneFromTheServersListAndDeletesIt() throws Exception {
		Account account = LoggedIn.account(true, 5550001111L, 5550002222L);
		MainActivity home = LoggedIn.home().get();
		AccountManagement settings = settings(home);
		settings.findViewById(R.id.btnDeletePhone).performClick();
		// For an admin the button shows no confirmation here; after the result reaches home, home
		// starts DeletePhoneListActivity once the server's phone list arrives, hence the wait.
		returnTo(home, settings);

		LoggedIn.await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		Intent list = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(DeletePhoneListActivity.class.getName(), list.getComponent().getClassName());
		DeletePhoneListActivity picker = Robolectric.buildActivity(DeletePhoneListActivity.class, list).setup().get();
		ListView phones = (ListView) picker.findViewById(R.id.phoneList);
		assertEquals(2, phones.getCount());
		// The list holds the two other phones, and picking position 1 deletes 5550002222, as the
		// check below shows.
		shadowOf(phones).performItemClick(1);
		ok();
		returnTo(home, picker);

		assertEquals("Phone deletion request accepted, an email has been sent to your registered email address.",
				alert());
		assertFalse(account.phones.contains(5550002222L));
		// Deleting another phone leaves this phone active.
		assertTrue(prefs().getBoolean("is_active", false));
	}

	@Test
	public void adminWithoutOtherPhonesIsToldNoUserFoundAndNoServerIsReported() throws Exception {
		LoggedIn.account(true);
		org.robolectric.android.controller.ActivityController<MainActivity> controller = LoggedIn.home();
		MainActivity home = controller.get();
		AccountManagement settings = settings(home);
		settings.findViewById(R.id.btnDeletePhone).performClick();
		// With no other phones, no confirmation dialog opens.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		returnTo(home, settings);
		assertEquals("No user found in your account.", alert());
		ok();

		// Port 1 on localhost has no server, so the next request fails to connect.
		prefs().edit().putString("server_name", "localhost:1").commit();
		settings = settings(home);
		settings.findViewById(R.id.btnDeletePhone).performClick();
		returnTo(home, settings);
		assertEquals("Unable to connect with server, please try again later", alert());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// A different dialog object with the same text shows the alert is built again after
		// recreation rather than kept.
		controller.recreate(); // as on rotation: the alert comes back with its text
		assertTrue(before != ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Unable to connect with server, please try again later", alert());
	}
}
