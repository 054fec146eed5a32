/*
 * Stand-in for the AdMob interstitial (com.google.android.gms.ads): a loaded ad can be shown once;
 * no ad service is called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean mLoaded;

	public InterstitialAd(final Context context) {
	}

	public void setAdUnitId(final String adUnitId) {
	}

	public void loadAd(final AdRequest request) {
		// Loaded at once here; AdMob loads asynchronously.
		this.mLoaded = true;
	}

	public boolean isLoaded() {
		return this.mLoaded;
	}

	public void show() {
		this.mLoaded = false;
	}
}
