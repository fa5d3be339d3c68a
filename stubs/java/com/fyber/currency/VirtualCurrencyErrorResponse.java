// Stand-in for the Fyber SDK's currency error: the service answered, but not with coins.
package com.fyber.currency;

public class VirtualCurrencyErrorResponse
{
	private final String mErrorMessage;

	public VirtualCurrencyErrorResponse(String errorMessage)
	{
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return mErrorMessage;
	}
}
