// Stand-in for the Google Mobile Ads MobileAds entry point (obfuscated methods a-d).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
	private static RequestConfiguration config = new RequestConfiguration.Builder().a();
	private static float volume = 1f;

	public static void b(Context context) { Log.i("MobileAds", "initialize"); }

	public static void c(float v) { volume = v; }

	public static RequestConfiguration a() { return config; }

	public static void d(RequestConfiguration c) { config = c; }
}
