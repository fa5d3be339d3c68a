package com.hg.framework.manager;

/**
 * The ordinal is sent to native code.
 */
public enum AdError
{
	AD_ERROR_NETWORK,
	AD_ERROR_NO_FILL,
	AD_ERROR_INVALID_REQUEST,
	AD_ERROR_UNKNOWN
}
