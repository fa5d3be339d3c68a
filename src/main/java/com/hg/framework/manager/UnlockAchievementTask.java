/*
 * Runnable that unlocks the achievement with the given key through its social gaming backend,
 * forwarding forceUnlock as given.
 */
package com.hg.framework.manager;

class UnlockAchievementTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String key;
	private final boolean forceUnlock;

	UnlockAchievementTask(SocialGamingBackend backend, String key, boolean forceUnlock)
	{
		this.backend = backend;
		this.key = key;
		this.forceUnlock = forceUnlock;
	}

	@Override
	public void run()
	{
		backend.unlockAchievement(key, forceUnlock);
	}
}
