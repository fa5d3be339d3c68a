package com.hg.framework.dialog;

import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingBackend;

import java.util.HashMap;

/**
 * A billing backend for tests and host scripts: every purchase it is asked for succeeds at once.
 */
public class PaidBillingBackend implements BillingBackend
{
	private final String id;

	public PaidBillingBackend(String id, HashMap<String, String> parameters)
	{
		this.id = id;
	}

	@Override
	public void requestPurchase(String itemId)
	{
		BillingManager.fireOnRequestPurchaseSuccess(id, itemId, 1);
	}

	@Override
	public boolean isConsumeableItem(String itemId)
	{
		return false;
	}

	@Override public void init() {}
	@Override public void dispose() {}
	@Override public void isBillingSupported() {}
	@Override public void requestItemInformation() {}
	@Override public void requestRestoreTransactions() {}
	@Override public void consumePurchase(String itemId) {}
}
