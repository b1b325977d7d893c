// Stand-in for the Cocos2d-x renderer: per-frame hook that serves pending snapshot requests.
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class Cocos2dxRenderer {
	public interface SnapshotCallback {
		void onComplete(Bitmap bmp);
	}

	public static SnapshotCallback snapshot;
	public static boolean isSkipRender;

	void onDrawFrame(View view) {
		if (isSkipRender || snapshot == null) { return; }
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		// Copies the View's software draw, not a GL framebuffer.
		view.draw(new Canvas(bmp));
		SnapshotCallback cb = snapshot;
		snapshot = null;
		cb.onComplete(bmp);
	}
}
