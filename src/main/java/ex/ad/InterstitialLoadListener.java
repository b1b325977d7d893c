/*
 * Load callback for one interstitial unit that records the outcome in the shared unit map. When a
 * shown ad is dismissed, closed() clears the full-screen flag and resumes the GL view if the game
 * activity is current. The same unit is then loaded again.
 */
package ex.ad;

import air.pool.App;

import alib.Patch;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ex.view.MainViewCocos;

import java.util.HashMap;

class InterstitialLoadListener extends InterstitialAdLoadCallback {
	final String  unitID;
	final HashMap unit;

	InterstitialLoadListener(String unitID, HashMap unit){
		this.unitID = unitID;
		this.unit   = unit;
	}

	@Override public void onAdLoaded(InterstitialAd ad){
		Patch.trace("[AD] interstitial load success:%s", unitID);
		ad.setFullScreenContentCallback(new FullScreenContentCallback(){
			@Override public void onAdDismissedFullScreenContent(){
				closed().loadInterstitial(unit, unitID);
			}
		});
		unit.put("ins", ad);
		// load is 1 after success and -1 after failure.
		unit.put("load", 1);
	}

	@Override public void onAdFailedToLoad(LoadAdError error){
		Patch.trace("[AD] interstitial load fail:%s, %s", unitID, error);
		unit.put("load", -1);
	}

	//全屏广告关闭: 清除标志并恢复游戏
	static AdGAD closed(){
		// The app's ad back end must be AdGAD for this cast.
		AdGAD ad = (AdGAD)App.ins().g.ad;
		ad.fullScreenShowing = false;
		if(App.ins().currentActivity instanceof MainViewCocos){
			((MainViewCocos)App.ins().currentActivity)._resume();
		}
		return ad;
	}
}
