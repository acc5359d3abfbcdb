/*
 * Edits the panic-alert settings: a master switch plus call, SMS and email options, each with its
 * own inputs. onCreate loads stored values from shared preferences into a CPanicInfo and binds the
 * views. It fills them and only then attaches listeners, so restoring the switches triggers no
 * handler. The switch handlers keep the boolean savedState fields in step with the UI and enable
 * or disable each input group. The add and delete buttons show up to four extra number rows per
 * channel, counted by clickAddforCall and clickAddforSMS. Save joins the visible numbers with ";",
 * validates while the master switch is on, writes preferences and sends a broadcast.
 */
package com.TalbeMex.WhizPSM.PanicInfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.actionbar.WhizAnalyticsApp;
import com.TalbeMex.locationtracker.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PanicSettingsMultipleNew extends ActionBarActivity{

	private EditText edtforPanicCallFirst;
	private EditText edtforPanicSMSFirst;
	private EditText edtforPanicEmail;
	/**
	 * Extra number inputs in display order; index i belongs to layout row extraInputCall[i] and
	 * delete button panicCallDeleteBtn[i], and the SMS arrays follow the same pairing.
	 */
	private EditText edtforPanicCall[] = new EditText[4];
	private EditText edtforPanicSMS[] = new EditText[4];
	private Button cancelBtn;
	private Button saveBtn;
	/**
	 * Typed as CompoundButton because findResourceId binds either a ToggleButton or a Switch
	 * depending on the API level.
	 */
	private CompoundButton  panicSwitch;
	private CompoundButton  panicCallSwitch;
	private CompoundButton  panicSMSSwitch;
	private CompoundButton  panicEmailSwitch;
	private ImageButton panicCallAddBtn;
	private ImageButton panicSMSAddBtn;
	private ImageButton panicCallDeleteBtn[] = new ImageButton[4];
	private ImageButton panicSMSDeleteBtn[] = new ImageButton[4];
	private CPanicInfo aPanicInfo;

	/**
	 * These mirror the checked state of the master, call, SMS and email switches; the handlers
	 * update them and savePanicSetting reads them instead of querying the switches.
	 */
	private boolean savedState;
	private boolean savedStateforCall;
	private boolean savedStateforSMS;
	private boolean savedStateforEmail;
	private boolean featureTelephony;


	/**
	 * Number of extra rows currently shown for each channel, from 0 to 4; the next add reveals the
	 * row at this index and a delete hides the row at this count minus one.
	 */
	private int clickAddforCall;
	private int clickAddforSMS;
	private LinearLayout extraInputCall[] = new LinearLayout[4];
	private LinearLayout extraInputSMS[] = new LinearLayout[4];

	private SharedPreferences mySharedPreferences;

	static String TAG = "PanicSet";
	/**
	 * Message for the error dialog, written by CheckPanicData just before showDialog and copied
	 * into the dialog by onPrepareDialog.
	 */
	private String strInfo;

	private static final int INFO_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen-view hit is sent only on a fresh start, not when the activity is recreated
		// with a saved bundle such as after rotation.
		if (savedInstanceState == null) {
			Tracker t = ((WhizAnalyticsApp) getApplication())
					.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
			t.setScreenName("Panic Settings Screen Reached)");
			t.send(new HitBuilders.AppViewBuilder().build());
			
		}

		
		setContentView(R.layout.panic_settings_new);

		// Requires the launching intent to carry an extras bundle; the title string from it
		// becomes the screen title.
		String title = getIntent().getExtras().getString("title");
		setTitle(title);

		// Must be assigned before getPanicInfo, which reads from it.
		mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF,
				Context.MODE_PRIVATE);

		aPanicInfo = new CPanicInfo();
		// Panic Info
		getPanicInfo();

		strInfo = "";
		// Views are bound before setPanicUi fills them, and setPanicUi runs before the
		// set...Control methods register listeners, so setChecked during loading fires no handler
		// and sends no analytics event.
		findResourceId();
		setPanicUi();

		setPanicParentControl();

		setPanicCallControl();

		setPanicSMSControl();

		setPanicEmailControl();

		setCancelBtn();

		setSaveBtn();
	}


	@Override
	public Dialog onCreateDialog(int id) {

		// The message here is only a placeholder because a dialog is created once per id and then
		// reused; onPrepareDialog replaces it with strInfo each time it is shown.
		AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
		switch (id) {
		case INFO_DIALOG:
			infoDialog.setTitle("Error");
			infoDialog.setIcon(android.R.drawable.ic_dialog_alert);
			infoDialog.setMessage("alert");
			infoDialog.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
				// The OK button only dismisses the dialog.
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			});
			break;

		default:
			break;
		}

		return infoDialog.create();
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {

		// Runs before every showing, so the dialog always displays the latest validation message.
		AlertDialog infoDialog = (AlertDialog) dialog;
		switch (id) {
		case INFO_DIALOG:
			infoDialog.setMessage(strInfo);
			break;

		default:
			break;
		}
	}

	void setCancelBtn() {
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without writing anything, so edits made on screen are discarded.
				PanicSettingsMultipleNew.this.finish();
			}
		});

	}

	void setSaveBtn() {
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// savePanicSetting returns false only when validation fails; the error dialog is
				// then already showing and the screen stays open.
				boolean saved = savePanicSetting();

				if (saved) {

					// The settings event is logged only after a successful save, just before the
					// screen closes.
					Tracker t = ((WhizAnalyticsApp) getApplication())
							.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
					t.setScreenName("Panic Settings Screen");
					t.send(new HitBuilders.EventBuilder()
							.setCategory(getString(R.string.category_settings))
							.setAction(
									getString(R.string.action_panic_setting))
									.setLabel(getString(R.string.label_panic_setting))
									.build());
					PanicSettingsMultipleNew.this.finish();
				} else
					Log.e(TAG, "Panic settings not saved!!!!!!!!");
			}
		});

	}

	/**
	 * Handler for the master switch; it keeps savedState in step and drives the enabled state of
	 * all three groups.
	 */
	void setPanicParentControl() {


		panicSwitch
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning the master off disables every control below it but leaves the call, SMS
				// and email flags untouched, so turning it back on can restore each group.
				if (isChecked == false) {
					savedState = false;
					panicCallSwitch.setEnabled(savedState);
					panicSMSSwitch.setEnabled(savedState);
					panicEmailSwitch.setEnabled(savedState);
					edtforPanicCallFirst.setEnabled(savedState);
					edtforPanicSMSFirst.setEnabled(savedState);
					edtforPanicEmail.setEnabled(savedState);
					panicCallAddBtn.setEnabled(savedState);
					panicSMSAddBtn.setEnabled(savedState);

					for (int i = 0; i < 4; i++) {
						edtforPanicCall[i].setEnabled(savedState);
						edtforPanicSMS[i].setEnabled(savedState);
						panicSMSDeleteBtn[i].setEnabled(savedState);
						panicCallDeleteBtn[i].setEnabled(savedState);
					}
					edtforPanicEmail.setEnabled(savedState);

				} else {
					// On re-enable the sub-switches always come back, but a group's fields and
					// buttons return only if its own flag is still set.
					savedState = true;
					panicCallSwitch.setEnabled(savedState);
					panicSMSSwitch.setEnabled(savedState);
					panicEmailSwitch.setEnabled(savedState);
					if (savedStateforCall) {
						panicCallAddBtn.setEnabled(savedState);
						edtforPanicCallFirst.setEnabled(savedState);
						for (int i = 0; i < 4; i++) {
							edtforPanicCall[i].setEnabled(savedState);
							panicCallDeleteBtn[i].setEnabled(savedState);
						}
					}
					if (savedStateforSMS) {
						panicSMSAddBtn.setEnabled(savedState);
						edtforPanicSMSFirst.setEnabled(savedState);
						for (int i = 0; i < 4; i++) {
							edtforPanicSMS[i].setEnabled(savedState);
							panicSMSDeleteBtn[i].setEnabled(savedState);
						}
					}
					if (savedStateforEmail) {
						edtforPanicEmail.setEnabled(savedState);
					}

				}
			}
		});
	}

	/**
	 * Wires the call switch, the add button and the four delete buttons; setPanicSMSControl
	 * repeats the same structure for SMS.
	 */
	void setPanicCallControl() {
		panicCallSwitch
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The first number field, the add button and all four extra rows with their delete
				// buttons are enabled or disabled together, then an enable or disable event is
				// logged.
				if (isChecked == true) {
					savedStateforCall = true;
					edtforPanicCallFirst.setEnabled(savedStateforCall);
					panicCallAddBtn.setEnabled(savedStateforCall);
					for (int i = 0; i < 4; i++) {
						edtforPanicCall[i].setEnabled(savedStateforCall);
						panicCallDeleteBtn[i].setEnabled(savedStateforCall);
					}

					Tracker t = ((WhizAnalyticsApp) getApplication())
							.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
					t.setScreenName("Panic Settings Screen");
					t.send(new HitBuilders.EventBuilder()
							.setCategory(getString(R.string.category_settings))
							.setAction(
									getString(R.string.action_panic_call_enable))
									.build());

				} else {
					savedStateforCall = false;
					edtforPanicCallFirst.setEnabled(savedStateforCall);
					panicCallAddBtn.setEnabled(savedStateforCall);
					for (int i = 0; i < 4; i++) {
						edtforPanicCall[i].setEnabled(savedStateforCall);
						panicCallDeleteBtn[i].setEnabled(savedStateforCall);
					}

					Tracker t = ((WhizAnalyticsApp) getApplication())
							.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
					t.setScreenName("Panic Settings Screen");
					t.send(new HitBuilders.EventBuilder()
							.setCategory(getString(R.string.category_settings))
							.setAction(
									getString(R.string.action_panic_call_disable))
									.build());

				}
			}
		});

		panicCallAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With four extra rows plus the first field, five numbers are the limit, which is
				// what the toast reports once the count reaches 4.
				if (clickAddforCall <= 3) {
					Log.d(TAG, "PanicCallAddBtn clickAddforCall "
							+ clickAddforCall);
					// Reveals the next hidden row and moves focus to its field.
					extraInputCall[clickAddforCall].setVisibility(View.VISIBLE);
					edtforPanicCall[clickAddforCall].setFocusable(true);
					edtforPanicCall[clickAddforCall].requestFocus();
					clickAddforCall++;
				} else {
					Toast.makeText(getApplicationContext(),
							"Only Five Phone addition is allowed",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		panicCallDeleteBtn[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Deleting always hides the last visible row and then shifts text upward from the
				// deleted index, so the visible rows stay contiguous. Example: with 3 rows
				// showing, deleting row 0 hides row 2, copies row 1 into 0 and row 2 into 1,
				// clears row 2 and leaves a count of 2.
				extraInputCall[clickAddforCall - 1]
						.setVisibility(View.GONE);
				clickAddforCall = setEditTextContent(0,
						edtforPanicCall, clickAddforCall);
			}
		});

		panicCallDeleteBtn[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				extraInputCall[clickAddforCall - 1]
						.setVisibility(View.GONE);
				clickAddforCall = setEditTextContent(1,
						edtforPanicCall, clickAddforCall);
			}
		});

		panicCallDeleteBtn[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				extraInputCall[clickAddforCall - 1]
						.setVisibility(View.GONE);
				clickAddforCall = setEditTextContent(2,
						edtforPanicCall, clickAddforCall);
			}
		});

		panicCallDeleteBtn[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				extraInputCall[clickAddforCall - 1]
						.setVisibility(View.GONE);
				clickAddforCall = setEditTextContent(3,
						edtforPanicCall, clickAddforCall);
			}
		});
	}

	/**
	 * Same wiring as setPanicCallControl, applied to the SMS switch, add button and delete
	 * buttons.
	 */
	void setPanicSMSControl() {
		panicSMSSwitch
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The SMS first field, add button and extra rows with their delete buttons are
				// toggled together, then an enable or disable event is logged.
				if (isChecked == true) {
					savedStateforSMS = true;
					panicSMSAddBtn.setEnabled(savedStateforSMS);
					edtforPanicSMSFirst.setEnabled(savedStateforSMS);
					for (int i = 0; i < 4; i++) {
						edtforPanicSMS[i].setEnabled(savedStateforSMS);
						panicSMSDeleteBtn[i].setEnabled(savedStateforSMS);
					}

					Tracker t = ((WhizAnalyticsApp) getApplication())
							.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
					t.setScreenName("Panic Settings Screen");
					t.send(new HitBuilders.EventBuilder()
							.setCategory(getString(R.string.category_settings))
							.setAction(
									getString(R.string.action_panic_sms_enable))
									.build());

				} else {
					savedStateforSMS = false;
					panicSMSAddBtn.setEnabled(savedStateforSMS);
					edtforPanicSMSFirst.setEnabled(savedStateforSMS);
					for (int i = 0; i < 4; i++) {
						edtforPanicSMS[i].setEnabled(savedStateforSMS);
						panicSMSDeleteBtn[i].setEnabled(savedStateforSMS);
					}

					Tracker t = ((WhizAnalyticsApp) getApplication())
							.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
					t.setScreenName("Panic Settings Screen");
					t.send(new HitBuilders.EventBuilder()
							.setCategory(getString(R.string.category_settings))
							.setAction(
									getString(R.string.action_panic_sms_disable))
									.build());

				}
			}
		});

		panicSMSAddBtn.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			 
			public void onClick(View v) {
				// clickAddforSMS is the index of the next row to show; beyond 3 no row is left, so
				// the toast is shown instead.
				if (clickAddforSMS <= 3) {
					extraInputSMS[clickAddforSMS]
							.setVisibility(View.VISIBLE);
					edtforPanicSMS[clickAddforSMS].setFocusable(true);
					edtforPanicSMS[clickAddforSMS].requestFocus();
					clickAddforSMS++;
				} else {
					Toast.makeText(getApplicationContext(),
							"Only Five Phone addition is allowed",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		panicSMSDeleteBtn[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Hides the last visible SMS row, then setEditTextContent shifts later entries up
				// over the deleted one and returns the reduced count.
				extraInputSMS[clickAddforSMS - 1]
						.setVisibility(View.GONE);
				clickAddforSMS = setEditTextContent(0,
						edtforPanicSMS, clickAddforSMS);
			}
		});

		panicSMSDeleteBtn[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				extraInputSMS[clickAddforSMS - 1]
						.setVisibility(View.GONE);
				clickAddforSMS = setEditTextContent(1,
						edtforPanicSMS, clickAddforSMS);
			}
		});

		panicSMSDeleteBtn[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				extraInputSMS[clickAddforSMS - 1]
						.setVisibility(View.GONE);
				clickAddforSMS = setEditTextContent(2,
						edtforPanicSMS, clickAddforSMS);
			}
		});

		panicSMSDeleteBtn[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				extraInputSMS[clickAddforSMS - 1]
						.setVisibility(View.GONE);
				clickAddforSMS = setEditTextContent(3,
						edtforPanicSMS, clickAddforSMS);
			}
		});
	}

	/**
	 * Handler for the email switch, which keeps savedStateforEmail in step.
	 */
	void setPanicEmailControl() {
		panicEmailSwitch
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The email channel has a single field and no extra rows, so only that field is
				// toggled.
				if (isChecked == true) {
					savedStateforEmail = true;
					edtforPanicEmail.setEnabled(savedStateforEmail);

					Tracker t = ((WhizAnalyticsApp) getApplication())
							.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
					t.setScreenName("Panic Settings Screen");
					t.send(new HitBuilders.EventBuilder()
							.setCategory(getString(R.string.category_settings))
							.setAction(
									getString(R.string.action_panic_email_enable))
									.build());
				} else {
					savedStateforEmail = false;
					edtforPanicEmail.setEnabled(savedStateforEmail);

					Tracker t = ((WhizAnalyticsApp) getApplication())
							.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
					t.setScreenName("Panic Settings Screen");
					t.send(new HitBuilders.EventBuilder()
							.setCategory(getString(R.string.category_settings))
							.setAction(
									getString(R.string.action_panic_email_disable))
									.build());
				}
			}
		});
	}

	// Shifts the entries after the deleted one up by one, clears the last
	// visible entry and returns the new count of extra inputs.
	int setEditTextContent(int id, EditText forCorrection[],
			int clickAdd) {
		// i is declared outside the loop because it is used after it: once the loop ends, i equals
		// clickAdd - 1, or stays id if id is already at or past that, and that slot is cleared.
		int i = id;
		for (; i < clickAdd - 1; i++) {
			forCorrection[i].setText(forCorrection[i + 1].getText());
		}
		// Example: id 1 and clickAdd 4 copy entry 2 into 1 and entry 3 into 2, clear entry 3 and
		// return 3.
		forCorrection[i].setText("");
		// A count of 0 is returned unchanged, so it never goes negative.
		return (clickAdd > 0) ? clickAdd - 1 : clickAdd;
	}

	void findResourceId() {

		// Up to API 15 the views with these ids are cast to ToggleButton, on later versions to
		// Switch; either way they are stored as CompoundButton.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			panicSwitch = (ToggleButton) findViewById(R.id.panicMainSwitch);
			panicCallSwitch = (ToggleButton) findViewById(R.id.panicCallSwitch);
			panicSMSSwitch = (ToggleButton) findViewById(R.id.panicSMSSwitch);
			panicEmailSwitch = (ToggleButton) findViewById(R.id.panicEmailSwitch);
		} else {
			panicSwitch = (Switch) findViewById(R.id.panicMainSwitch);
			panicCallSwitch = (Switch) findViewById(R.id.panicCallSwitch);
			panicSMSSwitch = (Switch) findViewById(R.id.panicSMSSwitch);
			panicEmailSwitch = (Switch) findViewById(R.id.panicEmailSwitch);
		}
		panicCallAddBtn = (ImageButton) findViewById(R.id.panicCallAddMore);
		panicSMSAddBtn = (ImageButton) findViewById(R.id.panicSMSAddMore);

		// Index k of every per-row array refers to the same row: delete button k, field k and
		// layout k all use ids numbered k + 1.
		panicCallDeleteBtn[0] = (ImageButton) findViewById(R.id.forPanicCallDelete1);
		panicCallDeleteBtn[1] = (ImageButton) findViewById(R.id.forPanicCallDelete2);
		panicCallDeleteBtn[2] = (ImageButton) findViewById(R.id.forPanicCallDelete3);
		panicCallDeleteBtn[3] = (ImageButton) findViewById(R.id.forPanicCallDelete4);

		panicSMSDeleteBtn[0] = (ImageButton) findViewById(R.id.forPanicSMSDelete1);
		panicSMSDeleteBtn[1] = (ImageButton) findViewById(R.id.forPanicSMSDelete2);
		panicSMSDeleteBtn[2] = (ImageButton) findViewById(R.id.forPanicSMSDelete3);
		panicSMSDeleteBtn[3] = (ImageButton) findViewById(R.id.forPanicSMSDelete4);
		
		edtforPanicCallFirst = (EditText) findViewById(R.id.forPanicCall);
		
		edtforPanicCall[0] = (EditText) findViewById(R.id.forPanicCall1);
		edtforPanicCall[1] = (EditText) findViewById(R.id.forPanicCall2);
		edtforPanicCall[2] = (EditText) findViewById(R.id.forPanicCall3);
		edtforPanicCall[3] = (EditText) findViewById(R.id.forPanicCall4);

		edtforPanicSMSFirst = (EditText) findViewById(R.id.forPanicSMS);

		edtforPanicSMS[0] = (EditText) findViewById(R.id.forPanicSMS1);
		edtforPanicSMS[1] = (EditText) findViewById(R.id.forPanicSMS2);
		edtforPanicSMS[2] = (EditText) findViewById(R.id.forPanicSMS3);
		edtforPanicSMS[3] = (EditText) findViewById(R.id.forPanicSMS4);

		edtforPanicEmail = (EditText) findViewById(R.id.forPanicEmail);
		extraInputCall[0] = (LinearLayout) findViewById(R.id.extraInputCall1);
		extraInputCall[1] = (LinearLayout) findViewById(R.id.extraInputCall2);
		extraInputCall[2] = (LinearLayout) findViewById(R.id.extraInputCall3);
		extraInputCall[3] = (LinearLayout) findViewById(R.id.extraInputCall4);

		extraInputSMS[0] = (LinearLayout) findViewById(R.id.extraInputSMS1);
		extraInputSMS[1] = (LinearLayout) findViewById(R.id.extraInputSMS2);
		extraInputSMS[2] = (LinearLayout) findViewById(R.id.extraInputSMS3);
		extraInputSMS[3] =  (LinearLayout) findViewById(R.id.extraInputSMS4);

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		saveBtn = (Button) findViewById(R.id.saveBtn);
	}

	public void getPanicInfo() {
		// Missing keys fall back to disabled flags and empty strings, so a first run shows
		// everything off and blank.
		aPanicInfo.enablePanic = mySharedPreferences.getBoolean(
				"panic_enabled", false);
		aPanicInfo.enablePanicCall = mySharedPreferences.getBoolean(
				"panic_call_enabled", false);
		aPanicInfo.callPhoneNumber = mySharedPreferences.getString(
				"panic_phone_number", "");
		aPanicInfo.enablePanicSMS = mySharedPreferences.getBoolean(
				"panic_sms_enabled", false);
		aPanicInfo.smsPhoneNumber = mySharedPreferences.getString(
				"panic_sms_phone_number", "");
		aPanicInfo.enablePanicEmail = mySharedPreferences.getBoolean(
				"panic_email_enabled", false);
		aPanicInfo.email = mySharedPreferences.getString("panic_email", "");
	}

	/**
	 * Builds the strings to store, validates, then saves; returns false only when validation
	 * fails.
	 */
	public boolean savePanicSetting() {
		boolean result = true;

		// The first field's number leads the joined string and the extra rows are appended after
		// it.
		String strCallPhoneNum = edtforPanicCallFirst.getText().toString().trim();

		
		String strSmsNum = edtforPanicSMSFirst.getText().toString().trim();
		String strEmail = edtforPanicEmail.getText().toString().trim();

		// Only the first clickAddforCall rows, the visible ones, are read; blank rows are skipped
		// and no leading separator is added. Example: first 111 with rows 222 and blank gives
		// 111;222, while a blank first field with row 222 gives 222.
		for (int i = 0; i < clickAddforCall; i++) {
			String strCallNumber = edtforPanicCall[i].getText().toString().trim();
			if (strCallNumber.length() > 0) {
				if ((strCallPhoneNum.length() > 0)) {
					strCallPhoneNum = strCallPhoneNum + ";" + strCallNumber;
				} else {
					strCallPhoneNum = strCallNumber;
				}
			}
		}

		for (int i = 0; i < clickAddforSMS; i++) {
			String strSmsNumber = edtforPanicSMS[i].getText().toString().trim();
			if (strSmsNumber.length() > 0) {
				if ((strSmsNum.length() > 0)) {
					strSmsNum = strSmsNum + ";" + strSmsNumber;
				} else {
					strSmsNum = strSmsNumber;
				}
			}
		}

		// Validation runs only while the master switch is on, and it checks the first call and SMS
		// fields rather than the joined strings; with the master off the settings are saved
		// without checks.
		if (savedState
				&& !CheckPanicData(savedStateforCall,
						edtforPanicCallFirst.getText().toString(),
						savedStateforSMS, edtforPanicSMSFirst.getText()
						.toString(), savedStateforEmail, edtforPanicEmail
						.getText().toString())) {
			showDialog(INFO_DIALOG);
			result = false;
		} else {
			// Receives the joined number strings and the trimmed email.
			SetPanic(savedState, savedStateforCall, strCallPhoneNum,
					savedStateforSMS, strSmsNum, savedStateforEmail, strEmail);
		}
		return result;
	}

	public void SetPanic(boolean bEnablePanic, boolean bEnablePanicCall,
			String aPhoneNumber, boolean bEnablePanicSMS, String aSMSPhoneNumber,
			boolean bEnablePanicEmail, String aEmail) {
		// Copies the screen values into the shared CPanicInfo, replacing what getPanicInfo loaded,
		// before persisting.
		aPanicInfo.enablePanic = bEnablePanic;
		aPanicInfo.enablePanicCall = bEnablePanicCall;
		aPanicInfo.callPhoneNumber = aPhoneNumber;
		aPanicInfo.enablePanicSMS = bEnablePanicSMS;
		aPanicInfo.smsPhoneNumber = aSMSPhoneNumber;
		aPanicInfo.enablePanicEmail = bEnablePanicEmail;
		aPanicInfo.email = aEmail;

		// Save Panic Info
		SetPanicInfo(aPanicInfo);
	}

	public void SetPanicInfo(CPanicInfo aPanicInfo) {
		// Save Panic Info
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		// Each key is written only while the matching CUtility flag preference is false; when that
		// flag is true the stored value stays as it was. The call flag and call number share one
		// flag, as do the SMS pair and the email pair.
		if (!CUtility.GetBooleanPreference(CUtility.isPanicSettingLogVisible,
				mySharedPreferences))
			editor.putBoolean("panic_enabled", aPanicInfo.enablePanic);

		if (!CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible,
				mySharedPreferences))
			editor.putBoolean("panic_call_enabled", aPanicInfo.enablePanicCall);

		if (!CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible,
				mySharedPreferences))
			editor.putString("panic_phone_number", aPanicInfo.callPhoneNumber);

		if (!CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible,
				mySharedPreferences))
			editor.putBoolean("panic_sms_enabled", aPanicInfo.enablePanicSMS);

		if (!CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible,
				mySharedPreferences))
			editor.putString("panic_sms_phone_number", aPanicInfo.smsPhoneNumber);

		if (!CUtility.GetBooleanPreference(CUtility.isEmailLogVisible,
				mySharedPreferences))
			editor.putBoolean("panic_email_enabled", aPanicInfo.enablePanicEmail);


		if (!CUtility.GetBooleanPreference(CUtility.isEmailLogVisible,
				mySharedPreferences))
			editor.putString("panic_email", aPanicInfo.email);
		// commit writes synchronously, so the values are stored before the second preference file
		// and the broadcast below.
		editor.commit();
		// The email is also copied into a second preference file, without any flag check.
		getSharedPreferences(CUtility.LMS_PREFS_WORLD, MODE_PRIVATE).edit()
				.putString("lms_panic_email", aPanicInfo.email).commit();

		// Announces the saved settings with this action string once both preference files are
		// written.
		sendBroadcast(new Intent("WhizPSM_action_upload_config_settings"));
		Toast toast = Toast.makeText(this, "Panic settings saved.",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}

	/**
	 * Returns true when the settings pass, otherwise false with strInfo holding the first problem
	 * found. Checks run in order: at least one channel enabled, call number present and not 0, SMS
	 * number present and not 0, email present, then email shape.
	 */
	public boolean CheckPanicData(boolean bEnablePanicCall, String aPhoneNumber,
			boolean bEnablePanicSMS, String aSMSPhoneNumber,
			boolean bEnablePanicEmail, String aEmail) {
		boolean bValid = false;

		if (bEnablePanicCall == false && bEnablePanicSMS == false
				&& bEnablePanicEmail == false) {
			strInfo = "Please enable at least one option under Panic Setting to help you in emergency or uncheck if you want to fill in later.";
		} else if (bEnablePanicCall == true
				&& ((aPhoneNumber.trim().length() == 0) || (aPhoneNumber.trim()
						.equals("0")))) {
			strInfo = "Please enter phone number to call in emergency or uncheck the box if you don't want to enable this option.";
		} else if (bEnablePanicSMS == true
				&& ((aSMSPhoneNumber.trim().length() == 0) || (aSMSPhoneNumber
						.trim().equals("0")))) {
			strInfo = "Please enter phone number to send message in emergency  or uncheck the box if you don't want to enable this option.";
		} else if (bEnablePanicEmail == true && aEmail.trim().length() == 0) {
			strInfo = "Please enter email address or uncheck the box if you don't want to enable this option.";
		} else {
			if (bEnablePanicEmail == true && aEmail.trim().length() > 0) {
				// Reads the email field directly; savePanicSetting passes that same field's text
				// as aEmail, so the two agree.
				int atIndex = edtforPanicEmail.getText().toString().trim().indexOf("@");
				int dotIndex = edtforPanicEmail.getText().toString().trim()
						.indexOf(".", atIndex);
				if (atIndex < 1 || atIndex + 1 >= dotIndex) {
					strInfo = "Please enter valid Email Id.";
				} else
					bValid = true;
			} else
				bValid = true;
		}
		return bValid;
	}

	private void setPanicUi() {

		// Without telephony the call and SMS flags are cleared before the saved state is copied,
		// so those groups load unchecked with their fields disabled.
		PackageManager pm = getPackageManager();
		featureTelephony = pm
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		if (featureTelephony == false) {
			aPanicInfo.enablePanicCall = false;
			aPanicInfo.enablePanicSMS = false;
			panicCallSwitch.setEnabled(false);
			panicSMSSwitch.setEnabled(false);
		}

		savedState = aPanicInfo.enablePanic;
		savedStateforCall = aPanicInfo.enablePanicCall;
		savedStateforSMS = aPanicInfo.enablePanicSMS;
		savedStateforEmail = aPanicInfo.enablePanicEmail;

		panicSwitch.setChecked(savedState);

		// Each sub-switch is usable only while the master is on, and each group's inputs only when
		// both the master and its own flag are set.
		panicCallSwitch.setEnabled(savedState);
		panicCallSwitch.setChecked(savedStateforCall);
		edtforPanicCallFirst.setEnabled((savedStateforCall == true)
				&& (savedState == true));
		panicCallAddBtn.setEnabled((savedStateforCall == true)
				&& (savedState == true));

		panicSMSSwitch.setEnabled(savedState);
		panicSMSSwitch.setChecked(savedStateforSMS);
		edtforPanicSMSFirst.setEnabled((savedStateforSMS == true)
				&& (savedState == true));
		panicSMSAddBtn.setEnabled((savedStateforSMS == true)
				&& (savedState == true));

		panicEmailSwitch.setEnabled(savedState);
		edtforPanicEmail.setEnabled((savedStateforEmail == true)
				&& (savedState == true));
		panicEmailSwitch.setChecked(savedStateforEmail);
		for (int i = 0; i < 4; i++) {
			edtforPanicCall[i]
					.setEnabled((savedStateforCall == true)
							&& (savedState == true));
			edtforPanicSMS[i]
					.setEnabled((savedStateforSMS == true)
							&& (savedState == true));
			panicCallDeleteBtn[i]
					.setEnabled((savedStateforCall == true)
							&& (savedState == true));
			panicSMSDeleteBtn[i]
					.setEnabled((savedStateforSMS == true)
							&& (savedState == true));
		}
		// Stored numbers are split on ';'. A single number goes into the first field; otherwise
		// the first piece goes there, each remaining piece fills an extra row, and the row count
		// becomes clickAddforCall. Example: 111;222;333 puts 111 first, shows rows 0 and 1 holding
		// 222 and 333, and sets the count to 2.
		String strCallPhone = (aPanicInfo.callPhoneNumber.trim());

		if (strCallPhone.length() > 0) {

			String arNumbers[] = (strCallPhone.split(";"));
			if (arNumbers.length == 1) {
				edtforPanicCallFirst.setText(aPanicInfo.callPhoneNumber);
			} else {
				int count = arNumbers.length;
				clickAddforCall = count - 1;
				edtforPanicCallFirst.setText(arNumbers[0]);
				for (int i = 1; i < count; i++) {
					String strNum = arNumbers[i];
					extraInputCall[i-1].setVisibility(View.VISIBLE);
					edtforPanicCall[i-1].setVisibility(View.VISIBLE);
					edtforPanicCall[i-1].setText(strNum);
				}

			}
		}
		
		// Same restore for the SMS numbers, setting clickAddforSMS.
		String strSmsPhone = (aPanicInfo.smsPhoneNumber.trim());

		if (strSmsPhone.length() > 0) {

			String arNumbers[] = (strSmsPhone.split(";"));
			if (arNumbers.length == 1) {
				edtforPanicSMSFirst.setText(strSmsPhone);
			} else {
				int count = arNumbers.length;
				clickAddforSMS = count - 1;
				edtforPanicSMSFirst.setText(arNumbers[0]);
				for (int i = 1; i < count; i++) {
					String strNum = arNumbers[i];
					extraInputSMS[i-1].setVisibility(View.VISIBLE);
					edtforPanicSMS[i-1].setVisibility(View.VISIBLE);
					edtforPanicSMS[i-1].setText(strNum);
				}

			}
		}
		// The email is restored as stored, even when its group is disabled.
		edtforPanicEmail.setText(aPanicInfo.email);

	}

}
