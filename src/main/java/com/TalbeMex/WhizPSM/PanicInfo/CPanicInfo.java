/*
 * Holds the panic and log settings as plain public fields. fromPreferences fills them from
 * WHIZPREF, and GetLength sizes the panic part of the SPC packet from the same fields, so both
 * must agree on which texts are present.
 */
package com.TalbeMex.WhizPSM.PanicInfo;

import android.content.SharedPreferences;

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

	/** The stored panic and log settings (the app's WHIZPREF), as the SPC packet carries them. */
	public static CPanicInfo fromPreferences(SharedPreferences p) {
		CPanicInfo info = new CPanicInfo();
		// Missing keys read as false, "" or 0, so on a fresh install every switch is off and every
		// text is empty.
		info.enablePanic = p.getBoolean("panic_enabled", false);
		info.enablePanicCall = p.getBoolean("panic_call_enabled", false);
		info.callPhoneNumber = p.getString("panic_phone_number", "");
		info.enablePanicSMS = p.getBoolean("panic_sms_enabled", false);
		info.smsPhoneNumber = p.getString("panic_sms_phone_number", "");
		info.enablePanicEmail = p.getBoolean("panic_email_enabled", false);
		info.email = p.getString("panic_email", "");
		info.enableAudio = p.getBoolean("audio_enabled", false);
		info.enableVideo = p.getBoolean("video_enabled", false);
		info.enableGeofenceLog = p.getBoolean("geofence_enabled", false);
		// An unset radius reads as 0.
		info.fRadius = p.getFloat("geofence_radius", 0);
		info.enablePositionLog = p.getBoolean("gps_log_enable_status", false);
		info.enableContactLog = p.getBoolean("contact_log_enable_status", false);
		info.enableCallLog = p.getBoolean("call_log_enable_status", false);
		info.enableBatteryLog = p.getBoolean("battery_log_enable_status", false);
		info.enableNetworkLog = p.getBoolean("network_log_enable_status", false);
		info.enableVisibleAll = p.getBoolean("visible_to_all", false);
		return info;
	}
}
