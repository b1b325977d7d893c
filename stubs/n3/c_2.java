// Stand-in for the Play Core OnFailureListener (obfuscated n3.c_2).
package n3;

public interface c_2 {
	void a(Exception e);
}
