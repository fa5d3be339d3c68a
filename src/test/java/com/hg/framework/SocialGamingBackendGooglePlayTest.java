/*
 * Robolectric tests of the Google Play games backend through SocialGamingManager, run as host
 * commands against a scripted games API prepared with "call com.google.android.gms..." commands
 * for the account, achievements, leaderboard scores, quests and requests. Each test makes one
 * module with create(), which records its id, and reads only that module's native callbacks in a
 * short form, one "code [parameters]" a line with " n bytes" kept only when data comes. Screens
 * the backend opens are found with started() and answered by "result" host commands using the
 * request code parsed from the started activity. dispose() removes the module after each test.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.Requests;
import com.hg.framework.manager.SocialGamingManager;

import gamehost.GameHost;
import gamehost.LocalServer;
import gamehost.NativeSide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialGamingBackendGooglePlayTest
{
	private static final String SG = "call com.hg.framework.manager.SocialGamingManager.";
	private static final String GMS = "call com.google.android.gms.";
	private GameHost host;
	private String id;

	@Before
	public void start()
	{
		host = new GameHost();
		host.start();
		// The signed-in account: id pl and name Alice, which login reports as 3 [pl,Alice,] and 0
		// [pl].
		host.exec(GMS + "common.api.GoogleApiClient.account pl Alice null");
		// Callbacks of this manager carry 8, which callbacks() filters on.
		host.exec(SG + "configure 8");
	}

	@After
	public void dispose()
	{
		// Disposes whichever module the test made last, as id holds it.
		host.exec(SG + "dispose " + id);
	}

	/** Creates and initialises the module and signs in when asked. */
	private void create(String module, String parameters, boolean login)
	{
		id = module;
		host.exec(SG + "create " + id + " com.hg.framework.SocialGamingBackendGooglePlay " + parameters);
		host.exec(SG + "init " + id);
		if (login)
			sg("login");
	}

	/** Runs a host command and answers this module's callbacks, one "method [parameters] n bytes" a line. */
	private String run(String line)
	{
		NativeSide.callbacks.clear();
		host.exec(line);
		return callbacks();
	}

	private String callbacks()
	{
		StringBuilder text = new StringBuilder();
		for (String line : NativeSide.callbacks)
			if (line.startsWith("native 8 ") && line.contains(" " + id + " ["))
				text.append(line.substring(9).replace(" " + id + " ", " ").replace(" 0 bytes", "")).append('\n');
		return text.toString();
	}

	/** A manager call on this module: "login", "sendScore key 10", ... */
	private String sg(String call)
	{
		// The module id becomes the first argument: "sendScore key 10" runs "sendScore <id> key
		// 10", and "login" runs "login <id>".
		return run(SG + (call.contains(" ") ? call.replaceFirst(" ", " " + id + " ") : call + " " + id));
	}

	private String started(String action)
	{
		String started = host.exec("started");
		// The trailing space keeps an action such as QUEST from matching QUESTS.
		assertTrue(started, started.contains("action=com.google.android.gms.games." + action + " "));
		return started;
	}

	private int requestCode(String started)
	{
		Matcher matcher = Pattern.compile("requestCode=(\\d+)").matcher(started);
		assertTrue(matcher.find());
		return Integer.parseInt(matcher.group(1));
	}

	private void seedAchievements()
	{
		// crops has 10 steps, as requestAchievements later reports crops,5,10 after progress 50.
		host.exec(GMS + "games.achievement.Achievements.add g-win Winner 0");
		host.exec(GMS + "games.achievement.Achievements.add crops Harvester 10");
	}

	@Test
	public void loginReportsThePlayerAndLogoutReportsLoggedOut()
	{
		id = "login";
		host.exec(SG + "create login com.hg.framework.SocialGamingBackendGooglePlay {}");
		// Before init, login answers 1 []; after init it reports the player and then 0 [pl].
		assertEquals("1 []\n", sg("login"));
		host.exec(SG + "init login");
		assertEquals("3 [pl,Alice,]\n0 [pl]\n", sg("login"));
		// Stopping the activity reports nothing; restarting signs in again.
		assertEquals("", run("activity stop"));
		assertEquals("3 [pl,Alice,]\n0 [pl]\n", run("activity restart"));
		assertEquals("2 []\n", sg("logout"));
		// After logout, calls that need a player fail.
		assertEquals("11 []\n", sg("requestAchievements"));
	}

	@Test
	public void callsNeedingAPlayerFailWhenNobodyIsSignedIn()
	{
		create("nobody", "{}", false);
		// With nobody signed in each call answers its failure code and arguments; quests, requests
		// and the achievements screen answer nothing.
		assertEquals("11 []\n", sg("requestAchievements"));
		assertEquals("14 [crops]\n", sg("unlockAchievement crops false"));
		assertEquals("14 [crops]\n", sg("setAchievementProgress crops 50 false"));
		assertEquals("7 [board,10]\n", sg("sendScore board 10"));
		assertEquals("9 [board]\n", sg("requestScores board 4 0 true"));
		assertEquals("", sg("loadQuests") + sg("getRequests false") + sg("showAchievements"));
	}

	@Test
	public void achievementsReportProgressUnlocksAndTheirScreen()
	{
		seedAchievements();
		// The map property lets the game use "win" for g-win; callbacks report the game's name.
		create("ach", "googleplay.map.achievement.win=g-win", true);
		assertEquals("13 [crops]\n", sg("setAchievementProgress crops 50 false"));
		assertEquals("10 [win,0,1,0,crops,5,10,0]\n", sg("requestAchievements"));
		assertEquals("13 [win]\n12 [win]\n", sg("unlockAchievement win false"));
		assertEquals("13 [win]\n", sg("unlockAchievement win false"));
		assertEquals("13 [crops]\n", sg("setAchievementProgress crops 70 false"));
		assertEquals("13 [crops]\n12 [crops]\n", sg("setAchievementProgress crops 100 false"));
		assertEquals("13 [crops]\n", sg("setAchievementProgress crops 100 false"));
		assertEquals("10 [win,0,1,1,crops,10,10,1]\n", sg("requestAchievements"));
		sg("showAchievements");
		int code = requestCode(started("ACHIEVEMENTS"));
		assertEquals("5 []\n", run("result " + code + " 0"));
		sg("showAchievements");
		// RESULT_RECONNECT_REQUIRED signs out, so 2 [] comes before the closing 5 [].
		assertEquals("2 []\n5 []\n", run("result " + requestCode(started("ACHIEVEMENTS")) + " " + GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED));
	}

	@Test
	public void callsBeforeTheListLoadsRunAfterItAndLaterCallsUseTheCache()
	{
		seedAchievements();
		create("cache", "{}", true);
		NativeSide.callbacks.clear();
		SocialGamingManager.setAchievementProgress(id, "crops", 30, false);
		SocialGamingManager.requestAchievements(id);
		SocialGamingManager.unlockAchievement(id, "g-win", false);
		assertEquals("", callbacks());
		// Calls made before the list loads answer nothing until idle, then in call order with the
		// list last; progress 30 gives 3 of 10 steps.
		assertEquals("13 [crops]\n13 [g-win]\n12 [g-win]\n10 [g-win,0,1,1,crops,3,10,0]\n", run("idle"));
		seedAchievements();
		// The reseeded API is not asked again: the cached list answers.
		assertEquals("10 [g-win,0,1,1,crops,3,10,0]\n", sg("requestAchievements"));
		sg("logout");
		sg("login");
		// A new sign-in reloads the list, now showing the reseeded state.
		assertEquals("10 [g-win,0,1,0,crops,0,10,0]\n", sg("requestAchievements"));
	}

	@Test
	public void aFailedLoadIsTriedAgainByTheNextCall()
	{
		seedAchievements();
		create("offline", "{}", true);
		host.exec(GMS + "games.achievement.Achievements.unreachable true");
		// While unreachable, the calls answer nothing.
		assertEquals("", sg("unlockAchievement g-win false") + sg("requestAchievements"));
		host.exec(GMS + "games.achievement.Achievements.unreachable false");
		// The next request loads the list and also delivers the unlock made while unreachable.
		assertEquals("13 [g-win]\n12 [g-win]\n10 [g-win,0,1,1,crops,0,10,0]\n", sg("requestAchievements"));
	}

	@Test
	public void scoresAreSubmittedAndListedAroundThePlayer()
	{
		host.exec(GMS + "games.leaderboard.Leaderboards.score lb-s s2 Bob 500 0 true");
		host.exec(GMS + "games.leaderboard.Leaderboards.score lb-s s3 Carol 900 3 false");
		host.exec(GMS + "games.leaderboard.Leaderboards.score lb-s s4 Dan 50 10 true");
		create("scores", "googleplay.map.leaderboard.main=lb-s", true);
		assertEquals("6 [main,300]\n", sg("sendScore main 300"));
		assertEquals("3 [s2,Bob,]\n3 [pl,Alice,]\n8 [main,s2,500,pl,300]\n", sg("requestScores main 0 0 true"));
		// Different integer arguments add Dan to the listed scores.
		assertEquals("3 [s2,Bob,]\n3 [pl,Alice,]\n3 [s4,Dan,]\n8 [main,s2,500,pl,300,s4,50]\n", sg("requestScores main 4 1 true"));
		sg("showLeaderboard main 4 0");
		// A named board opens its leaderboard screen; an empty name opens the all-boards screen,
		// whose result 0 gives 5 [].
		assertTrue(started("LEADERBOARD").contains("extras={leaderboard=lb-s}"));
		sg("showLeaderboard \"\" 4 0");
		assertEquals("5 []\n", run("result " + requestCode(started("LEADERBOARDS")) + " 0"));
	}

	@Test
	public void thePlayerIsLeftOutOrAddedWithZeroAndIntsBecomeContextAndTimescope()
	{
		host.exec(GMS + "games.leaderboard.Leaderboards.score lb-r r2 Bob 500 3 false");
		host.exec(GMS + "games.leaderboard.Leaderboards.score lb-r r3 Carol 700 10 true");
		create("rules", "googleplay.map.leaderboard.main=lb-r", true);
		// A board with no scores lists only the player with 0.
		assertEquals("8 [empty,pl,0]\n", sg("requestScores empty 4 0 true"));
		sg("sendScore main 300");
		// false leaves the player out; with true the player is added after the listed scores, and
		// the integers choose which entries are listed.
		assertEquals("8 [main,r3,700,r2,500]\n", sg("requestScores main 4 0 false").replaceAll("(?m)^3 .*\n", ""));
		assertEquals("8 [main,pl,300]\n", sg("requestScores main 1 2 true").replaceAll("(?m)^3 .*\n", ""));
		assertEquals("8 [main,r3,700,pl,300]\n", sg("requestScores main 2 1 true").replaceAll("(?m)^3 .*\n", ""));
		assertEquals("8 [main,r3,700,r2,500,pl,300]\n", sg("requestScores main 9 9 true").replaceAll("(?m)^3 .*\n", ""));
	}

	@Test
	public void imagesArriveAsPngWithTheirSizeOrFailWithoutData() throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		File folder = Files.createTempDirectory("images").toFile();
		Files.write(new File(folder, "avatar.png").toPath(), png.toByteArray());
		String url = LocalServer.serve(folder.getPath(), 0);
		create("images", "{}", true);
		// A 3 by 2 PNG arrives with its size and some bytes; a missing file gives -1,-1 and no
		// data.
		assertTrue(sg("requestImage pl 0 " + url + "avatar.png").matches("4 \\[pl,0,3,2\\] [1-9]\\d* bytes\n"));
		assertEquals("4 [q,1,-1,-1]\n", sg("requestImage q 1 " + url + "missing.png"));
	}

	@Test
	public void questsLoadAcceptCompleteAndClaim()
	{
		host.exec(GMS + "games.quest.Quests.add qa Harvest \"Harvest 10\" null null ma e-qa 10");
		create("quests", "{}", true);
		String loaded = sg("loadQuests");
		assertTrue(loaded, loaded.matches("(?s).*32 \\[qa,Harvest,Harvest 10,,\\d+,-1,,,0,0,2\\] 14 bytes\n.*33 \\[\\]\n"));
		assertEquals("28 [qa]\n", sg("acceptQuest qa"));
		assertEquals("29 [qa]\n", sg("acceptQuest qa"));
		// Claiming before completion answers 31.
		assertEquals("31 [qa,ma]\n", sg("claimQuest qa ma"));
		assertEquals("", sg("sendQuestEvent e-qa 4"));
		// Event counts add up: 4 plus 6 reaches the quest's 10 and reports the milestone with 35.
		assertEquals("35 [qa,ma]\n", sg("sendQuestEvent e-qa 6"));
		// a quest the game was opened with comes with the sign-in
		host.game.get().getIntent().putExtra(Quests.EXTRA_QUEST, "qa");
		assertTrue(sg("login").endsWith("0 [pl]\n35 [qa,ma]\n"));
		sg("showQuests \"\"");
		// The quests screen's result naming qa reports it again before closing with 5 [].
		assertEquals("35 [qa,ma]\n5 []\n", run("result " + requestCode(started("QUESTS")) + " -1 quest=qa"));
		// A completed quest is claimed once with 30; a second claim answers 31.
		assertEquals("30 [ma]\n", sg("claimQuest qa ma"));
		assertEquals("31 [qa,ma]\n", sg("claimQuest qa ma"));
		sg("showQuests qa");
		assertEquals("5 []\n", run("result " + requestCode(started("QUEST")) + " 0"));
	}

	@Test
	public void requestsAreListedAnsweredSentAndPickedAndTheirArrivalIsReported()
	{
		host.exec(GMS + "games.request.Requests.add ra rs Sam 1 apple pl");
		host.exec(GMS + "games.request.Requests.add rb rt Tom 2 wood pl,p9");
		create("requests", "{}", true);
		String received = sg("getRequests false");
		// Each request reports its sender, then 15 with its data (apple is 5 bytes, wood 4), then
		// 16 per recipient; 23 closes the list.
		assertTrue(received, received.startsWith("3 [rs,Sam,]\n3 [rt,Tom,]\n15 [ra,rs,0] 5 bytes\n16 [ra,pl,0,0]\n15 [rb,rt,1] 4 bytes\n"));
		assertTrue(received, received.contains("16 [rb,p9,0,0]\n") && received.endsWith("23 [0,ra,rb]\n"));
		// requests the game was opened with come with the sign-in
		host.game.get().getIntent().putExtra(Requests.EXTRA_REQUESTS, "ra,rb");
		String signIn = sg("login");
		assertTrue(signIn, signIn.contains("27 [1,ra,rb]\n"));
		assertEquals("19 [ra]\n", sg("acceptRequest ra"));
		// A second accept or dismiss of the same request answers a different code.
		assertEquals("20 [ra]\n", sg("acceptRequest ra"));
		assertEquals("21 [rb]\n", sg("dismissRequest rb"));
		assertEquals("22 [rb]\n", sg("dismissRequest rb"));
		assertEquals("23 [1]\n", sg("getRequests true"));
		sg("sendRequest 0 seeds icon \"Some seeds\"");
		String started = started("SEND_REQUEST");
		assertTrue(started, started.contains("description=Some seeds") && started.contains("type=1"));
		// A send screen returning -1 answers 17; RESULT_SEND_REQUEST_FAILED answers 18 [0].
		assertEquals("17 []\n", run("result " + requestCode(started) + " -1"));
		sg("sendRequest 1 water icon Water");
		assertEquals("18 [0]\n", run("result " + requestCode(started("SEND_REQUEST")) + " " + GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED));
		// A request added while signed in is reported at once, closing with 25 [rc].
		assertEquals("3 [rs,Sam,]\n15 [rc,rs,0] 4 bytes\n16 [rc,pl,0,0]\n25 [rc]\n", run(GMS + "games.request.Requests.add rc rs Sam 1 pear pl"));
		sg("showRequests");
		// The inbox result naming rc reports that request and 27 [0,rc] before closing with 5 [].
		assertEquals("3 [rs,Sam,]\n15 [rc,rs,0] 4 bytes\n16 [rc,pl,0,0]\n27 [0,rc]\n5 []\n",
				run("result " + requestCode(started("REQUEST_INBOX")) + " -1 requests=rc"));
		// Removing a request reports 26 with its id.
		assertEquals("26 [rc]\n", run(GMS + "games.request.Requests.remove rc"));
	}
}
