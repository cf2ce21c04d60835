/*
 * Counts each call to show under the class lock and displays no ad.
 */
package com.zalnotor.ads;

import android.app.Activity;

/**
 * Stand-in for the interstitial ad service, which is not rebuilt here: it records each request and
 * shows nothing.
 */
public final class InterstitialAds {

	private static int requestCount;

	private InterstitialAds() {
	}

	public static synchronized void show(Activity activity) {
		requestCount++;
	}
}
