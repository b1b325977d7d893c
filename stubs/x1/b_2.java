// Stand-in for the Google Mobile Ads RewardItem (obfuscated x1.b_2).
package x1;

public class b_2 {
}
