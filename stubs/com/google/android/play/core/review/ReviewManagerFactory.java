// Stand-in for the Play In-App Review ReviewManagerFactory.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
	public static ReviewManager create(Context ctx) { return new ReviewManager(); }
}
