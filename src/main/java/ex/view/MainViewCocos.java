/*
 * Sets up the game activity around the engine's view: a hidden WebView, banner views from the ad
 * config, a billing client and a sign-in client. Purchases are checked with S on a worker thread
 * and reported to the game's script through core_call, as are sign-in, reward, ad-load and
 * pay-error results. Multi-part results are joined with SEP into one string. The record permission
 * flow keeps one pending listener between request and result.
 */
package ex.view;

import air.pool.App;

import alib.Patch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;

import ex.Global;
import ex.S;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * The game's activity: the engine's view, banners over it, a hidden full-screen web view, billing,
 * sign-in and the record permission.
 */
public class MainViewCocos extends Cocos2dxActivity {
	/**
	 * The last created instance, set in onCreate; the reward listener reports through it.
	 */
	public static MainViewCocos ins;

	public interface PermissionListener {
		void okay();
		void fail();
	}

	/**
	 * Joins the parts of a string passed to a script function; the script must split on the same
	 * text.
	 */
	static final String SEP = "```WXD&3LEE`";

	public WebView            iframe;
	public BillingClient      mBillingClient;
	public GoogleSignInClient mGoogleSignInClient;
	PermissionListener        permissionListener;

	@Override protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ins = this;
		App.ins().currentActivity = this;
		Global g = App.ins().g;

		iframe = new WebView(this);
		iframe.getSettings().setJavaScriptEnabled(true);
		// Hidden at start; onKeyUp hides it again on back and resumes rendering.
		iframe.setVisibility(View.GONE);
		mFrameLayout.addView(iframe, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if(g.ad != null){
			g.ad.preLoadAll();
			// banner views of the chosen slot; other slots' names give null
			for(Object slot : (Object[])((HashMap)g.conf.get("ad")).get("slots")){
				for(Object name : ((HashMap)((HashMap)slot).get("units")).keySet()){
					View view = g.ad.getViewBy((String)name);
					// Views that already have a parent are skipped, since addView rejects a child
					// that is already attached.
					if(view != null && view.getParent() == null){
						mFrameLayout.addView(view, g.ad.getLayoutBy((String)name));
					}
				}
			}
		}

		mBillingClient = new BillingClient(this, new PurchasesUpdatedListener(){
			@Override public void onPurchasesUpdated(BillingResult result, final List<Purchase> purchases){
				// 0 is the billing OK code; any other code, or no purchase list, reports one pay
				// error.
				if(result.getResponseCode() != 0 || purchases == null){
					onPayError("Pay Error:" + result.getResponseCode(), "googleplay");
					return;
				}
				// S.verify makes a blocking network request, so purchases are checked off the main
				// thread; each is verified and reported separately, and the script calls run on
				// this worker thread.
				new Thread(new Runnable(){ @Override public void run(){
					for(Purchase p : purchases){
						if(S.verify(p.getOriginalJson(), p.getSignature())){
							core_call("NativeOnPay", p.getOriginalJson() + SEP + "googleplay");
						} else{
							onPayError("Receipt not verified", "googleplay");
						}
					}
				}}).start();
			}
		});
		mGoogleSignInClient = new GoogleSignInClient(this);
	}

	@Override protected void onResume(){
		super.onResume();
		App.ins().currentActivity = this;
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2000){
			Task<GoogleSignInAccount> signIn  = GoogleSignIn.getSignedInAccountFromIntent(data);
			GoogleSignInAccount       account = signIn.isSuccessful() ? signIn.getResult() : null;
			if(account != null){
				App.ins().g.tokenGL = account;
				App.ins().g.socSdk  = 2;
			}
			// A successful sign-in sends {"socSdk":2,"state":1}; a failed one keeps the previous
			// account and sends state 0.
			core_call("NativeOnSocialLogin", String.format(Locale.US, "{\"socSdk\":%d,\"state\":%d}", 2, (account != null) ? 1 : 0));
		}
	}

	public void checkAndRequestPermission(PermissionListener listener){
		if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
			listener.okay();
			return;
		}
		// Only one request is pending at a time; a second call before the result replaces the
		// first listener.
		permissionListener = listener;
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1801);
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 1801 && permissionListener != null){
			// The listener is cleared before it runs so a result is delivered once; an empty
			// result array counts as a failure.
			PermissionListener listener = permissionListener;
			permissionListener = null;
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				listener.okay();
			} else{
				listener.fail();
			}
		}
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK && iframe.getVisibility() == View.VISIBLE){
			iframe.setVisibility(View.GONE);
			Cocos2dxRenderer.isSkipRender = false;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	//调用游戏脚本
	public void core_call(String name, String param){
		Patch.trace("[core_call] %s", name);
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(name, param);
	}

	public void toast(final String text){
		// Posted to the UI thread so it may be called from any thread, such as the purchase
		// worker.
		runOnUiThread(new Runnable(){ @Override public void run(){
			Toast.makeText(MainViewCocos.this, text, Toast.LENGTH_SHORT).show();
		}});
	}

	public void _pause(){
		mGLSurfaceView.onPause();
	}

	public void _resume(){
		mGLSurfaceView.onResume();
	}

	public void onRewardAd(String unit, int result){
		core_call("NativeOnRewardAd", unit + SEP + result);
	}

	public void onLoadedAd(String unitID){
		core_call("NativeOnLoadedAd", unitID);
	}

	public void onPayError(String error, String channel){
		core_call("NativeOnPayError", error + SEP + channel);
	}
}
