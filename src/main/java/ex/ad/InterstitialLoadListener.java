package ex.ad;

import air.pool.App;

import alib.Patch;

import ex.view.MainViewCocos;

import f1.FullScreenContentCallback;
import f1.m_2;

import java.util.HashMap;

import q1.InterstitialAdLoadCallback;
import q1.a_2;

class InterstitialLoadListener extends InterstitialAdLoadCallback {
	final String  unitID;
	final HashMap unit;

	InterstitialLoadListener(String unitID, HashMap unit){
		this.unitID = unitID;
		this.unit   = unit;
	}

	@Override public void onAdLoaded(a_2 ad){
		Patch.trace("[AD] interstitial load success:%s", unitID);
		ad.setFullScreenContentCallback(new FullScreenContentCallback(){
			@Override public void onAdDismissedFullScreenContent(){
				closed().loadInterstitial(unit, unitID);
			}
		});
		unit.put("ins", ad);
		unit.put("load", 1);
	}

	@Override public void onAdFailedToLoad(m_2 error){
		Patch.trace("[AD] interstitial load fail:%s, %s", unitID, error);
		unit.put("load", -1);
	}

	//全屏广告关闭: 清除标志并恢复游戏
	static AdGAD closed(){
		AdGAD ad = (AdGAD)App.ins().g.ad;
		ad.fullScreenShowing = false;
		if(App.ins().currentActivity instanceof MainViewCocos){
			((MainViewCocos)App.ins().currentActivity)._resume();
		}
		return ad;
	}
}
