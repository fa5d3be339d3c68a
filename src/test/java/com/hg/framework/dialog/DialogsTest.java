/*
 * Checks the RateMe, Info, PurchaseItem and FacebookLike dialog backends through DialogManager
 * commands on a GameHost. Each backend is created from a quoted property string and asked with
 * requestDialog or checkShowDialog for one of three request types. It is answered through the
 * host's "dialog" commands or through sendDialogButtonPressed. Button presses come back as "native
 * 3 0 <id> [index]", where 3 is the number given to configure. RateMe timeouts are given in
 * minutes and advanced with "idle" in milliseconds.
 */
package com.hg.framework.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gamehost.GameHost;
import gamehost.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest
{
	private static final String M = "call com.hg.framework.manager.DialogManager.";
	/**
	 * Request types for requestDialog and checkShowDialog. FORCED shows RateMe and FacebookLike
	 * even after their positive button, when DEFAULT and CUSTOM are refused.
	 */
	private static final int DEFAULT = 0, FORCED = 1, CUSTOM = 2;
	private final GameHost host = new GameHost();

	@Before
	public void start()
	{
		NativeSide.callbacks.clear();
		host.start();
		// Makes every DialogManager callback carry the tag 3.
		host.exec(M + "configure 3");
	}

	private String create(String id, String backend, String properties)
	{
		// The properties are quoted so that values containing spaces, such as "Like us", reach
		// create as a single argument.
		return host.exec(M + "create " + id + " com.hg.framework.dialog." + backend + " \"" + properties + "\"");
	}

	private String request(String id, int type)
	{
		return host.exec(M + "requestDialog " + id + " " + type);
	}

	private String check(String id, int type)
	{
		return host.exec(M + "checkShowDialog " + id + " " + type);
	}

	@Test
	public void rateMe()
	{
		// rateme.timeout lists minutes: the first offer comes after 15 minutes, and after "later"
		// the next one comes 1440 minutes later.
		create("rate", "DialogBackendRateMe", "rateme.title=Rate?;rateme.rate.button=Rate;rateme.later.button=Later;rateme.url=http://127.0.0.1:1/rate;rateme.timeout=15;1440");
		host.exec(M + "init rate");
		assertTrue(request("rate", DEFAULT).contains("= false"));
		host.exec("idle " + 15 * 60000);
		assertTrue(request("rate", DEFAULT).contains("= true"));
		assertTrue(host.exec("dialog").contains("dialog title=Rate? message=\ndialog positive=Rate\ndialog negative=Later"));
		// Later is index 1 and moves the dialog on to the 1440-minute timeout.
		assertTrue(host.exec("dialog negative").contains("native 3 0 rate [1] 0 bytes"));
		// 1439 minutes is one short of the timeout, so the dialog is still refused; one more
		// minute makes it due.
		host.exec("idle " + 1439 * 60000);
		assertTrue(check("rate", DEFAULT).contains("= false"));
		host.exec("idle 60000");
		assertTrue(check("rate", DEFAULT).contains("= true"));
		assertTrue(check("rate", CUSTOM).contains("= true"));

		request("rate", FORCED);
		// Rate is index 0 and opens rateme.url in a VIEW intent.
		assertTrue(host.exec("dialog positive").contains("native 3 0 rate [0] 0 bytes"));
		assertTrue(host.exec("started").contains("action=android.intent.action.VIEW component=null data=http://127.0.0.1:1/rate"));
		// Once rated, a new module is refused for DEFAULT and CUSTOM, but FORCED still shows.
		create("again", "DialogBackendRateMe", "rateme.url=x");
		assertTrue(request("again", DEFAULT).contains("= false"));
		assertTrue(request("again", CUSTOM).contains("= false"));
		assertTrue(request("again", FORCED).contains("= true"));
	}

	@Test
	public void rateMeBadTimeoutsFallBack()
	{
		// one bad value: the defaults (15 min, 1 day, ...), and any index but 0 is "later"
		create("bad", "DialogBackendRateMe", "rateme.timeout=30;x");
		host.exec("idle " + 15 * 60000);
		assertTrue(check("bad", DEFAULT).contains("= true"));
		// After this press, the second default timeout of 1440 minutes applies, just as in rateMe.
		host.exec(M + "sendDialogButtonPressed bad 7");
		assertEquals("[native 3 0 bad [1] 0 bytes]", NativeSide.callbacks.toString());
		host.exec("idle " + 1439 * 60000);
		assertTrue(check("bad", DEFAULT).contains("= false"));
		host.exec("idle 60000");
		assertTrue(check("bad", DEFAULT).contains("= true"));
	}

	@Test
	public void rateMeStoredStateWinsOverProperties()
	{
		create("due", "DialogBackendRateMe", "rateme.timeout.index=2;rateme.next.notification.time=1");
		// A stored index of 2 with a next notification time of 1 makes the dialog due with no idle
		// time.
		assertTrue(check("due", DEFAULT).contains("= true"));
		create("rated", "DialogBackendRateMe", "rateme.has.rated=true");
		// rateme.has.rated=true still lets a CUSTOM request show.
		assertTrue(check("rated", CUSTOM).contains("= true"));
	}

	@Test
	public void info()
	{
		create("info", "DialogBackendInfo", "info.title=Info;info.message=Read this;info.back.button=Back;info.policy.button=Policy;info.policy.url=http://127.0.0.1:1/policy");
		assertTrue(request("info", DEFAULT).contains("= true"));
		// Policy is the positive button (index 0) and opens info.policy.url; Back is the negative
		// button (index 1).
		assertTrue(host.exec("dialog").contains("dialog title=Info message=Read this\ndialog positive=Policy\ndialog negative=Back"));
		assertTrue(host.exec("dialog positive").contains("native 3 0 info [0] 0 bytes"));
		assertTrue(host.exec("started").contains("data=http://127.0.0.1:1/policy"));
		request("info", DEFAULT);
		assertTrue(host.exec("dialog negative").contains("native 3 0 info [1] 0 bytes"));
		// Creation fails without info.policy.url.
		assertTrue(create("nourl", "DialogBackendInfo", "info.title=Info").contains("= false"));
	}

	@Test
	public void infoButtonIndices()
	{
		create("info", "DialogBackendInfo", "info.back.button=Back;info.policy.url=u;info.disable.policy=true");
		request("info", FORCED);
		String shown = host.exec("dialog");
		// With the policy disabled, only the Back button is shown.
		assertTrue(shown.contains("dialog negative=Back") && !shown.contains("positive"));
		host.exec(M + "sendDialogButtonPressed info 0");
		host.exec(M + "sendDialogButtonPressed info 1");
		host.exec(M + "sendDialogButtonPressed info 2");
		// Of indices 0, 1 and 2, only 1 (Back) is reported, and nothing is started because the
		// policy is disabled.
		assertEquals("[native 3 0 info [1] 0 bytes]", NativeSide.callbacks.toString());
		assertTrue(host.exec("started").contains("started nothing"));
		create("policy", "DialogBackendInfo", "info.policy.url=u");
		host.exec(M + "sendDialogButtonPressed policy 1");
		// With the policy enabled, index 2 is still ignored.
		host.exec(M + "sendDialogButtonPressed policy 2");
		assertEquals("[native 3 0 info [1] 0 bytes, native 3 0 policy [1] 0 bytes]", NativeSide.callbacks.toString());
	}

	@Test
	public void purchaseItem()
	{
		// BillingManager is tagged 9 and uses PaidBillingBackend, so a purchase reports "native 9
		// 0 store [item,1]" at once.
		host.exec("call com.hg.framework.manager.BillingManager.configure 9");
		host.exec("call com.hg.framework.manager.BillingManager.create store com.hg.framework.dialog.PaidBillingBackend {}");
		create("buy", "DialogBackendPurchaseItem", "purchase.title=Buy;purchase.store.button=Store;purchase.back.button=No;purchase.store.item=farm.gold;purchase.store.module=store");
		assertTrue(request("buy", DEFAULT).contains("= true"));
		host.exec("dialog negative");
		request("buy", FORCED);
		host.exec("dialog positive");
		// Here the negative button reports 0 and the positive Store button reports 1. Store then
		// buys purchase.store.item through the module named by purchase.store.module.
		assertEquals("[native 3 0 buy [0] 0 bytes, native 3 0 buy [1] 0 bytes, native 9 0 store [farm.gold,1] 0 bytes]", NativeSide.callbacks.toString());
		// After the purchase, even a FORCED request is refused.
		assertTrue(request("buy", FORCED).contains("= false"));
		// Creation needs both purchase.store.item and purchase.store.module.
		assertTrue(create("noitem", "DialogBackendPurchaseItem", "purchase.store.module=store").contains("= false"));
		assertTrue(create("nomodule", "DialogBackendPurchaseItem", "purchase.store.item=farm.gold").contains("= false"));
	}

	@Test
	public void like()
	{
		create("like", "DialogBackendFacebookLike", "facebook.title=Like us;facebook.like.button=Like;facebook.back.button=No;facebook.like.url=http://127.0.0.1:1/like");
		request("like", DEFAULT);
		assertTrue(host.exec("dialog").contains("dialog title=Like us message=\ndialog positive=Like\ndialog negative=No"));
		assertTrue(host.exec("dialog positive").contains("native 3 0 like [0] 0 bytes"));
		assertTrue(host.exec("started").contains("data=http://127.0.0.1:1/like"));
		create("again", "DialogBackendFacebookLike", "facebook.like.url=u");
		// After Like was pressed, a new like module is refused for DEFAULT and CUSTOM but not for
		// FORCED.
		assertTrue(request("again", DEFAULT).contains("= false"));
		assertTrue(request("again", CUSTOM).contains("= false"));
		assertTrue(request("again", FORCED).contains("= true"));
		assertTrue(host.exec("dialog negative").contains("native 3 0 again [1] 0 bytes"));
	}
}
