// Stand-in for the Fyber SDK's request errors: a request that could not be made.
package com.fyber.requesters;

public enum RequestError
{
	SDK_NOT_STARTED("The SDK was not started"),
	UNKNOWN_APP_ID("The application id is unknown to the service");

	private final String mDescription;

	private RequestError(String description)
	{
		mDescription = description;
	}

	public String getDescription()
	{
		return mDescription;
	}
}
