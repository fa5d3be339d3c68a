/*
 * Runnable that reports a quest event to its social gaming backend, which receives the progress
 * value as its increment parameter.
 */
package com.hg.framework.manager;

class SendQuestEventTask implements Runnable
{
	private final SocialGamingBackend backend;
	private final String eventIdentifier;
	private final int progress;

	SendQuestEventTask(SocialGamingBackend backend, String eventIdentifier, int progress)
	{
		this.backend = backend;
		this.eventIdentifier = eventIdentifier;
		this.progress = progress;
	}

	@Override
	public void run()
	{
		backend.sendQuestEvent(eventIdentifier, progress);
	}
}
