/*
 * Runs a four-tab settings screen: it loads logging, panic-contact, geofence and uninstall-lock
 * options from the app's private SharedPreferences into checkboxes and text fields, and it hides
 * every option whose matching "...Visible" preference is true. Log switches are stored and
 * broadcast to the service as soon as they change. Panic fields are checked and saved only when
 * the user leaves through Back or the log-out button, and an upload broadcast follows if any
 * static change flag in CUtility was raised. Delete-phone and delete-account requests are posted
 * through the bound CWhizService handler. Their replies arrive on a private HandlerThread and are
 * shown on the UI thread.
 */
package com.TalbeMex.WhizPSM.ConfigurationInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.AccountActivation.Choice;
import com.TalbeMex.WhizPSM.PanicInfo.CPanicInfo;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeleteAccount.PacketizeAndPostDeleteAccountRequest;
import com.TalbeMex.WhizPSM.SettingScreenInfo.DeletePhone.PacketizeAndPostDeletePhoneFromAccount;
import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.locationtracker.R;

import java.util.Date;

/**
 * Managed dialogs are keyed by the int ids below. errMsgString carries the text for INFO_DIALOG,
 * and every path that shows it sets the string first, because onPrepareDialog copies the text in
 * on each show.
 */
public class WhizLogSetting extends TabActivity 
{
	private static final String TAG = "WhizLogSetting";
	/**
	 * Ids for showDialog and onCreateDialog. DELETE_PHONE and DELETE_ACCOUNT go to
	 * showConfirmationDialog instead, which builds its own unmanaged dialog, so onCreateDialog has
	 * no case for them.
	 */
	private static final int INFO_DIALOG = 0;
	private static final int SETTINGS_DIALOG = 1;
	private static final int INSTALL_APP_DIALOG = 2;
	private static final int DELETE_PHONE = 3;
	private static final int DELETE_ACCOUNT = 4;
	/**
	 * Bundle key under which a pending INFO_DIALOG message survives recreation. It is written only
	 * when the message is non-empty, so the key's presence means real text.
	 */
	static final String KEY_STATE_DIALOG_MSG = "dialog_msg";
	/**
	 * Set once a delete request succeeded for this device's own registration. The OK button of
	 * INFO_DIALOG then opens the Choice screen and finishes this one.
	 */
	private boolean bActivityFinish;
	/**
	 * Store package behind the install link. setQcpInstallLinkVisible fills it and the link's
	 * click handler reads it, so it stays empty while the link is hidden.
	 */
	private String qcpPackage = "";
	String errMsgString;
	/**
	 * Non-cancelable wait dialog shown while a delete request is pending. The reply handler
	 * cancels it, and so does each local validation failure.
	 */
	private ProgressDialog prDialog;
	/**
	 * Read from CUtility.isSettingsScreenOut. When true, the four log-out buttons are hidden and
	 * the options menu offers the two delete items.
	 */
	private boolean isSettingsOut;
	/**
	 * Reply handler running on a private HandlerThread. It is handed to each delete request
	 * together with the service's own handler.
	 */
	private MyHandler mHandler;
	/**
	 * Number typed in the delete-phone dialog, kept so the reply handler can compare it with the
	 * registered number.
	 */
	private String strPhone;
	/**
	 * Kept as a field because clickOnLogOut, onBackPressed and the SETTINGS_DIALOG "Later" button
	 * all read or change it outside SetupView.
	 */
	private CheckBox chkPos;
	
	/**
	 * Tab indicator views at indexes 0 to 3, captured in showTabs so the visibility helpers can
	 * hide whole tabs.
	 */
	View tbDevice,tbPosition,tbPanic,tbExtraSecurity;
	/**
	 * Colour strings loaded from resources in SetupView and parsed with Color.parseColor by the
	 * tab colouring code. They are static, so every instance shares the values loaded last.
	 */
	static String tabColor="";
	static String tabColorSelected ="";
	static String strSelectedRadiusType="Mile";
	/**
	 * In-memory copy of the panic settings. GetPanicInfo fills it from preferences, ShowLogSetting
	 * shows it, and SetPanic overwrites it before it is stored.
	 */
	public CPanicInfo aPanicInfo;
	/**
	 * Private preference file CUtility.WHIZPREF, opened in SetupView. Several methods below open
	 * the same file again into a local variable.
	 */
	SharedPreferences mySharedPreferences;
	
	/**
	 * Null until the service connection reports in, and null again after a disconnect. Both delete
	 * dialogs check it before posting a request.
	 */
	public CWhizService serviceBinder;
	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The cast works only because the binder is the in-process CWhizService.MyBinder
			// returned by a local bind.
			serviceBinder = ((CWhizService.MyBinder) service).getService();
		}
		
		public void onServiceDisconnected(ComponentName className)
		{
			serviceBinder = null;
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		
		// BIND_AUTO_CREATE starts the service if needed. onServiceConnected fires later, so
		// serviceBinder is still null for the rest of onCreate.
		Intent bindIntent = new Intent(WhizLogSetting.this, CWhizService.class);
		bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
		// The reply handler gets its own looper thread, which is why MyHandler must push all UI
		// work back with runOnUiThread.
		HandlerThread mHandlerThread = new HandlerThread("WhizLogSetting");
		mHandlerThread.start();
		mHandler = new MyHandler(mHandlerThread.getLooper());
		// Builds the whole screen: layout, tabs, preference load, visibility rules and listeners.
		// mHandler already exists here, so any delete request started from the screen has a reply
		// target.
		SetupView();
		
		String adKey = getResources().getString(R.string.ads_key);
		String testDeviceId = getResources().getString(R.string.testDeviceId);
		boolean isPresented = CUtility.GetBooleanPreference("ads_presented", mySharedPreferences);
    }
    
    protected void onPause() 
    {
        super.onPause();
    }
   
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Releases the binding made in onCreate, using the same connection object.
		unbindService(mConnection);
	}
   
	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
		// The key is present only when onSaveInstanceState stored a non-empty message.
		if (state.containsKey(KEY_STATE_DIALOG_MSG)) 
		{
			errMsgString = state.getString(KEY_STATE_DIALOG_MSG);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Null and empty messages are skipped, which keeps the presence check in
		// onRestoreInstanceState meaningful.
		if (null != errMsgString && !errMsgString.equals("")) 
		{
			outState.putString(KEY_STATE_DIALOG_MSG, errMsgString);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// The delete entries use item ids 1 and 2. onOptionsItemSelected maps these to
		// DELETE_PHONE and DELETE_ACCOUNT.
		if(isSettingsOut)
		{
			menu.add(0, 1, 0, R.string.delete_phone);
			menu.add(0, 2, 0, R.string.delete_account);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		super.onOptionsItemSelected(item);
		// Any other id, including items from the superclass, is ignored here and still reported as
		// handled.
		switch (item.getItemId()) 
		{
		case 1:
			showConfirmationDialog(DELETE_PHONE);
			break;
			
		case 2:
			showConfirmationDialog(DELETE_ACCOUNT);
			break;
		}
		return true;
	}
   
	void SetupView()
	{
		// The layout must be set before showTabs, because the tab contents are looked up by view
		// id.
		setContentView(R.layout.config_with_tab);
		tabColor=getResources().getString(R.string.tab_default_color);
		tabColorSelected=getResources().getString(R.string.tab_selected_color);
		

		showTabs();
		// mySharedPreferences is assigned before anything reads it. GetPanicInfo must run before
		// ShowLogSetting, because ShowLogSetting copies aPanicInfo into the widgets.
		mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);
		aPanicInfo = new CPanicInfo();
		GetPanicInfo();	
		// ShowLogSetting calls setChecked on the checkboxes before the OnCheckedChangeListeners
		// below are attached. Loading saved state therefore neither flips the CUtility toggle
		// flags nor writes preferences or broadcasts.
		ShowLogSetting();
		// Runs after values are loaded. It hides the options whose ...Visible preference is true
		// and may change the current tab.
		showSettingAccordingToSituation();
		
		// Created once and reused for every delete request. It cannot be dismissed by the user, so
		// only cancelProgressDialog closes it.
		prDialog = new ProgressDialog(WhizLogSetting.this);
		prDialog.setCancelable(false);
		prDialog.setMessage("Please wait...");
		
		final EditText etPhoneNo = (EditText) findViewById(R.id.txtPhNumber);
		final EditText etSMSNo = (EditText) findViewById(R.id.txtSMSNumber);
		final EditText etEmail = (EditText) findViewById(R.id.txtEmail);
		final EditText etRadius = (EditText) findViewById(R.id.txtRadius);
		final EditText etUninstallPassword = (EditText) findViewById(R.id.txtUninstallPassword);
		chkPos = (CheckBox) findViewById(R.id.PosCheck);
		final CheckBox chkCall = (CheckBox) findViewById(R.id.CallCheck);
		final CheckBox chkCont = (CheckBox) findViewById(R.id.ContCheck);
		final CheckBox chkBattery = (CheckBox) findViewById(R.id.BatteryCheck);
		final CheckBox chkNetwork = (CheckBox) findViewById(R.id.NetworkCheck);
		final CheckBox chkPanic = (CheckBox) findViewById(R.id.panicCheck);
		final CheckBox chkPanicCall = (CheckBox) findViewById(R.id.PanicCallCheck);
		final CheckBox chkPanicSMS = (CheckBox) findViewById(R.id.PanicSMSCheck);
		final CheckBox chkPanicEmail = (CheckBox) findViewById(R.id.PanicEmailCheck);
		final CheckBox chkPanicAudio = (CheckBox) findViewById(R.id.audioCheck);
		final CheckBox chkPanicVideo = (CheckBox) findViewById(R.id.videoCheck);
		final CheckBox chkGeofence = (CheckBox) findViewById(R.id.geofenceCheck);
		final CheckBox chkVisibleToAll = (CheckBox) findViewById(R.id.VisibleCheck);
		CheckBox chkUninstallLock = (CheckBox) findViewById(R.id.cbUninstallLock);
		TextView tvQcpInstall = (TextView) findViewById(R.id.lblQcpInstall);
		Button btnAddCallToNumber = (Button) findViewById(R.id.imgAddCallToNumber);
		Button btnAddSmsToNumber = (Button) findViewById(R.id.imgAddSmsToNumber);
		Button btnCreateRoute = (Button) findViewById(R.id.btnRouteApp);
		
			
		//Key listeners mark the edited settings as changed
		
		etPhoneNo.setOnKeyListener(new OnKeyListener() 
		{
			// Any key other than Back or the D-pad centre counts as an edit, deletions included.
			// The listener returns false, so the key still reaches the field.
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) 
				{
					CUtility.panicInfoChange = true;
				}
				return false;
			}
		});

			
		etSMSNo.setOnKeyListener(new OnKeyListener() 
		{
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) 
				{
					CUtility.panicInfoChange = true;
				}
				return false;
			}
		});

			
		etEmail.setOnKeyListener(new OnKeyListener() 
		{
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) 
				{
					CUtility.panicInfoChange = true;
				}
				return false;
			}
		});

			
		etRadius.setOnKeyListener(new OnKeyListener() 
		{
			// The radius field raises toggleGeofence rather than panicInfoChange. Either flag is
			// enough for SendMessageToServiceToUpload to broadcast.
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) 
				{
					CUtility.toggleGeofence = true;
				}
				return false;
			}
		});
		etUninstallPassword.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// This flag decides whether clickOnLogOut and onBackPressed store the password
				// field. It is raised here, and nothing in this class lowers it.
				if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) 
				{
					CUtility.uninstallPasswordChange = true;
				}
				return false;
			}
		});
			
	// configure checkbox
		chkPos.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Each change flips togglePosition, so the flag means an odd number of changes
				// since the last upload. Checking and then unchecking leaves it false, and no
				// upload is triggered for this box.
				if (CUtility.togglePosition) 
				{
					CUtility.togglePosition = false;
				} else 
				{
					CUtility.togglePosition = true;
				}
				if (isChecked) 
				{
					// If no provider is enabled, CheckPositionLog unchecks chkPos. That re-enters
					// this listener with false, stores the log as disabled and broadcasts, and
					// togglePosition flips a second time back to its earlier value. The settings
					// dialog opens afterwards.
					boolean bEnabled = CheckPositionLog(chkPos);
					if (!bEnabled) 
					{
						showDialog(SETTINGS_DIALOG);
					} else {
						// 1001 selects the gps_log_enable_status key in SetLogEnabling. The
						// broadcast then tells the service that the stored setting changed.
						SetLogEnabling(isChecked, 1001);
						SendMessageToService();
					}
				} else {
					SetLogEnabling(isChecked, 1001);
					SendMessageToService();
				}
			}
		});
		
		chkCall.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (CUtility.toggleCall) 
				{
					CUtility.toggleCall = false;
				}
				else
				{
					CUtility.toggleCall = true;
				}
				// Type codes match GetLogEnableStatus: 1002 call log, 1003 contacts, 2 battery, 1
				// network and 1004 visible_to_all. Each of these switches is stored and broadcast
				// at once.
				SetLogEnabling(isChecked, 1002);
				SendMessageToService();
			}
		});
		
		chkCont.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (CUtility.toggleContact) 
				{
					CUtility.toggleContact = false;
				}
				else
				{
					CUtility.toggleContact = true;
				}
				SetLogEnabling(isChecked, 1003);
				SendMessageToService();
			}
		});
		
		chkBattery.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (CUtility.toggleBattery) 
				{
					CUtility.toggleBattery = false;
				}
				else	
				{
					CUtility.toggleBattery = true;
				}
				SetLogEnabling(isChecked, 2);
				SendMessageToService();
			}
		});
		
		chkNetwork.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (CUtility.toggleNetwork) 
				{
					CUtility.toggleNetwork = false;
				}
				else	
				{
					CUtility.toggleNetwork = true;
				}
				SetLogEnabling(isChecked, 1);
				SendMessageToService();
			}
		});
		
		chkPanic.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// The panic sub-option listeners below only flip their flags. Their values are
				// stored later by SavePanicSetting, so no change broadcast is sent from them.
				if (CUtility.togglePanic) {
					CUtility.togglePanic = false;
				}
				else	
				{
					CUtility.togglePanic = true;
				}
			}
		});
		
		chkPanicCall.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (CUtility.toggleCallToNum) 
				{
					CUtility.toggleCallToNum = false;
				}
				else	
				{
					CUtility.toggleCallToNum = true;
				}
			}
		});
		
		chkPanicSMS.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (CUtility.toggleSMS) 
				{
					CUtility.toggleSMS = false;
				}
				else	
				{
					CUtility.toggleSMS = true;
				}
			}
		});
		chkPanicEmail.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (CUtility.toggleEmail) 
				{
					CUtility.toggleEmail = false;
				}
				else	
				{
					CUtility.toggleEmail = true;
				}
			}
		});
		
		chkPanicAudio.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (CUtility.toggleAudio)
				{
					CUtility.toggleAudio = false;
				}
				else	
				{
					CUtility.toggleAudio = true;
				}
			}
		});
		
		chkPanicVideo.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (CUtility.toggleVideo)
				{
					CUtility.toggleVideo = false;
				}
				else	
				{
					CUtility.toggleVideo = true;
				}
			}
		});
		
		chkGeofence.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (CUtility.toggleGeofence) 
				{
					CUtility.toggleGeofence = false;
				}
				else	
				{
					CUtility.toggleGeofence = true;
				}
			}
		});
		
		chkVisibleToAll.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if (CUtility.toggleVisibleToAll) 
				{
					CUtility.toggleVisibleToAll = false;
				}
				else	
				{
					CUtility.toggleVisibleToAll = true;
				}
				// visible_to_all is stored at once but, unlike the other log switches, no change
				// broadcast follows. The upload check still includes toggleVisibleToAll.
				SetLogEnabling(isChecked, 1004);
			}
		});
		
		chkUninstallLock.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// The lock state is stored immediately. The password field is editable only while
				// the lock is on, and its text is saved when the screen is left.
				setUninstallLockStatus(isChecked);
				etUninstallPassword.setEnabled(isChecked);
			}
		});
		
		tvQcpInstall.setOnClickListener(new View.OnClickListener() 
		{
	        public void onClick(View v) 
	        {
	            // The market: scheme needs a store app. If none can handle it,
	            // ActivityNotFoundException switches to the web store address with the same
	            // package id.
	            final String marketPrefix = "market://details?id=";
	            String qcpLink = marketPrefix + qcpPackage;
	            try
	            {	//	try playstore link	
	                   startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(qcpLink)));
	            } catch (ActivityNotFoundException anf) 
	            {	//  try http link	
	                qcpLink   ="http://play.google.com/store/apps/details?id=" + qcpPackage;
	                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(qcpLink)));
	             }
	        }});
			
		btnAddCallToNumber.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The base field's tag holds how many extra call fields exist. With no tag yet,
				// the count starts at 0.
				Object objTag = etPhoneNo.getTag();
				String strCount = "0";
				
				if(objTag != null)
					strCount = objTag.toString();	
				int count = Integer.parseInt(strCount);
				// Allows four extra fields plus the base field, the five named in the toast.
				// Example: tag 2 gives count 3, which creates a field with id 3 placed below id 2
				// and sets the tag to 3.
				if(count < 4)
				{
					count++;
					etPhoneNo.setTag(count);
					
					RelativeLayout layoutPanic = (RelativeLayout)findViewById(R.id.layoutCallBlock);
					
					EditText child = new EditText(WhizLogSetting.this);
					child.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
					child.setInputType(etPhoneNo.getInputType());
					
					// Extra call fields use view ids 1 to 4. SavePanicSetting and the enable
					// listeners find them again by these ids.
					child.setId(count);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					// The first extra field goes below the base field, and each later one goes
					// below the previous id.
					if(count == 1)
						params.addRule(RelativeLayout.BELOW, etPhoneNo.getId());
					else
						params.addRule(RelativeLayout.BELOW, count-1);
					
					params.addRule(RelativeLayout.ALIGN_LEFT, etPhoneNo.getId());
					
					//Adjusting width and height of edit box
					int dimensionWidth = etPhoneNo.getWidth();
					int dimensionHeight = etPhoneNo.getHeight();
					// The new field copies the base field's measured pixel size, so every added
					// field matches the base field on screen.
					params.width = dimensionWidth;
					params.height = dimensionHeight;
					
					layoutPanic.addView(child,params);
				}
				else
				{
					Toast.makeText(WhizLogSetting.this, "Sorry! maximum 5 fields allowed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnAddSmsToNumber.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Object objTag = etSMSNo.getTag();
				String strCount = "0";
				
				if(objTag != null)
					strCount = objTag.toString();	
				int count = Integer.parseInt(strCount);
				
				if(count < 4)
				{
					count++;
					//extra SMS fields use ids 101 to 104
					count+=100;
					// Example: tag 1 gives count 2 and then id 102. The tag stores 2, and the new
					// field sits below id 101.
					etSMSNo.setTag(count-100);
					
					RelativeLayout layoutPanic = (RelativeLayout)findViewById(R.id.layoutSmsBlock);
					
					EditText child = new EditText(WhizLogSetting.this);
					child.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
					child.setInputType(etSMSNo.getInputType());
					child.setId(count);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					if((count - 100) == 1)
						params.addRule(RelativeLayout.BELOW, etSMSNo.getId());
					else
						params.addRule(RelativeLayout.BELOW, count-1);
					
					params.addRule(RelativeLayout.ALIGN_LEFT, etSMSNo.getId());
					
					//Adjusting width and height of edit box
					int dimensionWidth = etSMSNo.getWidth();
					int dimensionHeight = etSMSNo.getHeight();
					params.width = dimensionWidth;
					params.height = dimensionHeight;
					
					layoutPanic.addView(child,params);
				}
				else
				{
					Toast.makeText(WhizLogSetting.this, "Sorry! maximum 5 fields allowed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnCreateRoute.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// route_app_install caches a successful install probe. If the cached package can
				// no longer be launched, the cache is cleared and the install dialog is shown.
				boolean installed = CUtility.GetBooleanPreference("route_app_install", mySharedPreferences);
				
				if(installed)
				{
					String strPackageName = getString(R.string.route_apk_package_name);
					Intent intent = getPackageManager().getLaunchIntentForPackage(strPackageName);
					if (intent != null) 
					{
					   // We found the activity now start the activity
					   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   startActivity(intent);
					} 
					else 
					{
						CUtility.SetBooleanPreference("route_app_install", false, mySharedPreferences);
						showDialog(WhizLogSetting.INSTALL_APP_DIALOG);
					}
				}
				else
				{
					// With no cached result, isRouteAppInstalled probes the package and also sets
					// the cache. A package that is found but has no launch intent does nothing.
					if(isRouteAppInstalled())
					{
						String strPackageName = getString(R.string.route_apk_package_name);
						Intent intent = getPackageManager().getLaunchIntentForPackage(strPackageName);
						if (intent != null) 
						{
						   // We found the activity now start the activity
						   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						   startActivity(intent);
						}
					}
					else
					{
						showDialog(WhizLogSetting.INSTALL_APP_DIALOG);
					}
				}
			}
		});
	}
	
	public void clickOnLogOut(View v)
	{
		// The logged-in flag is cleared through CUtility's own preference object before any check.
		// It therefore stays cleared even when the location check below returns early.
		CUtility.SetBooleanPreference("user_logged_in", false, CUtility.mySharedPreferences);
		if(chkPos.isChecked())
		{
			//	check if a location provider is enabled
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean enable = false;
			// While position logging is on, leaving is blocked until GPS or network location is
			// enabled. SETTINGS_DIALOG offers the system settings or unchecks the box.
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)||manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				enable=true;
			}
			if(!enable)
			{
				showDialog(SETTINGS_DIALOG);
				return;
			}
		}
		// The uninstall password is stored before the panic settings are checked, so it is kept
		// even when that check fails.
		if(CUtility.uninstallPasswordChange)
		{
			setUninstallPassword();
		}
		// On invalid input, SavePanicSetting shows INFO_DIALOG and returns false, and the user
		// stays on this screen.
		boolean status = SavePanicSetting();
		if(status)
		{
			// The upload broadcast goes out before the screen closes. FLAG_ACTIVITY_CLEAR_TOP
			// brings the login screen to the front.
			SendMessageToServiceToUpload();
			setStayLoggedIn(false);
			Intent loginIntent = new Intent(this, WhizSecureClient.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginIntent);
			finish();
		}
		// Set whether or not the save succeeded, but not when the location check returned early.
		CUtility.SetBooleanPreference("logout_btn_pressed", true, mySharedPreferences);
	}
	
	public void onBackPressed()
	{
		// Uses the same location gate as log-out. Back closes the screen only when
		// SavePanicSetting succeeds, and the uninstall password is stored after that in either
		// case.
		if( chkPos.isChecked()) 
		{
			//	check if a location provider is enabled
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean enable = false;
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)||manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				enable=true;
			}
			if(!enable)
			{
				showDialog(SETTINGS_DIALOG);
				return;
			}
		}
		boolean status =SavePanicSetting();
		if(status)
		{
			SendMessageToServiceToUpload();
			super.onBackPressed();
		}
		if(CUtility.uninstallPasswordChange)
		{
			setUninstallPassword();
		}
	}
	
	private boolean isRouteAppInstalled()
	{
		boolean isInstalled = false;
		try
		{
			String strPackageName = getString(R.string.route_apk_package_name);
			// createPackageContext throws NameNotFoundException when the package is absent, and
			// that serves as the install test. Success is cached in route_app_install.
			createPackageContext(strPackageName, Context.CONTEXT_IGNORE_SECURITY);
			CUtility.SetBooleanPreference("route_app_install", true, mySharedPreferences);
			isInstalled = true;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return isInstalled;
	}
	
	public void showTabs()
	{
		// Tabs are added in the order Device, Position, Panic, Security, so widget children 0 to 3
		// match tbDevice, tbPosition, tbPanic and tbExtraSecurity.
		TabHost tabHost = getTabHost();
		
		TabSpec deviceTab = tabHost.newTabSpec("Device");
		deviceTab.setIndicator("Device \nManager");
		deviceTab.setContent(R.id.linDevice);
		
		tabHost.addTab(deviceTab);
		
		TabSpec positionTab = tabHost.newTabSpec("Position");
		positionTab.setIndicator("Location \nManager");
		positionTab.setContent(R.id.linPosition);
		tabHost.addTab(positionTab);
		
		TabSpec panicTab = tabHost.newTabSpec("Panic");
		panicTab.setIndicator("Emergency \nManager");
		panicTab.setContent(R.id.linPanic);
		tabHost.addTab(panicTab);
		
		
		TabSpec extraSecurityTab = tabHost.newTabSpec("Security");
		extraSecurityTab.setIndicator("Extra \nSecurity");
		extraSecurityTab.setContent(R.id.layoutSecurity);
		tabHost.addTab(extraSecurityTab);
		
		
		tabHost.setCurrentTab(0);
		
		tbDevice = tabHost.getTabWidget().getChildAt(0);
		tbPosition = tabHost.getTabWidget().getChildAt(1);
		tbPanic = tabHost.getTabWidget().getChildAt(2);
		tbExtraSecurity = tabHost.getTabWidget().getChildAt(3);
		
		
		// Multi-line, centred titles let two-line indicators such as "Device \nManager" show both
		// lines.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
		{
		     TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		     tv.setSingleLine(false);
		     tv.setGravity(Gravity.CENTER);
		}
		
	}
	
	public void setTabColor(TabHost tabhost)
	{
		// Paints every tab in the default colour with black text and attaches a TabClickListener
		// to each one. It then repaints the current tab in the selected colour with white text.
		for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
		{
		     tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(tabColor)); //unselected
		    ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.BLACK);
		    tabhost.getTabWidget().getChildAt(i).setOnTouchListener(new TabClickListener(tabhost));
		}
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.parseColor(tabColorSelected)); // selected
		((TextView) tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(Color.WHITE);
	}
	
	public void setStayLoggedIn(boolean login)
	{
		// Written with commit, so the value is on disk before the caller goes on.
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("stay_loged_in",login);
		editor.commit();
	}
	
	private boolean getStayLoggedIn()
	{
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);
		return mySharedPreferences.getBoolean("stay_loged_in",false);
	}
	
	
	@Override
	public Dialog onCreateDialog(int id) 
	{
		// Returns null for ids without a case. The framework caches each dialog it creates, so
		// text that changes per show is set in onPrepareDialog.
		AlertDialog dialog = null;
		switch (id) 
		{
		case INFO_DIALOG:
			AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);
			infoDialog.setTitle("Information");
			infoDialog.setMessage("Not registered in LogisticsSquare.");
			infoDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// OK leaves for Choice only after a delete of this device succeeded. Otherwise
					// the dialog just closes.
					if (bActivityFinish) 
					{
						Intent i = new Intent(WhizLogSetting.this, Choice.class);
						startActivity(i);
						finish();
					}
				}
			});
			dialog = infoDialog.create();
			break;
			
		case SETTINGS_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Information");
			builder.setMessage("Location is not enabled on this device. Please enable 'wireless networks' or 'GPS satellites' or both to track position log.");
			
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialogInterface, int i)		
				{
					// The positive button opens the system location settings without changing the
					// checkbox. "Later" unchecks chkPos, which runs its listener and stores
					// position logging as off.
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			
			builder.setNegativeButton("Later", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialogInterface, int i) 
				{
					chkPos.setChecked(false);
				}
			});
			dialog = builder.create();
			break;
			
		case INSTALL_APP_DIALOG:
			AlertDialog.Builder db = new AlertDialog.Builder(this);
			db.setTitle("Install companion application");
			db.setMessage(R.string.route_apk_install_msg);
			db.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						Intent installIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.WhizNetss.QuickCommunicator"));
						// Opens the store page for the companion app. If no app can handle the
						// market: link, a toast is shown instead.
						startActivity(installIntent);
					}catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), "Google Play not found on your phone to install application.", Toast.LENGTH_LONG).show();
					}
				}
			});
			db.setNegativeButton(android.R.string.no, null);
			dialog = db.create();
			break;
		}
		return dialog;
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog dialog) 
	{
		// Every managed dialog here is an AlertDialog, so the cast holds. INFO_DIALOG's text is
		// refreshed from errMsgString on every show.
		AlertDialog infoDialog = (AlertDialog) dialog;
		switch (id) 
		{
		case INFO_DIALOG:
			infoDialog.setMessage(errMsgString);
			break;
		}
	}
		
		public void showConfirmationDialog(final int actionType)
		{
			AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
			confirmationDialog.setTitle("Confirm deletion");
			// The registered number is shown in the phone dialog and sent as the requesting number
			// in both kinds of request.
			final long regPhoneNumber = CUtility.GetLongPreference("phone_number", mySharedPreferences);
			if(actionType==DELETE_PHONE)
			{
				View textEntryView = LayoutInflater.from(this).inflate(R.layout.phone_dialog,null);
				final TextView txtDeleteMsg = (TextView)textEntryView.findViewById(R.id.lblPhoneNum);
				final EditText txtPhoneNumber = (EditText) textEntryView.findViewById(R.id.txtPhoneNum);
				txtDeleteMsg.setText("Are you sure to delete the following number from account?");
				txtPhoneNumber.setText(String.valueOf(regPhoneNumber));
				confirmationDialog.setView(textEntryView);
			
				confirmationDialog.setIcon(android.R.drawable.ic_dialog_alert);
				confirmationDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						strPhone = txtPhoneNumber.getText().toString().trim();
						Log.d(TAG,"strPhone in confirmation dialog.."+strPhone);
						// After trimming, 6 to 13 characters are accepted. For example "12345" is
						// rejected, while "123456" goes on to Long.valueOf.
						if (strPhone.length() < 6 || strPhone.length() >	13) 
						{
							errMsgString = "Please enter valid Phone Number.";
							showDialog(INFO_DIALOG);
						} 
						else 
						{
							long phoneToDelete = Long.valueOf(strPhone);
							if (null == serviceBinder) 
							{
								Log.d(TAG,
										"serviceBinder is null!!!!!! hence can't procede further.");
								errMsgString = "Internal error! please try again later";
								showDialog(INFO_DIALOG);
							} 
							else 
							{
								// The progress dialog is shown before posting. MyHandler cancels
								// it when reply 111 or 113 arrives.
								showProgressDialog();
								new PacketizeAndPostDeletePhoneFromAccount(
										serviceBinder.mHandler, mHandler)
										.packetizeAndPostDPA(
												regPhoneNumber, phoneToDelete);
							}
						}
					}
				});
				confirmationDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
				{
			
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
		
			}
			else	//delete account
			{
				
				// Prefills the username with getUserName, which prefers a stored mail address over
				// a plain user name.
				String userName=getUserName();
				View xmlView=LayoutInflater.from(this).inflate(R.layout.account_delete_dialog, null);
				final EditText etUsername=(EditText) xmlView.findViewById(R.id.txtUserName);
				final EditText etUserPassword=(EditText) xmlView.findViewById(R.id.txtActPassword);
				
				etUsername.setText(userName);
				
				confirmationDialog.setView(xmlView);
				confirmationDialog.setIcon(android.R.drawable.ic_dialog_alert);
				confirmationDialog.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int whichButton)
					{
						// The progress dialog is shown first and cancelled again on each local
						// failure. On success it stays up until MyHandler gets reply 109 or 113.
						showProgressDialog();
						String username=etUsername.getText().toString().trim();
						String userpass=etUserPassword.getText().toString().trim();
						
						// Both fields are trimmed, so input made only of whitespace counts as
						// blank.
						if(userpass.equals("") || username.equals(""))	
						{
							cancelProgressDialog();
							errMsgString = "Blank credentials not allowed!\nPlease try again";
							showDialog(INFO_DIALOG);
						}
						else if (null == serviceBinder)
						{
							cancelProgressDialog();
							errMsgString = "Internal error! please try again later";
							showDialog(INFO_DIALOG);
						}
						else
						{
							new PacketizeAndPostDeleteAccountRequest(
									serviceBinder.mHandler, mHandler)
									.packetizeAndPostDAR(regPhoneNumber,
											username, userpass);
						}
					}
				});
				confirmationDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
				{
			
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
				
			}
	 		// Built fresh on each call and not managed through showDialog, so it is not restored
	 		// after recreation.
	 		confirmationDialog.show();		
		}
		
	public String getUserName()
	{
		String name = mySharedPreferences.getString("user_name", "");
		String userName = name;
		if (!(name.contains("@"))	&& !TextUtils.isEmpty(name)) 
		{
			userName = mySharedPreferences.getString("user_mail_id", "");
			if (TextUtils.isEmpty(userName))
			{
				userName = mySharedPreferences.getString("user_email_id","");
			}
		}
		return userName;
	}
	
	private void showProgressDialog()
	{
		try
		{
			// Failures while showing are swallowed, so a failed show leaves no dialog and reports
			// no error.
			if (prDialog != null)
				prDialog.show();
		} 
		catch (Exception aException)	{			}
		}

		private void cancelProgressDialog() 
		{
			try {
				// Exceptions are printed and otherwise ignored.
				prDialog.cancel();
			} catch (Exception aException) {
				aException.printStackTrace();
			}
		}

		/**
		 * Collects the panic fields, joins the extra numbers, checks everything and stores it
		 * through SetPanic. It returns true only when the values were stored. Each failure sets
		 * errMsgString and shows INFO_DIALOG.
		 */
		public boolean SavePanicSetting() {
		boolean aReturn = false;
		TextView txtVWphNumber = (TextView) findViewById(R.id.txtPhNumber);
		TextView txtVWSMSPhNum = (TextView) findViewById(R.id.txtSMSNumber);
		TextView txtVWEmail = (TextView) findViewById(R.id.txtEmail);
		TextView txtVWRadius = (TextView) findViewById(R.id.txtRadius);
		CheckBox chkPanicCall = (CheckBox) findViewById(R.id.PanicCallCheck);
		CheckBox chkPanicSMS = (CheckBox) findViewById(R.id.PanicSMSCheck);
		CheckBox chkPanicEmail = (CheckBox) findViewById(R.id.PanicEmailCheck);
		CheckBox chkAudio = (CheckBox) findViewById(R.id.audioCheck);
		CheckBox chkVideo = (CheckBox) findViewById(R.id.videoCheck);
		CheckBox chkPanic = (CheckBox) findViewById(R.id.panicCheck);
		CheckBox chkGeofence = (CheckBox) findViewById(R.id.geofenceCheck);

		String strCallPhoneNum = txtVWphNumber.getText().toString().trim();
		String strSmsNum = txtVWSMSPhNum.getText().toString().trim();
		String strRadius = "";
		int intCallTag = 0;
			
		Object objCallTag = txtVWphNumber.getTag();
		if(objCallTag != null)
		{
			// The tag counts the extra call fields. The add button or ShowLogSetting sets it.
			intCallTag = Integer.parseInt(objCallTag.toString());
		}
			
		// Non-empty extras are appended with ";". Example: base "111" with extras "222", "" and
		// "333" gives "111;222;333". If the base is empty, the first non-empty extra starts the
		// string.
		for(int i=1;i<=intCallTag;i++)
		{
			EditText editText = (EditText) findViewById(i);
			String strCallNumber = editText.getText().toString().trim();
			if(strCallNumber.length() > 0)
			{
				if(strCallPhoneNum.length() > 0)
					strCallPhoneNum += ";"+strCallNumber;
				else
					strCallPhoneNum = strCallNumber;
			}
		}
			
		int intSmsTag = 0;
			
		Object objSmsTag = txtVWSMSPhNum.getTag();
		if(objSmsTag != null)
		{
			intSmsTag = Integer.parseInt(objSmsTag.toString());
		}
			
		for (int i = 1; i <= intSmsTag; i++) 
		{
			// SMS extras use ids from 101 upward, so the id is i + 100.
			int id = i + 100;
			EditText editText = (EditText) findViewById(id);
			String strSmsNumber = editText.getText().toString().trim();
			if(strSmsNumber.length() > 0)
			{
				if(strSmsNum.length() > 0)
					strSmsNum += ";"+strSmsNumber;
				else
					strSmsNum = strSmsNumber;
			}
		}
		
		// An empty radius is rejected only while geofence is checked, and ShowLogSetting always
		// checks it.
		if(chkGeofence.isChecked() && txtVWRadius.getText().length() == 0)
		{	
			errMsgString = "Please enter radius. ";
			showDialog(INFO_DIALOG);
		}
		else if(chkGeofence.isChecked() && new Float(txtVWRadius.getText().toString())-999 >0.001)
		{		
			// The test subtracts 999 and rejects results above 0.001. So 999 passes, while 999.5
			// and 1000 are rejected.
			errMsgString = "Please enter radius less than 999. ";
			showDialog(INFO_DIALOG);
		}
		else if (chkPanic.isChecked() && !CheckPanicData(chkPanicCall.isChecked(), strCallPhoneNum,
					chkPanicSMS.isChecked(), strSmsNum,
					chkPanicEmail.isChecked(), txtVWEmail.getText()		.toString(), chkAudio.isChecked(), chkVideo.isChecked())) 
		{
			// CheckPanicData has already set errMsgString.
			showDialog(INFO_DIALOG);
		} 
		else
		{
			// An empty radius is stored as 0.0.
			strRadius = txtVWRadius.getText().toString().trim();
			float radius;
			radius = 0.0f;
			if (!(strRadius.equals("")))
			{
				radius = new Float(strRadius);
			}
			// The email text is passed untrimmed, while both number strings were trimmed.
			SetPanic(chkPanic.isChecked(), chkPanicCall.isChecked(),
					strCallPhoneNum, chkPanicSMS.isChecked(), strSmsNum,
					chkPanicEmail.isChecked(), txtVWEmail.getText().toString(),
					chkAudio.isChecked(), chkVideo.isChecked(),
					chkGeofence.isChecked(), radius);
			aReturn = true;
		}
		
		return aReturn;
	}
		
	/**
	 * Attaches click listeners that enable or disable the dependent fields. It then copies the
	 * stored values into the widgets, rebuilds extra number fields from ";"-separated strings and
	 * sets every enabled state to match.
	 */
	public void ShowLogSetting()
	{
		CheckBox chkPosCheck = (CheckBox) findViewById(R.id.PosCheck);
		EditText txtVWphNumber= (EditText) findViewById(R.id.txtPhNumber);
		EditText txtVWSMSPhNum= (EditText) findViewById(R.id.txtSMSNumber);
		TextView txtVWEmail= (TextView) findViewById(R.id.txtEmail);
		CheckBox chkCallCheck = (CheckBox) findViewById(R.id.CallCheck);
		CheckBox chkContCheck = (CheckBox) findViewById(R.id.ContCheck);
		CheckBox chkPanicCall = (CheckBox) findViewById(R.id.PanicCallCheck);
		CheckBox chkPanicSMS = (CheckBox) findViewById(R.id.PanicSMSCheck);
		CheckBox chkPanicEmail = (CheckBox) findViewById(R.id.PanicEmailCheck);
		CheckBox chkAudio= (CheckBox) findViewById(R.id.audioCheck);
		CheckBox chkVideo= (CheckBox) findViewById(R.id.videoCheck);
		CheckBox chkPanic= (CheckBox) findViewById(R.id.panicCheck);
		CheckBox chkbatteryCheck = (CheckBox) findViewById(R.id.BatteryCheck);
		CheckBox chknetworkCheck = (CheckBox) findViewById(R.id.NetworkCheck);
		CheckBox chkVisible= (CheckBox) findViewById(R.id.VisibleCheck);
		
		CheckBox chkGeofence= (CheckBox) findViewById(R.id.geofenceCheck);
		TextView txtVWRadius= (TextView) findViewById(R.id.txtRadius);
		
		CheckBox chkUninstallLock  = (CheckBox) findViewById(R.id.cbUninstallLock);
		EditText etUninstallPassword = (EditText) findViewById(R.id.txtUninstallPassword);
		
		Button btnAddCallToNumber = (Button)findViewById(R.id.imgAddCallToNumber);
		Button btnAddSmsToNumber = (Button)findViewById(R.id.imgAddSmsToNumber);
		
		chkPanic.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// An OnClickListener runs after the click has toggled the box, so isChecked is the
				// new state. It works alongside the OnCheckedChangeListener added in SetupView.
				chkPanicCall.setEnabled(chkPanic.isChecked());
				chkPanicSMS.setEnabled(chkPanic.isChecked());
				chkPanicEmail.setEnabled(chkPanic.isChecked());
				chkAudio.setEnabled(chkPanic.isChecked());
				chkVideo.setEnabled(chkPanic.isChecked());
				btnAddCallToNumber.setEnabled(chkPanic.isChecked());
				btnAddSmsToNumber.setEnabled(chkPanic.isChecked());
				
				//To enable and disable dynamically added phone number edit boxes
				Object objTag = txtVWphNumber.getTag();
				String strCount = "0";
				
				if(objTag != null)
					strCount = objTag.toString();	
				int count = Integer.parseInt(strCount);
				
				Object objTagSms = txtVWSMSPhNum.getTag();
				String strCountSms = "0";
				
				if(objTagSms != null)
					strCountSms = objTagSms.toString();	
				int countSms = Integer.parseInt(strCountSms);
				
				// With panic on, each text field and add button follows its own sub-checkbox. The
				// extra fields are found by ids 1 to count and 101 to 100 + countSms.
				if(chkPanic.isChecked())
				{
					txtVWphNumber.setEnabled(chkPanicCall.isChecked());
					txtVWphNumber.setFocusable(chkPanicCall.isChecked());
					txtVWphNumber.setFocusableInTouchMode(chkPanicCall.isChecked());
					txtVWSMSPhNum.setEnabled(chkPanicSMS.isChecked());
					txtVWSMSPhNum.setFocusable(chkPanicSMS.isChecked());
					txtVWSMSPhNum.setFocusableInTouchMode(chkPanicSMS.isChecked());
					txtVWEmail.setEnabled(chkPanicEmail.isChecked());
					txtVWEmail.setFocusable(chkPanicEmail.isChecked());
					txtVWEmail.setFocusableInTouchMode(chkPanicEmail.isChecked());
					btnAddCallToNumber.setEnabled(chkPanicCall.isChecked());
					for(int i=1;i<=count;i++)
					{
						EditText callEditText = (EditText) findViewById(i);
						callEditText.setEnabled(chkPanicCall.isChecked());
					}
					btnAddSmsToNumber.setEnabled(chkPanicSMS.isChecked());
					for(int i=1;i<=countSms;i++)
					{
						int id = i +100;
						EditText smsEditText = (EditText) findViewById(id);
						smsEditText.setEnabled(chkPanicSMS.isChecked());
					}
				}
				else
				{
					txtVWphNumber.setEnabled(false);
					txtVWSMSPhNum.setEnabled(false);
					txtVWEmail.setEnabled(false);
					btnAddCallToNumber.setEnabled(false);
					btnAddSmsToNumber.setEnabled(false);
					
					txtVWphNumber.setFocusable(false);
					txtVWSMSPhNum.setFocusable(false);
					txtVWEmail.setFocusable(false);
					txtVWphNumber.setFocusableInTouchMode(false);
					txtVWSMSPhNum.setFocusableInTouchMode(false);
					txtVWEmail.setFocusableInTouchMode(false);
					
					// Unchecking the sub-checkboxes fires their OnCheckedChangeListeners, which
					// flips toggleCallToNum, toggleSMS, toggleEmail, toggleAudio and toggleVideo.
					chkPanicCall.setChecked(false);
					chkPanicSMS.setChecked(false);
					chkPanicEmail.setChecked(false);
					chkAudio.setChecked(false);
					chkVideo.setChecked(false);
					
					for(int i=1;i<=count;i++)
					{
						EditText callEditText = (EditText) findViewById(i);
						callEditText.setEnabled(false);
					}
					
					for(int i=1;i<=countSms;i++)
					{
						int id = i +100;
						EditText smsEditText = (EditText) findViewById(id);
						smsEditText.setEnabled(false);
					}
				}
			}
		});
		
		chkPanicCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The call field, its add button and its extras follow the call box. The master
				// panic switch is not checked again here.
				txtVWphNumber.setFocusable(chkPanicCall.isChecked());
				txtVWphNumber.setFocusableInTouchMode(chkPanicCall.isChecked());
				txtVWphNumber.setEnabled(chkPanicCall.isChecked());
				btnAddCallToNumber.setEnabled(chkPanicCall.isChecked());
				
				//To enable and disable dynamically added phone number edit boxes
				Object objTag = txtVWphNumber.getTag();
				String strCount = "0";
				
				if(objTag != null)
					strCount = objTag.toString();	
				int count = Integer.parseInt(strCount);

				for(int i=1;i<=count;i++)
				{
					EditText callEditText = (EditText) findViewById(i);
					callEditText.setEnabled(chkPanicCall.isChecked());
				}
			}
		});
		
		chkPanicSMS.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// The SMS field, its add button and its extras with ids 101 onward follow the SMS
				// box.
				txtVWSMSPhNum.setFocusable(chkPanicSMS.isChecked());
				txtVWSMSPhNum.setFocusableInTouchMode(chkPanicSMS.isChecked());
				txtVWSMSPhNum.setEnabled(chkPanicSMS.isChecked());
				btnAddSmsToNumber.setEnabled(chkPanicSMS.isChecked());
				
				//To enable and disable dynamically added phone number edit boxes
				Object objTag = txtVWSMSPhNum.getTag();
				String strCount = "0";
				
				if(objTag != null)
					strCount = objTag.toString();	
				int count = Integer.parseInt(strCount);
				
				for(int i=1;i<=count;i++)
				{
					int id = i +100;
					EditText smsEditText = (EditText) findViewById(id);
					smsEditText.setEnabled(chkPanicSMS.isChecked());
				}
			}
		});
		
		chkPanicEmail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtVWEmail.setFocusable(chkPanicEmail.isChecked());
				txtVWEmail.setFocusableInTouchMode(chkPanicEmail.isChecked());
				txtVWEmail.setEnabled(chkPanicEmail.isChecked());
			}
		});
		
		chkGeofence.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The radius field is editable only while the geofence box is checked.
					txtVWRadius.setFocusable(chkGeofence.isChecked());
					txtVWRadius.setFocusableInTouchMode(chkGeofence.isChecked());
					txtVWRadius.setEnabled(chkGeofence.isChecked());
			}
		});
		
		// Loads the lock state and the stored password. The password field is editable only while
		// the lock is on.
		boolean uninstallLock = getUninstallLockStatus();
		chkUninstallLock.setChecked(uninstallLock);
		String pass = getUninstallPassword();
		Log.d(TAG, "" + uninstallLock);
		etUninstallPassword.setText(pass);
		etUninstallPassword.setEnabled(uninstallLock);
		
		// These run before SetupView attaches the checked-change listeners, so they do not count
		// as user changes.
		chkPosCheck.setChecked(GetLogEnableStatus(1001));
		chkCallCheck.setChecked(GetLogEnableStatus(1002));
		chkContCheck.setChecked(GetLogEnableStatus(1003));
		chkbatteryCheck.setChecked(GetLogEnableStatus(2));
		chknetworkCheck.setChecked(GetLogEnableStatus(1));
		chkVisible.setChecked(GetLogEnableStatus(1004));
		
		
		chkPanic.setChecked(aPanicInfo.enablePanic);		
		chkPanicCall.setChecked(aPanicInfo.enablePanicCall);
		
		String strCallPhone = aPanicInfo.callPhoneNumber.trim();
		txtVWphNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		if(strCallPhone.length() > 0)
		{
			// Example: "111;222;333" puts "111" in the base field, creates ids 1 and 2 holding
			// "222" and "333", and sets the tag to 2. A single number is shown as stored.
			String[] arNumbers = strCallPhone.split(";");
			if(arNumbers.length == 1)
			{
				txtVWphNumber.setText(aPanicInfo.callPhoneNumber);
			}
			else
			{
				int count = arNumbers.length;
				txtVWphNumber.setText(arNumbers[0]); 
				RelativeLayout layoutPanic = (RelativeLayout)findViewById(R.id.layoutCallBlock);
				for(int i=1;i<count;i++)	
				{
					String strNum = arNumbers[i];
					int id = i ;
					EditText child = new EditText(WhizLogSetting.this);
					child.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
					child.setText(strNum);
					child.setInputType(txtVWphNumber.getInputType());
					child.setId(id);
					boolean enabled;
					// Restored extras are enabled only when both panic and call are on.
					if (chkPanicCall.isChecked() && chkPanic.isChecked())
						enabled = true;
					else
						enabled = false;
					child.setEnabled(enabled);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						
					// Later fields are placed under the previous extra id and aligned with it.
					if(i == 1)
					{
						params.addRule(RelativeLayout.BELOW, txtVWphNumber.getId());
						params.addRule(RelativeLayout.ALIGN_LEFT, txtVWphNumber.getId());
					}
					else
					{
						params.addRule(RelativeLayout.BELOW, id-1);
						params.addRule(RelativeLayout.ALIGN_LEFT, id-1);
					}

					//Adjusting width and height of edit box
					int dimensionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
					// Restored fields use a fixed 145 by 40 dp, converted to pixels. The base
					// field has not been measured yet during onCreate, so its size cannot be
					// copied.
					int dimensionWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,145,getResources().getDisplayMetrics());
						
					params.width = dimensionWidth;
					params.height = dimensionHeight;
			    	
			    	layoutPanic.addView(child,params);
				}
					
				// Matches the add button's counter, so further additions continue from the next
				// free id.
				int tagCount = arNumbers.length - 1;
				txtVWphNumber.setTag(tagCount);
			}
		}
		chkPanicSMS.setChecked(aPanicInfo.enablePanicSMS);
		String strSmsPhone = aPanicInfo.smsPhoneNumber.trim();
		
		txtVWEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		txtVWSMSPhNum.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		if(strSmsPhone.length() > 0)
		{
			String[] arNumbers = strSmsPhone.split(";");
			if(arNumbers.length == 1)
			{
				txtVWSMSPhNum.setText(strSmsPhone);
			}
			else
			{
				int count = arNumbers.length;
				txtVWSMSPhNum.setText(arNumbers[0]); 
				RelativeLayout layoutPanic = (RelativeLayout)findViewById(R.id.layoutSmsBlock);
				for(int i=1;i<count;i++)	
				{
					String strNum = arNumbers[i];	
					// SMS extras get ids 101 upward, placed the same way as the call extras.
					int id = i + 100;
					EditText child = new EditText(WhizLogSetting.this);
					child.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
					child.setText(strNum);
					child.setInputType(txtVWSMSPhNum.getInputType());
					child.setId(id);
					boolean enabled;
					if (chkPanicSMS.isChecked() && chkPanic.isChecked())
						enabled = true;
					else
						enabled = false;
					child.setEnabled(enabled);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					if(i == 1)
					{
						params.addRule(RelativeLayout.BELOW, txtVWSMSPhNum.getId());
						params.addRule(RelativeLayout.ALIGN_LEFT, txtVWSMSPhNum.getId());
					}
					else
					{
						params.addRule(RelativeLayout.BELOW, id-1);
						params.addRule(RelativeLayout.ALIGN_LEFT, id-1);
					}
						
					//Adjusting width and height of edit box
					int dimensionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
					int dimensionWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,145,getResources().getDisplayMetrics());
					
					params.width = dimensionWidth;
					params.height = dimensionHeight;
			    	
			    	layoutPanic.addView(child,params);
				}
				
				int tagCount = arNumbers.length - 1;
				// The SMS tag counts extras without the 100 offset, as the add button does.
				txtVWSMSPhNum.setTag(tagCount);
			}
		}
		chkPanicEmail.setChecked(aPanicInfo.enablePanicEmail);
		txtVWEmail.setText(aPanicInfo.email);
		chkAudio.setChecked(aPanicInfo.enableAudio);
		chkVideo.setChecked(aPanicInfo.enableVideo);
		
		// Geofence is always shown as checked, whatever geofence_enabled holds. So the radius
		// field is always editable and is checked on save.
		chkGeofence.setChecked(true);	
		txtVWRadius.setText(String.valueOf(aPanicInfo.fRadius));
		
		// Sub-options are usable only while panic is on, and each text field also needs its own
		// box checked.
		chkPanicCall.setEnabled(chkPanic.isChecked());
		chkPanicSMS.setEnabled(chkPanic.isChecked());
		chkPanicEmail.setEnabled(chkPanic.isChecked());
		chkAudio.setEnabled(chkPanic.isChecked());
		chkVideo.setEnabled(chkPanic.isChecked());
		
		txtVWphNumber.setFocusable(chkPanicCall.isChecked() && chkPanic.isChecked());
		txtVWphNumber.setFocusableInTouchMode(chkPanicCall.isChecked() && chkPanic.isChecked());
		txtVWphNumber.setEnabled(chkPanicCall.isChecked() && chkPanic.isChecked());
		
		txtVWSMSPhNum.setFocusable(chkPanicSMS.isChecked() && chkPanic.isChecked());
		txtVWSMSPhNum.setFocusableInTouchMode(chkPanicSMS.isChecked() && chkPanic.isChecked());
		txtVWSMSPhNum.setEnabled(chkPanicSMS.isChecked() && chkPanic.isChecked());
		
		txtVWEmail.setFocusable(chkPanicEmail.isChecked() && chkPanic.isChecked());
		txtVWEmail.setFocusableInTouchMode(chkPanicEmail.isChecked() && chkPanic.isChecked());
		txtVWEmail.setEnabled(chkPanicEmail.isChecked() && chkPanic.isChecked());
		
		txtVWRadius.setFocusable(chkGeofence.isChecked());
		txtVWRadius.setFocusableInTouchMode(chkGeofence.isChecked());
		txtVWRadius.setEnabled(chkGeofence.isChecked());
		
		btnAddCallToNumber.setEnabled(chkPanicCall.isChecked() && chkPanic.isChecked());
		btnAddSmsToNumber.setEnabled(chkPanicSMS.isChecked() && chkPanic.isChecked());
		
	}
	
	/**
	 * Type codes map to preference keys: 1001 gps, 1002 call, 1003 contact, 2 battery, 1 network,
	 * 1004 visible_to_all. Any other code gives false.
	 */
	public boolean GetLogEnableStatus(int type)
	{
		boolean aLogEnabled = false;
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);
		switch (type)
		{
		case 1001:
			aLogEnabled = mySharedPreferences.getBoolean("gps_log_enable_status", false);
			break;
		case 1002:
			aLogEnabled = mySharedPreferences.getBoolean("call_log_enable_status", false);
			break;
		case 1003:
			aLogEnabled = mySharedPreferences.getBoolean("contact_log_enable_status",false);
			break;
		case 2:
			aLogEnabled = mySharedPreferences.getBoolean("battery_log_enable_status",	false);
			break;
		case 1:
			aLogEnabled = mySharedPreferences.getBoolean("network_log_enable_status", false);
			break;
		case 1004:
			aLogEnabled = mySharedPreferences.getBoolean("visible_to_all",	false);
			break;
	    }
		return aLogEnabled;
	}
	
	public void SetLogEnabling(boolean bEnable, int type)
	{
		SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		switch (type)
		{
		case 1001:
			// A key is written only when its ...Visible flag is false, meaning the option is
			// shown. A hidden option keeps its stored value.
			if (!CUtility.GetBooleanPreference(CUtility.isPositionLogVisible,mySharedPreferences)) 
			{
				editor.putBoolean("gps_log_enable_status", bEnable);
			}
			break;
		case 1002:
			if (!CUtility.GetBooleanPreference(CUtility.isCallLogVisible,mySharedPreferences))
			{
				editor.putBoolean("call_log_enable_status", bEnable);
			}
			// The call case records the current time on every call, even when the switch itself is
			// not written.
			editor.putLong("last_call_log_time",new Date().getTime());
			break;
		case 1003:
			if (!CUtility.GetBooleanPreference(CUtility.isContectLogVisible,mySharedPreferences)) 
			{
				editor.putBoolean("contact_log_enable_status", bEnable);
			}
		break;
		case 2:
			if (!CUtility.GetBooleanPreference(CUtility.isBatteryLogVisible,mySharedPreferences)) 
			{
				editor.putBoolean("battery_log_enable_status", bEnable);
			}
		break;
		case 1:
			if (!CUtility.GetBooleanPreference(CUtility.isNetworkLogVisible,mySharedPreferences)) 
			{
				editor.putBoolean("network_log_enable_status", bEnable);
			}
			break;
		case 1004:
			if (!CUtility.GetBooleanPreference(CUtility.isVisibleToAllLogVisible,mySharedPreferences)) 
			{
				editor.putBoolean("visible_to_all", bEnable);
			}
			break;
		}
		// Committed before returning, so the value is stored before SendMessageToService
		// broadcasts.
		editor.commit();
	}
		
		public void SetPanic(boolean bPanic, boolean bCall, String aPhoneNum,
				boolean bSMS, String aSMSPhone, boolean bEmail, String aEmail,
				boolean bAudio, boolean bVideo, boolean bGeofence, float fRad)
		{
			// Copies every argument into aPanicInfo and then hands it to SetPanicInfo for storage.
			aPanicInfo.enablePanic = bPanic;

			aPanicInfo.enablePanicCall = bCall;
			aPanicInfo.callPhoneNumber = aPhoneNum;

			
			aPanicInfo.enablePanicSMS = bSMS;
			aPanicInfo.smsPhoneNumber = aSMSPhone;
			aPanicInfo.enablePanicEmail = bEmail;
			aPanicInfo.email = aEmail;
			aPanicInfo.enableAudio = bAudio;
			aPanicInfo.enableVideo = bVideo;
			aPanicInfo.enableGeofenceLog = bGeofence;
			aPanicInfo.fRadius = fRad;
			SetPanicInfo(aPanicInfo);
		}
	
		public void GetPanicInfo()
		{
			SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);

			// Missing keys give panic options off, empty numbers and email, and radius 0.
			aPanicInfo.enablePanic = mySharedPreferences.getBoolean("panic_enabled",
					false);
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
			aPanicInfo.enableAudio = mySharedPreferences.getBoolean(
					"audio_enabled", false);
			aPanicInfo.enableVideo = mySharedPreferences.getBoolean(
					"video_enabled", false);
			aPanicInfo.enableGeofenceLog = mySharedPreferences.getBoolean(
					"geofence_enabled", false);
			aPanicInfo.fRadius = mySharedPreferences.getFloat("geofence_radius",0);
		}
		
		public void SetPanicInfo(CPanicInfo aPanicInfo)
		{
			SharedPreferences mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			
			// Each key is guarded by its group's visibility flag. The call flag and number use
			// isCallToNumberLogVisible, SMS uses isSMSToNumberLogVisible, email uses
			// isEmailLogVisible, and both the geofence flag and the radius use
			// isGeofenceLogVisible.
			if (!CUtility.GetBooleanPreference(CUtility.isPanicSettingLogVisible,mySharedPreferences))
			{
				editor.putBoolean("panic_enabled", aPanicInfo.enablePanic);
			}
			  if (!CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible,mySharedPreferences)) 
			  {
				editor.putBoolean("panic_call_enabled", aPanicInfo.enablePanicCall);
			  } 
			  if (!CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible,mySharedPreferences)) 
			  {
				 editor.putString("panic_phone_number", aPanicInfo.callPhoneNumber);
			  } 
			  if (!CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible,mySharedPreferences)) 
			  {
				editor.putBoolean("panic_sms_enabled",aPanicInfo.enablePanicSMS);
			  } 
			  if (!CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible,mySharedPreferences)) 
			  {
				editor.putString("panic_sms_phone_number",aPanicInfo.smsPhoneNumber);
			  } 
			  if (!CUtility.GetBooleanPreference(CUtility.isEmailLogVisible,mySharedPreferences)) 
			  {
				editor.putBoolean("panic_email_enabled",aPanicInfo.enablePanicEmail);
			  } 
			  if (!CUtility.GetBooleanPreference(CUtility.isEmailLogVisible,mySharedPreferences)) 
			  {
				editor.putString("panic_email", aPanicInfo.email);
			  } 
			  if (!CUtility.GetBooleanPreference(CUtility.isAudioLogVisible,mySharedPreferences)) 
			  {
				editor.putBoolean("audio_enabled",aPanicInfo.enableAudio);
			  } 
			  if (!CUtility.GetBooleanPreference(CUtility.isVideoLogVisible,mySharedPreferences)) 
			  {
				editor.putBoolean("video_enabled",aPanicInfo.enableVideo);
			  } 
			  if (!CUtility.GetBooleanPreference(CUtility.isGeofenceLogVisible,mySharedPreferences)) 
			  {
				editor.putBoolean("geofence_enabled",aPanicInfo.enableGeofenceLog);
			  } 
			  if (!CUtility.GetBooleanPreference(CUtility.isGeofenceLogVisible,mySharedPreferences)) 
			  {
				editor.putFloat("geofence_radius",aPanicInfo.fRadius);
			  }
			editor.commit();
			
			// The email is also copied to LMS_PREFS_WORLD as lms_panic_email, with no visibility
			// check.
			SharedPreferences sharedPrefs = this.getSharedPreferences(CUtility.LMS_PREFS_WORLD, Activity.MODE_PRIVATE);
			SharedPreferences.Editor worldEditor = sharedPrefs.edit();
			worldEditor.putString("lms_panic_email", aPanicInfo.email);
			worldEditor.commit();
		}
		
		/**
		 * Set the status of Lock Uninstall
		 * @param flag
		 */
		public void setUninstallLockStatus(boolean flag)
		{
			// Stored in the main preference file through CUtility.
			CUtility.SetBooleanPreference("uninstall_lock", flag, mySharedPreferences);
		}
		
		/**
		 * Get the status of Lock Uninstall
		 * @return flag
		 */
		public boolean getUninstallLockStatus()
		{
			return CUtility.GetBooleanPreference("uninstall_lock", mySharedPreferences);
		}

		/**
		 * Save the uninstall password entered in the password field
		 */
		public void setUninstallPassword()
		{
			EditText etUninstallPassword = (EditText) findViewById(R.id.txtUninstallPassword);
			
			// The trimmed text is stored, so an empty field stores an empty password.
			String pass = etUninstallPassword.getText().toString().trim();
			CUtility.SetStringPreference("uninstall_password", pass, mySharedPreferences);
		}
		
		/**
		 * Get the saved uninstall password
		 * @return pass
		 */
		public String getUninstallPassword()
		{
			return CUtility.GetStringPreference("uninstall_password", mySharedPreferences);
		}
	
		boolean CheckPositionLog(CheckBox chkPos)	{
			// Returns true when the GPS or network provider is enabled. Otherwise it unchecks the
			// given box, which runs that box's listener again, and returns false. An exception
			// leaves the result false.
			boolean aStatus = false;
			try 
			{
				try {
					LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)&&!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					{
						aStatus = false;
					}
					else
					{
						aStatus = true;
					}
					if(!aStatus)
					{ 
						chkPos.setChecked(false);
					}
				} 
				catch (Exception e) 
				{
					Log.d("LogisticsSquareClient",e.getMessage());
				}

		}catch (Throwable e){}
			
			
		return aStatus;
	}
		
	public boolean CheckPanicData(boolean bPanicCall, String phoneNum,	boolean bPanicSMS, String smsPhoneNum, boolean bPanicEmail, String email, boolean bPanicAudio, boolean bPanicVideo) {
		// Returns true only when every check passes. On the first failure it sets errMsgString and
		// returns false, and in most cases the caller shows the dialog.
		boolean bValid = false;

		// At least one of the five panic actions must be chosen.
		if (!(bPanicCall || bPanicSMS || bPanicEmail || bPanicAudio || bPanicVideo)) 
		{
			errMsgString = "Please enable at least one option under Panic Setting to help you in emergency.";
		} 
		else 
		{

			if (bPanicCall) 
			{
				if (phoneNum.length() == 0) 
				{
					
					errMsgString = "Please enter phone number to call in emergency.";
					return bValid;
				} 
				
				// Rejects a ";" list with an entry equal to "0". For example "111;0" fails, while
				// "111;222" passes.
				String[] arNumbers = phoneNum.split(";");
			 	for(String number:arNumbers)
			 	{
			 		if(number.equals("0"))
			 		{
			 			errMsgString = "Please enter phone number to call in emergency.";
						return bValid;
			 		}
			 	}
			}

			if (bPanicSMS) {
				if (smsPhoneNum.length() == 0) {
					errMsgString = "Please enter phone number to send message in emergency.";
					return bValid;
				}
				
				String[] arNumbers = smsPhoneNum.split(";");
			 	for(String number:arNumbers)
			 	{
			 		if(number.equals("0"))
			 		{
			 			errMsgString = "Please enter phone number to send message in emergency.";
						return bValid;
			 		}
			 	}
			}

			// Calling a number and video logging cannot be chosen together.
			if ((bPanicCall && bPanicVideo)) {
				errMsgString = "Call to number and Video log cannot be selected together.";
				return bValid;
			}
			if( bPanicEmail && ( email.trim().length() == 0))
			{
			     errMsgString = "Please enter email address. ";
				return bValid;
			}
			if( (bPanicEmail && ( email.trim().length() > 0)))
			{
				//		 	MailAddressValidation
				TextView txtVWEmail= (TextView) findViewById(R.id.txtEmail);
				String enteredEmail=txtVWEmail.getText().toString().trim();
				int atIndex = enteredEmail.indexOf("@");
				int dotIndex = enteredEmail.indexOf(".",atIndex);
				if (atIndex < 1 || dotIndex <= atIndex+1)
				{
					errMsgString = "Please enter valid Email Id.";
					// This branch shows INFO_DIALOG itself before returning.
					showDialog(INFO_DIALOG);
					return bValid;
				}
			}
			bValid = true;
		}
		return bValid;
	}
		
	public void SendMessageToService()
	{
		Log.i("SendMessage", "Send message to service for updating setting into preference");
		// The service reloads settings on this broadcast. The extra marks this screen as the
		// source.
		Intent intentAction = new Intent("WhizPSM_log_setting_changed");
		intentAction.putExtra("from_where", "config");
		sendBroadcast(intentAction);
	}
	
	public void SendMessageToServiceToUpload()
	{
		// An upload is broadcast only if some toggle or panicInfoChange is raised. All of these
		// flags are then reset, so the next exit uploads only new changes. uninstallPasswordChange
		// is neither checked nor reset here.
		if(CUtility.toggleAudio || CUtility.toggleBattery || CUtility.toggleCall || CUtility.toggleCallToNum || CUtility.toggleContact	|| CUtility.toggleEmail || CUtility.toggleGeofence || CUtility.toggleNetwork ||	CUtility.toggleVisibleToAll|| CUtility.togglePanic || CUtility.togglePosition || CUtility.toggleSMS || CUtility.toggleVideo || CUtility.panicInfoChange)
		{
			Intent intentAction = new Intent("WhizPSM_action_upload_config_settings");
			sendBroadcast(intentAction);
		}
		CUtility.toggleAudio = false;
		CUtility.toggleBattery = false;
		CUtility.toggleCall = false;
		CUtility.toggleCallToNum = false;
		CUtility.toggleContact = false;
		CUtility.toggleEmail = false;
		CUtility.toggleGeofence = false;
		CUtility.toggleNetwork = false;
		CUtility.togglePanic = false;
		CUtility.togglePosition = false;
		CUtility.toggleSMS = false;
		CUtility.panicInfoChange = false;
		CUtility.toggleVisibleToAll = false;
		CUtility.toggleVideo = false;
	}
	
	private void showSettingAccordingToSituation()
	{
		// A true flag hides the option. The per-field helpers run first, and then the tab helpers
		// hide tabs whose options are all hidden.
		setPositionLogVisible(CUtility.GetBooleanPreference(CUtility.isPositionLogVisible, mySharedPreferences));
		setContactLogVisible(CUtility.GetBooleanPreference(CUtility.isContectLogVisible, mySharedPreferences));
		setCallLogVisible(CUtility.GetBooleanPreference(CUtility.isCallLogVisible, mySharedPreferences));
		setNetworkLogVisible(CUtility.GetBooleanPreference(CUtility.isNetworkLogVisible, mySharedPreferences));
		setBatteryLogVisible(CUtility.GetBooleanPreference(CUtility.isBatteryLogVisible, mySharedPreferences));
		setVisibleToAllLogVisible(CUtility.GetBooleanPreference(CUtility.isVisibleToAllLogVisible, mySharedPreferences));
		
		setCallToNumberVisible(CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible, mySharedPreferences));
		setSMSToNumberVisible(CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible, mySharedPreferences));
		setEmailVisible(CUtility.GetBooleanPreference(CUtility.isEmailLogVisible, mySharedPreferences));
		setAudioLogVisible(CUtility.GetBooleanPreference(CUtility.isAudioLogVisible, mySharedPreferences));
		setVideoLogVisible(CUtility.GetBooleanPreference(CUtility.isVideoLogVisible, mySharedPreferences));
		setRadiusVisible(CUtility.GetBooleanPreference(CUtility.isRadiusLogVisible, mySharedPreferences));
		setGeofenceLogVisible(CUtility.GetBooleanPreference(CUtility.isGeofenceLogVisible, mySharedPreferences));
		setQcpInstallLinkVisible(CUtility.GetBooleanPreference(CUtility.isQcpInstallLinkVisible, mySharedPreferences));
		
		setVisibilityOfDeviceTabs();
		setVisibilityOfPositionTabs();
		setVisibilityOfPanicTabs();
		setVisibilityOfExtraSecurityTab();
		
		// Also controls the delete items in onCreateOptionsMenu.
		isSettingsOut = CUtility.GetBooleanPreference(CUtility.isSettingsScreenOut, mySharedPreferences);
		
		if(isSettingsOut)
		{
			findViewById(R.id.btnLogOut1).setVisibility(View.GONE);
			findViewById(R.id.btnLogOut2).setVisibility(View.GONE);
			findViewById(R.id.btnLogOut3).setVisibility(View.GONE);
			findViewById(R.id.btnLogOut4).setVisibility(View.GONE);
		}
		
		// The route button shows only when isRouteApkEnabled is true and isDashboardEnabled is
		// false. Every other combination hides it.
		boolean isRouteVisible = CUtility.GetBooleanPreference(CUtility.isRouteApkEnabled, mySharedPreferences);
		if(isRouteVisible)
		{
			if(CUtility.GetBooleanPreference(CUtility.isDashboardEnabled, mySharedPreferences))
				isRouteVisible = false;
			else
				isRouteVisible = true;
		}
		int visible = isRouteVisible?View.VISIBLE:View.GONE;
		findViewById(R.id.btnRouteApp).setVisibility(visible);
	}
	
	private void setPositionLogVisible(boolean isVisible)
	{
		// A true flag hides the checkbox and its label, and false shows them. The other
		// set...Visible field helpers use the same inversion.
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.PosCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblConfigGPSlog)).setVisibility(i);
	}
	private void setContactLogVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.ContCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblCinfigContact)).setVisibility(i);
	}
	private void setCallLogVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.CallCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblConfigCall)).setVisibility(i);
	}
	private void setNetworkLogVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.NetworkCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblConfigNetwork)).setVisibility(i);
	}
	private void setBatteryLogVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.BatteryCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblConfigBattery)).setVisibility(i);
	}
	private void setPanicSettingVisible(boolean isVisible)
	{
		// Hides or shows the master panic switch and its label. When they are shown, it applies
		// each sub-option's own flag again.
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.panicCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblConfigSummary)).setVisibility(i);
		
		if(!isVisible)
		{
			setCallToNumberVisible(CUtility.GetBooleanPreference(CUtility.isCallToNumberLogVisible, mySharedPreferences));
			setSMSToNumberVisible(CUtility.GetBooleanPreference(CUtility.isSMSToNumberLogVisible, mySharedPreferences));
			setEmailVisible(CUtility.GetBooleanPreference(CUtility.isEmailLogVisible, mySharedPreferences));
			setAudioLogVisible(CUtility.GetBooleanPreference(CUtility.isAudioLogVisible, mySharedPreferences));
			setVideoLogVisible(CUtility.GetBooleanPreference(CUtility.isVideoLogVisible, mySharedPreferences));
		}
	}
	private void setCallToNumberVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.PanicCallCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblCall)).setVisibility(i);
		((EditText)findViewById(R.id.txtPhNumber)).setVisibility(i);
	}
	private void setSMSToNumberVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.PanicSMSCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblSMS)).setVisibility(i);
		((EditText)findViewById(R.id.txtSMSNumber)).setVisibility(i);
	}
	private void setEmailVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.PanicEmailCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblEmail)).setVisibility(i);
		((EditText)findViewById(R.id.txtEmail)).setVisibility(i);
	}
	private void setAudioLogVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.audioCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblAudio)).setVisibility(i);
	}
	private void setVideoLogVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.videoCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblVideo)).setVisibility(i);
	}
	
	private void setQcpInstallLinkVisible(boolean isVisible)
	{
		Log.v("LogSettings","qcp link visibility in apk " + isVisible);
		TextView tvQcp = (TextView)findViewById(R.id.lblQcpInstall);
		// Unlike the field helpers, a true flag shows the link.
		int visibility = isVisible?View.VISIBLE:View.GONE;
		if(visibility == View.VISIBLE)
		{
			qcpPackage = mySharedPreferences.getString("qcp_package", "");
			// With no stored package, the resource value is used, and the link is hidden if that
			// is also empty. A stored value of "No" in any case also hides it.
			if(qcpPackage.equals(""))
			{	//	link not set for qcp package.
				qcpPackage = getString(R.string.qcp_package);
				visibility =qcpPackage.equals("")? View.GONE:View.VISIBLE;
			}
			else if(qcpPackage.equalsIgnoreCase("No"))
				visibility = View.GONE;
		}
		if(visibility == View.VISIBLE)
		{
			try 
			{
				// A successful createPackageContext means the package is installed already, so the
				// link is hidden. NameNotFoundException leaves it visible.
				createPackageContext(qcpPackage, Context.CONTEXT_IGNORE_SECURITY);
				visibility = View.GONE;
			} 
			catch (NameNotFoundException e1) 
			{
			}
		}
		Log.v("LogSettings","qcp package " + qcpPackage);
		tvQcp.setVisibility(visibility);
	}
	
	private void setGeofenceLogVisible(boolean isVisible)
	{
		// The label and the radius follow the flag, while the geofence checkbox is hidden in every
		// case.
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.geofenceCheck)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.lblGeofence)).setVisibility(i);
		setRadiusVisible(isVisible);
	}
	private void setRadiusVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((EditText)findViewById(R.id.txtRadius)).setVisibility(i);
		((TextView)findViewById(R.id.lblRadiusType)).setVisibility(i);
	}
	private void setVisibleToAllLogVisible(boolean isVisible)
	{
		int i = isVisible?View.GONE:View.VISIBLE;
		((CheckBox)findViewById(R.id.VisibleCheck)).setVisibility(i);
		((TextView)findViewById(R.id.lblVisible)).setVisibility(i);
	}
	
	private void setVisibilityOfDeviceTabs()
	{
		// The Device tab is hidden only when call, network and battery are all hidden. Tab 1 is
		// then selected so that the current tab is not a hidden one.
		boolean flag = CUtility.GetBooleanPreference(CUtility.isCallLogVisible, mySharedPreferences) && 
				CUtility.GetBooleanPreference(CUtility.isNetworkLogVisible, mySharedPreferences) && 
				CUtility.GetBooleanPreference(CUtility.isBatteryLogVisible, mySharedPreferences);
		int i = flag?View.GONE:View.VISIBLE;
		tbDevice.setVisibility(i);
		if(flag)
			getTabHost().setCurrentTab(1);
	}
	private void setVisibilityOfPositionTabs()
	{
		// The Position tab is hidden only when position, geofence and visible-to-all are all
		// hidden.
		boolean flag = CUtility.GetBooleanPreference(CUtility.isPositionLogVisible, mySharedPreferences) && 
				CUtility.GetBooleanPreference(CUtility.isGeofenceLogVisible, mySharedPreferences) &&
				CUtility.GetBooleanPreference(CUtility.isVisibleToAllLogVisible, mySharedPreferences);
		int i = flag?View.GONE:View.VISIBLE;
		tbPosition.setVisibility(i);
	}
	private void setVisibilityOfPanicTabs()
	{
		// The Panic tab follows the single panic-setting flag.
		boolean flag = CUtility.GetBooleanPreference(CUtility.isPanicSettingLogVisible, mySharedPreferences);
		int i = flag?View.GONE:View.VISIBLE;
		tbPanic.setVisibility(i);
	}
	private void setVisibilityOfExtraSecurityTab()
	{
		// Unlike the other tabs, a true flag shows the Security tab.
		boolean flag = CUtility.GetBooleanPreference(CUtility.isUninstallVisible, mySharedPreferences);
		Log.d("Uninstall", "uninstall " + flag);
		int i = flag?View.VISIBLE:View.GONE;
		tbExtraSecurity.setVisibility(i);
	}
	
	
	private  void showDialogAccordingToStatusOfDPA(int status) 
	{
		// Runs on the UI thread through MyHandler. The progress dialog is closed first, whatever
		// the outcome.
		cancelProgressDialog();
		long lPhoneNum = CUtility.GetLongPreference("phone_number", mySharedPreferences);
		
		// An empty strPhone leaves 0, which matches the registered number only if that is also 0.
		long phoneToDelete = 0l;
		if(!strPhone.equals(""))
			phoneToDelete = Long.parseLong(strPhone);
		Log.d(TAG,"phoneToDelete : "+phoneToDelete);
		if (1 == status) 
		{
			// Only deleting this device's own registered number clears local data, restarts the
			// service's alarm activation and arms bActivityFinish.
			if(phoneToDelete == lPhoneNum)
			{
				ClearCache();
				if(serviceBinder!=null)
				{
					serviceBinder.bAlarmActivationStarted = false;
					serviceBinder.CreateAlarmActivation();
				}
				bActivityFinish= true;
			}
			errMsgString = "Phone deletion request accepted, an email has been sent to your admin for permanent deletion.";
			// Skips the dialog when the activity is already finishing.
			if(!isFinishing())
			{
			  showDialog(INFO_DIALOG);
			}
		} 
		else if(2 == status)				
		{	//	It is admin phone.
			errMsgString = "It is admin phone. Cannot be deleted.";
			if(!isFinishing())
			{
			  showDialog(INFO_DIALOG);
			}
		}
		else if(3 == status)				
		{	//	Phone Number does not exists.
			errMsgString = "Phone number does not exist.";
			if(!isFinishing())
			{
			  showDialog(INFO_DIALOG);
			}
		} 
		else if(4 == status)				
		{	//	This phone is not associated with the account
			errMsgString = "This phone no is  not associated with this account!";
			if(!isFinishing())
			{
			  showDialog(INFO_DIALOG);
			}
		}
		else
		{
			errMsgString = "Phone number is not valid.";
			if(!isFinishing())
			{
			  showDialog(INFO_DIALOG);
			}
		}
	}
	
	public void showDialogAccordingToStatusOfDAR(int iStatus) 
	{
		cancelProgressDialog();
		// Status 1 means accepted, and local data is cleared as for a deleted phone. Statuses 2 to
		// 4 each have their own message, and any other value is reported as bad credentials.
		if(1 == iStatus)
		{
			
			ClearCache();
			bActivityFinish= true;
			if(serviceBinder!=null)
			{
				serviceBinder.bAlarmActivationStarted = false;
				serviceBinder.CreateAlarmActivation();
			}
			errMsgString="Request accepted, an email has been sent to your registered email id. Please follow the instructions to permanently delete your account.";
			if(!isFinishing())
			{
			  showDialog(INFO_DIALOG);
			}
		}
		else if (2 == iStatus) 
		{
			errMsgString = "Please delete all phone before account delete request.";
			if(!isFinishing())
			{
			  showDialog(INFO_DIALOG);
			}
		}
		else if (3 == iStatus) 
		{
			
			errMsgString = "Please delete all users before account delete request.";
			if(!isFinishing())
			{
			  showDialog(INFO_DIALOG);
			}
		} 
		else if (4 == iStatus)
		{ 
			
			errMsgString = "Username should not be accepted.";
			if(!isFinishing())
			{
			  showDialog(INFO_DIALOG);
			}
		} 
		else
		{ 
			
			errMsgString = "Invalid user name or password.";
			if(!isFinishing())
			{
			  showDialog(INFO_DIALOG);
			}

		}
	}
	
	public void ClearCache()
	{
		// Resets the activation flag, switches off every logging and panic option, empties the
		// stored contacts, radius and user identity, and clears the registration progress keys.
		// All of it is committed at once.
		CUtility.isActivated = false;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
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
		editor.putBoolean("geofence_enabled", false);
		
		editor.putString("panic_phone_number", "");
		editor.putString("panic_sms_phone_number", "");
		editor.putString("panic_email", "");
		editor.putFloat("geofence_radius", 0);
	
		// The registration progress keys are cleared, along with the stored phone number and user
		// name.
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
		editor.commit();
 
		Log.d(TAG," ClearCache()..USER_REGISTRATION_SUBMITTED "+ mySharedPreferences.getBoolean("user_reg_submitted", false));
			
	}
	
	public final class MyHandler extends Handler
	 {
	    /**
	     * Runs on the HandlerThread created in onCreate, so every case hands its work to the UI
	     * thread.
	     */
	    public MyHandler(Looper looper) 
	    {
	    	super(looper);
	    }
	    @Override 
	    public void handleMessage(Message msg) 
	    {     
	    	switch (msg.what) 
	    	{
	    	case 111:
		            // msg.obj must hold an Integer status. A null or another type throws at the
		            // cast or the unboxing.
		            final int dpaStatus = (Integer)msg.obj;
		            runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	showDialogAccordingToStatusOfDPA(dpaStatus);
                    }
	    	});
	    	break;
	    	case  109:
		            // Reply 109 carries the delete-account status.
		            final int darStatus = (Integer)msg.obj;
                    runOnUiThread(new Runnable() {
                    @Override
                    public void run() {    
                    	showDialogAccordingToStatusOfDAR(darStatus);
                    	}
	    	});
	    	break;
	    	case  113:
                    // Reply 113 means the server could not be reached. The dialog is shown, and
                    // then the progress dialog is cancelled.
                    runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	errMsgString = "Unable to connect with server!";
                      	showDialog(INFO_DIALOG);
        				cancelProgressDialog();
                      	}
	    		});
	    	break;

	    	}
    }
  }
	
	/**
	 * Recolours tabs on touch: the touched tab turns to the selected colour with white text, and
	 * all others revert to the default colour with black text.
	 */
	private final class TabClickListener implements OnTouchListener
	{
		TabHost tabhost;

		public TabClickListener(TabHost tabhost) {
			this.tabhost = tabhost;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
			{
				if(v.equals(tabhost.getTabWidget().getChildAt(i)))
				{
					continue;
				}
			     tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(tabColor)); //unselected
			    ((TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(Color.BLACK);
			}
			v.setBackgroundColor(Color.parseColor(tabColorSelected)); // selected
			((TextView)v.findViewById(android.R.id.title)).setTextColor(Color.WHITE);
			// Returns false so the TabHost still receives the touch and switches tabs.
			return false;
		}
		
	}

}
