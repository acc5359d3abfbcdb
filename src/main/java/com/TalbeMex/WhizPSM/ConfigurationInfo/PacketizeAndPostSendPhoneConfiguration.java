/*
 * Builds one binary SPC packet from CPanicInfo settings and uploads it through PostToNetwork; this
 * class is also the Handler that receives the upload result. PacketizeAndPostSPC writes a fixed
 * 23-byte header, then one byte per setting. Each enabled call number, SMS number and email also
 * gets a length byte followed by its characters. handleMessage clears the isPanicSettingsUpdated
 * preference on success and only logs on failure.
 */
package com.TalbeMex.WhizPSM.ConfigurationInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.WhizPSM.PanicInfo.CPanicInfo;
import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.TalbeMex.WhizPSM.WhizService.CWhizService;
import com.TalbeMex.WhizPSM.networkCommunication.PostToNetwork;

import java.util.Date;

public class PacketizeAndPostSendPhoneConfiguration extends Handler
{
    /**
     * Service whose handler is passed to PostToNetwork and whose debug log and preferences
     * handleMessage uses.
     */
    CWhizService cWhizService;
	private static final String TAG = "PacketizeAndPostSendPhoneConfiguration";

    public PacketizeAndPostSendPhoneConfiguration(CWhizService itsService)
    {
    	this.cWhizService = itsService;
    }

    /**
     * Always returns false; the outcome of the upload arrives later through handleMessage.
     */
    public boolean PacketizeAndPostSPC(CPanicInfo aPanicInfo)
    {
        Log.i(TAG, "This is PacketizeAndPostSPC()");
        boolean aResult = false;

        int msgIndex = 0;

        String strWhizCode = "WZ";    
        String strMsgCode = "SPC";

        byte[] arLongByte = new byte[8];
        byte[] arShortByte = new byte[2];

        int msgLen = 0;
    	
        // Read from CUtility.mySharedPreferences, not from the service's own preferences object.
        long phoneNumber = CUtility.GetLongPreference("phone_number",CUtility.mySharedPreferences);

        // Header is 2 (WZ) + 3 (SPC) + 8 (phone) + 2 (length) + 8 (date) = 23 bytes.
        msgLen = 23 + 6;
        
        msgLen = msgLen + aPanicInfo.GetLength();        
        
        // The array is sized once: the 12 flag bytes, plus 1 + length for each enabled string,
        // must fit in 6 + GetLength() bytes or ArrayIndexOutOfBoundsException is thrown; any
        // unused tail stays zero.
        byte arMsg[] = new byte[msgLen];
        
        
        Date datePkt = new Date();
    	long lngDate = datePkt.getTime();
    	
        //WhizCode    =  WZ
    	arMsg[msgIndex++] = strWhizCode.getBytes()[0];
    	arMsg[msgIndex++] = strWhizCode.getBytes()[1];
        
        //MessageCode =  SPC
    	for (int iIndex = 0; iIndex < 3; iIndex++)
    	{
    		arMsg[msgIndex++] = strMsgCode.getBytes()[iIndex];
    	}

        //Phone Number
    	CUtility.ConvertLongInByte(arLongByte, phoneNumber);
    	// Phone number fills offsets 5 to 12, in the byte order ConvertLongInByte writes.
    	for (int iIndex = 0; iIndex < 8; iIndex++)
    	{
    		arMsg[msgIndex++] = arLongByte[iIndex];
    	}
    	
        
    	
        //Message Length
        arShortByte[1] = (byte) ((msgLen >> 8) & 0xFF);
        arShortByte[0] = (byte) (msgLen & 0xFF);
       
        //Message length
        arMsg[msgIndex++] = arShortByte[0];        
        arMsg[msgIndex++] = arShortByte[1];
        
		//Message Date     
    	CUtility.ConvertLongInByte(arLongByte, CUtility.utcToDefaultTimeZone(lngDate));
        // Timestamp, shifted by utcToDefaultTimeZone, fills offsets 15 to 22.
        for (int iIndex = 0; iIndex < 8; iIndex++)
        {
        	arMsg[msgIndex++] = arLongByte[iIndex];
        }
    	
        //enablePanic
        if(aPanicInfo.enablePanic)
        {
        	// Settings start at offset 23, each as 1 when enabled and 0 when disabled.
        	arMsg[msgIndex++] = (byte)(1);
        }
        else
        {
        	arMsg[msgIndex++] = (byte)(0);
        }

        //enableAudio
        if(aPanicInfo.enableAudio)
        {
        	arMsg[msgIndex++] = (byte)(1);
        }
        else
        {
        	arMsg[msgIndex++] = (byte)(0);
        }
        //enablePanicCall
        if(aPanicInfo.enablePanicCall)
        {
        	arMsg[msgIndex++] = (byte)(1);

            // Length byte is the character count cast to byte: a 10-digit number gives 0x0A, and
            // counts over 127 become negative.
            arMsg[msgIndex++] = ((byte)(aPanicInfo.callPhoneNumber.length()));

            for (int iIndex = 0; iIndex < aPanicInfo.callPhoneNumber.length(); iIndex++)
            {
            	arMsg[msgIndex++] = aPanicInfo.callPhoneNumber.getBytes()[iIndex];
            }
        }
        else
        {
        	arMsg[msgIndex++] = (byte)(0);
        }

        //enablePanicSMS
        if(aPanicInfo.enablePanicSMS)
        {
        	arMsg[msgIndex++] = (byte)(1);

            arMsg[msgIndex++] = ((byte)(aPanicInfo.smsPhoneNumber.length()));

            for (int iIndex = 0; iIndex < aPanicInfo.smsPhoneNumber.length(); iIndex++)
            {
            	arMsg[msgIndex++] = aPanicInfo.smsPhoneNumber.getBytes()[iIndex];
            }
        }
        else
        {
        	arMsg[msgIndex++] = (byte)(0);
        }

        //enablePanicEmail
        if(aPanicInfo.enablePanicEmail)
        {
        	arMsg[msgIndex++] = (byte)(1);

            arMsg[msgIndex++] = ((byte)(aPanicInfo.email.length()));

            for (int iIndex = 0; iIndex < aPanicInfo.email.length(); iIndex++)
            {
            	arMsg[msgIndex++] = aPanicInfo.email.getBytes()[iIndex];
            }
        }
        else
        {
        	arMsg[msgIndex++] = (byte)(0);
        }

        //enableVideo
        if(aPanicInfo.enableVideo)
        {
        	arMsg[msgIndex++] = (byte)(1);
        }
        else
        {
            arMsg[msgIndex++] = (byte)(0);
        }

        //enablePositionLog
        if(aPanicInfo.enablePositionLog)
        {
            arMsg[msgIndex++] = (byte)(1);
        }
        else
        {
            arMsg[msgIndex++] = (byte)(0);
        }

        //enableContactLog
        if(aPanicInfo.enableContactLog)
        {
            arMsg[msgIndex++] = (byte)(1);
        }
        else
        {
            arMsg[msgIndex++] = (byte)(0);
        }

        //enableCallLog
        if(aPanicInfo.enableCallLog)
        {
            arMsg[msgIndex++] = (byte)(1);
        }
        else
        {
            arMsg[msgIndex++] = (byte)(0);
        }

        //enableBatteryLog
        if(aPanicInfo.enableBatteryLog)
        {
            arMsg[msgIndex++] = (byte)(1);
        }
        else
        {
            arMsg[msgIndex++] = (byte)(0);
        }

        //enableNetworkLog
        if(aPanicInfo.enableNetworkLog)
        {
            arMsg[msgIndex++] = (byte)(1);
        }
        else
        {
            arMsg[msgIndex++] = (byte)(0);
        }

        //enableVisibleAll
        if(aPanicInfo.enableVisibleAll)
        {
            arMsg[msgIndex++] = (byte)(1);
        }
        else
        {
            arMsg[msgIndex++] = (byte)(0);
        }
        
        // PostToNetwork's execute takes boxed Byte values, so the packet is converted before
        // posting.
        Byte arMsgWrapper[] = CUtility.convertToByteWrapperArray(arMsg);
        // Passing this lets PostToNetwork report POST_SUCCESS or POST_FAILED back to
        // handleMessage.
        PostToNetwork mPostToNetwork = new PostToNetwork(cWhizService.mHandler, this);
        mPostToNetwork.execute(arMsgWrapper);
        return  aResult;
    }
    
    @Override
    public void handleMessage(Message inputMessage)
	{
		switch (inputMessage.what)
		{
		
			// upload succeeded
			case PostToNetwork.POST_SUCCESS:
				
				Log.v(TAG + "mPackegHandler","true");
				cWhizService.WriteDebugInfo("SPC settings Uploaded.");
				// Preferences are fetched by the WHIZPREF name and committed synchronously, so the
				// cleared flag is stored before the case ends.
				SharedPreferences sharedPrefs = cWhizService.getSharedPreferences(CUtility.WHIZPREF, Context.MODE_PRIVATE);
				SharedPreferences.Editor lEditor = sharedPrefs.edit();
				lEditor.putBoolean(CUtility.isPanicSettingsUpdated,false);
				lEditor.commit();
			break;
			
			// upload failed
			case PostToNetwork.POST_FAILED:
				
				// On failure isPanicSettingsUpdated is left unchanged.
				Log.v(TAG + "mPackegHandler","false");
				cWhizService.WriteDebugInfo("SPC settings not Uploaded.");
			break;
			
		}	
	}
    
    
}
