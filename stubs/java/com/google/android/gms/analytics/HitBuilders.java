// Stand-in for the Google Analytics SDK's hit builders (the analytics service can't be had here):
// each builder collects the hit's type and the parameters set on it into the map build() answers;
// a parameter set to null is left out.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each builder collects its hit type and every non-null value set on it into a copy-on-build map,
 * keyed by plain names such as "type", "category" and "value", unlike the Analytics SDK, whose
 * maps use measurement-protocol keys such as "&t" and "&ec".
 */
public class HitBuilders
{
	protected static class HitBuilder<T extends HitBuilder<T>>
	{
		private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

		HitBuilder(String type)
		{
			mParameters.put("type", type);
		}

		@SuppressWarnings("unchecked")
		T set(String name, Object value)
		{
			if (value != null)
				mParameters.put(name, String.valueOf(value));
			return (T) this;
		}

		public Map<String, String> build()
		{
			return new LinkedHashMap<String, String>(mParameters);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder>
	{
		public EventBuilder()
		{
			super("event");
		}

		public EventBuilder setCategory(String category)
		{
			return set("category", category);
		}

		public EventBuilder setAction(String action)
		{
			return set("action", action);
		}

		public EventBuilder setLabel(String label)
		{
			return set("label", label);
		}

		public EventBuilder setValue(long value)
		{
			return set("value", value);
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder>
	{
		public TimingBuilder()
		{
			super("timing");
		}

		public TimingBuilder setCategory(String category)
		{
			return set("category", category);
		}

		public TimingBuilder setVariable(String variable)
		{
			return set("variable", variable);
		}

		public TimingBuilder setLabel(String label)
		{
			return set("label", label);
		}

		public TimingBuilder setValue(long milliseconds)
		{
			return set("value", milliseconds);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder>
	{
		public ScreenViewBuilder()
		{
			super("screenview");
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder>
	{
		public TransactionBuilder()
		{
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String transactionId)
		{
			return set("transactionId", transactionId);
		}

		public TransactionBuilder setAffiliation(String affiliation)
		{
			return set("affiliation", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue)
		{
			return set("revenue", revenue);
		}

		public TransactionBuilder setTax(double tax)
		{
			return set("tax", tax);
		}

		public TransactionBuilder setShipping(double shipping)
		{
			return set("shipping", shipping);
		}

		public TransactionBuilder setCurrencyCode(String currencyCode)
		{
			return set("currencyCode", currencyCode);
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder>
	{
		public ItemBuilder()
		{
			super("item");
		}

		public ItemBuilder setTransactionId(String transactionId)
		{
			return set("transactionId", transactionId);
		}

		public ItemBuilder setName(String name)
		{
			return set("name", name);
		}

		public ItemBuilder setSku(String sku)
		{
			return set("sku", sku);
		}

		public ItemBuilder setPrice(double price)
		{
			return set("price", price);
		}

		public ItemBuilder setCurrencyCode(String currencyCode)
		{
			return set("currencyCode", currencyCode);
		}

		public ItemBuilder setQuantity(long quantity)
		{
			return set("quantity", quantity);
		}
	}
}
