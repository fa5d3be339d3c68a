/*
 * Drives the analytics manager through GameHost's text commands and checks the "I/GoogleAnalytics"
 * lines its Google backend prints for events, screen views, purchases and the activity lifecycle.
 * Each test names a module whose id also forms the tracker id UA-<id>, so every expected hit ends
 * with that tracker. The id field is set before create is tried, so the @After step can dispose
 * whatever module the test made or tried to make.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gamehost.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest
{
	/**
	 * Prefix for GameHost's call command, which treats the text after the last dot as a static
	 * method name and matches it by name and argument count.
	 */
	private static final String AM = "call com.hg.framework.manager.AnalyticsManager.";
	private GameHost host;
	private String id;

	@Before
	public void start()
	{
		host = new GameHost();
		host.start();
	}

	@After
	public void dispose()
	{
		host.exec(AM + "dispose " + id);
	}

	private void create(String module)
	{
		id = module;
		// exec's output starts with the echoed "> command" line, so element 1 is the first line
		// the call printed, here the "= " result line.
		assertEquals("= true", host.exec(AM + "create " + id + " com.hg.framework.AnalyticsBackendGoogle google.application.identifier=UA-" + id).split("\n")[1]);
		host.exec(AM + "init " + id);
	}

	private String hit(String call)
	{
		// Inserts the module id after the method name, e.g. "logEvent Start" becomes "logEvent
		// events Start".
		String printed = host.exec(AM + call.replaceFirst(" ", " " + id + " "));
		// Drops the echoed command line and the trailing newline; several hits stay separated by
		// "\n".
		return printed.substring(printed.indexOf('\n') + 1).trim();
	}

	@Test
	public void eventsAndViewsReachTheTrackerAsHits()
	{
		create("events");
		String tracker = " tracker=UA-events";
		// A single name serves as both category and action.
		assertEquals("I/GoogleAnalytics: hit type=event category=Start action=Start" + tracker, hit("logEvent Start"));
		assertEquals("I/GoogleAnalytics: hit type=event category=Score action=Score value=42" + tracker, hit("logEventWithValue Score 42"));
		assertEquals("I/GoogleAnalytics: hit type=event category=Level action=act label=first" + tracker, hit("logEventWithStringParameter Level act first"));
		assertEquals("I/GoogleAnalytics: hit type=event category=Coins action=earned value=7" + tracker, hit("logEventWithIntegerParameter Coins earned 7"));
		assertEquals("I/GoogleAnalytics: hit type=event category=Shop action=buy label=seeds value=3" + tracker, hit("logEventWithStringParameterAndValue Shop buy seeds 3"));
		assertEquals("I/GoogleAnalytics: hit type=screenview screen=Menu" + tracker, hit("enterView Menu"));
		// Events sent after a screen view still go out as event hits.
		assertEquals("I/GoogleAnalytics: hit type=event category=Next action=Next" + tracker, hit("logEvent Next"));
	}

	@Test
	public void purchaseSendsTransactionAndItemHits()
	{
		create("shop");
		// Arguments: transaction id, affiliation, unit price 1.5, sku, item name, currency,
		// quantity 2.
		String[] hits = hit("trackEcommerceEvent order-7 GooglePlay 1.5 seeds Seeds EUR 2").split("\n");
		assertEquals(2, hits.length);
		// Revenue is price times quantity: 1.5 × 2 = 3.0.
		assertEquals("I/GoogleAnalytics: hit type=transaction transactionId=order-7 affiliation=GooglePlay revenue=3.0 tax=0.0 shipping=0.0 currencyCode=EUR tracker=UA-shop", hits[0]);
		assertEquals("I/GoogleAnalytics: hit type=item transactionId=order-7 name=Seeds sku=seeds price=1.5 currencyCode=EUR quantity=2 tracker=UA-shop", hits[1]);
	}

	@Test
	public void activityStartAndStopAreReportedUntilDispose()
	{
		// Set directly because the create helper isn't used; the @After dispose then runs a second
		// time after the explicit one below, and exec catches anything thrown, so that can't fail
		// the test.
		id = "life";
		host.exec(AM + "create life com.hg.framework.AnalyticsBackendGoogle google.application.identifier=UA-life");
		assertTrue(host.exec(AM + "init life").contains("I/GoogleAnalytics: activity start com.hg.android.cocos2dx.Application"));
		assertTrue(host.exec("activity stop").contains("I/GoogleAnalytics: activity stop com.hg.android.cocos2dx.Application"));
		assertTrue(host.exec("activity restart").contains("I/GoogleAnalytics: activity start com.hg.android.cocos2dx.Application"));

		host.exec(AM + "dispose life");
		// The three outputs are joined so one assertion covers them, and the assertion message
		// shows that text when it fails.
		String after = host.exec("activity stop") + host.exec("activity restart") + host.exec(AM + "logEvent life Late");
		assertFalse(after, after.contains("GoogleAnalytics"));
	}

	@Test
	public void moduleWithoutApplicationIdentifierIsNotCreated()
	{
		id = "none";
		// "{}" becomes an empty settings map, so there is no application identifier and create
		// answers false.
		assertTrue(host.exec(AM + "create none com.hg.framework.AnalyticsBackendGoogle {}").contains("= false"));
		String printed = host.exec(AM + "init none") + host.exec(AM + "logEvent none Start");
		// "!" starts the line exec prints for a thrown exception, so init and logEvent on a module
		// that was never created must neither throw nor log.
		assertFalse(printed, printed.contains("GoogleAnalytics") || printed.contains("!"));
	}
}
