// Stand-in for the Google Mobile Ads RewardedAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private FullScreenContentCallback callback;

	public static void load(Context ctx, String unitId, AdRequest request, RewardedAdLoadCallback cb) {
		HANDLER.post(() -> cb.onAdLoaded(new RewardedAd()));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		FullScreenContentCallback cb = callback;
		// Shows nothing: grants the reward at once, then reports dismissal, in one posted task.
		HANDLER.post(() -> {
			if (listener != null) { listener.onUserEarnedReward(new RewardItem()); }
			if (cb != null) { cb.onAdDismissedFullScreenContent(); }
		});
	}
}
