// Stand-in for the GDT (Tencent ads) RewardVideoAD.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAD {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private final RewardVideoADListener listener;

	public RewardVideoAD(Context context, String appID, String posID, RewardVideoADListener l) {
		listener = l;
	}

	public void loadAD() { HANDLER.post(listener::onADLoad); }

	public void showAD() {
		HANDLER.post(() -> {
			listener.onADShow();
			listener.onReward();
			listener.onADClose();
		});
	}
}
