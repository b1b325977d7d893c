/*
 * Holds app-wide state shared through App. Init takes paths from the App context, keeps the boot
 * map, reads httpPort and wxAppId from it and registers the WeChat API. The URL getters read
 * templates from boot and replace {name} placeholders with values from Envir's static getters
 * found by reflection. The stat methods turn alternating key and value arguments into Firebase
 * Analytics events and do nothing until mFirebaseAnalytics is set.
 */
package ex;

import air.pool.App;

import alib.Envir;
import alib.LocalDB;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ex.ad.AD;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's global state: folders, the boot config and the app config, ads, sign-in and the open
 * databases.
 */
public class Global {
	public String                  PATH_DATA;
	public File                    PATH_CACHE;
	public HashMap                 conf;
	public HashMap                 boot;
	public AD                      ad;
	public boolean                 isAd0;
	public boolean                 isQPMode;
	public int                     runTimes;
	public long                    startMs;
	public String                  launchAdName;
	public FirebaseAnalytics       mFirebaseAnalytics;
	public HashMap<String,LocalDB> dbs = new HashMap<String,LocalDB>();
	public int                     httpPort;
	public int                     socSdk;  //当前登录: 2 Google, 4 微信
	public GoogleSignInAccount     tokenGL;
	public IWXAPI                  wxApi;

	public void Init(HashMap boot){
		App app    = App.ins();
		PATH_DATA  = app.getFilesDir().getAbsolutePath();
		PATH_CACHE = app.getCacheDir();
		this.boot  = boot;
		// boot must hold an Integer under httpPort; a missing key fails on unboxing.
		httpPort   = (Integer)boot.get("httpPort");
		String wxAppId = (String)boot.get("wxAppId");
		wxApi = WXAPIFactory.createWXAPI(app, wxAppId, true);
		wxApi.registerApp(wxAppId);
	}

	public String getRemoteConfUrlA(){
		return convertUrlVar((String)boot.get("confUrlA"));
	}

	public String getRemoteConfUrlB(){
		return convertUrlVar((String)boot.get("confUrlB"));
	}

	public String getEnvir(String name){
		String v = envir(name);
		return (v == null) ? "" : v;
	}

	//Envir的getXxx()值, 不认识的名字为null
	static String envir(String name){
		try{
			// A name like ISO_639 calls Envir.getISO_639(); upper-casing with Locale.US keeps the
			// first letter stable under any device locale. A getter returning null yields the text
			// null, while an empty or unknown name gives null.
			return String.valueOf(Envir.class.getMethod("get" + name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1)).invoke(null));
		} catch(Throwable e){
			return null;
		}
	}

	//替换{name}为getEnvir的值
	public String convertUrlVar(String text){
		Matcher      m  = Pattern.compile("\\{(\\w+)\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while(m.find()){
			String v = envir(m.group(1));
			// Unknown names leave the placeholder as written, e.g. {foo} stays {foo};
			// quoteReplacement keeps $ and \ in values literal.
			m.appendReplacement(sb, Matcher.quoteReplacement((v == null) ? m.group() : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public String getAppUrl(){
		return (String)conf.get("appUrl");
	}

	public String getArgv(){
		String argv = App.ins().LinkViewCall2Param;
		return (argv == null) ? "" : argv;
	}

	public String getAppNo(){
		// A missing appNo gives the text null.
		return String.valueOf(boot.get("appNo"));
	}

	public String getCurrentScreenP(){
		return Envir.isTablet() ? "pad" : "phone";
	}

	public void noDie(String tag, String name, String detail, long ms){
		stat("no_die", "tag", tag, "name", name, "detail", detail, "ms", ms);
	}

	public void statSetScreen(String name){
		stat("screen_view", "screen_name", name);
	}

	public void statEvent(String category, String action, String label){
		stat("event", "category", category, "action", action, "label", label);
	}

	public void statException(String text){
		stat("exception", "text", text);
	}

	public void statTime(String category, String name, String label, long ms){
		stat("timing", "category", category, "name", name, "label", label, "ms", ms);
	}

	public void statSetUid(String uid){
		if(mFirebaseAnalytics != null){
			mFirebaseAnalytics.setUserId(uid);
		}
	}

	void stat(String event, Object... keyValues){
		if(mFirebaseAnalytics == null){
			return;
		}
		Bundle b = new Bundle();
		// keyValues must alternate key and value with an even count; each value becomes text
		// through String.valueOf, so a long ms becomes its digits.
		for(int ii=0; ii<keyValues.length; ii+=2){
			b.putString((String)keyValues[ii], String.valueOf(keyValues[ii + 1]));
		}
		mFirebaseAnalytics.logEvent(event, b);
	}
}
