/*
 * A plain Activity that carries a Global reference in field G.
 */
package ex.view;

import android.app.Activity;

import ex.Global;

public class MyActivity extends Activity {
	public Global G;
}
