/*
 * Builds an ordered chain of ad providers for one placement type from the ad configuration held in
 * SDKGlobal, then shows them by position. Each constructor looks up the placement's TemplateAd,
 * sorts its ElementAd entries and turns each recognised numeric ad type into a provider that is
 * linked back to this object through addProvider. The second constructor handles splash providers,
 * which also need an Activity and a SplashAdCallBack. Show resets the cursor and calls nextShow,
 * which shows the provider at the cursor on the main thread and may first rotate the middle group
 * of providers. Providers report back through BaseAd, which sets current and reads next, providers
 * and positionAdType.
 */
package com.solmero.business.ads;

import android.app.Activity;

import com.solmero.business.ads.info.ElementAd;
import com.solmero.business.ads.info.TemplateAd;
import com.solmero.business.ads.providers.baidu.m.BaiduMBanner;
import com.solmero.business.ads.providers.baidu.m.BaiduMInsert;
import com.solmero.business.ads.providers.baidu.m.BaiduMRewardVideo;
import com.solmero.business.ads.providers.baidu.m.BaiduMSplash;
import com.solmero.business.ads.providers.baidu.n.BaiduFeedsBanner;
import com.solmero.business.ads.providers.baidu.n.BaiduFeedsInsert;
import com.solmero.business.ads.providers.baidu.n.BaiduFeedsSplash;
import com.solmero.business.ads.providers.baidu.n.BaiduFeedsVideoInsert;
import com.solmero.business.ads.providers.baidu.nm.BaiduFeedsModelInsert;
import com.solmero.business.ads.providers.csj.express.CsjExpressBanner;
import com.solmero.business.ads.providers.csj.express.CsjExpressInsert;
import com.solmero.business.ads.providers.csj.express.CsjExpressNativeBanner;
import com.solmero.business.ads.providers.csj.express.CsjExpressNativeInsert;
import com.solmero.business.ads.providers.csj.feed.CsjFeedBanner;
import com.solmero.business.ads.providers.csj.feed.CsjFeedInsert;
import com.solmero.business.ads.providers.csj.m.CsjFullScreenVideo;
import com.solmero.business.ads.providers.csj.m.CsjMSplash;
import com.solmero.business.ads.providers.csj.m.CsjNewInsert;
import com.solmero.business.ads.providers.csj.m.CsjRewardVideo;
import com.solmero.business.ads.providers.csj.n.CsjExitInsert;
import com.solmero.business.ads.providers.csj.n.CsjNBanner;
import com.solmero.business.ads.providers.csj.n.CsjNInsert;
import com.solmero.business.ads.providers.gdt.m.GdtFullScreenVideo;
import com.solmero.business.ads.providers.gdt.m.GdtMBanner2;
import com.solmero.business.ads.providers.gdt.m.GdtMInsert2;
import com.solmero.business.ads.providers.gdt.m.GdtMSplash;
import com.solmero.business.ads.providers.gdt.m.GdtRewardVideo;
import com.solmero.business.ads.providers.gdt.n.GdtExitInsert;
import com.solmero.business.ads.providers.gdt.n.GdtNBanner;
import com.solmero.business.ads.providers.gdt.n.GdtNInsert;
import com.solmero.business.ads.providers.gdt.n.GdtNSplash;
import com.solmero.business.ads.providers.gdt.nm.GdtNMBanner;
import com.solmero.business.ads.providers.gdt.nm.GdtNMInsert;
import com.solmero.business.ads.providers.gdt.nm.GdtNMSplash;
import com.solmero.business.ads.providers.ks.feed.KuaishouDrawInsert;
import com.solmero.business.ads.providers.ks.feed.KuaishouFeedBanner;
import com.solmero.business.ads.providers.ks.feed.KuaishouFeedInsert;
import com.solmero.business.ads.providers.ks.m.KuaishouFullScreenVideo;
import com.solmero.business.ads.providers.ks.m.KuaishouInsert;
import com.solmero.business.ads.providers.ks.m.KuaishouMSplash;
import com.solmero.business.ads.providers.ks.m.KuaishouRewardVideo;
import com.solmero.business.ads.providers.ks.n.KuaishouNBanner;
import com.solmero.business.ads.providers.ks.n.KuaishouNInsert;
import com.solmero.business.ads.providers.ks.n.KuaishouNSplash;
import com.solmero.business.ads.providers.own.OwnBanner;
import com.solmero.business.ads.providers.own.OwnIcon;
import com.solmero.business.ads.providers.own.OwnInsert;
import com.solmero.business.ads.providers.own.OwnRewardVideo;
import com.solmero.business.ads.providers.own.OwnSplash;
import com.solmero.business.ads.providers.yxy.YkyInsert;
import com.solmero.business.ads.providers.yxy.YkyMSplash;
import com.solmero.business.ads.providers.yxy.YkyRewardVideo;
import com.solmero.business.ads.providers.yxy.n.NKlevinInsert;
import com.solmero.business.ads.view.BaseAdView;
import com.solmero.business.assist.GameAssist;
import com.solmero.business.assist.SDKGlobal;

import java.util.ArrayList;
import java.util.Collections;

public class AggAd {
	
	/**
	 * Order here is the order nextShow walks through. The first headAdCount and the last
	 * endAdCount entries stay in place, and only the entries between them are rotated.
	 */
	public ArrayList<AdInterface> providers = new ArrayList<>();
	/**
	 * Cursor into providers for the next nextShow call. It may go past providers.size(), which
	 * BaseAd.onAdFailed reads as the chain being used up.
	 */
	public int next = 0;
	/**
	 * Size of the fixed leading group, taken from the template; it stays 0 when no template exists
	 * for the placement.
	 */
	public int headAdCount;
	private int endAdCount;
	/**
	 * Counts how many times the provider at index headAdCount has been shown from that slot. It is
	 * compared against that provider's balance count to decide when to rotate.
	 */
	private int currentCount = 0;
	/**
	 * Set by BaseAd.onAdPresent to the provider that last presented; Close and isShowing act on it
	 * and do nothing while it is null.
	 */
	AdInterface current;
	
	int positionAdType;
	/**
	 * Builds non-splash providers for positionAdType; with no template for that type, providers
	 * stays empty and nextShow does nothing visible.
	 */
	public AggAd(int positionAdType){
		this.positionAdType = positionAdType;
			TemplateAd templateAd = SDKGlobal.allAds.getAllAds().get(positionAdType);
			if(templateAd!=null){
				headAdCount = templateAd.getHeadAdCount();
				endAdCount = templateAd.getEndAdCount();
				synchronized (this){
					// Collections.sort reorders the template's own list in place using ElementAd's
					// natural ordering, so the sorted order is the provider order and it also
					// persists in the shared template.
					Collections.sort(templateAd.getAds());
				}
				for(ElementAd ad:templateAd.getAds()){
					// Each numeric ad type creates one provider class; types not listed here are
					// skipped without error, so a template can hold entries that produce no
					// provider.
					switch(ad.getAdType()){
					case 11:
						addProvider(new GdtNBanner(), ad, templateAd);
						break;
					case 10:
						addProvider(new GdtNInsert(),ad, templateAd);
						break;
					case 18:
						addProvider(new GdtExitInsert(), ad, templateAd);
						break;
					case 14:
						addProvider(new GdtRewardVideo(), ad, templateAd);
						break;
					case 107:
						addProvider(new GdtFullScreenVideo(), ad, templateAd);
						break;
					case 13:
						addProvider(new GdtMBanner2(), ad, templateAd);
						break;
					case 12:
						addProvider(new GdtMInsert2(), ad, templateAd);
						break;
					case 16:
						addProvider(new GdtNMBanner(), ad, templateAd);
						break;
					case 17:
						addProvider(new GdtNMInsert(), ad, templateAd);
						break;

					case 39:
						addProvider(new KuaishouNBanner(), ad, templateAd);
						break;
					case 40:
						addProvider(new KuaishouNInsert(), ad, templateAd);
						break;
					case 42:
						addProvider(new KuaishouRewardVideo(), ad, templateAd);
						break;
					case 41:
						addProvider(new KuaishouFullScreenVideo(), ad, templateAd);
						break;
					case 43:
						addProvider(new KuaishouFeedInsert(), ad, templateAd);
						break;
					case 244:
						addProvider(new KuaishouFeedBanner(), ad, templateAd);
						break;
						case 245:
							addProvider(new KuaishouInsert(), ad, templateAd);
							break;
                        case 44:
                            addProvider(new KuaishouDrawInsert(), ad, templateAd);
                            break;

					case 24:
						addProvider(new CsjRewardVideo(), ad, templateAd);
						break;
					case 25:
						addProvider(new CsjFullScreenVideo(), ad, templateAd);
						break;
                        case 233:
                            addProvider(new CsjNewInsert(), ad, templateAd);
                            break;
					case 26:
						addProvider(new CsjNBanner(), ad, templateAd);
						break;
                        case 125:
                            addProvider(new CsjFeedInsert(), ad, templateAd);
                            break;
                        case 126:
                            addProvider(new CsjFeedBanner(), ad, templateAd);
                            break;
					case 27:
						addProvider(new CsjNInsert(), ad, templateAd);
						break;
					case 28:
						addProvider(new CsjExitInsert(), ad, templateAd);
						break;

						case 255:
							addProvider(new NKlevinInsert(), ad, templateAd);
							break;

					case 30:
						addProvider(new OwnInsert(), ad, templateAd);
						break;
					case 31:
						addProvider(new OwnBanner(), ad, templateAd);
						break;
						case 158:
							addProvider(new OwnIcon(), ad, templateAd);
							break;
					case 32:
						addProvider(new OwnRewardVideo(), ad, templateAd);
						break;

                        case 36:
                            addProvider(new CsjExpressBanner(), ad, templateAd);
                            break;
                        case 37:
                            addProvider(new CsjExpressInsert(), ad, templateAd);
                            break;

					case 127:
						addProvider(new CsjExpressNativeBanner(), ad, templateAd);
						break;
					case 128:
						addProvider(new CsjExpressNativeInsert(), ad, templateAd);
						break;


					case 229:
						addProvider(new YkyRewardVideo(), ad, templateAd);
						break;
					case 228:
						addProvider(new YkyInsert(), ad, templateAd);
						break;

					case 177:
						addProvider(new BaiduMBanner(), ad, templateAd);
						break;
					case 176:
						addProvider(new BaiduMInsert(), ad, templateAd);
						break;

					case 138:
						addProvider(new BaiduMRewardVideo(), ad, templateAd);
						break;

					case 172:
						addProvider(new BaiduFeedsBanner(), ad, templateAd);
						break;
					case 171:
						addProvider(new BaiduFeedsInsert(), ad, templateAd);
						break;
					case 173:
						addProvider(new BaiduFeedsVideoInsert(), ad, templateAd);
						break;
					case 174:
						addProvider(new BaiduFeedsModelInsert(), ad, templateAd);
						break;
					}
				}
			}

	}
	/**
	 * Same lookup and sort as the other constructor, but recognises only splash ad types, passing
	 * the Activity and callback to each provider; non-splash types are skipped.
	 */
	public AggAd(int positionAdType, Activity activity, SplashAdCallBack splashAdCallBack) {
		this.positionAdType = positionAdType;
		TemplateAd templateAd = SDKGlobal.allAds.getAllAds().get(positionAdType);
		if(templateAd!=null){
			headAdCount = templateAd.getHeadAdCount();
			endAdCount = templateAd.getEndAdCount();
			synchronized (this){
				Collections.sort(templateAd.getAds());
			}
			for(ElementAd ad:templateAd.getAds()){
				switch(ad.getAdType()){
					case 35:
						addProvider(new GdtMSplash(activity, splashAdCallBack), ad, templateAd);
						break;
					case 9:
						addProvider(new GdtNSplash(activity, splashAdCallBack),ad, templateAd);
						break;
					case 15:
						addProvider(new GdtNMSplash(activity, splashAdCallBack), ad, templateAd);
						break;

					case 38:
						addProvider(new KuaishouNSplash(activity, splashAdCallBack), ad, templateAd);
						break;
					case 155:
						addProvider(new KuaishouMSplash(activity, splashAdCallBack), ad, templateAd);
						break;


					case 23:
						addProvider(new CsjMSplash(activity, splashAdCallBack), ad, templateAd);
						break;

					case 29:
						addProvider(new OwnSplash(activity, splashAdCallBack), ad, templateAd);
						break;

					case 227:
						addProvider(new YkyMSplash(activity, splashAdCallBack), ad, templateAd);
						break;

					case 170:
						addProvider(new BaiduFeedsSplash(activity, splashAdCallBack), ad, templateAd);
						break;
					case 175:
						addProvider(new BaiduMSplash(activity, splashAdCallBack), ad, templateAd);
						break;
				}
			}
		}
	}
	/**
	 * Shows the provider at next and advances the cursor. Past the end it only increments next, so
	 * repeated calls let next exceed the list size.
	 */
	public void nextShow(){
		if(next<providers.size()){
			{
				AdInterface p = providers.get(next);
				// Rotation is considered only when the cursor sits on the first middle slot and at
				// least one middle provider exists; e.g. with size 5, head 1, end 1 the middle
				// group has 3 entries.
				if (next == headAdCount && providers.size() - headAdCount - endAdCount > 0) {
					currentCount++;
					//-------------调整广告在尾条 或者 头条
					if (currentCount > p.getElementAd().getBalanceCount()) {
						currentCount = 1;
						AdInterface temp = providers.get(headAdCount);
						providers.remove(headAdCount);
						int index = providers.size() - endAdCount;
						// Keeps add within range when endAdCount exceeds the list size.
						if (index < 0)
							index = 0;
						providers.add(index, temp);
					}
				}
			}
			// Re-read after a possible rotation, so the provider now at index next is shown, not
			// p.
			final AdInterface temp = providers.get(next);
			next++;
			// Show(0) runs on the main thread and always starts with the provider's first adid.
			SDKGlobal.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					temp.Show(0);
				}
			});
		}else{
			next++;
		}
	}
	/**
	 * Does nothing when no activity is current; otherwise it restarts from the first provider.
	 */
	public void Show(){
		if(GameAssist.getCurrentActivity()==null)
			return;
		next = 0;
		nextShow();
	}
	/**
	 * Fires the close callback and removes the view for the presented provider. current has to be
	 * both a BaseAd and a BaseAdView for these casts to succeed.
	 */
	public void Close(){
		if(current!=null){
			((BaseAd)current).onAdClosed(((BaseAd)current).elementAd);
			((BaseAdView)current).removeWindow();
		}
	}
	/**
	 * Delegates to the last presented provider; false before anything has presented.
	 */
	public boolean isShowing() {
		if(current!=null)
			return current.isShowing();
		return false;
	}
	
	/**
	 * Links the provider to its config entry, its template and this chain, which BaseAd callbacks
	 * need for stats, retries and reporting.
	 */
	private void addProvider(AdInterface provider , ElementAd ad, TemplateAd templateAd){
		provider.setElementAd(ad);
		provider.setTemplateAd(templateAd);
		provider.setAggAd(this);
		providers.add(provider);
	}
	public int getPositionAdType() {
		return positionAdType;
	}
	public void setPositionAdType(int positionAdType) {
		this.positionAdType = positionAdType;
	}
	
}
