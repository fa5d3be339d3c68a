// Stand-in for the Play Games players API (the Play services SDK is not available here).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players
{
	public String getCurrentPlayerId(GoogleApiClient client)
	{
		return client.getPlayer().getPlayerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client)
	{
		return client.getPlayer();
	}
}
