/*
 * Builds a variable-length phone-list request tagged "GPL" that carries a phone number and an
 * email address. It posts the request through PostToNetwork and forwards the raw reply to the
 * activity handler. This object is the reply handler: handleMessage passes a successful response
 * string on as what 128, and failures as what 113, with the exception attached when one occurred.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo.DeletePhone;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

public class PacketizeAndPostGetPhoneList extends Handler{
	private static final String TAG = "GetPhoneList";
	Handler serviceHandler;
	Handler activityHandler;
	private int res;
	
	public PacketizeAndPostGetPhoneList(Handler serviceHandler,Handler activityHandler){
		this.serviceHandler = serviceHandler;
		this.activityHandler = activityHandler;
	}
	
	public int packetizeAndPostGPL(long phoneNumber, String emailid){
		int res = 0;
		int msgIndex = 0;
		String strWhizCode = "WZ";
		String strMsgCode = "GPL";
		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];
		
		// There are 16 fixed bytes ("WZ", "GPL", 8-byte phone, 2-byte length, 1 email-length byte)
		// plus one byte per email character, so a 20-character email gives 36.
		int msgLen = 16 + emailid.length(); 	
		
		byte arMsg[] = new byte[msgLen];
		
		// Adding value to arMsg one by one at proper position
			
		arMsg[msgIndex++] = strWhizCode.getBytes()[0];
		arMsg[msgIndex++] = strWhizCode.getBytes()[1];
		
		for(int i = 0; i < 3; i++){
			arMsg[msgIndex++] = strMsgCode.getBytes()[i];
		}
		
		CUtility.ConvertLongInByte(arLongByte, phoneNumber);
		
		for(int i = 0; i < 8; i++){
			arMsg[msgIndex++] = arLongByte[i];
		}
		
		Log.d(TAG, "email "+emailid+" Phone "+phoneNumber);
		Log.d(TAG,msgLen+"");
		// The length is split low byte first, so 36 becomes 36 then 0; lengths up to 65535 fit in
		// the two bytes.
		arShortByte[1] = (byte)((msgLen>>8)&0xFF);
		arShortByte[0] = (byte)(msgLen&0xFF);
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];
		// The email length takes a single byte, so the cast represents only lengths 0 to 255
		// exactly.
		arMsg[msgIndex++] = (byte) (emailid.length());
		byte[] arBytes = emailid.getBytes();
		Log.d(TAG,"arBytes len "+arBytes.length+"msgIndex "+msgIndex);
		for(int i=0; i<emailid.length();i++){
			arMsg[msgIndex++] = arBytes[i];
		}
		
		// Converting arMsg to Byte[] as PostToNetwork accepts only Wrapper types and not primitive types
		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);
		
		PostToNetwork mPostToNetwork = new PostToNetwork(serviceHandler, this);
		mPostToNetwork.execute(arMsgWrapper);
		return res;
	}

	@Override
	public void handleMessage(Message msg){
		Message message;
		switch(msg.what){
			case PostToNetwork.POST_SUCCESS:
				Log.v(TAG,"true");
				String responseData = (String)msg.obj;
				Log.d(TAG,"Response of GPL "+responseData);
				// No parsing happens here; the receiver must interpret the response text itself.
				message = activityHandler.obtainMessage(128,responseData);
				message.sendToTarget();
				break;
			case PostToNetwork.POST_FAILED:
				Log.v(TAG,"false");
				message = activityHandler.obtainMessage(113);			
				message.sendToTarget();
				
				break;
			case PostToNetwork.POST_EXCEPTION:
				Exception e = (Exception)msg.obj;
				Message failureMessage = activityHandler.obtainMessage(113, e);			
				failureMessage.sendToTarget();
			break;
		}
	}
}
