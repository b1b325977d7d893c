// Stand-in for the Google Mobile Ads AdView banner: a light-yellow placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 255, 200));
	}

	public void setAdUnitId(String id) { adUnitId = id; }

	public void setAdSize(AdSize size) {
		float d = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * d));
		setMinimumHeight((int) (size.height * d));
	}

	public void setAdListener(AdListener l) { listener = l; }

	public void loadAd(AdRequest request) {
		// Always reports a load with no request; the real SDK may call onAdFailedToLoad.
		if (listener != null) { HANDLER.post(listener::onAdLoaded); }
	}
}
