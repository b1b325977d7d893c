// Stand-in for the WeChat login helper.
package wechat;

import android.util.Log;

public class WeChatLogin {
	public static void queryLoginState() { Log.i("WeChatLogin", "query login state"); }

	public static void logout() { Log.i("WeChatLogin", "logout"); }
}
