/*
 * Shows a settings screen whose buttons open the panic, geofence and trip settings screens, open
 * the terms and privacy pages in a browser, and ask to delete the phone or the account. Each tap
 * also sends an analytics event. The stored status value decides whether the user counts as an
 * admin phone, and that hides or shows the delete-account and geofence buttons. The delete buttons
 * delete nothing here. Once confirmed, they hand an Intent holding "req_type" (1 = phone, 2 =
 * account, 3 = admin phone) and the user's details back as the activity result, then finish, so
 * the calling activity does the work.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo.DeleteAccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalbeMex.WhizPSM.ConfigurationInfo.DashBoard;
import com.TalbeMex.WhizPSM.PanicInfo.PanicSettingsMultipleNew;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.actionbar.TripSettings;
import com.TalbeMex.WhizPSM.actionbar.WhizAnalyticsApp;
import com.TalbeMex.WhizPSM.actionbar.model.ListRowItem;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class AccountManagement extends ActionBarActivity{
	private static final String TAG = "AccountMgmt";
	/**
	 * Action codes used only inside this class to pick a dialog in showConfirmationDialog; they
	 * are not the "req_type" values sent back to the caller.
	 */
	private static final int DELETE_PHONE = 1;
	private static final int DELETE_ACCOUNT = 2;
	private Button btnDeleteAccount;
	private Button btnDeletePhone;
	private Button btnPanicSettings;
	private Button btnGeoSettings;
	private Button btnTripSettings;
	private TextView terms;
	private TextView privacy;
	String[] mAccList;
	List<ListRowItem> rowAccItems;
	ListView mAccListView;
	private String strPhone;
	private String errMsgString = "";
	public static final Integer[] images = {R.drawable.ic_delete, R.drawable.ic_delete};
	/**
	 * True when the stored status is 4 or 6; it drives button visibility and makes delete-phone
	 * skip its dialog.
	 */
	private boolean adminPhone;
	/**
	 * Opened in onCreate, so getUserName, getUserPass and getUserPhone must not run before
	 * onCreate.
	 */
	private SharedPreferences mySharedPreferences;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen hit is sent only on first creation, not when the activity is rebuilt after a
		// configuration change.
		if (savedInstanceState == null) {
		    // Obtain the shared Tracker instance.
		     WhizAnalyticsApp application = (WhizAnalyticsApp) getApplication();
		     Tracker  mTracker = application.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
		     mTracker.setScreenName("Settings Screen Reached)");
			 mTracker.send(new HitBuilders.AppViewBuilder().build());
		 }
		setContentView(R.layout.account_management);
		// The caller must supply a "title" extra, because the bundle and key are read without a
		// check.
		Bundle bundle = this.getIntent().getExtras() ;
		String title = bundle.getString("title");
		setTitle(title);
		//Read shared preference, determine if we have an admin phone number and show/hide delete account button
		mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF,Context.MODE_PRIVATE);
		// Defaults to 0 when the key was never stored, which counts as a non-admin phone.
		int CNUStatus = mySharedPreferences.getInt("cnu_response_status", 0);
		
		btnDeletePhone   = (Button)findViewById(R.id.btnDeletePhone);
		btnDeleteAccount = (Button)findViewById(R.id.btnDeleteAccount);
		btnPanicSettings = (Button)findViewById(R.id.panicSettings);
		btnGeoSettings   = (Button)findViewById(R.id.geofence);
		btnTripSettings = (Button)findViewById(R.id.tripSettings);
		terms  			 = (TextView)findViewById(R.id.terms);
		privacy			 = (TextView)findViewById(R.id.privacy);
		
		// For example, status 4 or 6 gives true, while 0 or 5 gives false.
		adminPhone = ((CNUStatus == 4) || (CNUStatus == 6));

		if (!adminPhone) {
			// GONE rather than INVISIBLE, so the remaining buttons close up the gap.
			btnDeleteAccount.setVisibility(View.GONE);
			btnGeoSettings.setVisibility(View.GONE);
		}
		btnDeletePhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WhizAnalyticsApp application = (WhizAnalyticsApp) getApplication();
				Tracker  mTracker = application.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
		        mTracker.setScreenName("Settings Screen");
			    mTracker.send(new HitBuilders.EventBuilder()
			            .setCategory(getString(R.string.category_settings))
			            .setAction(getString(R.string.action_delete_phone))
			            .build());
				// The analytics event is sent before the dialog appears, so it is counted even if
				// the user cancels.
				showConfirmationDialog(DELETE_PHONE);
			}
		});
		btnDeleteAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				WhizAnalyticsApp application = (WhizAnalyticsApp) getApplication();
				Tracker  mTracker = application.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
		        mTracker.setScreenName("Settings Screen");
			    mTracker.send(new HitBuilders.EventBuilder()
			            .setCategory(getString(R.string.category_settings))
			            .setAction(getString(R.string.action_delete_account))
			            .build());
				showConfirmationDialog(DELETE_ACCOUNT);
			}
		});
		btnPanicSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(AccountManagement.this, PanicSettingsMultipleNew.class);
				// SINGLE_TOP reuses the target activity if it is already on top, instead of
				// stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("title", "Panic Settings");
				startActivity(intent);
			}
		});
		btnGeoSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				// Without a network the geofence screen is not opened, and no analytics event is
				// logged.
				if(Utility.isNetworkAvailable(AccountManagement.this))
				{
					WhizAnalyticsApp application = (WhizAnalyticsApp) getApplication();
					Tracker  mTracker = application.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
			        mTracker.setScreenName("Settings Screen");
				    mTracker.send(new HitBuilders.EventBuilder()
				            .setCategory(getString(R.string.category_settings))
				            .setAction(getString(R.string.action_geofence))
				            .build());
					Intent intent=new Intent(AccountManagement.this, DashBoard.class);
					// Tells DashBoard which page to show; the title extra sets its heading.
					intent.putExtra("pagename", "GeofencingSettingsUI.aspx");
					intent.putExtra("title", "Geofence Settings");
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
			    }
			    else
			    {
			    	showToast("No network available");
			    }
				
			}
		});
		btnTripSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(AccountManagement.this, TripSettings.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("title", "Trip Settings");
				startActivity(intent);
			}
		});
		
		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri ;
				uri= "http://www.vendor.example/index.php/terms-of-use";
				// ACTION_VIEW hands the address to whatever app handles web links; the analytics
				// event follows the launch.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
				WhizAnalyticsApp application = (WhizAnalyticsApp) getApplication();
				Tracker  mTracker = application.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
		        mTracker.setScreenName("Settings Screen");
			    mTracker.send(new HitBuilders.EventBuilder()
			            .setCategory(getString(R.string.category_settings))
			            .setAction("Terms")
			            .build());
				
			}
		});
		
		
		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri ;
				uri= "http://www.vendor.example/index.php/privacy-policy";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
				WhizAnalyticsApp application = (WhizAnalyticsApp) getApplication();
				Tracker  mTracker = application.getTracker(WhizAnalyticsApp.TrackerName.APP_TRACKER);
		        mTracker.setScreenName("Settings Screen");
			    mTracker.send(new HitBuilders.EventBuilder()
			            .setCategory(getString(R.string.category_settings))
			            .setAction("Pivacy")
			            .build());
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		 super.onBackPressed(); 
	}
	
	private void showToast(String msg) 
	{
		  Toast toast= Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		  toast.setGravity(Gravity.CENTER, 0, 0);
		  toast.show();
	}
	
	/**
	 * Builds and shows the confirmation dialog for DELETE_PHONE or DELETE_ACCOUNT. The positive
	 * button sets RESULT_OK with the request data and finishes. Cancel only closes the dialog and
	 * leaves the screen open.
	 */
	public void showConfirmationDialog(int actionType) { 
		AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this); //defining the confirmation dialog box
		String msg;
		String username, userpass;
		confirmationDialog.setIcon(android.R.drawable.ic_delete);
		if (actionType == DELETE_PHONE) {
			// Admin phones get no dialog: they return req_type 3 with no phone number, and the
			// caller decides what to do.
			if (adminPhone) {		// this is an admin phone, let the calling activity take action
				Intent intent = new Intent();	//sending back the information to the calling activity
				intent.putExtra("req_type", 3);
				setResult(RESULT_OK, intent);	//Set result code
				finish();
				// This return skips show(), so no empty dialog flashes before finish.
				return;
			} else {
				msg = "Are you sure to delete your phone from account?";
				confirmationDialog.setTitle("Delete Phone");
				confirmationDialog.setMessage(msg);
				confirmationDialog.setIcon(android.R.drawable.ic_delete);
				confirmationDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {//Ok button function
					public void onClick(DialogInterface dialog, int whichButton) {
						// The phone number is read when OK is pressed, not when the dialog is
						// built; the local variable hides the strPhone field.
						String strPhone = getUserPhone();
						Log.d(TAG, "Phone to delete "+strPhone);
						Intent intent = new Intent();	//sending back the information to the calling activity
						intent.putExtra("req_type", 1);
						intent.putExtra("UserPhone", strPhone);
						setResult(RESULT_OK, intent);	//Set result code
						// Finishing delivers the result Intent to the activity that started this
						// one for a result.
						finish();
					}
				});
				confirmationDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//no operation
					}
				});									
			}
		} else if (actionType == DELETE_ACCOUNT) {
			msg = "Are you sure to delete your account?";
			// Unlike the phone path, the credentials are read when the dialog is built and
			// captured by the listener below.
			username = getUserName();
			userpass = getUserPass();
	        confirmationDialog.setTitle("Delete Account");
	        confirmationDialog.setMessage(msg);
	        confirmationDialog.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent();	//sending back the information to the calling activity
					intent.putExtra("req_type", 2);
					intent.putExtra("UserName", username);
					intent.putExtra("UserPass", userpass);
					setResult(RESULT_OK, intent);	//Set result code
					finish();
	            }
	        });
			confirmationDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	//no operation
			    }
			});									
		}
	    // Any actionType other than the two codes reaches here having set only the icon.
	    confirmationDialog.show(); //show the dialog   
	}
	public String getUserName() //Reading stored login name, falling back to the mail id
	{
		String name= mySharedPreferences.getString("user_name", "");
		String userName = name;
		if ((!name.contains("@")) && (!TextUtils.isEmpty(name)))
		{
			name= mySharedPreferences.getString("user_mail_id", "");
			if (TextUtils.isEmpty(name))
			{
				name= mySharedPreferences.getString("user_email_id", "");
			}
			userName = name;
		}
		return userName;
	}
	public String getUserPass() //Reading stored password
	{
		// Returns "" when no password has been stored.
		String pw= mySharedPreferences.getString("password", "");
		return pw;
	}
	public String getUserPhone()
	{
		// The stored long is turned into its decimal string, so the caller receives digits without
		// leading zeros.
		return Long.toString(CUtility.GetLongPreference("phone_number", mySharedPreferences));
	}
	 
}
