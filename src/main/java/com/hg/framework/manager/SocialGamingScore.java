package com.hg.framework.manager;

public class SocialGamingScore
{
	/**
	 * The native side sends the ordinal; an unknown value means GLOBAL.
	 */
	public static enum Context { GLOBAL, FRIENDS, USER_ONLY };

	/**
	 * The native side sends the ordinal; an unknown value means COMPLETE.
	 */
	public static enum Timescope { DAY, WEEK, MONTH, YEAR, COMPLETE };

	public String playerIdentifier;
	public String playerName;
	public long value;

	public SocialGamingScore(String playerIdentifier, String playerName, long value)
	{
		this.playerIdentifier = playerIdentifier;
		this.playerName = playerName;
		this.value = value;
	}

	static Context toContext(int value)
	{
		Context[] contexts = Context.values();
		return (value >= 0 && value < contexts.length) ? contexts[value] : Context.GLOBAL;
	}

	static Timescope toTimescope(int value)
	{
		Timescope[] scopes = Timescope.values();
		return (value >= 0 && value < scopes.length) ? scopes[value] : Timescope.COMPLETE;
	}
}
