/*
 * Holds the state the screens share: preference key names, mutable static fields and small
 * helpers. The getters return fixed defaults for missing keys, and the setters commit at once.
 * ConvertLongInByte and convertToByteWrapperArray prepare values for the Byte[] packets the
 * posting code sends.
 */
package com.TalbeMex.WhizPSM.Utility;

import android.content.SharedPreferences;

import java.util.TimeZone;

public class CUtility {

	/**
	 * The name of the preferences file every screen opens, so all of them read and write the same
	 * keys.
	 */
	public static final String WHIZPREF = "Whiz_Preferences";
	public static final String LMS_PREFS_WORLD = "lms_prefs_world";

	// This build is the combined location-tracker and QCP app: a good login opens MainActivity.
	public static final boolean LMS_QCP_COMBINED = true;

	// Preference keys; each key's value is its own name.
	public static final String ACCOUNT_EXPIRE = "ACCOUNT_EXPIRE";
	public static final String ADS_DASHBOARD_ALTERNATE = "ADS_DASHBOARD_ALTERNATE";
	public static final String isPanicSettingsUpdated = "isPanicSettingsUpdated";
	public static final String isDashboardEnabled = "isDashboardEnabled";
	public static final String isSettingsScreenOut = "isSettingsScreenOut";
	public static final String isDebugEnabled = "isDebugEnabled";
	public static final String isDebugSdcardPermission = "isDebugSdcardPermission";
	public static final String isRouteApkEnabled = "isRouteApkEnabled";

	// Server-set locks: true hides or locks the item.
	public static final String isCallLogVisible = "isCallLogVisible";
	public static final String isContectLogVisible = "isContectLogVisible";
	public static final String isNetworkLogVisible = "isNetworkLogVisible";
	public static final String isBatteryLogVisible = "isBatteryLogVisible";
	public static final String isPositionLogVisible = "isPositionLogVisible";
	public static final String isGeofenceLogVisible = "isGeofenceLogVisible";
	public static final String isRadiusLogVisible = "isRadiusLogVisible";
	public static final String isVisibleToAllLogVisible = "isVisibleToAllLogVisible";
	public static final String isPanicSettingLogVisible = "isPanicSettingLogVisible";
	public static final String isCallToNumberLogVisible = "isCallToNumberLogVisible";
	public static final String isSMSToNumberLogVisible = "isSMSToNumberLogVisible";
	public static final String isEmailLogVisible = "isEmailLogVisible";
	public static final String isAudioLogVisible = "isAudioLogVisible";
	public static final String isVideoLogVisible = "isVideoLogVisible";
	public static final String isDeleteAccountVisible = "isDeleteAccountVisible";
	public static final String isDeletePhoneVisible = "isDeletePhoneVisible";
	public static final String isForgotPasswordVisible = "isForgotPasswordVisible";
	public static final String isChangePasswordVisible = "isChangePasswordVisible";
	public static final String isUsernameLabelVisible = "isUsernameLabelVisible";
	public static final String isUsernameTextboxVisible = "isUsernameTextboxVisible";
	public static final String isPasswordLabelVisible = "isPasswordLabelVisible";
	public static final String isPasswordTextboxVisible = "isPasswordTextboxVisible";
	public static final String isStaysignVisible = "isStaysignVisible";
	public static final String isLoginButtonVisible = "isLoginButtonVisible";
	public static final String isLoginLabelVisible = "isLoginLabelVisible";
	public static final String isTellAFroendVisible = "isTellAFroendVisible";
	public static final String isWipeVisible = "isWipeVisible";
	public static final String isUninstallVisible = "isUninstallVisible";
	public static final String isQcpInstallLinkVisible = "isQcpInstallLinkVisible";

	// Set by the app (WhizAnalyticsApp) before any reader runs.
	public static SharedPreferences mySharedPreferences;

	// The server name that the look-up answered; "invalid" for an expired account.
	public static String SERVER_NAME_CONST = "";
	/**
	 * The text of the last post's exception; VerifyLogin clears it on a reply and sets it on a
	 * failure, and "" means no error.
	 */
	public static String networkError = "";
	public static int sReTryLogin = 0;

	public static boolean isActivated = false;
	public static boolean bDebugFile = false;
	/**
	 * Choice.onCreate reads this and clears it at once.
	 */
	public static boolean bIsFromLicense = false;
	public static boolean DOES_ADS_DISPLAY = true;
	public static boolean panicInfoChange = false;
	public static boolean uninstallPasswordChange = false;

	public static boolean toggleAudio, toggleBattery, toggleCall, toggleCallToNum, toggleContact,
			toggleEmail, toggleGeofence, toggleNetwork, togglePanic, togglePosition, toggleSMS,
			toggleVideo, toggleVisibleToAll;

	/**
	 * The getters return false, "", 0 and 0 for a missing key, so callers cannot tell a missing
	 * key from a stored default; a missing phone_number reads as 0.
	 */
	public static boolean GetBooleanPreference(String key, SharedPreferences pref) {
		return pref.getBoolean(key, false);
	}

	public static String GetStringPreference(String key, SharedPreferences pref) {
		return pref.getString(key, "");
	}

	public static long GetLongPreference(String key, SharedPreferences pref) {
		return pref.getLong(key, 0);
	}

	public static int GetIntPreference(String key, SharedPreferences pref) {
		return pref.getInt(key, 0);
	}

	/**
	 * commit writes synchronously, so the value is on disk before the call returns.
	 */
	public static void SetBooleanPreference(String key, boolean value, SharedPreferences pref) {
		pref.edit().putBoolean(key, value).commit();
	}

	public static void SetStringPreference(String key, String value, SharedPreferences pref) {
		pref.edit().putString(key, value).commit();
	}

	/**
	 * Little-endian: arbyte[0] gets the least significant byte; arbyte needs 8 slots.
	 */
	public static void ConvertLongInByte(byte arbyte[], long llValue) {
		// Example: 0x0102 gives arbyte[0] = 0x02, arbyte[1] = 0x01 and zeros after. The shift is
		// arithmetic, so -1 fills all 8 bytes with 0xFF.
		for (int i = 0; i < 8; i++)
			arbyte[i] = (byte) ((llValue >> (8 * i)) & 0xFF);
	}

	public static long utcToDefaultTimeZone(long utcTime) {
		// getRawOffset is the standard offset without daylight saving. For UTC+5:30 it adds
		// 19,800,000 ms.
		return utcTime + TimeZone.getDefault().getRawOffset();
	}

	public static Byte[] convertToByteWrapperArray(byte[] bytes) {
		// Boxes each byte one by one; the result has the same length and order as the input.
		Byte[] wrapped = new Byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			wrapped[i] = bytes[i];
		return wrapped;
	}
}
