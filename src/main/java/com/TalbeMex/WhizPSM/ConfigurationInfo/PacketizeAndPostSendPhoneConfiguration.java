package com.TalbeMex.WhizPSM.ConfigurationInfo;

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
    CWhizService cWhizService;
	private static final String TAG = "PacketizeAndPostSendPhoneConfiguration";

    public PacketizeAndPostSendPhoneConfiguration(CWhizService itsService)
    {
    	this.cWhizService = itsService;
    }

    public boolean PacketizeAndPostSPC(CPanicInfo aPanicInfo)
    {
        Log.i(TAG, "This is PacketizeAndPostSPC()");
        boolean aResult = false;

        int aIntHolder = 0;

        String strWhizCode = "WZ";    
        String strMsgCode = "SPC";

        byte[] arLongByte = new byte[8];
        byte[] arShortByte = new byte[2];

        int lngMsgLength = 0;
    	
        long phoneNumber = CUtility.GetLongPreference("phone_number",CUtility.mySharedPreferences);

        lngMsgLength = 23 + 6;
        
        lngMsgLength = lngMsgLength + aPanicInfo.GetLength();        
        
        byte arMsg[] = new byte[lngMsgLength];
        
        
        Date datePkt = new Date();
    	long lngDate = datePkt.getTime();
    	
        //WhizCode    =  WZ
    	arMsg[aIntHolder++] = strWhizCode.getBytes()[0];
    	arMsg[aIntHolder++] = strWhizCode.getBytes()[1];
        
        //MessageCode =  SPC
    	for (int iIndex = 0; iIndex < 3; iIndex++)
    	{
    		arMsg[aIntHolder++] = strMsgCode.getBytes()[iIndex];
    	}

        //Phone Number
    	CUtility.ConvertLongInByte(arLongByte, phoneNumber);
    	for (int iIndex = 0; iIndex < 8; iIndex++)
    	{
    		arMsg[aIntHolder++] = arLongByte[iIndex];
    	}
    	
        
    	
        //Message Length
        arShortByte[1] = (byte) ((lngMsgLength >> 8) & 0xFF);
        arShortByte[0] = (byte) (lngMsgLength & 0xFF);
       
        //Message length
        arMsg[aIntHolder++] = arShortByte[0];        
        arMsg[aIntHolder++] = arShortByte[1];
        
		//Message Date     
    	CUtility.ConvertLongInByte(arLongByte, CUtility.utcToDefaultTimeZone(lngDate));
        for (int iIndex = 0; iIndex < 8; iIndex++)
        {
        	arMsg[aIntHolder++] = arLongByte[iIndex];
        }
    	
        //enablePanic
        if(aPanicInfo.enablePanic)
        {
        	arMsg[aIntHolder++] = (byte)(1);
        }
        else
        {
        	arMsg[aIntHolder++] = (byte)(0);
        }

        //enableAudio
        if(aPanicInfo.enableAudio)
        {
        	arMsg[aIntHolder++] = (byte)(1);
        }
        else
        {
        	arMsg[aIntHolder++] = (byte)(0);
        }
        //enablePanicCall
        if(aPanicInfo.enablePanicCall)
        {
        	arMsg[aIntHolder++] = (byte)(1);

            arMsg[aIntHolder++] = ((byte)(aPanicInfo.callPhoneNumber.length()));

            for (int iIndex = 0; iIndex < aPanicInfo.callPhoneNumber.length(); iIndex++)
            {
            	arMsg[aIntHolder++] = aPanicInfo.callPhoneNumber.getBytes()[iIndex];
            }
        }
        else
        {
        	arMsg[aIntHolder++] = (byte)(0);
        }

        //enablePanicSMS
        if(aPanicInfo.enablePanicSMS)
        {
        	arMsg[aIntHolder++] = (byte)(1);

            arMsg[aIntHolder++] = ((byte)(aPanicInfo.smsPhoneNumber.length()));

            for (int iIndex = 0; iIndex < aPanicInfo.smsPhoneNumber.length(); iIndex++)
            {
            	arMsg[aIntHolder++] = aPanicInfo.smsPhoneNumber.getBytes()[iIndex];
            }
        }
        else
        {
        	arMsg[aIntHolder++] = (byte)(0);
        }

        //enablePanicEmail
        if(aPanicInfo.enablePanicEmail)
        {
        	arMsg[aIntHolder++] = (byte)(1);

            arMsg[aIntHolder++] = ((byte)(aPanicInfo.email.length()));

            for (int iIndex = 0; iIndex < aPanicInfo.email.length(); iIndex++)
            {
            	arMsg[aIntHolder++] = aPanicInfo.email.getBytes()[iIndex];
            }
        }
        else
        {
        	arMsg[aIntHolder++] = (byte)(0);
        }

        //enableVideo
        if(aPanicInfo.enableVideo)
        {
        	arMsg[aIntHolder++] = (byte)(1);
        }
        else
        {
            arMsg[aIntHolder++] = (byte)(0);
        }

        //enablePositionLog
        if(aPanicInfo.enablePositionLog)
        {
            arMsg[aIntHolder++] = (byte)(1);
        }
        else
        {
            arMsg[aIntHolder++] = (byte)(0);
        }

        //enableContactLog
        if(aPanicInfo.enableContactLog)
        {
            arMsg[aIntHolder++] = (byte)(1);
        }
        else
        {
            arMsg[aIntHolder++] = (byte)(0);
        }

        //enableCallLog
        if(aPanicInfo.enableCallLog)
        {
            arMsg[aIntHolder++] = (byte)(1);
        }
        else
        {
            arMsg[aIntHolder++] = (byte)(0);
        }

        //enableBatteryLog
        if(aPanicInfo.enableBatteryLog)
        {
            arMsg[aIntHolder++] = (byte)(1);
        }
        else
        {
            arMsg[aIntHolder++] = (byte)(0);
        }

        //enableNetworkLog
        if(aPanicInfo.enableNetworkLog)
        {
            arMsg[aIntHolder++] = (byte)(1);
        }
        else
        {
            arMsg[aIntHolder++] = (byte)(0);
        }

        //enableVisibleAll
        if(aPanicInfo.enableVisibleAll)
        {
            arMsg[aIntHolder++] = (byte)(1);
        }
        else
        {
            arMsg[aIntHolder++] = (byte)(0);
        }
        
        Byte arMsgWrapper[] = CUtility.convertToByteWrapperArray(arMsg);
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
				SharedPreferences sharedPrefs = cWhizService.getSharedPreferences(CUtility.WHIZPREF, 0);
				SharedPreferences.Editor lEditor = sharedPrefs.edit();
				lEditor.putBoolean(CUtility.isPanicSettingsUpdated,false);
				lEditor.commit();
			break;
			
			// upload failed
			case PostToNetwork.POST_FAILED:
				
				Log.v(TAG + "mPackegHandler","false");
				cWhizService.WriteDebugInfo("SPC settings not Uploaded.");
			break;
			
		}	
	}
    
    
}
