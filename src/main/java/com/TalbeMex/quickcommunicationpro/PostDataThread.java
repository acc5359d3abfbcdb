/*
 * Builds a one-record MEI packet from qcpService's current fields in the background, posts it to
 * params[0] and reports the result to qcpService.mHandler. No database row is involved, so nothing
 * is deleted or kept for a retry here.
 */
package com.TalbeMex.quickcommunicationpro;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Posts the current trip event of qcpService (its meeting id, start/stop, event time and last
 * location) as a one-record MEI packet (layout in PostDataHandler), and reports CONNECT_SUCCESS (sent)
 * or NETWORK_ERROR (not sent) with arg1 1 to qcpService.mHandler.
 */
public class PostDataThread extends AsyncTask<String, Void, Void> {

	public static String TAG = "PostDataThread";

	QcpService qcpService;

	PostDataThread(QcpService service) {
		qcpService = service;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Stays false when the phone does not parse, so the finally block reports NETWORK_ERROR.
		boolean isSuccess = false;
		try {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			PostDataHandler.putMeetingEvent(record, qcpService.mMeetingId,
					qcpService.mMeetingStarted ? 1 : 0, qcpService.mMeetingEventTime,
					qcpService.lastLoc.getLatitude(), qcpService.lastLoc.getLongitude(),
					qcpService.mLocationSource, qcpService.lastLoc.getTime());
			byte[] packet = PostDataHandler.packetizeMeetingEvents(qcpService.lmsUserEmail,
					Long.parseLong(qcpService.lmsUserPhone), 1, record.toByteArray());
			isSuccess = PostDataHandler.postToServer(params[0], packet);
		} catch (NumberFormatException e) {
			Log.e(TAG, "No LMS phone number, meeting event not sent");
		} finally {
			// The finally block reports even when an exception escapes the try, so mHandler hears
			// once per run.
			Message msg = qcpService.mHandler.obtainMessage(isSuccess ? Utility.CONNECT_SUCCESS : Utility.NETWORK_ERROR);
			msg.arg1 = 1;
			msg.sendToTarget();
		}
		return null;
	}
}
