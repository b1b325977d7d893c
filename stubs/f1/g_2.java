// Stand-in for the Google Mobile Ads AdSize (obfuscated f1.g_2).
package f1;

public class g_2 {
	public static final g_2 m = new g_2(320, 50);
	public static final g_2 o = new g_2(320, 100);
	public static final g_2 i = new g_2(300, 250);
	public final int width;
	public final int height;

	private g_2(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
