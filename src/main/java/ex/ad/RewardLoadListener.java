/*
 * Load callback for one rewarded unit, like InterstitialLoadListener: success stores the ad and
 * sets load to 1, failure sets -1. On dismissal it shares closed(), reports the result to the game
 * and loads the unit again.
 */
package ex.ad;

import alib.Patch;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ex.view.MainViewCocos;

import java.util.HashMap;

class RewardLoadListener extends RewardedAdLoadCallback {
	final String  unitID;
	final HashMap unit;

	RewardLoadListener(String unitID, HashMap unit){
		this.unitID = unitID;
		this.unit   = unit;
	}

	@Override public void onAdLoaded(RewardedAd ad){
		Patch.trace("[AD] reward load success:%s", unitID);
		ad.setFullScreenContentCallback(new FullScreenContentCallback(){
			@Override public void onAdDismissedFullScreenContent(){
				AdGAD owner = InterstitialLoadListener.closed();
				if(MainViewCocos.ins != null){
					// The result is 1 when the unit map has a rewarded entry, else -1; with no
					// game activity nothing is reported, but the reload still runs.
					MainViewCocos.ins.onRewardAd(owner.currentUnit, (unit.get("rewarded") != null) ? 1 : -1);
				}
				owner.loadRewardVideo(unit, unitID);
			}
		});
		unit.put("ins", ad);
		unit.put("load", 1);
	}

	@Override public void onAdFailedToLoad(LoadAdError error){
		Patch.trace("[AD] reward load fail:%s, %s", unitID, error);
		unit.put("load", -1);
	}
}
