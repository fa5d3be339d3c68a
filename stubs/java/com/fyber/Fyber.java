// Stand-in for the Fyber SDK's start (Fyber.with(...).start()) and, in memory, for its service: the
// apps it knows with their security tokens, their offers, and the coins credited to their users.
// Scripts and tests seed the service with call (addApp, addOffer, credit); the requesters read it.
package com.fyber;

import android.app.Activity;

import com.fyber.requesters.RequestError;

import java.util.ArrayList;
import java.util.HashMap;

public class Fyber
{
	private static final HashMap<String, String> sTokens = new HashMap<String, String>();
	private static final HashMap<String, ArrayList<String>> sOffers = new HashMap<String, ArrayList<String>>();
	private static final HashMap<String, Double> sCoins = new HashMap<String, Double>();
	private static Fyber sSession;

	private final String mAppId;
	private String mToken;
	private String mUserId;

	private Fyber(String appId)
	{
		mAppId = appId;
	}

	public static Fyber with(String appId, Activity activity)
	{
		return new Fyber(appId);
	}

	public Fyber withSecurityToken(String token)
	{
		mToken = token;
		return this;
	}

	public Fyber withUserId(String userId)
	{
		mUserId = userId;
		return this;
	}

	public void start()
	{
		sSession = this;
	}

	/** The service learns an app and its security token (again: the token changes). */
	public static void addApp(String appId, String token)
	{
		sTokens.put(appId, token);
		if (!sOffers.containsKey(appId))
			sOffers.put(appId, new ArrayList<String>());
	}

	public static void addOffer(String appId, String offer)
	{
		sOffers.get(appId).add(offer);
	}

	/** The user of the started session earns coins, reported once by the next currency request. */
	public static void credit(double coins)
	{
		String key = sSession.mAppId + "/" + sSession.mUserId;
		sCoins.put(key, (sCoins.containsKey(key) ? sCoins.get(key) : 0) + coins);
	}

	/** Why a request cannot be served (no session, app unknown to the service), or null. */
	public static RequestError sessionError()
	{
		if (sSession == null)
			return RequestError.SDK_NOT_STARTED;
		return sTokens.containsKey(sSession.mAppId) ? null : RequestError.UNKNOWN_APP_ID;
	}

	public static ArrayList<String> sessionOffers()
	{
		return sOffers.get(sSession.mAppId);
	}

	/** The service signs its answers with the app's token; the SDK checks them with the session's. */
	public static boolean sessionTokenValid()
	{
		return sTokens.get(sSession.mAppId).equals(sSession.mToken);
	}

	/** The coins not yet reported to the session's user; they count as reported from now on. */
	public static double takeSessionCoins()
	{
		Double coins = sCoins.remove(sSession.mAppId + "/" + sSession.mUserId);
		return coins == null ? 0 : coins;
	}
}
