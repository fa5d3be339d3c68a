// Stand-in for a Play Games request list (the Play services SDK is not available here).
package com.google.android.gms.games.request;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class GameRequestBuffer extends AbstractDataBuffer<GameRequest>
{
	GameRequestBuffer(List<GameRequest> requests)
	{
		super(requests);
	}
}
