// Stand-in for the Play Core Task (obfuscated n3.e_2), always already complete.
package n3;

import android.os.Handler;
import android.os.Looper;

public class e_2<T> {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private final T result;
	private final Exception error;

	public e_2(T result, Exception error) {
		this.result = result;
		this.error = error;
	}

	public boolean h() { return error == null; }

	public T f() { return result; }

	public e_2<T> a(a_2<T> listener) {
		HANDLER.post(() -> listener.a(this));
		return this;
	}

	public e_2<T> c(c_2 listener) {
		if (error != null) { HANDLER.post(() -> listener.a(error)); }
		return this;
	}
}
