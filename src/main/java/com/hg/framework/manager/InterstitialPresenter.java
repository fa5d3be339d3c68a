/*
 * Runnable that asks its interstitial backend to show an interstitial when run.
 */
package com.hg.framework.manager;

class InterstitialPresenter implements Runnable
{
	private final InterstitialBackend backend;

	InterstitialPresenter(InterstitialBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.showInterstitial();
	}
}
