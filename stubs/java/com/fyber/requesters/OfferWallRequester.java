// Stand-in for the Fyber SDK's offer wall request: answers on the main looper with the wall's
// intent when the app has offers in the service stand-in (com.fyber.Fyber).
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public class OfferWallRequester
{
	private final RequestCallback mCallback;

	private OfferWallRequester(RequestCallback callback)
	{
		mCallback = callback;
	}

	public static OfferWallRequester create(RequestCallback callback)
	{
		return new OfferWallRequester(callback);
	}

	public void request(final Context context)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				RequestError error = Fyber.sessionError();
				if (error != null)
					mCallback.onRequestError(error);
				else if (Fyber.sessionOffers().isEmpty())
					mCallback.onAdNotAvailable(AdFormat.OFFER_WALL);
				else
					mCallback.onAdAvailable(new Intent().setClassName(context, "com.fyber.ads.ofw.OfferWallActivity")
							.putExtra("offers", TextUtils.join(",", Fyber.sessionOffers())));
			}
		});
	}
}
