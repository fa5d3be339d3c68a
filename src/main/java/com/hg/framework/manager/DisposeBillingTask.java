/*
 * Runnable that disposes the given billing backend; unlike InitBillingTask, it has no null check.
 */
package com.hg.framework.manager;

import com.hg.framework.manager.billing.BillingBackend;

class DisposeBillingTask implements Runnable
{
	private final BillingBackend backend;

	DisposeBillingTask(BillingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.dispose();
	}
}
