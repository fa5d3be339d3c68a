// Stand-in for the Play Store's billing service (bound with the
// com.android.vending.billing.InAppBillingService.BIND intent). Billing is supported, SKU details come
// from an in-memory catalogue that a script fills with addItem, nothing is owned, and the buy screen
// closes as cancelled: it never answers paid.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends Service
{
	private static final HashMap<String, String> catalogue = new HashMap<String, String>();

	/** Puts an item in the catalogue (price as shown, e.g. "0,99 €"; the amount in micros). */
	public static void addItem(String productId, String title, String price, long priceAmountMicros, String currencyCode) throws JSONException
	{
		JSONObject details = new JSONObject().put("productId", productId).put("type", "inapp").put("title", title)
				.put("price", price).put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode);
		catalogue.put(productId, details.toString());
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new IInAppBillingService.Stub()
		{
			public int isBillingSupported(int apiVersion, String packageName, String type)
			{
				return 0;
			}

			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			{
				ArrayList<String> details = new ArrayList<String>();
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
					if (catalogue.containsKey(sku))
						details.add(catalogue.get(sku));
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 0);
				answer.putStringArrayList("DETAILS_LIST", details);
				return answer;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			{
				Bundle answer = new Bundle();
				if (!catalogue.containsKey(sku))
				{
					answer.putInt("RESPONSE_CODE", 4);
					return answer;
				}
				Intent screen = new Intent(BillingService.this, BuyScreen.class).putExtra("productId", sku);
				answer.putInt("RESPONSE_CODE", 0);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				return answer;
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			{
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 0);
				answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return answer;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			{
				return 8;
			}
		};
	}

	/** The store's buy screen: it closes at once as cancelled by the user. */
	public static class BuyScreen extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
			finish();
		}
	}
}
