package ex.ad;

import alib.Patch;

import ex.view.MainViewCocos;

import f1.FullScreenContentCallback;
import f1.m_2;

import java.util.HashMap;

import x1.RewardedAdLoadCallback;
import x1.c_2;

class RewardLoadListener extends RewardedAdLoadCallback {
	final String  unitID;
	final HashMap unit;

	RewardLoadListener(String unitID, HashMap unit){
		this.unitID = unitID;
		this.unit   = unit;
	}

	@Override public void onAdLoaded(c_2 ad){
		Patch.trace("[AD] reward load success:%s", unitID);
		ad.setFullScreenContentCallback(new FullScreenContentCallback(){
			@Override public void onAdDismissedFullScreenContent(){
				AdGAD owner = InterstitialLoadListener.closed();
				if(MainViewCocos.ins != null){
					MainViewCocos.ins.onRewardAd(owner.currentUnit, (unit.get("rewarded") != null) ? 1 : -1);
				}
				owner.loadRewardVideo(unit, unitID);
			}
		});
		unit.put("ins", ad);
		unit.put("load", 1);
	}

	@Override public void onAdFailedToLoad(m_2 error){
		Patch.trace("[AD] reward load fail:%s, %s", unitID, error);
		unit.put("load", -1);
	}
}
