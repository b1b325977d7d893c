// Stand-in for the Google Mobile Ads AdRequest (obfuscated f1.f_2) and its builder.
package f1;

public class f_2 {
	public static class a_2 {
		public f_2 c() { return new f_2(); }
	}
}
