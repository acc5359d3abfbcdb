/*
 * Builds a 24-byte request tagged "GSU" that carries a phone number, the current time and a
 * dashboard URL type. It posts the request through the WhizSecureClient's service binder handler.
 * Replies come back to handleMessage on this object, which forwards every outcome to the client's
 * handler as what 127: the response string on success, or the literal "failure" otherwise.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo.VerifyLogin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.SettingScreenInfo.WhizSecureClient;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

public class PacketizeAndPostGetDashboard extends Handler{
private static final String TAG = "GetDashboard";
	
	/**
	 * GetUrl sets this to the last phone number requested.
	 */
	long phoneNumber;
	WhizSecureClient whizSecureClient;
	
	public PacketizeAndPostGetDashboard(WhizSecureClient whizSecureClient){
		this.whizSecureClient = whizSecureClient;
	}
	
	/**
	 * Always returns false, because aResult is never changed; the URL arrives asynchronously
	 * through handleMessage.
	 */
	public boolean GetUrl(long phone, byte dashBoardUrlType){
		phoneNumber = phone;
		
		boolean aResult = false;
		int msgIndex = 0;
		String strWhizCode = "WZ";
		String strMsgCode = "GSU";
		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];
		
		// The layout is 2 bytes "WZ" + 3 bytes "GSU" + 8 phone + 2 length + 8 time + 1 URL type =
		// 24, written low byte first as 24 then 0.
		int msgLen = 24; 	
		
		byte arMsg[] = new byte[msgLen];
		
		// Adding value to arMsg one by one at proper position
		
		Date datePkt = new Date();
		long lngDate = datePkt.getTime();
		
		arMsg[msgIndex++] = strWhizCode.getBytes()[0];
		arMsg[msgIndex++] = strWhizCode.getBytes()[1];
		
		for(int i = 0; i < 3; i++){
			arMsg[msgIndex++] = strMsgCode.getBytes()[i];
		}
		
		CUtility.ConvertLongInByte(arLongByte, phoneNumber);
		
		for(int i = 0; i < 8; i++){
			arMsg[msgIndex++] = arLongByte[i];
		}
		
		arShortByte[1] = (byte)0;
		arShortByte[0] = (byte) 24;
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];
		
		// arLongByte still holds the phone bytes until this call overwrites it with the converted
		// timestamp.
		CUtility.ConvertLongInByte(arLongByte, CUtility.utcToDefaultTimeZone(lngDate));
		for(int i = 0; i < 8; i++){
			arMsg[msgIndex++] = arLongByte[i];
		}
		
		// The URL type is the final byte, at index 23.
		arMsg[msgIndex++] = dashBoardUrlType;
		
		// Converting arMsg to Byte[] as PostToNetwork accepts only Wrapper types and not primitive types
		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);
		
		PostToNetwork mPostToNetwork = new PostToNetwork(whizSecureClient.serviceBinder.mHandler, this);
		mPostToNetwork.execute(arMsgWrapper);
		
		// The error text is cleared as soon as execute is started, not when the reply arrives.
		CUtility.networkError="";// clears any logged error message.
		
		return aResult;
	}

	// Handle responses from called Functions
	@Override
	public void handleMessage(Message msg){
		Message messageForClient;
		switch(msg.what){
			case PostToNetwork.POST_SUCCESS:
			{
				Log.v(TAG,"true");
				String responseData = (String)msg.obj;
				
				// send the response data to client for future processing
				messageForClient = whizSecureClient.mHandler.obtainMessage(127, responseData);			
				messageForClient.sendToTarget();
			}
			break;
			case PostToNetwork.POST_FAILED:
			// Failure and exception share one path, and the exception object is dropped, so the
			// client sees only the string "failure".
			case PostToNetwork.POST_EXCEPTION:
			{
				Log.v(TAG,"false");
				
				messageForClient = whizSecureClient.mHandler.obtainMessage(127, "failure");			
				messageForClient.sendToTarget();
			}
			break;
		}
	}
}
