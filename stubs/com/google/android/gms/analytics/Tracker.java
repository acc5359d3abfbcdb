/* Stand-in for Google Analytics' Tracker (analytics are not rebuilt): nothing leaves the app. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
