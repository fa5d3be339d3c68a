/*
 * Receives the key and generic motion events that PluginRegistry relays from the activity to each
 * registered listener.
 */
package com.hg.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IInputListener
{
	public void onGenerericMotionEvent(MotionEvent event);
	public void onKeyDown(int keyCode, KeyEvent event);
	public void onKeyUp(int keyCode, KeyEvent event);
}
