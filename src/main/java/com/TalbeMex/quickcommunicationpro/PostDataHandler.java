/*
 * Collects settled meeting events from the database, serialises them with putMeetingEvent and
 * packetizeMeetingEvents, posts them on the calling thread with postToServer, and reports the
 * outcome to itself as a message. handleMessage then deletes the posted rows on success. It uses
 * the ids and DBAdapter that the latest packetizeAndPostMeetingEvents call left in arPkIds and
 * mDbAdapter, so a second call must not start before the first one's message is handled. The
 * static packet helpers are shared with PostDataThread.
 */
package com.TalbeMex.quickcommunicationpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.scanpdf2mail.DBAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The twin of PostStatusDataHandler for trip (meeting) start/stop events: packs the tblMeetingEvent
 * rows whose location is settled (record_status 1) into one MEI packet, posts it, and deletes those
 * rows once the server answers 200. Rows still waiting for a location fix (status 0) wait for the
 * next upload.
 *
 * MEI packet, integers little-endian, strings 1-byte length + ASCII:
 * "WZ" "MEI" | phone int64 | total length uint16 | packet time int64 (local ms) | email |
 * record count (1 byte, at most 255 per packet) | per record: meeting id | type int16 (1 start,
 * 0 stop) | event time int64 (local ms) | latitude double | longitude double | location source int16
 * | location time int64 (local ms).
 */
public class PostDataHandler extends Handler {

	public static String TAG = "PostData";
	/** Fixed part of a packet before the email: "WZ" + code + phone + length + time. */
	static final int HEADER_LENGTH = 23;

	Context context;
	private SharedPreferences sharedPrefs;
	private String serverUrl;
	DBAdapter mDbAdapter;
	/**
	 * Row keys of the records in the last packet, in packet order; handleMessage deletes exactly
	 * these.
	 */
	private int[] arPkIds;

	public PostDataHandler(Context ctx) {
		context = ctx;
		sharedPrefs = context.getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * Blocks for the database read and the HTTP post, so it must not run on the UI thread. It
	 * returns without posting when the read fails, when nothing is settled or when the stored
	 * phone is not a number.
	 */
	public void packetizeAndPostMeetingEvents(String aPostURL) {
		Log.d(TAG, "packetizeAndPostMeetingEvents...");
		serverUrl = aPostURL;
		mDbAdapter = new DBAdapter(context);
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		int count = 0;
		try {
			mDbAdapter.open();
			Cursor c = mDbAdapter.getMeetingEvents(1);
			// Column use: 0 row key, 1 meeting ID, 2 type, 3 event time, 4 latitude, 5 longitude,
			// 6 location source, 7 location time.
			arPkIds = new int[Math.min(c.getCount(), 255)];
			// count is checked first, so the cursor never advances past a row that would not be
			// sent.
			while (count < arPkIds.length && c.moveToNext()) {
				arPkIds[count++] = c.getInt(0);
				putMeetingEvent(records, c.getString(1), c.getInt(2), c.getLong(3), c.getDouble(4),
						c.getDouble(5), c.getInt(6), c.getLong(7));
			}
			c.close();
			mDbAdapter.close();
		} catch (SQLiteException sqe) {
			Log.e(TAG, "DB error : " + sqe.getMessage());
			return;
		}
		if (count < 1) {
			Log.d(TAG, "No settled record in meeting event table, returning!");
			return;
		}
		long phone;
		try {
			// An absent preference reads as the empty string, which parseLong rejects, so nothing
			// is sent and the rows stay.
			phone = Long.parseLong(sharedPrefs.getString("lms_user_phone", ""));
		} catch (NumberFormatException e) {
			Log.e(TAG, "No LMS phone number, meeting events not sent");
			return;
		}
		byte[] packet = packetizeMeetingEvents(sharedPrefs.getString("user_mail_id", ""), phone,
				count, records.toByteArray());
		// The message is queued to this Handler's looper, so deletion happens there, after this
		// method returns.
		obtainMessage(postToServer(serverUrl, packet) ? Utility.CONNECT_SUCCESS : Utility.NETWORK_ERROR).sendToTarget();
	}

	/** Appends one MEI record. Times are UTC ms, sent as local ms like the other packets. */
	static void putMeetingEvent(ByteArrayOutputStream out, String meetingId, int type, long eventTime,
			double latitude, double longitude, int locationSource, long locationTime) {
		// These are scratch buffers, each written out before the next conversion refills it. Each
		// record is 1 + id bytes + 36 (2 type, 8 event time, 8 + 8 position, 2 source, 8 location
		// time), so a 10-byte id gives 47 bytes.
		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];
		byte[] id = meetingId.getBytes();
		// write(int) keeps only the low 8 bits, so the length byte is right for ids up to 255
		// bytes. getBytes uses the platform charset, one byte per ASCII character.
		out.write(id.length);
		out.write(id, 0, id.length);
		PostStatusDataHandler.ConvertShortInByte(arShortByte, (short) type);
		out.write(arShortByte, 0, 2);
		PostStatusDataHandler.ConvertLongInByte(arLongByte, Utility.utcToDefaultTimeZone(eventTime));
		out.write(arLongByte, 0, 8);
		PostStatusDataHandler.ConvertDoubleInByte(arLongByte, latitude);
		out.write(arLongByte, 0, 8);
		PostStatusDataHandler.ConvertDoubleInByte(arLongByte, longitude);
		out.write(arLongByte, 0, 8);
		PostStatusDataHandler.ConvertShortInByte(arShortByte, (short) locationSource);
		out.write(arShortByte, 0, 2);
		PostStatusDataHandler.ConvertLongInByte(arLongByte, Utility.utcToDefaultTimeZone(locationTime));
		out.write(arLongByte, 0, 8);
	}

	/** The whole MEI packet around count records made by putMeetingEvent. */
	static byte[] packetizeMeetingEvents(String email, long phone, int count, byte[] records) {
		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];
		byte[] mail = email.getBytes();
		// The length counts the whole packet: header, mail length byte, mail, count byte and
		// records. A 15-byte email with one 47-byte record gives 23 + 1 + 15 + 1 + 47 = 87.
		int length = HEADER_LENGTH + 1 + mail.length + 1 + records.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream(length);
		out.write(new byte[] { 'W', 'Z', 'M', 'E', 'I' }, 0, 5);
		PostStatusDataHandler.ConvertLongInByte(arLongByte, phone);
		out.write(arLongByte, 0, 8);
		PostStatusDataHandler.ConvertShortInByte(arShortByte, (short) length);
		out.write(arShortByte, 0, 2);
		PostStatusDataHandler.ConvertLongInByte(arLongByte,
				Utility.utcToDefaultTimeZone(System.currentTimeMillis()));
		out.write(arLongByte, 0, 8);
		out.write(mail.length);
		out.write(mail, 0, mail.length);
		// Only the low byte of count is written, which is why callers stop at 255 records.
		out.write(count);
		out.write(records, 0, records.length);
		return out.toByteArray();
	}

	/** Posts on the calling thread with 10 s timeouts; true when the server answers 200. */
	static boolean postToServer(String url, byte[] aMessage) {
		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams, 10000);
		HttpConnectionParams.setSoTimeout(my_httpParams, 10000);
		// A new client is made per call. The first timeout limits connecting, the second each wait
		// for data.
		HttpClient httpclient = new DefaultHttpClient(my_httpParams);
		HttpPost httppost = new HttpPost(url);
		try {
			httppost.setEntity(new ByteArrayEntity(aMessage));
			HttpResponse response = httpclient.execute(httppost);
			int status = response.getStatusLine().getStatusCode();
			Log.d(TAG, "status is->" + status);
			return status == HttpStatus.SC_OK;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// CONNECT_SUCCESS only follows a 200, so rows are deleted only once the server has accepted
		// them.
		case Utility.CONNECT_SUCCESS:
			Log.i(TAG, "meeting events posted successfully!");
			try {
				mDbAdapter.open();
				mDbAdapter.deleteMeetingEvents(arPkIds);
				mDbAdapter.close();
			} catch (SQLiteException sqe) {
				Log.e(TAG, "Error deleting meeting event records! " + sqe.getMessage());
			}
			break;

		// The rows stay in the table, so the next call sends them again.
		case Utility.NETWORK_ERROR:
			Log.i(TAG, "meeting events connect error");
			break;
		}
	}
}
