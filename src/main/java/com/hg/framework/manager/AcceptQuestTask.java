/*
 * Runnable that passes the quest identifier given at construction to
 * SocialGamingBackend.acceptQuest when it runs.
 */
package com.hg.framework.manager;

class AcceptQuestTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String questIdentifier;

	AcceptQuestTask(SocialGamingBackend backend, String questIdentifier)
	{
		this.backend = backend;
		this.questIdentifier = questIdentifier;
	}

	@Override
	public void run()
	{
		backend.acceptQuest(questIdentifier);
	}
}
