/*
 * Runnable that requests a leaderboard's scores from its social gaming backend.
 */
package com.hg.framework.manager;

class RequestScoresTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String key;
	private final int timeSpan;
	private final int playerCollection;
	private final boolean includePlayerInList;

	RequestScoresTask(SocialGamingBackend backend, String key, int timeSpan, int playerCollection, boolean includePlayerInList)
	{
		this.backend = backend;
		this.key = key;
		this.timeSpan = timeSpan;
		this.playerCollection = playerCollection;
		this.includePlayerInList = includePlayerInList;
	}

	@Override
	public void run()
	{
		// Context comes from playerCollection and Timescope from timeSpan, the reverse of the
		// constructor order; out-of-range values fall back, e.g. playerCollection 1 gives FRIENDS,
		// 7 gives GLOBAL, timeSpan 9 gives COMPLETE.
		backend.requestScores(key, SocialGamingScore.toContext(playerCollection), SocialGamingScore.toTimescope(timeSpan), includePlayerInList);
	}
}
