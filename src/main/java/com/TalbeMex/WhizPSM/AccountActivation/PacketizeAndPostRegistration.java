/*
 * Wraps one registration post. packetizeAndPostCNU posts the packet with this object as the reply
 * handler. handleMessage turns PostToNetwork's result into message 115 with the status, or 113.
 */
package com.TalbeMex.WhizPSM.AccountActivation;

import android.os.Handler;
import android.os.Message;

import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

/**
 * Registers this phone and hands the server's status to activityHandler as message 115, or 113 when
 * the post fails. Statuses (WhizSecureClient shows them): 1 email already registered, 2 invalid
 * email, 3 phone already registered, 4 new account registered (admin phone), 5 phone added,
 * 6 re-registered, 7 no more phones allowed, 8 phone migration requested, 9 phone re-added.
 *
 * CNU: "WZ" "CNU" | phone int64 | length uint16 | timestamp int64 | type (1 byte: 1 new account,
 * 2 this phone added to an existing account) | email | first name | last name | country (each a
 * 1-byte length + ASCII; the names and country are empty for type 2).
 * Reply: <RESPONSE>n</RESPONSE>.
 */
public class PacketizeAndPostRegistration extends Handler {
	/**
	 * These byte values are written as the packet's type field and must match the server's
	 * numbering.
	 */
	public static final byte NEW_ACCOUNT = 1;
	public static final byte ADD_PHONE = 2;
	Handler serviceHandler;
	Handler activityHandler;

	public PacketizeAndPostRegistration(Handler serviceHandler, Handler activityHandler) {
		this.serviceHandler = serviceHandler;
		this.activityHandler = activityHandler;
	}

	public void packetizeAndPostCNU(long phoneNumber, byte type, String email, String firstName, String lastName,
			String country) {
		new PostToNetwork(serviceHandler, this).execute(
				PostToNetwork.packetize("CNU", phoneNumber, type, email, firstName, lastName, country));
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == PostToNetwork.POST_SUCCESS) {
			// -1 is the fallback, so a reply without a readable RESPONSE is reported as 113. Any
			// status of 0 or more, including values outside the listed ones, is forwarded as 115.
			int status = PostToNetwork.responseStatus((String) msg.obj, -1);
			if (status >= 0) {
				activityHandler.obtainMessage(115, status).sendToTarget();
				return;
			}
		}
		// Message codes other than these three are dropped without telling the activity.
		if (msg.what == PostToNetwork.POST_SUCCESS || msg.what == PostToNetwork.POST_FAILED || msg.what == PostToNetwork.POST_EXCEPTION)
			activityHandler.obtainMessage(113, msg.obj).sendToTarget();
	}
}
