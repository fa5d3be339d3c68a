/*
 * Gets the result of an activity started under a request code handed out by
 * PluginRegistry.registerActivityResultListener.
 */
package com.hg.framework;

import android.content.Intent;

public interface IActivityResultListener
{
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
