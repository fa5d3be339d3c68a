/*
 * Runnable that holds a quest identifier and a milestone identifier, fixed at construction.
 */
package com.hg.framework.manager;

class ClaimQuestTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String questIdentifier;
	private final String milestoneIdentifier;

	ClaimQuestTask(SocialGamingBackend backend, String questIdentifier, String milestoneIdentifier)
	{
		this.backend = backend;
		this.questIdentifier = questIdentifier;
		this.milestoneIdentifier = milestoneIdentifier;
	}

	@Override
	public void run()
	{
		// Both are handed to claimQuest in the same order, quest first.
		backend.claimQuest(questIdentifier, milestoneIdentifier);
	}
}
