package com.hg.framework;

import org.json.JSONObject;

/**
 * A registered store item: its id and consumable flag from the module's properties, its name, price
 * and currency from the store's SKU details.
 */
public class ItemData
{
	private final String mItemIdentifier;
	private final boolean mIsConsumable;
	private String mItemName;
	private String mItemPriceString;
	private double mItemPrice;
	private String mItemCurrency;

	public ItemData(String itemIdentifier, boolean isConsumable)
	{
		mItemIdentifier = itemIdentifier;
		mIsConsumable = isConsumable;
	}

	public String getItemIdentifier()
	{
		return mItemIdentifier;
	}

	public boolean getIsConsumable()
	{
		return mIsConsumable;
	}

	public String getItemName()
	{
		return mItemName;
	}

	public String getItemPriceString()
	{
		return mItemPriceString;
	}

	public double getItemPrice()
	{
		return mItemPrice;
	}

	public String getItemCurrency()
	{
		return mItemCurrency;
	}

	public void updateFromJsonObject(JSONObject json)
	{
		mItemName = json.optString("title", null);
		mItemPriceString = json.optString("price", null);
		mItemPrice = json.optLong("price_amount_micros") / 1000000.0;
		mItemCurrency = json.optString("price_currency_code", null);
	}
}
