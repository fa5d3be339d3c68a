package com.hg.framework;

/**
 * An offer wall and the currency its user earns there, created by VirtualCurrencyManager by class
 * name through a public (String, HashMap) constructor.
 */
public interface VirtualCurrencyBackend
{
	public void init();

	public void dispose();

	public void requestCurrencyUpdate();

	public void requestOffers();
}
