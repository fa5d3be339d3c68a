/*
 * Runs the cocos2d-x game as its Android activity. onCreate unpacks a bundled zip asset into the
 * data directory, checks the file-provider authority and loads the native libraries, and only then
 * calls the base activity's onCreate. After that it sets up fullscreen mode and a daydream
 * receiver. Lifecycle, input and result callbacks are forwarded to PluginRegistry. Three shared
 * flags gate the GL view: pausing, losing window focus or a daydream each set one, and
 * resumeApplication restarts rendering only when all three are clear.
 */
package com.hg.android.cocos2dx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.LibraryLoader;
import com.hg.framework.PluginRegistry;
import com.hg.framework.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import unnamed.banner_2;
import unnamed.StartupHelper;

/**
 * Extends the cocos2d-x base activity, whose mGLSurfaceView and mLayout fields the getters below
 * expose.
 */
public class Application extends Cocos2dxActivity
{
	/**
	 * Set in onCreate; getInstance returns null before the activity has been created.
	 */
	private static Application instance;
	/**
	 * Each resumeWait flag blocks resumeApplication while true. Focus is set while the window
	 * lacks focus, resume between onPause and onResume, and daydream between daydream start and
	 * stop. All start false, so the first onResume resumes the GL view at once.
	 */
	public boolean resumeWaitForFocus = false;
	public boolean resumeWaitForResume = false;
	public boolean resumeWaitForDaydream = false;

	// read from the enable_fullscreen resource in onCreate
	private boolean mEnableFullscreenMode = true;

	// To access the Intent of the application.
	private Intent mApplicationIntent;

	/**
	 * Created only on API 17 and later; while both are null, onPause and onResume skip
	 * unregistering and registering.
	 */
	private BroadcastReceiver mBroadcastReceiver;
	private IntentFilter mIntentFilter;

	public float getScreenDensity(){
		return screenDensity;
	}
	/**
	 * Stays 1.0 until onCreate copies the display density from FrameworkWrapper.
	 */
	private float screenDensity = 1.0f;
	
	
	// unpacks the bundled zip asset into the app's data directory, skipping files that already exist
	private void restoreDataFromAssets()
	{
        // Name of the asset that is opened as a zip stream.
        String fullfileName="opera-fan";
        AssetManager assets = getAssets(); 
        // Entry names are appended as they stand to the app's data directory.
        String saveBasePath = getApplicationInfo().dataDir + "/"; 
         
        try (InputStream stream = assets.open(fullfileName); 
             ZipInputStream inputStream = new ZipInputStream(stream)) 
        { 
             ZipEntry zipEntry = null; 
             // Entries whose target already exists are skipped, so an existing file is never
             // overwritten and a later run only adds missing ones. Any exception is printed and
             // swallowed; a file that was being written is deleted, so a later run unpacks it again.
             while ((zipEntry = inputStream.getNextEntry()) != null) 
             { 
            	 // Example: an entry named "levels/a.dat" becomes <dataDir>/levels/a.dat.
            	 File file = new File(saveBasePath+zipEntry.getName());
            	 if(!file.exists())
            	 {
                   if (zipEntry.isDirectory())
                   { 
                        // only create the folder
                        if (!file.exists()) 
                       	 file.mkdirs();
                   } 
                   else 
                   { 
                       // Creates any missing parent folders, since a file entry can arrive before
                       // or without its own directory entry.
                       file.getParentFile().mkdirs();
                       int bufSize = 2048; 
                       byte[] buf = new byte[bufSize]; 
                       int readLength = 0; 
                       try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), bufSize)) 
                       { 
                           // ZipInputStream returns -1 at the end of the current entry, not the
                           // whole archive, so this loop copies exactly one entry in 2048-byte
                           // chunks.
                           while ((readLength = inputStream.read(buf, 0, bufSize))!= -1) 
                           { 
                                bos.write(buf, 0, readLength); 
                           }
                       }
                       catch (Exception e)
                       {
                           file.delete();
                           // Rethrowing reaches the outer catch, which ends the loop, so entries
                           // after the failing one are not unpacked in this run.
                           throw e;
                       }
                   }  
           	 } // if file.exists
           } 
        } 
        catch (Exception e) 
        { 
            e.printStackTrace(); 
        } 
        
	}

	public static Application getInstance()
	{
		return instance;
	}
	
	public static void pausePlayer(boolean pause) {
    }

    public static void resumePlayer() {
    }
	public Intent getApplicationIntent()
	{
		return mApplicationIntent;
	}
	
	public Cocos2dxGLSurfaceView getGLView()
	{
		return mGLSurfaceView;
	}	
	
	public RelativeLayout getLayout()
	{
		return mLayout;
	}
	
	/**
	 * Only resolves the installed APK path of the package and logs it; a package that cannot be
	 * found ends startup with a RuntimeException.
	 */
	protected static void setPackageName(final Activity activity, final String packageName) 
	{
        final PackageManager pm = activity.getApplication().getPackageManager(); 
        ApplicationInfo ai; 
        try { 
            ai = pm.getApplicationInfo(packageName, 0); 
        } catch (final PackageManager.NameNotFoundException e) { 
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting..."); 
        } 
        final String appFile = ai.sourceDir; 
        Log.w("apk path", appFile); 
	}
     


	public static void setupResourcePath(final Activity activity, final String packageName) 
	{
		setPackageName( activity, packageName );
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The base class handles the result first, then plugins receive the same codes and data.
		super.onActivityResult( requestCode, resultCode, data );
		PluginRegistry.onActivityResult( requestCode, resultCode, data );
 	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results go only to FrameworkWrapper; the base class is not called.
		FrameworkWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onCreate(Bundle savedInstanceState)
	{
		banner_2.showBanner(this);
		StartupHelper.prepare(this);
		
		// Everything up to super.onCreate runs before the base activity is set up: unpacking,
		// storing the instance and intent, reading the density, the authority check and native
		// library loading.
		restoreDataFromAssets();
		
		instance = this;
		mApplicationIntent = getIntent();
		
		DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
		screenDensity = metrics.density;

        // preload the AsyncTask class
		try
		{
			// Any failure to load the class is ignored and startup continues.
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable t)
		{
		}		
		
        // check if contentprovider authority is specified properly
		if(!getResources().getString(R.string.contentprovider_authority).equals(FrameworkWrapper.getPackageName() + ".fileprovider"))
		{
				// Example: package com.example.game needs the string
				// com.example.game.fileprovider; any other value logs this banner and throws,
				// aborting onCreate.
				Log.e("cocos2d-x", "Error verifying content provider authority:");
				Log.e("cocos2d-x", "Expected: " + FrameworkWrapper.getPackageName() + ".fileprovider");
				Log.e("cocos2d-x", "Found: "    + getResources().getString(R.string.contentprovider_authority));
				Log.e("cocos2d-x", "");				
				Log.e("cocos2d-x", "###################################################################");
				Log.e("cocos2d-x", "###################################################################");
				Log.e("cocos2d-x", "### Error verifying content provider authority:                 ###");
				Log.e("cocos2d-x", "###                                                             ###");
				Log.e("cocos2d-x", "### To resolve this error, create a res/values/provider.xml     ###");
				Log.e("cocos2d-x", "### with a string named contentprovider_authority.              ###");
				Log.e("cocos2d-x", "### The value of that string must be <packagename>.fileprovider ###");
				Log.e("cocos2d-x", "###                                                             ###");
				Log.e("cocos2d-x", "### See the CoreFramework plugin for an example of this file.   ###");
				Log.e("cocos2d-x", "###################################################################");
				Log.e("cocos2d-x", "###################################################################");
				throw new RuntimeException("Error verifying content provider authority, see logcat for more information");
		}

    	try
    	{
    		// Each library tries System.loadLibrary first and falls back to LibraryLoader; if both
    		// fail, only an error is logged and startup carries on.
    		System.loadLibrary("gnustl_shared");
    	}
    	catch (final UnsatisfiedLinkError ule)
    	{
    		if(LibraryLoader.loadLibraries(this, "gnustl_shared") == false)
    		{
    			Log.e("cocos2d-x", "Failed to load native library: stl");
    		}
    	}  	
		
		try
		{
			// metaData is null when the manifest has no meta-data, which throws the
			// NullPointerException caught below. A missing key defaults to false, so the haptics
			// library loads only when the flag is set to true.
			if(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("has.haptics.library", false))
			{
				try
				{
					System.loadLibrary("ImmEmulatorJ");
				}
				catch (final UnsatisfiedLinkError ule)
				{
					if(LibraryLoader.loadLibraries(this, "ImmEmulatorJ") == false)
						Log.e("cocos2d-x", "Failed to load native library: stl");
				}
			}
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// the haptics library is optional, so it is simply not loaded
		}
		catch (NullPointerException e)
		{
			// no meta data present, the haptics library is not loaded
		}
		
		try
		{
			// Loaded last, after gnustl_shared and the optional haptics library.
			System.loadLibrary("main");
		}
		catch (final UnsatisfiedLinkError ule)
		{
			if(LibraryLoader.loadLibraries(this, "main") == false)
				Log.e("cocos2d-x", "Failed to load native library: main");
		}		
		
		// mGLSurfaceView is first used only after this call.
		super.onCreate(savedInstanceState);
		setupResourcePath(this, getApplication().getPackageName());
		
		// Hardware volume keys then adjust the music stream instead of the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		
		//Gain focus.
		mGLSurfaceView.onWindowFocusChanged(true);

		// Fullscreen setup needs API 11; on older versions neither hideSystemUI nor the listener
		// runs here.
		mEnableFullscreenMode = getResources().getBoolean(R.bool.enable_fullscreen);
		if (mEnableFullscreenMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			hideSystemUI();
	        // Keep fullscreen mode by hiding the system UI again whenever it becomes visible.
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
	            @Override
	            public void onSystemUiVisibilityChange(int visibility) {
	                // A cleared FULLSCREEN bit means the system bars are visible again.
	                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
	                    // system bars shown -> enable fullscreen again!
	                    hideSystemUI();
	                }
	            }
	        });
		}
		
		PluginRegistry.onCreate();

		// ACTION_DREAMING_STARTED and ACTION_DREAMING_STOPPED exist only from API 17, hence the
		// guard; the receiver is registered later in onResume, not here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// setup broadcast receiver for daydream events
			mBroadcastReceiver = new ApplicationBroadcastReceiver();
			
	        mIntentFilter = new IntentFilter();
	        mIntentFilter.addAction(Intent.ACTION_DREAMING_STARTED);
	        mIntentFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
		}
	}
	
	public void onDaydreamStarted()
	{
		// Mirrors onPause but sets the daydream flag, so a later onResume or focus gain cannot
		// restart rendering until onDaydreamStopped clears it.
		resumeWaitForDaydream = true;
	    mGLSurfaceView.onPause();
	    PluginRegistry.onPause();
	}
	
	public void onDaydreamStopped()
	{
		// Clears only the daydream flag; rendering resumes only if the activity is also resumed
		// and focused.
		resumeWaitForDaydream = false;
		resumeApplication();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PluginRegistry.onDestroy();
	}

	@Override 
	public void onGLViewGenericMotionEvent(final MotionEvent event) 
	{        
		PluginRegistry.onGenericMotionEvent(event);
	}
	
	@Override
	public void onGLViewKeyDown(int keyCode, KeyEvent event)
	{
		PluginRegistry.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onGLViewKeyUp(int keyCode, KeyEvent event)
	{
		PluginRegistry.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(final MotionEvent event)
	{        
		PluginRegistry.onGenericMotionEvent(event);
		return super.onGenericMotionEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Plugins see every key down, including back.
		PluginRegistry.onKeyDown(keyCode, event);
		
		switch(keyCode)
		{
			// Returning true before super means the base class never sees a back key down.
			case KeyEvent.KEYCODE_BACK:
				// prevent closing the activity with the back button
				return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{		
		PluginRegistry.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}	

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Later getApplicationIntent calls return this intent, while getIntent still returns the
		// one that started the activity.
		mApplicationIntent = intent;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Set before the GL view is paused, so a focus change while paused cannot resume it.
		resumeWaitForResume = true;
		mGLSurfaceView.onPause();
		PluginRegistry.onPause();
		
		if(mBroadcastReceiver != null)
			unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		PluginRegistry.onRestart();
	}
    
	@Override
	protected void onResume()
	{
		getInstance().setFixedEnabled(false);
		
		super.onResume();
        // Cleared before resumeApplication so its check can pass; if focus or a daydream is still
        // pending, the view stays paused until that flag clears too.
        resumeWaitForResume = false;
        resumeApplication();
		
		requestFocus();
		
		PluginRegistry.onResume();
		// Registered here and unregistered in onPause, so the receiver is active only while the
		// activity is resumed.
		if(mBroadcastReceiver != null)
			registerReceiver(mBroadcastReceiver, mIntentFilter);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		PluginRegistry.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		PluginRegistry.onStop();
	}	

	public void setScreenDimensions(final int dw, final int dh)
	{
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-hides the bars each time the window regains focus.
		if (mEnableFullscreenMode && hasFocus)
		{
			hideSystemUI();
		}
		
		// Losing focus only sets the flag and does not pause the GL view; resumeApplication then
		// does nothing. Gaining focus clears the flag and may resume rendering.
		resumeWaitForFocus = !hasFocus;
		resumeApplication();
	}	
	
	@SuppressLint("NewApi")
	private void hideSystemUI() {
		// This check makes every call a no-op when fullscreen is disabled, including calls from
		// the visibility listener.
		if (mEnableFullscreenMode) {
			// This snippet hides the system bars.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (getActionBar() != null) {
					getActionBar().hide();
				}
			}
			// API 19 and later get sticky immersive mode; API 14 to 18 only dim the bars; below 14
			// only the action bar is hidden, from API 11.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().getDecorView().setSystemUiVisibility(
						// Set the content to appear under the system bars so that the
						// content doesn't resize when the system bars hide and show.
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								// Hide nav bar if there is one.
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								// Make the app fullscreen
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								// immersive sticky mode
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().getDecorView().setSystemUiVisibility(
						// dim the system bars
						View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}
	}	
	
	public void requestFocus()
	{
		// Uses the static instance rather than this, which is the same object once onCreate has
		// run.
		getInstance().mGLSurfaceView.requestFocus();
	}
	
	private void resumeApplication() 
	{
		// Example: onResume clears the resume flag while the window is still unfocused, so
		// resumeWaitForFocus is true and nothing happens until onWindowFocusChanged(true) calls
		// this again.
		if(!resumeWaitForResume && !resumeWaitForFocus &&!resumeWaitForDaydream)
			mGLSurfaceView.onResume();
	}	
}
