package com.hg.android.cocos2dx.hgutil;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * A generic AdManager to create a large overlap of ad plugins backends using an AdBackend interface
 *
 */
public class AdManager 
{
	public static final String TAG = "AdManager";
	
	/**
	 * Maps the different moduleIdentifiers used by this ad manager to
	 * their AdBackend, which is then used to handle the methods in the
	 * ad backends
	 */
	private static HashMap<String,AdBackend> backends = new HashMap<String, AdBackend>();
	
	/**
	 * The Scale Factor of the Cocos2D Application used to scale everything 
	 * inside the view where the Cocos2D view is scaled to the Android's resolution
	 */
	private static float cocos2dScaleFactor = 1.0f;
	
	/**
	 * Initializes an ad backend and register it in the main ad manager that
	 * redirects the JNI requests to the ad backend
	 * 
	 * @param moduleType
	 * @param moduleIdentifier
	 * @param backendData
	 */
	public static void init(String moduleType, String moduleIdentifier, HashMap<String,String> backendData)
	{
		// Both values are static and read on every init, so the last init wins for all backends.
		// PositionData objects built earlier keep the factor that was set when they were built.
		cocos2dScaleFactor = Utility.getFloatProperty("admanager.internal.cocos2d.scalefactor", backendData, false, 1.0f);
		enableLogs = Utility.getBooleanProperty("admanager.debug.logs", backendData, true, false);
		
		// A null backend is not registered, so every later call for this identifier does nothing
		// or returns 0.
		AdBackend backend = createBackend(moduleType);
		if( backend != null )
		{
			// The backend is registered before its own init. A second init with the same
			// identifier replaces the earlier backend without disposing it.
			backends.put(moduleIdentifier, backend);
			backend.init(moduleIdentifier, backendData);
		}
	}
	
	/**
	 * Calls the dispose method of the ad backend and removes it from the internal collection
	 * This should shutdown all ads and ad related screen elements passed to the Cocos2D view again
	 * 
	 * @param moduleIdentifier
	 */
	public static void dispose(String moduleIdentifier)
	{
		// Remove the backend and dispose it if found
		AdBackend backend = backends.remove(moduleIdentifier);
		if( backend != null )
		{
			backend.dispose();
		}
	}
	
	/**
	 * Requests an ad through the ad backend
	 * 
	 * @param moduleIdentifier
	 */
	public static void requestAd(String moduleIdentifier)
	{
		// Request the ad through the ad backend
		AdBackend backend = backends.get(moduleIdentifier);
		if( backend != null )
		{
			backend.requestAd();
		}
	}
	
	/**
	 * Hides or shows the ad depending on the show parameter
	 * 
	 * @param moduleIdentifier
	 * @param show
	 */
	public static void setAdVisibility(String moduleIdentifier, boolean show)
	{
		// Set the ad visibility of the ad backend
		AdBackend backend = backends.get(moduleIdentifier);
		if( backend != null )
		{
			backend.setAdVisibility(show);
		}
	}
	
	/**
	 * Requests an offline banner through the ad backend
	 * 
	 * @param moduleIdentifier
	 * @param useCachedBanner
	 */
	public static void requestOfflineBanner(String moduleIdentifier, boolean useCachedBanner)
	{
		// Request the ad through the ad backend
		AdBackend backend = backends.get(moduleIdentifier);
		if( backend != null )
		{
			backend.requestOfflineBanner(useCachedBanner);
		}
	}
	
	/**
	 * Changes the offline banner's visibility
	 * 
	 * @param moduleIdentifier
	 * @param visible
	 */
	public static void setOfflineBannerVisibility(String moduleIdentifier, boolean visible)
	{
		AdBackend backend = backends.get(moduleIdentifier);
		if( backend != null )
		{
			backend.setOfflineBannerVisibility(visible);
		}
	}
	
	/**
	 * Returns the width of the ad
	 * @param moduleIdentifier
	 */
	public static int getAdWidth(String moduleIdentifier)
	{
		AdBackend backend = backends.get(moduleIdentifier);
		if( backend != null )
		{
			return backend.getAdWidth();
		}
		// 0 means there is no backend for this identifier.
		return 0;
	}
	
	/**
	 * Returns the height of the ad for this backend, each backend should return its actual height
	 * 
	 * @param moduleIdentifier
	 * @return
	 */
	public static int getAdHeight(String moduleIdentifier)
	{
		AdBackend backend = backends.get(moduleIdentifier);
		if( backend != null )
		{
			return backend.getAdHeight();
		}
		return 0;
	}
	
	/**
	 * Returns the Cocos2D screen scale factor for this particular app
	 * @return Scale Factor
	 */
	public static float getCocos2DScreenScale()
	{
		return cocos2dScaleFactor;
	}
	
	/**
	 * Starts the remove ad button animation
	 * 
	 * @param moduleIdentifier
	 */
	public static void startRemoveAdButtonAnimation(String moduleIdentifier)
	{
		AdBackend backend = backends.get(moduleIdentifier);
		if( backend != null )
		{
			backend.startRemoveAdButtonAnimation();
		}
	}
	
	/**
	 * Stops the remove ad button animation depending on if a purchase is currently 
	 * running. If a purchase is running reenableButton should be set to false
	 * 
	 * @param moduleIdentifier
	 */
	public static void stopRemoveAdButtonAnimation(String moduleIdentifier, boolean reenableButton)
	{
		AdBackend backend = backends.get(moduleIdentifier);
		if( backend != null )
		{
			backend.stopRemoveAdButtonAnimation(reenableButton);
		}
	}
	
	/**
	 * A static backend creation method that takes an ad module name to retrieve the 
	 * appropriate ad backend and returns an initialized instance of this ad backend
	 * 
	 * @param moduleName
	 * @return Instance of the ad backend
	 */
	private static AdBackend createBackend(String moduleName)
	{
		AdBackend backend = null;
		
		try
		{
			// moduleName must be a fully qualified class name with an accessible no-arg
			// constructor. The Class cast is unchecked, so a class that is not an AdBackend fails
			// on the assignment below with a ClassCastException.
			Class<? extends AdBackend> backendClass = 
					(Class<? extends AdBackend>) Class.forName(moduleName);
			backend = backendClass.newInstance();
		}		
		catch (InstantiationException e) 
		{
            e.printStackTrace();
        } 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (ClassCastException e)
		{
			// Happens if the ad module name specified was not what we expected
			e.printStackTrace();
		}

		// This is null on any reflection failure. The exceptions are only printed.
		return backend;
	}
	
	/**
	 * Generalized method to determine layout parameters from the given position data
	 * 
	 * @param adView The AdView to be positioned
	 * 
	 * @return Positioned RelativeLayout for the provided AdView
	 */
	public static RelativeLayout.LayoutParams setLayoutParams( View adView, PositionData posData )
	{
		RelativeLayout.LayoutParams layParams = 
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// If no offsets are provided automatically place the banner
		// at the top of the screen in the middle of the screen horizontally
		if( posData == null )
		{
			layParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		else
		{
			// Horizontal Alignment Rule (anchor bits: 4 left, 8 right, 16 top, 32 bottom)
			int anchor = posData.anchor;
			// Left wins over right and top wins over bottom when both bits are set. Anchor 36
			// (4|32) gives left and bottom, and anchor 0 centres on both axes.
			if( (anchor & 4) == 4 )
			{
				layParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			else if( (anchor & 8) == 8 )
			{
				layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			else
			{
				layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			
			// Vertical Alignment Rule
			if( (anchor & 16) == 16 )
			{
				layParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			else if( (anchor & 32) == 32 )
			{
				layParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			else
			{
				layParams.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			
			// Set the padding of the adview ->
			// This is not so good since the ad will use up the given padding space as well!
			adView.setPadding(posData.marginLeft, posData.marginTop, posData.marginRight, posData.marginBottom);
		}

		return layParams;
	}
	
	/**
	 * Forwards the failed callback to the native C++ part
	 * 
	 * @param errorCode
	 */
	public static void fireOnFailedToReceiveAd(String moduleIdentifier, AdTypes.AdErrors errorCode)
	{
		// C++ receives the ordinal, so reordering AdErrors changes the codes it sees.
		jniFireOnFailedToReceiveAd(moduleIdentifier,errorCode.ordinal());
	}
	
	public static void fireOnReceiveAd(String moduleIdentifier)
	{
		jniFireOnReceiveAd(moduleIdentifier);
	}
	
	public static void fireOnPresentAd(String moduleIdentifier)
	{
		jniFireOnPresentAd(moduleIdentifier);
	}
	
	public static void fireOnDismissAd(String moduleIdentifier)
	{
		jniFireOnDismissAd(moduleIdentifier);
	}
	
	public static void fireOnLeaveApplication(String moduleIdentifier)
	{
		jniFireOnLeaveApplication(moduleIdentifier);
	}
	
	public static void fireOnRemoveAdButtonPressed(String moduleIdentifier)
	{
		jniFireOnRemoveAdButtonPressed(moduleIdentifier);
	}
	
	
	/***************************
	 * JNI Native Methods
	 ***************************/
	
	private native static void jniFireOnFailedToReceiveAd(String moduleIdentifier, int errorCode);
	/**
	 * These native methods must match JNI symbols exported by the C++ side.
	 */
	private native static void jniFireOnReceiveAd(String moduleIdentifier);
	private native static void jniFireOnPresentAd(String moduleIdentifier);
	private native static void jniFireOnDismissAd(String moduleIdentifier);
	private native static void jniFireOnLeaveApplication(String moduleIdentifier);
	private native static void jniFireOnRemoveAdButtonPressed(String moduleIdentifier);
	
	/********************
	 * PositionData class
	 ********************/
	
	public static class PositionData
	{
		public int anchor;
		public int marginLeft; 
		public int marginTop;
		public int marginRight;
		public int marginBottom;
		public int borderX;
		public int borderY;
		
		public PositionData( 
			int anchor,
			int marginLeft,
			int marginTop,
			int marginRight,
			int marginBottom,
			int borderX,
			int borderY )
		{
			this.anchor = anchor;
			
			// Always scale the values by the cocos2d scale factor since the Cocos2D content is also scaled by that factor
			this.marginLeft = (int)(marginLeft*AdManager.cocos2dScaleFactor);
			// The cast truncates toward zero. With factor 1.5, margin 10 becomes 15 and margin 3
			// becomes 4.
			this.marginTop = (int)(marginTop*AdManager.cocos2dScaleFactor);
			this.marginRight = (int)(marginRight*AdManager.cocos2dScaleFactor);
			this.marginBottom = (int)(marginBottom*AdManager.cocos2dScaleFactor);
			
			this.borderX = (int)(borderX*AdManager.cocos2dScaleFactor);
			this.borderY = (int)(borderY*AdManager.cocos2dScaleFactor);
		}
		
		public String toString()
		{
			StringBuilder output = new StringBuilder();
			output.append("Anchor: ").append(anchor);
			output.append(" Margin L/R").append(marginLeft).append("/").append(marginRight);
			output.append(" Margin T/B").append(marginTop).append("/").append(marginBottom);
			output.append(" Border X/Y").append(borderX).append("/").append(borderY);
			return output.toString();
		}
	}
	/**
	 * This is set from "admanager.debug.logs" on each init, and the last init wins.
	 */
	public static boolean enableLogs = false;
}
