// Stand-in for the cocos2d-x engine's GL view: no renderer and no GL thread, so pause and resume
// only record the state instead of reaching GLSurfaceView's.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	private boolean mPaused;

	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
	}

	@Override
	public void onPause()
	{
		mPaused = true;
	}

	@Override
	public void onResume()
	{
		mPaused = false;
	}

	public boolean isPaused()
	{
		return mPaused;
	}
}
