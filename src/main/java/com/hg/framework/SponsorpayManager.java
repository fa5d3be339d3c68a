package com.hg.framework;

import com.fyber.Fyber;

/**
 * Starts the Fyber SDK's session that the Sponsorpay modules' requests run in.
 */
public class SponsorpayManager
{
	public static void create(String applicationIdentifier, String securityToken, String userIdentifier)
	{
		Fyber.with(applicationIdentifier, FrameworkWrapper.getActivity()).withSecurityToken(securityToken).withUserId(userIdentifier).start();
	}

	/**
	 * The SDK keeps its session until the process ends, so nothing is released here.
	 */
	public static void dispose()
	{
	}
}
