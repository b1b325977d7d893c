// Stand-in for the Google Mobile Ads RewardedAdLoadCallback.
package x1;

public abstract class RewardedAdLoadCallback {
	public void onAdLoaded(c_2 ad) {}
	public void onAdFailedToLoad(f1.m_2 error) {}
}
