/*
 * Runnable that calls showAchievements on its social gaming backend when run.
 */
package com.hg.framework.manager;

class ShowAchievementsTask implements Runnable
{
	private final SocialGamingBackend backend;

	ShowAchievementsTask(SocialGamingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.showAchievements();
	}
}
