package com.hg.framework;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The calls of the in-app billing service (API version 3, type "inapp", this package) that
 * BillingBackendGooglePlay makes. A service that is not connected (null) answers 2
 * (SERVICE_UNAVAILABLE), or null where a bundle is asked for; a failing call answers 6 (ERROR) or null.
 */
public final class BillingAPI
{
	private static final String LOG_TAG = "BillingAPI";
	private static final int API_VERSION = 3;
	private static final String TYPE = "inapp";

	public static int isBillingSupported(IInAppBillingService service)
	{
		if (service == null)
			return 2;
		try
		{
			return service.isBillingSupported(API_VERSION, FrameworkWrapper.getPackageName(), TYPE);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "isBillingSupported failed: " + e);
			return 6;
		}
	}

	/** Asks for the items 20 at a time and answers their details in one DETAILS_LIST. */
	public static Bundle getSkuDetails(IInAppBillingService service, HashMap<String, ItemData> items)
	{
		if (service == null)
			return null;
		ArrayList<String> ids = new ArrayList<String>(items.keySet());
		ArrayList<String> details = new ArrayList<String>();
		try
		{
			for (int i = 0; i < ids.size(); i += 20)
			{
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(ids.subList(i, Math.min(i + 20, ids.size()))));
				Bundle answer = service.getSkuDetails(API_VERSION, FrameworkWrapper.getPackageName(), TYPE, query);
				if (BillingBackendGooglePlay.getResponseCodeFromBundle(answer) != 0)
					return answer;
				details.addAll(answer.getStringArrayList("DETAILS_LIST"));
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "getSkuDetails failed: " + e);
			return null;
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	public static Bundle getPurchases(IInAppBillingService service, String continuationToken)
	{
		if (service == null)
			return null;
		try
		{
			return service.getPurchases(API_VERSION, FrameworkWrapper.getPackageName(), TYPE, continuationToken);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "getPurchases failed: " + e);
			return null;
		}
	}

	/** Starts the store's buy screen for a result under requestCode; answers 0 once it started. */
	public static int requestPurchase(IInAppBillingService service, int requestCode, String itemId)
	{
		if (service == null)
			return 2;
		try
		{
			Bundle answer = service.getBuyIntent(API_VERSION, FrameworkWrapper.getPackageName(), itemId, TYPE, "");
			int responseCode = BillingBackendGooglePlay.getResponseCodeFromBundle(answer);
			if (responseCode != 0)
				return responseCode;
			PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
			FrameworkWrapper.getActivity().startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			return 0;
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "requestPurchase failed: " + e);
			return 6;
		}
	}

	public static int consumePurchase(IInAppBillingService service, String purchaseToken)
	{
		if (service == null)
			return 2;
		try
		{
			return service.consumePurchase(API_VERSION, FrameworkWrapper.getPackageName(), purchaseToken);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "consumePurchase failed: " + e);
			return 6;
		}
	}
}
