// Stand-in for the GDT (Tencent ads) RewardVideoAD.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private final RewardVideoADListener listener;
	// Set only by a test's own call: the next showings fail during playback with this error.
	public static AdError showError;

	public RewardVideoAD(Context context, String appID, String posID, RewardVideoADListener l) {
		listener = l;
	}

	public void loadAD() { HANDLER.post(listener::onADLoad); }

	public void showAD() {
		AdError error = showError;
		HANDLER.post(() -> {
			if (error != null) {
				listener.onError(error);
				return;
			}
			listener.onADShow();
			listener.onReward();
			listener.onADClose();
		});
	}
}
