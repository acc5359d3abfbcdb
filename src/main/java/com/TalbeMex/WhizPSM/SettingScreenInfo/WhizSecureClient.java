/*
 * Runs the sign-in screen and its account tools, and sends the user on to the dashboard or the
 * logging-settings screen. onCreate reads the shared preferences, binds to and starts
 * CWhizService, and registers a broadcast receiver before it picks one of three paths: an
 * automatic login, a dashboard-URL fetch, or a registration-status dialog. Network work is given
 * to the PacketizeAndPost helpers. Their results come back as messages to MyHandler, which runs on
 * its own HandlerThread and passes each outcome to a showDialogAccordingTo method on the UI
 * thread. Each of those methods sets errMsgString before calling showDialog, and onPrepareDialog
 * copies that text into the dialog. The bExitApp and bActivityFinish flags decide where the dialog
 * buttons lead.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.ConfigurationInfo.DashBoard;
import com.TalbeMex.WhizPSM.ConfigurationInfo.WhizLogSetting;
import com.TalbeMex.WhizPSM.Contents.Tour;
import com.TalbeMex.WhizPSM.DebugFiles.CWhizDebug;
import com.TalbeMex.WhizPSM.SettingScreenInfo.ChangePassword.ChangePasswordActivity;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeleteAccount.PacketizeAndPostDeleteAccountRequest;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeletePhone.PacketizeAndPostDeletePhoneFromAccount;
import com.TalbeMex.WhizPSM.SettingScreenInfo.ForgotPassword.PacketizeAndPostRequestForgotPassword;
import com.TalbeMex.WhizPSM.SettingScreenInfo.VerifyLogin.PacketizeAndPostGetDashboard;
import com.TalbeMex.WhizPSM.SettingScreenInfo.VerifyLogin.PacketizeAndPostVerifyLogin;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.actionbar.HelpVideoContainer;
import com.TalbeMex.WhizPSM.actionbar.MainActivity;
import com.TalbeMex.locationtracker.R;

import java.util.Timer;
import java.util.TimerTask;

public class WhizSecureClient extends Activity  {
    /**
     * Set by mConnection when the bind completes and cleared when the service disconnects. It is
     * null until onServiceConnected runs, so CheckLogin, CheckValidation and the delete-phone
     * dialog test it before they send anything through it.
     */
    public CWhizService serviceBinder;

    /**
     * Receives the login-error broadcast that BcastLoginError sends from this same activity, so an
     * automatic-login failure comes back here and closes the screen. It also receives the
     * log-setting-changed notice from the service.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(ACTION_LOGIN_ERROR)) ShowLoginError();
            if (action.equals("WhizPSM_log_setting_changed")) {
                Bundle bundle=intent.getExtras();
                // The constant-first equals means a missing from_where key is not an error. The
                // extras bundle itself must be present, because bundle.get is called on it
                // directly.
                if("service".equals(bundle.get("from_where"))) {
                    DoActivation();
                }
            }

        }
    };

    /**
     * IDs passed to showDialog and handled in onCreateDialog. For DELETE_ACCOUNT, onCreateDialog
     * builds nothing and returns null.
     */
    private static final int INFO_DIALOG=2;
    private static final int PHONE_DIALOG=3;
    private static final int MSG_DIALOG=4;
    private static final int INSTALL_APP_DIALOG=5;
    private static final int FORGOT_PASSWORD_DIALOG=6;
    private static final int CHANGE_PASSWORD_DIALOG=7;
    private static final int DELETE_ACCOUNT=8;
    /**
     * Bundle key under which onSaveInstanceState keeps errMsgString, so a dialog rebuilt after
     * recreation shows the same text.
     */
    private static final String STATE_KEY_DIALOG_MESSAGE = "key_dialog_message";
    /**
     * Text for the next INFO_DIALOG or MSG_DIALOG. onPrepareDialog copies it in every time the
     * dialog is shown, so it must be assigned before each showDialog call.
     */
    String errMsgString;
    String verifyStr="";
    String verifyStrAddPhone="";

    public  final String WHIZPREF = "Whiz_Preferences";
    public final String ACTION_LOGIN_ERROR = "WhizPSM_Login_Error";
    public final String ACTION_ACTIVATED = "WhizPSM_action_activated";
    /**
     * When true, the info or message dialog button and the return from the help video all go to
     * Choice and finish this screen. It is set after this phone's data is cleared by a deletion,
     * or when registration failed.
     */
    boolean bActivityFinish=false;
    /**
     * When true, the info dialog's Cancel button opens displayLogSetting and its back key finishes
     * the activity. BcastLoginError also leaves the stay-signed-in flag alone while this is set.
     */
    private boolean bExitApp=false;
    private boolean isSignedIn;
    /**
     * Loaded from preferences in onCreate. When true, FROM_TIMER fetches the dashboard URL instead
     * of logging in, and VERIFY_USER_MSG skips the status dialogs.
     */
    private boolean isSettingsScreenOut;
    private boolean isActive;
    private final int MENU_CONFIGURE=Menu.FIRST;
    /**
     * Request code for the help video, checked in onActivityResult to continue the same navigation
     * the info dialog would have taken.
     */
    static final int REQUEST_CODE_HELP_VIDEO = 2;
    private IntentFilter mIntentFilter;

    final String TAG="WhizPSM-Login";
    /**
     * Bound to the looper of the HandlerThread created in onCreate; onDestroy quits that looper.
     * This handler is given to the request helpers and timers, so everything in handleMessage runs
     * off the UI thread.
     */
    public MyHandler mHandler;
    boolean bConfigurePhone=false;
    long lPhoneNumFromDialog=0;
    boolean bDeletePhone=false;
    /**
     * Created once in SetupView and not cancelable by the user. It is shown while a request is
     * pending and closed by the status handlers.
     */
    ProgressDialog prDialog;
    /**
     * Zero until CheckLogin or the delete-account click copies the stored phone number into it.
     * The verified-login handler saves it back with SetPhoneNumber, and the delete-account request
     * sends it.
     */
    long phoneNum;
    /**
     * Both timers use daemon threads and are cancelled in onDestroy so that no FROM_TIMER message
     * is posted after the handler's looper quits.
     */
    Timer aTimerActivation;
    Timer aTimer;
    SharedPreferences mySharedPreferences;


    /**
     * Number confirmed in the delete-phone dialog. showDialogAccordingToStatusOfDPA reads it back
     * to tell whether the deleted number is this phone's own.
     */
    String strPhone;

    public void SetPhoneNumber(long aPhoneNumber) {
        // Also marks login_verified as true. It is called only after the server has accepted a
        // login, and commit writes the change synchronously before returning.
        SharedPreferences mySharedPreferences = this.getSharedPreferences("Whiz_Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor myPreferencesEdit = mySharedPreferences.edit();
        myPreferencesEdit.putLong("phone_number",aPhoneNumber);
        myPreferencesEdit.putBoolean("login_verified", true);
        myPreferencesEdit.commit();
    }
    public long GetStoredPhoneNumber() {
        SharedPreferences mySharedPreferences = this.getSharedPreferences("Whiz_Preferences", Context.MODE_PRIVATE);
        // Returns 0 when no number is stored; elsewhere in this class 0 means the phone is not
        // configured.
        return (mySharedPreferences.getLong("phone_number",0));
    }


    //used to set the user name in preference file
    public void setUserName(String userName) {
        // Saved from the login click as soon as CheckLogin has sent its request, before the server
        // has answered.
        SharedPreferences mySharedPreferences = this.getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor myPreferencesEdit = mySharedPreferences.edit();
        myPreferencesEdit.putString("user_name", userName);
        myPreferencesEdit.commit();
    }
    //used to get the UserName from preference file
    public String getUserName() {
        SharedPreferences mySharedPreferences = this.getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
        String userName = mySharedPreferences.getString("user_name","");
        //email id is used as UserName instead of username
        if((!userName.contains("@"))&&(!TextUtils.isEmpty(userName))) {
            // A non-empty user name without an at-sign is replaced by user_mail_id, or by
            // user_email_id when that is empty. For example, with user_name "alice" and both mail
            // keys empty, the result is an empty string. An empty user name skips the fallback
            // entirely.
            userName=mySharedPreferences.getString("user_mail_id", "");
            if(TextUtils.isEmpty(userName))
                userName=mySharedPreferences.getString("user_email_id","");
        }
        return userName;
    }
    //used to set the password in preference file
    public void setPassword(String password) {
        // Written only from the verified-login path, after the server has accepted the entered
        // password.
        SharedPreferences mySharedPreferences = this.getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor myPreferencesEdit = mySharedPreferences.edit();
        myPreferencesEdit.putString("password", password);
        myPreferencesEdit.commit();
    }
    //used to get the password from preference file
    public String getPassword() {
        SharedPreferences mySharedPreferences = this.getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
        return mySharedPreferences.getString("password","");
    }
    //used to set isStayloged checkbox
    public void setStayLoggedIn(boolean login) {
        // Backs the stay-signed-in checkbox. A true value turns on automatic login at start-up,
        // makes validation failures go out as a broadcast instead of a dialog, and makes
        // EnableButtons do nothing.
        SharedPreferences mySharedPreferences = this.getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor myPreferencesEdit = mySharedPreferences.edit();
        myPreferencesEdit.putBoolean("stay_loged_in", login);
        myPreferencesEdit.commit();
    }
    //used to get the value of isStayLoged checkbox
    public boolean getStayLoggedIn() {
        SharedPreferences mySharedPreferences = this.getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
        return mySharedPreferences.getBoolean("stay_loged_in",false);
    }

    double latitude;
    double longitude;

    String provider=null;


    void DoActivation() {
        // Reports the result of activation with a toast. On success it re-enables the buttons,
        // which has no effect when stay-signed-in is set because EnableButtons returns early in
        // that case.
        if (CUtility.isActivated == true) {
            Toast.makeText(WhizSecureClient.this, "Authentication confirmed.",
                    Toast.LENGTH_LONG).show();
            EnableButtons(true);
        }
        else {
            Toast.makeText(WhizSecureClient.this,
                    "Authentication Pending please try once authentication is confirmed to you by email.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Must be assigned before checkApkUpgrade and every preference read below, all of which
        // use this field.
        mySharedPreferences = getSharedPreferences(WHIZPREF, Context.MODE_PRIVATE);
        // Runs first so that an upgrade clears website_url before the dashboard branch below tests
        // whether that URL is empty.
        checkApkUpgrade();

        isSettingsScreenOut = CUtility.GetBooleanPreference(CUtility.isSettingsScreenOut, mySharedPreferences);
        isSignedIn = getStayLoggedIn();
        isActive=CUtility.GetBooleanPreference("is_active",mySharedPreferences);
        // An inactive install that has not submitted a registration is sent to Choice. finish does
        // not end onCreate, so the handler, bind, receiver and service start below still run, and
        // onDestroy can undo them.
        if(!isActive && !CUtility.GetBooleanPreference("user_reg_submitted",mySharedPreferences))
        {
            Intent i=new Intent(this, Choice.class);
            startActivity(i);
            finish();
        }

        // Request results are handled on this background thread; anything that touches views is
        // posted back with runOnUiThread.
        HandlerThread mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new MyHandler(mHandlerThread.getLooper());

        bActivityFinish=false;
        //bind service
        Intent bindIntent = new Intent(this, CWhizService.class);
        // Binding is asynchronous, so serviceBinder stays null until onServiceConnected fires. A
        // login attempted before then fails with the service-unavailable message.
        bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Add intent filter for broadcast messages from service
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_LOGIN_ERROR);
        mIntentFilter.addAction(ACTION_ACTIVATED);
        mIntentFilter.addAction("WhizPSM_log_setting_changed");
        // Registered here and unregistered in onDestroy; the two calls must stay paired for the
        // lifetime of the activity.
        registerReceiver(mIntentReceiver, mIntentFilter);

        // Builds the main form and prDialog first. The branches below may then swap the content
        // view for the configure or loading layout while the timer runs.
        SetupView();

        Log.i(TAG, "Log setting out " + isSettingsScreenOut);

        // Active with settings out and dashboard on: if no URL is stored, it shows the configure
        // layout and fetches one after one second; otherwise it goes straight to
        // displayLogSetting. Inactive installs stay on the form. When settings are not out,
        // stay-signed-in with an active account shows the loading layout and logs in automatically
        // from the timer.
        if(isSettingsScreenOut) {  // if log settings screen shows up
            if(isActive) {
                boolean dashboardEnabled=mySharedPreferences.getBoolean(CUtility.isDashboardEnabled, false);
                Log.i(TAG, "Log setting out dashboardEnabled " + dashboardEnabled);
                if(dashboardEnabled) {
                    if(CUtility.GetStringPreference("website_url", mySharedPreferences).equals("")) {
                        setContentView(R.layout.configure);
                        // After 1000 ms the timer posts FROM_TIMER, so the dashboard request is
                        // made on the handler thread and not the UI thread.
                        aTimer = new Timer(true);
                        aTimer.schedule(new TimerTask() {
                            public void run() {
                                Log.i(TAG, "Log setting out timer running");
                                mHandler.obtainMessage(FROM_TIMER).sendToTarget();

                            }
                        }, 1000);
                    }
                    else displayLogSetting();
                }
                else displayLogSetting();
            }
        }
        else   {
            // Without stay-signed-in, the retry counter is reset and the user fills in the form by
            // hand.
            if(!getStayLoggedIn())  CUtility.sReTryLogin = 0;
            else {
                if(isActive) {
                    setContentView(R.layout.loading);
                    // Same one-second FROM_TIMER path; for this branch the handler calls
                    // CheckLogin with the stored user name and password.
                    aTimer = new Timer(true);
                    aTimer.schedule(new TimerTask() {
                        public void run() {
                            mHandler.obtainMessage(FROM_TIMER).sendToTarget();

                        }
                    }, 1000);
                }
            }
        }

        // Starting the service as well as binding to it keeps it running after this activity
        // unbinds in onDestroy.
        startService(new Intent(this, CWhizService.class));
        boolean bRegistrationSubmitted=CUtility.GetBooleanPreference("user_reg_submitted", mySharedPreferences);
        boolean bCnuCompleted=mySharedPreferences.getBoolean("cnu_completed",false);
        // The three checks are independent. Not submitted shows the submission message. Submitted
        // but cnu not completed shows the thanks message. Once cnu is completed, the stored
        // response status chooses the dialog through showDialogAccordingToStatusOfRegistration.
        if(!isActive){
            if(!bRegistrationSubmitted){
                bExitApp=true;
                errMsgString = "Your details have been submitted for registration. Please check your email frequently for instructions to activate your account.";
                showDialog(INFO_DIALOG);
            }
            if(bRegistrationSubmitted && !bCnuCompleted){
                bExitApp=true;
                errMsgString = "Thanks for Registration! Application will get activated soon.";
                errMsgString=errMsgString+"\nCheck out the video-tutorial to know more about Location Tracker";
                showDialog(INFO_DIALOG);
            }
            if(bCnuCompleted && !isActive){
                int status=CUtility.GetIntPreference("cnu_response_status",mySharedPreferences);
                showDialogAccordingToStatusOfRegistration(status);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void onDestroy()
    {
        // Timers are cancelled before the looper quits so that a pending task cannot post to a
        // dead handler. The receiver and bind set up in onCreate are then released.
        if(aTimerActivation!=null)aTimerActivation.cancel();
        if(aTimer!=null)aTimer.cancel();
        mHandler.getLooper().quit();
        unregisterReceiver(mIntentReceiver);
        unbindService(mConnection);
        super.onDestroy();
        // Runs after super.onDestroy, resetting logout_btn_pressed to false on every destruction
        // of this screen.
        CUtility.SetBooleanPreference("logout_btn_pressed",false,mySharedPreferences);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 repeats the automatic-login path: loading layout, then FROM_TIMER after
        // one second.
        if (requestCode == 1 ) {
            setContentView(R.layout.loading);
            aTimer = new Timer(true);
            aTimer.schedule(new TimerTask() {
                public void run() {
                    mHandler.obtainMessage(FROM_TIMER).sendToTarget();

                }
            }, 1000);
        }
        // Back from the help video, the same navigation the info dialog's Cancel button would
        // take: log settings when bExitApp is set, otherwise Choice when bActivityFinish is set.
        if(requestCode==REQUEST_CODE_HELP_VIDEO){
            if(bExitApp){
                displayLogSetting();
            }
            else if(bActivityFinish){
                Intent i=new Intent(this, Choice.class);
                startActivity(i);
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to CWhizService.MyBinder to reach the service instance, including
            // its mHandler, which the delete requests use.
            serviceBinder = ((CWhizService.MyBinder)service).getService();
        }
        public void onServiceDisconnected(ComponentName className) {
            serviceBinder = null;
        }
    };

    public void EnableButtons(boolean bEnable) {
        // Does nothing while stay-signed-in is set. Otherwise it looks up the main layout's
        // buttons, so it depends on that layout being the current content view.
        if (getStayLoggedIn()) return;
        Button loginButton = (Button)findViewById(R.id.btnLogin);
        Button ForgotPwdButton = (Button)findViewById(R.id.btnForgetPassword);
        Button ChangePwdButton = (Button)findViewById(R.id.btnChangePassword);
        Button deleteAccountButton = (Button)findViewById(R.id.btnDelAccount);
        Button deletePhoneButton = (Button)findViewById(R.id.btnDelPhone);
        Button panicSettingsButton = (Button)findViewById(R.id.btnPanicSettings);
        loginButton.setEnabled(bEnable);
        ForgotPwdButton.setEnabled(bEnable);
        ChangePwdButton.setEnabled(bEnable);
        deleteAccountButton.setEnabled(bEnable);
        deletePhoneButton.setEnabled(bEnable);
        panicSettingsButton.setEnabled(bEnable);
    }

    void SetupView()
    {
        setContentView(R.layout.main);
        // Created once here and reused by showProgressDialog and cancelProgressDialog for every
        // request.
        prDialog = new ProgressDialog(this);
        prDialog.setCancelable(false);
        prDialog.setMessage("Please Wait...");
        Button loginButton = (Button)findViewById(R.id.btnLogin);
        Button backButton = (Button)findViewById(R.id.btnBack);
        final EditText etUserName = (EditText)findViewById(R.id.txtUserName);
        final EditText etPassword = (EditText)findViewById(R.id.txtPassword);
        Button ForgotPwdButton = (Button)findViewById(R.id.btnForgetPassword);
        Button ChangePwdButton = (Button)findViewById(R.id.btnChangePassword);
        final Button deleteAccountButton = (Button)findViewById(R.id.btnDelAccount);
        final Button deletePhoneButton = (Button)findViewById(R.id.btnDelPhone);
        final Button helpButton=(Button)findViewById(R.id.btnHelp);
        final Button panicSettingsButton = (Button)findViewById(R.id.btnPanicSettings);
        final CheckBox cbStaySignedIn = (CheckBox)findViewById(R.id.cbStaySignedIn);
        // Shows the stored flag. The checkbox value is saved back only after a successful form
        // login in showDialogAccordingToStatusOfVerifyUser.
        cbStaySignedIn.setChecked(getStayLoggedIn());
        TextView loginLabel=(TextView)findViewById(R.id.TextView01);
        TextView usernameLabel=(TextView)findViewById(R.id.lblUserName);
        TextView passwordLabel = (TextView)findViewById(R.id.lblPassword);
        TextView lblCopyright=(TextView)findViewById(R.id.lblCopyright);
        // The user name is prefilled through getUserName's email fallback; the password field
        // starts empty and takes focus.
        etUserName.setText(getUserName());
        etPassword.setFocusable(true);
        etPassword.requestFocus();
        // Account buttons are usable only once the account is marked active.
        EnableButtons(CUtility.GetBooleanPreference("is_active",mySharedPreferences));
        //added for help button
        helpButton.setOnClickListener(new OnClickListener() {
            // Unused while visible, because the help button is set to GONE at the end of
            // SetupView.
            public void onClick(View v) {
                Intent intent = new Intent(WhizSecureClient.this,Tour.class);
                startActivity(intent);
            }
        });



        ForgotPwdButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clears CUtility.DOES_ADS_DISPLAY before the forgot-password dialog opens; the
                // change-password click clears it too.
                CUtility.DOES_ADS_DISPLAY=false;
                showDialog(FORGOT_PASSWORD_DIALOG);
            }
        });

        ChangePwdButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Change password needs a stored user name, so it asks for one login from this
                // phone first.
                if(getUserName().equals("")) {
                    errMsgString = "Please login  once from this phone.";
                    showDialog(INFO_DIALOG);
                }
                else {
                    Intent capIntent = new Intent(WhizSecureClient.this,ChangePasswordActivity.class);
                    startActivity(capIntent);
                    CUtility.DOES_ADS_DISPLAY=false;
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        loginButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // Hides the soft keyboard before the progress dialog or the debug screen appears.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  		//hiding softkeyboard
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                //checking for launch debug
                boolean isDebugEnabled=CUtility.GetBooleanPreference(CUtility.isDebugEnabled,mySharedPreferences);
                // When the debug preference is on and the user name field holds a fixed code, the
                // debug screen opens instead of a login attempt.
                boolean isUserCode=etUserName.getText().toString().trim().equals("?!&!");
                if(isDebugEnabled && isUserCode){
                    Intent intent=new Intent(WhizSecureClient.this,CWhizDebug.class);
                    startActivity(intent);
                }
                else{
                    // CheckLogin returns true once the request is sent, not once the server
                    // accepts it. The user name is therefore saved immediately, while the password
                    // waits for the server's reply. CheckLogin reads the stored phone number
                    // itself, so the field passed here has no effect.
                    if(CheckLogin(phoneNum, etUserName.getText().toString().trim(), etPassword.getText().toString().trim()) == true) {
                        if(etUserName.getText().toString().trim().length()!=0)
                            setUserName(etUserName.getText().toString().trim());
                    }
                }

            }
        });
        deleteAccountButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // Refreshes the field from preferences because the delete-account confirmation
                // sends phoneNum with the request.
                phoneNum=CUtility.GetLongPreference("phone_number", mySharedPreferences);
                // The confirmation appears only after the service, the credentials, the phone
                // number and the server name all pass CheckValidation.
                if(CheckValidation(phoneNum, etUserName.getText().toString(), etPassword.getText().toString())) {
                    showConfirmationDialog(etUserName, etPassword,deleteAccountButton);
                };
            }
        });

        deletePhoneButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // Null arguments select delete-phone mode in showConfirmationDialog.
                showConfirmationDialog(null, null,null);
            }

        });

        panicSettingsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // A cached install flag avoids probing the package on every click. If the launch
                // intent turns out to be null, the flag is reset to false and the install prompt
                // is shown.
                boolean bInstalled = CUtility.GetBooleanPreference("route_app_install", mySharedPreferences);
                if (bInstalled) {
                    String strPackageName = getString(R.string.route_apk_package_name);
                    Intent intent = getPackageManager().getLaunchIntentForPackage(strPackageName);
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else {
                        CUtility.SetBooleanPreference("route_app_install", false, mySharedPreferences);
                        showDialog(INSTALL_APP_DIALOG);
                    }
                }
                else {
                    // The probe also stores route_app_install as true when it finds the package,
                    // so later clicks take the cached branch.
                    if (isRouteAppInstalled())  {
                        String strPackageName = getString(R.string.route_apk_package_name);
                        Intent intent = getPackageManager().getLaunchIntentForPackage(strPackageName);
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                    else
                        showDialog(INSTALL_APP_DIALOG);
                }
            }
        });
        //added for help button
        helpButton.setVisibility(View.GONE);
        // Each visibility preference below works in reverse: true hides the view (GONE) and false
        // shows it. The exception is isRouteApkEnabled, where true shows the panic settings
        // button.
        backButton.setVisibility(View.GONE);
        lblCopyright.setVisibility(View.GONE);
        ForgotPwdButton.setVisibility(CUtility.GetBooleanPreference(CUtility.isForgotPasswordVisible,
                mySharedPreferences)?View.GONE:View.VISIBLE);
        ChangePwdButton.setVisibility(CUtility.GetBooleanPreference(CUtility.isChangePasswordVisible,
                mySharedPreferences)?View.GONE:View.VISIBLE);
        deleteAccountButton.setVisibility(CUtility.GetBooleanPreference(CUtility.isDeleteAccountVisible,
                mySharedPreferences)?View.GONE:View.VISIBLE);
        deletePhoneButton.setVisibility(CUtility.GetBooleanPreference(CUtility.isDeletePhoneVisible,mySharedPreferences)?View.GONE:View.VISIBLE);
        usernameLabel.setVisibility(CUtility.GetBooleanPreference(CUtility.isUsernameLabelVisible,mySharedPreferences)?View.GONE:View.VISIBLE);
        etUserName.setVisibility(CUtility.GetBooleanPreference(CUtility.isUsernameTextboxVisible,mySharedPreferences)?View.GONE:View.VISIBLE);
        passwordLabel.setVisibility(CUtility.GetBooleanPreference(CUtility.isPasswordLabelVisible,mySharedPreferences)?View.GONE:View.VISIBLE);
        etPassword.setVisibility(CUtility.GetBooleanPreference(CUtility.isPasswordTextboxVisible,mySharedPreferences)?View.GONE:View.VISIBLE);
        cbStaySignedIn.setVisibility(CUtility.GetBooleanPreference(CUtility.isStaysignVisible,mySharedPreferences)?View.GONE:View.VISIBLE);
        loginButton.setVisibility(CUtility.GetBooleanPreference(CUtility.isLoginButtonVisible,mySharedPreferences)?View.GONE:View.VISIBLE);
        if(CUtility.GetBooleanPreference(CUtility.isLoginLabelVisible,mySharedPreferences));
        panicSettingsButton.setVisibility(CUtility.GetBooleanPreference(CUtility.isRouteApkEnabled,
                mySharedPreferences)?View.VISIBLE:View.GONE);
        // The isLoginLabelVisible preference blanks the login label's text instead of changing its
        // visibility.
        if(CUtility.GetBooleanPreference(CUtility.isLoginLabelVisible,mySharedPreferences))
            loginLabel.setText("");
    }

    public void ShowLoginError() {
        // When CUtility.SERVER_NAME_CONST is "invalid", an expiry message replaces whatever
        // errMsgString held. The message is shown as a toast, and the activity finishes.
        if(CUtility.SERVER_NAME_CONST.equals("invalid"))
            errMsgString = "Your account has been Expired. Please contact support@vendor.example.";
        Toast.makeText(WhizSecureClient.this, errMsgString, Toast.LENGTH_LONG).show();
        finish();
    }

    public void BcastLoginError() {
        Log.i(TAG, "This is BcastLoginError()");
        // mIntentReceiver is registered for this same action, so the broadcast calls
        // ShowLoginError and the screen closes.
        Intent intentAction = new Intent(ACTION_LOGIN_ERROR);
        sendBroadcast(intentAction);
        // Stay-signed-in is cleared, so the next launch shows the form instead of retrying
        // automatically. It is left unchanged when bExitApp is set.
        if(!bExitApp)
            setStayLoggedIn(false);
    }

    public void checkApkUpgrade() {
        try {
            // Compares the installed versionCode with the stored ver_code, which defaults to 0, so
            // a first run also counts as an upgrade. For example, a stored 0 and an installed 12
            // stores 12, empties website_url, and copies the phone number to lms_user_phone as
            // text.
            int vcodeNew = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            int vcodeOld = mySharedPreferences.getInt("ver_code", 0);
            if(vcodeOld < vcodeNew) {
                String url = mySharedPreferences.getString("website_url", "");
                long phoneNum = mySharedPreferences.getLong("phone_number", 0);
                Log.i(TAG,"existing dashboard URL " + url);
                SharedPreferences.Editor myPreferencesEdit = mySharedPreferences.edit();
                myPreferencesEdit.putInt("ver_code", vcodeNew);
                // Emptying the URL makes the dashboard path in onCreate fetch a fresh one.
                myPreferencesEdit.putString("website_url", "");
                myPreferencesEdit.putString("lms_user_phone", Long.toString(phoneNum));
                myPreferencesEdit.commit();
                Log.i(TAG, "Upgraded from version " + vcodeOld + " to " + vcodeNew);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private boolean isRouteAppInstalled() {
        boolean bFound =false;
        try {
            String strPackageName = getString(R.string.route_apk_package_name);
            // createPackageContext throws NameNotFoundException when the package is absent, which
            // leaves bFound false. The cached flag is only ever set to true here, never false.
            createPackageContext(strPackageName, Context.CONTEXT_IGNORE_SECURITY);
            CUtility.SetBooleanPreference("route_app_install", true, mySharedPreferences);
            bFound = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bFound;
    }

    private void displayLogSetting() {
        // user_logged_in is marked only on the normal login path, not when the settings screen is
        // already out.
        if(!isSettingsScreenOut)
            CUtility.SetBooleanPreference("user_logged_in", true, mySharedPreferences);
        boolean isDashboardEnabled = mySharedPreferences.getBoolean(CUtility.isDashboardEnabled, false);
        // With the dashboard enabled, it opens MainActivity when LMS_QCP_COMBINED is set and
        // DashBoard otherwise; without it, it opens WhizLogSetting. Every branch resets the retry
        // counter and finishes this screen.
        if(isDashboardEnabled) {
            Intent i;
            if(CUtility.LMS_QCP_COMBINED)
                i = new Intent(WhizSecureClient.this, MainActivity.class);
            else
                i = new Intent(WhizSecureClient.this, DashBoard.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            CUtility.sReTryLogin = 0;
            finish();
        }
        else {
            Intent i = new Intent(WhizSecureClient.this, WhizLogSetting.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            CUtility.sReTryLogin = 0;
            finish();
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Called only the first time each ID is shown; the dialog is then reused. Text that
        // changes is filled in by onPrepareDialog, which is why the placeholder message here never
        // appears.
        Dialog dialog=null;
        switch(id) {

            case INFO_DIALOG:
                AlertDialog.Builder infoDialog=new AlertDialog.Builder(this);
                infoDialog.setTitle("Info");
                infoDialog.setMessage("Not registered in WhizSecure.");
                infoDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The Cancel button carries the navigation: bExitApp goes on to log
                        // settings, and bActivityFinish goes back to Choice.
                        if(bExitApp)
                            displayLogSetting();
                        else if(bActivityFinish){
                            Intent i=new Intent(WhizSecureClient.this,Choice.class);
                            startActivity(i);
                            finish();
                        }

                    }
                });
                infoDialog.setNegativeButton("View",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Below Honeycomb the video URL opens in a browser; otherwise
                        // HelpVideoContainer opens. Both use REQUEST_CODE_HELP_VIDEO, so
                        // onActivityResult continues the flow afterwards.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            String url = "http://video.vendor.example";
                            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                            startActivityForResult(intent, REQUEST_CODE_HELP_VIDEO);
                        }
                        else {
                            Intent intent=new Intent(WhizSecureClient.this,HelpVideoContainer.class);
                            startActivityForResult(intent, REQUEST_CODE_HELP_VIDEO);
                        }
                    }
                });
                infoDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                        // Back with bExitApp finishes directly, unlike Cancel, which opens log
                        // settings. Returning false lets the default back handling still dismiss
                        // the dialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK){
                            if(bExitApp)
                                finish();
                            else if(bActivityFinish){
                                Intent i=new Intent(WhizSecureClient.this,Choice.class);
                                startActivity(i);
                                finish();
                            }
                        }
                        return false;
                    }
                });
                dialog=infoDialog.create();
                break;


            case PHONE_DIALOG: {
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.phone_dialog, null);
                AlertDialog.Builder phoneNumDialog = new AlertDialog.Builder(this);
                // The stored number is read once when the dialog is built. onPrepareDialog has no
                // case for PHONE_DIALOG, so later changes are not reflected.
                Long aLong = new Long( CUtility.GetLongPreference( "phone_number",mySharedPreferences ));
                TextView txtPhoneLabel = (TextView) textEntryView.findViewById(R.id.lblPhoneNum);
                final EditText txtPhoneNumber = (EditText) textEntryView.findViewById(R.id.txtPhoneNum);
                txtPhoneLabel.setText("Phone #");
                txtPhoneNumber.setText(aLong.toString());
                // Display only: the field can be neither edited nor focused.
                txtPhoneNumber.setEnabled(false);
                txtPhoneNumber.setFocusable(false);
                phoneNumDialog.setView(textEntryView);


                phoneNumDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                dialog=phoneNumDialog.create();
                break;
            }
            case MSG_DIALOG:
                AlertDialog.Builder msgDialog=new AlertDialog.Builder(this);
                msgDialog.setTitle("Info");
                msgDialog.setMessage("");
                msgDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Dismissing with bActivityFinish set restarts at Choice; otherwise the
                        // dialog just closes.
                        if(bActivityFinish){
                            Intent i=new Intent(WhizSecureClient.this,Choice.class);
                            startActivity(i);
                            finish();
                        }
                    }
                });
                dialog=msgDialog.create();
                break;
            case INSTALL_APP_DIALOG:


                AlertDialog.Builder db = new AlertDialog.Builder(this);
                db.setTitle("Install companion application");
                db.setMessage(R.string.route_apk_install_msg);
                db.setPositiveButton("Yes",  new DialogInterface.OnClickListener()  {
                    public void onClick(DialogInterface dialog, int which)  {
                        // Opens the store page for the companion package named in this URI.
                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.WhizNetss.QuickCommunicator"));
                        startActivity(intent);
                    }
                });
                db.setNegativeButton(android.R.string.no, null);
                dialog=db.create();
                break;


            case FORGOT_PASSWORD_DIALOG:

                LayoutInflater factory1 = LayoutInflater.from(this);
                final View textEntryView1 = factory1.inflate(R.layout.forget_password_dialog, null);
                AlertDialog.Builder forgetPasswordDialog = new AlertDialog.Builder(this);
                forgetPasswordDialog.setView(textEntryView1);
                final EditText txtEmailId = (EditText)textEntryView1.findViewById(R.id.txtEmail);
                // Captured when the dialog is first built. The dialog is reused, so a phone number
                // stored later is not picked up here.
                final long phoneNum=CUtility.GetLongPreference("phone_number", mySharedPreferences);

                forgetPasswordDialog.setTitle("Forgot Password");
                forgetPasswordDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if(txtEmailId.getText().toString().trim().equals("") ) {
                            errMsgString = "Please enter Email Id.";
                            showDialog(INFO_DIALOG);
                        }
                        else {
                            int atIndex=0;
                            int dotIndex=0;
                            atIndex=txtEmailId.getText().toString().trim().indexOf("@");
                            dotIndex=txtEmailId.getText().toString().trim().indexOf(".", atIndex);
                            if( (atIndex<1) || (dotIndex<=atIndex+1) ) {
                                errMsgString = "Please enter valid Email Id.";
                                showDialog(INFO_DIALOG);
                            }
                            else {
                                EnableButtons(false);
                                // The result is handled when FORGET_PASSWORD_MSG reaches
                                // MyHandler, which calls showDialogAccordingToStatusOfRFP to close
                                // the progress dialog and re-enable the buttons.
                                new PacketizeAndPostRequestForgotPassword(WhizSecureClient.this).packetizeAndPostRFP(phoneNum, txtEmailId.getText().toString());
                                showProgressDialog();
                            }
                        }

                    }
                });
                forgetPasswordDialog.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                dialog=forgetPasswordDialog.create();
                break;

            case DELETE_ACCOUNT:
                break;

        }
        return dialog;
    }

    public void showConfirmationDialog(final TextView etUserName,final TextView etPassword,final Button deleteAccountButton) {
        // Built and shown fresh on every call, unlike the dialogs created through onCreateDialog.
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
        confirmationDialog.setTitle("Confirm deletion");

        // A null button means delete-phone mode; any other value means delete-account mode.
        if(deleteAccountButton==null) {
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.phone_dialog, null);


            Long aLong = new Long( CUtility.GetLongPreference( "phone_number",mySharedPreferences ));
            TextView txtDeleteMsg = (TextView) textEntryView.findViewById(R.id.lblPhoneNum);
            final EditText txtPhoneNumber = (EditText) textEntryView.findViewById(R.id.txtPhoneNum);
            txtDeleteMsg.setText("Are you sure to delete the following number from account?");
            // Here the number is prefilled but editable, so another phone on the account can be
            // entered.
            txtPhoneNumber.setText(aLong.toString());

            confirmationDialog.setView(textEntryView);
            confirmationDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    strPhone = txtPhoneNumber.getText().toString().trim();
                    Log.d(TAG,"strPhone in confirmation dialog.."+strPhone);
                    // Checked at click time because this mode skips CheckValidation.
                    if(serviceBinder == null) {
                        errMsgString = "cannot start service,request not possible.";
                        showDialog(INFO_DIALOG);
                    }
                    else if(strPhone.length() >= 6 && strPhone.length() <= 13){
                        Long phoneToDelete = new Long(strPhone);
                        long lPhoneNum = CUtility.GetLongPreference("phone_number", mySharedPreferences );

                        EnableButtons(false);
                        showProgressDialog();
                        // The request goes through the service's handler, and the reply is
                        // expected on this activity's mHandler as DELETE_PHONE_REQUEST_MSG.
                        new PacketizeAndPostDeletePhoneFromAccount(serviceBinder.mHandler,mHandler).packetizeAndPostDPA(lPhoneNum, phoneToDelete);
                    }
                    else{
                        Long aLong = new Long( "0" );
                        errMsgString = "Please enter valid Phone Number.";
                        showDialog(INFO_DIALOG);
                    }
                }
            });
            confirmationDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        else{
            String msg = "Are you sure to delete account?";
            confirmationDialog.setMessage(msg);
            confirmationDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    showProgressDialog();
                    EnableButtons(false);
                    // Sends the phoneNum field set by the button click, along with the raw,
                    // untrimmed field text. serviceBinder was already checked by CheckValidation
                    // before this dialog opened.
                    new PacketizeAndPostDeleteAccountRequest(serviceBinder.mHandler,mHandler).packetizeAndPostDAR(phoneNum,etUserName.getText().toString(),etPassword.getText().toString());
                }
            });
            confirmationDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    cancelProgressDialog();
                }
            });
        }
        confirmationDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a message exists; onRestoreInstanceState puts it back before any dialog
        // is prepared again.
        if (errMsgString != null)
            outState.putString(STATE_KEY_DIALOG_MESSAGE, errMsgString);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(STATE_KEY_DIALOG_MESSAGE))
            errMsgString = savedInstanceState.getString(STATE_KEY_DIALOG_MESSAGE);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case INFO_DIALOG:
                AlertDialog infoDialog = (AlertDialog) dialog;
                // Copies the current errMsgString on every show, so one cached dialog can serve
                // every message.
                infoDialog.setMessage(errMsgString);
                break;
            case MSG_DIALOG:
                AlertDialog msgDialog = (AlertDialog) dialog;
                msgDialog.setMessage(errMsgString);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_CONFIGURE, 0, R.string.menu_configure);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { // for phone configuration row.
        boolean bHandled = true;
        // The superclass result is ignored; only MENU_CONFIGURE counts as handled here.
        super.onOptionsItemSelected(item);

        switch(item.getItemId())  {

            case MENU_CONFIGURE:
                // Sets bConfigurePhone, then opens the read-only phone dialog.
                bConfigurePhone=true;
                showDialog(PHONE_DIALOG);
                break;
            default:
                bHandled  = false;
                break;
        }

        return bHandled;
    }

    public boolean CheckLogin(long phoneNum, String uName, String pWord) {
        boolean bLoginAllow=false;
        String strUser=uName;
        String strPwd=pWord;
        // Checks run in a fixed order, and the first failure wins. Each failure sets the message
        // and then either broadcasts the error, which closes the screen during automatic login, or
        // shows the info dialog when the user is on the form. Every failure returns false.
        if( serviceBinder == null) {
            errMsgString = "cannot start service,login not possible.";
            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bLoginAllow;
        }

        // The combined blank check runs first, so an empty user name and empty password get one
        // message. An empty user name with the password "x" reaches the user-name check instead.
        if( TextUtils.isEmpty(strUser.trim()) && TextUtils.isEmpty(strPwd.trim()) ) {
            errMsgString = "Blank Username & Password not allowed";
            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bLoginAllow;
        }
        if( strUser.trim().length() <= 0 ) {
            errMsgString = "Blank Username not allowed";
            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bLoginAllow;
        }
        if( strPwd.trim().length() <= 0) {
            errMsgString = "Blank Password not allowed";
            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bLoginAllow;
        }
        long storedPhone = CUtility.GetLongPreference("phone_number", mySharedPreferences);
        // Stored in the field so the verified-login handler can save this number with
        // SetPhoneNumber after the server accepts it.
        this.phoneNum = storedPhone;
        if (0 == storedPhone) {
            errMsgString = "Please enter phone# from Menu->Configuration";
            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bLoginAllow;
        }
        if( CUtility.GetStringPreference("server_name",mySharedPreferences).trim().length() == 0) {
            errMsgString = "Please enter server name from Menu->Configuration";
            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bLoginAllow;
        }

        // Passed through unchanged with the login request.
        String dashBoardUrlType=CUtility.GetStringPreference("dashboard_url_type",mySharedPreferences);

        // VerifyLogin always returns true, so reaching this line means the request was sent.
        bLoginAllow=VerifyLogin(strUser, strPwd,storedPhone,dashBoardUrlType);
        return bLoginAllow;
    }

    public boolean CheckValidation(long phoneNum, String strUser, String strPwd) {
        // The same checks as CheckLogin without the combined blank check, and no request is sent.
        // The delete-account button uses it to gate its confirmation dialog.
        boolean bValid=false;


        if( serviceBinder == null) {
            errMsgString = "cannot start service,request not possible.";
            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bValid;
        }

        if( strUser.trim().length() <= 0 ) {
            errMsgString = "Blank Username not allowed";

            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bValid;
        }
        if( strPwd.trim().length() <= 0) {
            errMsgString = "Blank Password not allowed.";

            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bValid;
        }
        if (0 == CUtility.GetLongPreference( "phone_number", mySharedPreferences )) {
            errMsgString = "Please enter this phone# from Menu->Configuration.";
            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bValid;
        }
        if( CUtility.GetStringPreference("server_name",mySharedPreferences).trim().length() == 0) {
            errMsgString = "No server connection information found.";

            if(getStayLoggedIn())
                BcastLoginError();
            else
                showDialog(INFO_DIALOG);
            return bValid;
        }
        bValid=true;
        return bValid;
    }

    public boolean VerifyLogin(String strUser, String strPwd, long aPhoneNum,String dashboardUrlType) {
        // Disables the buttons and shows progress until the reply arrives as VERIFY_USER_MSG. The
        // result is always true and does not mean the credentials were accepted.
        boolean aResult = true;
        EnableButtons(false);
        showProgressDialog();
        new PacketizeAndPostVerifyLogin(WhizSecureClient.this).VerifyUser(strUser, strPwd, aPhoneNum,dashboardUrlType);

        return aResult;
    }

    public void ClearCache() {
        // Resets the in-memory activation flag, feature switches, panic contacts, geofence,
        // registration details, phone number, user name and active flag in one commit. The stored
        // password, stay-signed-in flag and website_url are kept.
        CUtility.isActivated=false;
        SharedPreferences.Editor myPreferencesEdit = mySharedPreferences.edit();
        myPreferencesEdit.putBoolean("audio_enabled",false);
        myPreferencesEdit.putBoolean("call_log_enable_status",false);
        myPreferencesEdit.putBoolean("contact_log_enable_status",false);
        myPreferencesEdit.putBoolean("panic_enabled",false);
        myPreferencesEdit.putBoolean("panic_call_enabled",false);
        myPreferencesEdit.putBoolean("panic_email_enabled",false);
        myPreferencesEdit.putBoolean("panic_sms_enabled",false);
        myPreferencesEdit.putBoolean("gps_log_enable_status",false);
        myPreferencesEdit.putBoolean("battery_log_enable_status",false);
        myPreferencesEdit.putBoolean("network_log_enable_status",false);
        myPreferencesEdit.putBoolean("geofence_enabled",false);
        myPreferencesEdit.putString("panic_phone_number", "");
        myPreferencesEdit.putString("panic_sms_phone_number", "");
        myPreferencesEdit.putString("panic_email", "");
        myPreferencesEdit.putFloat("geofence_radius", 0);
        myPreferencesEdit.putBoolean("gvs_completed", false);
        /*Registration block starts*/
        myPreferencesEdit.putBoolean("user_reg_submitted",false);
        myPreferencesEdit.putBoolean("cnu_completed",false);
        myPreferencesEdit.putInt("cnu_response_status", 0);
        myPreferencesEdit.putString("user_mail_id", "");
        myPreferencesEdit.putString("user_fname", "");
        myPreferencesEdit.putString("user_lname", "");
        myPreferencesEdit.putString("user_country", "");
        myPreferencesEdit.putLong("phone_number", 0);
        myPreferencesEdit.putString("user_name", "");
        myPreferencesEdit.putBoolean("is_active", false);
        myPreferencesEdit.commit();
        // Read back after commit to log the cleared registration flag.
        Log.d(TAG," ClearCache()..USER_REGISTRATION_SUBMITTED "+mySharedPreferences.getBoolean("user_reg_submitted",false));
    }

    public void showDialogAccordingToStatusOfVerifyUser(int statusGP) {

        // Status 5 is a connection failure and always goes out as a broadcast, which closes the
        // screen. When the registration status is 4, bExitApp is set first so the stay-signed-in
        // flag survives.
        if(statusGP == 5) {
            errMsgString = "Unable to connect to remote host.";

            cancelProgressDialog();
            int status=CUtility.GetIntPreference("cnu_response_status",mySharedPreferences);
            if(status==4)
                bExitApp=true;
            BcastLoginError();
            return;
        }
        // Status 3 is the only rejection; 0 and 4 are full successes; any other accepted value
        // gets the grace-period message. For example, 2 on a form login saves the phone, password
        // and checkbox, then shows the grace dialog with bExitApp set, so Cancel continues to log
        // settings.
        boolean value = (statusGP == 3) ? false: true;
        // On automatic login there is no form to report to, so every error goes through
        // BcastLoginError.
        if (getStayLoggedIn()) {
            if (value) {
                if (statusGP == 0 || statusGP == 4) {
                    displayLogSetting();
                }
                else {
                    errMsgString = getResources().getString(R.string.message_grace_period);
                    int status=CUtility.GetIntPreference("cnu_response_status",mySharedPreferences);
                    if(status==4)
                        bExitApp=true;
                    BcastLoginError();
                }
                // Runs after either a success or a grace-period broadcast in the automatic-login
                // branch.
                finish();
            }
            else {
                // Matched against this exact text in CUtility.networkError. Any other error text
                // falls through to the expiry, multiple-login and wrong-password messages, in that
                // order.
                if(CUtility.networkError.equals("Socket is not connected")){
                    errMsgString = "Please check your Internet Connection";
                    int status=CUtility.GetIntPreference("cnu_response_status",mySharedPreferences);
                    if(status==4)
                        bExitApp=true;
                }
                else if(CUtility.GetBooleanPreference(CUtility.ACCOUNT_EXPIRE, mySharedPreferences)) {
                    errMsgString = "Your account has been Expired. Please contact support@vendor.example.";
                }
                else if(CUtility.GetBooleanPreference("multiple_login", mySharedPreferences))
                    errMsgString= getResources().getString(R.string.multiple_login);
                else
                    errMsgString = "Your username or password is not correct. Please try again!";
                BcastLoginError();
            }
        }
        else {
            cancelProgressDialog();
            if (value) {
                // phoneNum was set from preferences by CheckLogin just before this request.
                SetPhoneNumber(phoneNum);
                // Stored only once the server has accepted it.
                setPassword(((EditText)findViewById(R.id.txtPassword)).getText().toString().trim());
                CheckBox cbStaySignedIn = (CheckBox)findViewById(R.id.cbStaySignedIn);
                // The checkbox is saved only after a successful login, so a failed attempt never
                // turns on automatic login.
                setStayLoggedIn(cbStaySignedIn.isChecked());
                if(statusGP == 0 || statusGP == 4) {
                    displayLogSetting();
                    finish();
                }
                else {
                    errMsgString = getResources().getString(R.string.message_grace_period);
                    // No dialog is shown once the activity is finishing, because a dialog cannot
                    // be attached to a window that is going away.
                    boolean b=isFinishing();
                    if(!b) {
                        bExitApp=true;
                        showDialog(INFO_DIALOG);
                    }
                    EnableButtons(true);
                }
            }
            else {
                if(CUtility.networkError.equals("Socket is not connected")){
                    errMsgString = "Please check your Internet Connection";
                    boolean b=isFinishing();
                    if(!b)
                        showDialog(INFO_DIALOG);
                }
                else {
                    if(CUtility.GetBooleanPreference(CUtility.ACCOUNT_EXPIRE, mySharedPreferences)) {
                        errMsgString = "Your account has been Expired. Please contact support@vendor.example.";
                    }
                    else if(CUtility.GetBooleanPreference("multiple_login", mySharedPreferences))
                        errMsgString= getResources().getString(R.string.multiple_login);
                    else
                        errMsgString = "Your username or password is not correct. If you believe you have entered it correctly and you have recently updated your application. You may have to un-install and re-install the application.";
                    boolean b=isFinishing();
                    if(!b)
                        showDialog(INFO_DIALOG);
                }
                EnableButtons(true);
            }
        }
    }

    private  void showDialogAccordingToStatusOfRFP(int status,TextView txtEmailId) {
        // Every outcome first closes progress and re-enables the buttons. Status 1 is success; 2,
        // 3 and 4 are specific refusals; anything else shows the generic failure message.
        cancelProgressDialog();
        EnableButtons(true);
        if(status==1) {
            errMsgString="Password changed. Please check your email for new password!";
            showDialog(INFO_DIALOG);
        }
        else if(status==2) {
            errMsgString="Entered email is not registered!";
            showDialog(INFO_DIALOG);
        }
        else if(status==3){
            errMsgString="This account is not activated!";
            showDialog(INFO_DIALOG);
        }
        else if(status==4) {
            errMsgString="Entered email is not associated with this Phone!";
            showDialog(INFO_DIALOG);
        }
        else{
            errMsgString="Unable to change the password!";
            showDialog(INFO_DIALOG);
        }
    }

    public void showDialogAccordingToStatusOfDAR(int iStatus) {
        // Status 1 wipes local data and restarts the service's activation alarm. It leaves the
        // buttons disabled and sets bActivityFinish so that dismissing the dialog returns to
        // Choice. Statuses 2 to 4 and any other value re-enable the buttons and explain the
        // refusal.
        cancelProgressDialog();
        if(1 == iStatus) {
            //account deleted: clear the stored data and restart activation alarm
            ClearCache();
            bActivityFinish=true;
            if(serviceBinder !=null) {
                Log.d(TAG,"Stop the service");
                // Clearing bAlarmActivationStarted before CreateAlarmActivation tells the service
                // to set up its activation alarm again.
                serviceBinder.bAlarmActivationStarted = false;
                serviceBinder.CreateAlarmActivation();
            }
            errMsgString = "Request accepted, an email has been sent to your registered email id. Please follow the instructions to permanently delete your account.";
            if(isFinishing())
                return;
            showDialog(INFO_DIALOG);
        }
        else if(2 == iStatus) {
            errMsgString = "Please delete all phone before account delete request.";
            EnableButtons(true);
            if(isFinishing())
                return;
            showDialog(INFO_DIALOG);
        }
        else if(3 == iStatus) {
            EnableButtons(true);
            errMsgString = "Please delete all users before account delete request.";
            if(isFinishing())
                return;
            showDialog(INFO_DIALOG);
        }
        else if(4 == iStatus) {
            EnableButtons(true);
            errMsgString = "Username should not be accepted.";
            if(isFinishing())
                return;
            showDialog(INFO_DIALOG);
        }
        else {
            EnableButtons(true);
            errMsgString = "Invalid user name or password.";
            if(isFinishing())
                return;
            showDialog(INFO_DIALOG);
            // After a credentials failure, focus returns to the password field for another try.
            findViewById(R.id.txtPassword).requestFocus();
        }
    }

    private  void showDialogAccordingToStatusOfCAP(int status) {
        // Statuses other than 0, 1 and 2 show no dialog, but progress still closes and the buttons
        // are still re-enabled.
        cancelProgressDialog();
        EnableButtons(true);
        if(1 == status) {
            errMsgString="Password changed successfully. Please login with new password.";
            showDialog(INFO_DIALOG);
        }
        else if(status==0) {
            errMsgString="Unable to change the password. Old password is not valid.";
            showDialog(INFO_DIALOG);
        }
        else if(2 == status) {
            errMsgString="Unable to change the password. Username is not valid.";
            showDialog(INFO_DIALOG);
        }
    }

    private void showDialogAccordingToStatusOfDPA(int status) {
        EnableButtons(true);
        cancelProgressDialog();
        // Read before any ClearCache call, so the comparison uses the number stored before the
        // deletion.
        long lPhoneNum = CUtility.GetLongPreference( "phone_number", mySharedPreferences );
        // An empty confirmed number is treated as 0, which never equals a configured phone.
        long phoneToDelete = strPhone.equals("")?0:Long.parseLong( strPhone );
        if(1 == status) {
            // Local data is wiped only when the deleted number is this phone's own. For example,
            // with 5551234 stored and 5551234 deleted, the cache is cleared and the screen will go
            // back to Choice; deleting another number leaves this phone configured.
            if(phoneToDelete == lPhoneNum) { /*deleting this phone*/
                ClearCache();
                if(serviceBinder!=null) {
                    serviceBinder.bAlarmActivationStarted = false;
                    serviceBinder.CreateAlarmActivation();
                }
                bActivityFinish=true;
            }
            errMsgString="Phone deletion request accepted, an email has been sent to your admin for permanent deletion.";
            if(isFinishing())
                return;
            // Success uses MSG_DIALOG, whose OK button follows bActivityFinish to Choice.
            showDialog(MSG_DIALOG);
        }
        else if(2 == status) {
            errMsgString="It is admin phone. Cannot be deleted.";
            if(isFinishing())
                return;
            showDialog(INFO_DIALOG);
        }
        else if(3 == status) {
            errMsgString="Phone number does not exist.";
            if(isFinishing())
                return;
            showDialog(INFO_DIALOG);
        }
        else if(4 == status) {
            errMsgString="This phone no is  not associated with this account!";
            if(isFinishing())
                return;
            showDialog(INFO_DIALOG);
        }
        else {
            errMsgString="Phone number is not valid.";
            if(isFinishing())
                return;
            showDialog(INFO_DIALOG);
        }
    }

    private void showDialogOfUnavailabilityOfNetwork() {
        // Reached through INTERNET_DOWN_MSG; it closes progress and reports the no-internet text.
        EnableButtons( true );
        cancelProgressDialog();
        errMsgString = getResources().getString(R.string.noInternet);
        showDialog(INFO_DIALOG);
    }

    private void showDialogAccordingToStatusOfRegistration(int status) {
        // Statuses 4, 5, 6 and 9 mean an activation email was sent: they set bExitApp and mark
        // registration_dialog_shown. Statuses 1, 2, 3, 7 and 8 are refusals: they clear the
        // registration and return to Choice through MSG_DIALOG. Any other value shows the
        // no-internet text.
        if(status==6) {
            errMsgString="Thanks for Re-registration! An email has been sent to registered email id with instructions to activate the application.";
            errMsgString=errMsgString+"\nImportant Note: Please check Spam or Junk folder for the activation email, add email to 'Not a Spam' by moving it to inbox.";
            errMsgString=errMsgString+"Check out the video-tutorial to know more about Location Tracker";
            bExitApp=true;
            CUtility.SetBooleanPreference("registration_dialog_shown",true,mySharedPreferences);
            showDialog(INFO_DIALOG);
        }
        else if(status==8) {
            errMsgString="You have requested for phone migration, please contact support@vendor.example.";
            bActivityFinish = true;
            clearRegistrationDetails();
            showDialog(MSG_DIALOG);
        }
        else if(status==7) {
            errMsgString="Please contact support@vendor.example to add more phones in your account.";
            bActivityFinish = true;
            clearRegistrationDetails();
            showDialog(MSG_DIALOG);
        }
        else if(status==9) {
            errMsgString="Thank you for Phone Re-addition! An email has been sent to registered email id with instructions to activate the application.";
            errMsgString=errMsgString+"\nImportant Note: Please check Spam or Junk folder for the activation email, add email to 'Not a Spam' by moving it to inbox.";
            errMsgString=errMsgString+"\nCheck out the video-tutorial to know more about Location Tracker";
            bExitApp=true;
            CUtility.SetBooleanPreference("registration_dialog_shown",true,mySharedPreferences);
            showDialog(INFO_DIALOG);
        }
        else if(status==5) {
            errMsgString="Thank you for Phone Addition! An email has been sent to registered email id with instructions to activate the application.";
            errMsgString=errMsgString+"\nImportant Note: Please check Spam or Junk folder for the activation email, add email to 'Not a Spam' by moving it to inbox.";
            errMsgString=errMsgString+"\nCheck out the video-tutorial to know more about Location Tracker";
            bExitApp=true;
            CUtility.SetBooleanPreference("registration_dialog_shown",true,mySharedPreferences);
            showDialog(INFO_DIALOG);
        }
        else if(status==4) {
            errMsgString="Thank you for Phone Registration! An email has been sent to registered email id with instructions to activate the application.";
            errMsgString=errMsgString+"\nImportant Note: Please check Spam or Junk folder for the activation email, add email to 'Not a Spam' by moving it to inbox.";
            errMsgString=errMsgString+"\nCheck out the video-tutorial to know more about Location Tracker";
            bExitApp=true;
            CUtility.SetBooleanPreference("registration_dialog_shown",true,mySharedPreferences);
            showDialog(INFO_DIALOG);
        }
        else if(status==3) {
            errMsgString="Phone number is already registered, please try again!";
            bActivityFinish = true;
            clearRegistrationDetails();
            showDialog(MSG_DIALOG);
        }
        else if(status==2) {
            errMsgString="Invalid email-id, please try again!";
            bActivityFinish = true;
            clearRegistrationDetails();
            showDialog(MSG_DIALOG);
        }
        else if(status==1) {
            errMsgString="Email-id is already registered, please try again!";
            bActivityFinish = true;
            clearRegistrationDetails();
            showDialog(MSG_DIALOG);
        }
        else {
            errMsgString=getString(R.string.noInternet);
            showDialog(INFO_DIALOG);
        }

    }

    void clearRegistrationDetails() {
        // A subset of ClearCache: it clears only the registration keys and the phone number,
        // keeping is_active and user_name.
        SharedPreferences.Editor myPreferencesEdit = mySharedPreferences.edit();
        myPreferencesEdit.putString("user_mail_id", "");
        myPreferencesEdit.putString("user_fname", "");
        myPreferencesEdit.putString("user_lname", "");
        myPreferencesEdit.putString("user_country", "");
        myPreferencesEdit.putLong("phone_number",0);
        myPreferencesEdit.putBoolean("user_reg_submitted",false);
        myPreferencesEdit.putBoolean("cnu_completed",false);
        myPreferencesEdit.putInt("cnu_response_status",0);
        myPreferencesEdit.commit();
    }

    private void showProgressDialog() {
        try {
            // Null-checked, and any exception from show is ignored so the request that follows
            // still goes out.
            if(prDialog != null)
                prDialog.show();
        }
        catch (Exception e) {
        }

    }

    private void cancelProgressDialog() {
        try {
            Log.i(TAG,"This is cancelProgressDialog()");
            // Called on every reply, even when progress was never shown.
            prDialog.cancel();
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }



    /**
     * FROM_TIMER is posted by the one-second timers; the other codes are the replies that
     * MyHandler routes to the status methods.
     */
    protected final static int FROM_TIMER = 0;
    private final static int FORGET_PASSWORD_MSG=108;
    private final static int DELETE_ACCOUNT_REQUEST_MSG = 109;
    private final static int CHANGE_PASSWORD_MSG = 110;
    private final static int DELETE_PHONE_REQUEST_MSG = 111;

    private final static int INTERNET_DOWN_MSG = 113;
    private final static int VERIFY_USER_MSG = 112;

    private final static int GET_URL = 127;

    public final class MyHandler extends Handler {
        /**
         * Built with the HandlerThread's looper, so handleMessage runs off the UI thread.
         */
        public MyHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message myMessage) {
            Log.v("Handler", "in Service" + "-" + myMessage.what);

            final int status;
            // Read before the switch, so GET_URL compares against the URL stored before this reply
            // updates it.
            String websiteUrl=CUtility.GetStringPreference("website_url",mySharedPreferences);
            switch (myMessage.what) {

                case FROM_TIMER:
                    Log.d(TAG, "FROM_TIMER RCVD");
                    // Settings out means fetching the dashboard URL with the stored phone and URL
                    // type. Otherwise it logs in automatically with the stored credentials, and
                    // only while stay-signed-in is set.
                    if(isSettingsScreenOut) {
                        long userPhone=CUtility.GetLongPreference("phone_number", mySharedPreferences);
                        byte urlType = Byte.parseByte(CUtility.GetStringPreference("dashboard_url_type", mySharedPreferences));
                        new PacketizeAndPostGetDashboard(WhizSecureClient.this).GetUrl(userPhone,urlType);
                    }
                    else {
                        if(getStayLoggedIn()) CheckLogin(phoneNum, getUserName(), getPassword());
                    }
                    break;
                case FORGET_PASSWORD_MSG:
                    // Each reply carries its status as an Integer in obj. It is copied into the
                    // final status so the Runnable posted to the UI thread can read it.
                    status=(Integer)myMessage.obj;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            final TextView txtEmailId = (EditText)findViewById(R.id.txtEmail);
                            showDialogAccordingToStatusOfRFP(status,txtEmailId);
                        }
                    });
                    break;
                case DELETE_ACCOUNT_REQUEST_MSG:
                    status=(Integer)myMessage.obj;

                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialogAccordingToStatusOfDAR(status);
                        }
                    });
                    break;
                case CHANGE_PASSWORD_MSG:
                    status=(Integer)myMessage.obj;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialogAccordingToStatusOfCAP(status);
                        }
                    });
                    break;
                case DELETE_PHONE_REQUEST_MSG:
                    status=(Integer)myMessage.obj;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialogAccordingToStatusOfDPA(status);
                        }
                    });
                    break;

                case VERIFY_USER_MSG:

                    final int value=(Integer)myMessage.obj;
                    // On the settings-out path the status value is ignored: progress closes and
                    // log settings opens for any reply.
                    if(isSettingsScreenOut) {
                        cancelProgressDialog();
                        displayLogSetting();
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showDialogAccordingToStatusOfVerifyUser(value);
                            }
                        });
                    }
                    break;
                case INTERNET_DOWN_MSG:

                    runOnUiThread(new Runnable() {
                        public void run() {
                            showDialogOfUnavailabilityOfNetwork();
                        }
                    });
                    break;
                case GET_URL:
                    String strResponse = (String)myMessage.obj;
                    // A null, empty or failure reply is an error. The error dialog appears only
                    // when no URL is stored yet; an existing URL is kept, and the screen stays as
                    // it is.
                    if(strResponse == null || "".equals(strResponse) || strResponse.contains("failure")) {
                        if (websiteUrl.equals("")){
                            errMsgString = "Unable to connect with server! Please try again later";
                            bExitApp = true;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showDialog(INFO_DIALOG);
                                }
                            });}
                        break;
                    }
                    // response holds "<url part>$Password<password part>" between the header and <CONFIG_STOP>
                    int iStart = 14;
                    // The first 14 characters are skipped. For example, if the text between them
                    // and the closing tag is "u_abc$Password_xyz", the URL part "u_abc" splits to
                    // website_url "abc" and "Password_xyz" splits to password "xyz".
                    int iEnd = strResponse.lastIndexOf("<CONFIG_STOP>");
                    String[] urlParts = null;
                    String[] passwordParts = null;
                    if (iEnd >= iStart) {
                        strResponse = strResponse.substring(iStart, iEnd);
                        iEnd = strResponse.indexOf("$Password");
                        if (iEnd >= 0) {
                            String url = strResponse.substring(0, iEnd);
                            String pwd = strResponse.substring(iEnd + 1);
                            urlParts = url.split("_");
                            passwordParts = pwd.split("_");
                        }
                    }
                    // Both parts must split into exactly two pieces. A URL part such as "u_a_b"
                    // gives three pieces and is treated as a failed reply.
                    if (urlParts != null && passwordParts != null && urlParts.length == 2 && passwordParts.length == 2) {
                        CUtility.SetStringPreference("website_url", urlParts[1], mySharedPreferences);
                        CUtility.SetStringPreference("password", passwordParts[1], mySharedPreferences);
                        // The log-settings screen opens only on the first successful fetch; a
                        // later reply just refreshes the stored URL and password.
                        if(websiteUrl.equals(""))
                            displayLogSetting();
                    }
                    else {
                        if (websiteUrl.equals("")){
                            errMsgString = "Unable to connect with server! Please try again later";
                            bExitApp = true;
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showDialog(INFO_DIALOG);
                                }
                            });}
                    }

                    break;
            }
        }
    }
}
