// Stand-in for the Play In-App Review ReviewInfo.
package com.google.android.play.core.review;

public class ReviewInfo {
}
