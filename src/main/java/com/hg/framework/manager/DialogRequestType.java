package com.hg.framework.manager;

/**
 * The native side passes the ordinal.
 */
public enum DialogRequestType
{
	DIALOG_REQUEST_TYPE_DEFAULT,
	DIALOG_REQUEST_TYPE_FORCED,
	DIALOG_REQUEST_TYPE_CUSTOM
}
