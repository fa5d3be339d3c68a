// Stand-in for the cocos2d-x engine's Java activity (the engine itself is not part of this
// project): a RelativeLayout holding a GL view with no GL thread, and the hooks the game overrides.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class Cocos2dxActivity extends Activity
{
	private static Cocos2dxActivity sInstance;

	protected RelativeLayout mLayout;
	protected Cocos2dxGLSurfaceView mGLSurfaceView;
	private boolean mFixedEnabled;

	public static Context getContext()
	{
		return sInstance;
	}

	public static Cocos2dxActivity getInstance()
	{
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sInstance = this;
		mLayout = new RelativeLayout(this);
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		mGLSurfaceView.setFocusableInTouchMode(true);
		mLayout.addView(mGLSurfaceView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(mLayout);
	}

	public void setFixedEnabled(boolean enabled)
	{
		mFixedEnabled = enabled;
	}

	public void onGLViewGenericMotionEvent(MotionEvent event)
	{
	}

	public void onGLViewKeyDown(int keyCode, KeyEvent event)
	{
	}

	public void onGLViewKeyUp(int keyCode, KeyEvent event)
	{
	}
}
