/*
 * Billing provider contract; isConsumeableItem is its only method that returns a value, and the
 * rest, isBillingSupported included, return void.
 */
package com.hg.framework.manager.billing;

public interface BillingBackend
{
	public void init();
	public void dispose();
	public void isBillingSupported();
	public void requestItemInformation();
	public void requestPurchase(String itemId);
	public void requestRestoreTransactions();
	public void consumePurchase(String itemId);
	public boolean isConsumeableItem(String itemId);
}
