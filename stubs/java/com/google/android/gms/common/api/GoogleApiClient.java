// Stand-in for Play services' API client (the Play services SDK is not available here): connects
// as the one player of this device, seeded with account(...); without one, connecting fails.
package com.google.android.gms.common.api;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class GoogleApiClient
{
	private static Player sAccount;
	private boolean mConnected;

	/** Seeds the player who signs in on this device ("null" icon: none). */
	public static void account(String playerId, String name, String iconUrl)
	{
		sAccount = new Player(playerId, name, iconUrl == null ? null : Uri.parse(iconUrl));
	}

	public void connect()
	{
		mConnected = sAccount != null;
	}

	public void disconnect()
	{
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	/** The signed-in player, null while not connected. */
	public Player getPlayer()
	{
		return mConnected ? sAccount : null;
	}
}
