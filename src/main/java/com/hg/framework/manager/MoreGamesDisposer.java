/*
 * Runnable that calls dispose on the more-games backend it was built with.
 */
package com.hg.framework.manager;

class MoreGamesDisposer implements Runnable
{
	private final MoreGamesBackend backend;

	MoreGamesDisposer(MoreGamesBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.dispose();
	}
}
