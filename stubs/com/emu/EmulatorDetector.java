// Stand-in for the EmulatorDetector library: checks android.os.Build values for emulator signs.
package com.emu;

import android.content.Context;
import android.os.Build;
import java.util.Locale;

public class EmulatorDetector {
	private static final String[] SIGNS = {"generic", "emulator", "sdk", "goldfish", "ranchu", "vbox", "robolectric"};

	public interface OnEmulatorDetectorListener {
		void onResult(boolean isEmulator);
	}

	public static EmulatorDetector with(Context context) { return new EmulatorDetector(); }

	public void detect(OnEmulatorDetectorListener listener) {
		boolean emulator = false;
		for (String value : new String[] {Build.FINGERPRINT, Build.MODEL, Build.PRODUCT, Build.HARDWARE, Build.BRAND, Build.MANUFACTURER}) {
			String v = value == null ? "" : value.toLowerCase(Locale.ROOT);
			for (String sign : SIGNS) { emulator |= v.contains(sign); }
		}
		if (listener != null) { listener.onResult(emulator); }
	}
}
