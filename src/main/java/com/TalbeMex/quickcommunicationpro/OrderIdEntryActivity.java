/*
 * Lets the user either pick a meeting from a list or type an ID, then stores the choice in the
 * shared preferences and finishes with RESULT_OK. Pressing back, or pressing Ok while a list row
 * is selected but the list is empty, finishes with RESULT_CANCELED. When route mode is off and the
 * network is up, onCreate starts a GetDataThread request to a server URL with the stored phone
 * number, and MyHandler turns the reply or a network error into list rows. Offline, or after an
 * error, it falls back to meeting data cached on the same day. parseMeetingData appends to
 * mListItems and mListMeetings together, so one index, selectedPosition, addresses both. In route
 * mode no list is loaded, and the text field is prefilled with a trip name plus a timestamp.
 */
package com.TalbeMex.quickcommunicationpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.TalbeMex.locationtracker.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

public class OrderIdEntryActivity extends Activity {

	private boolean isIdFromServer;
	private SharedPreferences sharedPrefs;
	/**
	 * Dialog ID whose text onPrepareDialog fills from msgString each time it is shown.
	 */
	private static final int MSG_DIALOG = 101;
	private static final int INFO_DIALOG = 102;
	/**
	 * Set by validate just before showDialog(MSG_DIALOG), so the dialog shows the latest reason.
	 */
	private String msgString;
	private ListView lvItems;
	private View txtView;
	// -1 means the ID is typed in manually; otherwise the selected list position
	public static int selectedPosition = -1;
	/**
	 * Adapter rows keyed by KEY_ID and KEY_NAME; row i describes the same meeting as mListMeetings
	 * entry i.
	 */
	private ArrayList<HashMap<String, String>> mListItems;
	private ListViewAdapter adapter; 
	private String TAG = "QCP-ID";
	public static final String KEY_NAME = "name";
	public static final String KEY_ID = "id";
	Handler mHandler;
	boolean mRouteEnabled;
	/**
	 * Static, so other classes can read it; parseMeetingData appends to it and onCreate starts it
	 * empty.
	 */
	static public ArrayList<MeetingInfo> mListMeetings;
	
  
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// A window feature must be requested before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	mHandler = new MyHandler(getMainLooper());
    	sharedPrefs = getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF , Context.MODE_PRIVATE);
    	final String serverUrl = getServerUrl();
    	mListMeetings = new ArrayList<MeetingInfo>();
    	// A pick of an earlier visit does not belong to this list.
    	selectedPosition = -1;
    	final String phoneNumber = sharedPrefs.getString("lms_user_phone", "");
    	isIdFromServer = sharedPrefs.getBoolean("id_from_server", false);
    	mRouteEnabled = Boolean.parseBoolean(getString(R.string.is_route_enabled));
    	
    	setContentView(R.layout.id_list);
    	
    	lvItems = (ListView) findViewById(R.id.id_list);
    	
    	final Button btnOk = (Button) findViewById(R.id.btnOk);
    	final Button btnInfo = (Button) findViewById(R.id.btnMoreInfo);
    	final EditText etOrder = (EditText) findViewById(R.id.etMeetingId);
    	final boolean isRouteEnabled = mRouteEnabled;
    	
    	// Route mode prefills a fresh trip name, so Ok can save it without typing.
    	if(mRouteEnabled) {
    		etOrder.setText(getTripNameFromTripSettings());
    	}
    	
    	txtView = findViewById(R.id.empty_list);
    	
    	btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
					
				String id = "";
				String manualId = etOrder.getText().toString().trim();
				
				// Typed path: the text is validated, and inner spaces become underscores.
				if(selectedPosition == -1) {
					if(!validate(manualId)){
						return;
					} else {
						// Any space triggers reframing, for example "ab  cd" becomes "ab_cd".
						if (manualId.contains(" ")) {
							id = reframeOrderId(manualId);
							Log.d("HELLO ", id);
						} else {
							id = manualId;
						}
					}
				} else {
					
					// Picking from the list stores an empty manual_id, so that key only holds a
					// typed value.
					manualId = "";
					if(mListItems.size() > 0) {
						id = mListItems.get(selectedPosition).get("id");
					} else {
						setResult(RESULT_CANCELED);
						finish();
						return;
					}
				}
				
				Log.i(TAG, "id saved " + id);
				SharedPreferences sharedPref = OrderIdEntryActivity.this.getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF , Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("order_id", id);
				editor.putString("manual_id", manualId);
				String meetingName = "";
				String meetingTime = "";
				
				// The same index works here because mListMeetings is filled in step with
				// mListItems.
				if(selectedPosition != -1 && mListMeetings.size() > 0) {
					meetingName = mListMeetings.get(selectedPosition).getMeetingName();
					meetingTime = mListMeetings.get(selectedPosition).getMeetingTime();						
				}
				editor.putString("meeting_name", meetingName);
				editor.putString("meeting_time", meetingTime);
				// commit writes synchronously, so the values are saved before finish returns
				// control to the caller.
				editor.commit();
				setResult(RESULT_OK);
				finish();
			}
		});
    	
    	// Info stays disabled until a list row is picked, and a touch on the text field disables
    	// it again.
    	btnInfo.setEnabled(false);
    	btnInfo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if(mListMeetings.size() > 0) {
					Intent intent = new Intent(OrderIdEntryActivity.this, MeetingDescriptionActivity.class);
					startActivity(intent);
				}
			}
		});
 
    	lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				selectedPosition = pos;
				// Rows are redrawn after the pick, now that selectedPosition has changed.
				adapter.notifyDataSetChanged();
				etOrder.clearFocus();
				etOrder.setCursorVisible(false);
				btnInfo.setEnabled(true);
				
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				// After clearFocus there may be no focused view, in which case a null token is
				// passed.
				inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
    	
    	etOrder.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {

				// Touching the field switches back to typed entry, but only outside route mode;
				// returning false lets the EditText still take the touch.
				if(!isRouteEnabled) {
					selectedPosition = -1;
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
					etOrder.setCursorVisible(true);
					btnInfo.setEnabled(false);
				}
				
				return false;
			}
		});
    	
    	if(mRouteEnabled) {
    		
    		btnInfo.setVisibility(View.GONE);
    		etOrder.setHint(getString(R.string.route_name_entry_hint));
    		
    	} else {
    		if(Utility.isNetworkAvailable(getApplicationContext())) {
        		new GetDataThread(OrderIdEntryActivity.this).execute(serverUrl, phoneNumber);
        		
    		} else {
    			Log.i(TAG, "n/w not available");
    			String meetingStr = "";
    			if(isMeetingDataValid()) {
    				Log.d(TAG, "getting local meeting data");
    				meetingStr = sharedPrefs.getString("meeting_data", "");
    			} else {
    				Log.d(TAG, "local meeting data is old!");
    			}
    			
    			// An empty or stale cache gives an empty string, which parses to no rows, so the
    			// empty-list view is shown.
    			mListItems = parseMeetingData(meetingStr);
    			setListData();
    		}
    	}
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {

        // One builder serves every dialog ID; the initial message gives the dialog a message area
        // for onPrepareDialog to fill.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("Invalid Input");
        builder.setMessage("");
        builder.setPositiveButton("Ok", null);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        return builder.create();
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Only MSG_DIALOG gets its text set here.
        switch(id) {

        case MSG_DIALOG:
        	((AlertDialog)dialog).setMessage(msgString);
        	break;
        }
    }

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}
	 
	/**
	 * Joins the non-empty space-separated words with underscores, for example "north  side" gives
	 * "north_side". Callers pass trimmed text, so the first word is never empty. Input without a
	 * space returns an empty string.
	 */
	private String reframeOrderId(String orderNumber){
		
		String name = "";
		if (orderNumber.contains(" ")) {
			
			String[] words = orderNumber.split(" ");
			for (int i = 0; i < words.length; i++) {
				
				String word = words[i].trim();
				if(!word.equals("")) {
					if (i == 0) {
						name = word;
					} else {
						name += "_" + word;
					}
				}
			}
			return name;
		} else {
			return name;
		}
	}
	
	/**
	 * In route mode only an empty name is rejected; otherwise a '$' is rejected as well. Each
	 * failure shows MSG_DIALOG and returns false.
	 */
	private boolean validate(String id) {
		
		boolean retValue = true;
		
		if(mRouteEnabled) {
			
			if(id.equals("")) {
				msgString = "Please enter route name";
	    		showDialog(MSG_DIALOG);
	    		retValue = false;
			}
		} else {
		
			if (id.equals("")) {
				msgString = "Please Enter ID.";
	    		showDialog(MSG_DIALOG);
				retValue = false;
			} else if (id.contains("$")) {
				msgString = "$ symbol is not allowed.";
				showDialog(MSG_DIALOG);
				retValue = false;
			}
		}
		
		return retValue;
	}
	
	private String getServerUrl() {
		
		String url = "http://";
		String urls[] = getResources().getStringArray(R.array.lms_server_urls);

		if (urls.length == 1) {
			url += urls[0];
		} else {
			Random random = new Random();
			url += urls[random.nextInt(urls.length)];
		}
		
		url += "/post.aspx";
		
		return url;
	}
	
	private final class MyHandler extends Handler {

		MyHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
				
				// msg.obj holds the reply text, which is cached with the current time so
				// isMeetingDataValid can accept it later the same day.
				case Utility.CONNECT_SUCCESS:
					mListItems = parseMeetingData(msg.obj.toString());
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("meeting_data", msg.obj.toString());
					editor.putLong("meeting_sync_date", System.currentTimeMillis());
					editor.commit();
					setListData();
					break;
					
				// After a network error the same-day cache is used if there is one, otherwise an
				// empty list.
				case Utility.NETWORK_ERROR:
					Toast.makeText(OrderIdEntryActivity.this, "Network Error ", Toast.LENGTH_SHORT).show();
					String meetingStr = "";
					if(isMeetingDataValid()) {
						meetingStr = sharedPrefs.getString("meeting_data", "");
					} 
					
					mListItems = parseMeetingData(meetingStr);
					setListData();
					break;
			}
		}
	}
	
	// Cached meeting data is only used on the day it was synced
	private boolean isMeetingDataValid() {
		
		boolean valid = false;
		// A missing sync time defaults to 0, which maps to the epoch day and so fails the
		// comparison today.
		long syncTime = sharedPrefs.getLong("meeting_sync_date", 0);
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(syncTime);
		
		int dd1 = cal1.get(Calendar.DAY_OF_MONTH);
		int mm1 = cal1.get(Calendar.MONTH);
		int yy1 = cal1.get(Calendar.YEAR);
		
		int dd2 = cal2.get(Calendar.DAY_OF_MONTH);
		int mm2 = cal2.get(Calendar.MONTH);
		int yy2 = cal2.get(Calendar.YEAR);
		
		// Day, month and year are compared in the default time zone, so a sync made just before
		// midnight is stale just after it.
		if(mm1 == mm2 && dd1 == dd2 && yy1 == yy2) {
			valid = true;
		}
		
		return valid;
	}
	
	private void setListData() {
		
		// A new adapter is built on every load, and the empty view is only ever made visible here,
		// never hidden.
		adapter = new ListViewAdapter(OrderIdEntryActivity.this, mListItems);
		lvItems.setAdapter(adapter);
		
		if (mListItems.size() == 0) {
			txtView.setVisibility(View.VISIBLE);
		}
	}
	
	// Data looks like <DATA>entry<#>entry...</DATA>, each entry holding <Id>, <Name>, <Time>, <Address>, <Desc>, <Latitude> and <Longitude> tags
	private ArrayList<HashMap<String, String>> parseMeetingData(String data) {
		
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		
		// Empty input, or input without both DATA tags, yields an empty list and adds nothing to
		// mListMeetings.
		if(!data.equals("")) {
			String content;
			int start = data.indexOf("<DATA>");
			int end = data.indexOf("</DATA>");
			if (start != -1 && end != -1) {

				// The offset 6 is the length of "<DATA>", so the content starts just after the
				// opening tag.
				content = data.substring(start+6, end);
				if(!content.equals("")) {
					String[] entries = content.split("<#>");
					// The same array is reused for each entry; its values are copied into the map
					// and a MeetingInfo before the next entry overwrites them.
					String[] fields = new String[7];
					for (String entry : entries) {

						HashMap<String, String> map = new HashMap<String, String>();
						
						start = entry.indexOf("<Id>");
						end = entry.indexOf("</Id>");
						// Each offset equals the length of its opening tag, for example 4 for
						// "<Id>" and 11 for "<Longitude>".
						fields[0] = entry.substring(start+4, end);

						start = entry.indexOf("<Name>");
						end = entry.indexOf("</Name>");
						fields[1] = entry.substring(start+6, end);

						start = entry.indexOf("<Time>");
						end = entry.indexOf("</Time>");
						fields[2] = entry.substring(start+6, end);

						start = entry.indexOf("<Address>");
						end = entry.indexOf("</Address>");
						fields[3] = entry.substring(start+9, end);
						
						start = entry.indexOf("<Desc>");
						end = entry.indexOf("</Desc>");
						fields[4] = entry.substring(start+6, end);
						
						start = entry.indexOf("<Latitude>");
						end = entry.indexOf("</Latitude>");
						fields[5] = entry.substring(start+10, end);
						
						start = entry.indexOf("<Longitude>");
						end = entry.indexOf("</Longitude>");
						fields[6] = entry.substring(start+11, end);
						
						map.put(KEY_ID, fields[0]);
						String timePrefix = "";
						// A time is shown in brackets before the name, for example time "10:00"
						// and name "Review" give "(10:00) Review"; an empty time leaves just the
						// name.
						if(!fields[2].equals("")) timePrefix = "("+fields[2]+") ";
						String displayName = timePrefix+fields[1];
						map.put(KEY_NAME, displayName);
						items.add(map);
						mListMeetings.add(new MeetingInfo(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6]));
					}
				}
			}
		}
		
		return items;
	}
	
	private String getTripNameFromTripSettings() {
		
		// The stored base name defaults to "Trip" and is followed by a space and the current time
		// as ddMMyyyy-HHmmss.
		String defaultTripName = sharedPrefs.getString("trip_name_date", "Trip");
		
		Calendar todayDate = Calendar.getInstance();
		String currentDate = " "
				+ makeDoubleDigit(todayDate.get(Calendar.DAY_OF_MONTH))
				+ makeDoubleDigit(todayDate.get(Calendar.MONTH) + 1)
				+ String.valueOf(todayDate.get(Calendar.YEAR))
				+ "-"
				+ makeDoubleDigit(todayDate.get(Calendar.HOUR_OF_DAY))
				+ makeDoubleDigit(todayDate.get(Calendar.MINUTE)) 
				+ makeDoubleDigit(todayDate.get(Calendar.SECOND));
		
		return defaultTripName + currentDate;
	}
	
	/**
	 * Pads values below 10 with a zero, for example 7 becomes "07" and 12 stays "12".
	 */
	private String makeDoubleDigit(int val) {
		
		return (val < 10) ? "0" + String.valueOf(val) : String.valueOf(val);
	}
}
