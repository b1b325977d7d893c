// Stand-in for the Google Mobile Ads OnUserEarnedRewardListener (obfuscated f1.q_2).
package f1;

public interface q_2 {
	void a(x1.b_2 reward);
}
