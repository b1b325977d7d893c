/*
 * Drives banner, interstitial and rewarded video ads through the com.qq.e ad SDK, for units
 * described in the config map that init stores. Each unit map carries "type" (1 banner, 2
 * interstitial, 3 rewarded), "ids" (unit ID, then app ID), "load", "ins" and "rewarded". SDK
 * listener callbacks update "load", which getLoaded and show then read. A closed interstitial or
 * rewarded ad is replaced at once by a newly loading one. Rewarded closes report the outcome to
 * MainViewCocos.ins after a 100 ms delay. fullScreenShowing is shared by show and the listeners
 * and blocks overlapping full-screen shows unless forced.
 */
package ex.ad;

import air.pool.App;

import alib.Envir;
import alib.Patch;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import ex.view.MainViewCocos;

import java.util.HashMap;
import java.util.Map;

public class AdGDT implements AD
{
	/**
	 * Set by init; read by getUnit and preLoadAll.
	 */
	private HashMap config;

	UnifiedInterstitialAD createInterstitial(final HashMap unit, final String unitID,final String appID)
	{
		// Marks the unit as loading before the SDK object exists, so load skips it until onNoAD or
		// onADReceive runs.
		unit.put("load", 0);
		// Each interstitial is bound to the activity that is current when it is created.
		UnifiedInterstitialAD interstitial = new UnifiedInterstitialAD(App.ins().currentActivity, appID, unitID, new UnifiedInterstitialADListener() {			
			@Override
			public void onNoAD(AdError error)
			{
				Patch.trace("[AD] interstitial load fail:%s,%s", unitID, error.getErrorMsg());	
				unit.put("load", -1);
			}
			
			@Override
			public void onADReceive()
			{
				Patch.trace("[AD] interstitial load success:%s,%s", unitID,appID);	
				unit.put("load", 1);
			}
			
			@Override
			public void onADOpened()
			{
			}
			
			@Override
			public void onADLeftApplication()
			{
			}
			
			@Override
			public void onADExposure()
			{
			}
			
			@Override
			public void onADClosed()
			{
				// A shown interstitial is never reused: a new one replaces it in "ins" and starts
				// loading, so the next show waits for that ad's onADReceive.
				fullScreenShowing=false;
				unit.put("load", 0);
				unit.put("ins", createInterstitial(unit,unitID,appID));	
				((MainViewCocos) App.ins().currentActivity)._resume();
			}
			
			@Override
			public void onADClicked()
			{
			}

			@Override
			public void onVideoCached() {
			}
		});
		interstitial.loadAD();
		return interstitial;
	}
	/**
	 * Name of the unit last shown by show; onADClose reports it to MainViewCocos and onError
	 * compares against it.
	 */
	private String currentUnit="";
	/**
	 * Set by show for interstitial and rewarded units. Cleared by their close callbacks, and by a
	 * reward error on the unit that is currently showing.
	 */
	private boolean fullScreenShowing=false;
	RewardVideoAD createRewardVideo(final HashMap unit, final String unitID,final String appID)
	{
		unit.put("load", 0);
		// Reset so a reward from an earlier showing cannot carry over into this ad.
		unit.put("rewarded", null);
		RewardVideoAD rewardVideoAD = new RewardVideoAD(App.ins().currentActivity, appID, unitID, new RewardVideoADListener() {
			@Override
			public void onADShow() {

			}

			@Override
			public void onADExpose() {

			}

			@Override
			public void onVideoComplete() {
			}

			@Override
			public void onADClick() {
			}

			@Override
			public void onADLoad() {
				Patch.trace("[AD] reward load success:%s", unitID);	
				unit.put("load", 1);
				// The game view is notified with the SDK unit ID, not with the config name.
				if (App.ins().currentActivity instanceof MainViewCocos) {
					((MainViewCocos)App.ins().currentActivity).onLoadedAd(unitID);
				}
			}

			@Override
			public void onVideoCached() {
			}

			@Override
			public void onADClose() {
				fullScreenShowing=false;				
				if (App.ins().currentActivity instanceof MainViewCocos) {
					// A null "rewarded" means onReward did not fire during this showing, so -1 is
					// reported; otherwise 1 is reported. Both are posted 100 ms later through a
					// Handler on the calling thread's looper, and currentUnit is read when the
					// Runnable runs.
					if (unit.get("rewarded")==null) {
						new Handler().postDelayed(new Runnable() {							
							@Override
							public void run() {
								MainViewCocos.ins.onRewardAd(currentUnit,-1);
							}
						},100);
					}
					else {
						new Handler().postDelayed(new Runnable() {							
							@Override
							public void run() {
								MainViewCocos.ins.onRewardAd(currentUnit,1);
							}
						},100);
					}
				}
				// These resets come after the reward check above, so the flag is read before it is
				// cleared. A new rewarded ad then replaces the shown one.
				unit.put("load", 0);
				unit.put("rewarded", null);
				unit.put("ins", createRewardVideo(unit,unitID,appID));
			}

			@Override
			public void onError(AdError error)
			{
        		Patch.trace("[AD] reward load fail:%d,%s", error.getErrorCode(), error.getErrorMsg());	
				unit.put("load", -1);
				// An error while this unit is showing ends the showing, so the guard is cleared.
				if (getUnit(currentUnit)==unit) fullScreenShowing=false;
			}

			@Override
			public void onReward() {
				if (App.ins().currentActivity instanceof MainViewCocos) {
					// Records the reward for onADClose; it is skipped when the current activity is
					// not a MainViewCocos.
					unit.put("rewarded", true);
				}
			}
			
		});
		rewardVideoAD.loadAD();
		return rewardVideoAD;
	}

	UnifiedBannerView createBanner(final HashMap unit, final String unitID,final String appID,int dpW,int dpH,int backFillSec)
	{
		unit.put("load", 0);
		UnifiedBannerView banner = new UnifiedBannerView(App.ins().currentActivity, appID, unitID, new UnifiedBannerADListener() {		
			@Override
			public void onNoAD(AdError error)
			{
				Patch.trace("[AD] banner load fail:%s,%s", unitID, error.getErrorMsg());	
				unit.put("load", -1);
			}
			
			@Override
			public void onADReceive()
			{
				Patch.trace("[AD] banner load success:%s", unitID);	
				unit.put("load", 1);
			}
			
			@Override
			public void onADOpenOverlay()
			{
			}
			
			@Override
			public void onADLeftApplication()
			{
			}
			
			@Override
			public void onADExposure()
			{
			}
			
			@Override
			public void onADClosed()
			{
			}
			
			@Override
			public void onADClicked()
			{
			}
			
			@Override
			public void onADCloseOverlay()
			{
			}
		});
		banner.loadAD();
		// backFillSec comes from the unit's "refreshSec"; dpW and dpH are not read here.
		banner.setRefresh(backFillSec);
		return banner;
	}

	
	@Override
	public boolean close(String name) {
		HashMap unit=getUnit(name);
		if (unit==null) return false;
		int type =(int)unit.get("type");
		if ( type!=1 ) return false;
		Object obj=unit.get("ins");
		if (obj!=null) {
			UnifiedBannerView viewres =(UnifiedBannerView)obj; 
			if (viewres.getVisibility()!=View.GONE) {
				viewres.setVisibility(View.GONE);
			}
		}		
		return true;	
	}
	@Override
	public RelativeLayout.LayoutParams getLayoutBy(String name){
		RelativeLayout.LayoutParams lp=null;
		if (name.equals("banner")) {
			lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Height is 90 times the density when the density is at most 1, and 50 times the
			// density otherwise; width keeps a 640:100 ratio. Density 2 gives 90/2=45, below 90,
			// so height 100 and width 640. Density 1 gives height 90 and width 576.
			int height=(int)((90/Envir.getScreenDensity()>=90)?90*Envir.getScreenDensity():50*Envir.getScreenDensity());
			lp.width=(int)(640.0*height/100);
	        lp.height=height;
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		else
		{
			// Any name other than "banner" gets a box half the real screen width, pinned left and
			// centered vertically.
			lp=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			DisplayMetrics display=new DisplayMetrics();
			App.ins().currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(display);
			lp.width=display.widthPixels/2;
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		return lp;
	}
	// "load" state: null = never requested, 0 = loading, 1 = loaded, -1 = failed
	@Override
	public boolean getLoaded(String name)
	{
		HashMap unit=getUnit(name);
		if (unit==null) return false;
		Object obj=unit.get("load");
		if (obj==null) return false;
		int iLoad=(int)obj;
		return iLoad==1;
	}
	@Override
	public int getType(String name){
		// Returns 0 for unknown names; otherwise returns the unit's "type", which must be present.
		HashMap unit=getUnit(name);
		if (unit==null) return 0;
		return (int)unit.get("type");
	}
	// a unit entry may be a string naming another unit; follow such aliases
	@Override
	public HashMap getUnit(String name) {
		if (name==null) return null;
		HashMap units=(HashMap) config.get("units");
		Object obj=units.get(name);
		while (obj!=null) {
			if (obj instanceof HashMap) break;
			obj=units.get((String)obj);
		}
		if (obj==null) return null;
		return (HashMap)obj;
	}
	@Override
	public View getViewBy(String name)
	{
		// Only banner units hold a view, so other types always yield null.
		HashMap unit=getUnit(name);
		if (unit==null) return null;
		int type =(int)unit.get("type");
		if ( type!=1) return null;
		Object obj=unit.get("ins");
		if (obj!=null) {
			return (UnifiedBannerView)obj;
		}
		return null;
	}
	@Override
	public boolean isAllow(String name) {
		HashMap unit=getUnit(name);
		if (unit==null) return false;
		// A "rand" of zero disables the unit. The entry must be a Double for this cast to work.
		double per=(double)unit.get("rand");
		if (per == 0) return false;
		return true;
	}
	@Override
	public void load(String name) {
		HashMap unit=getUnit(name);
		if (unit==null) return;
		// "ids" must hold the unit ID at index 0 and the app ID at index 1.
		String unitID=(String)((Object[])unit.get("ids"))[0];
		String appID=(String)((Object[])unit.get("ids"))[1];
		switch ((int)unit.get("type")) {
		case 1:
			if (unit.get("load")==null) {
				Patch.trace("[AD] load-1:%s", name);
				UnifiedBannerView view = createBanner(unit, unitID,appID,(int) unit.get("dpW"),(int) unit.get("dpH"),(int)unit.get("refreshSec"));
				view.setVisibility(View.GONE);
				unit.put("ins", view);
			}
			else if ((int)unit.get("load")==-1) {
				Patch.trace("[AD] load-2:%s", name);
				UnifiedBannerView view =(UnifiedBannerView)unit.get("ins");
				view.setVisibility(View.GONE);
				view.loadAD();
			}	
			break;
		case 2:
			// Each interstitial or rewarded load builds a new SDK object and stores it in "ins"
			// right away, so preLoadAll skips the unit afterwards.
			if ((unit.get("load")==null) || (int) unit.get("load") == -1) {
				Patch.trace("[AD] load:%s,%s,%s", name,unitID,appID);
				unit.put("ins", createInterstitial(unit,unitID,appID));		
			}
			break;
		case 3:
			if ((unit.get("load")==null) || (int) unit.get("load") == -1) {
				Patch.trace("[AD] load:%s", name);
				unit.put("ins", createRewardVideo(unit,unitID,appID));		
			}
			break;
		}
	}
	@Override
	public void preLoadAll() {
		HashMap units=(HashMap)config.get("units");
		for (Object obj:units.entrySet()) {
			Map.Entry entry=(Map.Entry)obj;
			String name=(String)entry.getKey();
			Object value=entry.getValue();
			if (value instanceof String) continue;
			HashMap unit=(HashMap)value;
			if (unit.get("ins")!=null) continue;
			load(name);
		}
	}

	@Override
	public boolean show(String name,boolean check,boolean force) {
		// A full-screen ad in progress blocks every show, banners included, unless force is true.
		if (fullScreenShowing && !force) return false;
		HashMap unit=getUnit(name);
		if (unit==null) return false;
		if (!check) {
			Patch.trace("[AD] show:%s", name);
		}
		switch ((int)unit.get("type")) {
		// With check true, only readiness is reported; with check false, a ready ad is shown, or a
		// load starts and false is returned.
		case 1:			
			if (getLoaded(name)) {
				UnifiedBannerView view =(UnifiedBannerView)unit.get("ins");
				if (view.getVisibility()!=View.VISIBLE) {
					if (!check) {
						currentUnit=name;
						view.setVisibility(View.VISIBLE);
						view.bringToFront();
					}
				}
				return true;
			}
			else if (!check){
				load(name);
			}
			break;
		case 2:
			if (getLoaded(name)) {
				if (!check) {
					fullScreenShowing=true;
					currentUnit=name;
					UnifiedInterstitialAD interstitial=(UnifiedInterstitialAD)unit.get("ins"); 
					interstitial.showAsPopupWindow(App.ins().currentActivity);
				}
				return true;
			}
			else if (!check){
				load(name);
			}
			break;
		case 3:
			if (getLoaded(name)) {
				if (!check) {
					fullScreenShowing=true;
					currentUnit=name;
					RewardVideoAD rewardVideoAD=(RewardVideoAD)unit.get("ins"); 
					// The reward outcome arrives later through onReward and onADClose, not from
					// this call.
					rewardVideoAD.showAD();
				}
				return true;
			}
			else if (!check){
				load(name);
			}
			break;
		}
		return false;
	}
	@Override
	public void init(Context context, HashMap config) {
		// Only the config is stored; SDK objects are created later, on load.
		this.config=config;
	}
}
