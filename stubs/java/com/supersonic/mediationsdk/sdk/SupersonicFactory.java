// Stand-in for the Supersonic SDK's factory: one publisher for the process.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory
{
	private static Supersonic sInstance;

	public static Supersonic getInstance()
	{
		if (sInstance == null)
			sInstance = new Supersonic();
		return sInstance;
	}
}
