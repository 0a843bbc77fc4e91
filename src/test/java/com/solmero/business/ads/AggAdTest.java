/*
 * Checks AggAd's provider chain: which providers it builds from a placement's ads and in what
 * order, how Show rotates the middle block, and how Show and Close act on the activity and report
 * to the host.
 */
package com.solmero.business.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solmero.Ads.R;
import com.solmero.business.ads.info.ElementAd;
import com.solmero.business.ads.info.TemplateAd;
import com.solmero.host.MobAssist;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AggAdTest extends PlacementTestBase {

	/**
	 * Simple class names of the chain in order, so assertions can compare plain names.
	 */
	private static List<String> names(AggAd aggAd) {
		List<String> names = new ArrayList<>();
		for (AdInterface provider : aggAd.providers) {
			names.add(provider.getClass().getSimpleName());
		}
		return names;
	}

	@Test
	public void chainIsSortedWithOneProviderPerKnownType() {
		// Sorted by sort, the order is 229, 10, 999, 228; 999 yields no provider, so three names
		// remain.
		template(3, ad(228, 3, "", "", ""), ad(10, 1, "", "", ""), ad(999, 2, "", "", ""), ad(229, 0, "", "", ""));
		assertEquals(Arrays.asList("YkyRewardVideo", "GdtNInsert", "YkyInsert"), names(new AggAd(3)));

		template(5, ad(227, 1, "", "", ""), ad(228, 2, "", "", ""), ad(35, 0, "", "", ""));
		// The splash constructor takes an activity; here the callback is null, and the three ads
		// yield two splash providers.
		AggAd splash = new AggAd(5, activity.get(), null);
		assertEquals(Arrays.asList("GdtMSplash", "YkyMSplash"), names(splash));
	}

	@Test
	public void showRunsTheChainAndRotatesTheMiddleBlockByBalanceCount() {
		ElementAd b = ad(11, 2, "", "", "");
		b.setBalanceCount(1);
		ElementAd c = ad(12, 3, "", "", "");
		c.setBalanceCount(1);
		// Head and end counts of 1 fix the first and last ads, leaving b and c, each with balance
		// count 1, as the block that rotates.
		TemplateAd templateAd = template(3, ad(10, 1, "", "", ""), b, c, ad(13, 4, "", "", ""));
		templateAd.setHeadAdCount(1);
		templateAd.setEndAdCount(1);
		AggAd aggAd = new AggAd(3);
		List<String> start = Arrays.asList("GdtNInsert", "GdtNBanner", "GdtMInsert2", "GdtMBanner2");

		aggAd.Show();
		assertEquals(start, names(aggAd));
		// Every stand-in handed on, so the chain ran past its end.
		assertEquals(5, aggAd.next);

		aggAd.Show();
		// The second Show swaps the middle pair, and the third Show restores the order.
		assertEquals(Arrays.asList("GdtNInsert", "GdtMInsert2", "GdtNBanner", "GdtMBanner2"), names(aggAd));
		aggAd.Show();
		assertEquals(start, names(aggAd));
	}

	@Test
	public void showDoesNothingWithoutCurrentActivity() {
		template(3, ad(228, 1, "app", "1001", ""));
		AggAd aggAd = new AggAd(3);
		// Destroying the only activity leaves none current, so Show does nothing and the host
		// hears nothing.
		activity.pause().stop().destroy();
		aggAd.Show();
		idle();
		assertEquals(0, aggAd.next);
		assertTrue(MobAssist.heard.isEmpty());
	}

	@Test
	public void closeClosesAndRemovesTheShowingAd() {
		template(3, ad(255, 1, "app", "1001", ""));
		AggAd aggAd = new AggAd(3);
		assertFalse(aggAd.isShowing());
		aggAd.Show();
		idle();
		Activity shown = activity.get();
		// Showing holds from Show until Close.
		assertTrue(aggAd.isShowing());

		aggAd.Close();
		assertFalse(aggAd.isShowing());
		// Close removes the native view from the activity, and the host has heard one success.
		assertNull(shown.findViewById(R.id.klevin_native_title));
		assertEquals(Arrays.asList("success 3 "), MobAssist.heard);
	}
}
