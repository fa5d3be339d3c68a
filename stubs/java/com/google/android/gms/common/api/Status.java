// Stand-in for Play services' status (the Play services SDK is not available here).
package com.google.android.gms.common.api;

public class Status
{
	private final int mStatusCode;

	public Status(int statusCode)
	{
		mStatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}
}
