// Stand-in for the WeChat login helper (obfuscated s5.b_2).
package s5;

import android.util.Log;

public class b_2 {
	public static void a() { Log.i("WeChatLogin", "query login state"); }

	public static void b() { Log.i("WeChatLogin", "logout"); }
}
