/*
 * Runnable that calls isBillingSupported on its billing backend; that call returns void, so the
 * task yields no result itself.
 */
package com.hg.framework.manager;

import com.hg.framework.manager.billing.BillingBackend;

class RequestInAppPurchaseSupportedTask implements Runnable
{
	private final BillingBackend backend;

	RequestInAppPurchaseSupportedTask(BillingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.isBillingSupported();
	}
}
