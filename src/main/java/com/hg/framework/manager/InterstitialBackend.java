/*
 * Interstitial ad provider contract: init and dispose, a readiness check, request and show.
 */
package com.hg.framework.manager;

public interface InterstitialBackend
{
	public void init();
	public void dispose();
	public boolean isInterstitialReady();
	public void requestInterstitial();
	public void showInterstitial();
}
