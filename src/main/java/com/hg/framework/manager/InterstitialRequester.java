/*
 * Runnable that asks its interstitial backend to request an interstitial when run.
 */
package com.hg.framework.manager;

class InterstitialRequester implements Runnable
{
	private final InterstitialBackend backend;

	InterstitialRequester(InterstitialBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.requestInterstitial();
	}
}
