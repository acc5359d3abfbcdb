/*
 * Builds the signed-in state the actionbar tests start from: account() resets the shared
 * BackendServer and stores one active account, writes the preferences activation and login leave,
 * sets CUtility.isActivated and binds a created CWhizService; home() then starts MainActivity.
 * home() relies on what account() left, so call account() first.
 */
package com.TalbeMex.WhizPSM.actionbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import backend.Account;
import backend.BackendServer;

/**
 * The state that activation and a good login leave behind (the account on the backend stand-in,
 * the prefs those classes write, the bound CWhizService), and MainActivity started as
 * WhizSecureClient starts it.
 */
public final class LoggedIn {
	public static final String EMAIL = "me@example.com";
	public static final String PASSWORD = "secret";
	public static final long PHONE = 9876543210L;

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
	}

	/** An active account holding this phone: the admin phone when admin, else added after another. */
	public static Account account(boolean admin, long... otherPhones) throws Exception {
		BackendServer server = BackendServer.start();
		// The server is reset before the account is put, so this is the account requests find
		// under EMAIL.
		server.reset();
		Account account = new Account(EMAIL);
		account.password = PASSWORD;
		account.active = true;
		// PHONE's place in the list is what separates the two cases: first for an admin, second
		// otherwise; otherPhones always follow it.
		if (!admin)
			account.phones.add(1234500000L);
		account.phones.add(PHONE);
		for (long phone : otherPhones)
			account.phones.add(phone);
		server.accounts.put(EMAIL, account);

		// clear() drops keys left by an earlier test; cnu_response_status is 4 for an admin and 5
		// otherwise, and server_name points requests at localhost.
		prefs().edit().clear().putBoolean("is_active", true).putLong("phone_number", PHONE)
				.putString("user_name", EMAIL).putString("password", PASSWORD).putString("user_mail_id", EMAIL)
				.putString("website_url", "http://localhost/Dashboard.aspx").putBoolean("user_logged_in", true)
				.putBoolean("user_reg_submitted", true).putBoolean("cnu_completed", true)
				.putInt("cnu_response_status", admin ? 4 : 5).putString("server_name", "localhost").commit();
		// This static flag is not kept in prefs, so it is set here as well.
		CUtility.isActivated = true;

		Application app = RuntimeEnvironment.getApplication();
		CWhizService service = Robolectric.buildService(CWhizService.class).create().get();
		// Registers the service's binder, so a bindService call for CWhizService connects to this
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CWhizService.class),
				service.onBind(new Intent(app, CWhizService.class)));
		return account;
	}

	public static ActivityController<MainActivity> home() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// setup() runs the activity through resume; idling then runs what was posted during
		// startup.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Runs the main looper until the condition holds (replies come back on other threads). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The wait gives up after 15 seconds; each pass sleeps 50 ms and idles the main looper so
		// callbacks posted from other threads run before the condition is checked again.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
