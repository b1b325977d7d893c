// Stand-in for the Play In-App Review ReviewManager (obfuscated k3.a_2).
package k3;

import android.app.Activity;
import android.util.Log;
import com.google.android.play.core.review.ReviewInfo;
import n3.e_2;

public class a_2 {
	public e_2<ReviewInfo> b() { return new e_2<>(new ReviewInfo(), null); }

	public e_2<Void> a(Activity activity, ReviewInfo info) {
		Log.i("ReviewManager", "launchReviewFlow");
		return new e_2<>(null, null);
	}
}
