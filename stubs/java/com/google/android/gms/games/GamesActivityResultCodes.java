// Stand-in for the result codes of the Play Games screens (the Play services SDK is not
// available here).
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
	/** The player signed out inside a Play Games screen. */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
	public static final int RESULT_SEND_REQUEST_FAILED = 10007;
}
