/*
 * Robolectric tests that drive the Google Play billing backend through BillingManager and check
 * the lines that reach the native side and an analytics module. Each test creates a module with
 * create(), calls manager methods directly or through host commands, and reads the native
 * callbacks with callbacks(), which first runs the host's queued work. Paid purchases and restores
 * use bindPaidStore, which swaps the bound billing service for one whose purchase pages and
 * consumed tokens the test controls. signed() signs purchase data with the private half of the key
 * whose public half create() installs as the developer key. setUp clears the static native
 * callback and analytics lists before each test.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.IInAppBillingService;
import com.hg.framework.manager.AnalyticsBackend;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.BillingManager;

import gamehost.GameHost;
import gamehost.NativeSide;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingBackendGooglePlayTest
{
	/**
	 * Backend class name given to BillingManager.create in create() and in moduleNeedsKeyAndItems.
	 */
	private static final String BACKEND = "com.hg.framework.BillingBackendGooglePlay";
	/** The test's own key pair: only these tests make paid answers. */
	private static KeyPair keys;
	/**
	 * Static because Recorder instances are built by AnalyticsManager from the class name and have
	 * no reference to the test; entries are kept in call order.
	 */
	private static final List<String> analytics = new ArrayList<String>();
	/**
	 * Tokens passed to consumePurchase on the binder from bindPaidStore, in call order, so a
	 * duplicate consume shows up as a second entry.
	 */
	private final List<String> consumed = new ArrayList<String>();
	private GameHost host;

	@BeforeClass
	public static void makeKeys() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// One 1024-bit RSA pair, made once for the class and shared by all tests; create()
		// publishes the public half and signed() uses the private half.
		generator.initialize(1024);
		keys = generator.generateKeyPair();
	}

	@Before
	public void setUp() throws Exception
	{
		host = new GameHost();
		host.start();
		// NativeSide.callbacks is static, so lines from the previous test would otherwise still be
		// there.
		NativeSide.callbacks.clear();
		analytics.clear();
		// The number every native callback line carries after "native"; all assertions below
		// expect 7.
		BillingManager.configure(7);
		// Items on the in-process billing service: id, title, price text, price in micro-units and
		// currency; 990000 micro-units shows up as 0.99 in the ecommerce analytics line of
		// paidPurchaseResults.
		BillingService.addItem("coins", "Bag of coins", "0,99 €", 990000, "EUR");
		BillingService.addItem("unlock", "Full game", "2,99 €", 2990000, "EUR");
	}

	/** Creates module id with the test key, the analytics module "an" and items (a leading * marks a consumable). */
	private boolean create(String id, String... items)
	{
		HashMap<String, String> properties = new HashMap<String, String>();
		// The X.509-encoded public key in base64, so only data signed by signed() passes the
		// signature check.
		properties.put("googleplay.developer.key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		properties.put("googleplay.analytics.module", "an");
		// Item i becomes billingmanager.consumable.item.i or billingmanager.managed.item.i; for
		// example "*coins" at index 0 gives billingmanager.consumable.item.0=coins.
		for (int i = 0; i < items.length; i++)
			properties.put("billingmanager." + (items[i].startsWith("*") ? "consumable" : "managed") + ".item." + i, items[i].replace("*", ""));
		// The analytics module "an" is registered before the billing module that names it in
		// googleplay.analytics.module.
		AnalyticsManager.create("an", Recorder.class.getName(), new HashMap<String, String>());
		// moduleNeedsKeyAndItems expects false here when no items are given.
		return BillingManager.create(id, BACKEND, properties);
	}

	private List<String> callbacks()
	{
		// Runs pending host work so posted callbacks are delivered before copying; clearing
		// afterwards makes each call return only lines since the previous call.
		host.idle(0);
		List<String> lines = new ArrayList<String>(NativeSide.callbacks);
		NativeSide.callbacks.clear();
		return lines;
	}

	private static String signed(String data) throws Exception
	{
		// SHA1withRSA over the platform-default bytes of data, returned in base64 as the purchase
		// intents and pages carry it.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes());
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	/** Binds a store that answers as the stand-in does, but owns the given pages of purchases and keeps the tokens consumed. */
	private void bindPaidStore(final Bundle... pages)
	{
		// The real in-process service answers support, item details and buy intents; only
		// purchases and consumption are replaced below.
		final IInAppBillingService store = IInAppBillingService.Stub.asInterface(Robolectric.buildService(BillingService.class).create().get().onBind(null));
		IBinder paid = new IInAppBillingService.Stub()
		{
			public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException
			{
				return store.isBillingSupported(apiVersion, packageName, type);
			}

			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException
			{
				// Called with no pages, the store throws here, which failingStoreCallsStillAnswer
				// uses to make item information fail.
				if (pages.length == 0)
					throw new RemoteException("store gone");
				return store.getSkuDetails(apiVersion, packageName, type, skus);
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException
			{
				return store.getBuyIntent(apiVersion, packageName, sku, type, payload);
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String token)
			{
				// The continuation token picks the page: null gives page 0 and "1" gives page 1,
				// so pages chain through the tokens page() puts in them.
				return pages[token == null ? 0 : Integer.parseInt(token)];
			}

			public int consumePurchase(int apiVersion, String packageName, String token)
			{
				// Every token is recorded and 0 is always returned, so tests see which tokens were
				// consumed and how often.
				consumed.add(token);
				return 0;
			}
		};
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The shadow application answers a bind for this intent with the paid binder instead of
		// the default service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "paid"), paid);
	}

	/**
	 * Takes triples of item, purchase data and signature and lays them out as the three parallel
	 * lists of a getPurchases answer; the argument count must be a multiple of three, and with
	 * none the lists are empty.
	 */
	private static Bundle page(String next, String... itemDataSignature)
	{
		Bundle page = new Bundle();
		ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (int i = 0; i < itemDataSignature.length; i += 3)
		{
			items.add(itemDataSignature[i]);
			data.add(itemDataSignature[i + 1]);
			signatures.add(itemDataSignature[i + 2]);
		}
		page.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		page.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		page.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		page.putString("INAPP_CONTINUATION_TOKEN", next);
		return page;
	}

	/** Starts the purchase of item and answers the store screen's result with resultCode and data. */
	private List<String> purchase(String id, String item, int resultCode, Intent data)
	{
		BillingManager.requestPurchase(id, item);
		host.idle(0);
		// The buy screen's request code is read back so the result is delivered to the same
		// request the backend started.
		int requestCode = shadowOf(host.game.get()).getNextStartedActivityForResult().requestCode;
		shadowOf(host.game.get()).callOnActivityResult(requestCode, resultCode, data);
		return callbacks();
	}

	@Test
	public void billingSupportedOnceConnected()
	{
		assertTrue(create("b1", "coins"));
		BillingManager.requestInAppPurchaseSupported("b1");
		// Asked before init, the support request gets no answer yet; init then delivers it, as
		// oneRequestOfAKindAtATime also shows.
		assertEquals(Arrays.asList(), callbacks());
		BillingManager.init("b1");
		assertEquals(Arrays.asList("native 7 3 b1 [1] 0 bytes"), callbacks());
	}

	@Test
	public void itemInformationOfRegisteredItems()
	{
		create("b2", "*coins", "unlock", "missing");
		host.exec("call com.hg.framework.manager.BillingManager.init b2");
		host.exec("call com.hg.framework.manager.BillingManager.requestItemInformation b2");
		List<String> lines = callbacks();
		// "missing" is unknown to the service, so only two item lines come, in either order,
		// followed by the closing line with code 4.
		assertEquals(3, lines.size());
		assertTrue(lines.contains("native 7 5 b2 [coins,Bag of coins,0,99 €] 0 bytes"));
		assertTrue(lines.contains("native 7 5 b2 [unlock,Full game,2,99 €] 0 bytes"));
		assertEquals("native 7 4 b2 [] 0 bytes", lines.get(2));

		// A module whose only item is unknown still gets the closing line.
		create("b2b", "missing");
		BillingManager.init("b2b");
		BillingManager.requestItemInformation("b2b");
		assertEquals(Arrays.asList("native 7 4 b2b [] 0 bytes"), callbacks());
	}

	@Test
	public void purchaseOnTheStandInIsCancelled()
	{
		create("b3", "coins", "unlock");
		host.exec("call com.hg.framework.manager.BillingManager.init b3");
		host.exec("call com.hg.framework.manager.BillingManager.requestPurchase b3 coins");
		host.exec("open");
		// The first purchase and its screen are used up here, and callbacks and analytics cleared,
		// so the asserts below see only the second purchase.
		callbacks();
		analytics.clear();
		host.exec("call com.hg.framework.manager.BillingManager.requestPurchase b3 unlock");
		assertTrue(host.exec("started").contains("extras={productId=unlock}"));
		// The service's buy screen closes with result 0, which the backend reports as failure
		// [unlock,1] and a CANCELED analytics event.
		assertTrue(host.exec("open").contains("closed com.android.vending.billing.BillingService$BuyScreen result=0"));
		assertEquals(Arrays.asList("native 7 1 b3 [unlock,1] 0 bytes"), callbacks());
		assertEquals(Arrays.asList("view HG:GooglePlayBillingPopup", "event HG:InAppPurchase unlock CANCELED"), analytics);
	}

	@Test
	public void purchaseItemDialogStartsThePurchase()
	{
		create("b7", "unlock");
		BillingManager.init("b7");
		host.exec("call com.hg.framework.manager.DialogManager.create buy com.hg.framework.dialog.DialogBackendPurchaseItem \"purchase.title=Buy;purchase.store.button=Store;purchase.back.button=No;purchase.store.item=unlock;purchase.store.module=b7\"");
		host.exec("call com.hg.framework.manager.DialogManager.requestDialog buy 1");
		// The dialog's positive button starts the same purchase flow as requestPurchase for item
		// unlock on module b7.
		host.exec("dialog positive");
		assertTrue(host.exec("open").contains("closed com.android.vending.billing.BillingService$BuyScreen result=0"));
		assertTrue(callbacks().contains("native 7 1 b7 [unlock,1] 0 bytes"));
	}

	@Test
	public void paidPurchaseResults() throws Exception
	{
		// One empty page, so nothing is owned at start.
		bindPaidStore(page(null));
		create("b4", "*coins", "unlock");
		BillingManager.init("b4");
		// Item information is loaded first; the ecommerce line below carries 0.99 and EUR,
		// matching the coins item registered in setUp.
		BillingManager.requestItemInformation("b4");
		callbacks();
		analytics.clear();

		String coins = "{\"productId\":\"coins\",\"orderId\":\"o1\",\"purchaseToken\":\"t1\"}";
		Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", coins).putExtra("INAPP_DATA_SIGNATURE", signed(coins));
		assertEquals(Arrays.asList("native 7 0 b4 [coins,1] 0 bytes"), purchase("b4", "coins", Activity.RESULT_OK, paid));
		assertEquals(Arrays.asList("view HG:GooglePlayBillingPopup", "ecommerce o1 GooglePlay 0.99 coins coins EUR 1", "event HG:InAppPurchase coins SUCCESS"), analytics);
		// coins is consumable, so it is not reported as purchased; consuming it twice records
		// token t1 only once.
		assertFalse(BillingManager.isItemPurchased("b4", "coins"));
		BillingManager.consumePurchase("b4", "coins");
		BillingManager.consumePurchase("b4", "coins");
		host.idle(0);
		assertEquals(Arrays.asList("t1"), consumed);

		String unlock = "{\"productId\":\"unlock\",\"orderId\":\"o2\",\"purchaseToken\":\"t2\"}";
		paid = new Intent().putExtra("INAPP_PURCHASE_DATA", unlock).putExtra("INAPP_DATA_SIGNATURE", signed(unlock));
		assertEquals(Arrays.asList("native 7 0 b4 [unlock,1] 0 bytes"), purchase("b4", "unlock", Activity.RESULT_OK, paid));
		// unlock is managed, so after a paid purchase it stays purchased.
		assertTrue(BillingManager.isItemPurchased("b4", "unlock"));

		// A signature of other data fails the check and gives [unlock,2]; a result with no data
		// gives [unlock,0].
		paid.putExtra("INAPP_DATA_SIGNATURE", signed(coins));
		assertEquals(Arrays.asList("native 7 1 b4 [unlock,2] 0 bytes"), purchase("b4", "unlock", Activity.RESULT_OK, paid));
		assertEquals(Arrays.asList("native 7 1 b4 [unlock,0] 0 bytes"), purchase("b4", "unlock", Activity.RESULT_OK, null));
	}

	@Test
	public void restoreNothingOwned()
	{
		create("b5", "unlock");
		BillingManager.init("b5");
		host.exec("call com.hg.framework.manager.BillingManager.requestRestorePurchases b5");
		// With the default service bound, restoring reports nothing, not even a closing line.
		assertEquals(Arrays.asList(), callbacks());
	}

	@Test
	public void restoreOwnedPagesSkippingBadSignatures() throws Exception
	{
		String unlock = "{\"productId\":\"unlock\",\"purchaseToken\":\"t3\"}", coins = "{\"productId\":\"coins\",\"purchaseToken\":\"t4\"}";
		// Page 0 holds unlock with a valid signature and gems whose data "{}" carries unlock's
		// signature, so gems fails the check; token "1" leads to page 1 with coins.
		bindPaidStore(page("1", "unlock", unlock, signed(unlock), "gems", "{}", signed(unlock)), page(null, "coins", coins, signed(coins)));
		create("b6", "unlock", "*coins");
		BillingManager.init("b6");
		BillingManager.requestRestorePurchases("b6");
		// Only the two verified purchases are reported, in page order.
		assertEquals(Arrays.asList("native 7 2 b6 [unlock,1] 0 bytes", "native 7 2 b6 [coins,1] 0 bytes"), callbacks());
		BillingManager.consumePurchase("b6", "coins");
		host.idle(0);
		// A restored consumable is consumed with the token from its restored data.
		assertEquals(Arrays.asList("t4"), consumed);
	}

	@Test
	public void moduleNeedsKeyAndItems()
	{
		// No items gives false; the next module has an item but no developer key and also gives
		// false.
		assertFalse(create("b7"));
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("billingmanager.managed.item.0", "unlock");
		assertFalse(BillingManager.create("b7", BACKEND, properties));
	}

	@Test
	public void responseCodeReading()
	{
		Bundle bundle = new Bundle();
		// No entry reads as 0; a long is read as its value, 7; a String stored under the key
		// instead yields 6.
		assertEquals(0, BillingBackendGooglePlay.getResponseCodeFromBundle(bundle));
		bundle.putLong("RESPONSE_CODE", 7);
		assertEquals(7, BillingBackendGooglePlay.getResponseCodeFromBundle(bundle));
		bundle.putString("RESPONSE_CODE", "0");
		assertEquals(6, BillingBackendGooglePlay.getResponseCodeFromBundle(bundle));
	}

	@Test
	public void oneRequestOfAKindAtATime()
	{
		create("b8", "coins");
		BillingManager.requestItemInformation("b8");
		BillingManager.requestItemInformation("b8");
		BillingManager.requestInAppPurchaseSupported("b8");
		BillingManager.requestInAppPurchaseSupported("b8");
		BillingManager.init("b8");
		// Duplicate requests before init collapse into one answer each, delivered at init with the
		// item information first.
		assertEquals(Arrays.asList("native 7 5 b8 [coins,Bag of coins,0,99 €] 0 bytes", "native 7 4 b8 [] 0 bytes", "native 7 3 b8 [1] 0 bytes"), callbacks());
	}

	@Test
	public void failingStoreCallsStillAnswer()
	{
		create("b9", "unlock", "gems");
		BillingManager.requestPurchase("b9", "unlock");
		// A purchase before init fails at once with [unlock,0].
		assertEquals(Arrays.asList("native 7 1 b9 [unlock,0] 0 bytes"), callbacks());
		// With no pages the store throws on item details, yet the purchase still fails with
		// [gems,0] and item information still ends with its closing line.
		bindPaidStore();
		BillingManager.init("b9");
		BillingManager.requestPurchase("b9", "gems");
		BillingManager.requestItemInformation("b9");
		assertEquals(Arrays.asList("native 7 1 b9 [gems,0] 0 bytes", "native 7 4 b9 [] 0 bytes"), callbacks());
	}

	/** An analytics module that keeps what billing reports to it. */
	public static class Recorder implements AnalyticsBackend
	{
		public Recorder(String id, HashMap<String, String> properties)
		{
		}

		/**
		 * Each recorded method adds one line in the format the analytics assertions compare; the
		 * other methods are empty, so those calls leave no trace.
		 */
		public void enterView(String view)
		{
			analytics.add("view " + view);
		}

		public void logEventWithParameters(String event, String action, String label)
		{
			analytics.add("event " + event + " " + action + " " + label);
		}

		public void trackEcommerceEvent(String order, String store, double price, String sku, String name, String currency, int quantity)
		{
			analytics.add("ecommerce " + order + " " + store + " " + price + " " + sku + " " + name + " " + currency + " " + quantity);
		}

		public void init() {}
		public void dispose() {}
		public void logEvent(String event) {}
		public void logEventWithParametersAndValue(String event, String action, String label, int value) {}
		public void logEventWithValue(String event, int value) {}
		public void logTimedEvent(String event) {}
		public void logTimedEventWithParameters(String event, String action, String label) {}
		public void endTimedEvent(String event) {}
	}
}
