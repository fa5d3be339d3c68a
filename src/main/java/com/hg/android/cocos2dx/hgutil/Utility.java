/*
 * Reads typed settings from a string map in which any key can be overridden by an
 * "android."-prefixed twin. It also wraps a few platform actions for the Cocos2d-x activity: a
 * per-install identifier kept in shared preferences, opening the store page for this package, and
 * a dialog that shows a web page. The typed getters all go through getStringProperty with a null
 * default, so a missing key ends at the caller's default. The platform helpers reach the app only
 * through the static Cocos2dxActivity accessors, so that activity must exist before they are
 * called.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Utility
{
   
   /**
    * Lookup order is "android."+key (only when checkForAndroid is set), then the bare key, then
    * defaultValue. For key "x.y" with the map {"x.y":"1","android.x.y":"2"}, the result is "2"
    * with the flag on and "1" with it off. A key mapped to null counts as absent, and data must
    * not be null.
    */
   public static String getStringProperty( String key, HashMap<String,String> data, boolean checkForAndroid, String defaultValue )
   {
      String value = null;
      
      if ( checkForAndroid )
         value = data.get( "android." + key );
      
      if ( value == null )
         value = data.get( key );
      
      if ( value == null )
         value = defaultValue;
      
      return value;
   }

   public static int getIntegerProperty( String key, HashMap<String,String> data, boolean checkForAndroid, int defaultValue )
   {
      int intValue = defaultValue;
      // A null default lets a missing key be told apart from a present one, so only values that
      // are actually present get parsed.
      String value = getStringProperty( key, data, checkForAndroid, null );
      if ( value != null )
      {
         try
         {
            // Integer.parseInt accepts an optional sign but no spaces or decimals, so "12" gives
            // 12 while " 12" or "1.5" fall back to the default.
            intValue = Integer.parseInt( value );
         }
         catch ( NumberFormatException nfe )
         {
            intValue = defaultValue;
         }
      }
      return intValue;
   }

   /**
    * The fallback rules are the same as getIntegerProperty. checkForAndroid switches the
    * android-prefixed lookup on or off.
    */
   public static float getFloatProperty( String key, HashMap<String,String> data, boolean checkForAndroid, float defaultValue )
   {
      float floatValue = defaultValue;
      String value = getStringProperty( key, data, checkForAndroid, null );
      if ( value != null )
      {
         try
         {
            // Float.parseFloat trims surrounding whitespace and also accepts forms such as "1e3",
            // so " 2.5 " gives 2.5.
            floatValue = Float.parseFloat( value );
         }
         catch ( NumberFormatException nfe )
         {
            floatValue = defaultValue;
         }
      }
      return floatValue;
   }
   
   public static boolean getBooleanProperty( String key, HashMap<String,String> data, boolean checkForAndroid, boolean defaultValue )
   {
      boolean booleanValue = defaultValue;
      String value = getStringProperty( key, data, checkForAndroid, null );
      if ( value != null )
      {
         try
         {
            // Boolean.parseBoolean never throws: only "true" in any letter case yields true, and
            // any other present value, such as "1" or "yes", yields false rather than the default.
            booleanValue = Boolean.parseBoolean( value );
         }
         catch ( NumberFormatException nfe )
         {
            booleanValue = defaultValue;
         }
      }
      return booleanValue;
   }
   
   /**
    * Generates a random UUID on the first call and stores it under "UniqueIdent" in the private
    * "options" preferences. Later calls return the stored value, so it stays the same until the
    * app's data is cleared.
    */
   public static String getUuid()
   {
      SharedPreferences storage =  Cocos2dxActivity.getContext().getSharedPreferences( "options", Cocos2dxActivity.MODE_PRIVATE );
      String value = storage.getString( "UniqueIdent", null );
      if( value == null )
      {
         value = UUID.randomUUID().toString();
         SharedPreferences.Editor editor = storage.edit();
         editor.putString( "UniqueIdent", value );
         // commit writes synchronously, so the new identifier is saved before it is returned.
         editor.commit();
      }
      
      return value;
   }
   
   
   public static void openRateMe()
   {
      ApplicationInfo info = Cocos2dxActivity.getContext().getApplicationInfo();

      Uri rateMeURL = Uri.parse( "market://details?id=" + info.packageName );
      Cocos2dxActivity.getContext().startActivity( new Intent( Intent.ACTION_VIEW, rateMeURL ) );
   }


   public static void openWebViewForUrl( final String title,
                                         final String url,
                                         final String closeButton )
   {
      Activity activity = Cocos2dxActivity.getInstance();
      
      // The dialog and the WebView must be created on the UI thread, so all view work is posted
      // there. This method returns at once, before the dialog appears.
      activity.runOnUiThread( new Runnable()
      {
         @Override
         public void run() 
         {
            AlertDialog.Builder alert = new AlertDialog.Builder( Cocos2dxActivity.getInstance() );
            
            alert.setTitle( title );
  
            WebView wv = new WebView( Cocos2dxActivity.getInstance() );
            wv.loadUrl( url );
            wv.setWebViewClient( new WebViewClient()
            {
               @Override
               public boolean shouldOverrideUrlLoading( WebView view, String url )
               {
                  // Loading the link in the same view and returning true keeps navigation inside
                  // the dialog instead of handing links to another app.
                  view.loadUrl( url );
                  return true;
               }
            });
            
            alert.setView( wv );
            
            // The only button is the negative one, labelled with closeButton; it just dismisses
            // the dialog.
            alert.setNegativeButton( closeButton, new DialogInterface.OnClickListener() 
            {
              @Override
              public void onClick( DialogInterface dialog, int id ) 
              {
                dialog.dismiss();
              }
            });
            
            alert.show();
         }
      });
   }

}
