package com.TalbeMex.WhizPSM.PanicInfo;

/**
 * The panic and log settings of this phone, as the settings screens edit them and the SPC packet carries them.
 */
public class CPanicInfo {

	public boolean enablePanic, enablePanicCall, enablePanicSMS, enablePanicEmail, enableAudio, enableVideo;
	public String callPhoneNumber = "", smsPhoneNumber = "", email = "";

	public boolean enableGeofenceLog;
	public float fRadius;

	public boolean enablePositionLog, enableContactLog, enableCallLog, enableBatteryLog, enableNetworkLog,
			enableVisibleAll;

	/**
	 * Bytes of the SPC packet's panic part: one flag byte each for panic, audio, call, SMS, email and video,
	 * and a length byte plus the text for each of call, SMS and email that is enabled.
	 */
	public int GetLength() {
		int length = 6;
		if (enablePanicCall)
			length += 1 + callPhoneNumber.length();
		if (enablePanicSMS)
			length += 1 + smsPhoneNumber.length();
		if (enablePanicEmail)
			length += 1 + email.length();
		return length;
	}
}
