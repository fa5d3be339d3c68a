/*
 * Runnable that sets an achievement's progress as steps out of a fixed total of 100, so progress
 * 40 is sent as 40 of 100 steps; forceSend goes through as given.
 */
package com.hg.framework.manager;

class SetAchievementProgressTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String key;
	private final int progress;
	private final boolean forceSend;

	SetAchievementProgressTask(SocialGamingBackend backend, String key, int progress, boolean forceSend)
	{
		this.backend = backend;
		this.key = key;
		this.progress = progress;
		this.forceSend = forceSend;
	}

	@Override
	public void run()
	{
		// progress is a percentage
		backend.setAchievementProgress(key, progress, 100, forceSend);
	}
}
