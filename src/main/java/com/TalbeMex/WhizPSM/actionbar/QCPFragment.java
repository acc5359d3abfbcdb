/*
 * Shows a list of capture actions with icons and an on/off control. The control saves a started
 * flag and an order id in shared preferences, posts or removes an ongoing notification, and
 * broadcasts a refresh action on each change. The flag and id are read in onCreate, shown in
 * onCreateView, and reloaded by onActivityResult when the order-id entry screen returns with
 * request code 100. List taps go through QCPItemClickListener to displayView. When the flag is off
 * and no id is held, the photo, drawing and voice items open the order-id screen instead.
 */
package com.TalbeMex.WhizPSM.actionbar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.TalbeMex.WhizPSM.PanicInfo.CPanicByWidget;
import com.TalbeMex.WhizPSM.actionbar.adapter.CustomListViewAdapter;
import com.TalbeMex.WhizPSM.actionbar.model.ListRowItem;
import com.TalbeMex.draw2mail.DrawPadActivity;
import com.TalbeMex.locationtracker.R;
import com.TalbeMex.quickcommunicationpro.OrderIdEntryActivity;
import com.TalbeMex.quickcommunicationpro.Utility;
import com.TalbeMex.scanpdf2mail.WhizCaptureActivity;
import com.TalbeMex.voice2mail.RecorderActivity;

import java.util.ArrayList;
import java.util.List;

public class QCPFragment extends Fragment {

    /**
     * Row titles from the string array resource; displayView also reads entries 1 and 2 as titles
     * passed to the drawing and voice screens.
     */
    String[] mQCPList;
    ListView mQCPListView;

    List<ListRowItem> rowItems;

    /**
     * Icons are paired with mQCPList by index, so the string array must have no more than these
     * five entries or building the rows throws ArrayIndexOutOfBoundsException.
     */
    public static final Integer[] images = {R.drawable.ic_picture,
                                            R.drawable
                                                    .ic_hand_note,
                                            R.drawable.ic_voice,
                                            R.drawable
                                                    .ic_panic,
                                            R.drawable.ic_status};

    static final String TAG = "QCPFragment";


    private Context appContext;
    private SharedPreferences sharedPrefs;
    private boolean started;
    private String routeId;
    /**
     * Built once in onCreate and reused by every issueNotification call, so each start posts the
     * same title, text and tap target.
     */
    private NotificationCompat.Builder mBuilder;

    private TextView txtRouteId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"Fragment.onCreate....");
        // The application context outlives this fragment, so the later intents, broadcasts and
        // system-service lookups do not keep the activity alive.
        appContext = getActivity().getApplicationContext();
        sharedPrefs =
                appContext.getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
        buildNotification();
        started = sharedPrefs.getBoolean("meeting_started", false);
        // When stopped, any stored order id is wiped and committed, so a fresh fragment never
        // reuses an id left over from an earlier run; while started, the saved id is kept and
        // shown.
        if(!started) {
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.putString("order_id","");
            edit.commit();
            routeId = "";
        }
        else {
            routeId = sharedPrefs.getString("order_id","");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qcp, container, false);

        mQCPList = getResources().getStringArray(R.array.listQCP_array);
        rowItems = new ArrayList<ListRowItem>();

        txtRouteId = (TextView) rootView.findViewById(R.id.txtViewRouteId);

        // One row per string; for example, a three-entry array yields rows 0 to 2 paired with the
        // first three icons.
        for (int i = 0; i < mQCPList.length; i++) {
            ListRowItem item = new ListRowItem(images[i],
                                               mQCPList[i]);
            rowItems.add(item);
        }

        mQCPListView =
                (ListView) rootView.findViewById(R.id.qcp_layout);
        CustomListViewAdapter adapter =
                new CustomListViewAdapter(appContext, R.layout
                        .qcp_list_layout_final, rowItems,R.id.icon,R.id.title);
        mQCPListView.setAdapter(adapter);
        mQCPListView.setOnItemClickListener(new QCPItemClickListener());

        // Devices at or below Ice Cream Sandwich get the ToggleButton in the layout, newer ones
        // the Switch. Both handlers run the same logic, so a change to one must be mirrored in the
        // other.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ToggleButton toggleBtn = (ToggleButton) rootView.findViewById(R.id.toggle_btn);
            toggleBtn.setChecked(started);
            toggleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToggleButton btn = (ToggleButton) v;
                    Intent orderIntent = new Intent(appContext,OrderIdEntryActivity.class);
                    if(btn.isChecked()) {
                        // Turning on with no order id opens the entry screen and unchecks the
                        // control again. Entering an id only stores it (see onActivityResult), so
                        // the user has to switch on a second time to start.
                        if(!started && routeId.equals("")) {
                            startActivityForResult(orderIntent, 100);
                            btn.setChecked(false);
                        }
                        else {
                            startMeeting();
                        }
                    }
                    else {
                        stopMeeting();
                    }
                }
            });
        } else {
            Switch switchBtn = (Switch) rootView.findViewById(R.id.switch1);
            switchBtn.setChecked(started);
            switchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Switch btn = (Switch) v;
                    Intent orderIntent = new Intent(appContext,OrderIdEntryActivity.class);
                    if(btn.isChecked()) {
                        if(!started && routeId.equals("")) {
                            startActivityForResult(orderIntent, 100);
                            btn.setChecked(false);
                        }
                        else {
                            startMeeting();
                        }
                    }
                    else {
                        stopMeeting();
                    }
                }
            });

        }

        // The label is filled only while started; when stopped, routeId was just cleared in
        // onCreate.
        if(started) {
            txtRouteId.setText(routeId);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100: order id entry finished, the id was stored in the preferences
        if(requestCode == 100 && resultCode == Activity.RESULT_OK ) {
            // The entry screen hands the id back through preferences rather than through the
            // result intent, so data is not read here.
            routeId = sharedPrefs.getString("order_id","");
            txtRouteId.setText(routeId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class QCPItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            displayView(position);
        }

    }

    /**
     * Switching the selected menu items...
     * */
    private void displayView(int position) {

        // Built up front but launched only by the gated cases 0 to 2, with request code 100 so
        // onActivityResult picks up the new id.
        Intent orderIntent = new Intent(appContext,OrderIdEntryActivity.class);

        switch (position) {
            case 0:// Photo capture activity
                // The gate opens when the flag is on or an id is already held. For example, after
                // an id is entered while stopped, routeId is non-empty and the capture screen
                // opens directly.
                if(!started) {
                    if(routeId.equals("")) {
                        startActivityForResult(orderIntent,100);
                        break;
                    }
                }

                Intent intent = new Intent(appContext,WhizCaptureActivity.class);

                intent.putExtra("docType", "jpeg");
                startActivity(intent);

                break;

            case 1:// Drawing activity
                if(!started) {
                    if(routeId.equals("")) {
                        startActivityForResult(orderIntent,100);
                        break;
                    }
                }

                Intent drawIntent = new Intent(appContext,DrawPadActivity.class);
                drawIntent.putExtra("title", mQCPList[1]);
                startActivity(drawIntent);

                break;

            case 2: // Voice recording..
                if(!started) {
                    if(routeId.equals("")) {
                        startActivityForResult(orderIntent,100);
                        break;
                    }
                }

                Intent voiceIntent = new Intent(appContext,RecorderActivity.class);
                voiceIntent.putExtra("title", mQCPList[2]);
                startActivity(voiceIntent);
                break;

            // Panic needs no order id, so it is never gated.
            case 3: // C-Panic activity
                Intent panicIntent = new Intent(appContext,CPanicByWidget.class);
                startActivity(panicIntent);

                break;
            // Position 4 (the fifth row, status icon) and anything beyond it do nothing on tap.
            default:
                break;
        }

    }

    private void buildNotification() {
        Intent notifyIntent = new Intent(appContext,
                                         MainActivity.class);
        // Tapping the notification opens MainActivity; request code 0 and no flags mean every
        // build here describes the same pending intent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(appContext, 0,
                                          notifyIntent, 0);
        String notificationTitle = getString(R.string.notification_title);
        String notificationInfo  = getString(R.string.notification_info);
        mBuilder = new NotificationCompat.Builder(appContext);
        mBuilder.setSmallIcon(R.drawable.notify_meeting_status_on);
        mBuilder.setContentTitle(notificationTitle);
        mBuilder.setContentText(notificationInfo);
        mBuilder.setContentIntent(pendingIntent);
        // Ongoing, so the user cannot swipe it away; only cancelNotification removes it.
        mBuilder.setOngoing(true);
    }

    private void issueNotification() {
        if(mBuilder != null)
        {
            NotificationManager notificationManager =
                    (NotificationManager) appContext.getSystemService
                            (Context.NOTIFICATION_SERVICE);
            Notification notification = mBuilder.build();
            // Id 1001 must match the id in cancelNotification, and reposting with it replaces any
            // notification already shown rather than adding a second.
            notificationManager.notify(1001, notification);
        }
        else {
            Log.d(TAG, "Notification failed to build!!");
        }
    }

    private void cancelNotification(){

        NotificationManager notificationManager =
                (NotificationManager) appContext.getSystemService
                        (Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1001);
    }

    private void startMeeting() {
        Log.d(TAG, "Meeting started ");
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The in-memory flag changes at once so the gates in displayView and the toggle handlers
        // see it before the preference write.
        started = true;
        editor.putBoolean("meeting_started", true);
        editor.putLong("meeting_event_time", System.currentTimeMillis());
        issueNotification();
        // Commit writes synchronously before the broadcast goes out, so receivers reading the
        // preferences see the new flag and event time.
        editor.commit();
        broadcastMessage("com.TalbeMex.LMS_QCP.refresh_providers");

    }

    private void stopMeeting() {
        Log.d(TAG, "Meeting stopped ");
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Only the in-memory id and its label are cleared here. The stored order_id is left as is,
        // and the cleared routeId makes the next gated action ask for an id again.
        started = false;
        // The next meeting or capture asks for a fresh order id (QcpService clears the stored one
        // once it has recorded the stop).
        routeId = "";
        txtRouteId.setText(routeId);
        editor.putBoolean("meeting_started", false);
        editor.putLong("meeting_event_time", System.currentTimeMillis());
        cancelNotification();
        editor.commit();
        broadcastMessage("com.TalbeMex.LMS_QCP.refresh_providers");
    }

    /**
     * Sends an implicit broadcast with no extras; receivers are expected to reload state from the
     * shared preferences.
     */
    private void broadcastMessage(String action) {
        Intent intent = new Intent(action);
        appContext.sendBroadcast(intent);
    }


}
