// Stand-in for the Fyber SDK's currency request: answers on the main looper with the coins the
// service stand-in (com.fyber.Fyber) holds for the session's user, each coin reported once.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester
{
	private final VirtualCurrencyCallback mCallback;

	private VirtualCurrencyRequester(VirtualCurrencyCallback callback)
	{
		mCallback = callback;
	}

	public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback)
	{
		return new VirtualCurrencyRequester(callback);
	}

	public void request(Context context)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				RequestError error = Fyber.sessionError();
				if (error != null)
					mCallback.onRequestError(error);
				else if (!Fyber.sessionTokenValid())
					mCallback.onError(new VirtualCurrencyErrorResponse("The answer's signature does not match the security token"));
				else
					mCallback.onSuccess(new VirtualCurrencyResponse(Fyber.takeSessionCoins()));
			}
		});
	}
}
