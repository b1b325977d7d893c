/*
 * Application subclass that holds process-wide state: a static instance set in onCreate and
 * reached through ins(), the current activity, and a Global built by init(). onCreate installs a
 * 64 MB HTTP response cache under the app cache directory. exit flushes that cache, closes every
 * LocalDB in g.dbs and ends the process, so init() must have run before exit() or g is null.
 */
package air.pool;

import alib.LocalDB;
import alib.Patch;

import android.app.Activity;
import android.app.Application;
import android.net.http.HttpResponseCache;

import ex.Global;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class App extends Application{
	

	//当时想退出应用时的activity的标志计数
	public int wantExitCount = 0;
	
	//当前活跃的窗口
	public Activity currentActivity = null;

	public String LinkViewCall2Param = null;   //上一次LinkView调用APP时带过来的参数
	
	/*
	 * 全局变量封装类
	 * */
	public Global g = null;
	
	private static App instance ;
	public static App ins(){
		return instance ;
	}	
	public static void setIns(App app){
		instance = app ;
	}
	
	public void init(){
		//初始化全局变量
		g = new Global() ;
	}
	
	public void addActivity(Activity activity){
	}

	
	/**
	 * 系统关闭本程序所调用的函数
	 *   调用方法：exit() 
	 */
	public void exit(){
		//刷新HTTP缓存
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		// getInstalled returns null when the install in onCreate failed, so the flush is skipped
		// then.
		if (cache != null) {
			cache.flush();
		}

		if (currentActivity != null) {
			currentActivity = null;
		}
		
		//关闭所有数据库
		for (Map.Entry<String, LocalDB> entry : this.g.dbs.entrySet()) {
            LocalDB db =	entry.getValue();
            db.close() ;
		}
		
		// exit
		instance = null;
		//移动端使用杀进程的方式退出程序 
		System.exit(0);
	}

	
	
	@Override
	//单例
	public void onCreate() {
		super.onCreate();
		instance = this ;
		
		
		// 安装HTTP缓存
        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            long httpCacheSize = 64 * 1024 * 1024; // 设置缓存64M
            // If install throws, the failure is only traced and the app runs on without a response
            // cache.
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            Patch.trace("HTTP response cache installation failed:" + e.toString());
        }
	}

}
