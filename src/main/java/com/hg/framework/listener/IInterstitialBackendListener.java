/*
 * Marker type with no methods; implementing it adds no obligations.
 */
package com.hg.framework.listener;

public interface IInterstitialBackendListener
{
}
