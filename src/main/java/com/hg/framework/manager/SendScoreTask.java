/*
 * Runnable that submits a long score value for the given leaderboard key through sendScore on its
 * social gaming backend.
 */
package com.hg.framework.manager;

class SendScoreTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String key;
	private final long value;

	SendScoreTask(SocialGamingBackend backend, String key, long value)
	{
		this.backend = backend;
		this.key = key;
		this.value = value;
	}

	@Override
	public void run()
	{
		backend.sendScore(key, value);
	}
}
