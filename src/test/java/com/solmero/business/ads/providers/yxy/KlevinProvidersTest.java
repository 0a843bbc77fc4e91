/*
 * Runs single placements through AggAd and checks what providers report to the host: a "success
 * <placement> <id>" or "failed <placement>" line in MobAssist.heard. The cases cover each ad type
 * shown, the retry with adid2, skipping on an empty id, failures from bad ids or an empty appid,
 * ids picked by orientation, and the native view added to and removed from the activity.
 */
package com.solmero.business.ads.providers.yxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmero.Ads.R;
import com.solmero.business.ads.AggAd;
import com.solmero.business.ads.PlacementTestBase;
import com.solmero.business.ads.SplashAdCallBack;
import com.solmero.host.MobAssist;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KlevinProvidersTest extends PlacementTestBase {

	/**
	 * The id part is empty on placement 3, leaving a trailing space.
	 */
	private static final List<String> SUCCESS = Collections.singletonList("success 3 ");
	private static final List<String> FAILED = Collections.singletonList("failed 3");

	@Test
	public void interstitialAndRewardVideoShowAndTellTheHost() {
		assertEquals(SUCCESS, show(3, ad(228, 1, "app", "1001", "")));
		// The list is static, so it is cleared before the second show.
		MobAssist.heard.clear();
		assertEquals(SUCCESS, show(3, ad(229, 1, "app", "1001", "")));
	}

	@Test
	public void splashShowsAndEndsTheSplash() {
		// An array, so the anonymous callback can change the count.
		final int[] finished = {0};
		template(3, ad(227, 1, "app", "1001", ""));
		new AggAd(3, activity.get(), new SplashAdCallBack() {
			@Override
			public void onSplashFinish() {
				finished[0]++;
			}
		}).Show();
		idle();
		assertEquals(SUCCESS, MobAssist.heard);
		// The splash callback ran exactly once.
		assertEquals(1, finished[0]);
	}

	@Test
	public void adIdGoesToTheHostOnlyForPlacement11AfterAReward() {
		show(11, ad(229, 1, "app", "1001", ""));
		show(11, ad(228, 1, "app", "1001", ""));
		// heard is not cleared between the shows: the reward-video ad (229) reports its id 1001,
		// and the ad of type 228 reports none.
		assertEquals(Arrays.asList("success 11 1001", "success 11 "), MobAssist.heard);
	}

	@Test
	public void hostHearsOnceWhenEveryProviderFailed() {
		template(3, ad(10, 1, "", "", ""), ad(228, 2, "app", "0", ""));
		new AggAd(3).Show();
		idle();
		// Neither provider loads, and the host is told once, not once per provider.
		assertEquals(FAILED, MobAssist.heard);
	}

	@Test
	public void failedLoadRetriesWithTheNextAdId() {
		// adid1 "0" fails to load, and adid2 "1001" is tried next and succeeds.
		assertEquals(SUCCESS, show(3, ad(228, 1, "app", "0", "1001")));
	}

	@Test
	public void emptyAdIdHandsOnToTheNextProvider() {
		template(11, ad(228, 1, "app", "", "1001"), ad(229, 2, "app", "2002", ""));
		new AggAd(11).Show();
		idle();
		// An empty adid1 skips the provider even though adid2 is set, so the next provider's id
		// 2002 is reported.
		assertEquals(Arrays.asList("success 11 2002"), MobAssist.heard);
	}

	@Test
	public void nonNumericAdIdFails() {
		assertEquals(FAILED, show(3, ad(228, 1, "app", "abc", "")));
	}

	@Test
	public void initFailureFails() {
		// An empty appid makes the provider fail.
		assertEquals(FAILED, show(3, ad(229, 1, "", "1001", "")));
	}

	@Test
	public void slashAdIdPicksItsPartByOrientation() {
		// In portrait the part before the slash, "0", is used and fails; after "+land" the part
		// after it, "1001", succeeds.
		assertEquals(FAILED, show(3, ad(228, 1, "app", "0/1001", "")));
		MobAssist.heard.clear();
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(SUCCESS, show(3, ad(228, 1, "app", "0/1001", "")));
	}

	@Test
	public void nativeInsertShowsOverTheActivityAndClosesOnTheCloseView() {
		template(3, ad(255, 1, "app", "1001", ""));
		AggAd aggAd = new AggAd(3);
		aggAd.Show();
		idle();
		Activity shown = activity.get();
		assertEquals("广告", ((TextView) shown.findViewById(R.id.klevin_native_title)).getText().toString());
		assertEquals("这是一条广告", ((TextView) shown.findViewById(R.id.klevin_native_desc)).getText().toString());
		// The native ad's view goes into the container as its only child.
		assertEquals(1, ((FrameLayout) shown.findViewById(R.id.klevin_native_ad_container)).getChildCount());
		assertTrue(aggAd.isShowing());

		// Clicking the close view reports success and removes the native view from the activity.
		shown.findViewById(R.id.klevin_native_close).performClick();
		assertEquals(SUCCESS, MobAssist.heard);
		assertNull(shown.findViewById(R.id.klevin_native_title));
	}
}
