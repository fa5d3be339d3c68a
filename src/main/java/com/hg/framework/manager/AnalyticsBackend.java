/*
 * Contract an analytics backend implements: lifecycle, entering views, plain, parameterised and
 * valued events, timed events and ecommerce tracking.
 */
package com.hg.framework.manager;

public interface AnalyticsBackend
{
	public void init();
	public void dispose();
	public void enterView(String viewID);
	public void logEvent(String eventID);
	public void logEventWithParameters(String eventID, String eventAction, String eventLabel);
	public void logEventWithParametersAndValue(String eventID, String eventAction, String eventLabel, int eventValue);
	public void logEventWithValue(String eventID, int eventValue);
	public void logTimedEvent(String eventID);
	public void logTimedEventWithParameters(String eventID, String eventAction, String eventLabel);
	public void endTimedEvent(String eventID);
	/**
	 * totalPrice is a double and quantity an int; all the other arguments arrive as strings.
	 */
	public void trackEcommerceEvent(String orderID, String store, double totalPrice, String sku, String itemName, String currencyCode, int quantity);
}
