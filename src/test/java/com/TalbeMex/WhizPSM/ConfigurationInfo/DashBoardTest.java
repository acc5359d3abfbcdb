/*
 * Runs the DashBoard trip-report screen under Robolectric, with a WebView shadow that records what
 * the screen posts. The test then makes the real HTTP request itself, so it can check the page
 * that localhost returns. PostingWebView keeps the last URL and the posted form. fetch sends that
 * request and follows redirects. show joins the two: it fetches what the shadow recorded, then
 * replays the page start and finish callbacks to the screen's own WebViewClient so the screen
 * reacts as it would on a device. The tests set up a logged-in account through LoggedIn and open
 * the dashboard from the home screen's button before any of this.
 */
package com.TalbeMex.WhizPSM.ConfigurationInfo;

import static com.TalbeMex.WhizPSM.actionbar.LoggedIn.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.actionbar.LoggedIn;
import com.TalbeMex.WhizPSM.actionbar.MainActivity;
import com.TalbeMex.locationtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Account;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashBoardTest.PostingWebView.class)
public class DashBoardTest {

	/** Robolectric's WebView with postUrl kept: the address as the last loaded URL, and the form. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Body of the last postUrl, or null after a plain loadUrl, so fetch can tell a POST from a
		 * GET.
		 */
		byte[] form;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// Going through loadUrl records the URL as the last loaded one. The form is set only
			// afterwards because loadUrl clears it.
			loadUrl(url);
			form = postData;
		}

		@Implementation
		protected void loadUrl(String url) {
			super.loadUrl(url);
			// A plain load is a GET, so a form left over from an earlier post must not be sent
			// again.
			form = null;
		}
	}

	/** What the WebView would show: the page the URL (with the form posted) leads to, redirects followed, and its address. */
	static String[] fetch(String url, byte[] form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			// With doOutput set and a body written, HttpURLConnection sends a POST. With no form
			// the request stays a GET.
			connection.setDoOutput(true);
			connection.getOutputStream().write(form);
		}
		// getInputStream sends the request and, by default, follows redirects before the body is
		// read.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Copies byte by byte until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) >= 0;)
			body.write(b);
		// getURL gives the address after any redirects, which is what a WebView would report. For
		// example, a rejected login ends on a different page than Dashboard.aspx.
		return new String[] { connection.getURL().toString(), body.toString("UTF-8") };
	}

	/** Loads the page in the DashBoard as its WebView would, telling its client when it starts and ends. */
	public static String show(DashBoard dashBoard) throws Exception {
		WebView webView = (WebView) dashBoard.findViewById(R.id.webViewURL);
		PostingWebView shadow = Shadow.extract(webView);
		// Needs the screen to have loaded something already: with no last loaded URL there is
		// nothing to fetch.
		String[] page = fetch(shadow.getLastLoadedUrl(), shadow.form);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The shadow WebView loads nothing, so the client callbacks are made here by hand with the
		// final address, letting the client react to where a redirect ended.
		client.onPageStarted(webView, page[0], null);
		client.onPageFinished(webView, page[0]);
		// Runs whatever the client posted to the main looper, such as a dialog, before the page is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return page[1];
	}

	@Test
	public void tripReportShowsThisPhonesTripsAndRefreshesAndLogsOut() throws Exception {
		// Two trips are set up: one for LoggedIn.PHONE and one for another phone on the same
		// account. Only the first may appear on this phone's report.
		Account account = LoggedIn.account(true, 5550001111L);
		account.password = "se&cret 1";
		// The dashboard posts the password kept in preferences, so it is stored there as well as
		// on the account.
		prefs().edit().putString("password", account.password).commit();
		account.meetingEvents.add(new Account.MeetingEvent(LoggedIn.PHONE, "R-17", 1, 1700000000000L, 12.5, 77.25));
		account.meetingEvents.add(new Account.MeetingEvent(5550001111L, "OTHER-9", 1, 1700000000000L, 1, 2));
		MainActivity home = LoggedIn.home().get();
		home.findViewById(R.id.dailyRouteMap).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(DashBoard.class.getName(), intent.getComponent().getClassName());
		assertEquals("Trip Report", intent.getStringExtra("title"));

		DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class, intent).setup().get();
		WebView webView = (WebView) dashBoard.findViewById(R.id.webViewURL);
		PostingWebView shadow = Shadow.extract(webView);
		// Percent-encoded form: '@' becomes %40, '&' becomes %26 and space becomes %20, so the '&'
		// inside "se&cret 1" does not split the password field.
		String form = "username=me%40example.com&password=se%26cret%201&userphone=9876543210&pagename=ShareVenueReport.aspx";
		assertEquals("http://localhost/Dashboard.aspx", shadow.getLastLoadedUrl());
		assertEquals(form, new String(shadow.form, "UTF-8"));
		String page = show(dashBoard);
		assertTrue(page, page.contains("<td>R-17</td><td>Start</td>"));
		assertFalse(page.contains("OTHER-9"));

		// Loading a blank page first clears the shadow's form. The asserts after menu item 3 then
		// prove that a fresh post to Dashboard.aspx with the same form took place.
		webView.loadUrl("about:blank");
		shadowOf(dashBoard).clickMenuItem(3);
		assertEquals("http://localhost/Dashboard.aspx", shadow.getLastLoadedUrl());
		assertEquals(form, new String(shadow.form, "UTF-8"));
		// Menu item 2 logs out: it starts WhizSecureClient, clears both login flags and finishes
		// the dashboard.
		shadowOf(dashBoard).clickMenuItem(2);
		assertEquals(WhizSecureClient.class.getName(),
				shadowOf(dashBoard).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs().getBoolean("user_logged_in", true));
		assertFalse(prefs().getBoolean("stay_loged_in", true));
		assertTrue(dashBoard.isFinishing());
	}

	@Test
	public void wrongPasswordEndsOnTheLoginPageAndNoNetworkOpensNothing() throws Exception {
		LoggedIn.account(true);
		// A stale stored password makes the server reject the post. The client, seeing where the
		// page ended, shows the session-expired dialog.
		prefs().edit().putString("password", "stale").commit();
		MainActivity home = LoggedIn.home().get();
		home.findViewById(R.id.dailyRouteMap).performClick();
		DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		show(dashBoard);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Current session expired.", dialog.getMessage().toString());
		// button1 is the dialog's positive button. Confirming finishes the screen and clears the
		// logged-in flag.
		dialog.clickOn(android.R.id.button1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dashBoard.isFinishing());
		assertFalse(prefs().getBoolean("user_logged_in", true));

		// Marks the user logged in again, so the only thing blocking the next click is the missing
		// network.
		prefs().edit().putBoolean("user_logged_in", true).commit();
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the home button show a toast instead of starting DashBoard.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		home.findViewById(R.id.dailyRouteMap).performClick();
		assertEquals("No network available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
