/*
 * Runnable that passes the item id given at construction to BillingBackend.consumePurchase when it
 * runs; nothing is checked first.
 */
package com.hg.framework.manager;

import com.hg.framework.manager.billing.BillingBackend;

class ConsumePurchaseTask implements Runnable
{
	private final BillingBackend backend;
	private final String itemId;

	ConsumePurchaseTask(BillingBackend backend, String itemId)
	{
		this.backend = backend;
		this.itemId = itemId;
	}

	@Override
	public void run()
	{
		backend.consumePurchase(itemId);
	}
}
