/*
 * Logs to Android's log under tag Patch; without arguments, format is printed verbatim.
 */
package alib;

import android.util.Log;

public class Patch {
	public static void trace(String format, Object... args){
		Log.i("Patch", args.length > 0 ? String.format(format, args) : format);
	}
}
