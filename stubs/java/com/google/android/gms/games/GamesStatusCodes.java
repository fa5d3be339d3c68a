// Stand-in for the Play Games status codes (the Play services SDK is not available here).
package com.google.android.gms.games;

public final class GamesStatusCodes
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;
	public static final int STATUS_QUEST_NO_LONGER_AVAILABLE = 8000;
	public static final int STATUS_MILESTONE_CLAIM_FAILED = 8001;
}
