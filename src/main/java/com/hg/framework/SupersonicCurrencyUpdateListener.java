package com.hg.framework;

/**
 * Receives the credits that SupersonicManager's server-side check finds for an application's user.
 */
public interface SupersonicCurrencyUpdateListener
{
	public void onReceivedCurrency(int amount);

	public String getApplicationName();

	public String getUserIdentifier();
}
