// Stand-in for the Google Mobile Ads RewardedAd (obfuscated x1.c_2).
package x1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import f1.FullScreenContentCallback;

public class c_2 {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private FullScreenContentCallback callback;

	public static void b(Context ctx, String unitId, f1.f_2 request, RewardedAdLoadCallback cb) {
		HANDLER.post(() -> cb.onAdLoaded(new c_2()));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }

	public void d(Activity activity, f1.q_2 listener) {
		FullScreenContentCallback cb = callback;
		HANDLER.post(() -> {
			if (listener != null) { listener.a(new b_2()); }
			if (cb != null) { cb.onAdDismissedFullScreenContent(); }
		});
	}
}
