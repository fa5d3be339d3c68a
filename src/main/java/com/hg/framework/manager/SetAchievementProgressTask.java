package com.hg.framework.manager;

class SetAchievementProgressTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String key;
	private final int progress;
	private final boolean stepSuccess;

	SetAchievementProgressTask(SocialGamingBackend backend, String key, int progress, boolean stepSuccess)
	{
		this.backend = backend;
		this.key = key;
		this.progress = progress;
		this.stepSuccess = stepSuccess;
	}

	@Override
	public void run()
	{
		// progress is a percentage
		backend.setAchievementProgress(key, progress, 100, stepSuccess);
	}
}
