/*
 * Wraps one forgot-password post. packetizeAndPostRFP posts the packet with this object as the
 * reply handler. handleMessage relays PostToNetwork's result to the login screen's handler.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo.ForgotPassword;

import android.os.Handler;
import android.os.Message;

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
	WhizSecureClient whizSecureClient;

	public PacketizeAndPostRequestForgotPassword(WhizSecureClient whizSecureClient) {
		this.whizSecureClient = whizSecureClient;
	}

	public int packetizeAndPostRFP(long phone, String email) {
		// The service may not be bound yet; in that case null is passed as the service handler.
		Handler serviceHandler = whizSecureClient.serviceBinder == null ? null : whizSecureClient.serviceBinder.mHandler;
		new PostToNetwork(serviceHandler, this).execute(PostToNetwork.packetize("RFP", phone, email.trim()));
		// Always returns 0; the real outcome arrives later through handleMessage.
		return 0;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == PostToNetwork.POST_SUCCESS) {
			// The fallback is 0, so a reply without a readable status is forwarded as 108 with
			// status 0, which is not one of the listed statuses.
			int status = PostToNetwork.responseStatus((String) msg.obj, 0);
			whizSecureClient.mHandler.obtainMessage(108, status).sendToTarget();
		} else if (msg.what == PostToNetwork.POST_FAILED || msg.what == PostToNetwork.POST_EXCEPTION) {
			whizSecureClient.mHandler.obtainMessage(113, msg.obj).sendToTarget();
		}
	}
}
