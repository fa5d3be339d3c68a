/*
 * Runnable that calls requestAchievements on its social gaming backend when run.
 */
package com.hg.framework.manager;

class RequestAchievementsTask implements Runnable
{
	private final SocialGamingBackend backend;

	RequestAchievementsTask(SocialGamingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.requestAchievements();
	}
}
