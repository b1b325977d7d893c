// Stand-in for the Play Core OnCompleteListener (obfuscated n3.a_2).
package n3;

public interface a_2<T> {
	void a(e_2<T> task);
}
