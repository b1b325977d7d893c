// Stand-in for the Google Mobile Ads MobileAds entry point.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
	private static RequestConfiguration config = new RequestConfiguration.Builder().build();
	private static float volume = 1f;

	public static void initialize(Context context) { Log.i("MobileAds", "initialize"); }

	/**
	 * Unchecked; the real SDK rejects volumes outside 0 to 1.
	 */
	public static void setAppVolume(float v) { volume = v; }

	public static RequestConfiguration getRequestConfiguration() { return config; }

	public static void setRequestConfiguration(RequestConfiguration c) { config = c; }
}
