/*
 * Reaches the game through Application.getInstance(), so a broadcast that arrives while no
 * instance exists is dropped. Any action other than dreaming started or stopped is ignored.
 */
package com.hg.android.cocos2dx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the game when a daydream starts or stops.
 */
public class ApplicationBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Application application = Application.getInstance();
		if (application == null)
			return;
		if (Intent.ACTION_DREAMING_STARTED.equals(intent.getAction()))
			application.onDaydreamStarted();
		else if (Intent.ACTION_DREAMING_STOPPED.equals(intent.getAction()))
			application.onDaydreamStopped();
	}
}
