/*
 * Lets the user edit the panic options (master switch, call numbers, SMS numbers and one email
 * address), stores them in shared preferences, and signals the change with a broadcast. onCreate
 * loads the stored values into a CPanicInfo with getPanicInfo, and setPanicUi copies them into the
 * views. setPanicUi also rebuilds extra number fields from semicolon-separated lists. The Save
 * path runs savePanicSetting, then CheckPanicData, then SetPanic and SetPanicInfo. The tags on
 * etCall and etSms hold how many extra fields exist; call extras use view ids 1 to 4 and SMS
 * extras use ids 101 to 104.
 */
package com.TalbeMex.WhizPSM.PanicInfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.locationtracker.R;

public class PanicSettingsMultiple extends ActionBarActivity {
	private EditText etCall, etSms, etEmail;
	private Button btnSave, btnCancel;
	private Button btnAddCallToNumber, btnAddSmsToNumber;
	private SharedPreferences mySharedPreferences;
	/**
	 * In-memory copy of the panic settings; filled by getPanicInfo, changed by setPanicUi when
	 * telephony is missing, and overwritten by SetPanic just before it is persisted.
	 */
	private CPanicInfo aPanicInfo;
	private CheckBox chkPanic, chkCall, chkSms, chkEmail;
	private TextView txtCall, txtSms, txtEmail, txtAudio, txtVideo;
	/**
	 * Tag for the debug log written by getPanicInfo.
	 */
	private static String TAG = "PanicConfig";
		
	/**
	 * Set once in onCreate from the package manager; setPanicUi and the panic checkbox listener
	 * read it to decide whether the call and SMS checkboxes may be enabled.
	 */
	private boolean featureTelephony;
	/**
	 * Id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int INFO_DIALOG = 1;
	/**
	 * Holds the message of the last failed check in CheckPanicData; onPrepareDialog puts it into
	 * the info dialog.
	 */
	private String strInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras;
		String aTitle;
	
		// The launching intent must carry extras, because getString is called on them directly;
		// the "title" extra becomes the activity title.
		extras = getIntent().getExtras();
		aTitle = extras.getString("title");
		setTitle(aTitle);

		// Opened before getPanicInfo, which reads every stored panic value from this preferences
		// file.
		mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF,MODE_PRIVATE);
		
		// Allocated here so that getPanicInfo has an object to fill.
		aPanicInfo = new CPanicInfo();
		this.getPanicInfo();
		
		strInfo =""; 
		
		// The views exist only after the layout is inflated, so every findViewById below must
		// follow this call.
		setContentView(R.layout.fragment_panic_settings);
		//Linking UIviews to UI Objects
		etCall = (EditText) findViewById(R.id.txtPhNumber);
		etSms = (EditText) findViewById(R.id.txtSMSNumber);
		etEmail = (EditText) findViewById(R.id.txtEmail);
		chkPanic = (CheckBox) findViewById(R.id.panicCheck);
		chkCall = (CheckBox) findViewById(R.id.PanicCallCheck);
		chkSms = (CheckBox) findViewById(R.id.PanicSMSCheck);
		chkEmail = (CheckBox) findViewById(R.id.PanicEmailCheck);
		btnAddCallToNumber = (Button)findViewById(R.id.imgAddCallToNumber);
		btnAddSmsToNumber = (Button)findViewById(R.id.imgAddSmsToNumber);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnCancel = (Button) findViewById(R.id.btnCancel); 
		
		// Must be read before setPanicUi, which uses it to force the call and SMS options off.
		featureTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		
		//Perform business logic for user interface changes
		setPanicUi();
				
		//Setup the onclick listeners for button
		setupListeners();
	}

	/**
	 * Builds the info dialog the first time showDialog is called with INFO_DIALOG; the message set
	 * here is replaced in onPrepareDialog before each display, and the OK button only dismisses
	 * the dialog.
	 */
	@Override
    public Dialog onCreateDialog(int id) {
      
		  Dialog dialog;
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
		  switch(id) {
		   case INFO_DIALOG:
		    // Chain together various setter methods to set the dialog characteristics
		    builder.setTitle("Information");
		    builder.setMessage ("alert");
		    builder.setPositiveButton(R.string.alert_dialog_ok,
		      new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {     
		       
		       }
		    });
		    break;
		   default:
		    break;
		  }
		  dialog = builder.create();
		  return dialog;		  
    }
    
    /**
     * Runs before every display of a managed dialog, so each failed save shows the strInfo message
     * set by its own CheckPanicData run.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
		  AlertDialog infoDialog = (AlertDialog) dialog;
		  switch(id) {
		   case INFO_DIALOG:
			    infoDialog.setMessage(strInfo);
			    break;
		   default:
		    break;
		  }
    }
	
	/**
	 * Copies aPanicInfo into the checkboxes and text fields and applies the enable rules. Call and
	 * SMS fields follow their option flag only while panic is on. It then splits the stored number
	 * lists into the base field plus dynamically added fields, and records their count in the base
	 * field's tag.
	 */
	private void setPanicUi(){		
        /*if device does not have telephony then Panic call and sms feature should not be enabled*/
        if(featureTelephony == false){
        	// These flags change only in memory; they reach storage only if the user saves.
        	aPanicInfo.enablePanicCall = false;
    		aPanicInfo.enablePanicSMS = false;
    		chkCall.setEnabled(false);
    		chkSms.setEnabled(false);
        }//if (featureTelephony == false
        		
		/*set check states and enable/disable the related controls*/
		chkPanic.setChecked(aPanicInfo.enablePanic); //panic flag	
		chkCall.setChecked(aPanicInfo.enablePanicCall); // callToNumber flag
		etCall.setEnabled(aPanicInfo.enablePanicCall); // for callToNumber
		etEmail.setEnabled(aPanicInfo.enablePanicEmail);// for email
		etSms.setEnabled(aPanicInfo.enablePanicSMS); //for SMS text
		chkSms.setChecked(aPanicInfo.enablePanicSMS); // SMSToNumber flag
		chkEmail.setChecked(aPanicInfo.enablePanicEmail); // email flag
		btnAddCallToNumber.setEnabled(aPanicInfo.enablePanicCall); // btnAddCallToNumber
		btnAddSmsToNumber.setEnabled(aPanicInfo.enablePanicSMS); // btnAddSmsToNumber
		/*Change the states of all fields related to panic option*/
		if(aPanicInfo.enablePanic == false){
			chkCall.setEnabled(false);
			etCall.setEnabled(false);
			
			chkSms.setEnabled(false);
			etSms.setEnabled(false);
			
			chkEmail.setEnabled(false);
			etEmail.setEnabled(false);
		}//if(aPanicInfo.enablePanic == false)
		else{
			// Without telephony none of the three checkboxes is enabled here, so the email
			// checkbox keeps the enabled state it already has.
			if(featureTelephony == true){
				chkCall.setEnabled(true);
				chkSms.setEnabled(true);
				chkEmail.setEnabled(true);
			}//if(featureTelephony == true)
			
			if(aPanicInfo.enablePanicCall == false)
				etCall.setEnabled(false);
			if(aPanicInfo.enablePanicSMS == false)
				etSms.setEnabled(false);
			if(aPanicInfo.enablePanicEmail == false)
				etEmail.setEnabled(false);
		}//else
		
		String strCallPhone;
		// Stored numbers are one semicolon-separated string. For example, "111;222;333" puts "111"
		// in etCall and creates extra fields holding "222" and "333".
		strCallPhone = aPanicInfo.callPhoneNumber.trim(); 
		etCall.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		if(strCallPhone.length() > 0){
			int i, id;
			String[] arNumbers;
			String strNum;
			arNumbers = strCallPhone.split(";");
			// A single number has no separator and goes straight into the base field; no tag is
			// set, so later readers treat the count as 0.
			if(arNumbers.length == 1){
				etCall.setText(aPanicInfo.callPhoneNumber);
			}//if 
			else{
				int numberCount = arNumbers.length;
				// The number of extra fields, one less than the number count; "111;222;333" gives
				// 2.
				int currTag = numberCount - 1;
				etCall.setText(arNumbers[0]);
				RelativeLayout lnlPanicLayout;
				lnlPanicLayout = (RelativeLayout)findViewById(R.id.layoutCallBlock);
				
				for(i=1;i<numberCount;i++){
					strNum = arNumbers[i];
					// Call extras take ids 1, 2, 3 and so on, matching the indices that the
					// listeners and savePanicSetting use to find them again.
					id = i;
					final EditText txtValue  = new EditText(this);
					txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	                txtValue.setText(strNum);
					txtValue.setInputType(etCall.getInputType());
	                txtValue.setId(id);
	                // By this point the checkboxes already hold the loaded flags, so an extra
	                // field is editable only when both panic and call are on.
	                boolean bEnable = chkCall.isChecked() && chkPanic.isChecked();
	                txtValue.setEnabled(bEnable);
	                RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  
	                        RelativeLayout.LayoutParams.WRAP_CONTENT);
	                // The first extra stacks under etCall and each later one under the previous
	                // id, which forms a vertical column.
	                if(i==1){
	                	params.addRule(RelativeLayout.BELOW,etCall.getId());
	                	params.addRule(RelativeLayout.ALIGN_LEFT,etCall.getId());                		
	                }//if(i==1)
	                else{
	                	params.addRule(RelativeLayout.BELOW,id-1);
	                	params.addRule(RelativeLayout.ALIGN_LEFT,id-1);
	                }//else
	                //set each layout width and height
			    	int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        			// Fixed 200 by 40 dp, converted to pixels for the current screen density; the
        			// add button instead copies etCall's measured size.
        			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());            					            			
        			params.width = width;
        			params.height = height;
			    	lnlPanicLayout.addView(txtValue,params);
				}//for
				// Records how many extra call fields exist; the add button, the checkbox listeners
				// and savePanicSetting loop from 1 to this value.
				etCall.setTag(Integer.valueOf(currTag));
			}//else
		}//if(strCallPhone.length() > 0
		
		String strSmsPhone;
		strSmsPhone = aPanicInfo.smsPhoneNumber.trim(); 
		// The SMS list is handled like the call list, with ids offset by 100. For example, "5;6"
		// gives etSms "5", a field with id 101 holding "6", and a tag of 1.
		etEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		etSms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		if(strSmsPhone.length() > 0){
			int i, id;
			String[] arNumbers;
			String strNum;
			arNumbers = strSmsPhone.split(";");
			if(arNumbers.length == 1){
				etSms.setText(strSmsPhone);
			}//if 
			else{
				int numberCount = arNumbers.length;
				int currTag = numberCount - 1;
				etSms.setText(arNumbers[0]);
				RelativeLayout lnlPanicLayout;
				lnlPanicLayout = (RelativeLayout)findViewById(R.id.layoutSmsBlock);
				
				for(i=1;i<numberCount;i++){
					strNum = arNumbers[i];
					// The offset of 100 keeps SMS extras (101 and up) apart from call extras (1 to
					// 4).
					id = i + 100;
					final EditText txtValue  = new EditText(this);
					txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	                txtValue.setText(strNum);
					txtValue.setInputType(etSms.getInputType());
	                txtValue.setId(id);
	                
	                boolean bEnable = chkSms.isChecked() && chkPanic.isChecked();
	                txtValue.setEnabled(bEnable);
	                RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  
	                        RelativeLayout.LayoutParams.WRAP_CONTENT);
	                if(i==1){
	                	params.addRule(RelativeLayout.BELOW,etSms.getId());
	                	params.addRule(RelativeLayout.ALIGN_LEFT,etSms.getId());                		
	                }//if(i==1)
	                else{
	                	params.addRule(RelativeLayout.BELOW,id-1);
	                	params.addRule(RelativeLayout.ALIGN_LEFT,id-1);
	                }//else
	                //set each layout width and height
			    	int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());            					            			
        			params.width = width;
        			params.height = height;
			    	lnlPanicLayout.addView(txtValue,params);
				}//for
				etSms.setTag(Integer.valueOf(currTag));
			}//else
		}//if(strSmsPhone.length() > 0
		// Email has a single field, so no splitting is needed.
		chkEmail.setChecked(aPanicInfo.enablePanicEmail); // email flag
		etEmail.setText(aPanicInfo.email);
	}//End setPanicUi

	/**
	 * Wires the buttons and checkboxes. The checkbox handlers keep each text field's enabled and
	 * focus state in step with its checkbox, including the dynamic fields found through the count
	 * tags.
	 */
	public void setupListeners() {

		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean bSaved = false;
				// The activity closes only on a successful save; after a failed check the info
				// dialog is shown and the form stays open.
				bSaved = savePanicSetting();				
                if(bSaved == true){
                	PanicSettingsMultiple.this.finish();					
				}//if				
			}//End onClick()
		});//End btnSave
		
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Closes without writing anything, so edits since the last save are dropped.
				PanicSettingsMultiple.this.finish();
			}//End onClick()
		});//End btnCancel
		
		btnAddCallToNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// A missing tag means no extra fields have been added yet, so the count starts at
				// 0.
				Object objTag = etCall.getTag();
				String sTag = "0";
				if(objTag != null){
					sTag = objTag.toString();
				}//if
				int cnt = Integer.parseInt(sTag);
				// Allows up to 4 extras plus etCall, five numbers in all. A tag of 3 becomes 4 and
				// adds a field with id 4 under id 3; a tag of 4 shows the toast instead.
				if(cnt < 4){
					cnt += 1;
					etCall.setTag(cnt);
					RelativeLayout lnlPanicLayout;
					lnlPanicLayout = (RelativeLayout)findViewById(R.id.layoutCallBlock);
					
					final EditText txtValue  = new EditText(PanicSettingsMultiple.this);
					txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	                txtValue.setInputType(etCall.getInputType());
	                // The id equals the new count, so loops from 1 to the tag value find this
	                // field.
	                txtValue.setId(cnt);
	                RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  
	                        RelativeLayout.LayoutParams.WRAP_CONTENT); 	                
	                if(cnt==1)
	                	params.addRule(RelativeLayout.BELOW,etCall.getId());
	                else
	                	params.addRule(RelativeLayout.BELOW,cnt-1);
	                params.addRule(RelativeLayout.ALIGN_LEFT,etCall.getId());
	                //set each layout width and height same as base layout
	                params.width = etCall.getWidth();
	                params.height = etCall.getHeight();
			    	lnlPanicLayout.addView(txtValue,params); 			    	
				}//if(cnt < 4)
				else{					
					Toast.makeText(PanicSettingsMultiple.this, "Sorry! maximum 5 fields allowed.", Toast.LENGTH_SHORT).show();
				}//else
			}//End onClick()
		});//End btnAddCallToNumber
			
	
		btnAddSmsToNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				Object objTag = etSms.getTag();
				String sTag = "0";
				if(objTag != null){
					sTag = objTag.toString();
				}
				
				int cnt = Integer.parseInt(sTag);
				if(cnt < 4){
					cnt += 1;
					// Same scheme as the call button, but ids are count plus 100; the second SMS
					// extra gets id 102 and is placed under 101.
					int id = cnt + 100;
					etSms.setTag(cnt);
					RelativeLayout lnlPanicLayout;
					lnlPanicLayout = (RelativeLayout)findViewById(R.id.layoutSmsBlock);
					
					final EditText txtValue  = new EditText(PanicSettingsMultiple.this);
					txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	                txtValue.setInputType(etSms.getInputType());
	                txtValue.setId(id);
	                RelativeLayout.LayoutParams params = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  
	                        RelativeLayout.LayoutParams.WRAP_CONTENT);  
	                
	                if(cnt==1)
	                	params.addRule(RelativeLayout.BELOW,etSms.getId());
	                else
	                	params.addRule(RelativeLayout.BELOW,id-1);
	                params.addRule(RelativeLayout.ALIGN_LEFT,etSms.getId());
	                //set each layout width and height same as base layout
	                params.width = etSms.getWidth();
	                params.height = etSms.getHeight();
			    	lnlPanicLayout.addView(txtValue,params); 			    	
				}
				else{
					Toast.makeText(PanicSettingsMultiple.this, "Sorry! maximum 5 fields allowed.", Toast.LENGTH_SHORT).show();
				}
			}//End onClick()
		});//End btnSmsAddToNumber
		
		
		// Toggling panic enables or disables the whole form. Checking it restores each field from
		// its option checkbox; unchecking it disables everything and clears the three option
		// boxes.
		chkPanic.setOnClickListener(new CheckBox.OnClickListener() {
			public void onClick(View v) {
				// Perform action on clicks, depending on whether it's now checked				
				if(featureTelephony == true){
				    chkCall.setEnabled(chkPanic.isChecked());
				    chkSms.setEnabled(chkPanic.isChecked());		
				}
			    chkEmail.setEnabled(chkPanic.isChecked());

				// Call Single Number Button
				btnAddCallToNumber.setEnabled(chkPanic.isChecked());
				// Sms Single Number Button
				btnAddSmsToNumber.setEnabled(chkPanic.isChecked());
				
				// Both counts are needed to reach every dynamic field by id, call extras at 1..n
				// and SMS extras at 101..100+m.
				Object objTag = etCall.getTag();
				String sTag = "0";
				if(objTag != null){
					sTag = objTag.toString();
				}
				int intTagCall = Integer.parseInt(sTag);
				objTag = etSms.getTag();
				sTag = "0";
				if(objTag != null){
					sTag = objTag.toString();
				}
				int intTagSms = Integer.parseInt(sTag); 
				
				// Panic on: each option's base field, focus state, add button and extra fields
				// follow that option's own checkbox.
				if(chkPanic.isChecked() == true){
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
					for(int i=1;i<=intTagCall;i++){
						View editText = findViewById(i);
						editText.setEnabled(chkCall.isChecked());
					}
					btnAddSmsToNumber.setEnabled(chkSms.isChecked());
					for(int i=1;i<=intTagSms;i++){
						View editText = findViewById(i+100);
						editText.setEnabled(chkSms.isChecked());
					}//for
				}//if(chkPanic.isChecked() == true
				else{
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
					
					// Clearing the options means that re-checking panic leaves every field
					// disabled until each option is checked again.
					chkCall.setChecked(false);
					chkSms.setChecked(false);
					chkEmail.setChecked(false);
					
					for(int i=1;i<=intTagCall;i++){
						View editText = findViewById(i);
						editText.setEnabled(false);
					}
					for(int i=1;i<=intTagSms;i++){
						View editText = findViewById(i+100);
						editText.setEnabled(false);
					}//for
				}//else
			}//End onClick
		});
			

        // Turning the call option on or off applies the same state to etCall, its add button and
        // every extra call field counted by the tag.
        chkCall.setOnClickListener(new CheckBox.OnClickListener(){
        	public void onClick(View v) {
        		//Perform action on clicks, depending on whether it's now checked
        		etCall.setFocusable(chkCall.isChecked());
        		etCall.setFocusableInTouchMode(chkCall.isChecked());
                etCall.setEnabled(chkCall.isChecked());
                
                btnAddCallToNumber.setEnabled(chkCall.isChecked());
                Object objTag = etCall.getTag();
				String sTag = "0";
				if(objTag != null){
					sTag = objTag.toString();
				}
				int intTagCall = Integer.parseInt(sTag);
				for(int i=1;i<=intTagCall;i++){
					View editText = findViewById(i);
					editText.setEnabled(chkCall.isChecked());
				}
        	}
        });//Call Checkbox
        
        // Same as the call handler, for etSms and the extra SMS fields with ids 101 and up.
        chkSms.setOnClickListener(new CheckBox.OnClickListener(){
         	public void onClick(View v) {
         		 //Perform action on clicks, depending on whether it's now checked
         		etSms.setFocusable(chkSms.isChecked());
         		etSms.setFocusableInTouchMode(chkSms.isChecked());
                etSms.setEnabled(chkSms.isChecked());
                
                btnAddSmsToNumber.setEnabled(chkSms.isChecked());
                Object objTag = etSms.getTag();
				String sTag = "0";
				if(objTag != null){
					sTag = objTag.toString();
				}
				int intTagSms = Integer.parseInt(sTag); 
                for(int i=1;i<=intTagSms;i++){
					View editText = findViewById(i+100);
					editText.setEnabled(chkSms.isChecked());
				}
         	}
         });
          
        // Email has no extra fields, so only the single field changes.
        chkEmail.setOnClickListener(new CheckBox.OnClickListener(){
         	public void onClick(View v) {
         		 //Perform action on clicks, depending on whether it's now checked
         		etEmail.setFocusable(chkEmail.isChecked());
         		etEmail.setFocusableInTouchMode(chkEmail.isChecked());
                etEmail.setEnabled(chkEmail.isChecked());
         	}
          });
          
          
	}//End setupListeners
	
		
	/**
	 * Reads each panic key from shared preferences into aPanicInfo; missing keys default to false
	 * or an empty string, so a first run shows an empty, disabled form.
	 */
	public void getPanicInfo(){		

		aPanicInfo.enablePanic = mySharedPreferences.getBoolean("panic_enabled", false);
		
		aPanicInfo.enablePanicCall = mySharedPreferences.getBoolean("panic_call_enabled", false);
		
		aPanicInfo.callPhoneNumber = mySharedPreferences.getString("panic_phone_number", "");
		
		aPanicInfo.enablePanicSMS = mySharedPreferences.getBoolean("panic_sms_enabled", false);		
		aPanicInfo.smsPhoneNumber = mySharedPreferences.getString("panic_sms_phone_number", "");
		    
		aPanicInfo.enablePanicEmail = mySharedPreferences.getBoolean("panic_email_enabled", false);
		
		aPanicInfo.email = mySharedPreferences.getString("panic_email", "");
		
		Log.d(TAG,aPanicInfo.callPhoneNumber);
		
		return;
	}//End getPanicInfo
	
	/* Store Value in SharePreference */		
	public boolean savePanicSetting(){
					
        // Joins the base and extra fields into semicolon-separated lists, checks the input unless
        // panic is off, and persists the values; returns true only when they were written.
        boolean bSetSettings = false;
		String strCallPhoneNum,strSmsNum,strEmail;
		
		// Base values are trimmed so that surrounding spaces are not stored.
		strCallPhoneNum = etCall.getText().toString().trim();
		strSmsNum = etSms.getText().toString().trim();
		strEmail = etEmail.getText().toString().trim();
		
		EditText editText;
		int i;
		
		/*Reading all the dynamic fields for call*/
		String strCallNumber = "";
		// Appends each non-empty extra to the list. For example, etCall "111" with extras "222"
		// and "" gives "111;222"; if etCall is empty the first non-empty extra starts the list.
		int intCallTag = 0;
		Object objCallTag = etCall.getTag();
		if(objCallTag != null){		
			intCallTag = Integer.parseInt(objCallTag.toString());
		}		
		for(i=1;i<=intCallTag;i++){
			editText = (EditText) findViewById(i);
			strCallNumber = editText.getText().toString().trim();
			if(strCallNumber.length() > 0){
				if(strCallPhoneNum.length() > 0)
					strCallPhoneNum = strCallPhoneNum + ";" + strCallNumber;
				else
					strCallPhoneNum = strCallNumber;				
			}//if(strCallNumber.length() > 0)			
		}//for(i=1;i<=intCallTag;i++)
		
		/* Reading all the dynamic fields for SMS */
		String strSMSNumber = "";
		int intSmsTag = 0; 
		Object objSmsTag = etSms.getTag();
		if(objSmsTag != null){
			intSmsTag = Integer.parseInt(objSmsTag.toString());
		}//if(objSmsTag != null)
		for(i=1;i<=intSmsTag;i++){	
			int id = i + 100;
			editText = (EditText) findViewById(id);
			strSMSNumber = editText.getText().toString().trim();
			if(strSMSNumber.length() > 0){
				if(strSmsNum.length() > 0)
					strSmsNum = strSmsNum + ";" + strSMSNumber;
				else
					strSmsNum = strSMSNumber;
			}//if(strSMsNumber.length() > 0
		}//for(i=1;i<=intSmsTag;i++)
				
		// Short-circuits: with panic off the values are stored without checks. CheckPanicData
		// receives only the untrimmed base field texts, not the joined lists.
		if((chkPanic.isChecked() == false) || 
		   	CheckPanicData(chkCall.isChecked(), etCall.getText().toString() , chkSms.isChecked(), 
		   				   etSms.getText().toString() , chkEmail.isChecked(), etEmail.getText().toString())){
			 SetPanic(this.chkPanic.isChecked(),this.chkCall.isChecked(),strCallPhoneNum,this.chkSms.isChecked(),strSmsNum,
					     this.chkEmail.isChecked(),strEmail);			 
			 bSetSettings = true;
			 
		 }//if
		 else{
			 // strInfo now holds the reason, and onPrepareDialog shows it; the method returns
			 // false.
			 showDialog(INFO_DIALOG);
		 }//else      
        
	  return bSetSettings;
	}//End savePanicSettings
		
	/**
	 * Copies the form values into aPanicInfo, then SetPanicInfo persists them.
	 */
	public void SetPanic(boolean bPanic, boolean bCall, String aPhoneNum, 
	                          boolean bSMS, String aSMSPhone, boolean bEmail, String aEmail){
		aPanicInfo.enablePanic = bPanic;
		aPanicInfo.enablePanicCall = bCall;
		aPanicInfo.callPhoneNumber = aPhoneNum;
		aPanicInfo.enablePanicSMS = bSMS;
		aPanicInfo.smsPhoneNumber = aSMSPhone;
		aPanicInfo.enablePanicEmail = bEmail;
		aPanicInfo.email = aEmail;
		
		SetPanicInfo(aPanicInfo);				
		
	}//End SetPanic
	

	/**
	 * Each key is written only when CUtility.GetBooleanPreference returns false for its paired
	 * flag. The call and SMS flags each guard two keys (the enable flag and the number list), and
	 * the email flag guards two keys as well.
	 */
	public void SetPanicInfo(CPanicInfo aPanicInfo){
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		if(!CUtility.GetBooleanPreference(CUtility.isPanicSettingLogVisible, mySharedPreferences)){
			editor.putBoolean("panic_enabled", aPanicInfo.enablePanic);
		}//CUtility.isPanicSettingLogVisible     
        
		if(!CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible, mySharedPreferences)){
			editor.putBoolean("panic_call_enabled", aPanicInfo.enablePanicCall);
		}//CUtility.isCallToNumberLogVisible
        
		if(!CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible, mySharedPreferences)){
			editor.putString("panic_phone_number", aPanicInfo.callPhoneNumber);
		}//CUtility.isCallToNumberLogVisible
        
		if(!CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible, mySharedPreferences)){
			editor.putBoolean("panic_sms_enabled", aPanicInfo.enablePanicSMS);
		}//CUtility.isSMSToNumberLogVisible
        
		if(!CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible, mySharedPreferences)){
			editor.putString("panic_sms_phone_number", aPanicInfo.smsPhoneNumber);
		}//CUtility.isSMSToNumberLogVisible
        
		if(!CUtility.GetBooleanPreference(CUtility.isEmailLogVisible, mySharedPreferences)){
			editor.putBoolean("panic_email_enabled", aPanicInfo.enablePanicEmail);
		}//CUtility.isEmailLogVisible
        
		if(!CUtility.GetBooleanPreference(CUtility.isEmailLogVisible, mySharedPreferences)){
			editor.putString("panic_email", aPanicInfo.email);
		}//CUtility.isEmailLogVisible
		
		// commit writes synchronously; the email is then also copied under "lms_panic_email" into
		// a second preferences file.
		editor.commit();
		getSharedPreferences(CUtility.LMS_PREFS_WORLD, MODE_PRIVATE).edit()
				.putString("lms_panic_email", aPanicInfo.email).commit();
        
		// Sent only after both commits have returned, so the new values are already stored when
		// the broadcast goes out.
		Intent intentAction = new Intent("WhizPSM_action_upload_config_settings");
		sendBroadcast(intentAction);
        
        /*Display message that panic data is saved*/          
		Toast toast = Toast.makeText(this, "Panic settings saved.", Toast.LENGTH_SHORT);
		// Shown at the top of the screen; the activity closes right after a successful save.
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
        
        return;
	}

	
	/**
	 * Tests the rules in order and stops at the first one that fails, setting strInfo to its
	 * message. It returns true only when at least one option is on, every checked option has a
	 * value, and a checked email passes the format test.
	 */
	public boolean CheckPanicData(boolean bPanicCall, String phoneNum, boolean bPanicSMS, 
                                String smsPhoneNum, boolean bPanicEmail, String email )
	{
		boolean bValid=false;

		if ((bPanicCall==false)&&(bPanicSMS==false)&&(bPanicEmail==false))
		    strInfo= "Please enable at least one option under Panic Setting to help you in emergency or uncheck if you want to fill in later.";
		else if ((bPanicCall==true)&&((phoneNum.trim().length()==0)||(phoneNum.trim().equals("0"))))
		    strInfo="Please enter phone number to call in emergency or uncheck the box if you don't want to enable this option.";
		else if ((bPanicSMS==true)&&((smsPhoneNum.trim().length()==0)||(smsPhoneNum.trim().equals("0"))))
		    strInfo="Please enter phone number to send message in emergency  or uncheck the box if you don't want to enable this option.";
		else if ((bPanicEmail==true)&&(email.trim().length()==0))
		    strInfo="Please enter email address or uncheck the box if you don't want to enable this option.";
		else{
			bValid = true ;
			
		 	  // Reads etEmail directly rather than the email parameter; the two hold the same text
		 	  // when called from savePanicSetting.
		 	  if (bPanicEmail == true && (email.trim().length()>0) ){
		    	  int atIndex, dotIndex;
		    	  atIndex = etEmail.getText().toString().trim().indexOf("@");
		    	  dotIndex = etEmail.getText().toString().trim().indexOf(".", atIndex);
		                
		    	  bValid = ((atIndex >= 1) && (dotIndex > (atIndex + 1)));
		    	  
		    	  if (!bValid){
		              strInfo = "Please enter valid Email Id.";
		              return bValid = false;
		    	  }
		      }//if
	        
		}//else
		
		return bValid;
	}//End CheckPanicData
	
	
}//End PanicSettingsMultiple.java
