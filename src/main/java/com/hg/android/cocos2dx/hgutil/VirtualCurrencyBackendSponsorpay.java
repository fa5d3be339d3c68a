/*
 * Connects one currency module to the SponsorPay SDK. init checks the module's application id and
 * token, starts the SDK on the UI thread and reserves an activity-result code. requestOffers opens
 * the offer wall under that code. When the wall returns, onActivityResult starts a currency update
 * and reports the close, and a positive delta from the update is reported as coins earned. The
 * SDK's UI strings are process-wide, so static fields hold the module that last set them and the
 * SDK's own defaults. init must succeed first, because every other method uses the fields it sets.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.sponsorpay.sdk.android.utils.SponsorPayLogger;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VirtualCurrencyBackendSponsorpay implements VirtualCurrencyBackend, IActivityResultListener, SponsorpayCurrencyUpdateListener 
{
   /**
    * Settings are read as moduleIdentifier + "." + this key, with the prefixed form first: module
    * "m" reads "android.m.sponsorpay.application.identifier" before
    * "m.sponsorpay.application.identifier".
    */
   public static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "sponsorpay.application.identifier";
   public static final String BACKEND_KEY_SECURITY_TOKEN          = "sponsorpay.security.token";
   
   private static final String LOCALIZED_ERROR_DIALOG_TITLE       = "sponsorpay.error.dialog.title";
   private static final String LOCALIZED_DISMISS_ERROR_DIALOG     = "sponsorpay.error.dialog.dismiss";
   private static final String LOCALIZED_GENERIC_ERROR            = "sponsorpay.generic.error";
   private static final String LOCALIZED_LOADING_INTERSTITIAL     = "sponsorpay.loading.interstitial";
   private static final String LOCALIZED_LOADING_OFFERWALL        = "sponsorpay.loading.offerwall";
   private static final String LOCALIZED_CURRENCY                 = "sponsorpay.currency.name";
   /**
    * getTranslatedItemName appends a string id to this prefix, so module "m" finds its currency
    * name under "m.sponsorpay.translation.sponsorpay.currency.name".
    */
   private static final String LOCALIZED_ITEM_NAME                = "sponsorpay.translation.";
   
   /**
    * Holds the module whose translations were last pushed into the SDK. It is shared by all
    * instances because the SDK strings are global, and null means the next offer wall must set
    * them again.
    */
   private static String localizationIdentifier = null;
   /**
    * Holds the SDK's built-in UI strings, filled by the first init. They are used for any string a
    * module does not translate.
    */
   private static HashMap<String, String> defaultMessages = new HashMap<String, String>();
   
   private String moduleIdentifier;
   private String credentials;
   /**
    * This code, handed out by PluginRegistry, ties this instance's offer-wall result back to
    * onActivityResult.
    */
   private int currencyRequestCode;
   private HashMap<String, String> backendData;

   //------- VirtualCurrencyBackend -----------

   @Override
   public void init(    final String moduleIdentifier, 
                        final HashMap<String,String> backendData )
   {
      if ( VirtualCurrencyManager.enableLogs )
         Log.i( "VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): init()" );
         
      // Both values are required; a missing one throws before any listener is registered or any
      // SDK call is made.
      final String applicationId =  Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, true, null );
      final String applicationSecret = Utility.getStringProperty( moduleIdentifier + "." + BACKEND_KEY_SECURITY_TOKEN, backendData, true, null );
      
      if ( applicationId == null )
         throw new IllegalArgumentException( "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): Invalid application identifier. Use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to set a valid identifier" );
      if ( applicationSecret == null )
         throw new IllegalArgumentException( "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): Invalid security token. Use " + BACKEND_KEY_SECURITY_TOKEN + " to set a valid token" );
      
      if ( VirtualCurrencyManager.enableLogs )
      {
         Log.i( "VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): ApplicationID : " + applicationId );
         Log.i( "VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): Security Token: <hidden>" );
         SponsorPayLogger.enableLogging( true );
      }
         
      this.moduleIdentifier = moduleIdentifier;
      this.backendData = backendData;

      // requestOffers passes the returned code to startActivityForResult, and onActivityResult
      // matches results against it.
      this.currencyRequestCode = PluginRegistry.registerActivityResultListener( this );
        
      final Activity activity = (Activity) Cocos2dxActivity.getContext();
      
      activity.runOnUiThread(
         new Runnable() 
         {
            @Override
            public void run()
            {
               // credentials is set only when this runnable runs. Because requestOffers also posts
               // to the UI thread, an offer request made after init runs after this assignment.
               VirtualCurrencyBackendSponsorpay.this.credentials = SponsorPay.start( applicationId, Utility.getUuid(), applicationSecret, activity );
               
               // disable Toast 
               VirtualCurrencyConnector.shouldShowToastNotification(false);
               
               // The defaults are captured only once per process, while the SDK still holds its
               // own strings. Later inits skip this step, so one module's custom strings are never
               // stored as defaults.
               if( defaultMessages.size() == 0 )
               {
                  defaultMessages.put( LOCALIZED_ERROR_DIALOG_TITLE,      SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.ERROR_DIALOG_TITLE) );
                  defaultMessages.put( LOCALIZED_DISMISS_ERROR_DIALOG,    SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.DISMISS_ERROR_DIALOG) );
                  defaultMessages.put( LOCALIZED_GENERIC_ERROR,           SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.GENERIC_ERROR) );
                  defaultMessages.put( LOCALIZED_LOADING_INTERSTITIAL,    SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.LOADING_INTERSTITIAL) );
                  defaultMessages.put( LOCALIZED_LOADING_OFFERWALL,       SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.LOADING_OFFERWALL) );
               }
            }
         }
      );
   }

   @Override
   public void dispose()
   {
      if ( VirtualCurrencyManager.enableLogs )
         Log.i( "VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): dispose()" );
      // Clearing the marker forces the next module that opens an offer wall to push its own
      // strings again.
      if ( moduleIdentifier.equals( localizationIdentifier ) )
         localizationIdentifier = null;
      
      // Undoes both registrations: the currency listener added by requestCurrencyUpdate and the
      // result code taken in init.
      SponsorpayCurrencyUpdate.sharedInstance().unregisterCurrencyUpdateListener( this );
      PluginRegistry.unregisterActivityResultListener( this.currencyRequestCode );
   }

   @Override
   public void requestOffers()
   {
      if ( VirtualCurrencyManager.enableLogs )
         Log.i( "VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): requestOffers()" );
      
      final Activity activity = (Activity) Cocos2dxActivity.getContext();
      activity.runOnUiThread(
         new Runnable() 
         {
            @Override
            public void run()
            {
               // A null value here means the SDK start in init has not produced credentials, so
               // the wall is not opened.
               if( credentials == null )
               {
                  Log.e( "VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): Credentials unknown" );
               }
               else
               {
                  // The currency name comes from the module's translation key and is null when no
                  // translation is set.
                  String currencyName =  getTranslatedItemName( moduleIdentifier, LOCALIZED_CURRENCY );
                  // This must run before the intent is built, so that the wall and its dialogs use
                  // this module's strings.
                  updateLocalizedText();
                  Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity( credentials, activity.getApplicationContext(), false, currencyName, null );
                  // Launching with currencyRequestCode is what lets onActivityResult react when
                  // the user leaves the wall.
                  activity.startActivityForResult( offerWallIntent, VirtualCurrencyBackendSponsorpay.this.currencyRequestCode );
               }
            };
         }
      );
  }
   

   @Override
   public void requestCurrencyUpdate()
   {
      if ( VirtualCurrencyManager.enableLogs )
         Log.i( "VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): requestCurrencyUpdate()" );
      
      // SponsorpayCurrencyUpdate is a shared instance. With this listener registered, the result
      // of the request reaches onSPCurrencyDeltaReceived or onSPCurrencyServerError.
      SponsorpayCurrencyUpdate.sharedInstance().registerCurrencyUpdateListener( this );
      SponsorpayCurrencyUpdate.sharedInstance().requestCurrencyUpdate();
   }

   /**
    * Returns the module's translation for the given identifier, or null when the key is absent in
    * both its plain and "android."-prefixed forms.
    */
   private String getTranslatedItemName( String moduleIdentifier, String identifier )
   {
      return Utility.getStringProperty( moduleIdentifier + "." + LOCALIZED_ITEM_NAME + identifier, backendData, true, null );
   }

   private void updateLocalizedText()
   {
      // Skips all work when this module's strings are already active. Otherwise each of the five
      // SDK strings is set to the module's translation or, lacking one, to the captured default,
      // so switching from module A to B never leaves A's text behind.
      if ( !moduleIdentifier.equals( localizationIdentifier ) )
      {
         String localizedText = getTranslatedItemName( moduleIdentifier, LOCALIZED_ERROR_DIALOG_TITLE );
         if( localizedText == null )
            localizedText = defaultMessages.get( LOCALIZED_ERROR_DIALOG_TITLE );
         SponsorPayPublisher.setCustomUIString( SponsorPayPublisher.UIStringIdentifier.ERROR_DIALOG_TITLE, localizedText );
         
         localizedText = getTranslatedItemName( moduleIdentifier, LOCALIZED_DISMISS_ERROR_DIALOG );
         if( localizedText == null )
            localizedText = defaultMessages.get( LOCALIZED_DISMISS_ERROR_DIALOG );
         SponsorPayPublisher.setCustomUIString( SponsorPayPublisher.UIStringIdentifier.DISMISS_ERROR_DIALOG, localizedText );
         
         localizedText = getTranslatedItemName( moduleIdentifier, LOCALIZED_GENERIC_ERROR );
         if( localizedText == null )
            localizedText = defaultMessages.get( LOCALIZED_GENERIC_ERROR );
         SponsorPayPublisher.setCustomUIString( SponsorPayPublisher.UIStringIdentifier.GENERIC_ERROR, localizedText );
         
         localizedText = getTranslatedItemName( moduleIdentifier, LOCALIZED_LOADING_INTERSTITIAL );
         if( localizedText == null )
            localizedText = defaultMessages.get( LOCALIZED_LOADING_INTERSTITIAL );
         SponsorPayPublisher.setCustomUIString( SponsorPayPublisher.UIStringIdentifier.LOADING_INTERSTITIAL, localizedText );
         
         localizedText = getTranslatedItemName( moduleIdentifier, LOCALIZED_LOADING_OFFERWALL );
         if( localizedText == null )
            localizedText = defaultMessages.get( LOCALIZED_LOADING_OFFERWALL );
         SponsorPayPublisher.setCustomUIString( SponsorPayPublisher.UIStringIdentifier.LOADING_OFFERWALL, localizedText );
      
         // The marker is recorded only after all five strings have been set.
         localizationIdentifier = moduleIdentifier;
      }
   }

   @Override
   public void onSPCurrencyDeltaReceived( CurrencyServerDeltaOfCoinsResponse response )
   {
      if ( VirtualCurrencyManager.enableLogs )
         Log.i( "VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): onSPCurrencyDeltaReceived(" + response.getDeltaOfCoins() + ")" );
      
       // The delta is rounded to the nearest whole coin: 2.5 gives 3, while 0.4 gives 0 and is
       // dropped. Zero or negative results are never reported.
       int earnedCoins = (int) Math.round( response.getDeltaOfCoins() );
       if( earnedCoins > 0 )
          VirtualCurrencyManager.fireOnCoinsEarned( moduleIdentifier, earnedCoins );
   }

   /**
    * Errors are only logged, and only when logs are enabled; no event reaches
    * VirtualCurrencyManager.
    */
   @Override
   public void onSPCurrencyServerError( CurrencyServerAbstractResponse response )
   {
      if ( VirtualCurrencyManager.enableLogs )
         Log.i( "VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): onSPCurrencyDeltaReceived(" + response.getErrorMessage() + ")" );
   }

   @Override
   public String getCredentials()
   {
      return credentials;
   }

   @Override
   public void onActivityResult( int requestCode, int resultCode, Intent intent )
   {
      if ( VirtualCurrencyManager.enableLogs )
         Log.i( "VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + ") : onActivityResult(" + requestCode + ", " + resultCode + ", " + intent + ")" );
         
      // Results carrying other request codes are ignored. The balance refresh starts before the
      // close is reported, and any coins earned arrive later through onSPCurrencyDeltaReceived.
      if ( requestCode == currencyRequestCode )
      {
         requestCurrencyUpdate();
         VirtualCurrencyManager.fireOnOfferwallClosed( moduleIdentifier );
      }
   }
}
