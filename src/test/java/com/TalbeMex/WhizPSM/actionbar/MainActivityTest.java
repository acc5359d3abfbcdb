/*
 * Exercises MainActivity, the home screen, from the signed-in state LoggedIn builds: starting and
 * stopping a trip by long press, the checks that block a trip, feature buttons that need a running
 * trip, the menu, the link buttons and the timed interstitial ads. Tests set what the screen reads
 * (location providers, connectivity, the camera feature, stored prefs) through Robolectric shadows
 * or prefs, and rebuild home with LoggedIn.home() when a pref must be read at start. Started
 * activities, toasts, broadcasts and notifications are then read back from their shadows.
 */
package com.TalbeMex.WhizPSM.actionbar;

import static com.TalbeMex.WhizPSM.actionbar.LoggedIn.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.ShareActionProvider;
import android.widget.Button;

import com.TalbeMex.WhizPSM.PanicInfo.CPanicByWidget;
import com.TalbeMex.draw2mail.DrawPadActivity;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MeetingStatusActivity;
import com.TalbeMex.quickcommunicationpro.OrderIdEntryActivity;
import com.TalbeMex.scanpdf2mail.WhizCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Sets location on or off both overall and for the GPS and network providers, so the screen
	 * gets the same answer whichever it asks.
	 */
	private static void location(boolean on) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLocationEnabled(on);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void longPressAsksRouteIdStartsTripAndStopsIt() throws Exception {
		LoggedIn.account(false);
		location(true);
		ActivityController<MainActivity> controller = LoggedIn.home();
		MainActivity home = controller.get();
		Button startStop = (Button) home.findViewById(R.id.startStop);

		startStop.performClick();
		// A short click only shows a hint; a trip needs a long press.
		assertEquals("Press long to start/stop trip", ShadowToast.getTextOfLatestToast());

		// Clearing recorded broadcasts makes get(0) below the broadcast sent by this start.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		startStop.performLongClick();
		Intent routeEntry = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderIdEntryActivity.class.getName(), routeEntry.getComponent().getClassName());
		prefs().edit().putString("order_id", "R-17").commit();
		// With no stored route id the long press asks for one in OrderIdEntryActivity; the test
		// stores order_id itself and returns RESULT_OK, which lets the trip start.
		shadowOf(home).receiveResult(routeEntry, Activity.RESULT_OK, new Intent());

		assertTrue(prefs().getBoolean("meeting_started", false));
		long startedAt = prefs().getLong("meeting_event_time", 0);
		// The stored start time must lie within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - startedAt) < 60000);
		assertEquals("com.TalbeMex.LMS_QCP.refresh_providers",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// The top compound drawable becomes the stop image while the trip runs.
		assertEquals(R.drawable.button_effect_stop,
				shadowOf(startStop.getCompoundDrawables()[1]).getCreatedFromResId());

		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Leaving the screen during a trip posts notification 1001, and coming back removes it.
		controller.pause().stop();
		Notification ongoing = shadowOf(notifications).getNotification(1001);
		assertEquals("Trip in progress", shadowOf(ongoing).getContentTitle());
		controller.start().resume();
		assertNull(shadowOf(notifications).getNotification(1001));

		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		startStop.performLongClick();
		assertFalse(prefs().getBoolean("meeting_started", true));
		assertEquals("com.TalbeMex.LMS_QCP.refresh_providers",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals(R.drawable.button_effect_start,
				shadowOf(startStop.getCompoundDrawables()[1]).getCreatedFromResId());

		// With the route id stored, a new home screen's long press starts the trip without asking.
		home = LoggedIn.home().get();
		startStop = (Button) home.findViewById(R.id.startStop);
		startStop.performLongClick();
		// No route entry screen is started this time.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(prefs().getBoolean("meeting_started", false));
		assertEquals(R.drawable.button_effect_stop,
				shadowOf(startStop.getCompoundDrawables()[1]).getCreatedFromResId());
		startStop.performLongClick();
		assertFalse(prefs().getBoolean("meeting_started", true));
	}

	@Test
	public void tripNeedsLocationActivationAndALiveAccount() throws Exception {
		LoggedIn.account(false);
		location(false);
		MainActivity home = LoggedIn.home().get();
		home.findViewById(R.id.startStop).performLongClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Location services turned off", dialog.getTitle().toString());
		// With location off the long press shows a dialog whose button1, the positive button,
		// opens the location source settings.
		dialog.clickOn(android.R.id.button1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		// Each case below rebuilds home after changing a pref before the long press.
		prefs().edit().putBoolean("ACCOUNT_EXPIRE", true).commit();
		home = LoggedIn.home().get();
		home.findViewById(R.id.startStop).performLongClick();
		assertEquals("Phone has been deleted from account.", ShadowToast.getTextOfLatestToast());

		// ACCOUNT_EXPIRE is still true here, yet the activation message shows, so the is_active
		// check comes first.
		prefs().edit().putBoolean("is_active", false).commit();
		home = LoggedIn.home().get();
		home.findViewById(R.id.startStop).performLongClick();
		assertEquals("Activation is under process.", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("meeting_started", false));
	}

	@Test
	public void featureButtonsOpenTheirScreensOnceATripRuns() throws Exception {
		LoggedIn.account(false);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature("android.hardware.camera", true);
		MainActivity home = LoggedIn.home().get();
		click(home, R.id.handNote);
		assertEquals("Start Trip", ShadowToast.getTextOfLatestToast());
		click(home, R.id.picture);
		assertEquals("Start Trip", ShadowToast.getTextOfLatestToast());
		// Before a trip, each feature button only toasts Start Trip and starts nothing.
		assertNull(shadowOf(home).getNextStartedActivity());

		// A stored route id with meeting_started true makes the rebuilt home treat the trip as
		// running.
		prefs().edit().putString("order_id", "R-17").putBoolean("meeting_started", true).commit();
		home = LoggedIn.home().get();
		click(home, R.id.handNote);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(DrawPadActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Hand Note", intent.getStringExtra("title"));
		click(home, R.id.status);
		assertEquals(MeetingStatusActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.picture);
		intent = shadowOf(home).getNextStartedActivity();
		assertEquals(WhizCaptureActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("jpeg", intent.getStringExtra("docType"));
		click(home, R.id.panic);
		assertEquals(CPanicByWidget.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.voice);
		// The voice button only toasts and starts nothing.
		assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuSharesRatesAndShowsIds() throws Exception {
		LoggedIn.account(false);
		prefs().edit().putString("order_id", "R-17").commit();
		MainActivity home = LoggedIn.home().get();
		// The menu items toast the route id, the phone number and the email from prefs.
		shadowOf(home).clickMenuItem(R.id.action_routeId);
		assertEquals("R-17", ShadowToast.getTextOfLatestToast());
		shadowOf(home).clickMenuItem(R.id.action_userId);
		assertEquals("9876543210", ShadowToast.getTextOfLatestToast());
		shadowOf(home).clickMenuItem(R.id.action_emailId);
		assertEquals(LoggedIn.EMAIL, ShadowToast.getTextOfLatestToast());
		shadowOf(home).clickMenuItem(R.id.action_rating);
		assertEquals("market://details?id=com.TalbeMex.locationtracker",
				shadowOf(home).getNextStartedActivity().getDataString());

		// The provider hands its intent to the (package-private) model that offers the share targets.
		Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
				.getMethod("get", Context.class, String.class);
		// setAccessible is needed because the class is package-private; get returns the model for
		// the default share history file, where the share provider keeps its intent.
		get.setAccessible(true);
		Object model = get.invoke(null, home, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		Method getIntent = model.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(model);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(home.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void linksOpenTheBrowserOnlyWithANetwork() throws Exception {
		LoggedIn.account(false);
		MainActivity home = LoggedIn.home().get();
		// ids and urls are parallel arrays: each button must start ACTION_VIEW with the URL at the
		// same index.
		int[] ids = { R.id.help, R.id.fb, R.id.gp, R.id.tw };
		String[] urls = { "http://www.vendor.example/help.html", "https://www.facebook.com/exampleapp",
				"https://plus.google.com/+Examplevendor/posts", "https://twitter.com/examplevendor" };
		for (int i = 0; i < ids.length; i++) {
			click(home, ids[i]);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(urls[i], intent.getDataString());
		}
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a link button toasts instead of starting the browser.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(home, R.id.fb);
		assertEquals("No network available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void interstitialsShowAfterTenAndThirtySeconds() throws Exception {
		LoggedIn.account(false);
		ShadowLog.clear();
		MainActivity home = LoggedIn.home().get();
		assertNotNull(home);
		// The first ad shows at 10 s and the second at 30 s: after 9 s none, 1 s more gives one,
		// 19 s more (29 s) still one, 1 s more (30 s) two.
		waitForAds(9, 0);
		waitForAds(1, 1);
		waitForAds(19, 1);
		waitForAds(1, 2);
	}

	/**
	 * SystemClock.sleep advances the simulated clock by seconds and idleMainLooper runs the tasks
	 * now due; then the test waits for at least shown InterstitialAd log lines, sleeps and idles
	 * once more so an extra ad would appear before the exact count is checked.
	 */
	private static void waitForAds(int seconds, int shown) throws Exception {
		SystemClock.sleep(seconds * 1000L);
		ShadowLooper.idleMainLooper(0, java.util.concurrent.TimeUnit.MILLISECONDS);
		LoggedIn.await(() -> ShadowLog.getLogsForTag("InterstitialAd").size() >= shown);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper(0, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(shown, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
