/*
 * Runs the SDK's interstitial path under Robolectric. It first registers the SDK with the test
 * application and creates an activity, so GameAssist has a current activity. It then files a
 * two-ad template under placement type 3, with the sort-1 ad ahead of the sort-2 ad. Last, it
 * builds AggAd(3), calls Show and drains the main looper, so work posted there runs before
 * isShowing is printed.
 */
package com.solmero.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solmero.business.ads.AggAd;
import com.solmero.business.ads.info.ElementAd;
import com.solmero.business.ads.info.TemplateAd;
import com.solmero.business.assist.SDKGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host game's part, under Robolectric: one interstitial placement whose chain is a stand-in
 * network first and a Klevin interstitial behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		SDKGlobal.init(RuntimeEnvironment.getApplication());
		// setup() drives the activity through create and resume, and the tracker that init
		// registered just before records it as current; with the two calls swapped, the tracker
		// would not see this activity.
		Robolectric.buildActivity(Activity.class).setup();

		TemplateAd template = new TemplateAd();
		// Type 10 is logged as GdtNInsert and type 228 as YkyInsert by AdType.
		template.getAds().add(ad(10, 1, "", "1101"));
		template.getAds().add(ad(228, 2, "klevin-app", "1001"));
		SDKGlobal.allAds.getAllAds().put(3, template);

		AggAd placement = new AggAd(3);
		System.out.println("showing placement 3: " + placement.providers.size() + " providers");
		placement.Show();
		// Runs every task queued on the main looper, including those that
		// SDKGlobal.runOnMainThread posted from other threads.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("placement 3 showing now: " + placement.isShowing());
	}

	private static ElementAd ad(int adType, int sort, String appid, String adid1) {
		ElementAd ad = new ElementAd();
		ad.setAdType(adType);
		ad.setSort(sort);
		ad.setAppid(appid);
		ad.setAdid1(adid1);
		return ad;
	}
}
