/*
 * Runnable that shows a leaderboard, mapping playerCollection to a Context and timeSpan to a
 * Timescope with fallbacks; e.g. playerCollection 2 gives USER_ONLY, while 5 or more gives GLOBAL.
 */
package com.hg.framework.manager;

class ShowLeaderboardTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String key;
	private final int timeSpan;
	private final int playerCollection;

	ShowLeaderboardTask(SocialGamingBackend backend, String key, int timeSpan, int playerCollection)
	{
		this.backend = backend;
		this.key = key;
		this.timeSpan = timeSpan;
		this.playerCollection = playerCollection;
	}

	@Override
	public void run()
	{
		backend.showLeaderboard(key, SocialGamingScore.toContext(playerCollection), SocialGamingScore.toTimescope(timeSpan));
	}
}
