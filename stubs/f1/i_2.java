// Stand-in for the Google Mobile Ads AdView banner (obfuscated f1.i_2): a light-yellow placeholder.
package f1;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class i_2 extends FrameLayout {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private c_2 listener;

	public i_2(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 255, 200));
	}

	public void setAdUnitId(String id) { adUnitId = id; }

	public void setAdSize(g_2 size) {
		float d = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * d));
		setMinimumHeight((int) (size.height * d));
	}

	public void setAdListener(c_2 l) { listener = l; }

	public void b(f_2 request) {
		if (listener != null) { HANDLER.post(listener::h); }
	}
}
