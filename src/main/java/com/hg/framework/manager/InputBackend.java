/*
 * Contract an input backend implements: init, dispose, and an update call.
 */
package com.hg.framework.manager;

public interface InputBackend
{
	public void init();
	public void dispose();
	public void update();
}
