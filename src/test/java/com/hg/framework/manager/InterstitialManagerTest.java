/*
 * Checks the callbacks both interstitial managers send to the native side, recorded as strings in
 * NativeSide.callbacks, with TestInterstitialBackend playing the ad network. That backend's status
 * setting decides how a request is answered, reward sets the reward amount and retry the delay
 * before a REQUESTED placement asks again. Both managers are configured with 7 before each test.
 * Each test compares the whole callback list, so order and duplicates matter.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gamehost.GameHost;
import gamehost.NativeSide;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest
{
	static final String MANAGER = "call com.hg.framework.manager.InterstitialManager.";
	static final String FRAMEWORK = "call com.hg.framework.InterstitialManager.";
	static final String BACKEND = " com.hg.framework.manager.TestInterstitialBackend ";
	GameHost host;

	@Before
	public void start()
	{
		host = new GameHost();
		host.start();
		// The list is static and outlives each host, so it is emptied before each test.
		NativeSide.callbacks.clear();
		// 7 is the first number in every expected callback.
		host.exec(MANAGER + "configure 7");
		host.exec(FRAMEWORK + "configure 7");
	}

	void create(String manager, String placement, String settings)
	{
		// create must answer true; settings are key=value pairs split on ";".
		assertTrue(host.exec(manager + "create " + placement + BACKEND + settings).contains("= true"));
		host.exec(manager + "init " + placement);
	}

	@Test
	public void interstitialsThroughTheManager()
	{
		create(MANAGER, "i1", "status=AVAILABLE");
		host.exec(MANAGER + "requestInterstitial i1");
		// A request answered AVAILABLE makes the placement ready and adds one callback.
		assertTrue(host.exec(MANAGER + "isInterstitialReady i1").contains("= true"));
		host.exec(MANAGER + "showInterstitial i1");
		// Showing uses up the ad: it adds two callbacks and the placement is no longer ready.
		assertTrue(host.exec(MANAGER + "isInterstitialReady i1").contains("= false"));
		// With nothing loaded, a second show still adds one callback, the same one that ended the
		// first show.
		host.exec(MANAGER + "showInterstitial i1");
		host.exec("call com.hg.framework.manager.TestInterstitialBackend.setStatus i1 FAILED");
		// A FAILED answer adds one callback carrying [3].
		host.exec(MANAGER + "requestInterstitial i1");
		assertEquals(Arrays.asList("native 7 0 i1 [] 0 bytes", "native 7 4 i1 [] 0 bytes", "native 7 5 i1 [] 0 bytes",
				"native 7 5 i1 [] 0 bytes", "native 7 3 i1 [3] 0 bytes"), NativeSide.callbacks);
	}

	@Test
	public void interstitialsThroughTheFrameworkManager()
	{
		// A backend class that can't be loaded makes create answer false.
		assertTrue(host.exec(FRAMEWORK + "create none com.example.Missing {}").contains("= false"));
		// reward=5 makes the available callback carry [5] under a different code from the plain
		// one.
		create(FRAMEWORK, "f1", "status=AVAILABLE;reward=5");
		host.exec(FRAMEWORK + "requestInterstitial f1");
		assertTrue(host.exec(FRAMEWORK + "isInterstitialReady f1").contains("= true"));
		host.exec(FRAMEWORK + "showInterstitial f1");
		// After dispose, showing f1 still adds one callback.
		host.exec(FRAMEWORK + "dispose f1");
		host.exec(FRAMEWORK + "showInterstitial f1");
		assertEquals(Arrays.asList("native 7 1 f1 [5] 0 bytes", "native 7 4 f1 [] 0 bytes", "native 7 2 f1 [5] 0 bytes",
				"native 7 5 f1 [] 0 bytes"), NativeSide.callbacks);
	}

	/** REQUESTED asks again after the retry delay; a load that arrives first is reported once. */
	@Test
	public void retryClock()
	{
		// retry=2 means 2000 ms of host time between requests while the network keeps answering
		// REQUESTED.
		create(MANAGER, "r1", "status=REQUESTED;retry=2");
		host.exec(MANAGER + "requestInterstitial r1");
		// The repeated request shows in the output printed while idling: nothing at 1999 ms, then
		// one after 1 ms more.
		assertFalse(host.exec("idle 1999").contains("requestInterstitial"));
		assertTrue(host.exec("idle 1").contains("requestInterstitial"));
		host.exec("call com.hg.framework.manager.TestInterstitialBackend.setStatus r1 AVAILABLE");
		// Changing the status alone reports nothing; the next retry, 2000 ms later, finds
		// AVAILABLE and adds one callback.
		assertEquals(Collections.emptyList(), NativeSide.callbacks);
		host.exec("idle 2000");
		assertEquals(Arrays.asList("native 7 0 r1 [] 0 bytes"), NativeSide.callbacks);

		create(MANAGER, "r2", "status=REQUESTED;retry=2");
		host.exec(MANAGER + "requestInterstitial r2");
		host.exec("call com.hg.framework.manager.TestInterstitialBackend.loaded r2");
		// A load that arrives before the retry stops the retrying: no request in 5000 ms, and r2
		// is reported once.
		assertFalse(host.exec("idle 5000").contains("requestInterstitial"));
		assertEquals(Arrays.asList("native 7 0 r1 [] 0 bytes", "native 7 0 r2 [] 0 bytes"), NativeSide.callbacks);
	}

	/** No reward is a plain interstitial; any other is rewarded, a negative one as 0 and never finished. */
	@Test
	public void rewardRule()
	{
		// Rewards 0, -3 and 5: 0 gives the plain callback with [], -3 a rewarded one with [0], 5 a
		// rewarded one with [5].
		String[] rewards = { "0", "-3", "5" };
		for (int i = 0; i < rewards.length; i++)
		{
			create(MANAGER, "w" + i, "status=AVAILABLE;reward=" + rewards[i]);
			host.exec(MANAGER + "requestInterstitial w" + i);
		}
		// Showing w1 adds only two callbacks; no finished callback is sent for the negative
		// reward.
		host.exec(MANAGER + "showInterstitial w1");
		assertEquals(Arrays.asList("native 7 0 w0 [] 0 bytes", "native 7 1 w1 [0] 0 bytes", "native 7 1 w2 [5] 0 bytes",
				"native 7 4 w1 [] 0 bytes", "native 7 5 w1 [] 0 bytes"), NativeSide.callbacks);
	}
}
