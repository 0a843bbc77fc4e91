/*
 * Fixture for placement tests: before each test it clears the SDK singleton's appId, replaces the
 * host's ad table, empties the heard list, initialises SDKGlobal and sets up a fresh activity.
 * Helpers build ElementAd rows, register them as a placement's TemplateAd and show a placement,
 * then drain the main looper, after which MobAssist.heard holds what the host was told.
 */
package com.solmero.business.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solmero.business.ads.info.AllAds;
import com.solmero.business.ads.info.ElementAd;
import com.solmero.business.ads.info.TemplateAd;
import com.solmero.business.assist.SDKGlobal;
import com.solmero.host.MobAssist;
import com.tencent.klevin.KlevinSdk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * A host that has called SDKGlobal's init and shows its activity; the Klevin SDK starts
 * uninitialised.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlacementTestBase {

	protected ActivityController<Activity> activity;

	@Before
	public void setUpHost() throws Exception {
		// appId is reset through reflection on the singleton, so an earlier test's initialisation
		// does not carry over.
		Field appId = KlevinSdk.class.getDeclaredField("appId");
		appId.setAccessible(true);
		appId.set(KlevinSdk.getInstance(), null);
		SDKGlobal.allAds = new AllAds();
		MobAssist.heard.clear();
		SDKGlobal.init(RuntimeEnvironment.getApplication());
		// setup() creates, starts and resumes the activity, so it is the current activity that
		// AggAd shows on.
		activity = Robolectric.buildActivity(Activity.class).setup();
	}

	protected static ElementAd ad(int adType, int sort, String appid, String adid1, String adid2) {
		ElementAd ad = new ElementAd();
		ad.setAdType(adType);
		ad.setSort(sort);
		ad.setAppid(appid);
		ad.setAdid1(adid1);
		ad.setAdid2(adid2);
		return ad;
	}

	protected static TemplateAd template(int positionAdType, ElementAd... ads) {
		TemplateAd templateAd = new TemplateAd();
		templateAd.getAds().addAll(Arrays.asList(ads));
		// Put on the placement key replaces any earlier TemplateAd; the result is returned so
		// tests can set head and end counts.
		SDKGlobal.allAds.getAllAds().put(positionAdType, templateAd);
		return templateAd;
	}

	/**
	 * Shows a one-ad placement and returns what the host heard once the main looper is idle.
	 */
	protected static List<String> show(int positionAdType, ElementAd ad) {
		template(positionAdType, ad);
		new AggAd(positionAdType).Show();
		idle();
		// Returns the shared static list itself, so a later clear or show changes what the caller
		// holds.
		return MobAssist.heard;
	}

	protected static void idle() {
		// Runs every task queued on the main looper, where the providers post their callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
