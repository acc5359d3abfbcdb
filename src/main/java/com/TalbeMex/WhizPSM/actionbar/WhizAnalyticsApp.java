/*
 * The application object, which sets up the shared preferences at process start and hands out
 * analytics trackers.
 */
package com.TalbeMex.WhizPSM.actionbar;

import android.app.Application;

import com.TalbeMex.WhizPSM.Utility.CUtility;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class WhizAnalyticsApp extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity or service, so CUtility.mySharedPreferences is already set for
		// code such as PostToNetwork even before CWhizService starts.
		CUtility.mySharedPreferences = getSharedPreferences(CUtility.WHIZPREF, MODE_PRIVATE);
	}

	/**
	 * Synchronized, and creates a tracker only on the first request per name, so every caller gets
	 * the same instance for that name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId))
			mTrackers.put(trackerId, new Tracker());
		return mTrackers.get(trackerId);
	}
}
