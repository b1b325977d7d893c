/*
 * Contract of an ad back end addressed by unit name: init with a config map, load or preload, show
 * and close, and for banners a view with its layout.
 */
package ex.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

public interface AD {
	void init(Context context, HashMap config);
	HashMap getUnit(String name);
	int getType(String name);
	boolean isAllow(String name);
	boolean getLoaded(String name);
	void load(String name);
	void preLoadAll();
	boolean show(String name, boolean check, boolean force);
	boolean close(String name);
	View getViewBy(String name);
	RelativeLayout.LayoutParams getLayoutBy(String name);
}
