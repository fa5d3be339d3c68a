/*
 * Runnable that calls requestItemInformation on its billing backend; it passes no item ids.
 */
package com.hg.framework.manager;

import com.hg.framework.manager.billing.BillingBackend;

class RequestItemInformationTask implements Runnable
{
	private final BillingBackend backend;

	RequestItemInformationTask(BillingBackend backend)
	{
		this.backend = backend;
	}

	@Override
	public void run()
	{
		backend.requestItemInformation();
	}
}
