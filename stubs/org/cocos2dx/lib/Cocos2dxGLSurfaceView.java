// Stand-in for the Cocos2d-x GL surface view: a plain dark-green view driving a 16 ms frame loop.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private final Cocos2dxRenderer renderer = new Cocos2dxRenderer();
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			// Runs on the main thread, not on a GL render thread as in Cocos2d-x.
			renderer.onDrawFrame(Cocos2dxGLSurfaceView.this);
			HANDLER.postDelayed(this, 16);
		}
	};

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0, 64, 0));
	}

	public void onResume() {
		HANDLER.removeCallbacks(frame);
		HANDLER.postDelayed(frame, 16);
	}

	public void onPause() { HANDLER.removeCallbacks(frame); }
}
