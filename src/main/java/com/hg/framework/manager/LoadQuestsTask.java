/*
 * Runnable that asks its social gaming backend to load quests when run.
 */
package com.hg.framework.manager;

class LoadQuestsTask implements Runnable
{
	private final SocialGamingBackend backend;

	LoadQuestsTask(SocialGamingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.loadQuests();
	}
}
