// Stand-in for the GDT (Tencent ads) UnifiedBannerView: a light-yellow placeholder.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class UnifiedBannerView extends FrameLayout {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private final UnifiedBannerADListener listener;
	private int refreshSec;

	public UnifiedBannerView(Activity activity, String appID, String posID, UnifiedBannerADListener l) {
		super(activity);
		listener = l;
		setBackgroundColor(Color.rgb(255, 255, 200));
	}

	/**
	 * Always reports receipt with no request, so onNoAD never fires here.
	 */
	public void loadAD() { HANDLER.post(listener::onADReceive); }

	public void setRefresh(int sec) { refreshSec = sec; }
}
