/*
 * Builds a fixed 31-byte delete-phone request tagged "DPA", posts it through PostToNetwork, and
 * turns the asynchronous reply into a message for the activity handler. packetizeAndPostDPA passes
 * this object to PostToNetwork as the reply handler, so handleMessage later receives POST_SUCCESS,
 * POST_FAILED or POST_EXCEPTION. On success, parseTheString stores the server's integer code in
 * the res field, and handleMessage forwards it as what 111; failures go out as what 113.
 * ClearCache separately resets the stored preferences to false, zero or empty defaults.
 */
package com.TalbeMex.WhizPSM.SettingScreenInfo.DeletePhone;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

public class PacketizeAndPostDeletePhoneFromAccount extends Handler{
	private static final String TAG = "PacketizeAndPostDeletePhoneFromAccount";
	Handler serviceHandler;
	Handler activityHandler;
	/**
	 * Holds the last code parsed from a <RESPONSE> tag. It persists between replies, so a reply
	 * without tags forwards the previous value, or 0 if nothing has been parsed yet.
	 */
	private int res;
	
	public PacketizeAndPostDeletePhoneFromAccount(Handler serviceHandler, Handler activityHandler){
		this.serviceHandler = serviceHandler;
		this.activityHandler = activityHandler;
	}
	
	/**
	 * Returns the local res, which is always 0 here and is separate from the res field; the
	 * server's answer arrives later through handleMessage.
	 */
	public int packetizeAndPostDPA(long phoneNumber, long userPhoneNum){
		int res = 0;
		int msgIndex = 0;
		String strWhizCode = "WZ";
		String strMsgCode = "DPA";
		byte[] arLongByte = new byte[8];
		byte[] arShortByte = new byte[2];
		
		Date datePkt = new Date();
		long lngDate = datePkt.getTime();
		
		// The layout is 2 bytes "WZ" + 3 bytes "DPA" + 8 phone + 2 length + 8 time + 8 user phone
		// = 31, so every index written below stays in bounds.
		int msgLen = 31; 	
		
		byte arMsg[] = new byte[msgLen];
		
		// Adding value to arMsg one by one at proper position
			
		arMsg[msgIndex++] = strWhizCode.getBytes()[0];
		arMsg[msgIndex++] = strWhizCode.getBytes()[1];
		
		for(int i = 0; i < 3; i++){
			arMsg[msgIndex++] = strMsgCode.getBytes()[i];
		}
		
		// arLongByte is reused for all three long fields, so each conversion must be copied out
		// before the next one overwrites it.
		CUtility.ConvertLongInByte(arLongByte, phoneNumber);
		
		for(int i = 0; i < 8; i++){
			arMsg[msgIndex++] = arLongByte[i];
		}
		
		// The length field is written low byte first: 31 fits in one byte, giving bytes 31 then 0.
		arShortByte[1] = (byte)0;
		arShortByte[0] = (byte) 31;
		arMsg[msgIndex++] = arShortByte[0];
		arMsg[msgIndex++] = arShortByte[1];
		
		// The timestamp is the current time passed through CUtility.utcToDefaultTimeZone, not the
		// raw epoch milliseconds.
		CUtility.ConvertLongInByte(arLongByte, CUtility.utcToDefaultTimeZone(lngDate));
		for(int i = 0; i < 8; i++){
			arMsg[msgIndex++] = arLongByte[i];
		}
		
		CUtility.ConvertLongInByte(arLongByte, userPhoneNum);
		for(int i = 0; i < 8; i++){
			arMsg[msgIndex++] = arLongByte[i];
		}		
		
		// Converting arMsg to Byte[] as PostToNetwork accepts only Wrapper types and not primitive types
		Byte[] arMsgWrapper = CUtility.convertToByteWrapperArray(arMsg);
		
		// Passing this as the second handler routes the post's outcome to handleMessage below.
		PostToNetwork mPostToNetwork = new PostToNetwork(serviceHandler, this);
		mPostToNetwork.execute(arMsgWrapper);
		
		return res;
	}

	public boolean parseTheString(String responseData) {
		boolean result = false;
		try {			
			int startPos = responseData.indexOf("<RESPONSE>");
			int endPos = responseData.indexOf("</RESPONSE>");
			
			if (startPos > -1){
				if (endPos > startPos) {
					// Offset 10 is the length of "<RESPONSE>", so for "<RESPONSE>3</RESPONSE>"
					// strVal is "3".
					String strVal = responseData.substring(startPos + 10, endPos);
					this.res = Integer.parseInt(strVal);
					result = true;
				}	
				else {
					// An opening tag without a closing tag after it still counts as handled, which
					// leaves res unchanged.
					result = true;
			    }
			}
			else {
				// No response tags found
				result = true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// Only a non-numeric body between the tags returns false, and then handleMessage sends
			// nothing to the activity.
			result = false;
		}

		return result;
	}
	
	/**
	 * Turns off CUtility.isActivated and overwrites each setting below with false, zero or an
	 * empty string. commit writes synchronously, so the log line reads back the value just stored.
	 */
	public void ClearCache(){
		CUtility.isActivated = false;
        SharedPreferences.Editor editor= CUtility.mySharedPreferences.edit();
    	editor.putBoolean("audio_enabled", false);
    	editor.putBoolean("call_log_enable_status", false);
    	editor.putBoolean("contact_log_enable_status", false);
    	
    	editor.putBoolean("panic_enabled", false);
    	editor.putBoolean("panic_call_enabled", false);
    	editor.putBoolean("panic_email_enabled", false);
    	editor.putBoolean("panic_sms_enabled", false);
    	
    	editor.putBoolean("gps_log_enable_status", false);
    	editor.putBoolean("battery_log_enable_status", false);
    	editor.putBoolean("network_log_enable_status", false);
    	
    	editor.putBoolean("geofence_enabled", false);
    	
    	editor.putString("panic_phone_number","");
    	editor.putString("panic_sms_phone_number", "");
    	editor.putString("panic_email", "");
    	
    	editor.putFloat("geofence_radius",(float) 0.0);
    	
    	editor.putBoolean("gvs_completed", false);
    	editor.putBoolean("user_reg_submitted", false);
    	editor.putBoolean("cnu_completed", false);
    	editor.putInt("cnu_response_status", 0);
    	
    	editor.putString("user_mail_id", "");
    	editor.putString("user_fname", "");
    	editor.putString("user_lname", "");
    	editor.putString("user_country", "");
        
    	editor.putLong("phone_number", 0);
        editor.putString("user_name", "");
        editor.putBoolean("is_active", false);
        editor.putString("website_url", "");
        
        editor.commit();
        Log.d(TAG,"USER_REGISTRATION_SUBMITTED "+CUtility.mySharedPreferences.getBoolean("user_reg_submitted",false));
	}
	
	@Override
	public void handleMessage(Message msg){
		boolean result;
		Message message;
		switch(msg.what){
			case PostToNetwork.POST_SUCCESS:
				Log.v(TAG,"true");
				String responseData = (String)msg.obj;
				Log.d(TAG, "RESPONCE OF DPA IS ->"+responseData);
				result = parseTheString(responseData);
				if(result)
				{
		 			// The parsed code travels as the message object, boxed to Integer.
		 			message = activityHandler.obtainMessage(111, this.res);
					message.sendToTarget();
				}
				break;
			case PostToNetwork.POST_FAILED:
				Log.v(TAG,"false");
				message = activityHandler.obtainMessage(113);			
				message.sendToTarget();
				
				break;
			case PostToNetwork.POST_EXCEPTION:
				Exception e = (Exception)msg.obj;
				// Exceptions use the same what 113 as plain failures but carry the exception as
				// obj, so the receiver can tell them apart only by checking obj.
				Message failureMessage = activityHandler.obtainMessage(113, e);			
				failureMessage.sendToTarget();
			break;
		}
	}
	
}
