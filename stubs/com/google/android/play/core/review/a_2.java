// Stand-in for the Play In-App Review ReviewManagerFactory (obfuscated a_2).
package com.google.android.play.core.review;

import android.content.Context;

public class a_2 {
	public static k3.a_2 a(Context ctx) { return new k3.a_2(); }
}
