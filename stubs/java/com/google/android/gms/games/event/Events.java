// Stand-in for the Play Games events API (the Play services SDK is not available here): an
// increment counts towards the quests that wait for the event.
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class Events
{
	public void increment(GoogleApiClient client, String eventId, int incrementAmount)
	{
		Games.Quests.onEvent(eventId, incrementAmount);
	}
}
