/*
 * Robolectric tests of the more-games feature: MoreGamesManager opening MoreGamesActivity from a
 * URL or from a cached page, MoreGamesCacheUpdater fetching an md5 file and a zip from a local
 * HTTP server into a cache folder, the play button's size and the WebView's link handling. setUp
 * serves a temporary folder through LocalServer, starts a host and sets the cache folder under the
 * game's cache directory. publish() writes android.zip and android.md5 into the served folder,
 * seedCache() fills the cache with old files, and update() runs the updater on the calling thread.
 * LocalServer.requests records each request as method, path and status, which the tests compare to
 * see what was downloaded.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import gamehost.GameHost;
import gamehost.LocalServer;
import gamehost.NativeSide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest
{
	/**
	 * Prefix of host commands that call MoreGamesManager; the method name and its arguments are
	 * appended.
	 */
	private static final String MANAGER = "call com.hg.framework.manager.MoreGamesManager.";

	@Rule
	public TemporaryFolder site = new TemporaryFolder();
	private GameHost host;
	private String base;
	private File cache;

	@Before
	public void setUp() throws Exception
	{
		NativeSide.callbacks.clear();
		LocalServer.requests.clear();
		// Serves the temporary folder and returns a base URL that file names are appended to.
		base = LocalServer.serve(site.getRoot().getPath(), 0);
		host = new GameHost();
		host.start();
		host.exec(MANAGER + "configure 7");
		// The folder the updater writes and the cached page is loaded from.
		cache = new File(host.game.get().getCacheDir(), "moregames");
	}

	private void display(String id, String settings)
	{
		host.exec(MANAGER + "create " + id + " com.hg.framework.MoreGamesBackendRichMoreGames " + settings);
		host.exec(MANAGER + "init " + id);
		host.exec(MANAGER + "displayMoreGames " + id);
	}

	private ShadowWebView frontWebView()
	{
		// The WebView of the activity now in front.
		return shadowOf((WebView) host.front().findViewById(R.id.webView));
	}

	@Test
	public void displayFromUrlShowsItUntilPlayButtonOrBack()
	{
		// With moregames.platform set to a URL, the activity loads that URL directly and the local
		// server gets no request.
		display("mgUrl", "moregames.platform=" + base + "index.html");
		assertTrue(host.exec("started").contains("component=com.hg.framework.MoreGamesActivity"));
		assertTrue(host.exec("open").contains("opened com.hg.framework.MoreGamesActivity"));
		assertEquals(base + "index.html", frontWebView().getLastLoadedUrl());
		// No callback comes until the screen closes; the play button closes it with the code 0
		// line.
		assertTrue(NativeSide.callbacks.isEmpty());
		host.exec("click playButton");
		assertEquals(Arrays.asList("native 7 0 mgUrl [] 0 bytes"), NativeSide.callbacks);

		// A second display closed with the back key adds one more callback.
		host.exec(MANAGER + "displayMoreGames mgUrl");
		host.exec("open");
		host.exec("back");
		assertEquals(2, NativeSide.callbacks.size());
		assertTrue(LocalServer.requests.isEmpty());
	}

	@Test
	public void displayFromCacheUpdatesWhenEmptyElseShowsCachedPage() throws Exception
	{
		// With no platform URL and an empty cache, display answers at once and starts no activity;
		// an update runs without being waited for and logs its failure, as no md5 is published.
		display("mgCache", "{}");
		assertEquals(Arrays.asList("native 7 0 mgCache [] 0 bytes"), NativeSide.callbacks);
		assertTrue(host.exec("started").contains("started nothing"));
		awaitLog("failed to load moregames md5 hash.", 1);

		cache.mkdirs();
		Files.write(new File(cache, "index.html").toPath(), "<html/>".getBytes());
		host.exec(MANAGER + "displayMoreGames mgCache");
		host.exec("open");
		// Once index.html exists, the page is loaded as data with the cache folder as base URL,
		// pointing on to index.html with a source parameter.
		ShadowWebView.LoadDataWithBaseURL page = frontWebView().getLastLoadDataWithBaseURL();
		assertEquals("file://" + cache + "/", page.baseUrl);
		assertTrue(page.data.contains("URL=index.html?source=com.hg.farminvasion"));
		host.exec("close");
		assertEquals(2, NativeSide.callbacks.size());
		// The count is cumulative, so 2 means a second update ran for this display.
		awaitLog("failed to load moregames md5 hash.", 2);
	}

	private static void awaitLog(String message, int count) throws InterruptedException
	{
		// Polls up to 200 times, 50 ms apart, about 10 seconds, before failing.
		for (int i = 0; i < 200; i++)
		{
			int seen = 0;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MoreGamesBackendRichMoreGames.LOG_TAG))
				if (item.msg.equals(message))
					seen++;
			if (seen >= count)
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("no log: " + message);
	}

	private String publish(String md5) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// "../outside.html" would land beside the cache folder if unpacked as named; the test
		// checks it is not written there.
		for (String name : new String[] { "index.html", "img/logo.gif", "../outside.html" })
		{
			zip.putNextEntry(new ZipEntry(name));
			zip.write(("new " + name).getBytes());
		}
		zip.close();
		Files.write(new File(site.getRoot(), "android.zip").toPath(), bytes.toByteArray());
		// MD5 of the zip bytes as 32 lowercase hex digits; unless an md5 is given, the file holds
		// it upper-cased with a newline, and the update still accepts it.
		String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes.toByteArray())));
		Files.write(new File(site.getRoot(), "android.md5").toPath(), (md5 != null ? md5 : hash.toUpperCase() + "\n").getBytes());
		return hash;
	}

	private void update()
	{
		// Runs synchronously so requests and files can be checked right after.
		new MoreGamesCacheUpdater("mgCache", false, base + "android.zip", cache).run();
	}

	private void seedCache() throws Exception
	{
		cache.mkdirs();
		Files.write(new File(cache, "index.html").toPath(), "old".getBytes());
		Files.write(new File(cache, "old.gif").toPath(), "old".getBytes());
		// A stored md5 that differs from the published hash, so the first update downloads the
		// zip.
		Files.write(new File(cache, "md5").toPath(), "0123".getBytes());
	}

	private String read(String name) throws Exception
	{
		File file = new File(cache, name);
		// null for an absent file, so tests can check removal.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}

	@Test
	public void cacheUpdateDownloadsOnlyANewHashAndUnpacksInsideTheCache() throws Exception
	{
		seedCache();
		String hash = publish(null);
		update();
		assertEquals(Arrays.asList("GET /android.md5 200", "GET /android.zip 200"), LocalServer.requests);
		assertEquals("new index.html", read("index.html"));
		assertEquals("new img/logo.gif", read("img/logo.gif"));
		// old.gif is gone, so the old cache contents are replaced, not merged.
		assertNull(read("old.gif"));
		assertFalse(new File(cache.getParentFile(), "outside.html").exists());
		assertEquals(hash, read("md5").toLowerCase().trim());

		// Same hash as stored, so only the md5 is fetched: three requests in all.
		update();
		assertEquals(3, LocalServer.requests.size());
		assertEquals("GET /android.md5 200", LocalServer.requests.get(2));
	}

	@Test
	public void cacheStaysOnWrongMd5OrFailedDownload() throws Exception
	{
		seedCache();
		// An md5 that does not match the zip: the zip is downloaded but not unpacked. Then a
		// missing zip gives 404, and a missing md5 stops before the zip is asked for; the cache
		// stays as seeded in all three cases.
		publish("ffffffffffffffffffffffffffffffff");
		update();
		new File(site.getRoot(), "android.zip").delete();
		update();
		new File(site.getRoot(), "android.md5").delete();
		update();
		assertEquals(Arrays.asList("GET /android.md5 200", "GET /android.zip 200", "GET /android.md5 200", "GET /android.zip 404",
				"GET /android.md5 404"), LocalServer.requests);
		assertEquals("old", read("index.html"));
		assertEquals("old", read("old.gif"));
		assertEquals("0123", read("md5"));
	}

	private static MoreGamesActivity screen(int width, int height)
	{
		// The extras make the activity load the URL directly and give it the view size the play
		// button is sized from.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreGamesActivity.class)
				.putExtra(MoreGamesBackendRichMoreGames.INTENT_EXTRA_WEBVIEW_URL, "http://127.0.0.1/")
				.putExtra(MoreGamesBackendRichMoreGames.INTENT_EXTRA_LOAD_WITH_URL, true)
				.putExtra(MoreGamesBackendRichMoreGames.INTENT_EXTRA_VIEW_WIDTH, width)
				.putExtra(MoreGamesBackendRichMoreGames.INTENT_EXTRA_VIEW_HEIGHT, height);
		return Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
	}

	@Test
	public void playButtonSizedFromViewSizeAndGamepadKeysClose()
	{
		// 800 by 480: the button takes the full height 480, its width scales by the art's aspect
		// ratio, and it is aligned right.
		MoreGamesActivity landscape = screen(800, 480);
		Drawable art = landscape.findViewById(R.id.playButton).getBackground();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) landscape.findViewById(R.id.playButton).getLayoutParams();
		assertEquals(Math.round(art.getIntrinsicWidth() * 480f / art.getIntrinsicHeight()), params.width);
		assertEquals(480, params.height);
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));

		// 320 by 470: the button takes the full width 320, its height scales by the art's aspect
		// ratio, and it has no right alignment.
		MoreGamesActivity portrait = screen(320, 470);
		params = (RelativeLayout.LayoutParams) portrait.findViewById(R.id.playButton).getLayoutParams();
		assertEquals(320, params.width);
		assertEquals(Math.round(art.getIntrinsicHeight() * 320f / art.getIntrinsicWidth()), params.height);
		assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));

		// A direction key leaves the screen open; gamepad button A finishes it.
		portrait.findViewById(R.id.playButton).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertFalse(portrait.isFinishing());
		portrait.findViewById(R.id.playButton).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		assertTrue(portrait.isFinishing());
	}

	@Test
	public void fileLinksStayInsideOtherLinksOpenOutsideWithMarketFallback()
	{
		MoreGamesActivity screen = screen(320, 470);
		WebView web = screen.findViewById(R.id.webView);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// file URLs load inside the WebView and start nothing; http links open outside with
		// ACTION_VIEW.
		assertFalse(client.shouldOverrideUrlLoading(web, "file:///cache/moregames/game.html"));
		assertNull(shadowOf(screen).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/game"));
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://127.0.0.1/game", started.getDataString());

		// With activity checks on and only a browser resolving the http form, a market link opens
		// as that http URL; a tel link is left to the WebView.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		Intent fallback = new Intent(Intent.ACTION_VIEW, Uri.parse("http://details?id=game"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(fallback, browser);
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=game"));
		assertEquals("http://details?id=game", shadowOf(screen).getNextStartedActivity().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(web, "tel:123"));
	}
}
