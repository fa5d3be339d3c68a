/*
 * Drives the Supersonic virtual-currency backend through VirtualCurrencyManager. The Supersonic
 * stub decides which app key and name pairs exist and holds the pending credits. Init completes
 * 500 ms after it is requested, and offer requests made before then wait for it. With
 * supersonic.use.local.callbacks, credits arrive by polling on the one-second-then-back-off
 * schedule; in test mode without it, requestCurrencyUpdate reports them at once.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.supersonic.mediationsdk.sdk.Supersonic;

import gamehost.GameHost;
import gamehost.NativeSide;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualCurrencyBackendSupersonicTest
{
	private GameHost host;

	@Before
	public void setUp()
	{
		NativeSide.callbacks.clear();
		host = new GameHost();
		host.start();
	}

	/** Creates and inits a module of app key "key-<id>" named "Game-<id>"; the init answers 500 ms later. */
	private void init(String id, String settings)
	{
		// The extra settings are appended unchanged, so each caller starts them with ";".
		host.exec("call com.hg.framework.VirtualCurrencyManager.create " + id + " com.hg.framework.VirtualCurrencyBackendSupersonic "
				+ "supersonic.application.identifier=key-" + id + ";supersonic.application.name=Game-" + id + settings);
		host.exec("call com.hg.framework.VirtualCurrencyManager.init " + id);
	}

	private String exec(String managerCall, String id)
	{
		return host.exec("call com.hg.framework.VirtualCurrencyManager." + managerCall + " " + id);
	}

	private void expect(String... lines)
	{
		assertEquals(Arrays.asList(lines), NativeSide.callbacks);
	}

	@Test
	public void requestWaitsForInitAndResumeReportsClosedOnce()
	{
		Supersonic.addApp("key-o1", "Game-o1");
		init("o1", ";supersonic.use.local.callbacks=true");
		exec("requestOffers", "o1");
		// Before init finishes, the request starts nothing; the offer wall opens once the 500 ms
		// answer arrives.
		assertTrue(host.exec("started").contains("started nothing"));
		host.exec("idle 500");
		assertTrue(host.exec("started").contains("OfferwallActivity data=null extras={applicationKey=key-o1"));
		Supersonic.credit(2);
		// Pausing and resuming the activity is what reports the wall closed; the credits follow at
		// the one-second poll.
		host.exec("activity pause");
		host.exec("activity resume");
		expect("native 0 0 o1 [] 0 bytes");
		host.exec("idle 1000");
		expect("native 0 0 o1 [] 0 bytes", "native 0 1 o1 [2] 0 bytes");
		exec("dispose", "o1");
	}

	@Test
	public void failedInitReportsClosedAndIsTriedAgainOnTheNextRequest()
	{
		// No app is registered yet, so init fails after 500 ms and the waiting request reports
		// closed.
		init("f1", ";supersonic.use.local.callbacks=true");
		exec("requestOffers", "f1");
		host.exec("idle 500");
		expect("native 0 0 f1 [] 0 bytes");
		Supersonic.addApp("key-f1", "Game-f1");
		// The next request runs init again, which now succeeds, and opens the wall after another
		// 500 ms.
		exec("requestOffers", "f1");
		host.exec("idle 500");
		assertTrue(host.exec("started").contains("applicationKey=key-f1"));
		exec("dispose", "f1");
	}

	@Test
	public void localCallbacksReportCreditsAndBackOff()
	{
		Supersonic.addApp("key-l1", "Game-l1");
		init("l1", ";supersonic.use.local.callbacks=true");
		host.exec("idle 500");
		Supersonic.credit(4);
		exec("requestCurrencyUpdate", "l1");
		// Two requests still give a single report at 1 s. The 10 s poll then finds nothing, and
		// the 30 s poll reports the new credit.
		exec("requestCurrencyUpdate", "l1");
		host.exec("idle 1000");
		expect("native 0 1 l1 [4] 0 bytes");
		host.exec("idle 10000");
		Supersonic.credit(1);
		host.exec("idle 29999");
		expect("native 0 1 l1 [4] 0 bytes");
		host.exec("idle 1");
		expect("native 0 1 l1 [4] 0 bytes", "native 0 1 l1 [1] 0 bytes");
		exec("dispose", "l1");
	}

	@Test
	public void serverCallbacksInTestModeUseFixedUserAndDemoCampaigns()
	{
		Supersonic.addApp("key-s1", "Game-s1");
		init("s1", ";supersonic.debug.testmode=true");
		host.exec("idle 500");
		exec("requestOffers", "s1");
		String started = host.exec("started");
		// Test mode passes demoCampaigns=1 and a fixed userId to the offer wall.
		assertTrue(started.contains("demoCampaigns=1") && started.contains("userId=ExampleStudio"));
		Supersonic.credit(3);
		exec("requestCurrencyUpdate", "s1");
		// The second request finds no new credits, so only one report appears.
		exec("requestCurrencyUpdate", "s1");
		expect("native 0 1 s1 [3] 0 bytes");
		exec("dispose", "s1");

		// A module created after the dispose, for the same app, gets the credits.
		host.exec("call com.hg.framework.VirtualCurrencyManager.create s2 com.hg.framework.VirtualCurrencyBackendSupersonic "
				+ "supersonic.application.identifier=key-s1;supersonic.application.name=Game-s1;supersonic.debug.testmode=true");
		exec("init", "s2");
		host.exec("idle 500");
		Supersonic.credit(3);
		exec("requestCurrencyUpdate", "s2");
		// s2 reports under its own id even though it uses s1's app key and name.
		expect("native 0 1 s1 [3] 0 bytes", "native 0 1 s2 [3] 0 bytes");
		exec("dispose", "s2");
	}
}
