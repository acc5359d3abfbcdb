/*
 * Account flow tests under Robolectric against BackendServer. Each test gets a fresh server and
 * fresh static state in setUp. Screens are built one by one from the intents the previous screen
 * started, so each test follows the app's own path. They cover the first-run tour and licence,
 * registering new accounts and extra phones, input and server refusals, and activation through the
 * link and the alarm.
 */
package com.TalbeMex.WhizPSM.AccountActivation;

import static com.TalbeMex.WhizPSM.AccountActivation.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.TalbeMex.WhizPSM.Contents.Licence;
import com.TalbeMex.WhizPSM.Contents.Tour;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.locationtracker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChoiceTest {
	BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = backend();
	}

	@After
	public void tearDown() {
		done();
	}

	@Test
	public void firstRunShowsTourThenLicenceAndTheNextStartSkipsBoth() {
		Choice choice = Robolectric.buildActivity(Choice.class).setup().get();
		// With no first-run flags stored, Choice starts the tour before anything else.
		Intent tour = shadowOf(choice).getNextStartedActivity();
		assertEquals(Tour.class.getName(), tour.getComponent().getClassName());
		Tour firstTour = Robolectric.buildActivity(Tour.class, tour).setup().get();
		Intent licence = shadowOf(firstTour).getNextStartedActivity();
		assertEquals(Licence.class.getName(), licence.getComponent().getClassName());

		// The same licence intent builds both Licence screens, one to refuse and one to agree.
		Licence refused = Robolectric.buildActivity(Licence.class, licence).setup().get();
		click(refused, R.id.btnDontAgree);
		// Refusing closes the whole first-run chain and starts nothing.
		assertTrue(refused.isFinishing() && choice.isFinishing() && firstTour.isFinishing());
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertFalse(prefs().getBoolean("i_agree_licence", false));

		Licence agreed = Robolectric.buildActivity(Licence.class, licence).setup().get();
		click(agreed, R.id.btnAgree);
		assertTrue(prefs().getBoolean("i_agree_licence", false));
		Intent back = shadowOf(agreed).getNextStartedActivity();
		assertEquals(Choice.class.getName(), back.getComponent().getClassName());

		Choice afterLicence = Robolectric.buildActivity(Choice.class, back).setup().get();
		// After the licence, Choice starts the full tour, which, unlike the first one, starts
		// nothing by itself and lists its content.
		Tour fullTour = Robolectric.buildActivity(Tour.class, shadowOf(afterLicence).getNextStartedActivity()).setup().get();
		assertNull(shadowOf(fullTour).getNextStartedActivity());
		assertTrue(((LinearLayout) fullTour.findViewById(R.id.layoutTour)).getChildCount() > 0);
		click(fullTour, R.id.btnExitTour);
		assertTrue(prefs().getBoolean("full_tour_shown", false));
		assertEquals(Choice.class.getName(), shadowOf(fullTour).getNextStartedActivity().getComponent().getClassName());

		// With both flags stored, a fresh Choice starts nothing and shows the form.
		Choice nextStart = Robolectric.buildActivity(Choice.class).setup().get();
		assertNull(shadowOf(nextStart).getNextStartedActivity());
		assertTrue(visible(nextStart, R.id.btnRegister));
	}

	@Test
	public void registersANewAccountAndASecondPhoneIntoIt() throws Exception {
		pastFirstRun();
		Intent login = register("ann@example.com", "Ann", "Lee", "India", 9876543210L);
		// 4 is the status stored for a new account, and 5 below is the status for a phone added to
		// one.
		assertEquals(4, prefs().getInt("cnu_response_status", 0));
		assertEquals("localhost", prefs().getString("server_name", ""));
		assertEquals("ann@example.com", prefs().getString("user_name", ""));
		Robolectric.buildActivity(WhizSecureClient.class, login).setup();
		assertTrue(dialogText().startsWith("Thank you for Phone Registration!"));

		pastFirstRun(); // the second phone's app
		// Because the preferences were cleared, this registration starts without the first phone's
		// stored state.
		register("ann@example.com", null, null, null, 9123456789L);
		assertEquals(5, prefs().getInt("cnu_response_status", 0));
		Account account = server.account("ann@example.com");
		assertEquals("Lee", account.lastName);
		// The server keeps phones in registration order, and adding a phone leaves the account's
		// names unchanged.
		assertEquals(java.util.Arrays.asList(9876543210L, 9123456789L), account.phones);
	}

	@Test
	public void refusesEmptyOrMalformedInputAndAnEmailOrPhoneTheServerHolds() throws Exception {
		pastFirstRun();
		Choice choice = Robolectric.buildActivity(Choice.class).setup().get();
		// Checks run in the order email, email form, first name, phone. Each click shows only the
		// first failure, and fields typed earlier stay filled.
		click(choice, R.id.btnRegister);
		assertEquals("Please enter Email Id.", dialogText());
		type(choice, R.id.txtEmail, "ann@example");
		click(choice, R.id.btnRegister);
		assertEquals("Please enter valid Email Id.", dialogText());
		type(choice, R.id.txtEmail, "ann@example.com");
		click(choice, R.id.btnRegister);
		assertEquals("Please enter First Name.", dialogText());
		type(choice, R.id.txtFirstName, "Ann");
		type(choice, R.id.txtLastName, "Lee");
		type(choice, R.id.txtCountry, "India");
		// Five digits fail the phone check while the other fields pass.
		type(choice, R.id.txtPhoneNumber, "12345");
		click(choice, R.id.btnRegister);
		assertEquals("Please enter valid Phone Number.", dialogText());

		register("ann@example.com", "Ann", "Lee", "India", 9876543210L);
		pastFirstRun();
		// Same email with new names and a new phone: the server's answer is stored as status 1.
		Intent login = register("ann@example.com", "Bob", "Ray", "India", 9000000001L);
		assertEquals(1, prefs().getInt("cnu_response_status", 0));
		WhizSecureClient status = Robolectric.buildActivity(WhizSecureClient.class, login).setup().get();
		assertEquals("Email-id is already registered, please try again!", dialogText());
		// the registration is forgotten and OK starts over at Choice
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// The default true means this passes only if the app wrote false.
		assertFalse(prefs().getBoolean("user_reg_submitted", true));
		assertEquals(Choice.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());

		pastFirstRun();
		// A new email with a phone already on file gives the phone message instead.
		login = register("bob@example.com", "Bob", "Ray", "India", 9876543210L);
		Robolectric.buildActivity(WhizSecureClient.class, login).setup();
		assertEquals("Phone number is already registered, please try again!", dialogText());
	}

	@Test
	public void activationLinkAndTheAlarmsNextPollEnableTheLoginScreen() throws Exception {
		pastFirstRun();
		Intent login = register("ann@example.com", "Ann", "Lee", "India", 9876543210L);
		WhizSecureClient screen = Robolectric.buildActivity(WhizSecureClient.class, login).setup().get();
		Button loginButton = (Button) screen.findViewById(R.id.btnLogin);
		assertFalse(loginButton.isEnabled());

		// Firing before the link is opened polls an account not yet activated.
		fireActivationAlarm(); // not yet active
		// A fixed pause, since no change is expected here that waitFor could watch for.
		Thread.sleep(300);
		assertFalse(prefs().getBoolean("is_active", false));

		activate(9876543210L);
		// The screen updates asynchronously after activation, so the button is awaited, not read
		// at once.
		waitFor(loginButton::isEnabled);
		assertEquals("Authentication confirmed.", ShadowToast.getTextOfLatestToast());
		assertTrue(((Button) screen.findViewById(R.id.btnDelPhone)).isEnabled());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("lms_prefs_world", Context.MODE_PRIVATE)
				.getBoolean("lms_active_state", false));
	}
}
