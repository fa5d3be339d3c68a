/*
 * Checks AdManager end to end with TestAdBackend: creating and initing a module, showing its
 * border, passing fill results to the native side as "native 5" callbacks, animating the remove-ad
 * button and disposing. AdBorderTest also uses AD and button.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hg.framework.core.R;

import gamehost.GameHost;
import gamehost.NativeSide;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest
{
	static final String AD = "call com.hg.framework.manager.AdManager.";
	GameHost host;

	@Before
	public void start()
	{
		host = new GameHost();
		host.start();
		NativeSide.callbacks.clear();
		host.exec(AD + "configure 5");
	}

	/** The fallback image of the only border on screen. */
	View fallback()
	{
		return host.game.get().getLayout().findViewById(R.id.adlayout);
	}

	/**
	 * Returns the first ImageView in the fallback's parent other than the fallback itself, which
	 * is the remove-ad button, or null if there is none.
	 */
	static ImageView button(View fallback)
	{
		ViewGroup container = (ViewGroup) fallback.getParent();
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof ImageView && container.getChildAt(i) != fallback)
				return (ImageView) container.getChildAt(i);
		return null;
	}

	@Test
	public void adsReachTheBackendAndNative()
	{
		// An unknown backend class fails creation, and init of the never-created module prints
		// nothing containing "!".
		assertTrue(host.exec(AD + "create none com.example.Missing {}").contains("= false"));
		assertFalse(host.exec(AD + "init none").contains("!"));
		assertTrue(host.exec(AD + "create ad1 com.hg.framework.manager.TestAdBackend width=320;height=50").contains("= true"));
		host.exec(AD + "init ad1");
		View container = (View) fallback().getParent();
		// The border stays GONE until setAdVisibility shows it.
		assertEquals(View.GONE, container.getVisibility());
		host.exec(AD + "setAdVisibility ad1 true");
		assertEquals(View.VISIBLE, container.getVisibility());
		// The width and height come from the width and height settings.
		assertTrue(host.exec(AD + "getAdWidth ad1").contains("= 320"));
		assertTrue(host.exec(AD + "getAdHeight ad1").contains("= 50"));

		host.exec("call com.hg.framework.manager.TestAdBackend.setFill ad1 false");
		host.exec(AD + "requestAd ad1");
		host.exec("call com.hg.framework.manager.TestAdBackend.setFill ad1 true");
		host.exec(AD + "requestAd ad1");
		// An unfilled request reports event 1 with [1]; a filled one reports event 0.
		assertEquals(Arrays.asList("native 5 1 ad1 [1] 0 bytes", "native 5 0 ad1 [] 0 bytes"), NativeSide.callbacks);

		host.exec(AD + "startRemoveAdButtonAnimation ad1");
		assertNotNull(button(fallback()).getAnimation());
		host.exec(AD + "stopRemoveAdButtonAnimation ad1 false");
		assertNull(button(fallback()).getAnimation());

		// Cleared so that the check after dispose sees only what dispose and a later request send.
		NativeSide.callbacks.clear();
		host.exec(AD + "dispose ad1");
		host.exec(AD + "requestAd ad1");
		// Dispose removes the border from the layout, and a request to the disposed module sends
		// nothing.
		assertNull(container.getParent());
		assertEquals(Collections.emptyList(), NativeSide.callbacks);
	}
}
