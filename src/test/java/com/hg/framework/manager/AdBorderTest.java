/*
 * Checks AdBorder, the view group holding an ad's fallback image and remove-ad button, both
 * through AdManager with TestAdBackend and by building borders directly. The fallback shows only
 * while the backend has no fill, and clicking it opens the click URL. Sizes are checked on an
 * xhdpi screen, where pixel values are twice the dp values.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.framework.core.R;

import gamehost.GameHost;
import gamehost.NativeSide;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdBorderTest
{
	GameHost host;

	@Before
	public void start()
	{
		host = new GameHost();
		host.start();
		NativeSide.callbacks.clear();
		// AdManager callbacks are tagged 5.
		host.exec(AdManagerTest.AD + "configure 5");
	}

	@Test
	public void fallbackShowsAndButtonSpinsAndClicks()
	{
		host.exec(AdManagerTest.AD + "create ad2 com.hg.framework.manager.TestAdBackend align=bottom-left;clickurl=http://127.0.0.1/ad");
		host.exec(AdManagerTest.AD + "init ad2");
		View fallback = host.game.get().getLayout().findViewById(R.id.adlayout);
		ImageView button = AdManagerTest.button(fallback);

		// With no fill the fallback image shows; once the backend fills, it is hidden.
		host.exec("call com.hg.framework.manager.TestAdBackend.setFill ad2 false");
		host.exec(AdManagerTest.AD + "requestAd ad2");
		assertEquals(View.VISIBLE, fallback.getVisibility());
		host.exec("call com.hg.framework.manager.TestAdBackend.setFill ad2 true");
		host.exec(AdManagerTest.AD + "requestAd ad2");
		assertEquals(View.INVISIBLE, fallback.getVisibility());

		fallback.performClick();
		assertTrue(host.exec("started").contains("action=android.intent.action.VIEW component=null data=http://127.0.0.1/ad"));

		// While animating, the button cannot be clicked; stopping with false keeps the button and
		// makes it clickable again.
		host.exec(AdManagerTest.AD + "startRemoveAdButtonAnimation ad2");
		assertFalse(button.isClickable());
		host.exec(AdManagerTest.AD + "stopRemoveAdButtonAnimation ad2 false");
		assertTrue(button.isClickable());
		// The click is reported as event 5. Stopping with true then hides the button, and a hidden
		// button is not animated again.
		button.performClick();
		host.exec(AdManagerTest.AD + "startRemoveAdButtonAnimation ad2");
		host.exec(AdManagerTest.AD + "stopRemoveAdButtonAnimation ad2 true");
		assertEquals(View.INVISIBLE, button.getVisibility());
		host.exec(AdManagerTest.AD + "startRemoveAdButtonAnimation ad2");
		assertNull(button.getAnimation());
		// Event 1 with [1] comes from the unfilled request, 0 from the filled one, and 5 from the
		// button click.
		assertEquals(Arrays.asList("native 5 1 ad2 [1] 0 bytes", "native 5 0 ad2 [] 0 bytes", "native 5 5 ad2 [] 0 bytes"), NativeSide.callbacks);
	}

	/**
	 * At density 2 the remove button is 96 px wide and pads 40 px (10 full width). The nearest
	 * offline banner is drawn at twice its size. A full-width border's frame opens the default URL.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void nearestBannerSizeAndAlignment()
	{
		RelativeLayout layout = host.game.get().getLayout();
		// Alignment strings match regardless of case, with either a hyphen or a space; an empty
		// string centres.
		String[] aligns = { "", "Top-Right", "bottom left" };
		Point[] sizes = { new Point(300, 50), new Point(480, 60), new Point(700, 90) };
		int[] paddings = { 0, 0, 10 };
		// Each row holds the width, height, horizontal rule, vertical rule and fallback drawable
		// width. Centred: 600 plus 136 on both sides. Right-aligned: 960 plus 136 on one side.
		// Padding 10: 640 plus 96 + 10.
		int[][] expected = {
			{ 600 + 2 * 136, 100, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL, 640 },
			{ 960 + 136, 120, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP, 936 },
			{ 640 + 106, 200, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM, 1456 } };
		for (int i = 0; i < aligns.length; i++)
		{
			// The drawable width is twice the nearest banner width: 640 = 2 × 320 for 300×50, 936
			// = 2 × 468 for 480×60, and 1456 = 2 × 728 for 700×90.
			new AdBorder(host.game.get(), sizes[i], aligns[i], "0xFF000000", paddings[i], null, "b", true, false);
			View container = layout.getChildAt(layout.getChildCount() - 1);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
			assertEquals(expected[i][0], params.width);
			assertEquals(expected[i][1], params.height);
			assertEquals(RelativeLayout.TRUE, params.getRules()[expected[i][2]]);
			assertEquals(RelativeLayout.TRUE, params.getRules()[expected[i][3]]);
			ImageView fallback = container.findViewById(R.id.adlayout);
			assertNotNull(fallback.getDrawable());
			assertEquals(expected[i][4], fallback.getDrawable().getIntrinsicWidth());
		}
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		assertTrue(host.exec("started").contains("data=http://www.studio.example"));
	}
}
