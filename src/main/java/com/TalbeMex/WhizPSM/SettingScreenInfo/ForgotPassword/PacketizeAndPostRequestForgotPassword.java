package com.TalbeMex.WhizPSM.SettingScreenInfo.ForgotPassword;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

/**
 * Builds and posts the forgot-password request and hands the server's status to
 * whizSecureClient.mHandler as message 108 (1 a new password was mailed, 2 email not registered,
 * 3 account not activated, 4 email not associated with this phone), or 113 when the post fails.
 *
 * RFP: "WZ" "RFP" | phone int64 | length uint16 | timestamp int64 | email (1-byte length + ASCII).
 * Reply: <RESPONSE>n</RESPONSE>.
 */
public class PacketizeAndPostRequestForgotPassword extends Handler {
	private static final String TAG = "RequestForgotPassword";
	WhizSecureClient whizSecureClient;

	public PacketizeAndPostRequestForgotPassword(WhizSecureClient whizSecureClient) {
		this.whizSecureClient = whizSecureClient;
	}

	public int packetizeAndPostRFP(long phone, String email) {
		Handler serviceHandler = whizSecureClient.serviceBinder == null ? null : whizSecureClient.serviceBinder.mHandler;
		new PostToNetwork(serviceHandler, this).execute(PostToNetwork.packetize("RFP", phone, email.trim()));
		return 0;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 102) {
			String reply = (String) msg.obj;
			int status = 0;
			try {
				status = Integer.parseInt(reply.substring(reply.indexOf("<RESPONSE>") + 10, reply.indexOf("</RESPONSE>")).trim());
			} catch (RuntimeException e) {
				Log.e(TAG, "no status in the reply " + reply, e);
			}
			whizSecureClient.mHandler.obtainMessage(108, status).sendToTarget();
		} else if (msg.what == 103 || msg.what == 113) {
			whizSecureClient.mHandler.obtainMessage(113, msg.obj).sendToTarget();
		}
	}
}
