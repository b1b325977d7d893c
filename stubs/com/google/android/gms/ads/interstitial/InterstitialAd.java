// Stand-in for the Google Mobile Ads InterstitialAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private FullScreenContentCallback callback;

	public static void load(Context ctx, String unitId, AdRequest request, InterstitialAdLoadCallback cb) {
		// Never fails to load, unlike the real SDK.
		HANDLER.post(() -> cb.onAdLoaded(new InterstitialAd()));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }

	public void show(Activity activity) {
		// Shows nothing; only posts the dismissal.
		if (callback != null) { HANDLER.post(callback::onAdDismissedFullScreenContent); }
	}
}
