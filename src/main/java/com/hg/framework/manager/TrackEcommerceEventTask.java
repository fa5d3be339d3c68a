/*
 * Runnable that reports a store purchase to its analytics backend. Order id, store, price, SKU,
 * item name, currency code and quantity are captured at construction and passed to
 * trackEcommerceEvent in that same order.
 */
package com.hg.framework.manager;

class TrackEcommerceEventTask implements Runnable
{
	private final AnalyticsBackend backend;
	private final String orderId;
	private final String store;
	private final double price;
	private final String sku;
	private final String itemName;
	private final String currencyCode;
	private final int quantity;

	TrackEcommerceEventTask(AnalyticsBackend backend, String orderId, String store, double price, String sku, String itemName, String currencyCode, int quantity)
	{
		this.backend = backend;
		this.orderId = orderId;
		this.store = store;
		this.price = price;
		this.sku = sku;
		this.itemName = itemName;
		this.currencyCode = currencyCode;
		this.quantity = quantity;
	}

	@Override
	public void run()
	{
		backend.trackEcommerceEvent(orderId, store, price, sku, itemName, currencyCode, quantity);
	}
}
