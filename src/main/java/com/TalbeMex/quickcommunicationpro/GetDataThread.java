/*
 * Sends a fixed 31-byte binary request, built from a phone number and the current time, to a
 * server URL by HTTP POST off the UI thread, and reports the result to the owning activity.
 * onPreExecute shows a blocking progress dialog. doInBackground parses the number, packs and posts
 * the request, and sends one message to the activity's mHandler. onPostExecute dismisses the
 * dialog. The number-to-bytes helper writes little-endian order into a caller-supplied 8-byte
 * buffer.
 */
package com.TalbeMex.quickcommunicationpro;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetDataThread extends AsyncTask<String, Void, Void> {
	
	/**
	 * Supplies the context for the dialog and the mHandler that receives the outcome message from
	 * the background thread.
	 */
	OrderIdEntryActivity activity;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	private ProgressDialog pDialog;
	
	GetDataThread(OrderIdEntryActivity act){
		this.activity= act;
	}
	
	@Override
	protected void onPreExecute() {
		Log.d("qcp", "onPreExecute...");
		pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait..");
        pDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until onPostExecute runs, even when the request
        // fails.
        pDialog.setCancelable(false);
        pDialog.show();
	}
	
	@Override
	protected Void doInBackground(String... params) {
		
		Log.d("qcp", "doInBackground...");
		int resp_status = 0;
		// Expects params[0] as the POST URL and params[1] as the number text; with fewer than two
		// params this throws ArrayIndexOutOfBoundsException.
		String serverName = params[0];
		String pnumber = params[1];
		boolean success = false;

		String responseData="";
		
		// A non-numeric or out-of-range value cannot be sent, so the list is left as after a failure.
		long phoneNumber;
		try {
			phoneNumber = Long.parseLong(pnumber);
		} catch (NumberFormatException e) {
			activity.mHandler.obtainMessage(Utility.NETWORK_ERROR, responseData).sendToTarget();
			return null;
		}
		
		//creating and setting params for http-connetion
		int connection_Timeout = 10 * 1000;
		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams, connection_Timeout);
		HttpConnectionParams.setSoTimeout(my_httpParams, connection_Timeout);
		HttpClient httpclient = new DefaultHttpClient(my_httpParams);
		HttpPost httppost = new HttpPost(serverName);
		
		int msgLen = 31;
		int msgIndex = 0;
		
		String strWhizCode = "WZ";
		String strMsgCode = "GMS";
		
		byte arLongByte[]  = new byte[8];
		byte arShortByte[] = new byte[2];
		
		
		Date datePkt = new Date();
		long lngDate = datePkt.getTime();
		
		// Layout is a 2-byte "WZ", a 3-byte "GMS", an 8-byte number, a 2-byte value, an 8-byte
		// time and the same 8-byte time again; 2+3+8+2+8+8 = 31.
		byte arMsg[]   = new byte[msgLen];
		
		arMsg[msgIndex++] = strWhizCode.getBytes()[0];
		arMsg[msgIndex++] = strWhizCode.getBytes()[1];
		
		for (int i = 0; i < 3; i++) {
			arMsg[msgIndex++] = strMsgCode.getBytes()[i];
		}
		
		ConvertLongInByte(arLongByte, phoneNumber);
		
		for (int i = 0; i < 8; i++) {
			arMsg[msgIndex++] = arLongByte[i];
		}
		
		// Little-endian like the longs, so the bytes 0x1F, 0x00 encode 31, equal to msgLen.
		arShortByte[1] = 0x00;
		arShortByte[0] = 0x1F;
		
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];
		
		
		ConvertLongInByte(arLongByte, Utility.utcToDefaultTimeZone(lngDate));
		for (int i = 0; i < 8; i++) {
			arMsg[msgIndex++] = arLongByte[i];
		}
		
		// arLongByte still holds the converted time, so these 8 bytes repeat the previous field.
		for (int i = 0; i < 8; i++) {
			arMsg[msgIndex++] = arLongByte[i];
		}
		
		
		try {
			
			
			httppost.setEntity(new ByteArrayEntity(arMsg));
			HttpResponse response = httpclient.execute(httppost);
			resp_status = response.getStatusLine().getStatusCode();
			Log.d("qcp", "status is->"+resp_status);
			// Only a 200 status reads the body and sets success; any other status leaves success
			// false, which gives NETWORK_ERROR in finally.
			if (resp_status == HttpStatus.SC_OK) {
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				response.getEntity().writeTo(ostream);
				responseData=ostream.toString().trim();
				success = true;
			}
			return null;

		} catch (SocketException e) {
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Exactly one message per run. CONNECT_SUCCESS carries the trimmed body. NETWORK_ERROR
			// covers non-200 status and I/O failures and always carries an empty string.
			Message msg;
			if(success)
			{
				msg = activity.mHandler.obtainMessage(Utility.CONNECT_SUCCESS,responseData);
			}
			else
			{
				msg = activity.mHandler.obtainMessage(Utility.NETWORK_ERROR,responseData);
			}
			msg.sendToTarget();
			// Runs after the message is sent, on the success, non-200 and exception paths alike.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	@Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs after doInBackground returns, including the early parse-failure return, so the
        // dialog is dismissed on every path that returns normally.
        pDialog.dismiss();
      
    }
	
	/**
	 * Writes llValue least significant byte first into arbyte[0..7], so arbyte needs at least 8
	 * entries. For example, 258 (0x0102) gives 0x02, 0x01, then six zeros; a negative value fills
	 * the high bytes with 0xFF.
	 */
	public static void ConvertLongInByte(byte arbyte[], long llValue) {
		arbyte[7] = (byte) ((llValue >> 56) & 0xFF);
		arbyte[6] = (byte) ((llValue >> 48) & 0xFF);
		arbyte[5] = (byte) ((llValue >> 40) & 0xFF);
		arbyte[4] = (byte) ((llValue >> 32) & 0xFF);
		arbyte[3] = (byte) ((llValue >> 24) & 0xFF);
		arbyte[2] = (byte) ((llValue >> 16) & 0xFF);
		arbyte[1] = (byte) ((llValue >> 8) & 0xFF);
		arbyte[0] = (byte) ((llValue >> 0) & 0xFF);

	}

}
