// Stand-in for the Google Mobile Ads InterstitialAd (obfuscated q1.a_2).
package q1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import f1.FullScreenContentCallback;

public class a_2 {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private FullScreenContentCallback callback;

	public static void b(Context ctx, String unitId, f1.f_2 request, InterstitialAdLoadCallback cb) {
		HANDLER.post(() -> cb.onAdLoaded(new a_2()));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback cb) { callback = cb; }

	public void e(Activity activity) {
		if (callback != null) { HANDLER.post(callback::onAdDismissedFullScreenContent); }
	}
}
