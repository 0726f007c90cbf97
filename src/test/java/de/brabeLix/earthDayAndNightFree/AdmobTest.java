/*
 * Starts the Admob activity under Robolectric and checks its layout by child index: the banner,
 * the description text and the buy button. It then clicks buy and expects a market view intent for
 * the paid app. Last, it sends a touch onto the description and expects the activity to finish.
 */
package de.brabeLix.earthDayAndNightFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {

	@Test
	public void showsBannerTextAndBuyButtonAndCloses() {
		Admob admob = Robolectric.buildActivity(Admob.class).setup().get();
		// The content frame's first child is the layout the activity set, so its children can be
		// checked by position.
		ViewGroup layout = (ViewGroup) ((ViewGroup) admob.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof AdView);
		assertEquals(admob.getString(R.string.ad_description), ((TextView) layout.getChildAt(1)).getText().toString());
		Button buy = (Button) layout.getChildAt(2);
		assertEquals(admob.getString(R.string.ad_buyAdFree), buy.getText().toString());

		buy.performClick();
		// The click starts no real activity; the shadow records the intent so it can be read here.
		Intent market = shadowOf(admob).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=de.brabeLix.earthDayAndNight", market.getDataString());

		// A touch on the description, below the banner, reaches the activity and closes it.
		View description = layout.getChildAt(1);
		int[] at = new int[2];
		description.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// Window coordinates one pixel inside the description's top-left corner, so the down event
		// lands on the text rather than on the banner above it.
		admob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		assertTrue(admob.isFinishing());
	}
}
