/*
 * Runnable that calls showQuests on its social gaming backend with the quest identifier captured
 * at construction.
 */
package com.hg.framework.manager;

class ShowQuestsTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String questIdentifier;

	ShowQuestsTask(SocialGamingBackend backend, String questIdentifier)
	{
		this.backend = backend;
		this.questIdentifier = questIdentifier;
	}

	@Override
	public void run()
	{
		backend.showQuests(questIdentifier);
	}
}
