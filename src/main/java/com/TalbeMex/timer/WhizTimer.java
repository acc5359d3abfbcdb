/*
 * Counts elapsed seconds on a Handler and shows them as HH:MM:SS in a TextView. The runnable
 * reposts itself one second later on each tick, so at most one pending post should exist; every
 * control method removes callbacks before posting again. When the count reaches
 * Utility.MAX_RECORDING_SECONDS it sends STOP_RECORDING to the same handler and stops
 * rescheduling. Because ticks update the TextView, the handler must run on the UI thread.
 */
package com.TalbeMex.timer;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.TalbeMex.quickcommunicationpro.Utility;

import java.util.Timer;

public class WhizTimer {
	Activity activity;
	TextView displayView;
	Timer t;
	long upTime = 0;
	Handler mHandler;

	/**
	 * Increments before displaying, so the first value shown, one second after posting, is 1.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			upTime = upTime + 1;
			displayTimer(upTime);
			if (upTime >= Utility.MAX_RECORDING_SECONDS) {
				mHandler.sendEmptyMessage(Utility.STOP_RECORDING);
				mHandler.removeCallbacks(runnable);

			} else
				mHandler.postDelayed(runnable, 1000);
		}

	};

	/**
	 * Throws ClassCastException when displayView is not a TextView.
	 */
	public WhizTimer(Activity activity, View displayView, Handler handler)
			throws ClassCastException {

		this.activity = activity;
		this.displayView = (TextView) displayView;
		mHandler = handler;

	}

	public void startTimer() {
		upTime = 0;
		// Removing first keeps repeated starts from running two chains that would count at double
		// speed.
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, 1000);
	}

	public void stopTimer() {
		mHandler.removeCallbacks(runnable);
		upTime = 0;
		displayTimer(upTime);
	}

	public void reset() {
		upTime = 0;
		displayTimer(upTime);
	}

	public void pauseTimer() {
		mHandler.removeCallbacks(runnable);
		displayTimer(upTime);
	}

	public void restartTimer() {
		mHandler.removeCallbacks(runnable);
		// Resumes from the current upTime instead of zeroing it, unlike startTimer.
		mHandler.postDelayed(runnable, 1000);
	}

	private void displayTimer(long upTime) {
		Log.i("WhizTimer", " " + upTime);
		// For 3725 seconds: hrs 1, remainder 125, mins 2, sec 5, shown as "01:02:05"; each branch
		// pads only the fields below 10.
		long hrs = upTime / 3600;
		long remainder = upTime % 3600;
		long mins = remainder / 60;
		remainder = remainder % 60;
		long sec = remainder;
		if (hrs < 10 && mins < 10 && sec < 10)
			displayView.setText("0" + hrs + ":0" + mins + ":0" + sec);
		else if (hrs < 10 && mins < 10)
			displayView.setText("0" + hrs + ":0" + mins + ":" + sec);
		else if (hrs < 10 && sec < 10)
			displayView.setText("0" + hrs + ":" + mins + ":0" + sec);
		else if (mins < 10 && sec < 10)
			displayView.setText(hrs + ":" + "0" + mins + ":" + "0" + sec);
		else if (hrs < 10)
			displayView.setText("0" + hrs + ":" + mins + ":" + sec);
		else if (mins < 10)
			displayView.setText(hrs + ":" + "0" + mins + ":" + sec);
		else if (sec < 10)
			displayView.setText(hrs + ":" + mins + ":" + "0" + sec);
		else
			displayView.setText(hrs + ":" + mins + ":" + sec);

	}
}
