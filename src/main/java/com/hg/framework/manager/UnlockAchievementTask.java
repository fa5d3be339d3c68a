package com.hg.framework.manager;

class UnlockAchievementTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String key;
	private final boolean stepSuccess;

	UnlockAchievementTask(SocialGamingBackend backend, String key, boolean stepSuccess)
	{
		this.backend = backend;
		this.key = key;
		this.stepSuccess = stepSuccess;
	}

	@Override
	public void run()
	{
		backend.unlockAchievement(key, stepSuccess);
	}
}
