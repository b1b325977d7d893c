/*
 * Static helpers that report device and app facts (ABI, app name and version, memory, disk,
 * network type, screen, locale, time zone) and derive identifiers. Most use App.ins() as the
 * Context, so the Application must already exist; getScreenProperty and isTablet also need
 * App.ins().currentActivity set. getDeviceId caches getAdUid, which prefers info loaded in the
 * background by preloadAdUid, then an id stored in preferences, then a new random id that it
 * stores. getDevId2 caches a hash of device properties. The class also deletes directory trees,
 * lists files and runs shell commands on worker threads.
 */
package alib;

import adid.AdIdProvider;

import air.pool.App;
import air.pool.BuildConfig;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Envir {
	/**
	 * Filled on the first getAppVer() call and not refreshed afterwards.
	 */
	static String appVerCache; //APP版本号缓存
	private static String deviceIdCache;
	private static String devId2Cache;
	
	/**
	 * Depth-first, so children are deleted before their directory; File.delete fails on a
	 * directory that still has entries.
	 */
	public static void deleteTree(File dir)
	{
		if(!dir.exists())return ;
	    if(dir.isDirectory())
	    {
		    File[] childFiles=dir.listFiles();
		    for(File file:childFiles){
		    	deleteTree(file);
		    }
	    }
	    dir.delete(); 
	}
	
	
    /**
     * Maps the primary ABI name to a code, e.g. arm64-v8a gives 7 and armeabi-v7a gives 3; an
     * unlisted ABI gives -1.
     */
    public  static  int getAbiIntVer(){
    	String v = getAbiVer() ;
    	if (v.equals("armeabi")){
    		return 1 ;
    		
    	} else if (v.equals("armeabi-v7a")){
    		return 3;
    		
    	} else if (v.equals("arm64-v8a")){
    		return   7;
    		
    	} else if (v.equals("x86")){
    		return 3;
    		
    	} else if (v.equals("x86_64")){
    		return 3 ;
    	}
    	return  -1;
    }


    public static String getAbiVer(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The first entry is the ABI the device prefers.
			return Build.SUPPORTED_ABIS[0];
		} else {
			return Build.CPU_ABI;
		}
	}


    /**
     * Written by the worker thread in preloadAdUid and read by getAdUid; it is null until that
     * load succeeds.
     */
    private static AdIdProvider.AdIdInfo adUidInfo;
    private static String adUidCache;
    public static String getAdUid()
    {
        // The assignment inside the isEmpty test fills the cache from preferences; a fresh R-
        // prefixed UUID is made and stored only when nothing is stored yet.
        if (adUidInfo != null) {
            adUidCache = adUidInfo.getId();
        } else if (TextUtils.isEmpty(adUidCache = readAdUidFromPrefs(App.ins()))) {
            adUidCache = generateUid();
            saveAdUidToPrefs(App.ins(), adUidCache);
        }
        return adUidCache;
    }
    
    private static String generateUid() {
        return "R-"+ UUID.randomUUID().toString();
    }

    private static String readAdUidFromPrefs(Context context) {
        // Uses the same file name and key as saveAdUidToPrefs; returns null when nothing has been
        // saved.
        SharedPreferences preferences = context.getSharedPreferences("cache_1", Context.MODE_PRIVATE);
        return preferences.getString("value", null);
    }

    private static void saveAdUidToPrefs(Context context, String uid) {
        SharedPreferences preferences = context.getSharedPreferences("cache_1", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString("value", uid).apply();
    }
    
	//获得App名称
	public static String getAppName()
	{
		try {
			PackageManager pm = App.ins().getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getAppPackageName(), 0);
			// Any failure, such as a package that is not found, yields "unknown".
			return ai != null ? (String)pm.getApplicationLabel(ai) : "unknown" ;
		} catch (Throwable e) {
		}
		return "unknown" ;
	}
	
	//获得APP版本号(String格式)
	public static String getAppVer(){
		if(appVerCache == null){
			appVerCache = getAppVer(null);
		}
		return appVerCache;
	}
	
	//获得指定APK文件的版本号(String格式)
	public static String getAppVer(String apk)
	{
		try {
			PackageManager pm = App.ins().getPackageManager();
			PackageInfo pi ;
			// null means this app's installed package; otherwise apk is an archive path, for which
			// getPackageArchiveInfo can return null and the method then returns "0".
			if( apk == null)
				pi = pm.getPackageInfo(App.ins().getPackageName(), 0);			
			else
				pi = pm.getPackageArchiveInfo(apk, 0);
			
			if(pi != null)
				return pi.versionName ;
		} catch (Throwable e) {
		}
		return "0" ;
	}
	
	//获得APP版本号(Float格式)
	public static float getAppVerFloat(){
		return getAppVerFloat(null);
	}	
	//获得指定APK文件的版本号(Float格式)
	public static float getAppVerFloat(String apk){
		// A name like 92.26 parses to 92.26f, while a name with two dots throws
		// NumberFormatException.
		return Float.parseFloat(getAppVer(apk));
	}
	
	//获得应用程序包名
	public static String getAppPackageName(){
		return App.ins().getPackageName();
	}

    public static long getDiskSize() {
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        // Total size of the data partition, not its free space.
        return stat.getTotalBytes() ;
    }

    /**
     * 取得渠道ID
     * @return
     */
    public static String getChanName(){
        return BuildConfig.chanName;
    }
    public static String getDeviceId(){
        if(deviceIdCache == null) {
            deviceIdCache = getAdUid();
        }
        return deviceIdCache;
    }
    public static String getDevId2(){
        if(devId2Cache == null) {
            devId2Cache = getPseudoUid();
        }
        return devId2Cache;
    }

    /**
     * In recursive mode directories are walked but not listed; otherwise they are listed as
     * entries. Results are added to al, so passing an existing list appends to it, and an
     * unreadable directory adds nothing.
     */
    public static Object[] getDirFileList(File dir, Boolean  recursive, ArrayList<File> al)
    {
        if(al == null)
        {
            al = new ArrayList<File>();
        }
        File [] fl = dir.listFiles();
        if(fl != null) {
            for (File f : fl) {
                if(recursive && f.isDirectory())
                    getDirFileList(f,true,al);
                else
                    al.add(f);
            }
        }
        return al.toArray();
    }
    /*地区信息([ISO-639]-[ISO-3166])
    格式:[ISO-639]-[ISO-3166]
    例如: en-US, zh-CN
    */
    public static String getISO_3166(){
        // Takes the text after the last '-', e.g. en-US gives US; with an empty country split
        // drops the trailing empty string, so the language is returned instead.
        String [] countrys = getISO_639_3166().split("-") ;
        return countrys[countrys.length-1] ;
    }

    public static String getISO_639(){
        String [] countrys = getISO_639_3166().split("-") ;
        // First part, e.g. zh from zh-CN.
        return countrys[0] ;
    }

    public static long getMemSize() {
        ActivityManager am = (ActivityManager)App.ins().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
        return mi.totalMem;
    }

    //获取网络类型
    public static int getNetworkType() {
		int networkType = 0;
		try{
		 ConnectivityManager cManager = (ConnectivityManager) App.ins().getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = cManager.getActiveNetworkInfo();
		 if(info != null && info.isAvailable()){
			 // The connectivity type constant plus one, so 0 can mean no usable network:
			 // TYPE_MOBILE (0) gives 1 and TYPE_WIFI (1) gives 2.
			 networkType = info.getType() + 1 ;
		 }
		}catch(Throwable t){} 
		return networkType;
	}

    /**
    *  获得屏幕宽高（像素）
    */
    public static int[] getScreenSize(){
        // System resources give display metrics without an activity; the array holds width, then
        // height.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static float getScreenDensity(){

        return  Resources.getSystem().getDisplayMetrics().density;
    }


    public static void getScreenProperty() {
        // Requires currentActivity to be set; the values are only traced.
        Display d = App.ins().currentActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics(); //DisplayMetrics: 一个结构描述一般的显示信息有关的大小,密度和字体分辨率的显示。

        d.getMetrics(dm);
       int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        Patch.trace("h_bl屏幕宽度（像素）：" + widthPixels);
        Patch.trace("h_bl屏幕高度（像素）：" + heightPixels);
        Patch.trace("h_bl屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        Patch.trace("h_bl屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
        Patch.trace("h_bl屏幕宽度（dp）：" + (int) (widthPixels / density));
        Patch.trace("h_bl屏幕高度（dp）：" + (int) (heightPixels / density));
    }


    public static boolean isTablet() {
        Display d = App.ins().currentActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics(); //DisplayMetrics: 一个结构描述一般的显示信息有关的大小,密度和字体分辨率的显示。
        d.getMetrics(dm);
        // Pixels divided by dpi give inches; e.g. 3 by 4 inches gives a 5-inch diagonal, under the
        // 7-inch threshold.
        float  x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        double z = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)) ;  //求出屏幕尺寸英寸
        return  z >= 7;
    }

    //获得当前系统时区偏移（毫秒）
    public static int  getTimeZoneOffsetMs() {
		TimeZone tz = TimeZone.getDefault();  
		// The raw offset ignores daylight saving, e.g. UTC+8 gives 28800000.
		return tz.getRawOffset();
	}
    
    //获得伪设备ID
    public static String getPseudoUid(){
    	// Wall clock minus uptime estimates the boot time in seconds; flooring to a whole minute
    	// keeps it stable across calls, e.g. 1000000123 becomes 1000000080.
    	double timeBoot = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000 ;
    	long timeTo = (long) ((Math.floor(timeBoot / 60)) * 60);
    	String uniID = android.os.Build.PRODUCT + ";"
				       + android.os.Build.MODEL + ";"
				       + getMemSize() + ";"
				       + getDiskSize() + ";"
				       + getISO_639_3166() + ";"
				       + timeTo ;
    	// The joined fields are hashed by DataIo.getHexMd5ByString and prefixed with 2-, so the
    	// same device, locale and boot minute give the same id.
    	String md5 = DataIo.getHexMd5ByString(uniID);
    	return "2-" + md5 ;	
    }
    
    public static void preloadAdUid(){
        // Runs off the calling thread; any error is swallowed and adUidInfo stays null, so
        // getAdUid keeps using the stored id.
        new Thread(new Runnable() {
            public void run() {
                try {
                    adUidInfo = AdIdProvider.getInfo(App.ins());
                    // Rewrites the stored id only when getAdUid has already run and the loaded id
                    // differs; adUidCache itself is replaced on the next getAdUid call.
                    if (adUidInfo != null && adUidCache != null) {
                        String uid = adUidInfo.getId();
                        if (!uid.equals(adUidCache)) {
                            saveAdUidToPrefs(App.ins(), uid);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }).start();
    }
    
    public static boolean isInstalledFacebook(){
    	boolean isInstalledFacebook = true;
		try {
			// getApplicationInfo throws when the package is not installed, which is the only path
			// to false.
			App.ins().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			isInstalledFacebook = true;
		} catch (Throwable t) {
			isInstalledFacebook = false;
		}
		return isInstalledFacebook;
    }
	
	public static void runCmdInProcess(final String cmd , final EnvirCallback callback ){
		  new Thread(){ 
			public void run() {
				Process process = null ;
				try {
				   process = Runtime.getRuntime().exec(cmd);
				   // Standard output is read before the exit is awaited, so a full pipe does not block
				   // the process; only exit code 0 invokes the callback, which runs on this thread.
					  StringBuilder sb = new StringBuilder() ;
					  String line ;
					  BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			          while ((line = in.readLine()) != null) {
			          	sb.append(line);
			          }
			          // Error output is read only after standard output has closed, and both
			          // streams go into one string.
			          BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			          while ((line = err.readLine()) != null) {
			          	sb.append(line);
			          }
				   if(process.waitFor() == 0){
			          callback.onRunCmd(cmd, sb.toString());
				   }
				}catch(Throwable t){
				   t.printStackTrace();
				}  
				// destroy runs whether or not the command succeeded; the callback is skipped on an
				// exception or a nonzero exit code.
				if(process != null)process.destroy();
			}
		 }.start();
	}

	public static String  getISO_639_3166(){

        // Language lower-cased and country upper-cased, e.g. en-US.
        return Locale.getDefault().getLanguage().toLowerCase()+"-"+Locale.getDefault().getCountry().toUpperCase();
    }
    public static String getSysName(){
        return "android";
    }

}
