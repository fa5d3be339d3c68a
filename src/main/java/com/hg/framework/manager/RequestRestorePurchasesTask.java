/*
 * Runnable that asks its billing backend to restore earlier transactions through
 * requestRestoreTransactions.
 */
package com.hg.framework.manager;

import com.hg.framework.manager.billing.BillingBackend;

class RequestRestorePurchasesTask implements Runnable
{
	private final BillingBackend backend;

	RequestRestorePurchasesTask(BillingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.requestRestoreTransactions();
	}
}
