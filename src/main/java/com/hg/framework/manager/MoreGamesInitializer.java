/*
 * Runnable that calls init on its more-games backend, or does nothing if that backend is null.
 */
package com.hg.framework.manager;

class MoreGamesInitializer implements Runnable
{
	private final MoreGamesBackend backend;

	MoreGamesInitializer(MoreGamesBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		if (backend != null)
			backend.init();
	}
}
