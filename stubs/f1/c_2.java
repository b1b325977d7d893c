// Stand-in for the Google Mobile Ads AdListener (obfuscated f1.c_2).
package f1;

public abstract class c_2 {
	public void d() {}
	public void e(m_2 error) {}
	public void g() {}
	public void h() {}
	public void p() {}
}
