// Stand-in for the Google Mobile Ads LoadAdError (obfuscated f1.m_2).
package f1;

public class m_2 {
	private final int code;
	private final String message;

	public m_2(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() { return "LoadAdError(" + code + ", " + message + ")"; }
}
