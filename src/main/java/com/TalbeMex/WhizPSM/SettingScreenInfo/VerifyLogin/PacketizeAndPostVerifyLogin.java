/*
 * Wraps one login check. VerifyUser posts the packet through the bound service's handler, and
 * PostToNetwork sends its result back to handleMessage. handleMessage stores what a successful
 * reply carries and always ends in one message 112 with a status, unless the code is unknown.
 * CUtility.networkError is shared with the login screen and is set here on every handled result.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo.VerifyLogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

/**
 * Builds and posts the login request and hands the server's status to whizSecureClient.mHandler as
 * message 112: 0 or 4 login accepted, 3 refused, 5 cannot connect, any other value accepted within
 * the grace period.
 *
 * VLG: "WZ" "VLG" | phone int64 | length uint16 | timestamp int64 | user name | password |
 * dashboard URL type (each a 1-byte length + ASCII).
 * Reply: <RESPONSE>n</RESPONSE><URL>dashboard address</URL><FLAGS>key=value;...</FLAGS>. The
 * address is stored as website_url and the flags as the values the server sets (ACCOUNT_EXPIRE,
 * multiple_login, dashboard_url_type, isDashboardEnabled, ...; see CWhizService.storeServerFlags).
 */
public class PacketizeAndPostVerifyLogin extends Handler {
	private static final String TAG = "VerifyLogin";
	private static final int VERIFY_USER_MSG = 112;
	private static final int STATUS_REFUSED = 3;
	private static final int STATUS_CANNOT_CONNECT = 5;

	WhizSecureClient whizSecureClient;

	public PacketizeAndPostVerifyLogin(WhizSecureClient whizSecureClient) {
		this.whizSecureClient = whizSecureClient;
	}

	public boolean VerifyUser(String user, String pwd, long phone, String dashboardUrlType) {
		Byte[] arMsgWrapper = PostToNetwork.packetize("VLG", phone, user, pwd, dashboardUrlType);
		// serviceBinder is dereferenced without a check, so the service must be bound before this
		// is called. The false return carries no result; the status arrives as message 112.
		new PostToNetwork(whizSecureClient.serviceBinder.mHandler, this).execute(arMsgWrapper);
		return false;
	}

	@Override
	public void handleMessage(Message msg) {
		// Starting at 5 means every branch that sets no status reports "cannot connect".
		int status = STATUS_CANNOT_CONNECT;
		switch (msg.what) {
			// Code 102 carries the reply text.
			case 102:
				String reply = (String) msg.obj;
				Log.d(TAG, "VLG reply " + reply);
				CUtility.networkError = "";
				// A reply without a readable status is reported as 5.
				status = PostToNetwork.responseStatus(reply, STATUS_CANNOT_CONNECT);
				SharedPreferences prefs = whizSecureClient.getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// The server names these only when they are set.
				editor.putBoolean(CUtility.ACCOUNT_EXPIRE, false);
				editor.putBoolean("multiple_login", false);
				String url = PostToNetwork.tagValue(reply, "URL");
				// Without a URL tag the earlier website_url stays.
				if (url != null)
					editor.putString("website_url", url);
				editor.commit();
				CWhizService.storeServerFlags(reply, prefs);
				break;
			// Code 103 clears the error text but still reports status 5.
			case 103:
				CUtility.networkError = "";
				break;
			case 113:
				Exception e = (Exception) msg.obj;
				// A null exception message is stored as "", so later readers never see null.
				CUtility.networkError = e.getMessage() == null ? "" : e.getMessage();
				// A phone without a connection is told to check it (the refused-login branch reads
				// networkError); any other failure means the host could not be reached.
				if (CUtility.networkError.equals("Socket is not connected"))
					status = STATUS_REFUSED;
				break;
			default:
				// Unknown codes return here, so the login screen gets no 112 message for them.
				return;
		}
		whizSecureClient.mHandler.obtainMessage(VERIFY_USER_MSG, status).sendToTarget();
	}
}
