/*
 * Runnable that initialises the billing backend; it skips a null backend, which DisposeBillingTask
 * does not.
 */
package com.hg.framework.manager;

import com.hg.framework.manager.billing.BillingBackend;

class InitBillingTask implements Runnable
{
	private final BillingBackend backend;

	InitBillingTask(BillingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		if (backend != null)
			backend.init();
	}
}
