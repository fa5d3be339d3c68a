/*
 * Runnable that starts a purchase of the item id captured at construction through its billing
 * backend.
 */
package com.hg.framework.manager;

import com.hg.framework.manager.billing.BillingBackend;

class RequestPurchaseTask implements Runnable
{
	private final BillingBackend backend;
	private final String itemId;

	RequestPurchaseTask(BillingBackend backend, String itemId)
	{
		this.backend = backend;
		this.itemId = itemId;
	}

	@Override
	public void run()
	{
		backend.requestPurchase(itemId);
	}
}
