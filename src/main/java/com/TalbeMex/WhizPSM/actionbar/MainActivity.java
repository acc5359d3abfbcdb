/*
 * Runs the main screen of a trip-tracking app and gates most features on an activation flag and a
 * stored trip state, both read from one private preferences file. A long press on the start/stop
 * button starts or stops a trip, saves "meeting_started" and broadcasts a provider refresh. onStop
 * and onStart show or clear an ongoing notification while a trip runs. Account actions come back
 * from the settings screen through onActivityResult and are posted to the bound service's handler.
 * Replies reach MyHandler on a background looper, which moves to the UI thread to show an
 * AlertDFragment. Two interstitial ads load on first creation and are shown by delayed handler
 * messages.
 */
package com.TalbeMex.WhizPSM.actionbar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.ConfigurationInfo.DashBoard;
import com.TalbeMex.WhizPSM.PanicInfo.CPanicByWidget;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeleteAccount.AccountManagement;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeleteAccount.PacketizeAndPostDeleteAccountRequest;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeletePhone.PacketizeAndPostDeletePhoneFromAccount;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeletePhone.PacketizeAndPostGetPhoneList;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.draw2mail.DrawPadActivity;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MeetingStatusActivity;
import com.TalbeMex.quickcommunicationpro.OrderIdEntryActivity;
import com.TalbeMex.quickcommunicationpro.QcpService;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.scanpdf2mail.WhizCaptureActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Timer;

public class MainActivity extends ActionBarActivity {

    /**
     * Log tag shared by every log call in the activity and its inner classes.
     */
    private static String TAG = "LocTrackerMain";

    private static final String PHONE_DELETE_MSG = "Phone has been deleted from account.";
	/**
	 * Toast text shown whenever a feature is tried before activation.
	 */
	private static String ACTIVE_MSG = "Activation is under process.";
	/**
	 * Static and rewritten by both status methods just before each dialog is built, so it only
	 * ever holds the most recent alert text.
	 */
	private static String ALERT_MSG;

    private CharSequence mTitle;
    private ShareActionProvider mShareActionProvider;
    /**
     * Private preferences file that holds is_active, order_id, meeting_started, phone_number and
     * the user name keys read throughout the activity.
     */
    private SharedPreferences mSharedPrefs;
    /**
     * Blocking progress dialog created by each account request and dismissed by the status
     * handlers or the timeout branch; it stays null until the first request.
     */
    private ProgressDialog proDialog;

    private ButtonClickListener buttonClickListener;
    private ImageButton iBtnHelp;
    private ImageButton iBtnfb, iBtngp, iBtnln, iBtntw;
    private Button btnDailyRouteMap, btnstartStop, btnstatus, btnPicture, btnPanic;
    private Button btnVoice, btnHandNote, btnAccount;
    /**
     * Only index 0 of mDashList (dashboard title) and index 1 of listQCP_array (drawing pad title)
     * are read in this class.
     */
    String[] mDashList, listQCP_array;

    /**
     * Set in onServiceConnected and cleared on an unexpected disconnect; account requests read its
     * mHandler, so they depend on the connection being up.
     */
    private CWhizService serviceBinder;

    /*state of activation */
    private boolean isActive;

    /**
     * Built once in onCreate and reused by every issueNotification call.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * started mirrors the "meeting_started" preference and is written together with it in
     * startMeeting, stopMeeting and ClearCache.
     */
    private boolean featureCamera, started;

    private boolean startStopHintShown;

    /**
     * Dialog ids for showDialog share one integer space with SHOW_LOCATION_SETTINGS in
     * onCreateDialog, so the two must stay distinct.
     */
    private static final int RESTART_APPLICATION = 102;
    /**
     * Request codes that onActivityResult switches on; each one has to be unique among the codes
     * this activity starts activities with.
     */
    private static final int REQUEST_CODE_ROUTE_ENTRY = 201;
    private static final int REQUEST_CODE_ACCOUNT_MGMT = 202;
    private static final int REQUEST_CODE_LOCATIONS_SETTINGS = 203;
    private static final int REQUEST_CODE_GET_DEVICE_LIST = 204;
    /**
     * Mirrors the "order_id" preference; the empty string means no trip id, and after onCreate the
     * field is never null.
     */
    private String routeId;
    private static final int SHOW_LOCATION_SETTINGS = 101;

    /**
     * notify and cancel use the same id, so they always refer to one and the same notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Handler on a dedicated background thread; service replies and ad timers are delivered here.
     */
    private MyHandler mHandler;

    /* interstitial ads*/
    private String adUnitId;
    private InterstitialAd interstitialFirst;
    private InterstitialAd interstitialSecond;
    private AdListener adListener;
    /**
     * Written by MyAdListener and read by showAdsSecond to decide whether the second ad may be
     * shown.
     */
    private boolean firstAdOpened;
    private boolean firstAdClosed;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy unbinds it, so each
        // create and destroy pair stays balanced.
        Intent mIntent = new Intent(MainActivity.this, CWhizService.class);
        bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Messages are handled off the UI thread, so every branch of MyHandler that touches views
        // posts its work through runOnUiThread.
        HandlerThread mHandlerThread = new HandlerThread("MainActivityHandler");
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());

        // Registered here and unregistered in onDestroy; the receiver shows the activation dialog
        // when the service reports a settings change.
        IntentFilter logSettingFilter = new IntentFilter();
        logSettingFilter.addAction("WhizPSM_log_setting_changed");
        registerReceiver(mBroadcastReceiver, logSettingFilter);

        // Runs only on a fresh launch, not on recreation after rotation or a restored process, so
        // config saving, ad loading, ad timers and the screen hit happen once per launch.
        if (savedInstanceState == null) {
            Utility.saveConfigSettings(this);
            adUnitId = getResources().getString(R.string.ads_key);
            interstitialFirst = new InterstitialAd(this);
            interstitialFirst.setAdUnitId(adUnitId);

            adListener = new MyAdListener();
            interstitialFirst.setAdListener(adListener);

            interstitialSecond = new InterstitialAd(this);
            interstitialSecond.setAdUnitId(adUnitId);

            adListener = new MyAdListener();
            interstitialSecond.setAdListener(adListener);

            // One builder produces a separate request for each of the two ads.
            AdRequest.Builder builder = new AdRequest.Builder();
            interstitialFirst.loadAd(builder.build());

            interstitialSecond.loadAd(builder.build());

            // The first ad is due after 10000 ms (10 s) and the second after 10000 * 3 = 30000 ms
            // (30 s); both messages go through mHandler, which then posts to the UI thread.
            mHandler.sendEmptyMessageDelayed(SHOW_ADS_FIRST, 10000);
            mHandler.sendEmptyMessageDelayed(SHOW_ADS_SECOND, (10000 * 3));

            Tracker tracker = ((WhizAnalyticsApp) getApplication())
                    .getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);

            // set screen name
            tracker.setScreenName("App Screen");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        // Checked once; the picture button refuses to open the capture screen when the device
        // reports no camera.
        featureCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        buttonClickListener = new ButtonClickListener();

        mDashList = this.getResources().getStringArray(R.array.listDash_array);
        listQCP_array = this.getResources().getStringArray(R.array.listQCP_array);

        // Activation state is read before the layout is set up, so the button listeners see the
        // stored value from the first tap.
        mSharedPrefs = getSharedPreferences(CUtility.WHIZPREF, MODE_PRIVATE);
        isActive = CUtility.GetBooleanPreference("is_active", mSharedPrefs);

        setContentView(R.layout.fragment_main);

        btnDailyRouteMap = (Button) findViewById(R.id.dailyRouteMap);
        btnPicture = (Button) findViewById(R.id.picture);
        btnVoice = (Button) findViewById(R.id.voice);
        btnHandNote = (Button) findViewById(R.id.handNote);
        btnstatus = (Button) findViewById(R.id.status);
        btnstartStop = (Button) findViewById(R.id.startStop);
        btnAccount = (Button) findViewById(R.id.account);
        btnPanic = (Button) findViewById(R.id.panic);
        iBtnHelp = (ImageButton) findViewById(R.id.help);

        btnDailyRouteMap.setOnClickListener(buttonClickListener);
        btnstartStop.setOnClickListener(buttonClickListener);
        btnstatus.setOnClickListener(buttonClickListener);
        btnPicture.setOnClickListener(buttonClickListener);
        btnVoice.setOnClickListener(buttonClickListener);
        btnHandNote.setOnClickListener(buttonClickListener);
        btnAccount.setOnClickListener(buttonClickListener);
        btnPanic.setOnClickListener(buttonClickListener);
        iBtnHelp.setOnClickListener(buttonClickListener);

        iBtnfb = (ImageButton) findViewById(R.id.fb);
        iBtngp = (ImageButton) findViewById(R.id.gp);
        iBtnln = (ImageButton) findViewById(R.id.ln);
        iBtntw = (ImageButton) findViewById(R.id.tw);

        // The social buttons open an external page in a browser only when a network is available;
        // otherwise they show a toast.
        iBtnfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.facebook.com/exampleapp";

                if (Utility.isNetworkAvailable(MainActivity.this)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    showToast("No network available");
                }
            }
        });

        iBtngp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://plus.google.com/+Examplevendor/posts";

                if (Utility.isNetworkAvailable(MainActivity.this)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    showToast("No network available");
                }

            }
        });

        iBtntw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://twitter.com/examplevendor";

                if (Utility.isNetworkAvailable(MainActivity.this)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    showToast("No network available");
                }
            }
        });

        // A long press is the only way to start or stop a trip; a short tap just shows a hint in
        // ButtonClickListener.
        btnstartStop.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View v) {
                // A 40 ms vibration confirms that the long press was recognised.
                Vibrator vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrate.vibrate(40);

                // Checks run in order: activation, then account expiry, then trip state. A trip
                // that is already running is stopped without further checks.
                if (isActive) {
                    if (isAccountExpired()) {
                        showToast(PHONE_DELETE_MSG);
                    } else if(!started) {
						// Without a GPS or network provider the trip cannot start, so the settings
						// dialog is shown instead.
						if(! isLocationProvidersEnabled()) {
							showDialog(SHOW_LOCATION_SETTINGS);
						}
						else {
							// A route id is asked for only when none is stored; the entered id
							// comes back through REQUEST_CODE_ROUTE_ENTRY. A stored id starts the trip.
							if (!started && routeId.equals("")) {
								Intent qrIntent = new Intent(MainActivity.this, OrderIdEntryActivity.class);
								startActivityForResult(qrIntent, REQUEST_CODE_ROUTE_ENTRY);
							}
							else startMeeting();
						}
                    } else {
                        stopMeeting();
                    }
                } else {
                    showToast(ACTIVE_MSG);
                }

                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });

        // The notification is prepared up front so that onStop can issue it at any later point.
        buildNotification();

        //QCP
        routeId = mSharedPrefs.getString("order_id", "");
        started = mSharedPrefs.getBoolean("meeting_started", false);

        // The button icon always reflects the restored state: start when idle, stop while a trip
        // runs.
        if (!started) {
            btnstartStop.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.button_effect_start, 0, 0);
        } else {
            btnstartStop.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.drawable.button_effect_stop, 0, 0);
        }


        //Start QCP service
        Intent intentQCPService = new Intent(this, QcpService.class);
        // Started rather than bound, so the service's lifetime does not depend on this activity.
        startService(intentQCPService);
    }

    /**
     * Wires the share provider in the action bar to a plain-text intent built from a string
     * resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.action_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Set the default share intent
        mShareActionProvider.setShareIntent(getDefaultIntent());

        return super.onCreateOptionsMenu(menu);
    }

    private Intent getDefaultIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
        intent.setType("text/plain");
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true is returned for the four items handled here; every other id goes to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            // Handle item selection
            case R.id.action_rating:
                // Opens the store listing for this package through a market-scheme URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.TalbeMex.locationtracker"));
                startActivity(intent);
                break;
            case R.id.action_routeId:
                showRouteName();
                break;
            case R.id.action_userId:
                showUserNumber();
                break;
            case R.id.action_emailId:
                showUserEmailId();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Shows the stored user_name as a toast, which is empty text when nothing is stored.
     */
    private void showUserEmailId() {
        showToast(CUtility.GetStringPreference("user_name", mSharedPrefs));
    }


    /**
     * Records a back-press analytics event before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        Tracker tracker = ((WhizAnalyticsApp) getApplication()).getTracker(
                WhizAnalyticsApp.TrackerName.APP_TRACKER);
        // set screen name
        tracker.setScreenName("App Screen");
        // send event
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.category_app_screen))
                .setAction(getString(R.string.action_app_back))
                .setLabel("Back Pressed")
                .build());
        super.onBackPressed();
    }

    /**
     * Keeps the title and forwards it to the support action bar, which must exist when this is
     * called.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Pairs with onStop: while the screen is visible, a running trip's notification is cleared,
     * and onStop issues it again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(started){
            cancelNotification();
        }
        // Activation may have finished elsewhere while the screen was stopped, so the flag is read
        // again and a change from false to true shows the restart dialog. An active app with an
        // empty website_url shows the same dialog.
        if (!isActive) {
            isActive = CUtility.GetBooleanPreference("is_active", mSharedPrefs);
            if(isActive){
                this.showDialog(RESTART_APPLICATION);
            }
        } else {
            String url = CUtility.GetStringPreference("website_url", mSharedPrefs);
            if(url.equals("")){
                this.showDialog(RESTART_APPLICATION);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (started) {
            issueNotification();
        } else {
            cancelNotification();
        }
    }

    /**
     * Undoes the bind and register done in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unbindService(mConnection);
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Managed dialogs created through showDialog(id); the activity builds each id once and then
     * reuses it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;

        switch (id) {
            case RESTART_APPLICATION:
                builder = new AlertDialog.Builder(this);
                builder.setMessage("Application is active now.");
                builder.setTitle("App Configuration");
                // OK marks the app active in memory and opens WhizSecureClient; cancelling the
                // dialog, for example with back, finishes the activity.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isActive = true;
                        Intent i = new Intent(MainActivity.this, WhizSecureClient.class);
                        startActivity(i);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });

                dialog = builder.create();
                break;

            case SHOW_LOCATION_SETTINGS:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Location services turned off");
                builder.setMessage("Enable Location Services on your device to start a Trip.");
                // Opens the system location settings for a result; the return is handled in the
                // RESULT_CANCELED branch of onActivityResult.
                builder.setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent myIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(myIntent,REQUEST_CODE_LOCATIONS_SETTINGS);

                            }
                        });

                // The negative button only dismisses, leaving the trip unstarted.
                builder.setNegativeButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are split by outcome first and by request code second, so the same code can mean
        // different things in each branch.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_ROUTE_ENTRY:
                    // The entry screen stores the id under "order_id", so it is read again from
                    // preferences before the trip starts.
                    routeId = mSharedPrefs.getString("order_id", "");
                    startMeeting();
                    break;

                case REQUEST_CODE_ACCOUNT_MGMT:
                    // req_type: 1 = delete phone, 2 = delete account, 3 = get phone list
                    if (data != null) {
                        // NO_VALUE (0) is the default and matches none of 1 to 3, so a missing
                        // extra ends in the error log.
                        int reqType = data.getIntExtra("req_type", NO_VALUE);
                        if (reqType == 1) {
                            // Stored in a field so that showDialogAccordingToStatusOfDPA can
                            // compare it with the registered number when the reply arrives.
                            phoneNumberToDelete = data.getStringExtra("UserPhone");
                            Log.d(TAG, "Phone to delete " + phoneNumberToDelete);
                            deletePhone();
                        } else if (reqType == 2) {
                            // Kept in fields that deleteAccount reads to build its request.
                            username = data.getStringExtra("UserName");
                            userpass = data.getStringExtra("UserPass");
                            deleteAccount();
                        } else if (reqType == 3) {
                            Log.d(TAG, "reqType 3");
                            getPhoneList();
                        } else {
                            Log.e(TAG, "Not a valid req type!!!!");
                        }
                    } else {
                        Log.d(TAG, "Returning Intent is null");
                    }
                    break;
                // Only logged; no other action is taken for this code.
                case REQUEST_CODE_GET_DEVICE_LIST:
                    Log.d(TAG, "Get device list");
                    break;
                default:
                    break;
            }

        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_CODE_LOCATIONS_SETTINGS:
                    // After the user returns from location settings, trip id entry opens if a
                    // provider is now enabled; this path asks for an id even when one is already
                    // stored.
                    if(isLocationProvidersEnabled()) {
                        Intent qrIntent = new Intent(MainActivity.this, OrderIdEntryActivity.class);
                        startActivityForResult(qrIntent, REQUEST_CODE_ROUTE_ENTRY);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the first ad only when it has loaded and the activity is not closing; otherwise the
     * chance is dropped with no retry.
     */
    public void showAdsFirst() {
        if (interstitialFirst != null && interstitialFirst.isLoaded()
                && !isFinishing()) {
            interstitialFirst.show();
        }
    }

    public void showAdsSecond() {
        // Example: if the first ad never opened, the second shows; if it opened and is still open,
        // the second is skipped; if it opened and was then closed, the second shows.
        if ((!firstAdOpened) || (firstAdOpened && firstAdClosed)) {
            if (interstitialSecond != null && interstitialSecond.isLoaded()
                    && !isFinishing()) {
                interstitialSecond.show();
            }
        }
    }

    /*============== Notification code ===========*/

    private void buildNotification() {
        // Tapping the notification opens MainActivity through a pending intent with request code 0
        // and no flags.
        Intent notifyIntent = new Intent(this, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

        String notificationTitle = this.getString(R.string.notification_title);
        String notificationInfo = this.getString(R.string.notification_info);

        // Build Notification, setOngoing keeps the notification
        // active until the track is stopped
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.notify_meeting_status_on);
        mBuilder.setContentTitle(notificationTitle);
        mBuilder.setContentText(notificationInfo);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setOngoing(true);
    }

    /**
     * Issues the ongoing notification
     */
    private void issueNotification() {
        // mBuilder is null only if this runs before buildNotification; in that case the failure is
        // logged and nothing is posted.
        if (mBuilder != null) {
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Notification notification = mBuilder.build();
            mNotifyMgr.notify(NOTIFICATION_ID, notification);
        } else {
            Log.d(TAG, "Notification failed to build!!");
        }
    }

    /**
     * Cancel displaying the notification
     */

    private void cancelNotification() {
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancelling by the shared id does nothing when no notification is shown.
        mNotifyMgr.cancel(NOTIFICATION_ID);
    }

    /**
     * Switches the icon to stop, saves the running state with a timestamp, broadcasts a provider
     * refresh and records an analytics event.
     */
    private void startMeeting() {
        Log.v(TAG, "Start Route");

        btnstartStop.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.button_effect_stop, 0, 0);

        SharedPreferences.Editor editor = mSharedPrefs.edit();
        started = true;
        editor.putBoolean("meeting_started", true);
        editor.putLong("meeting_event_time", System.currentTimeMillis());
        // commit writes synchronously, so the new state is stored before the broadcast below is
        // sent.
        editor.commit();

        // The same action is sent on start and stop, so the intent carries no direction; only the
        // stored "meeting_started" flag tells the two apart.
        broadcastMessage("com.TalbeMex.LMS_QCP.refresh_providers");

        Tracker tracker = ((WhizAnalyticsApp) getApplication()).getTracker(
                WhizAnalyticsApp.TrackerName.APP_TRACKER);
        // set screen name
        tracker.setScreenName("Main Screen");
        // send event
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.category_app_screen))
                .setAction(getString(R.string.action_trip))
                .build());
    }

    /**
     * Reverses startMeeting. routeId is emptied in memory, so the next start in this instance asks
     * for a new id, while the stored order_id key is not written here.
     */
    private void stopMeeting() {
        Log.v(TAG, "Stop Route");

        btnstartStop.setCompoundDrawablesWithIntrinsicBounds(
                0, R.drawable.button_effect_start, 0, 0);

        started = false;
        routeId = "";

        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean("meeting_started", false);
        editor.putLong("meeting_event_time", System.currentTimeMillis());
        editor.commit();

        broadcastMessage("com.TalbeMex.LMS_QCP.refresh_providers");

        Tracker tracker = ((WhizAnalyticsApp) getApplication()).getTracker(
                WhizAnalyticsApp.TrackerName.APP_TRACKER);
        // set screen name
        tracker.setScreenName("Main Screen");
        // send event
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.category_app_screen))
                .setAction(getString(R.string.action_stop_trip))
                .build());
    }


    /**
     * True if either provider is on; for example, GPS off and network on still returns true.
     */
    private boolean isLocationProvidersEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /*================= Service Binding ===============*/

    private ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Convert the IBinder into the service's binder to reach the service instance
            Log.d(TAG, "onServiceConnected");
            // The cast holds because CWhizService returns its MyBinder to a bind from within the
            // app.
            CWhizService.MyBinder binder = (CWhizService.MyBinder) service;
            serviceBinder = binder.getService();
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
            serviceBinder = null;
        }
    };

    /**
     * Sends an intent that carries only the action string, with no extras.
     */
    private void broadcastMessage(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    public void showUserNumber() {
        // String concatenation turns the stored long phone number into toast text.
        String phone = ""+CUtility.GetLongPreference("phone_number", mSharedPrefs);
        showToast(phone);
    }

    /**
     * Shows the current trip id, or a fixed "not started" text when routeId is empty.
     */
    public void showRouteName() {
        String routeText = "Trip not started.";
        if (!routeId.equals(""))
            routeText = routeId;
        Toast toast = Toast.makeText(this, routeText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    public void showProgressDialog() {
        // Shows the existing progress dialog if one was created; any exception from show is
        // printed and not rethrown.
        try {
            if (proDialog != null)
                proDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*================ Add & Delete account ===================*/

    /* Delete Phone */
    private String phoneNumberToDelete = "";
    /**
     * Default for the req_type extra; it must not equal 1, 2 or 3.
     */
    private static final int NO_VALUE = 0;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context aCtx, Intent aIntent) {

            String action = aIntent.getAction();

            // Acts only on this action when the "from_where" extra is "service"; putting the
            // literal first makes a missing value compare as false instead of throwing.
            if (action.equals("WhizPSM_log_setting_changed")
                    && "service".equals(aIntent.getExtras().get("from_where"))) {
                Log.i(TAG, "app is active.");
                showDialog(RESTART_APPLICATION);
            }

        }

    };

    /**
     * Sends a request to delete one phone from the account
     */
    private void deletePhone() {
        // Shows a progress dialog that cannot be cancelled, then posts the request to the
        // service's handler with mHandler as the second handler; MyHandler dismisses the dialog on
        // SEND_RES_OF_DPA or TIME_OUT.
        Log.i(TAG, "delete phone...");

        proDialog = new ProgressDialog(this);
        proDialog.setMessage("Please wait...");
        proDialog.setCancelable(false);
        proDialog.show();

        // phoneNumberToDelete must hold a decimal number that fits in a long.
        long phoneDelete = Long.parseLong(phoneNumberToDelete);
        long regPhone = CUtility.GetLongPreference("phone_number",mSharedPrefs);
        new PacketizeAndPostDeletePhoneFromAccount(serviceBinder.mHandler, mHandler)
                .packetizeAndPostDPA(regPhone, phoneDelete);
    }

    /* Delete Account */
    private String username = "";
    private String userpass = "";

    /**
     * Same pattern as deletePhone; the reply is handled by the SEND_RES_OF_DAR and TIME_OUT
     * branches of MyHandler.
     */
    private void deleteAccount() {
        Log.i(TAG, "delete act...");
        proDialog = new ProgressDialog(this);
        proDialog.setMessage("Please wait...");
        proDialog.setCancelable(false);
        proDialog.show();

        long regPhoneNumber = CUtility.GetLongPreference("phone_number",mSharedPrefs);
        new PacketizeAndPostDeleteAccountRequest(serviceBinder.mHandler, mHandler).packetizeAndPostDAR(regPhoneNumber, username, userpass);
    }

    /**
     * Asks for the account's phone list, identified by the registered phone and the e-mail from
     * getUserName; the reply comes as SEND_RES_OF_GET_DEVICE_LIST.
     */
    private void getPhoneList() {


        proDialog = new ProgressDialog(this);
        proDialog.setMessage("Please wait...");
        proDialog.setCancelable(false);
        proDialog.show();

        String emailid = getUserName();
        long phone = CUtility.GetLongPreference("phone_number", mSharedPrefs);
        new PacketizeAndPostGetPhoneList(serviceBinder.mHandler, mHandler).packetizeAndPostGPL(phone, emailid);
    }

    /**
     * Returns user_name when it looks like an e-mail. Otherwise it falls back to user_mail_id,
     * then user_email_id; for example, "bob" with user_mail_id set returns that value. An empty
     * user_name is returned as is.
     */
    public String getUserName() {
        String userName = mSharedPrefs.getString("user_name", "");
        if (!userName.contains("@") && !TextUtils.isEmpty(userName)) {
            userName = mSharedPrefs.getString("user_mail_id", "");
            if (TextUtils.isEmpty(userName)) {
                userName = mSharedPrefs.getString("user_email_id", "");
            }

        }
        return userName;
    }

    /**
     * Resets every activation and feature setting to off or empty, so is_active reads false from
     * then on, and clears the static CUtility.isActivated flag.
     */
    public void ClearCache() {
        CUtility.isActivated = false;
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putBoolean("audio_enabled", false);
        editor.putBoolean("call_log_enable_status", false);
        editor.putBoolean("contact_log_enable_status", false);
        editor.putBoolean("panic_enabled", false);
        editor.putBoolean("panic_call_enabled", false);
        editor.putBoolean("panic_email_enabled", false);
        editor.putBoolean("panic_sms_enabled", false);
        editor.putBoolean("gps_log_enable_status", false);
        editor.putBoolean("battery_log_enable_status", false);
        editor.putBoolean("network_log_enable_status", false);
        editor.putBoolean("geofence_enabled",false);
        editor.putString("panic_phone_number", "");
        editor.putString("panic_sms_phone_number", "");
        editor.putString("panic_email", "");
        editor.putFloat("geofence_radius", 0);
        editor.putBoolean("gvs_completed", false);
        editor.putBoolean("user_reg_submitted", false);
        editor.putBoolean("cnu_completed", false);
        editor.putInt("cnu_response_status", 0);
        editor.putString("user_mail_id", "");
        editor.putString("user_fname", "");
        editor.putString("user_lname", "");
        editor.putString("user_country", "");
        editor.putLong("phone_number", 0);
        editor.putString("user_name", "");
        editor.putBoolean("is_active", false);
        editor.putString("website_url", "");

        // Trip keys and the notification are reset only when a trip is running at the time of
        // clearing.
        if(started){
            cancelNotification();
            editor.putBoolean("meeting_started",false);
            editor.putString("order_id","");
        }
        // One commit applies all of the writes above together.
        editor.commit();
        Log.i(TAG, "Clearing application data...");
    }

    private boolean isAccountExpired() {
        // A missing key counts as not expired.
        return mSharedPrefs.getBoolean(CUtility.ACCOUNT_EXPIRE, false);
    }

    /**
     * One listener dispatches on the view id for all main buttons, except the social ones, which
     * have their own listeners.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.help:
                    String url = "http://www.vendor.example/help.html";

                    if (Utility.isNetworkAvailable(MainActivity.this)) {
                        Intent ir = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(ir);
                    } else {
                        showToast("No network available");
                    }
                    break;
                case R.id.handNote:
                    if (isActive) {
                        // The drawing pad opens when a trip is running or a trip id is stored; for
                        // example, started false with routeId "R1" still opens it.
                        if (started || (!routeId.equals(""))) {
                            intent = new Intent(MainActivity.this, DrawPadActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("title", listQCP_array[1]);

                            startActivity(intent);
                        } else {
                            showToast("Start Trip");
                        }
                    } else {
                        showToast(ACTIVE_MSG);
                    }
                    break;

                case R.id.status:
                    if (isActive) {
                        if (started || (!routeId.equals(""))) {
                            intent = new Intent(MainActivity.this, MeetingStatusActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else {
                            showToast("Start Trip");
                        }
                    } else {
                        showToast(ACTIVE_MSG);
                    }
                    break;

                // Checks run in order: camera present, then activation, then trip state, each with
                // its own toast.
                case R.id.picture:
                    if (featureCamera) {
                        if (isActive) {
                            if ((started) || (!routeId.equals(""))) {
                                intent = new Intent(MainActivity.this, WhizCaptureActivity.class);
                                intent.putExtra("docType", "jpeg");
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            } else {
                                showToast("Start Trip");
                            }
                        } else {
                            showToast(ACTIVE_MSG);
                        }
                    } else {
                        showToast("It requires camera.");
                    }
                    break;

                case R.id.voice:
                    showToast("Coming soon...");
                    break;

                case R.id.startStop:
                    showToast("Press long to start/stop trip");
                    break;

                // The trip dashboard needs activation, an account that has not expired and a
                // network; it passes the page name and the first dashboard title.
                case R.id.dailyRouteMap:
                    if (isActive) {
                        if (isAccountExpired()) {
                            showToast(PHONE_DELETE_MSG);
                        } else {
                            if (Utility.isNetworkAvailable(MainActivity.this)) {
                                Tracker tracker = ((WhizAnalyticsApp) getApplication()).getTracker(
                                        WhizAnalyticsApp.TrackerName.APP_TRACKER);
                                // set screen name
                                tracker.setScreenName("App Screen");
                                // send event
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory(getString(R.string.category_app_screen))
                                        .setAction(getString(R.string.action_view_trips))
                                        .build());

                                intent = new Intent(MainActivity.this, DashBoard.class);
                                intent.putExtra("pagename", "ShareVenueReport.aspx");
                                intent.putExtra("title", mDashList[0]);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                MainActivity.this.startActivity(intent);
                            } else {
                                showToast("No network available");
                            }
                        }
                    } else {
                        showToast(ACTIVE_MSG);
                    }
                    break;

                // Opens settings for a result; its outcome comes back under
                // REQUEST_CODE_ACCOUNT_MGMT with a req_type extra.
                case R.id.account:
                    if (isActive) {
                        Tracker tracker = ((WhizAnalyticsApp) getApplication()).getTracker(
                                WhizAnalyticsApp.TrackerName.APP_TRACKER);
                        // set screen name
                        tracker.setScreenName("App Screen");
                        // send event
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory(getString(R.string.category_app_screen))
                                .setAction(getString(R.string.action_view_setting))
                                .build());
                        intent = new Intent(MainActivity.this, AccountManagement.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("title", "Settings");
                        MainActivity.this.startActivityForResult(intent, REQUEST_CODE_ACCOUNT_MGMT);
                    } else {
                        showToast(ACTIVE_MSG);
                    }
                    break;
                // Panic opens with no activation or trip check.
                case R.id.panic:
                    intent = new Intent(MainActivity.this, CPanicByWidget.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    MainActivity.this.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The OK button reads the typed number into phoneNumberToDelete and posts the delete request
     * at once, without a progress dialog; the reply still goes to mHandler.
     */
    public class DeletePhoneDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstBundle) {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.delete_phone, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(android.R.drawable.ic_delete);
            builder.setTitle("Delete a user");
            builder.setMessage("Enter registered phone number of the user");
            builder
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            EditText pNumber = (EditText) view.findViewById(R.id.editPhoneNumber);
                            phoneNumberToDelete = pNumber.getText().toString().trim();
                            Log.d(TAG, "number to delete " + phoneNumberToDelete);
                            long phoneDelete = Long.parseLong(phoneNumberToDelete);
                            long regPhone = CUtility.GetLongPreference("phone_number", mSharedPrefs);
                            new PacketizeAndPostDeletePhoneFromAccount(serviceBinder.mHandler, mHandler)
                                    .packetizeAndPostDPA(regPhone, phoneDelete);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Indeterminate progress dialog with a fixed title, wrapped in a DialogFragment.
     */
    public class MyProgressDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setTitle("Connecting to server");
            progress.setMessage("Please wait...");
            progress.setIndeterminate(true);
            return progress;
        }
    }

    /*================ Information dialog, optionally returning to the start screen ===================*/

    public static class AlertDFragment extends DialogFragment {
        /**
         * Filled from the arguments bundle each time the dialog is built.
         */
        String message;
        boolean finishActivity;

        /**
         * Values go into the arguments bundle rather than fields, so a recreated fragment still
         * has them.
         */
        public AlertDFragment(String aMsg, boolean bFinishActivity) {
            Bundle args = new Bundle();
            args.putString("message", aMsg);
            args.putBoolean("finish_activity", bFinishActivity);
            setArguments(args);
        }

        /** Used when Android re-creates the alert (rotation, restored process); it keeps its arguments. */
        public AlertDFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            message = getArguments().getString("message");
            finishActivity = getArguments().getBoolean("finish_activity");
            // Not cancelable, so OK is the only way to dismiss the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Information")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // When finishActivity is set, OK opens the Choice screen and
                                    // finishes the host activity; otherwise it only dismisses.
                                    if (finishActivity) {
                                        Intent i = new Intent(getActivity(), Choice.class);
                                        startActivity(i);
                                        getActivity().finish();
                                    }
                                }
                            }
                    )
                    .create();
        }


    }

    /**
     * Turns a delete-phone status into an alert. Example: registered 5678 and deleted 5678 with
     * ACC_DELETE_ACCEPTED clears local data, restarts alarm activation and closes the screen;
     * deleting 1234 instead only shows the e-mail message. Unknown codes show "not valid".
     */
    private void showDialogAccordingToStatusOfDPA(int status) {
        boolean bFinishActivity = false;

        if (proDialog != null) {
            proDialog.dismiss();
        }
        long lRegisteredPhoneNum = CUtility.GetLongPreference("phone_number",mSharedPrefs);
        long lPhoneToDelete = 0;
        // An empty number is left as 0 for the comparison below.
        if (!phoneNumberToDelete.equals(""))
            lPhoneToDelete = Long.parseLong(phoneNumberToDelete);
        switch (status) {
            case PHONE_NOT_EXIST:
                ALERT_MSG = "Phone number does not exist.";
                break;
            case ACC_DELETE_ACCEPTED:
                if (lPhoneToDelete == lRegisteredPhoneNum) {
                    ClearCache();
                    // Restarting alarm activation is skipped if the service is not bound at this
                    // point.
                    if (serviceBinder != null) {
                        serviceBinder.bAlarmActivationStarted = false;
                        serviceBinder.CreateAlarmActivation();
                    }
                    bFinishActivity = true;
                    ALERT_MSG = "Phone deletion request accepted, an email has been sent to your admin for permanent deletion.";
                } else {
                    ALERT_MSG = "Phone deletion request accepted, an email has been sent to your registered email address.";
                }
                break;
            case MASTER_PHONE_DELETED:
                ALERT_MSG = "Admin user can not be deleted, please use Delete Account";
                break;
            case PHONE_MISMATCH:
                ALERT_MSG = phoneNumberToDelete + " is  not associated with this account!";
                break;

            case NO_DEVICE:
                ALERT_MSG = "No user found in your account.";
                break;

            default:
                ALERT_MSG = "Phone number is not valid.";
                break;

        }
        // The dialog is only shown while the activity is not closing.
        if (!isFinishing()) {
            AlertDFragment dialog = new AlertDFragment(ALERT_MSG, bFinishActivity);
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Status 1 accepts the deletion and clears local data, 2 to 4 are refusals with specific
     * messages, and any other value is reported as bad credentials.
     */
    public void showDialogAccordingToStatusOfDAR(int status) {
        Log.d(TAG, "showDialogAccordingToStatusOfDAR().." + status);
        boolean bFinishActivity = false;
        if (proDialog != null) {
            proDialog.dismiss();
        }

        switch (status) {
            case 1:
                ClearCache();
                bFinishActivity = true;
                if (serviceBinder != null) {
                    serviceBinder.bAlarmActivationStarted = false;
                    serviceBinder.CreateAlarmActivation();
                }
                ALERT_MSG = "Request accepted, an email has been sent to your registered email id. Please follow the instructions to permanently delete your account.";
                break;
            case 2:
                ALERT_MSG = "Please delete all phone before account delete request.";
                break;
            case 3:
                ALERT_MSG = "Please delete all users before account delete request.";
                break;
            case 4:
                ALERT_MSG = "Username should not be accepted.";
                break;
            default:
                ALERT_MSG = "Invalid user name or password.";
                break;
        }
        if (!isFinishing()) {
            AlertDFragment dialog = new AlertDFragment(ALERT_MSG, bFinishActivity);
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }


    /* Delete phone response status codes */
    private static final int NO_DEVICE = 0;
    private static final int ACC_DELETE_ACCEPTED = 1;
    private static final int MASTER_PHONE_DELETED = 2;
    private static final int PHONE_NOT_EXIST = 3;
    private static final int PHONE_MISMATCH = 4;

    /**
     * Message codes handled by MyHandler; each must differ from the others.
     */
    private static final int SEND_RES_OF_DAR = 109;
    private static final int SEND_RES_OF_DPA = 111;
    private static final int TIME_OUT = 113;
    private static final int SEND_RES_OF_GET_DEVICE_LIST = 128;
    private static final int SHOW_ADS_FIRST = 219;
    private static final int SHOW_ADS_SECOND = 220;

    /**
     * Runs on the background looper from onCreate; every branch that touches the UI copies its
     * data into final locals and posts a Runnable to the UI thread.
     */
    public final class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SEND_RES_OF_DAR:
                    // msg.obj is expected to be a boxed Integer and is unboxed here.
                    final int darStatus = (Integer) msg.obj;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showDialogAccordingToStatusOfDAR(darStatus);
                        }
                    });
                    break;

                case SEND_RES_OF_DPA:
                    final int status = (Integer) msg.obj;
                    Log.i(TAG, "RES_OF_DPA " + status);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showDialogAccordingToStatusOfDPA(status);
                        }
                    });

                    break;
                case SEND_RES_OF_GET_DEVICE_LIST:
                    Log.d(TAG, "SEND_RES_OF_GPL rcvd");
                    String phoneListText = (String) msg.obj;
                    // Takes the text between the opening tag, assumed to begin at index 0, and the
                    // closing tag. For example, "<PhoneList> 111$222 </PhoneList>" gives
                    // "111$222".
                    phoneListText = phoneListText.substring("<PhoneList>".length(), phoneListText.indexOf("</PhoneList>")).trim();
                    if (phoneListText.equals("No_Device")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialogAccordingToStatusOfDPA(NO_DEVICE);
                            }
                        });
                    } else {
                        // Splits on a literal "$", escaped because split takes a regex; "111$222"
                        // becomes {"111", "222"}.
                        final String[] phoneList = phoneListText.split("\\$");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses the dialog from getPhoneList. The list screen is
                                // started under REQUEST_CODE_ACCOUNT_MGMT, so its result goes
                                // through the same req_type switch.
                                proDialog.dismiss();
                                Intent intent = new Intent(MainActivity.this, DeletePhoneListActivity.class);
                                intent.putExtra("phone_list", phoneList);
                                startActivityForResult(intent, REQUEST_CODE_ACCOUNT_MGMT);
                            }
                        });

                    }
                    break;
                case TIME_OUT:
                    Log.e(TAG, "SocketTimeoutException...");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Closes any pending request dialog before showing the non-finishing
                            // error alert.
                            if (proDialog != null) {
                                proDialog.dismiss();
                            }
                            if (!isFinishing()) {
                                AlertDFragment dialog = new AlertDFragment("Unable to connect with server, please try again later", false);
                                dialog.show(getSupportFragmentManager(), "dialog");
                            }

                        }
                    });
                    break;

                case SHOW_ADS_FIRST:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAdsFirst();
                        }
                    });
                    break;

                case SHOW_ADS_SECOND:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAdsSecond();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Each interstitial gets its own instance, but both write the same activity flags, so opening
     * or closing either ad sets them.
     */
    class MyAdListener extends AdListener {
        public MyAdListener() {
            super();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            firstAdClosed = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Log.d(TAG, "left application...");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            firstAdOpened = true;
        }
    }

}
