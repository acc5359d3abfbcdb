/*
 * Builds a single-record "MSI" status packet from a QcpService's fields, posts it on a background
 * thread, and reports the result to the service's handler. doInBackground uses the same header and
 * record layout as PostStatusDataHandler, with the record count fixed at 1. Its finally block
 * sends CONNECT_SUCCESS or NETWORK_ERROR to qcpService.mHandler. The static helpers encode numbers
 * least significant byte first.
 */
package com.TalbeMex.quickcommunicationpro;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PostStatusDataThread extends AsyncTask<String, Void, Void>
{
	public static String TAG = "PostDataThread";
	
	/**
	 * Source of every value in the packet and owner of mHandler; its fields are read on the
	 * background thread while the task runs.
	 */
	QcpService qcpService;	
	
	PostStatusDataThread(QcpService service)
	{
		qcpService = service;
	}	
	
	/**
	 * This is the first method to call when this Async thread is started
	 *
	 */
	@Override
	protected void onPreExecute()
	{				
		Log.d(TAG, "onPreExecute...");
	}
	
	/**
	 * This is main worker method of this Async thread, so do expensive work here
	 * 
	 */
	@Override
	protected Void doInBackground(String... params)
	{
		Log.d(TAG, "doInBackground...");
		// params[0] is the URL to post to; any further parameters are ignored.
		String serverName = params[0];
		boolean isSuccess = false;

		try {
			HttpResponse response;
			int connection_Timeout = 10000;
			int status = 500;

			HttpParams my_httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(my_httpParams, connection_Timeout);
			HttpConnectionParams.setSoTimeout(my_httpParams, connection_Timeout);
			HttpClient httpclient = new DefaultHttpClient(my_httpParams);

			HttpPost httppost = new HttpPost(serverName);

			int k = 0;
			String strWhizCode = "WZ";
			String strMsgCode = "MSI";
			byte[] arLongByte = new byte[8];
			byte[] arShortByte = new byte[2];
			byte[] arByte = new byte[1];

			// Msg format: 2 bytes Whiz code + 3 bytes MSI code +
			// 2 bytes for message length + 8 bytes for current date/time + 8 bytes for user phone +
			// 1 byte admin email length + admin email string +
			// 1 byte record count (1 here) + 1 byte meetingid length + meetingID string +
			// 2 bytes meeting status + 2 bytes meeting comment len + comment string + 8 bytes meeting status time
			int message_length = 24 + qcpService.lmsUserEmail.getBytes().length +
								   1 + 1 + qcpService.mMeetingId.getBytes().length +
								   2 + 8 + 2 + qcpService.mMeetingComment.getBytes().length;
			// With the count fixed at 1, this matches the handler's formula 24 + mail + 1 + 13 +
			// ID + comment; a 5-byte mail, a 4-byte ID and an empty comment give 24 + 5 + 1 + 13 +
			// 4 + 0 = 47.
			byte[] arMsg = new byte[message_length];

			arMsg[k++] = strWhizCode.getBytes()[0];
			arMsg[k++] = strWhizCode.getBytes()[1];

			long lngPktDate = Utility.utcToDefaultTimeZone(System.currentTimeMillis());

			for (int i = 0; i < 3; i++) {
				arMsg[k++] = strMsgCode.getBytes()[i];
			}
			arShortByte[1] = (byte) ((message_length >> 8) & 0xFF);
			arShortByte[0] = (byte) ((message_length) & 0xFF);
			arMsg[k++] = arShortByte[0];
			arMsg[k++] = arShortByte[1];
			ConvertLongInByte(arLongByte, lngPktDate);
			for (int i = 0; i < 8; i++) {
				arMsg[k++] = arLongByte[i];
			}
			
			// A phone that isn't a valid long throws NumberFormatException, which the catch below
			// turns into NETWORK_ERROR without posting.
			long lngSender = Long.parseLong(qcpService.lmsUserPhone);
			ConvertLongInByte(arLongByte, lngSender);
			for (int i = 0; i < 8; i++) {
				arMsg[k++] = arLongByte[i];
			}		
			byte[] arText = qcpService.lmsUserEmail.getBytes();
			arMsg[k++] = (byte) arText.length;
			for (int j = 0; j < arText.length; j++) {
				arMsg[k++] = arText[j];
			}
			// record count			
			arByte[0] = (byte) (1 & 0xFF);
			arMsg[k++] = arByte[0];
			
			// add the meeting ID length, we know its a byte
			arText = qcpService.mMeetingId.getBytes();
			arMsg[k++] = (byte) arText.length;
			for (int j = 0; j < arText.length; j++) {
				arMsg[k++] = arText[j];
			}									

			int meetingStatus;
			// The boolean status is sent as the 2-byte value 1 or 0.
			if ((qcpService.mMeetingStatus))
			{
				meetingStatus = 1;
			}
			else
			{
				meetingStatus = 0;			
			}

			ConvertShortInByte(arShortByte, (short) meetingStatus);
			arMsg[k++] = arShortByte[0];
			arMsg[k++] = arShortByte[1];
			
			// Comment byte length is written low byte first; an empty comment writes 0 and the
			// copy below is skipped.
			short comment_len = (short)qcpService.mMeetingComment.getBytes().length;
			ConvertShortInByte(arShortByte, comment_len);
			arMsg[k++] = arShortByte[0];
			arMsg[k++] = arShortByte[1];
			
			// encode comment
			if(qcpService.mMeetingComment.length() > 0)
			{
				arByte = qcpService.mMeetingComment.getBytes();				
				for (int j = 0; j < arByte.length; j++) {
					arMsg[k++] = arByte[j];
				}
			}
			
			// The status time gets the same Utility zone shift as the packet date.
			long lngTime = Utility.utcToDefaultTimeZone(qcpService.mMeetingStatusTime);
			ConvertLongInByte(arLongByte, lngTime);
			for (int j = 0; j < 8; j++) {
				arMsg[k++] = arLongByte[j];
			}
					
			httppost.setEntity(new ByteArrayEntity(arMsg));
			response = httpclient.execute(httppost);
			status = response.getStatusLine().getStatusCode();
			Log.d(TAG, "status is->" + status);

			if (status == HttpStatus.SC_OK)
			{
				isSuccess = true;	
			}
		}catch (Exception e) {
			// Any failure, including parsing, encoding or I/O, only prints the stack trace;
			// isSuccess stays false.
			e.printStackTrace();
		}				
		finally
		{
			Message msg;		
			// arg1 is 2 for both outcomes, so the service can tell them apart only by what.
			if(isSuccess)
			{	
				msg = qcpService.mHandler.obtainMessage(Utility.CONNECT_SUCCESS);
				msg.arg1 = 2;
			}
			else
			{
				msg = qcpService.mHandler.obtainMessage(Utility.NETWORK_ERROR);
				msg.arg1 = 2;
			}			
			msg.sendToTarget();
		}		
		return null;
	}
	/**
	 * This method gets called after completion of doInBackground() method
	 * 
	 */
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
	}

    /**
     * Adds only the zone's raw offset, so daylight saving is not applied; in a zone at UTC+1, an
     * input of 0 becomes 3600000.
     */
    public static long utcToDefaultTimeZone(long utcTime)
    {
        TimeZone tz = TimeZone.getDefault();
        long timeoffset = tz.getRawOffset();
        return (utcTime + timeoffset);
    }
    
	/**
	 * Writes aLong into ar[0..7] with ar[0] getting the lowest byte; ar needs at least 8 elements.
	 */
	public static void ConvertLongInByte(byte[] ar, long aLong)
	{				
		ar[7] = (byte) ((aLong >> 56) & 0xFF);
		ar[6] = (byte) ((aLong >> 48) & 0xFF);
		ar[5] = (byte) ((aLong >> 40) & 0xFF);
		ar[4] = (byte) ((aLong >> 32) & 0xFF);
		ar[3] = (byte) ((aLong >> 24) & 0xFF);
		ar[2] = (byte) ((aLong >> 16) & 0xFF);
		ar[1] = (byte) ((aLong >> 8) & 0xFF);
		ar[0] = (byte) ((aLong) & 0xFF);
	}	

	/**
	 * Writes the low byte to ar[0] and the high byte to ar[1].
	 */
	public static void ConvertShortInByte(byte[] ar, short aShort)
	{				
		ar[1] = (byte) ((aShort >> 8) & 0xFF);
		ar[0] = (byte) ((aShort) & 0xFF);
	}

	/**
	 * Stores the double's IEEE 754 bits low byte first; a null aDouble throws NullPointerException
	 * on unboxing.
	 */
	public static void ConvertDoubleInByte(byte[] ar, Double aDouble)
	{
		long aLong;
		aLong = Double.doubleToLongBits(aDouble);
		ar[7] = (byte) ((aLong >> 56) & 0xFF);
		ar[6] = (byte) ((aLong >> 48) & 0xFF);
		ar[5] = (byte) ((aLong >> 40) & 0xFF);
		ar[4] = (byte) ((aLong >> 32) & 0xFF);
		ar[3] = (byte) ((aLong >> 24) & 0xFF);
		ar[2] = (byte) ((aLong >> 16) & 0xFF);
		ar[1] = (byte) ((aLong >> 8) & 0xFF);
		ar[0] = (byte) ((aLong) & 0xFF);
	}
	
}
