/*
 * Sends binary packets to the app server over HTTP POST on a background thread and reports each
 * outcome to the caller's handler. packetize builds the packet bytes that execute takes. The
 * server URL comes from the server_name preference through CUtility's shared preferences, so those
 * must be set first. tagValue and responseStatus pick values out of the XML-like reply text.
 */
package com.TalbeMex.WhizPSM.networkCommunication;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;

/**
 * Posts one packet to http://<server_name>/post.aspx, the way the app's QCP posters do, and answers
 * the result handler: 102 with the trimmed reply text when the server answers 200, 103 when it
 * answers anything else, 113 with the exception when the post fails. Every outcome is answered, so
 * no caller waits for ever. A failure is also told to the service handler (WRITE_DEBUG_INFO), which
 * writes it to the debug log.
 */
public class PostToNetwork extends AsyncTask<Byte, Void, Void> {
	private static final String TAG = "PostToNetwork";
	public static final int POST_SUCCESS = 102;
	public static final int POST_FAILED = 103;
	public static final int POST_EXCEPTION = 113;
	/** Service handler message: obj is a line for the debug log. */
	public static final int WRITE_DEBUG_INFO = 120;

	Handler serviceHandler;
	Handler resultHandler;

	public PostToNetwork(Handler serviceHandler, Handler resultHandler) {
		this.serviceHandler = serviceHandler;
		this.resultHandler = resultHandler;
	}

	@Override
	protected Void doInBackground(Byte... packet) {
		// AsyncTask hands the bytes over as boxed Byte values, and they are unboxed into the array
		// that is posted.
		byte[] arMsg = new byte[packet.length];
		for (int i = 0; i < packet.length; i++)
			arMsg[i] = packet[i];
		// Bytes 2 to 4 hold the three-letter code after "WZ", and it is used only to label log
		// lines. Shorter input gets an empty label.
		String code = arMsg.length >= 5 ? new String(arMsg, 2, 3) : "";
		String url = "http://" + CUtility.GetStringPreference("server_name", CUtility.mySharedPreferences).trim()
				+ "/post.aspx";

		// 10 * 1000 = 10000 ms, used both for connecting and for waiting on data, so a dead server
		// fails in about ten seconds.
		int connectionTimeout = 10 * 1000;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, connectionTimeout);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new ByteArrayEntity(arMsg));
			HttpResponse response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				response.getEntity().writeTo(ostream);
				// The reply body is decoded with the platform default charset and then trimmed.
				resultHandler.obtainMessage(POST_SUCCESS, ostream.toString().trim()).sendToTarget();
			} else {
				tellService(code + " post to " + url + " answered HTTP " + statusCode);
				resultHandler.obtainMessage(POST_FAILED).sendToTarget();
			}
		} catch (Exception e) {
			Log.e(TAG, code + " post to " + url + " failed", e);
			tellService(code + " post to " + url + " failed: " + e);
			resultHandler.obtainMessage(POST_EXCEPTION, e).sendToTarget();
		}
		return null;
	}

	/**
	 * A packet in the app's pattern: "WZ" + code + phone (int64) + total length (uint16) + timestamp
	 * (int64, local time), all little-endian, then the fields in order: a String as a 1-byte length and
	 * its ASCII bytes, a Long as int64, a Byte as one byte.
	 */
	public static Byte[] packetize(String code, long phone, Object... fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] arLongByte = new byte[8];
		out.write('W');
		out.write('Z');
		// The code must be at least three bytes long, or the write throws. Only its first three
		// bytes are sent.
		out.write(code.getBytes(), 0, 3);
		CUtility.ConvertLongInByte(arLongByte, phone);
		out.write(arLongByte, 0, 8);
		// The two bytes at offsets 13 and 14 are placeholders for the total length, filled in once
		// every field has been written.
		out.write(0);
		out.write(0);
		// The header ends at offset 23: 2 bytes for WZ, 3 for the code, 8 for the phone, 2 for the
		// length and 8 for the timestamp.
		CUtility.ConvertLongInByte(arLongByte, CUtility.utcToDefaultTimeZone(new java.util.Date().getTime()));
		out.write(arLongByte, 0, 8);
		for (Object field : fields) {
			if (field instanceof Long) {
				CUtility.ConvertLongInByte(arLongByte, (Long) field);
				out.write(arLongByte, 0, 8);
			} else if (field instanceof Byte) {
				out.write((Byte) field);
			} else {
				byte[] text = String.valueOf(field).getBytes();
				// The length is a single byte, so a string field must be at most 255 bytes long to
				// be stated correctly.
				out.write(text.length);
				out.write(text, 0, text.length);
			}
		}
		byte[] arMsg = out.toByteArray();
		// Low byte first. For example, a bare GAS packet is 23 bytes long, which gives arMsg[13] =
		// 23 and arMsg[14] = 0. Packets up to 65535 bytes fit.
		arMsg[13] = (byte) (arMsg.length & 0xFF);
		arMsg[14] = (byte) ((arMsg.length >> 8) & 0xFF);
		return CUtility.convertToByteWrapperArray(arMsg);
	}

	/** The trimmed text between <tag> and </tag> in a reply, or null when the reply has none. */
	public static String tagValue(String reply, String tag) {
		int start = reply.indexOf("<" + tag + ">");
		int end = reply.indexOf("</" + tag + ">");
		// The +2 skips the angle brackets of the opening tag. For example, in
		// "<RESPONSE>1</RESPONSE>" start is 0 and end is 11, so the text taken runs from 10 to 11,
		// giving "1". If the closing tag comes first, the result is null.
		return start >= 0 && end > start ? reply.substring(start + tag.length() + 2, end).trim() : null;
	}

	/** The number in a reply's <RESPONSE> tag, or otherwise when it has none. */
	public static int responseStatus(String reply, int otherwise) {
		try {
			// A missing tag gives null, and Integer.parseInt(null) throws NumberFormatException,
			// so the fallback covers both a missing number and a non-numeric one.
			return Integer.parseInt(tagValue(reply, "RESPONSE"));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private void tellService(String info) {
		if (serviceHandler != null)
			serviceHandler.obtainMessage(WRITE_DEBUG_INFO, info).sendToTarget();
	}
}
