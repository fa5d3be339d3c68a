package com.hg.framework.manager.billing;

/**
 * The ordinal is sent to native code.
 */
public enum BillingError
{
	ERROR_UNKNOWN,
	ERROR_USER_CANCELED,
	ERROR_DEVELOPER_ERROR
}
