/*
 * Records a voice note into a QCP folder on external storage as soon as the screen opens, logs it
 * in a database with type, upload medium and location, and lets it be handed on by email or FTP.
 * onCreate loads mail settings from shared preferences, builds the recorder and timer, and calls
 * startRecording. startRecording takes a quota slot, starts the recorder, inserts the database
 * row, and only then starts the timer and saves the file path. The send paths stop the recorder,
 * tag the row with the send method, start the next activity and finish. Messages go through
 * infoString and the cached info dialog, and onDestroy stops an unfinished recording and deletes
 * the file when the user chose Quit.
 */
package com.TalbeMex.voice2mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.TalbeMex.audiorecorder.WhizAudioRecorder;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.MailSettings;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.scanpdf2mail.DBAdapter;
import com.TalbeMex.timer.WhizTimer;

import java.io.File;
import java.util.Calendar;

public class RecorderActivity extends ActionBarActivity {

    /**
     * Created in onCreate with the timer label and mHandler, so it can post the
     * Utility.STOP_RECORDING message that mHandler turns into stopping the recorder.
     */
    WhizTimer timer;

    // Used to automatically stop recording after some time.
    Handler mHandler;

    // Recording started or not.
    boolean isRecordingOn = false;
    /**
     * Set only by the exit dialog's buttons and read in onDestroy, which deletes the file at
     * mailSettings.mailFilePath when it is true.
     */
    boolean shouldDeleteRecording = false;
	/**
	 * Once true, pressing OK on the info dialog or cancelling it finishes the activity; the
	 * offline send paths set it after showing the dialog so the message is seen first.
	 */
	private boolean mFinishActivity;

    WhizAudioRecorder whizAudioRecorder;

    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once, and onPrepareDialog
     * refreshes the info text on every later show.
     */
    private final int DIALOG_INFO = 1;

    private final int DIALOG_CLEAR = 2;

    private final int DIALOG_RESTART_RECORDING = 3;

    private static final int DIALOG_HELP = 6;

    private final int DIALOG_RECEIVER_MAIL = 5;

    ImageButton btnRecord;

    ImageButton btnMail;

    ImageButton btnFTP;

    ImageView imageMice;

    MailSettings mailSettings;

    /**
     * Text for DIALOG_INFO; it must be assigned before each showDialog(DIALOG_INFO) call, because
     * onPrepareDialog copies it into the cached dialog.
     */
    private String infoString = "";

    private SharedPreferences mySharedPreferences;

    /**
     * Latitude and longitude stay empty unless LMS authentication is on and the LMS context is
     * found; both are stored with each new database row.
     */
    private String mLatitude = "";

    private String mLongitude = "";

    /**
     * Read once in onCreate, empty if unset, and written into every database row that
     * startRecording inserts.
     */
    private String dataUploadMediumForSavedFiles;

    private DBAdapter dbAdapter;

    /**
     * Folder that startRecording writes into and whose absolute path is stored with each database
     * row.
     */
    private File dir;

    /**
     * Bare file name without folder, set only by startRecording; the database uses it as the key
     * when updateSendBy tags the row.
     */
    private String mRecordingFileName;

    private boolean mIsLmsRequired;

    private static final int DIALOG_EXIT = 7;

    /**
     * Reference to this activity so the anonymous dialog listeners can call finish on it.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.recorder);

        // The launching intent must carry extras with a "title" string, since getExtras() is
        // dereferenced directly.
        String title = getIntent().getExtras().getString("title");
        setTitle(title);

        if (Utility.GOOGLE_ADS_SUPPORTED) {
            this.getResources().getString(R.string.adUnitId);
        }

        Utility.isSettingShownOnFirstStartup = false;
        // Shared Preferences
        mySharedPreferences = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, MODE_PRIVATE);

        // Mail Settings
        mailSettings = new MailSettings();
        // Fills mailSettings from the shared preferences so stored server, account and file fields
        // are available before any checks.
        Utility.getMailSettings(mailSettings, mySharedPreferences);

        // A stored path whose file is gone is blanked and written back, so later deletes and sends
        // do not aim at a missing file.
        if (!doesFileExist(mailSettings.mailFilePath)) {
            mailSettings.mailFilePath = "";
            mailSettings.mailFileName = "";
            Utility.setMailSettings(mailSettings, mySharedPreferences);
        }

        // DB Initialization
        dbAdapter = new DBAdapter(getBaseContext());

        // This instance is reused by startRecording; only the restart dialog replaces it.
        whizAudioRecorder = new WhizAudioRecorder();
        // mkdir creates only the last folder level; if it fails, nothing is reported beyond the
        // missing log line.
        dir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "QCP");
        if (!dir.exists()) {
            if (dir.mkdir())
                Log.i("Quick Message Pro", "dir created.");
        }

        btnRecord = (ImageButton) findViewById(R.id.btnRecording);
        btnMail = (ImageButton) findViewById(R.id.btnMail);
        btnFTP = (ImageButton) findViewById(R.id.btnFTP);
        imageMice = (ImageView) findViewById(R.id.imgMice);

        // Shows the idle icons before anything is recording.
        refreshRecorderState();

        // A Handler made with no looper argument is bound to the current thread's looper, here the
        // main thread, so stopping the recorder and redrawing the icons happen on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Recording time is over.
                if (msg.what == Utility.STOP_RECORDING) {

                    whizAudioRecorder.stopRecording();
                    isRecordingOn = false;
                    refreshRecorderState();
                }

            }
        };

        timer = new WhizTimer(this, findViewById(R.id.lblTimer), mHandler);

        dataUploadMediumForSavedFiles = mySharedPreferences.getString("data_upload_medium_for_saved_files", "");

        // The string resource must read exactly "true" to enable LMS; the coordinates come from
        // another context's preferences, and a null context leaves them empty.
        mIsLmsRequired = getString(R.string.lms_authentication).equals("true");
        if (mIsLmsRequired) {
            Context lmsContext = Utility.getLmsContext(this.getApplicationContext());
            if (lmsContext != null) {
                SharedPreferences prefsWorld = lmsContext.getSharedPreferences("lms_prefs_world", Context.MODE_PRIVATE);
                mLatitude = prefsWorld.getString("lms_latitude", "");
                mLongitude = prefsWorld.getString("lms_longitude", "");
            }
        }

        // image button Click Listeners
        btnRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record button toggles: it starts a recording when idle and asks to cancel
                // when one is running.
                startRecording();
            }

        });

        btnMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Settings are reread here because they may have been changed in other screens
                // since onCreate.
                Utility.getMailSettings(mailSettings, mySharedPreferences);

                Log.i("Quick Message Pro", "Mail pressed!");
                SendEmail();
            }

        });

        btnFTP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.getMailSettings(mailSettings, mySharedPreferences);
                // FTP needs a non-blank server, user id and password; otherwise the first missing
                // one, in that order, is reported.
                if (mailSettings.ftpServerName.trim().length() > 0
                        && mailSettings.ftpUserId.trim().length() > 0
                        && mailSettings.ftpUserPwd.trim().length() > 0) {

                    if (!Utility.isNetworkAvailable(getBaseContext())) {
                        // Offline while recording, the file is kept and tagged FTP, and the
                        // activity finishes once the info dialog is closed.
                        if (isRecordingOn) {
                            infoString = "No network available but File has been saved.";

                            whizAudioRecorder.stopRecording();
                            timer.stopTimer();
                            isRecordingOn = false;
                            showDialog(DIALOG_INFO);
                            refreshRecorderState();

                            updateSendBy(mRecordingFileName, "FTP");
                            mFinishActivity = true;
                        } else {
                            infoString = "No network available.";
                            showDialog(DIALOG_INFO);
                        }

                    } else {
                        boolean bProceed = false;

                        // Online, a running recording is stopped with the timer paused, or a saved
                        // recording must exist; either way the row is tagged FTP and MyAdActivity
                        // takes over with the SEND_BY extra.
                        if (isRecordingOn) {
                            bProceed = true;
                            // Called for its side effect of deleting rows whose files are gone;
                            // its result does not matter here because the recording in progress
                            // exists.
                            isDataAvailable();

                            whizAudioRecorder.stopRecording();

                            isRecordingOn = false;
                            timer.pauseTimer();

                        } else {
                            if (!isDataAvailable()) {
                                infoString = "No recording to send.";
                                showDialog(DIALOG_INFO);
                                return;
                            } else {
                                bProceed = true;
                            }
                        }

                        if (bProceed) {
                            updateSendBy(mRecordingFileName, "FTP");
                            refreshRecorderState();

                            Intent toFTP = new Intent(RecorderActivity.this, MyAdActivity.class);
                            toFTP.putExtra(Utility.SEND_BY, "FTP");
                            startActivity(toFTP);
                            finish();
                        }
                    }
                } else {
                    if (mailSettings.ftpServerName.trim().length() == 0) {
                        infoString = "Please configure FTP Server Name.";
                    } else if (mailSettings.ftpUserId.trim().length() == 0) {
                        infoString = "Please configure FTP User Id.";
                    } else if (mailSettings.ftpUserPwd.trim().length() == 0) {
                        infoString = "Please configure FTP Password.";
                    }
                    showDialog(DIALOG_INFO);
                }
            }

        });

        // The three buttons are taken off the button row; their listeners stay attached, but they
        // are not part of the layout.
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutRevorderButtons);
        layout.removeView(btnMail);
        layout.removeView(btnFTP);
        layout.removeView(btnRecord);

        // Recording starts as soon as the screen is created.
        startRecording();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Checking the repeat count of zero keeps a held back key from acting more than once; the
        // key is consumed either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ret = true;

            if (isRecordingOn) {
                showDialog(DIALOG_EXIT);
            } else {
                finish();
            }

        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a recording that is still running when the activity is destroyed, so the recorder
        // releases the file before any deletion below.
        if (isRecordingOn) {

            // Cleanup

            whizAudioRecorder.stopRecording();
            isRecordingOn = false;
            timer.stopTimer();
        }

        // True only after the user chose Quit in the exit dialog; Save & Quit leaves the file and
        // its row in place.
        if (shouldDeleteRecording) {
            deleteFile(mailSettings.mailFilePath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The timer display is reset only when idle, so returning to the screen during a recording
        // keeps its count.
        if (!isRecordingOn) {
            timer.reset();
        }
        refreshRecorderState();

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // showDialog reuses the dialog built on first use, so the message is copied here each
        // time; without this, showing "No network available." and later "No recording to send."
        // would repeat the first text.
        switch (id) {
            case DIALOG_INFO:

                AlertDialog infoDialog = (AlertDialog) dialog;
                infoDialog.setMessage(infoString);

                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Ids without a case here return null.
        Dialog ret = null;

        switch (id) {

            // Yes deletes the current file and its row, then records to a new file under /sdcard
            // with a fresh name and saves that path; No only redraws the icons.
            case DIALOG_RESTART_RECORDING:

                // Confirm Dialog to start a new recording when recording file is already available.
                AlertDialog.Builder restartRecordingDialog = new AlertDialog.Builder(RecorderActivity.this);
                restartRecordingDialog.setTitle("Start new recording?");
                restartRecordingDialog.setIcon(R.drawable.start_recording);
                restartRecordingDialog.setMessage("You already have a recording to send. Do you want to start new one?");
                restartRecordingDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Remove the existing file.
                        deleteFile(mailSettings.mailFilePath);

                        whizAudioRecorder = new WhizAudioRecorder();
                        String strFilePath = "/sdcard/" + GetFileName();
                        mailSettings.mailFileName = strFilePath;

                        if (!whizAudioRecorder.startRecording(strFilePath)) {
                            infoString = "Unable to start Recording!";
                            showDialog(DIALOG_INFO);
                        } else {
                            timer.startTimer();
                            isRecordingOn = true;

                            mailSettings.mailFilePath = strFilePath;
                            Utility.setMailSettings(mailSettings,
                                    mySharedPreferences);
                            refreshRecorderState();
                        }
                    }
                });

                restartRecordingDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        refreshRecorderState();
                    }
                });
                ret = restartRecordingDialog.create();

                break;

            case DIALOG_CLEAR:

                // Confirm Dialog to cancel the recording
                AlertDialog.Builder clearDialog = new AlertDialog.Builder(RecorderActivity.this);
                clearDialog.setTitle("Cancel Recording?");
                clearDialog.setIcon(R.drawable.cancel_recording);
                clearDialog.setMessage("Do you want to cancel recording?");
                // Yes stops the recorder and timer, removes the file and its database row through
                // deleteFile, and gives back the quota slot taken when recording began.
                clearDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        whizAudioRecorder.stopRecording();

                        isRecordingOn = false;
                        timer.stopTimer();
                        refreshRecorderState();

                        // Now delete the file from phone.
                        deleteFile(mailSettings.mailFilePath);

                        Utility.decreaseFileCount(mySharedPreferences);
                    }
                });

                // No leaves the recording running.
                clearDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                ret = clearDialog.create();

                break;

            case DIALOG_INFO:

                // Just for some information purpose.
                AlertDialog.Builder infoDialog = new AlertDialog.Builder(
                        RecorderActivity.this);
                infoDialog.setTitle("Information");
                infoDialog.setIcon(R.drawable.info);
                infoDialog.setMessage(infoString);
                infoDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mFinishActivity) {
                            finish();
                        }
                    }
                });
                // Back-key dismissal is handled like OK, so a pending finish still happens.
                infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mFinishActivity) {
                            finish();
                        }
                    }
                });
                ret = infoDialog.create();

                break;

            case DIALOG_HELP:
            // Both ids show the same help layout.
            case DIALOG_RECEIVER_MAIL:

                // For providing help to the user
                LayoutInflater factoryHelp = LayoutInflater.from(this);
                final View configHelpView = factoryHelp.inflate(R.layout.help, null);

                ret = new AlertDialog.Builder(this).setIcon(R.drawable.help)
                        .setTitle("Help").setView(configHelpView)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();

                break;

            // Save & Quit keeps the file, and Quit marks it for deletion and returns the quota
            // slot; both finish, and onDestroy stops the recorder before deleting, so the file is
            // not removed while still open. Cancel keeps recording.
            case DIALOG_EXIT:

                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle("Quit");
                adb.setIcon(R.drawable.info);
                adb.setPositiveButton("Save & Quit",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                shouldDeleteRecording = false;
                                activity.finish();
                            }
                        });

                adb.setNeutralButton("Quit",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                shouldDeleteRecording = true;

                                Utility.decreaseFileCount(mySharedPreferences);

                                activity.finish();
                            }
                        });

                // Cancel
                adb.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                ret = adb.create();

                break;
        }

        return ret;
    }

    /**
     * Acts as a toggle: idle starts a new recording, and recording asks to cancel it.
     */
    private void startRecording() {
        if (!isRecordingOn) {
            // Takes one slot of the daily file quota; a false result means the quota is used up,
            // which is reported further down.
            boolean canCreateMoreFiles = Utility.updateFileCount(mySharedPreferences);

            if (canCreateMoreFiles) {
                mRecordingFileName = GetFileName();

                // The full path is the QCP folder, a separator and the name from GetFileName.
                String strFilePath = String.format(dir.getAbsolutePath() + File.separator + mRecordingFileName);

                Log.i("Quick Message Pro", "Recording file : " + strFilePath);
                mailSettings.mailFileName = strFilePath;

                if (!whizAudioRecorder.startRecording(strFilePath)) {
                    infoString = "Unable to start Recording!";
                    // Gives back the slot counted above, since no file was made.
                    Utility.decreaseFileCount(mySharedPreferences);
                    showDialog(DIALOG_INFO);
                    return;
                }

                // The row is inserted only after the recorder has started; if the insert fails,
                // the recorder is stopped and the slot returned, so the quota count and the
                // database stay in step.
                try {
                    dbAdapter.open();
                    dbAdapter.insertFile(mRecordingFileName, dir.getAbsolutePath(), "recording", dataUploadMediumForSavedFiles, mLatitude, mLongitude);
                    dbAdapter.close();
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                    infoString = "Unable to start Recording!";

                    whizAudioRecorder.stopRecording();
                    Utility.decreaseFileCount(mySharedPreferences);
                    showDialog(DIALOG_INFO);
                    return;
                }

                // Reached only when both the recorder and the insert succeed; the saved path is
                // what deleteFile and onDestroy later act on.
                timer.startTimer();
                isRecordingOn = true;
                mailSettings.mailFilePath = strFilePath;
                Utility.setMailSettings(mailSettings, mySharedPreferences);

            } else {
                infoString = "Your maximum quota of the day has been reached!";
                showDialog(DIALOG_INFO);
            }

        } else {
            showDialog(DIALOG_CLEAR);
        }

        // Icons are redrawn on every outcome, including failures and the cancel prompt.
        refreshRecorderState();
    }

    /**
     * Only switches the record button and microphone images; isRecordingOn remains the source of
     * truth.
     */
    public void refreshRecorderState() {
        Log.d("Quick Message Pro", "refreshRecorder " + isRecordingOn);
        if (isRecordingOn) {
            // Show 'File Recording in progress' like icons here.
            btnRecord.setImageResource(R.drawable.cancel_recording);
            imageMice.setImageResource(R.drawable.mice_on);
        } else {
            btnRecord.setImageResource(R.drawable.start_recording);
            imageMice.setImageResource(R.drawable.mice_off);
        }
    }

    @SuppressWarnings("unused")
    private void SaveSelfEmailInfo(String hostName, String portNum,
                                   String emailId, String emailPwd) {
        mailSettings.smtpHostName = hostName;
        mailSettings.smtpPortNum = portNum;
        mailSettings.selfEmailId = emailId;
        mailSettings.selfEmailPwd = emailPwd;
        Utility.setMailSettings(mailSettings, mySharedPreferences);
    }

    /**
     * Saves the recipient to the shared preferences so the activity launched next can read it.
     */
    private void SaveRecepEmailInfo(String emailId) {
        mailSettings.recepEmailId = emailId;
        Utility.setMailSettings(mailSettings, mySharedPreferences);
    }

    public void SendEmail() {
        // Email needs a non-blank SMTP host, port, own address and password; the else-if chain
        // below reports the first blank one in that order, e.g. host set and port blank gives the
        // port message.
        if (mailSettings.smtpHostName.trim().length() > 0
                && mailSettings.smtpPortNum.trim().length() > 0
                && mailSettings.selfEmailId.trim().length() > 0
                && mailSettings.selfEmailPwd.trim().length() > 0) {

            boolean bProceed = false;

            // Offline while recording, the file is kept and tagged Email, and the activity
            // finishes after the dialog; offline and idle, only the message is shown.
            if (!Utility.isNetworkAvailable(getBaseContext())) {
                if (isRecordingOn) {
                    infoString = "No network available but File has been saved.";

                    whizAudioRecorder.stopRecording();
                    timer.stopTimer();
                    isRecordingOn = false;
                    showDialog(DIALOG_INFO);
                    refreshRecorderState();
                    updateSendBy(mRecordingFileName, "Email");
                    mFinishActivity = true;

                } else {
                    infoString = "No network available.";
                    showDialog(DIALOG_INFO);
                }
                return;
            }

            // We should proceed even if not recording but data is available for
            // sending.

            if (isRecordingOn) {
                // A running recording always counts as sendable; its stop pauses the timer instead
                // of stopping it.
                bProceed = true;
                isDataAvailable();

                whizAudioRecorder.stopRecording();

                isRecordingOn = false;
                timer.pauseTimer();

            } else {
                if (!isDataAvailable()) {
                    infoString = "No recording to send.";
                    showDialog(DIALOG_INFO);
                    return;
                } else {
                    bProceed = true;
                }
            }

            if (bProceed) {
                // The row is tagged Email before the recipient check, so it stays tagged even if
                // the address is missing below.
                updateSendBy(mRecordingFileName, "Email");

                // In hardcoded mode the recipient comes from the preferences and ToMailActivity is
                // skipped; otherwise ToMailActivity is opened to pick the recipient.
                boolean isHardcodedMode = mySharedPreferences.getBoolean("email_settings_hardcoded", false);
                if (isHardcodedMode) {
                    String emailTo = mySharedPreferences.getString("email_to_address", "");
                    // An empty address leaves the activity open with only the info message.
                    if (emailTo.equals("")) {
                        infoString = "MailTo address not configured!";
                        showDialog(DIALOG_INFO);
                    } else {
                        SaveRecepEmailInfo(emailTo);

                        Intent i = new Intent(this, MyAdActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra(Utility.SEND_BY, "Email");
                        startActivity(i);
                        finish();
                    }
                } else {
                    Intent toMail = new Intent(this, ToMailActivity.class);
                    startActivity(toMail);
                    finish();
                }
            }

        } else if (mailSettings.smtpHostName.trim().length() == 0) {
            infoString = "Please configure Outgoing Mail Server(SMTP).";
            showDialog(DIALOG_INFO);
        } else if (mailSettings.smtpPortNum.trim().length() == 0) {
            infoString = "Please configure port number.";
            showDialog(DIALOG_INFO);
        } else if (mailSettings.selfEmailId.trim().length() == 0) {
            infoString = "Please configure self email Id.";
            showDialog(DIALOG_INFO);
        } else if (mailSettings.selfEmailPwd.trim().length() == 0) {
            infoString = "Please configure self email password.";
            showDialog(DIALOG_INFO);
        }
    }

    /**
     * Checks the network before the FTP fields, then launches MyAdActivity; unlike the FTP button
     * it neither stops a recording nor updates the database row.
     */
    public void SendFTP() {
        if (!Utility.isNetworkAvailable(getBaseContext())) {
            infoString = "No network available.";
            showDialog(DIALOG_INFO);
        } else if (mailSettings.ftpServerName.trim().length() == 0) {
            infoString = "Please configure FTP Server Name.";
            showDialog(DIALOG_INFO);
        } else if (mailSettings.ftpUserId.trim().length() == 0) {
            infoString = "Please configure FTP User Id.";
            showDialog(DIALOG_INFO);
        } else if (mailSettings.ftpUserPwd.trim().length() == 0) {
            infoString = "Please configure FTP Password.";
            showDialog(DIALOG_INFO);
        } else {
            Intent toFTP = new Intent(this, MyAdActivity.class);
            toFTP.putExtra(Utility.SEND_BY, "FTP");
            startActivity(toFTP);
            finish();
        }
    }

    /**
     * Overrides Context.deleteFile but takes a full path; the stored path is cleared whether or
     * not the delete worked, the row is removed by bare name, and the result reflects only the
     * file deletion.
     */
    @Override
    public boolean deleteFile(String fileName) {
        File file = new File(fileName);
        boolean bDeleted = file.delete();
        if (bDeleted)
            Log.i("Quick Message Pro", file.getName() + " deleted from phone.");
        mailSettings.mailFilePath = "";
        mailSettings.mailFileName = "";
        Utility.setMailSettings(mailSettings, mySharedPreferences);

        // Delete file entry from DB.
        try {
            dbAdapter.open();
            dbAdapter.deleteFile(file.getName());
            dbAdapter.close();

            Log.i("Quick Message Pro", file.getName() + " deleted from DB.");
        } catch (SQLiteException ex) {
            // A database failure is only logged, so the stored path is already cleared even when
            // the row remains.
            ex.printStackTrace();
        }
        return bDeleted;
    }

    private boolean doesFileExist(String fileName) {

        File file = new File(fileName);
        return file.exists();

    }

    /**
     * Joins optional parts with "$": email, phone, trimmed order id, then "Voice", the timestamp
     * and the extension; with only order id "17" set the name is "17$Voice$" followed by the
     * timestamp and ".mp4".
     */
    public String GetFileName() {
        String strFilename = "";

        SharedPreferences sharedPref = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF,
                MODE_PRIVATE);

        String lmsUserEmail = sharedPref.getString("user_mail_id", "");
        String lmsUserPhone = sharedPref.getString("lms_user_phone", "");
        String orderNumber = sharedPref.getString("order_id", "").trim();
        String app = "Voice";

        // The pattern puts a "$" between the date and time parts, so the timestamp itself splits
        // into two "$" fields.
        CharSequence curDate = DateFormat.format("yyyyMMdd$kkmmss", Calendar.getInstance());

        if (!lmsUserEmail.equals("")) {
            strFilename += lmsUserEmail + "$";
        }

        if (!lmsUserPhone.equals("")) {
            strFilename += lmsUserPhone + "$";
        }

        if (!orderNumber.equals("")) {
            strFilename += orderNumber + "$";
        }

        String ext = "";
        // Releases above GINGERBREAD get .mp4, and GINGERBREAD and earlier get .3gp.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            ext = ".mp4";
        } else {
            ext = ".3gp";
        }

        strFilename += (app + "$" + curDate + ext);

        return strFilename;
    }

    /**
     * True only when the storage state is MEDIA_MOUNTED.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    /**
     * Walks every row of type "recording", with column 0 as the folder and column 1 as the name,
     * and returns true if any file exists; rows with missing files are deleted along the way, and
     * a database error returns false.
     */
    private boolean isDataAvailable() {
        boolean ret = false;

        try {
            dbAdapter.open();
            Cursor cursorFiles = dbAdapter.getFiles("recording");
            int count = cursorFiles.getCount();

            if (count > 0) {
                // The loop does not stop at the first file found, so every stale row is pruned in
                // one pass.
                for (int i = 0; i < count; i++) {
                    cursorFiles.moveToNext();

                    String fpath = cursorFiles.getString(0);
                    String fname = cursorFiles.getString(1);

                    File file = new File(fpath, fname);
                    if (file.exists()) {
                        ret = true;
                    } else {
                        Log.i("Quick Message Pro", fname + " does not exist! deleting it from DB.");
                        dbAdapter.deleteFile(fname);
                    }
                }
            }

            cursorFiles.close();
            dbAdapter.close();

        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Tags the row matching the bare file name with the send method; it returns false on a
     * database failure, and the callers carry on regardless.
     */
    private boolean updateSendBy(String fileName, String sendBy) {
        boolean updated = false;
        try {
            dbAdapter.open();
            dbAdapter.updateFileSendBy(fileName, sendBy);
            dbAdapter.close();
            updated = true;

        } catch (SQLiteException ex) {
            Log.w("Quick Message Pro",
                    "SQLite DB update failed while updating SEND_BY field!!!!");
            ex.printStackTrace();
        }

        return updated;
    }

}
