/*
 * Supplies the shared lifecycle callbacks used by every ad provider. Each event is logged and
 * recorded through StatUtils with the placement type and the current adid index. On failure, the
 * provider retries itself with the next adid. On close, the result is reported to the host's
 * MobAssist through reflection. The aggAd back-reference, set by AggAd.addProvider, must be
 * present before any callback runs.
 */
package com.solmero.business.ads;

import com.solmero.business.ads.info.AdType;
import com.solmero.business.ads.info.ElementAd;
import com.solmero.business.ads.info.TemplateAd;
import com.solmero.business.assist.SDKGlobal;
import com.solmero.business.utils.StatUtils;
import com.solmero.log.MobLog;
import com.solmero.plugin.reflect.ReflectHelper;

public class BaseAd implements AdInterface,AdListener{
	
	protected ElementAd elementAd;
	protected TemplateAd templateAd;
	protected AggAd aggAd;
	/**
	 * Index of the adid slot in use (0 to adid1, 1 to adid2, 2 and above to adid3); set by Show
	 * and advanced on each failure.
	 */
	protected int adid_id;
	/**
	 * Set by onRewarded and cleared by onAdRequest, so only a reward earned since the latest
	 * request unlocks the adid sent on close.
	 */
	protected boolean needSendAdid = false;

	protected boolean isShowing = false;

	@Override
	public void onAdRequest(ElementAd ad) {
		MobLog.log("onAdRequest ---------- "+AdType.getAdTypeName(ad.getAdType()));
		StatUtils.onEvent("ad_request", aggAd.positionAdType, ad, adid_id);
		needSendAdid = false;
	}

	@Override
	public void onAdPresent(ElementAd ad) {
		MobLog.log("onAdPresent ---------- "+AdType.getAdTypeName(ad.getAdType()));
		isShowing = true;
		// Makes this provider the one AggAd.Close and isShowing act on.
		aggAd.current = this;
		StatUtils.onEvent("ad_presenter", aggAd.positionAdType, ad, adid_id);
		
	}

	@Override
	public void onAdClick(ElementAd ad) {
		MobLog.log("onAdClick ---------- "+AdType.getAdTypeName(ad.getAdType()));
		StatUtils.onEvent("ad_click", aggAd.positionAdType, ad, adid_id);
	}

	@Override
	public void onAdFailed(final ElementAd ad) {
		StatUtils.onEvent("ad_fail", aggAd.positionAdType, ad, adid_id);
		MobLog.log("onAdFailed ---------- "+AdType.getAdTypeName(ad.getAdType()));
		// The retry with the new index is posted before checking whether that index has an adid,
		// so Show runs even past the last slot.
		adid_id++;
		MobLog.logWithTag("onAdFailed", "adid_id="+adid_id);
		//-------------用下一个adid重试
		SDKGlobal.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				BaseAd.this.Show(adid_id);
			}
		});
		String currentAdid="";
		// Example: a failure at index 2 makes it 3; no case matches, currentAdid stays empty and
		// the host may be told of failure.
		switch (adid_id){
			case 0:
				currentAdid = ad.getAdid1();
				break;
			case 1:
				currentAdid = ad.getAdid2();
				break;
			case 2:
				currentAdid = ad.getAdid3();
				break;
		}
		if (currentAdid.equals("")){
			// Reports failure to the host only when the chain's cursor has already passed the end,
			// i.e. nextShow was called again after the last provider.
			if (aggAd.next>aggAd.providers.size()){
                try {
                    ReflectHelper.invokeStatic("com.solmero.host.MobAssist", "onAdFailed",
                            new Class[] { int.class }, new Object[] { aggAd.positionAdType });
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
	}

	@Override
	public void onAdClosed(ElementAd ad) {
		MobLog.log("onAdClosed ---------- "+AdType.getAdTypeName(ad.getAdType()));

		// Records a close only for an ad that actually presented, so a second close or a close
		// without presentation is not counted.
		if(isShowing) {
			StatUtils.onEvent("ad_close", aggAd.positionAdType, ad, adid_id);
		}
		isShowing = false;

		String currentAdid="";
		if(adid_id == 0){
			currentAdid = ad.getAdid1();
		}else if (adid_id ==1) {
			 currentAdid = ad.getAdid2();
		} else {
			 currentAdid = ad.getAdid3();
		}
		MobLog.log("onAdClosed ---------- currentAdid="+currentAdid+"|adid_id="+adid_id);
		// The adid is passed to the host only after a reward on placement type 11; otherwise
		// onAdSuccess receives an empty string.
		if(!needSendAdid || aggAd.positionAdType != 11)
		{
			currentAdid = "";
		}
		
		try {
			ReflectHelper.invokeStatic("com.solmero.host.MobAssist", "onAdSuccess", 
			  	    new Class[] {int.class,String.class}, 
					 new Object[] { aggAd.positionAdType, currentAdid });
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onAdLoaded(ElementAd ad) {
		MobLog.log("onAdLoaded ---------- "+AdType.getAdTypeName(ad.getAdType()));
		StatUtils.onEvent("ad_load", aggAd.positionAdType, ad, adid_id);
	}

	@Override
	public void onRewarded(ElementAd ad) {
		MobLog.log("onRewarded ---------- "+AdType.getAdTypeName(ad.getAdType()));
		needSendAdid = true;
		StatUtils.onEvent("ad_reward", aggAd.positionAdType, ad, adid_id);
	}

	@Override
	public void Show(int adid_id) {
		// Stores the adid index that later stat events and the adid choice in onAdFailed and
		// onAdClosed use.
		this.adid_id = adid_id;
	}

	@Override
	public boolean isShowing() {
		return isShowing;
	}

	@Override
	public void setElementAd(ElementAd elementAd) {
		this.elementAd = elementAd;
	}

	@Override
	public ElementAd getElementAd() {
		return this.elementAd;
	}

	@Override
	public void setTemplateAd(TemplateAd templateAd) {
		this.templateAd = templateAd;
	}

	@Override
	public TemplateAd getTemlateAd() {
		return this.templateAd;
	}

	@Override
	public void setAggAd(AggAd aggAd) {
		this.aggAd = aggAd;
	}

	@Override
	public AggAd getAggAd() {
		return this.aggAd;
	}
}
