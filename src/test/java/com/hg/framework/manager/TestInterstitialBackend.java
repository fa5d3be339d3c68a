package com.hg.framework.manager;

import java.util.HashMap;

/**
 * A small interstitial backend for tests and scripts. The network's answer to a request is the
 * property "status" (REQUESTED, AVAILABLE or FAILED) until setStatus changes it; "reward" is the
 * reward amount and "retry" the retry delay in seconds. loaded() is the network finishing a load.
 * Showing fires present, finished (when rewarded) and dismissed.
 */
public class TestInterstitialBackend extends AbstractInterstitialBackend
{
	private static final HashMap<String, TestInterstitialBackend> placements = new HashMap<String, TestInterstitialBackend>();

	private String status;
	private final int reward;

	public TestInterstitialBackend(String placement, HashMap<String, String> configuration)
	{
		super(placement, configuration);
		logTag = "TestInterstitialBackend";
		debugLogs = true;
		status = configuration.get("status");
		placements.put(placement, this);
		reward = configuration.containsKey("reward") ? Integer.parseInt(configuration.get("reward")) : 0;
		if (configuration.containsKey("retry"))
			retryDelaySeconds = Float.parseFloat(configuration.get("retry"));
	}

	public static void setStatus(String placement, String status)
	{
		placements.get(placement).status = status;
	}

	public static void loaded(String placement)
	{
		placements.get(placement).onAdAvailable();
	}

	@Override
	protected InterstitialManager.InterstitialRequestStatus requestStatus()
	{
		return InterstitialManager.InterstitialRequestStatus.valueOf("INTERSTITIAL_" + status);
	}

	@Override
	protected boolean displayAd()
	{
		InterstitialManager.fireOnPresentInterstitial(placement);
		InterstitialManager.fireOnRewardedInterstitialFinished(placement, reward);
		InterstitialManager.fireOnInterstitialDismissed(placement);
		return true;
	}

	@Override
	protected int getRewardAmount()
	{
		return reward;
	}

	@Override
	protected boolean canShow()
	{
		return true;
	}
}
