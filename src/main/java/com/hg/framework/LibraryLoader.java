package com.hg.framework;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * The fallback when System.loadLibrary fails: loads the library from the app's native library
 * folder by its full path.
 */
public class LibraryLoader
{
	public static boolean loadLibraries(Context context, String name)
	{
		File library = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(name));
		try
		{
			System.load(library.getAbsolutePath());
			return true;
		}
		catch (Throwable t)
		{
			Log.e("LibraryLoader", "Failed to load " + library.getAbsolutePath() + ": " + t);
			return false;
		}
	}
}
