// Stand-in for the Google Mobile Ads FullScreenContentCallback.
package f1;

public abstract class FullScreenContentCallback {
	public void onAdDismissedFullScreenContent() {}
}
