// Stand-in for the Google Mobile Ads InterstitialAdLoadCallback.
package q1;

public abstract class InterstitialAdLoadCallback {
	public void onAdLoaded(a_2 ad) {}
	public void onAdFailedToLoad(f1.m_2 error) {}
}
