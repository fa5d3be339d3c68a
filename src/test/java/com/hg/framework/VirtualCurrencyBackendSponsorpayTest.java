/*
 * Drives the Sponsorpay virtual-currency backend through VirtualCurrencyManager commands sent to a
 * GameHost. The Fyber stub holds the apps, tokens, offers and pending credits. Each test registers
 * an app, creates and inits a module, advances simulated time with "idle", and compares the
 * callbacks recorded in NativeSide.callbacks. "native 0 0 <id>" marks the offer wall as closed and
 * "native 0 1 <id> [n]" reports n credits. Polls are expected one second after a request, then
 * after 10, 30, 60, 120 and 300 seconds.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fyber.Fyber;

import gamehost.GameHost;
import gamehost.NativeSide;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualCurrencyBackendSponsorpayTest
{
	private static final String BACKEND = "com.hg.framework.VirtualCurrencyBackendSponsorpay";
	private GameHost host;

	@Before
	public void setUp()
	{
		// NativeSide.callbacks is static, so it is emptied before each test; otherwise earlier
		// callbacks would break the whole-list checks in expect.
		NativeSide.callbacks.clear();
		host = new GameHost();
		host.start();
	}

	private String create(String id, String settings)
	{
		// Returns the host's printed reply, which moduleWithoutAppIdOrTokenIsNotCreated searches
		// for "= false".
		return host.exec("call com.hg.framework.VirtualCurrencyManager.create " + id + " " + BACKEND + " " + settings);
	}

	private void init(String id, String app, String token)
	{
		// The token must match the one given to Fyber.addApp; errorRetriesAtTheSameDelay shows
		// that a changed token makes polls fail.
		create(id, "sponsorpay.application.identifier=" + app + ";sponsorpay.security.token=" + token);
		host.exec("call com.hg.framework.VirtualCurrencyManager.init " + id);
	}

	private void expect(String... lines)
	{
		// Compares the full ordered list, so an extra or duplicated callback fails just as a
		// missing one does.
		assertEquals(Arrays.asList(lines), NativeSide.callbacks);
	}

	@Test
	public void offerWallResultReportsClosedAndPollsAtOneSecond()
	{
		Fyber.addApp("wall", "t");
		Fyber.addOffer("wall", "Install");
		init("w1", "wall", "t");
		host.exec("call com.hg.framework.VirtualCurrencyManager.requestOffers w1");
		// The request code of the started OfferWallActivity is read from the "started" listing so
		// that the result goes back to that same request.
		Matcher started = Pattern.compile("component=com.fyber.ads.ofw.OfferWallActivity .* requestCode=(\\d+)").matcher(host.exec("started"));
		assertTrue(started.find());
		Fyber.credit(2);
		// -1 is Activity.RESULT_OK; closing the wall reports closed at once, while the credits
		// wait for the one-second poll.
		host.exec("result " + started.group(1) + " -1");
		expect("native 0 0 w1 [] 0 bytes");
		host.exec("idle 999");
		expect("native 0 0 w1 [] 0 bytes");
		host.exec("idle 1");
		expect("native 0 0 w1 [] 0 bytes", "native 0 1 w1 [2] 0 bytes");
	}

	@Test
	public void noOffersOrRequestErrorReportClosedAtOnce()
	{
		Fyber.addApp("empty", "t");
		init("e1", "empty", "t");
		host.exec("call com.hg.framework.VirtualCurrencyManager.requestOffers e1");
		// An app unknown to Fyber fails the request and, like an app with no offers, reports
		// closed at once without starting any activity.
		init("e2", "unknown", "t");
		host.exec("call com.hg.framework.VirtualCurrencyManager.requestOffers e2");
		expect("native 0 0 e1 [] 0 bytes", "native 0 0 e2 [] 0 bytes");
		assertTrue(host.exec("started").contains("started nothing"));
	}

	@Test
	public void pollsReportCreditsRoundedUpAndSlowDown()
	{
		Fyber.addApp("coins", "t");
		init("c1", "coins", "t");
		// 0.2 credits are reported as 1 because partial credits round up.
		Fyber.credit(0.2);
		host.exec("call com.hg.framework.VirtualCurrencyManager.requestCurrencyUpdate c1");
		host.exec("idle 1000");
		expect("native 0 1 c1 [1] 0 bytes");
		// the 10 s poll finds nothing and reports nothing; the later ones find a coin each
		host.exec("idle 10000");
		// Seconds between polls after the one at 10 s. Each step idles one millisecond short of
		// the delay and checks that nothing new arrived; one more millisecond brings the poll that
		// reports the coin.
		int[] delays = { 30, 60, 120, 300, 300 };
		for (int i = 0; i < delays.length; i++)
		{
			Fyber.credit(1);
			host.exec("idle " + (delays[i] * 1000 - 1));
			assertEquals(i + 1, NativeSide.callbacks.size());
			host.exec("idle 1");
			assertEquals("native 0 1 c1 [1] 0 bytes", NativeSide.callbacks.get(i + 1));
		}
	}

	@Test
	public void repeatedRequestsKeepOnePollingChainAndDisposeStopsIt()
	{
		Fyber.addApp("one", "t");
		init("o1", "one", "t");
		// A second chain would add polls and callbacks that expect would reject; one chain reports
		// the coin only at the 30 s poll.
		host.exec("call com.hg.framework.VirtualCurrencyManager.requestCurrencyUpdate o1");
		host.exec("call com.hg.framework.VirtualCurrencyManager.requestCurrencyUpdate o1");
		host.exec("idle 11000");
		Fyber.credit(1);
		host.exec("idle 29999");
		expect();
		host.exec("idle 1");
		expect("native 0 1 o1 [1] 0 bytes");
		// The 400000 ms span covers the 60 s and 120 s polls that a surviving chain would make.
		host.exec("call com.hg.framework.VirtualCurrencyManager.dispose o1");
		Fyber.credit(1);
		host.exec("idle 400000");
		expect("native 0 1 o1 [1] 0 bytes");
	}

	@Test
	public void errorRetriesAtTheSameDelay()
	{
		Fyber.addApp("err", "t");
		init("r1", "err", "t");
		Fyber.credit(1);
		host.exec("call com.hg.framework.VirtualCurrencyManager.requestCurrencyUpdate r1");
		host.exec("idle 1000");
		// Re-adding the app with another token makes the poll at 10 s fail, so the 2 credits stay
		// unreported.
		Fyber.addApp("err", "changed");
		Fyber.credit(2);
		host.exec("idle 10000");
		expect("native 0 1 r1 [1] 0 bytes");
		Fyber.addApp("err", "t");
		// After a failed poll, the next one again comes 10 s later instead of 30 s. At 9999 ms
		// nothing has arrived; the next millisecond reports the 2 credits.
		host.exec("idle 9999");
		expect("native 0 1 r1 [1] 0 bytes");
		host.exec("idle 1");
		expect("native 0 1 r1 [1] 0 bytes", "native 0 1 r1 [2] 0 bytes");
	}

	@Test
	public void moduleWithoutAppIdOrTokenIsNotCreated()
	{
		// Creation needs both the application identifier and the security token; with either one
		// missing, create prints "= false".
		assertTrue(create("n1", "sponsorpay.application.identifier=a").contains("= false"));
		assertTrue(create("n2", "sponsorpay.security.token=t").contains("= false"));
		// Requesting offers from a module that was never created sends no callback.
		host.exec("call com.hg.framework.VirtualCurrencyManager.requestOffers n1");
		expect();
	}
}
