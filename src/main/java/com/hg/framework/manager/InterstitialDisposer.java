/*
 * Runnable that calls dispose on the interstitial backend it was built with.
 */
package com.hg.framework.manager;

class InterstitialDisposer implements Runnable
{
	private final InterstitialBackend backend;

	InterstitialDisposer(InterstitialBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.dispose();
	}
}
