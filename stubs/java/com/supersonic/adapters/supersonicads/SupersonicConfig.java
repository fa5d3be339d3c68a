// Stand-in for the Supersonic SDK's offer wall settings: one shared object that the publisher
// stand-in reads.
package com.supersonic.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

public class SupersonicConfig
{
	private static final SupersonicConfig sConfig = new SupersonicConfig();

	private boolean mClientSideCallbacks;
	private Map<String, String> mOfferwallCustomParams = new HashMap<String, String>();

	public static SupersonicConfig getConfigObj()
	{
		return sConfig;
	}

	public void setClientSideCallbacks(boolean clientSideCallbacks)
	{
		mClientSideCallbacks = clientSideCallbacks;
	}

	public boolean getClientSideCallbacks()
	{
		return mClientSideCallbacks;
	}

	public void setOfferwallCustomParams(Map<String, String> params)
	{
		mOfferwallCustomParams = params;
	}

	public Map<String, String> getOfferwallCustomParams()
	{
		return mOfferwallCustomParams;
	}
}
