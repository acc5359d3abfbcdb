/*
 * Stand-in for Google's InterstitialAd (ads are not rebuilt): no network and no ad content. Loading
 * reports loaded, and show reports opened and closed, so that the app's ad paths run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		// Listener callbacks fire before loadAd returns here, whereas the real ad loads in the
		// background.
		loaded = adUnitId != null;
		if (adListener != null) {
			if (loaded)
				adListener.onAdLoaded();
			else
				adListener.onAdFailedToLoad(1);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** There is no ad to display: the showing is logged, then reported opened and closed. */
	public void show() {
		if (loaded) {
			loaded = false;
			Log.i("InterstitialAd", "Interstitial " + adUnitId + " shown");
			if (adListener != null) {
				adListener.onAdOpened();
				adListener.onAdClosed();
			}
		}
	}
}
