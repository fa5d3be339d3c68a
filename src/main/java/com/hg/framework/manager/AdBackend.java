/*
 * Contract an ad backend implements: lifecycle, requesting and showing ads, the remove-ad button
 * animation and size.
 */
package com.hg.framework.manager;

public interface AdBackend
{
	public void init();
	public void dispose();
	public void requestAd();
	public void setAdVisibility(boolean visible);
	public void startRemoveAdButtonAnimation();
	public void stopRemoveAdButtonAnimation(boolean hide);
	public int getAdWidth();
	public int getAdHeight();
}
