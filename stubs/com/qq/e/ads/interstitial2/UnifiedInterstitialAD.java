// Stand-in for the GDT (Tencent ads) UnifiedInterstitialAD.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnifiedInterstitialAD {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private final UnifiedInterstitialADListener listener;

	public UnifiedInterstitialAD(Activity activity, String appID, String posID, UnifiedInterstitialADListener l) {
		listener = l;
	}

	public void loadAD() { HANDLER.post(listener::onADReceive); }

	public void showAsPopupWindow(Activity activity) {
		// Shows nothing: opened and closed are reported back to back.
		HANDLER.post(() -> {
			listener.onADOpened();
			listener.onADClosed();
		});
	}
}
