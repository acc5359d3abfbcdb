/*
 * Lets the user edit panic settings (an on/off switch plus call, SMS and email targets), which are
 * loaded from shared preferences and written back to them. onAttach binds the host as
 * OnFragmentItemListener, onCreate reads the stored values into a CPanicInfo, and onCreateView
 * binds the widgets, fills them through setPanicUi and wires the handlers in setupListeners. Extra
 * call and SMS numbers live in EditTexts created at runtime with ids 1 to 4 and 101 to 104. The
 * count of extras is kept as the tag of etCall or etSms, and every handler and savePanicSetting
 * find the extras by rebuilding those ids from that tag. Saving joins the numbers with ';',
 * validates them, stores them, broadcasts a config-upload request and asks the host to close.
 */
package com.TalbeMex.WhizPSM.actionbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.PanicInfo.CPanicInfo;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

public class PanicSettingFragment extends Fragment{
	private static String TAG = "PanicConfig";
	private Button btnSave, btnCancel, btnAddCallToNumber, btnAddSmsToNumber;
	private EditText etCall, etSms, etEmail;
	private TextView txtCall,txtSms,txtAudio,txtVideo,txtEmail;
	private CheckBox chkPanic, chkCall, chkSms, chkEmail;
	private SharedPreferences mySharedPreferences;
	private CPanicInfo aPanicInfo;
	private View rootView;
	/**
	 * Message from the last failed CheckPanicData call, shown in the dialog when Save fails;
	 * emptied in onCreate and not reset after a later success.
	 */
	private String strInfo;
	
	/**
	 * Host activity, set in onAttach; Cancel always calls onCancelClicked on it, and Save calls it
	 * only after a successful save.
	 */
	OnFragmentItemListener mCallback;
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // The cast fails at attach time when the host does not implement the listener, rethrown
	    // with a message naming the activity.
	    try {
	        mCallback = (OnFragmentItemListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement OnFragmentItemListener");
	    }

	}

	@Override
	  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences must be opened and aPanicInfo created before getPanicInfo runs, since it
		// reads the first into the second.
		mySharedPreferences = getActivity().getSharedPreferences(CUtility.WHIZPREF, 
				Activity.MODE_PRIVATE);
		aPanicInfo = new CPanicInfo();
		getPanicInfo();
		strInfo = "";
	  }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// Inflated without attaching to the container; the returned root is also kept in rootView,
		// where later code looks up the call and SMS blocks and the extra fields.
		rootView = inflater.inflate(
				R.layout.fragment_panic_settings, container, false);

		etCall=(EditText) rootView.findViewById(R.id.txtPhNumber);
		etSms=(EditText) rootView.findViewById(R.id.txtSMSNumber);
		etEmail=(EditText) rootView.findViewById(R.id.txtEmail);
		
		chkPanic=(CheckBox) rootView.findViewById(R.id.panicCheck);
		chkCall=(CheckBox) rootView.findViewById(R.id.PanicCallCheck);
		chkSms=(CheckBox) rootView.findViewById(R.id.PanicSMSCheck);
		chkEmail=(CheckBox) rootView.findViewById(R.id.PanicEmailCheck);
		
		btnAddCallToNumber=(Button) rootView.findViewById(R.id.imgAddCallToNumber);
		btnAddSmsToNumber=(Button) rootView.findViewById(R.id.imgAddSmsToNumber);

		
		btnSave=(Button) rootView.findViewById(R.id.btnSave);
		btnCancel=(Button) rootView.findViewById(R.id.btnCancel);
		
		// setPanicUi needs every widget bound above and rootView set, because it adds extra fields
		// to the layout blocks found in rootView.
		setPanicUi();	
		
		setupListeners();


		return rootView;
	}
	

	/**
	 * Copies aPanicInfo into the widgets: checkbox states first, then which fields may be edited,
	 * then the stored numbers and email. A stored list with more than one number is split on ';';
	 * the first goes into the main field and each other number gets a new EditText stacked below
	 * it.
	 */
	private void setPanicUi() {
		chkPanic.setChecked(aPanicInfo.enablePanic);
		
		chkCall.setChecked(aPanicInfo.enablePanicCall);
		etCall.setEnabled(aPanicInfo.enablePanicCall);
		
		etSms.setEnabled(aPanicInfo.enablePanicSMS);
		
		chkSms.setChecked(aPanicInfo.enablePanicSMS);
		chkEmail.setChecked(aPanicInfo.enablePanicEmail);
		
		btnAddCallToNumber.setEnabled(aPanicInfo.enablePanicCall);
		btnAddSmsToNumber.setEnabled(aPanicInfo.enablePanicSMS);
		
		// With panic off, every sub-option checkbox and text field is locked whatever its own
		// flag; with panic on, each field follows its own option.
		if(!aPanicInfo.enablePanic) {
			Log.d(TAG, "setPanicUi 1");
			chkCall.setEnabled(false);      
			etCall.setEnabled(false);       
			chkSms.setEnabled(false);       
			etSms.setEnabled(false);        
			chkEmail.setEnabled(false);     
			etEmail.setEnabled(false);

		}
		else {
			chkCall.setEnabled(true);      
			chkSms.setEnabled(true);       
			chkEmail.setEnabled(true);     

			if(!aPanicInfo.enablePanicCall) {
				etCall.setEnabled(false);
			}
			if(!aPanicInfo.enablePanicSMS) {
				etSms.setEnabled(false);
			}
			if(!aPanicInfo.enablePanicEmail) {
				etEmail.setEnabled(false);
			}
		}
		// display the phone number for auto dial
		String strCallPhone = aPanicInfo.callPhoneNumber.trim();
		etCall.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
		if(strCallPhone.length() > 0) {
			String[] arNumbers = strCallPhone.split(";");
			if(arNumbers.length == 1) {
				etCall.setText(aPanicInfo.callPhoneNumber);
			}
			else
			{
				int count = arNumbers.length;
				// The tag holds the count of extra fields: '111;222;333' gives tag 2, '111' in
				// etCall, and extras with ids 1 and 2 holding '222' and '333'.
				etCall.setTag(count - 1);
				etCall.setText(arNumbers[0]);
				RelativeLayout callBlock = (RelativeLayout)rootView.findViewById(R.id.layoutCallBlock);
				for (int i = 1; i < count; i++) {
					String strNum = arNumbers[i];
					// Extra call fields use their index as id, which the handlers and
					// savePanicSetting rebuild from the tag.
					int id = i;
					EditText child = new EditText(getActivity());
					child.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
					child.setText(strNum);
					child.setInputType(etCall.getInputType());
					child.setId(id);
					// Extras follow the same rule as the main field: editable only when both panic
					// and call are on.
					child.setEnabled(chkCall.isChecked() && chkPanic.isChecked());
			       RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			        
			        // The first extra hangs below etCall and each later one below the extra whose
			        // id is one less, so the fields form a column aligned on etCall's left edge.
			        if ( i == 1 ){
			        	params.addRule(RelativeLayout.BELOW, etCall.getId());
			        	params.addRule(RelativeLayout.ALIGN_LEFT, etCall.getId());
			        } else {
			        	params.addRule(RelativeLayout.BELOW, (id-1) );
			        	params.addRule(RelativeLayout.ALIGN_LEFT,(id-1));
			        }
			        // set hieght & width of the edittexts
			        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			        // 145 by 40 dp converted to pixels for the screen density; fields added later
			        // by the add button copy etCall's measured size instead.
			        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, getResources().getDisplayMetrics());

			        params.width = width;
					params.height = height;
					callBlock.addView(child , params);
				}
			}
		}
		// display the phone numbers for sms
		String strSmsPhone = aPanicInfo.smsPhoneNumber.trim();
		etEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
		etSms.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
		if(strSmsPhone.length() > 0) {
			String[] arNumbers = strSmsPhone.split(";");
			if(arNumbers.length == 1) {
				etSms.setText(strSmsPhone);
			}
			else
			{
				int count = arNumbers.length;
				// Same scheme as the call list: tag is the count minus one, and the first number
				// goes into etSms.
				etSms.setTag(count - 1);
				etSms.setText(arNumbers[0]);
				RelativeLayout smsBlock = (RelativeLayout)rootView.findViewById(R.id.layoutSmsBlock);
				for (int i = 1; i < count; i++) {
					String strNum = arNumbers[i];
					// SMS extras are offset by 100, so their ids (101 to 104) stay apart from the
					// call extras (1 to 4) in the same root view.
					int id = i + 100;
					EditText child = new EditText(getActivity());
					child.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
					child.setText(strNum);
					child.setInputType(etSms.getInputType());
					child.setId(id);
					child.setEnabled(chkSms.isChecked() && chkPanic.isChecked());
			        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			        
			        if ( i == 1 ){
			        	params.addRule(RelativeLayout.BELOW, etSms.getId());
			        	params.addRule(RelativeLayout.ALIGN_LEFT, etSms.getId());
			        } else {
			        	params.addRule(RelativeLayout.BELOW, (id-1) );
			        	params.addRule(RelativeLayout.ALIGN_LEFT,(id-1));
			        }
			        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
			        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, getResources().getDisplayMetrics());

			        params.width = width;
					params.height = height;
					smsBlock.addView(child , params);
				}
			}
		}
		// Email has a single field and no extras.
		chkEmail.setChecked(aPanicInfo.enablePanicEmail);
		etEmail.setText(aPanicInfo.email);

	}

	/**
	 * Attaches the click handlers. Each handler that touches extra fields first reads the extra
	 * count from the tag, treating a missing tag as 0.
	 */
	public void setupListeners() {

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On failure strInfo holds the reason set by CheckPanicData, and the fragment
				// stays open so the user can correct it.
				if (savePanicSetting()) {
					mCallback.onCancelClicked();
				}
				else {
					new AlertDialog.Builder(getActivity()).setTitle("Information").setMessage(strInfo)
							.setPositiveButton(R.string.alert_dialog_ok, null).show();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.onCancelClicked();
			}
		});

		btnAddCallToNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strCount = "0";
				Object objTag = etCall.getTag();
				if(objTag != null){
					strCount = objTag.toString();
				}
				
				int count = Integer.parseInt(strCount);

				// count is the number of extras already shown; 4 extras plus etCall make the 5
				// fields the toast names.
				if(count < 4) {
					count = count + 1;				
					// The tag must be raised here, or the new field would be skipped by the loops
					// in save and in the checkbox handlers.
					etCall.setTag(count);

					RelativeLayout callBlock = (RelativeLayout)rootView.findViewById(R.id.layoutCallBlock);
					EditText child = new EditText(getActivity());
					child.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
					child.setInputType(etCall.getInputType());
					child.setId(count);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (count == 1){
						params.addRule(RelativeLayout.BELOW, etCall.getId());
					} else {
						params.addRule(RelativeLayout.BELOW, (count -1) );
					}
					params.addRule(RelativeLayout.ALIGN_LEFT, etCall.getId());
					// Width and height are read from etCall at click time, so the new field
					// matches the size the layout gave the main one.
					params.width = etCall.getWidth();
					params.height = etCall.getHeight();
					callBlock.addView(child , params);
				}else {
					Toast.makeText(getActivity(), "Sorry! maximum 5 fields allowed.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnAddSmsToNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strCount = "0";
				Object objTag = etSms.getTag();
				if(objTag != null){
					strCount = objTag.toString();
				}
				int count = Integer.parseInt(strCount);

				if(count < 4) {
					count = count + 1;
					// The third SMS extra, for example, gets id 103 and is placed below 102.
					int id = count + 100;
					etSms.setTag(count);

					RelativeLayout smsBlock = (RelativeLayout)rootView.findViewById(R.id.layoutSmsBlock);
					EditText child = new EditText(getActivity());
					child.setTextSize(TypedValue.COMPLEX_UNIT_SP,15f);
					child.setInputType(etSms.getInputType());
					child.setId(id);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (count == 1){
						params.addRule(RelativeLayout.BELOW, etSms.getId());
					} else {
						params.addRule(RelativeLayout.BELOW, (id -1) );
					}
					params.addRule(RelativeLayout.ALIGN_LEFT, etSms.getId());
					params.width = etSms.getWidth();
					params.height = etSms.getHeight();
					smsBlock.addView(child , params);
				}
				else {
					Toast.makeText(getActivity(), "Sorry! maximum 5 fields allowed.", Toast.LENGTH_SHORT).show();
				}
			}
		});


		// Turning panic on re-enables each group according to its own checkbox. Turning it off
		// locks everything and unchecks call, SMS and email, so turning panic back on leaves all
		// three groups off until they are checked again.
		chkPanic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These run in both branches; in the on branch the add buttons are then narrowed
				// to their own option's state.
				chkCall.setEnabled(chkPanic.isChecked());
				chkSms.setEnabled(chkPanic.isChecked());
				chkEmail.setEnabled(chkPanic.isChecked());
				btnAddCallToNumber.setEnabled(chkPanic.isChecked());
				btnAddSmsToNumber.setEnabled(chkPanic.isChecked());
				
				String strCount = "0";
				Object objTag = etCall.getTag();
				if(objTag != null){
					strCount = objTag.toString();
				}
				int count = Integer.parseInt(strCount);

				String strCountSms = "0";
				Object objTagSms = etSms.getTag();
				if(objTagSms != null){
					strCountSms = objTagSms.toString();
				}
				int countSms = Integer.parseInt(strCountSms);

				if(chkPanic.isChecked()) {

					etCall.setEnabled(chkCall.isChecked());
					etCall.setFocusable(chkCall.isChecked());
					etCall.setFocusableInTouchMode(chkCall.isChecked());

					etSms.setEnabled(chkSms.isChecked());
					etSms.setFocusable(chkSms.isChecked());
					etSms.setFocusableInTouchMode(chkSms.isChecked());

					etEmail.setEnabled(chkEmail.isChecked());
					etEmail.setFocusable(chkEmail.isChecked());
					etEmail.setFocusableInTouchMode(chkEmail.isChecked());
					
					btnAddCallToNumber.setEnabled(chkCall.isChecked());
					// Each id from 1 to count is looked up and used directly, so the tag must
					// match the extra fields actually created.
					for (int i = 1; i <= count; i++) {
						View callEditText = rootView.findViewById(i);
						callEditText.setEnabled(chkCall.isChecked());					
					}
					
					btnAddSmsToNumber.setEnabled(chkSms.isChecked());
					for (int i = 1; i <= countSms; i++) {
						View smsEditText = rootView.findViewById(i + 100);
						smsEditText.setEnabled(chkSms.isChecked());					
					}
				}
				else {
					etCall.setEnabled(false);
					etSms.setEnabled(false);
					etEmail.setEnabled(false);
					btnAddCallToNumber.setEnabled(false);
					btnAddSmsToNumber.setEnabled(false);
					
					etCall.setFocusable(false);
					etSms.setFocusable(false);
					etEmail.setFocusable(false);

					etCall.setFocusableInTouchMode(false);
					etSms.setFocusableInTouchMode(false);
					etEmail.setFocusableInTouchMode(false);

					chkCall.setChecked(false);
					chkSms.setChecked(false);
					chkEmail.setChecked(false);

					for (int i = 1; i <= count; i++) {
						View callEditText = rootView.findViewById(i);
						callEditText.setEnabled(false);					
					}
					for (int i = 1; i <= countSms; i++) {
						View smsEditText = rootView.findViewById(i + 100);
						smsEditText.setEnabled(false);					
					}
				}

			}
		});


		// Keeps the main call field, its extras and the add button in step with the call checkbox.
		chkCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etCall.setFocusable(chkCall.isChecked());
				etCall.setFocusableInTouchMode(chkCall.isChecked());
				etCall.setEnabled(chkCall.isChecked());
				btnAddCallToNumber.setEnabled(chkCall.isChecked());

				String strCount = "0";
				Object objTag = etCall.getTag();
				if(objTag != null){
					strCount = objTag.toString();
				}
				
				int count = Integer.parseInt(strCount);
				for (int i = 1; i <= count; i++) {
					View callEditText = rootView.findViewById(i);
					callEditText.setEnabled(chkCall.isChecked());					
				}
			}
		});

		// Same as the call handler, for the SMS field, its extras at ids 101 onward, and the SMS
		// add button.
		chkSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				etSms.setFocusable(chkSms.isChecked());
				etSms.setFocusableInTouchMode(chkSms.isChecked());
				etSms.setEnabled(chkSms.isChecked());
				btnAddSmsToNumber.setEnabled(chkSms.isChecked());
				
				String strCount = "0";
				Object objTag = etSms.getTag();
				if(objTag != null){
					strCount = objTag.toString();
				}
				
				int count = Integer.parseInt(strCount);
				for (int i = 1; i <= count; i++) {
					View smsEditText = rootView.findViewById(i + 100);
					smsEditText.setEnabled(chkSms.isChecked());					
				}
			}
		});

		// Email has no extras, so only its one field changes.
		chkEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				etEmail.setFocusable(chkEmail.isChecked());
				etEmail.setFocusableInTouchMode(chkEmail.isChecked());
				etEmail.setEnabled(chkEmail.isChecked());

			}
		});

	}

	
	/**
	 * Reads the seven panic keys into aPanicInfo, defaulting to false or "" when a key is absent,
	 * so a first run shows everything off and empty.
	 */
	public void getPanicInfo() {
		aPanicInfo.enablePanic = mySharedPreferences.getBoolean("panic_enabled", false);
		aPanicInfo.enablePanicCall = mySharedPreferences.getBoolean("panic_call_enabled", false);
		aPanicInfo.callPhoneNumber =  mySharedPreferences.getString("panic_phone_number", "");
		aPanicInfo.enablePanicSMS = mySharedPreferences.getBoolean("panic_sms_enabled", false);
		aPanicInfo.smsPhoneNumber = mySharedPreferences.getString("panic_sms_phone_number", "");
		aPanicInfo.enablePanicEmail = mySharedPreferences.getBoolean("panic_email_enabled", false);
		aPanicInfo.email = mySharedPreferences.getString("panic_email", "");
		Log.d(TAG, aPanicInfo.callPhoneNumber);		
	}

	/**
	 * Overwrites every field of aPanicInfo with the given values and persists them through
	 * SetPanicInfo.
	 */
	public void SetPanic(boolean bPanic, boolean bCall, String aPhoneNum, boolean bSMS, String aSMSPhone, boolean bEmail, String aEmail) {	
		aPanicInfo.enablePanic = bPanic;
		aPanicInfo.enablePanicCall = bCall;
		aPanicInfo.callPhoneNumber = aPhoneNum;
		aPanicInfo.enablePanicSMS = bSMS;
		aPanicInfo.smsPhoneNumber = aSMSPhone;
		aPanicInfo.enablePanicEmail = bEmail;
		aPanicInfo.email = aEmail;
		SetPanicInfo(aPanicInfo);
	}
	/*
	 * store the panic info in the shared preferences and request a config upload
	 */
	public void SetPanicInfo(CPanicInfo aPanicInfo) {
		
		// Each key is written only when its matching visibility preference reads false. The call
		// flag and call number share one check, as do the SMS pair and the email pair; keys
		// skipped here keep their stored value.
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		if(!CUtility.GetBooleanPreference(CUtility.isPanicSettingLogVisible, mySharedPreferences)) {
			editor.putBoolean("panic_enabled", aPanicInfo.enablePanic);
		}

		if(!CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible, mySharedPreferences)) {
			editor.putBoolean("panic_call_enabled", aPanicInfo.enablePanicCall);
		}

		if(!CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible, mySharedPreferences)) {
			editor.putString("panic_phone_number", aPanicInfo.callPhoneNumber);
		}

		if(!CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible, mySharedPreferences)) {
			editor.putBoolean("panic_sms_enabled", aPanicInfo.enablePanicSMS);
		}

		if(!CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible, mySharedPreferences)) {
			editor.putString("panic_sms_phone_number", aPanicInfo.smsPhoneNumber);
		}

		if(!CUtility.GetBooleanPreference(CUtility.isEmailLogVisible, mySharedPreferences)) {
			editor.putBoolean("panic_email_enabled", aPanicInfo.enablePanicEmail);
		}
		if(!CUtility.GetBooleanPreference(CUtility.isEmailLogVisible, mySharedPreferences)) {
			editor.putString("panic_email", aPanicInfo.email);
		}

		// commit writes synchronously, so the values are stored before the upload broadcast below
		// is sent.
		editor.commit();
		// The email is also copied into a second preference file under lms_panic_email, whatever
		// the email visibility flag is.
		getActivity().getSharedPreferences(CUtility.LMS_PREFS_WORLD, Context.MODE_PRIVATE).edit()
				.putString("lms_panic_email", aPanicInfo.email).commit();
		
		// The broadcast carries only an action string and no extras; receivers registered for that
		// action handle the upload.
		Intent intentAction = new Intent("WhizPSM_action_upload_config_settings");
		getActivity().sendBroadcast(intentAction);
	}

	
	
	/**
	 * Builds the full call and SMS lists from each main field plus its extras, then validates and
	 * stores them. Returns false only when panic is on and validation fails; with panic off the
	 * values are always stored.
	 */
	public boolean savePanicSetting() {
		boolean bReturn = true;		
		String strCallPhoneNum = etCall.getText().toString().trim();
		String strSmsNum = etSms.getText().toString().trim();
		String strEmail = etEmail.getText().toString().trim();
		
		EditText editText;
		int id;
		
		String strCallNumber, strSmsNumber;

		int intCallTag = 0;
		Object objCallTag = etCall.getTag();
		if(objCallTag != null){
			intCallTag = Integer.parseInt(objCallTag.toString());
		}

		// Empty extras are skipped and no leading ';' is added: main '' with extras '222', '' and
		// '333' gives '222;333'.
		for (int i = 1; i <= intCallTag; i++) {
			id = i;
			editText = (EditText) rootView.findViewById(id);
			strCallNumber = editText.getText().toString().trim();
			
			if(strCallNumber.length() > 0) {
			
				if(strCallPhoneNum.length() > 0) {
					strCallPhoneNum += ";" + strCallNumber;
				}
				else {
					strCallPhoneNum = strCallNumber;
				}
			}
		}
		
		int intSmsTag = 0;
		Object objSmsTag = etSms.getTag();
		if(objSmsTag != null){
			intSmsTag = Integer.parseInt(objSmsTag.toString());
		}

		// Same join for the SMS list, reading the extras at ids 101 onward.
		for (int i = 1; i <= intSmsTag; i++) {
			id = i + 100;
			editText = (EditText) rootView.findViewById(id);
			strSmsNumber = editText.getText().toString().trim();
			
			if(strSmsNumber.length() > 0) {
			
				if(strSmsNum.length() > 0) {
					strSmsNum += ";" + strSmsNumber;
				}
				else {
					strSmsNum = strSmsNumber;
				}
			}
		}

		if(chkPanic.isChecked()) {
			// Validation gets the joined numbers of each list, so a number in an added field counts.
			// With panic off, nothing is validated and the values are stored as they are.
			if(CheckPanicData(chkCall.isChecked(), strCallPhoneNum, chkSms.isChecked(), strSmsNum, chkEmail.isChecked(), etEmail.getText().toString())) {
				SetPanic(chkPanic.isChecked(), chkCall.isChecked(), strCallPhoneNum, 
						chkSms.isChecked(), strSmsNum, chkEmail.isChecked(), strEmail);
			}
			else {				
				bReturn = false;
			}
		}
		else {
			SetPanic(chkPanic.isChecked(), chkCall.isChecked(), strCallPhoneNum, 
					chkSms.isChecked(), strSmsNum, chkEmail.isChecked(), strEmail);
		}
		return bReturn;
	}
	
	/**
	 * Checks in this order and stops at the first problem, leaving its message in strInfo: no
	 * option chosen, then the call number, then the SMS number, then the email. A number list that
	 * trims to just '0' counts as missing.
	 */
	public boolean CheckPanicData(boolean bPanicCall, String phoneNum, boolean bPanicSMS, String smsPhoneNum, boolean bPanicEmail, String email) {
		boolean bValid = false;

		if(!bPanicCall && !bPanicSMS && !bPanicEmail) {
			strInfo = "Please enable at least one option under Panic Setting to help you in emergency or uncheck if you want to fill in later.";
		}
		else if(bPanicCall && (phoneNum.trim().length() == 0 || phoneNum.trim().equals("0"))) {
			strInfo = "Please enter phone number to call in emergency or uncheck the box if you don't want to enable this option.";
		}
		else if(bPanicSMS && (smsPhoneNum.trim().length() == 0 || smsPhoneNum.trim().equals("0"))) {
			strInfo = "Please enter phone number to send message in emergency  or uncheck the box if you don't want to enable this option.";
		}
		else if(bPanicEmail && email.trim().length() == 0) {
			strInfo = "Please enter email address or uncheck the box if you don't want to enable this option.";
		}
		else if(bPanicEmail && email.trim().length() > 0) {
			// The email rule reads etEmail directly rather than the email argument, and searches
			// for the dot from the '@' onward.
			int atPos = etEmail.getText().toString().trim().indexOf("@");
			int dotPos = etEmail.getText().toString().trim().indexOf(".",atPos);
			// at least one char before '@' and a '.' after the char following it
			if( atPos < 1 || (dotPos <= atPos+1)) {
				strInfo = "Please enter valid Email Id.";
			}
			else {
				// user entered valid data
				bValid = true;
			}
			
		}
		else {
			// user entered valid data
			bValid = true;
		}
		// bValid starts false, so only the two accepting branches return true; callers show
		// strInfo only when this is false.
		return bValid;
	}

}
