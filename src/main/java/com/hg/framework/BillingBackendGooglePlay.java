/*
 * Runs in-app purchases for one billing module by binding to the billing service in the
 * com.android.vending package and turning its replies into BillingManager callbacks. Background
 * requests are wrapped in AsyncTasks and queued by processRequest until onServiceConnected
 * supplies the service binder, then run with it. Purchases start in requestPurchase and finish in
 * onActivityResult, where the signed purchase data is checked against the developer key before
 * success is reported. Restored and newly bought consumable items leave their purchase token in
 * mPurchasesToConsume until consumePurchase spends it. init must run before any request, because
 * it registers the result listener and starts the service binding.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingBackend;
import com.hg.framework.manager.billing.BillingError;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the service connection, the backend BillingManager drives, and the receiver of the
 * purchase screen's activity result, so all three callback paths share the fields below.
 */
public class BillingBackendGooglePlay implements ServiceConnection, BillingBackend, IActivityResultListener {
    static final String LOG_TAG = "BillingBackend-GooglePlay";
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.debug.logs";
    private static final String BACKEND_KEY_ANALYTICS_MODULE = "googleplay.analytics.module";
    private static final String BACKEND_KEY_DEVELOPER_KEY = "googleplay.developer.key";

    private final String mModuleIdentifier;
    private final String mAnalyticsModule;
    private final boolean mEnableDebugLogs;
    private final String mDeveloperKey;
    private IInAppBillingService mService;
    /**
     * Tasks created before the service is bound; onServiceConnected executes each of them once and
     * then empties the list.
     */
    private final ArrayList<AsyncTask<IInAppBillingService, Void, ?>> mPendingRequests;
    /**
     * Request code handed out by PluginRegistry in init; it is passed to requestPurchase and
     * released again in dispose.
     */
    private int mPurchaseRequestCode;
    /**
     * Each of these three flags blocks a second request of its kind while one is queued or
     * running, and is cleared in that task's onPostExecute. A task that never runs, because the
     * service never connects, leaves its flag set.
     */
    private boolean mInAppBillingSupportedRequestActive;
    private boolean mItemInformationRequestActive;
    private boolean mRestoreTransactionsRequestActive;
    /**
     * Registered items keyed by item identifier, each marked consumable or managed by the
     * constructor.
     */
    private final HashMap<String, ItemData> mItemData;
    /**
     * Item of the last purchase flow that started; onActivityResult uses it in failure reports and
     * as the product id when the purchase JSON has none.
     */
    private String mPendingPurchaseItem;
    /**
     * One purchase token per consumable item, keyed by item identifier. A later purchase or
     * restore of the same item overwrites the stored token.
     */
    private HashMap<String, String> mPurchasesToConsume = new HashMap<String, String>();

    public BillingBackendGooglePlay(String moduleIdentifier, HashMap<String, String> properties) {
        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
        mAnalyticsModule = FrameworkWrapper.getStringProperty(BACKEND_KEY_ANALYTICS_MODULE, properties, null);
        mDeveloperKey = FrameworkWrapper.getStringProperty(BACKEND_KEY_DEVELOPER_KEY, properties, null);

        mPendingRequests = new ArrayList<AsyncTask<IInAppBillingService,Void,?>>();
        mInAppBillingSupportedRequestActive = false;
        mItemInformationRequestActive = false;
        mRestoreTransactionsRequestActive = false;

        mItemData = new HashMap<String, ItemData>();
        // Each property value is an item identifier, and the key prefix decides its kind. Two keys
        // that name the same value leave only one entry, and HashMap iteration order decides
        // whether it ends up consumable or managed.
        for(String key : properties.keySet()) {
            String value = properties.get(key);
            if(key.startsWith("billingmanager.consumable.item")) {
                mItemData.put(value, new ItemData(value, true));
            } else if(key.startsWith("billingmanager.managed.item")) {
                mItemData.put(value, new ItemData(value, false));
            }
        }

        // Construction fails with IllegalArgumentException unless there is a developer key and at
        // least one registered item, so every instance has both.
        if ((mDeveloperKey == null) || (mItemData.size() == 0)) {
            Log.e(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): init()");
            Log.e(LOG_TAG, "    ERROR initializing the plugin");
            if(mDeveloperKey == null) {
                Log.e(LOG_TAG, "    Missing developer key, use " + BACKEND_KEY_DEVELOPER_KEY
                        + "to set a valid developer key");
            }
            if(mItemData.size() == 0) {
                Log.e(LOG_TAG, "    No items were registered, use either "
                        + "billingmanager.managed.item.<item index> or "
                        + "billingmanager.managed.item.<item index> to register items");
            }
            throw new IllegalArgumentException("Failed to create " + LOG_TAG + " module: " + mModuleIdentifier);
        }
    }

    /**
     * Identifiers that were never registered count as not consumable, so their tokens are never
     * stored for consumption.
     */
    public boolean isConsumeableItem(String itemIdentifier) {
        final ItemData data = mItemData.get(itemIdentifier);
        if(data != null) {
            return data.getIsConsumable();
        } else {
            return false;
        }
    }

    /**
     * With no bound service the task waits in mPendingRequests. Otherwise it starts at once, and
     * doInBackground receives mService as params[0].
     */
    private void processRequest(AsyncTask<IInAppBillingService, Void, ?> task) {
        if (mService == null) {
            mPendingRequests.add(task);
        } else {
            task.execute(mService);
        }
    }

    /**
     * Walks every page of owned purchases, starting with a null continuation token and passing
     * each page's token to the next call. For example, a first page carrying two purchases and a
     * token leads to a second call, and when that page has no token the method returns 0. It runs
     * on the task's worker thread.
     */
    private int requestRestoreTransactionsRecursive(IInAppBillingService service, String continuationToken) {
        Bundle restoreTransactionsBundle = BillingAPI.getPurchases(service, continuationToken);
        // A missing bundle, or any response code other than 0, stops the walk at this page and
        // yields 6. Purchases already reported from earlier pages stay reported.
        if ((restoreTransactionsBundle == null) || (getResponseCodeFromBundle(restoreTransactionsBundle) != 0)) {
            return 6;
        }

        final ArrayList<String> itemIds = restoreTransactionsBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        final ArrayList<String> purchaseDataList = restoreTransactionsBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        final ArrayList<String> signatureList = restoreTransactionsBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        final String nextContinuationToken = restoreTransactionsBundle.getString("INAPP_CONTINUATION_TOKEN");

        // When any list is missing, this page's purchases are skipped, but the continuation token
        // is still followed below.
        if ((signatureList == null) || (itemIds == null) || (purchaseDataList == null)) {
            Log.e(LOG_TAG,
                    LOG_TAG + ": error restoring transactions: Invalid data");
        } else {
            // The three lists are read in parallel by index, so entry i of each belongs to the
            // same purchase, and the data list's size sets the count.
            for(int i=0;i<purchaseDataList.size();++i) {
                final String purchaseData = purchaseDataList.get(i);
                final String signature = signatureList.get(i);
                final String itemIdentifier = itemIds.get(i);
                if(!verifyPurchase(mDeveloperKey, purchaseData, signature)) {
                    Log.e(LOG_TAG,
                            LOG_TAG + ": Failed to restore purchase for item " + itemIdentifier
                                    + ": Signature verification failed");
                    continue;
                }

                try {
                    if (mEnableDebugLogs) {
                        Log.i(LOG_TAG, LOG_TAG + ": Restoring purchase for item " + itemIdentifier);
                    }
                    final JSONObject json = new JSONObject(purchaseData);
                    // Prefers "token" and falls back to "purchaseToken". For JSON that has only
                    // purchaseToken, that value is stored, and with neither key the text "<unknown
                    // token>" is stored.
                    final String purchaseToken = json.optString("token", json.optString("purchaseToken", "<unknown token>"));
                    BillingManager.fireOnTransactionRestored(mModuleIdentifier, itemIdentifier, 1);
                    // Only consumable items keep a token, so consumePurchase can later spend a
                    // restored consumable, while managed items stay owned.
                    if (isConsumeableItem(itemIdentifier)) {
                        mPurchasesToConsume.put(itemIdentifier, purchaseToken);
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, LOG_TAG
                            + ": exception parsing the server response: "
                            + e.getMessage());
                }
            }
        }

        // Recurses once per page, so the stack depth grows with the number of pages the service
        // returns.
        if(nextContinuationToken == null) {
            return 0;
        } else {
            return requestRestoreTransactionsRecursive(service, nextContinuationToken);
        }
    }

    /**
     * Purchase outcomes reach analytics only when an analytics module is configured, logged as a
     * string parameter under the product id.
     */
    private void trackBillingResult(String productId, String resultCode) {
        if(mAnalyticsModule != null) {
            AnalyticsManager.logEventWithStringParameter(mAnalyticsModule,
                    "HG:InAppPurchase", productId, resultCode);
        }
    }

    /**
     * Fails without trying to parse anything when the data, key or signature is null or empty. A
     * key that cannot be decoded also yields false.
     */
    private boolean verifyPurchase(String developerKey, String purchaseData,
                                           String signature) {

        // Checks the purchase data against its signature using the developer's public key.
        boolean verificationSuccessful = false;
        if (TextUtils.isEmpty(purchaseData)
                || TextUtils.isEmpty(developerKey)
                || TextUtils.isEmpty(signature)) {
            Log.e(LOG_TAG, "Purchase verification failed: missing data.");
        } else {
            final PublicKey key = generatePublicKey(developerKey);
            if (key != null) {
                verificationSuccessful = verify(key, purchaseData, signature);
            }
        }
        return verificationSuccessful;
    }

    /**
     * The developer key is expected as Base64 of an X.509 encoded RSA public key. Any decoding or
     * key error is logged and turns into null.
     */
    private PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            final byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error generating public key: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns true only when the SHA1withRSA signature, Base64 decoded, matches the message. Any
     * exception, such as bad Base64, yields false.
     */
    private boolean verify(PublicKey publicKey, String message, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // Signs the message's bytes in the platform default charset, so the bytes must match
            // the ones the signature was made over.
            sig.update(message.getBytes());
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.e(LOG_TAG, "Error verifying purchase");
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception verifying purchase: " + e.getMessage());
        }
        return false;
    }

    /**
     * Reads RESPONSE_CODE whatever its boxed type. Absent gives 0, an Integer or Long is used as
     * is (Long 3L gives 3), and any other type is logged and given 6.
     */
    static int getResponseCodeFromBundle(Bundle response) {
        final Object responseCode = response.get("RESPONSE_CODE");
        int responseCodeInt;
        if (responseCode == null) {
            responseCodeInt = 0;
        } else if(responseCode instanceof Integer) {
            responseCodeInt = (Integer) responseCode;
        } else if(responseCode instanceof Long) {
            responseCodeInt = (int) (((Long) responseCode).longValue());
        } else {
            Log.e(LOG_TAG, "Unexpected type for bundle response code: " + responseCode.getClass().getName());
            responseCodeInt = 6;
        }
        return responseCodeInt;
    }

    @Override
    public void consumePurchase(String itemIdentifier){
        if(mEnableDebugLogs) {
            Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): consumePurchase()");
            Log.i(LOG_TAG, "    Item Identifier: " + itemIdentifier);
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // remove() makes each stored token usable once, so a second call for the same item does
        // nothing. An item with no stored token is ignored.
        final String purchaseToken = mPurchasesToConsume.remove(itemIdentifier);
        if(purchaseToken != null) {
            BillingAPI.consumePurchase(mService, purchaseToken);
        }
    }

    @Override
    public void dispose(){
        if(mEnableDebugLogs) {
            Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): dispose()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        // Releases the request code first, then unbinds only if a service is connected, and clears
        // mService so nothing further uses the binder.
        PluginRegistry.unregisterActivityResultListener(mPurchaseRequestCode);
        if (mService != null) {
            FrameworkWrapper.getActivity().unbindService(this);
            mService = null;
        }
    }

    @Override
    public void init() {
        // The request code has to exist before any purchase, because requestPurchase passes it on
        // and PluginRegistry returns results under it.
        mPurchaseRequestCode = PluginRegistry.registerActivityResultListener(this);

        final Activity activity = FrameworkWrapper.getActivity();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // The binding completes asynchronously in onServiceConnected; until then processRequest
        // only queues work.
        activity.bindService(intent, this, Context.BIND_AUTO_CREATE);

        if(mEnableDebugLogs) {
            Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): init()");
            Log.i(LOG_TAG, "    Managed Items:");
            boolean hasItems = false;
            for(ItemData itemData : mItemData.values()) {
                if(!itemData.getIsConsumable()) {
                    Log.i(LOG_TAG, "        " + itemData.getItemIdentifier());
                    hasItems = true;
                }
            }
            if(!hasItems) {
                Log.i(LOG_TAG, "        none");
            }
            Log.i(LOG_TAG, "    Consumable Items:");
            hasItems = false;
            for(ItemData itemData : mItemData.values()) {
                if(itemData.getIsConsumable()) {
                    Log.i(LOG_TAG, "        " + itemData.getItemIdentifier());
                    hasItems = true;
                }
            }
            if(!hasItems) {
                Log.i(LOG_TAG, "        none");
            }
            Log.i(LOG_TAG, "    Analytics Module: " + mAnalyticsModule);
            Log.i(LOG_TAG, "    Developer Key: " + mDeveloperKey);
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
    }

    @Override
    public void isBillingSupported() {
        if(mEnableDebugLogs) {
            Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): isBillingSupported()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // A repeat call while a check is already pending is ignored, and the callback from the
        // pending check answers both.
        if (!mInAppBillingSupportedRequestActive) {
            mInAppBillingSupportedRequestActive = true;
            processRequest(new AsyncTask<IInAppBillingService, Void, Integer>() {
                @Override
                protected Integer doInBackground(IInAppBillingService...params) {
                    return BillingAPI.isBillingSupported(params[0]);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if(mEnableDebugLogs) {
                        Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): isBillingSupported()");
                        Log.i(LOG_TAG, "    Result: " + result);
                        Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
                    }
                    mInAppBillingSupportedRequestActive = false;
                    // Only response code 0 reports support; every other code reports no support.
                    if(result.intValue() == 0) {
                        BillingManager.fireOnInAppPurchaseSupported(mModuleIdentifier, true);
                    } else {
                        BillingManager.fireOnInAppPurchaseSupported(mModuleIdentifier, false);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mEnableDebugLogs) {
            Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): requestPurchase()");
            Log.i(LOG_TAG, "    Request Code: " + requestCode);
            Log.i(LOG_TAG, "    Result Code: " + resultCode);
            Log.i(LOG_TAG, "    Intent: " + data);
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // Without an intent there is nothing to verify, so the pending item is reported as failed
        // with an unknown error.
        if(data == null) {
            Log.e(LOG_TAG, LOG_TAG + ": Purchase failed, as we didn't receive any response data");
            BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, mPendingPurchaseItem,
                    BillingError.ERROR_UNKNOWN);
            return;
        }

        // A missing RESPONSE_CODE extra counts as 0, so success then depends on the result code
        // and the signed data.
        final int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        final String purchaseSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Success needs both RESULT_OK and response code 0, plus purchase data that passes
        // signature verification and parses as JSON.
        if ((resultCode == Activity.RESULT_OK) && (responseCode == 0)) {
            if (purchaseData == null || purchaseSignature == null) {
                Log.e(LOG_TAG, LOG_TAG + ": Could not determine purchase or signature data");
                BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, mPendingPurchaseItem,
                        BillingError.ERROR_UNKNOWN);
            } else if (!verifyPurchase(mDeveloperKey, purchaseData, purchaseSignature)) {
                Log.e(LOG_TAG, LOG_TAG + ": Signature verification failed");
                trackBillingResult(mPendingPurchaseItem, "ERROR: Signature verification Failed");
                BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, mPendingPurchaseItem,
                        BillingError.ERROR_DEVELOPER_ERROR);
            } else {
                try {
                    JSONObject json = new JSONObject(purchaseData);
                    // The product id from the signed data wins over mPendingPurchaseItem, so
                    // success and token storage use the item that was actually bought.
                    final String productId = json.optString("productId", mPendingPurchaseItem);
                    final String orderId = json.optString("orderId", "<unknown order>");
                    final String purchaseToken = json.optString("token", json.optString("purchaseToken", "<unknown token>"));
                    if(mAnalyticsModule != null) {
                        ItemData item = mItemData.get(productId);
                        if(item != null) {
                            final double itemPrice = item.getItemPrice();
                            final String currencyIso4217 = item.getItemCurrency();
                            // An ecommerce event is sent only when the item's stored price is
                            // positive and a currency is known, which needs item information
                            // received earlier.
                            if (itemPrice > 0 && currencyIso4217 != null) {
                                AnalyticsManager.trackEcommerceEvent(mAnalyticsModule, orderId, "GooglePlay", itemPrice, productId, productId, currencyIso4217, 1);
                            }
                        }
                    }
                    trackBillingResult(productId, "SUCCESS");
                    BillingManager.fireOnRequestPurchaseSuccess(mModuleIdentifier, productId, 1);
                    // The token is kept only after success was reported, so the game can consume
                    // the item once it has granted it.
                    if(isConsumeableItem(productId)) {
                        mPurchasesToConsume.put(productId, purchaseToken);
                    }
                } catch(JSONException e) {
                    Log.e(LOG_TAG, LOG_TAG + ": Exception parsing the server response: "
                            + e.getMessage());
                    trackBillingResult(mPendingPurchaseItem, "ERROR: Invalid Server Response");
                    BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, mPendingPurchaseItem,
                            BillingError.ERROR_UNKNOWN);
                }
            }
        } else {
            // Failure branches: RESULT_OK with a nonzero response code, user cancel, and any other
            // result code. Each is reported to analytics and to BillingManager with its own error
            // kind.
            if (resultCode == Activity.RESULT_OK) {
                Log.e(LOG_TAG, LOG_TAG + ": Error processing purchase request");
                trackBillingResult(mPendingPurchaseItem, "ERROR: Cannot process request");
                BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, mPendingPurchaseItem,
                        BillingError.ERROR_UNKNOWN);
            } else if(resultCode == Activity.RESULT_CANCELED) {
                Log.e(LOG_TAG, LOG_TAG + ": Error processing purchase request: User cancelled");
                trackBillingResult(mPendingPurchaseItem, "CANCELED");
                BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, mPendingPurchaseItem,
                        BillingError.ERROR_USER_CANCELED);
            } else {
                Log.e(LOG_TAG, LOG_TAG + ": Error processing purchase request: Unkown error");
                trackBillingResult(mPendingPurchaseItem, "ERROR: unkown error");
                BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, mPendingPurchaseItem,
                        BillingError.ERROR_UNKNOWN);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if(mEnableDebugLogs) {
            Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): onServiceConnected()");
            Log.i(LOG_TAG, "    ComponentName: " + name);
            Log.i(LOG_TAG, "    IBinder: " + service);
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        // Once mService is set, processRequest stops queuing and executes new tasks directly.
        mService = IInAppBillingService.Stub.asInterface(service);
        // Queued tasks start in the order they were added, all with the same binder.
        for(AsyncTask<IInAppBillingService, Void, ?> request : mPendingRequests) {
            request.execute(mService);
        }
        mPendingRequests.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if(mEnableDebugLogs) {
            Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): onServiceDisconnected()");
            Log.i(LOG_TAG, "    ComponentName: " + name);
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        mService = null;
    }

    @Override
    public void requestItemInformation() {
        if(mEnableDebugLogs) {
            Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): requestItemInformation()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // Skips the call while an earlier item query is queued or running.
        if (!mItemInformationRequestActive) {
            mItemInformationRequestActive = true;
            processRequest(new AsyncTask<IInAppBillingService, Void, Bundle>() {
                @Override
                protected Bundle doInBackground(IInAppBillingService...params) {
                    return BillingAPI.getSkuDetails(params[0], mItemData);
                }

                @Override
                protected void onPostExecute(Bundle result) {
                    // Cleared first, so a callback that reacts to the events below may start a new
                    // query.
                    mItemInformationRequestActive = false;

                    // Only DETAILS_LIST entries whose productId is registered update their
                    // ItemData and create native item information. Entries that fail to parse are
                    // logged and skipped.
                    if(result != null && getResponseCodeFromBundle(result) == 0) {
                        final ArrayList<String> responseList = result.getStringArrayList("DETAILS_LIST");
                        for(String thisResponse : responseList) {
                            try {
                                final JSONObject jsonObject = new JSONObject(thisResponse);
                                final String productId = jsonObject.getString("productId");
                                final ItemData item = mItemData.get(productId);
                                if(item != null) {
                                    item.updateFromJsonObject(jsonObject);
                                    if(mEnableDebugLogs) {
                                        Log.i(LOG_TAG, LOG_TAG + ": received item information: "
                                                + productId + " Name: " + item.getItemName() + " Price: " + item.getItemPriceString());
                                    }
                                    BillingManager.fireCreateNativeItemInformation(mModuleIdentifier,
                                            productId, item.getItemName(), item.getItemPriceString());
                                }
                            } catch (JSONException e) {
                                Log.e(LOG_TAG, "Error processing getSkuDetails(): " + e.getMessage());
                            }
                        }
                    } // no information could be received on any items

                    // Fires even when the query failed or returned nothing, so listeners always
                    // learn that the item request has finished.
                    BillingManager.fireOnReceivedItemInformation(mModuleIdentifier);
                }
            });
        }
    }

    @Override
    public void requestPurchase(String item) {
        if(mEnableDebugLogs) {
            Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): requestPurchase()");
            Log.i(LOG_TAG, "    Item Identifier: " + item);
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // Uses the current mService directly instead of queuing through processRequest.
        // mPendingPurchaseItem changes only when the call returns 0; any other value fails the
        // item at once.
        if(BillingAPI.requestPurchase(mService, mPurchaseRequestCode, item) == 0) {
            mPendingPurchaseItem = item;
            if(mAnalyticsModule != null) {
                AnalyticsManager.enterView(mAnalyticsModule, "HG:GooglePlayBillingPopup");
            }
        } else {
            BillingManager.fireOnRequestPurchaseFailure(mModuleIdentifier, item,
                    BillingError.ERROR_UNKNOWN);
        }
    }

    @Override
    public void requestRestoreTransactions() {
        if(mEnableDebugLogs) {
            Log.i(LOG_TAG, LOG_TAG + "(" + mModuleIdentifier + "): requestRestoreTransactions()");
            Log.i(LOG_TAG, "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // Skips the call while an earlier restore is queued or running.
        if (!mRestoreTransactionsRequestActive) {
            mRestoreTransactionsRequestActive = true;
            processRequest(new AsyncTask<IInAppBillingService, Void, Integer>() {
                @Override
                protected Integer doInBackground(IInAppBillingService...params) {
                    // The whole paged walk runs off the main thread, and restored items are
                    // reported from inside it as they are found.
                    return requestRestoreTransactionsRecursive(params[0], null);
                }

                @Override
                protected void onPostExecute(Integer result) {
                    mRestoreTransactionsRequestActive = false;

                    // A nonzero result is only logged; no failure callback reaches BillingManager,
                    // and items already restored stay reported.
                    if(result.intValue() != 0) {
                        Log.e(LOG_TAG, "Error restoring purchases: " + result);
                    }
                }
            });
        }
    }
}
