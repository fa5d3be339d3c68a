/*
 * Connects one currency module to the SupersonicAds offer wall. init reads the module's
 * application id, name and test flag, then registers for activity lifecycle events. requestOffers
 * shows the wall on the UI thread and marks it visible, so the next onResume reports the wall as
 * closed. Earned currency arrives through onReceivedCurrency once requestCurrencyUpdate has
 * registered this instance with the shared SupersonicCurrencyUpdate.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;

import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VirtualCurrencyBackendSuperSonic implements VirtualCurrencyBackend, SupersonicCurrencyUpdateListener, IActivityLifecycleListener
{
   /**
    * These keys are read as moduleIdentifier + "." + key, with the "android."-prefixed form taking
    * precedence. The id and name default to null, and the test mode defaults to false.
    */
   public static final String BACKEND_KEY_APPLICATION_ID        = "supersonic.application.identifier";
   public static final String BACKEND_KEY_APPLICATION_NAME      = "supersonic.application.name";
   public static final String BACKEND_KEY_ENABLE_TESTMODE       = "supersonic.debug.testmode";

   private String moduleIdentifier;
   private String applicationIdentifier;
   private String applicationName;
   private boolean enableTestMode;
   /**
    * This flag is set when the wall is shown and cleared on the next resume, so each opening of
    * the wall yields one close event.
    */
   private boolean offerWallIsVisible;

   @Override
   public void init( final String identifier, final HashMap<String,String> data )
   {
      moduleIdentifier = identifier;
      applicationIdentifier  = Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_APPLICATION_ID, data, true, null );
      applicationName        = Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_APPLICATION_NAME, data, true, null );
      enableTestMode         = Utility.getBooleanProperty( moduleIdentifier + "." +BACKEND_KEY_ENABLE_TESTMODE, data, true, false );
      offerWallIsVisible = false;
      
      PluginRegistry.registerActivityLifecycleListener( this );
   }

   @Override
   public void dispose()
   {
      SupersonicCurrencyUpdate.sharedInstance().unregisterCurrencyUpdateListener( this );
      PluginRegistry.unregisterActivityLifecycleListener( this );
   }

   @Override
   public void requestOffers()
   {
      final Activity activity = (Activity) Cocos2dxActivity.getContext();
      activity.runOnUiThread(
         new Runnable() 
         {
            @Override
            public void run()
            {
               String userIdentifier = Utility.getUuid();
               Map<String, String> metaData = null;
               // Test mode swaps in a fixed user identifier and demo campaign metadata.
               // getUserIdentifier makes the same choice, so both stay consistent.
               if( enableTestMode )
               {
                  userIdentifier = "SampleStudio";
                  metaData = new HashMap<String, String>();
                  metaData.put( "demoCampaigns", "1" );
               }
               
               // The flag is set before the wall is shown, so the onResume that follows the wall's
               // closing sees it.
               offerWallIsVisible = true;
               SupersonicAdsPublisherAgent.getInstance( activity ).showOfferWall( activity, applicationIdentifier, userIdentifier, metaData );
               // Registering now lets currency earned on the wall be delivered to
               // onReceivedCurrency.
               requestCurrencyUpdate();
            };
         }
      );
   }

   @Override
   public void requestCurrencyUpdate()
   {
      SupersonicCurrencyUpdate.sharedInstance().registerCurrencyUpdateListener( this );
      SupersonicCurrencyUpdate.sharedInstance().requestCurrencyUpdate();
   }

   @Override
   public String getUserIdentifier()
   {
      // Makes the same choice as requestOffers, so the SDK sees one identity per mode; outside
      // test mode this is the stored per-install UUID.
      return enableTestMode ? "SampleStudio" : Utility.getUuid();
   }

   @Override
   public String getApplicationName()
   {
      return applicationName;
   }

   @Override
   public void onReceivedCurrency( int change )
   {
      // Zero and negative changes are dropped.
      if( change > 0 )
         VirtualCurrencyManager.fireOnCoinsEarned( moduleIdentifier, change );
   }

   @Override
   public void onCreate()
   {
   }

   @Override
   public void onStart()
   {
   }

   @Override
   public void onRestart()
   {
   }

   @Override
   public void onResume()
   {
      // Any resume while the flag is set counts as the wall closing. The flag is then cleared, so
      // a later resume does not report the close again.
      if ( offerWallIsVisible )
      {
         VirtualCurrencyManager.fireOnOfferwallClosed( moduleIdentifier );
         offerWallIsVisible = false;
      }      
   }

   @Override
   public void onPause()
   {
   }

   @Override
   public void onStop()
   {
   }

   @Override
   public void onDestroy()
   {
   }

}
