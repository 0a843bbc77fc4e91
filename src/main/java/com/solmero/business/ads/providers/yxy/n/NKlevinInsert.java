/*
 * Shows one native ad as an interstitial by building its own view around the SDK's NativeAd. Show
 * picks the id by rotation count, reports the request, stores an available activity in mActivity
 * and initialises the SDK. requestAd then loads one native ad, and renderNativeView inflates the
 * layout, fills in the icon, logo, title and text, places the ad view and adds the window. The
 * close image and a click on the ad both report a close, destroy the ad and remove the window.
 */
package com.solmero.business.ads.providers.yxy.n;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmero.Ads.R;
import com.solmero.business.ads.AdInitUtil;
import com.solmero.business.ads.view.InsertAdView;
import com.solmero.business.assist.GameAssist;
import com.solmero.business.assist.SDKGlobal;
import com.solmero.business.utils.GlideUtils;
import com.solmero.business.utils.ViewUtils;
import com.solmero.log.MobLog;
import com.solmero.plugin.layout.PluginInflater;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;

import java.util.ArrayList;
import java.util.List;

public class NKlevinInsert extends InsertAdView {
	
	private static String TAG = "NKlevinInsert";
	/**
	 * Set on each Show and read later by renderNativeView when the interaction views are
	 * registered. A null value stops Show before any load starts.
	 */
	private Activity mActivity;

    @Override
    public void Show(int style) {
    	
    	elementAd = getElementAd();
        /**  根据style（广告轮询的次数）来获取对应的adid **/
        switch (style){ 
            case 0: 
                currentAdid = elementAd.getAdid1();
                break;
            case 1:
                currentAdid = elementAd.getAdid2();
                break;
            case 2:
                currentAdid = elementAd.getAdid3();
                break;
            default: 
                currentAdid = ""; 
        }

        if(currentAdid.equals("")){ 
        	/*** 当前radio为空进入下一广告的播放逻辑 **/
        	aggAd.nextShow();
            return; 
        }  

        super.Show(style);
        onAdRequest(elementAd);

        /** 没有可用的Activity时不展示广告 **/
        mActivity = GameAssist.getAvaliableActivity();
    	// The missing activity is reported as failed after the request report, so the request and
    	// failure reports stay paired.
    	if (mActivity == null) { 
    		MobLog.error(TAG, "currentActivity is null"); 
			onAdFailed(elementAd);
			return;
		}  

    	/** 初始化SDK **/
    	AdInitUtil.initYxy(elementAd.getAppid(), new AdInitUtil.InitSDKListener() {
			@Override
			public void onSuccess() { 
				// requestAd runs only after initialisation succeeds, and a failed initialisation
				// goes straight to the failed report.
				requestAd();
			}

			@Override
			public void onFail() { 
				onAdFailed(elementAd);
			}
		});

    }


    private void requestAd(){
		try {
			NativeAdRequest.Builder builder = new NativeAdRequest.Builder();
			// A non-numeric currentAdid makes Long.parseLong throw, and the catch below reports
			// that as a failed ad.
			builder.setAdCount(1)
					.setPosId(Long.parseLong(currentAdid));

			NativeAd.load(builder.build(), new NativeAd.NativeAdLoadListener() {
				@Override
				public void onAdLoadError(int code, String msg) {
					onAdFailed(elementAd);
					MobLog.error(TAG, "native load fail: "+code+" msg:"+msg); 
				}

				@Override
				public void onAdLoaded(List<NativeAd> elems) {
					// A null or empty list reports only failed, not loaded.
					if (elems == null || elems.size() < 1 || elems.get(0) == null) {
						MobLog.error(TAG, "return null object"); 
						onAdFailed(elementAd);
						return; 
					}
					// Only the first ad in the list is rendered, since the request asks for a
					// count of one.
					NKlevinInsert.this.onAdLoaded(elementAd);
					renderNativeView(elems.get(0));
				} 

			}); 
		}catch (Exception e){
			e.printStackTrace();
			onAdFailed(elementAd);
		}
	}

	private void renderNativeView(final NativeAd nativeAd){
		// An ad without a view is reported as failed even though loaded has already been reported,
		// so a loaded report can be followed by a failed one.
		if(nativeAd == null || nativeAd.getAdView() == null){
			onAdFailed(elementAd);
			MobLog.error(TAG, " return null adview");
			return;
		}
		View contentView = PluginInflater.from(SDKGlobal.mContext).inflate(R.layout.klevin_native_insert, null); 
		FrameLayout adContainer = contentView.findViewById(R.id.klevin_native_ad_container);
		ImageView mLogoImage = contentView.findViewById(R.id.klevin_native_logo);
		ImageView mIconImg = contentView.findViewById(R.id.klevin_native_icon);
		TextView mTitleText = contentView.findViewById(R.id.klevin_native_title); 
		TextView mDescText = contentView.findViewById(R.id.klevin_native_desc);
		ImageView mADCloseImg=contentView.findViewById(R.id.klevin_native_close);
		RelativeLayout mADLy=contentView.findViewById(R.id.klevin_native_bottom_ly);
		
		// The icon is fetched only when it has a URL, and the logo is set only when a bitmap
		// exists, so empty values leave the layout's own images in place.
		if (!TextUtils.isEmpty(nativeAd.getIcon())) {
			GlideUtils.displayImage(nativeAd.getIcon(), mIconImg);
		}
		if (nativeAd.getAdLogo() != null) {
			mLogoImage.setImageBitmap(nativeAd.getAdLogo());
		}
		
		// An empty title or description is replaced with fixed fallback text, so neither field is
		// left blank.
		mTitleText.setText(TextUtils.isEmpty(nativeAd.getTitle()) ? "广告" : nativeAd.getTitle());
		mDescText.setText(TextUtils.isEmpty(nativeAd.getDescription()) ? "这是一条广告" : nativeAd.getDescription());
		
		// The ad view is added at the size given by the px900 width and px750 height dimens rather
		// than at its own size.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewUtils.getDimenPX(R.dimen.px900), ViewUtils.getDimenPX(R.dimen.px750));
		adContainer.addView(nativeAd.getAdView(), layoutParams);
		// The content view goes to the base class and the window is added before any listener is
		// registered on the ad.
		addKlevinNativeInsert(contentView);
		addWindow(false); 
		// Only the close image is registered as a dislike view, and tapping it runs the close path
		// below.
		List<View> mKlevinCloseViews = new ArrayList<>();
		mKlevinCloseViews.add(mADCloseImg);
		// 注册关闭广告监听
		
		nativeAd.registerAdDislikeViews(mKlevinCloseViews, new NativeAd.AdDislikeListener() {
			@Override
			public void onAdDislike(View view) {
				onAdClosed(elementAd);
				nativeAd.destroy();
				removeWindow();
			}
		});

		// 注册广告点击和展示监听
		List<View> mInteractionViews=new ArrayList<>();
		// Both the ad container and the bottom bar count as interaction areas, and contentView
		// together with mActivity is passed to the SDK for the whole ad.
		mInteractionViews.add(adContainer);
		mInteractionViews.add(mADLy);
		nativeAd.registerAdInteractionViews(mActivity, contentView, mInteractionViews, new NativeAd.AdInteractionListener() {
			@Override public void onAdShow(NativeAd nativeAd) {
				onAdPresent(elementAd);
			}

			@Override
			public void onAdClick(NativeAd nativeAd, View view) {
				NKlevinInsert.this.onAdClick(elementAd);
				// A click closes the ad as the close view does: reports the close, destroys the
				// native ad and removes the window.
				onAdClosed(elementAd);
				nativeAd.destroy();
				removeWindow();
			}

			@Override
			public void onAdError(NativeAd nativeAd, int err, String msg) {
				onAdFailed(elementAd);
				MobLog.error(TAG, "onAdError:"+err + "  msg:"+msg);
			}

			
		});
	}
}
