/*
 * Drives banner, interstitial and rewarded ads through the Google Mobile Ads SDK for units
 * described in the config map that init stores. Each unit is a HashMap with a "type" (1 banner, 2
 * interstitial, 3 rewarded), an "ids" array, a "load" state, an "ins" ad object and, for rewarded
 * units, a "rewarded" value. Load requests set "load" to 0, and ad callbacks later move it to 1 or
 * -1. getLoaded and show read that state, so show only presents an ad after a success callback.
 * init must run first because getUnit, load and preLoadAll all read the stored config.
 */
package ex.ad;

import air.pool.App;

import alib.Envir;
import alib.Patch;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import ex.view.MainViewCocos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdGAD implements AD
{
	private Context context;
	/**
	 * Holds the map stored by init; its "units" map is read by getUnit and preLoadAll, and its
	 * optional "ratings" map is read by init.
	 */
	private HashMap config;
	
	void loadInterstitial(final HashMap unit, final String unitID)
	{
		// Marks the unit as loading before the request, so load skips the unit until a callback
		// records success or failure.
		unit.put("load", 0);
		// The listener gets this unit map and its ID.
		InterstitialAd.load(App.ins(), unitID, createAdRequest(), new InterstitialLoadListener(unitID, unit));
	}
	
	/**
	 * Every load and reload uses a fresh default request with no extras.
	 */
	AdRequest createAdRequest() {
		return new AdRequest.Builder().build();
	}

	void loadRewardVideo(final HashMap unit, final String unitID)
	{
		unit.put("load", 0);
		// Clears any reward left from an earlier showing, so the new ad starts without one.
		unit.put("rewarded", null);
		RewardedAd.load(App.ins(), unitID, createAdRequest(), new RewardLoadListener(unitID, unit));
	}

	/**
	 * Name of the unit most recently shown; set only by show.
	 */
	String currentUnit="";
	/**
	 * Set when an interstitial or rewarded ad is shown; while it is true, show refuses every unit
	 * unless force is passed.
	 */
	boolean fullScreenShowing=false;
	
	AdView createBanner(final HashMap unit, final String unitID, int dpW, int dpH)
	{
		unit.put("load", 0);
        final AdView banner=new AdView(App.ins());
        banner.setAdUnitId(unitID);
        // dpW is not read here and the size comes only from dpH: -11 gives BANNER, 0 gives
        // LARGE_BANNER, and any other value, such as 250, gives MEDIUM_RECTANGLE.
        if (dpH==-11) {
        	banner.setAdSize(AdSize.BANNER);
        }
        else if (dpH==0) {
        	banner.setAdSize(AdSize.LARGE_BANNER);
        }
        else {
        	banner.setAdSize(AdSize.MEDIUM_RECTANGLE);
        }
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Patch.trace("[AD] banner load fail:%s, %s", unitID, error);
				// A -1 state makes the next load call request the ad again on this same view.
				unit.put("load", -1);
            }
            @Override
            public void onAdImpression() {
            }
            @Override
            public void onAdLoaded() {
            	Patch.trace("[AD] banner load success:%s", unitID);            	
            	unit.put("load", 1);
            }
            @Override
            public void onAdOpened() {
            }
        });
        // Loading starts at once; load keeps the view hidden until show makes it visible.
        banner.loadAd(createAdRequest());
        return banner;
	}

	@Override
	public boolean close(String name) {
		HashMap unit=getUnit(name);
		if (unit==null) return false;
		int type =(int)unit.get("type");
		if ( type!=1) return false;
		Object obj=unit.get("ins");
		if (obj!=null) {
			ViewGroup viewres =(AdView)obj; 
			if (viewres.getVisibility()!=View.GONE) {
				viewres.setVisibility(View.GONE);
			}
		}		
		return true;	
	}

	@Override
	public RelativeLayout.LayoutParams getLayoutBy(String name)
	{
		RelativeLayout.LayoutParams lp=null;
		if (name.equals("banner")) {
        	lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);        	
		}
        else
        {
        	lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
	public int getType(String name)
	{
		// Returns 0 for unknown names; otherwise returns the unit's "type", which must be present.
		HashMap unit=getUnit(name);
		if (unit==null) return 0;
		return (int)unit.get("type");
	}
	// a unit entry may be a string naming another unit; follow such aliases
	@Override
	public HashMap getUnit(String name)
	{
		if (name==null) return null;
		HashMap units=(HashMap)config.get("units");
		Object obj=units.get(name);
		// Example: with units {"a":"b","b":{...}}, the name "a" resolves to the map stored under
		// "b". A chain that reaches a missing name yields null.
		while (obj!=null) {
			if (obj instanceof HashMap) break;
			obj=units.get((String)obj);
		}
		if (obj==null) return null;
		return (HashMap)obj;
	}
	
	@Override
	public View getViewBy(String name) {
		HashMap unit=getUnit(name);
		if (unit==null) return null;
		int type =(int)unit.get("type");
		if ( type!=1) return null;
		Object obj=unit.get("ins");
		if (obj!=null) {
			return (AdView)obj;
		}
		return null;
	}
	@Override
	public void init(Context context, HashMap config) {
		this.context=context;
		this.config=config;

		// These IDs are registered as test devices in the request configuration below.
		List<String> list=new ArrayList<>();
		list.add("B3EEABB8EE11C2BE770B684D95219ECB");
		list.add("B033409E674CB4A23FB62CB667BACE90");
		String ratingLevel=null;
		Object obj=config.get("ratings");
		if (obj!=null) {
			HashMap ratings=(HashMap)obj;
			// Tries the most specific key first: getISO_639_3166(), then getISO_3166(), then
			// getISO_639(), then "*". The first non-null value wins.
			obj=ratings.get(Envir.getISO_639_3166());
			if (obj==null) obj=ratings.get(Envir.getISO_3166());
			if (obj==null) obj=ratings.get(Envir.getISO_639());
			if (obj==null) obj=ratings.get("*");
			if (obj!=null) ratingLevel=(String)obj;
		}
		
        // If no rating matched, ratingLevel stays null and is passed to setMaxAdContentRating as
        // null.
        MobileAds.initialize(this.context);
        MobileAds.setAppVolume(0.5f);
        MobileAds.setRequestConfiguration(MobileAds
                .getRequestConfiguration()
                .toBuilder()
                .setTestDeviceIds(list)
                .setMaxAdContentRating(ratingLevel)
                .build());
	}
	@Override
	public boolean isAllow(String name)
	{
		HashMap unit=getUnit(name);
		if (unit==null) return false;
		// A "rand" of zero disables the unit, and any other value allows it. The entry must be
		// stored as a Double for this cast to work.
		double per=(double)unit.get("rand");
		if (per == 0f) return false;
		return true;
	}
	@Override
	public void load(String name)
	{
		HashMap unit=getUnit(name);
		if (unit==null) return;
		String unitID=(String)((Object[])unit.get("ids"))[0];
		int type =(int)unit.get("type");
		switch (type) {
		case 1:
			// The first banner request creates the view, hides it and stores it in "ins" for show,
			// close and getViewBy.
			if (unit.get("load")==null) {
				Patch.trace("[AD] load-1:%s", name);
				ViewGroup view = createBanner(unit, unitID,(int) unit.get("dpW"),(int) unit.get("dpH"));
				view.setVisibility(View.GONE);
				unit.put("ins", view);
			}
			else if ((int)unit.get("load")==-1) {
				Patch.trace("[AD] load-2:%s", name);
				AdView view =(AdView)unit.get("ins");
				view.setVisibility(View.GONE);
				view.loadAd(createAdRequest());
			}	
			break;
		case 2:
			if ((unit.get("load")==null) || (int) unit.get("load") == -1) {
				Patch.trace("[AD] load:%s", name);
				loadInterstitial(unit,unitID);
			}
			break;
		case 3:
			if ((unit.get("load")==null) || (int) unit.get("load") == -1) {
				Patch.trace("[AD] load:%s", name);
				loadRewardVideo(unit,unitID);
			}
			break;
		}
	}
	@Override
	public void preLoadAll() {
		HashMap units=(HashMap)config.get("units");
		// Skips alias entries and units that already have an "ins" object, so a repeat call does
		// not create a second banner.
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
		if (fullScreenShowing && !force) return false;
		HashMap unit=getUnit(name);
		if (unit==null) return false;
		if (!check) {
			Patch.trace("[AD] show:%s", name);
		}
		switch ((int)unit.get("type")) {
		case 1:
			if (getLoaded(name)) {
				AdView view =(AdView)unit.get("ins");
				// A banner that is already visible still returns true and is left untouched.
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
					// Set before showing, so any other show request is refused while this ad is
					// up.
					fullScreenShowing=true;
					currentUnit=name;
					InterstitialAd videoAd=(InterstitialAd)unit.get("ins");
					videoAd.show(App.ins().currentActivity);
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
					RewardedAd videoAd=(RewardedAd)unit.get("ins"); 
					videoAd.show(App.ins().currentActivity,new OnUserEarnedRewardListener() {
						@Override
						public void onUserEarnedReward(RewardItem reward) {
							// The reward is kept only when the current activity is a
							// MainViewCocos.
							if (App.ins().currentActivity instanceof MainViewCocos) {
								unit.put("rewarded", reward);
							}
						}
					});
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
}
