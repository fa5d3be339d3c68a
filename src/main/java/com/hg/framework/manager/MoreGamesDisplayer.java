/*
 * Runnable that calls displayMoreGames on its more-games backend when run.
 */
package com.hg.framework.manager;

class MoreGamesDisplayer implements Runnable
{
	private final MoreGamesBackend backend;

	MoreGamesDisplayer(MoreGamesBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.displayMoreGames();
	}
}
