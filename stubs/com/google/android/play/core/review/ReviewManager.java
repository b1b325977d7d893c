// Stand-in for the Play In-App Review ReviewManager: the flow completes at once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
	public Task<ReviewInfo> requestReviewFlow() { return Tasks.forResult(new ReviewInfo()); }

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
		Log.i("ReviewManager", "launchReviewFlow");
		return Tasks.forResult(null);
	}
}
