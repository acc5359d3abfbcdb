/*
 * Wraps one server look-up. packetizeAndPostGVS posts the packet with this object as the reply
 * handler, so PostToNetwork's result comes back to handleMessage. handleMessage turns it into
 * message 114 or 113 for the activity's handler.
 */
package com.TalbeMex.WhizPSM.AccountActivation;

import android.os.Handler;
import android.os.Message;

import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

/**
 * Asks the server named by the pref server_name (at first the directory in R.array.lms_server_urls)
 * which server keeps this phone's account, and hands the name to activityHandler as message 114,
 * or 113 when the post fails.
 *
 * GVS: "WZ" "GVS" | phone int64 | length uint16 | timestamp int64.
 * Reply: <SERVER_NAME>host</SERVER_NAME> ("invalid" for an expired account).
 */
public class PacketizeAndPostGetServer extends Handler {
	Handler serviceHandler;
	Handler activityHandler;

	public PacketizeAndPostGetServer(Handler serviceHandler, Handler activityHandler) {
		this.serviceHandler = serviceHandler;
		this.activityHandler = activityHandler;
	}

	public void packetizeAndPostGVS(long phoneNumber) {
		new PostToNetwork(serviceHandler, this).execute(PostToNetwork.packetize("GVS", phoneNumber));
	}

	@Override
	public void handleMessage(Message msg) {
		// A successful reply without a SERVER_NAME tag is not treated as success; it falls through
		// and is reported as 113, with the reply text as obj.
		if (msg.what == PostToNetwork.POST_SUCCESS) {
			String serverName = PostToNetwork.tagValue((String) msg.obj, "SERVER_NAME");
			if (serverName != null) {
				activityHandler.obtainMessage(114, serverName).sendToTarget();
				return;
			}
		}
		// Any other message code is ignored, so the activity gets nothing for it.
		if (msg.what == PostToNetwork.POST_SUCCESS || msg.what == PostToNetwork.POST_FAILED || msg.what == PostToNetwork.POST_EXCEPTION)
			activityHandler.obtainMessage(113, msg.obj).sendToTarget();
	}
}
