/*
 * Robolectric tests that start the game activity through a GameHost and drive it with text
 * commands for activity steps, keys, broadcasts and results. Plugin listeners registered with
 * PluginRegistry append to the seen list, so the tests check what reached them and in what order;
 * several also check the text exec returns.
 */
package com.hg.android.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.hg.framework.IActivityLifecycleListener;
import com.hg.framework.IActivityResultListener;
import com.hg.framework.IInputListener;
import com.hg.framework.PluginRegistry;

import gamehost.GameHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest
{
	private final GameHost host = new GameHost();
	/**
	 * Shared log of listener calls: lifecycle step names, and "down" or "up" plus the key code
	 * from the input listener.
	 */
	private final List<String> seen = new ArrayList<String>();
	private Application game;

	private final IActivityLifecycleListener lifecycle = new IActivityLifecycleListener()
	{
		public void onCreate() { seen.add("create"); }
		public void onStart() { seen.add("start"); }
		public void onRestart() { seen.add("restart"); }
		public void onResume() { seen.add("resume"); }
		public void onPause() { seen.add("pause"); }
		public void onStop() { seen.add("stop"); }
		public void onDestroy() { seen.add("destroy"); }
	};
	private final IInputListener input = new IInputListener()
	{
		public void onGenerericMotionEvent(MotionEvent event) { seen.add("motion"); }
		public void onKeyDown(int keyCode, KeyEvent event) { seen.add("down " + keyCode); }
		public void onKeyUp(int keyCode, KeyEvent event) { seen.add("up " + keyCode); }
	};

	/**
	 * Builds a result listener that logs its name with the request and result codes, so two
	 * listeners with the same name are told apart by code.
	 */
	private IActivityResultListener resultListener(final String name)
	{
		return new IActivityResultListener()
		{
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				seen.add(name + " " + requestCode + " " + resultCode);
			}
		};
	}

	@Before
	public void start()
	{
		// Registering before host.start() lets the create, start and resume steps of startup land
		// in seen.
		PluginRegistry.registerActivityLifecycleListener(lifecycle);
		PluginRegistry.registerInputListener(input);
		game = host.start();
	}

	/**
	 * Unregisters both listeners so this test's instances do not stay registered into later tests.
	 */
	@After
	public void stop()
	{
		PluginRegistry.unregisterActivityLifecycleListener(lifecycle);
		PluginRegistry.unregisterInputListener(input);
	}

	@Test
	public void startAndLifecycleReachThePlugins()
	{
		assertEquals(Arrays.asList("create", "start", "resume"), seen);
		assertTrue(game.getLayout().getChildAt(0) == game.getGLView());
		// After restart Android calls onStart again, which is why the expected list has start
		// right after restart.
		for (String step : new String[] { "pause", "resume", "stop", "restart", "destroy" })
			host.exec("activity " + step);
		assertEquals(Arrays.asList("create", "start", "resume", "pause", "resume", "stop", "restart", "start", "destroy"), seen);
	}

	@Test
	public void dataZipIsUnpackedIntoTheAppsDataFolder() throws Exception
	{
		// Startup is expected to have unpacked the bundled data into dataDir, where this file must
		// hold exactly this line.
		File unpacked = new File(game.getApplicationInfo().dataDir, "placeholder/readme.txt");
		assertEquals("Placeholder for the game's data.\n", new String(Files.readAllBytes(unpacked.toPath()), "UTF-8"));
	}

	@Test
	public void glViewWaitsForFocusResumeAndDaydream()
	{
		assertFalse(game.getGLView().isPaused());
		// The GL view runs only while resumed, focused and not daydreaming: lost focus keeps it
		// paused through resume, a daydream keeps it paused through refocus, and only the
		// daydream's end lets it run.
		assertTrue(host.exec("activity pause").contains("gl view paused"));
		host.exec("activity unfocus");
		assertTrue(host.exec("activity resume").contains("gl view paused"));
		host.exec("broadcast android.intent.action.DREAMING_STARTED");
		assertTrue(host.exec("activity focus").contains("gl view paused"));
		assertTrue(host.exec("broadcast android.intent.action.DREAMING_STOPPED").contains("gl view running"));
		// The second pause has no activity pause command behind it, so one of the daydream or
		// focus steps after the resume reaches the lifecycle listeners as a pause.
		assertEquals(Arrays.asList("create", "start", "resume", "pause", "resume", "pause"), seen);
	}

	@Test
	public void keysReachInputListenersAndBackIsSwallowed()
	{
		host.exec("key down 4");
		host.exec("key up 4");
		host.exec("key down 96");
		// Only the first six entries are compared, so later entries in seen do not fail the check.
		assertEquals(Arrays.asList("create", "start", "resume", "down 4", "up 4", "down 96"), seen.subList(0, 6));
		// KEYCODE_BACK is consumed: onKeyDown returns true and the activity does not start
		// finishing.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(game.isFinishing());
	}

	@Test
	public void resultsReachOnlyTheListenerOfTheirCode()
	{
		// Each registration returns the request code that routes results to that listener.
		int first = PluginRegistry.registerActivityResultListener(resultListener("a"));
		int second = PluginRegistry.registerActivityResultListener(resultListener("b"));
		int third = PluginRegistry.registerActivityResultListener(resultListener("a"));
		assertTrue(first != second && second != third && first != third);
		// Drops the startup lifecycle entries so only result deliveries are compared.
		seen.clear();
		host.exec("result " + second + " -1");
		host.exec("result " + third + " 0");
		PluginRegistry.unregisterActivityResultListener(first);
		// After unregistering, a result with the first code reaches no listener, and the third
		// listener, also named a, gets nothing from it.
		host.exec("result " + first + " -1");
		assertEquals(Arrays.asList("b " + second + " -1", "a " + third + " 0"), seen);
	}

	@Test
	public void newIntentBecomesTheApplicationIntent()
	{
		Intent intent = new Intent("com.hg.example.OPEN");
		host.game.newIntent(intent);
		// Identity comparison: the exact Intent object must be kept.
		assertTrue(game.getApplicationIntent() == intent);
	}

	@Test
	public void installReferrerIsForwardedToDeclaringReceivers()
	{
		String printed = host.exec("broadcast com.android.vending.INSTALL_REFERRER referrer=utm_source=test");
		// The printed line shows the broadcast action and its extras map, so the referrer extra
		// must arrive unchanged.
		assertTrue(printed, printed.contains("referrer com.android.vending.INSTALL_REFERRER {referrer=utm_source=test}"));
	}

	@Test
	public void rateMeWithoutUrlOpensTheStorePage()
	{
		host.exec("call com.hg.framework.FrameworkWrapper.openRateMe null");
		assertTrue(host.exec("started").contains("data=market://details?id=com.hg.farminvasion"));
	}

	@Test
	public void webViewDialogShowsThePageWithItsCloseButton()
	{
		// Arguments are title, URL and negative button label; the call's output and the dialog
		// dump are joined and checked together.
		String printed = host.exec("call com.hg.android.cocos2dx.hgutil.Utility.openWebViewForUrl Policy http://127.0.0.1:9/policy Close") + host.exec("dialog");
		assertTrue(printed, printed.contains("dialog title=Policy") && printed.contains("dialog negative=Close"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The URL is read from the dialog's own WebView, found by walking its decor view.
		assertEquals("http://127.0.0.1:9/policy", shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl());
		host.exec("dialog negative");
		assertFalse(dialog.isShowing());
	}

	/**
	 * Depth-first search returning the first WebView in the tree, or null; the loop condition
	 * stops at views that are not ViewGroups.
	 */
	private static WebView findWebView(View view)
	{
		if (view instanceof WebView)
			return (WebView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
