// Stand-in for the GDT (Tencent ads) UnifiedBannerADListener.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
	void onNoAD(AdError error);
	void onADReceive();
	void onADOpenOverlay();
	void onADLeftApplication();
	void onADExposure();
	void onADClosed();
	void onADClicked();
	void onADCloseOverlay();
}
