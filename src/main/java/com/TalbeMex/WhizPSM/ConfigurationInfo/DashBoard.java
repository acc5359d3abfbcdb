/*
 * Shows the user's web dashboard inside a WebView. onCreate reads the site address and the stored
 * credentials from preferences and posts them as a form body to that address; load() posts them
 * again whenever that entry address is revisited. MyWebClient records the current page and the
 * last non-map page in fields that the back key and the refresh menu reuse. It pairs redirect with
 * loadingFinished so the blocking progress dialog closes only when the last page of a redirect
 * chain finishes. Load errors and a login.aspx page both raise the info dialog, and onResume
 * closes the screen once the logged-in flag is false.
 */
package com.TalbeMex.WhizPSM.ConfigurationInfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

public class DashBoard extends ActionBarActivity {
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_LOG_OUT = MENU_SETTINGS + 1;
	private static final int MENU_REFRESH = MENU_SETTINGS + 2;
	private static final int MENU_CREATE_ROUTE = MENU_SETTINGS + 3;
	/**
	 * Address of the page on screen, set when a page starts and again when it finishes; refresh
	 * reloads it and the back key checks it for a maps page. It is null until the first page
	 * starts.
	 */
	private String currentUrl;
	/**
	 * Last started page that was neither a maps.google.com page nor a DownloadQCPFiles address;
	 * pressing back on a maps page returns here.
	 */
	private String prevUrl = "";

	/**
	 * True when the last finished page's address contained login.aspx; onPrepareDialog reads it to
	 * swap the info text for a session-expired message.
	 */
	private boolean loginPage;
	private boolean isSettingsOut;
	private static final int INFO_DIALOG = 1;
	private static final int INSTALL_APP_DIALOG = 2;

	private SharedPreferences sharedPrefs;
	private ProgressDialog prDialog;
	private WebView webView;
	private static final String TAG = "DashBoard";
	private String loginUrl;
	/**
	 * Form body posted whenever load() is given loginUrl; built once in onCreate, so credentials
	 * changed later in preferences are not picked up by this screen.
	 */
	private byte[] loginData;

	/**
	 * redirect is set when a new URL is requested before the previous page finished, so that the
	 * interrupted page's onPageFinished does not close the progress indicators.
	 */
	private boolean redirect = false;
	private boolean loadingFinished = false;

	private boolean adsShown = false;
	private String adUnitId;

	/**
	 * Back presses counted toward exit; it is reset only when the activity exits, so after the
	 * first toast any later non-map back press exits.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with "pagename" and "title"; without extras
		// getExtras() returns null and this line throws.
		String pageName = getIntent().getExtras().getString("pagename");
		String title = getIntent().getExtras().getString("title");
		setTitle(title);
		loginUrl = "";
		// Window features must be requested before setContentView, otherwise Android throws; the
		// spinner it enables is toggled throughout page loading.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_dash_board);
		adUnitId = getResources().getString(R.string.ads_key);
		getResources().getString(R.string.testDeviceId);

		setProgressBarIndeterminateVisibility(true);
		prDialog = new ProgressDialog(this);
		prDialog.setMessage("Loading...");
		prDialog.setCancelable(false);

		sharedPrefs = getSharedPreferences(CUtility.WHIZPREF, MODE_PRIVATE);
		// adsShown is still false here, so this always stores true.
		CUtility.SetBooleanPreference(CUtility.ADS_DASHBOARD_ALTERNATE, !adsShown, sharedPrefs);

		webView = (WebView) this.findViewById(R.id.webViewURL);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setWebViewClient(new MyWebClient());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Returning false from onCreateWindow tells the WebView no new window was created, so
		// pages that ask for a popup get none even though multiple windows are enabled.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {
				Log.d(TAG, "onCreateWindow ********************************");
				return false;
			}
		});

		// Downloads are not handled in the WebView; the URL is handed to whatever app handles
		// ACTION_VIEW for it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Log.d(TAG, "onDownloadStart()..");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		String websiteUrl = CUtility.GetStringPreference("website_url", sharedPrefs);
		String username = CUtility.GetStringPreference("user_name", sharedPrefs);
		String password = CUtility.GetStringPreference("password", sharedPrefs);
		long userphone = CUtility.GetLongPreference("phone_number", sharedPrefs);
		isSettingsOut = CUtility.GetBooleanPreference(CUtility.isSettingsScreenOut,
				sharedPrefs);

		// The credentials go in the POST body, URL-encoded, not in the address.
		loginUrl = websiteUrl;
		// Example: username "a b", password "x&y", phone 5551234 give
		// "username=a%20b&password=x%26y&userphone=5551234&pagename=..."; encoding keeps & and =
		// inside values from splitting fields.
		loginData = ("username=" + Uri.encode(username) + "&password=" + Uri.encode(password)
				+ "&userphone=" + userphone + "&pagename=" + Uri.encode(pageName)).getBytes();
		// The dialog is not cancelable, so it blocks the screen until onPageFinished dismisses it
		// or the activity ends.
		prDialog.show();
		load(loginUrl);
	}

	/** The entry page is posted the login data again; any other page is loaded by its address. */
	private void load(String url) {
		// Exact string equality: the same address with another query or a trailing slash is
		// fetched by GET without the login data.
		if (url.equals(loginUrl)) {
			webView.postUrl(url, loginData);
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// When the settings screen is not hidden, returning here after the logged-in flag was
		// cleared elsewhere closes the dashboard.
		if(!isSettingsOut)
		{	
			boolean proceed = CUtility.GetBooleanPreference("user_logged_in",sharedPrefs);
			if(!proceed)
			{	
				this.finish();
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();
			// false clears only the in-memory cache; cached files on disk are kept.
			webView.clearCache(false);
		}
	}

	@Override
	public void onBackPressed() {
		// A maps page is left by reloading prevUrl instead of going back through WebView history,
		// and the dialog blocks input until that page finishes.
		if (currentUrl.contains("maps.google.com")) {
			load(prevUrl);
			setProgressBarIndeterminateVisibility(true);
			prDialog.setMessage("Please wait...");
			prDialog.show();
		} else {
			// First press only shows a toast and sets count to 1; the second press clears it and
			// lets the activity close.
			if (count == 1) {
				count = 0;
				super.onBackPressed();
			} else {
				Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT)
						.show();
				count++;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_REFRESH, 0, R.string.menu_refresh);
		
		//Remove log out option in case of isSettingsOut
		if(!isSettingsOut)
		{	
			menu.add(0, MENU_LOG_OUT, 0, R.string.menu_log_out);
		}	
		
		CUtility.GetBooleanPreference(CUtility.isRouteApkEnabled,
				sharedPrefs);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean result = true;

		switch (item.getItemId()) {
		case MENU_SETTINGS:
			Intent settingsIntent = new Intent(this, WhizLogSetting.class);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(settingsIntent);
			break;
			
		case MENU_LOG_OUT:
			// Both the stay-logged-in and logged-in flags are cleared before the login screen
			// opens; CLEAR_TOP removes activities above an existing login screen.
			setStayLoggedIn(false);
			CUtility.SetBooleanPreference("user_logged_in", false, sharedPrefs);
		
			Intent loginIntent = new Intent(this, WhizSecureClient.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginIntent);
			this.finish();
			break;
			
		case MENU_REFRESH:
			prDialog.show();
			// Going through load() means refreshing the entry page posts the login data again
			// instead of issuing a bare GET.
			load(currentUrl);
			break;

		case MENU_CREATE_ROUTE:
			launchRouteApp();
			break;

		default:
			result = false;
			break;
		}
		return result;
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading()..");

			// A URL arriving while a page is still loading counts as a redirect. Trace: A starts,
			// B is requested, so redirect becomes true; A's finish only resets redirect; B's
			// finish closes the spinner and dialog.
			if (!loadingFinished) {
				redirect = true;
			}
			loadingFinished = false;
			setProgressBarIndeterminateVisibility(true);
			// Returning true after loading the URL here keeps navigation inside this WebView;
			// these loads are always GETs, even for loginUrl.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingFinished = false;
			currentUrl = url;
			// Map pages and DownloadQCPFiles addresses are not recorded, so back from a map
			// returns to the last ordinary page.
			if (!url.contains("maps.google.com")
					&& !url.contains("DownloadQCPFiles")) {
				prevUrl = url;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Only a finish with no pending redirect marks loading done and hides the spinner; the
			// else branch clears redirect so the next finish counts.
			if (!redirect) {
				loadingFinished = true;
				setProgressBarIndeterminateVisibility(false);
			}

			if (loadingFinished && !redirect) {
				if ((prDialog != null) && prDialog.isShowing()) {
					try {
						prDialog.dismiss();
					} catch (Exception e) {
						// do nothing
					}
				}
			} else {
				redirect = false;
			}

			// Overview mode plus a wide viewport make pages open zoomed out to fit the screen
			// width.
			view.getSettings().setLoadWithOverviewMode(true);
			view.getSettings().setUseWideViewPort(true);

			// loginPage must be set before showDialog, because onPrepareDialog reads it to choose
			// the message.
			loginPage = url.contains("login.aspx");
			// Dialogs are not shown for an activity already being finished, which would have no
			// window to attach them to.
			if (!isFinishing()) {
				if (loginPage) {
					showDialog(INFO_DIALOG);
				}
				currentUrl = url;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(TAG, "onReceivedError()..");
			if ( !isFinishing() )
			{
				showDialog(INFO_DIALOG);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			Log.d(TAG, "onReceivedSslError ");
			// Cancelling aborts the load, so any page with a certificate error is never shown;
			// onReceivedError may then raise the info dialog.
			handler.cancel();
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id)
		{
		case INFO_DIALOG: 
		{
			final AlertDialog.Builder infoDialog = new AlertDialog.Builder( this );
			infoDialog.setTitle("Info");
			infoDialog.setMessage("Unable to connect, please check your internet.");
			infoDialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog,
						int whichButton) 
				{
					// OK clears the logged-in flag before closing, while cancelling the dialog
					// only closes the screen and leaves the flag as it was.
					CUtility.SetBooleanPreference("user_logged_in", false,sharedPrefs);
					finish();
				}
					}
					);

			infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					DashBoard.this.finish();
				}
			});

			dialog = infoDialog.create();
			break;
		}

		case INSTALL_APP_DIALOG: 
		{
			AlertDialog.Builder db = new AlertDialog.Builder(this);
			db.setTitle("Install companion application");
			db.setMessage(R.string.route_apk_install_msg);
			db.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					try {
						// The market: URI opens the store page for the package; without an app
						// that handles it, startActivity throws ActivityNotFoundException, caught
						// below.
						String apkToInstall = getString(R.string.route_apk_package_name);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
												+ apkToInstall));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(
										getApplicationContext(),
										"Google Play not found on your phone to install application.",
										Toast.LENGTH_LONG).show();
					}

				}
			});
			db.setNegativeButton(android.R.string.no, null);
			dialog = db.create();
			break;
		}

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The cast holds because onCreateDialog builds both dialog ids with AlertDialog.Builder.
		AlertDialog dlg = (AlertDialog) dialog;
		if(loginPage)
		{	
			dlg.setMessage("Current session expired.");
		}	
	}

	private void launchRouteApp() {
		// A stored "route_app_install" flag skips the package probe; if the app is gone, the flag
		// is cleared and the install dialog is offered.
		boolean installed = CUtility.GetBooleanPreference("route_app_install",sharedPrefs);
		if (installed) {
			String strPackageName = getString(R.string.route_apk_package_name);
			Intent intent = getPackageManager().getLaunchIntentForPackage(strPackageName);
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				CUtility.SetBooleanPreference("route_app_install", false,sharedPrefs);
				showDialog(INSTALL_APP_DIALOG);
			}
		} else {
			if (isRouteAppInstalled()) {
				String strPackageName = getString(R.string.route_apk_package_name);
				Intent intent = getPackageManager().getLaunchIntentForPackage(strPackageName);
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
				showDialog(INSTALL_APP_DIALOG);
			}
		}
	}

	private boolean isRouteAppInstalled() {
		boolean isInstalled = false;
		try {
			String strPackageName = getString(R.string.route_apk_package_name);
			// createPackageContext throws NameNotFoundException when the package is not installed,
			// so reaching the next line proves it is present and caches that in preferences.
			createPackageContext(strPackageName, Context.CONTEXT_IGNORE_SECURITY);
			CUtility.SetBooleanPreference("route_app_install", true,sharedPrefs);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return isInstalled;
	}
	
	public void setStayLoggedIn(boolean stayin)
	{
		SharedPreferences.Editor lEditor = sharedPrefs.edit();
		lEditor.putBoolean("stay_loged_in", stayin);
		// commit writes synchronously, so the flag is stored before the login screen starts.
		lEditor.commit();
	}

}
