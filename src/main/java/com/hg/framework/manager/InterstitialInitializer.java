/*
 * Runnable that calls init on its interstitial backend, doing nothing when that backend is null.
 */
package com.hg.framework.manager;

class InterstitialInitializer implements Runnable
{
	private final InterstitialBackend backend;

	InterstitialInitializer(InterstitialBackend backend)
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
