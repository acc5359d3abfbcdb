/*
 * Builds a binary delete-account request and posts it through PostToNetwork. The request holds the
 * "WZ"/"DAR" codes, the phone number, the message length, a timestamp, and the username and
 * password, each with a length prefix. This object is also the Handler that PostToNetwork reports
 * back to. handleMessage reads the reply into the shared res field through parseTheString, then
 * forwards the outcome to activityHandler: 109 with the result code, or 113 on failure. The answer
 * therefore arrives only later, on the Handler's thread, not as the return value of the post call.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo.DeleteAccount;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

public class PacketizeAndPostDeleteAccountRequest extends Handler {
	private static final String TAG = "PacketizeAndPostDeleteAccountRequest";
	Handler serviceHandler;
	Handler activityHandler;
	/**
	 * Holds the last parsed reply code. It starts at 0 and keeps its old value when a reply has no
	 * tags.
	 */
	private int res;	
	
	public PacketizeAndPostDeleteAccountRequest(Handler serviceHandler, Handler activityHandler) {
		this.serviceHandler = serviceHandler;
		this.activityHandler = activityHandler;
	}

	/*
	 * Packs the delete account request (phone number, time stamp, user name and password) into a byte array and posts it */
	public int packetizeAndPostDAR(long phoneNumber, String username, String pwd) {
		// This local hides the field, so the method always returns 0; the real outcome comes later
		// through handleMessage.
		int res=0;
		Log.v(TAG,"In the DAR");
		int msgIndex=0;
		String strWhizCode = "WZ";
		String strMsgCode = "DAR";
		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];	
		// Lengths are counted in bytes of the platform default charset, not in characters.
		short lenUsername = (short) username.getBytes().length;
		short lenPwd = (short) pwd.getBytes().length;
		Date datePkt = new Date();
		long lngDate = datePkt.getTime();
		// The layout is 2 code + 3 type + 8 phone + 2 length + 8 time + 1 + name + 1 + password.
		// For example, a 5-byte name and a 4-byte password give 2+3+8+2+8+1+5+1+4 = 34.
		int msgLen = 2 + 3 + 8 + 2 + 8 + 1 + lenUsername + 1 + lenPwd;
		
		byte[] arMsg = new byte[msgLen];
		
		arMsg[msgIndex++] = strWhizCode.getBytes()[0];
		arMsg[msgIndex++] = strWhizCode.getBytes()[1];
		for(int i=0; i< 3; i++)
			arMsg[msgIndex++] = strMsgCode.getBytes()[i];
			
		// arLongByte is reused for the timestamp below, so each copy must finish before the buffer
		// is refilled.
		CUtility.ConvertLongInByte(arLongByte, phoneNumber);		
		for(int i=0; i< 8; i++)
			arMsg[msgIndex++] = arLongByte[i];
		// message Length copying
		arShortByte[1] = (byte) ((msgLen >> 8) & 0xFF);
		arShortByte[0] = (byte) (msgLen & 0xFF);	
		// The length goes out low byte first: 34 is sent as 0x22, then 0x00.
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];
		// time stamp
		CUtility.ConvertLongInByte(arLongByte, CUtility.utcToDefaultTimeZone(lngDate));
		// The timestamp is the current time after utcToDefaultTimeZone adjusts it.
		for(int i=0; i< 8; i++)
			arMsg[msgIndex++] = arLongByte[i];
		
		// The username length takes a single byte, matching the 1 counted for it in msgLen.
		arMsg[msgIndex++] = (byte) lenUsername;
		for ( int i=0; i < lenUsername; i++)
			arMsg[msgIndex++] = username.getBytes()[i];
				
		arMsg[msgIndex++] = (byte) lenPwd;
		for ( int i=0; i < lenPwd; i++)
			arMsg[msgIndex++] = pwd.getBytes()[i];
		
		// The message is boxed into a Byte[] because that is the type PostToNetwork.execute is
		// given.
		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);
		
		// Passing this as the second handler routes the post result back into handleMessage.
		PostToNetwork mPostToNetwork = new PostToNetwork(serviceHandler, this);
	    mPostToNetwork.execute(arMsgWrapper);
	    
		return res;
	}
	
	/**
	 * Reads the integer between the tags into res. The offset 10 is the length of "<RESPONSE>", so
	 * "<RESPONSE>1</RESPONSE>" gives 1. It returns true even when the tags are missing, and false
	 * only when the text between them is not a number.
	 */
	public boolean parseTheString(String responseData)
	{
		boolean parsed = false;
		try
		{
			int positionStart = responseData.indexOf("<RESPONSE>");
			int positionEnd = responseData.indexOf("</RESPONSE>");
			if(positionStart>-1 && positionEnd>positionStart)
			{
				res = Integer.parseInt(responseData.substring(positionStart+10, positionEnd));
			}
			parsed=true;
		}
		catch(NumberFormatException ex)
		{
			ex.printStackTrace();
		}
		return parsed;
	}
	
	/**
	 * On success, 109 is sent with the boxed res only if parsing succeeded; a non-numeric reply
	 * sends nothing. A failure sends 113 alone, and an exception sends 113 with the exception as
	 * obj.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PostToNetwork.POST_SUCCESS:
		{
			Log.v(TAG,"true");
			String responseData = (String)msg.obj;
			Log.d(TAG, "RESPONCE OF DAR IS ->" + responseData);
			if(parseTheString(responseData))
			{
				Message message = activityHandler.obtainMessage(109, Integer.valueOf(res));
				message.sendToTarget();
			}
			break;
		}
		case PostToNetwork.POST_FAILED:
		{
			Log.v(TAG,"false");
			Message message = activityHandler.obtainMessage(113);
			message.sendToTarget();
			break;
		}
		case PostToNetwork.POST_EXCEPTION:
		{
			Exception e = (Exception) msg.obj;
			Message message = activityHandler.obtainMessage(113, e);
			message.sendToTarget();
			break;
		}
		}

	};

}
