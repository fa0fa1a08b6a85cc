/*
 * Drives in-app purchases through the Play Store's billing service: startSetup binds the service
 * and, once it reports in-app support, stores it in mService, which every other operation needs.
 * launchPurchaseFlow records one pending request code and listener that handleActivityResult later
 * consumes; queryInventoryAsync and consumeAsync run service calls on their own threads and post
 * results back through mMainHandler. Purchases from the service pass Security.verifyPurchase
 * before becoming Purchase objects, and failures become IabResult codes rather than thrown
 * exceptions, apart from the IllegalStateException for calls made before setup.
 */
package com.lanberix.melrarel.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing helper (billing API version 3, item type "inapp"). It binds the Play Store's
 * billing service, checks every purchase's signature against the app's public key, and answers
 * its listeners on the main thread.
 */
public class IabHelper {
    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Used both for a failed bind and for a null binder in startSetup, so listeners see one code
     * for either.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Negative, so they stay apart from the billing service's own response codes, which are zero
     * or greater.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    // Keys of the billing service's bundles and of the purchase screen's result
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * The only item type this helper asks for; subscriptions are never queried.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Passed as the first argument of every billing service call.
     */
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    /**
     * Gates only logDebug; MyLog.e errors are logged regardless.
     */
    private boolean mDebugLog = false;
    private Context mContext;
    /**
     * Public key text handed to Security.verifyPurchase for each purchase.
     */
    private String mSignatureBase64;
    // Set once setup has succeeded
    private IInAppBillingService mService;
    /**
     * Bound to the main looper, so results from the worker threads reach listeners on the UI
     * thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    // The purchase flow waiting for its activity result
    private int mRequestCode;
    /**
     * Cleared by handleActivityResult before the listener runs, so each purchase result is
     * delivered at most once; a new launchPurchaseFlow overwrites both fields.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * @param base64PublicKey the app's X.509 RSA public key in base64, used to check purchase
     *                        signatures
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context outlives any activity, so the helper holds no activity reference
        // and can bind the service without one.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the Play Store's billing service and checks that it supports in-app items. The
     * listener hears the outcome once the service is connected (on the main thread).
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // From here on checkSetupDone throws for every operation until startSetup succeeds
                // again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
                // asInterface gives null for a null binder; that case reports the same code as a
                // failed bind.
                if (billing == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device"));
                    return;
                }
                logDebug("Billing service connected.");
                try {
                    // Any non-zero code from the service is passed through unchanged as the
                    // result's response.
                    int response = billing.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Assigned only after the support check, so checkSetupDone accepts calls only for
                // a service known to support in-app items.
                mService = billing;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns false when no matching service can be bound; the listener is then
        // called at once on the caller's thread rather than from the connection.
        if (!mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    /**
     * Asks the billing service for a buy intent and starts the Play Store's purchase screen. The
     * result comes back through the activity's onActivityResult, which must hand it to
     * handleActivityResult. A refused request (e.g. 7, already owned) answers the listener at once.
     *
     * @param extraData the developer payload, returned in the purchase
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Throws IllegalStateException before setup, rather than reporting through the listener.
        checkSetupDone("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
                    sku, ITEM_TYPE_INAPP, extraData);
            // getInt gives 0 when the key is missing, which reads as OK.
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                MyLog.e(TAG, "Unable to buy item, Error response: " + response);
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // The empty Intent supplies no fill-in values and the zero flags change nothing, so
            // the purchase screen starts as the PendingIntent describes it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            // Recorded only after the screen starts, so a failed send leaves any earlier pending
            // flow's fields untouched.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
        } catch (IntentSender.SendIntentException e) {
            MyLog.e(TAG, "SendIntentException while launching purchase flow for sku " + sku);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            MyLog.e(TAG, "RemoteException while launching purchase flow for sku " + sku);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Handles the purchase screen's activity result.
     *
     * @return false when requestCode is not the pending purchase flow's, true when handled
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or a second result after the listener was cleared, is
        // left for the caller to handle.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any branch runs, so even a bad or canceled result ends this flow.
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        // A cancel is reported as IABHELPER_USER_CANCELLED whatever data came with it.
        if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled.");
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled");
        } else if (data == null) {
            MyLog.e(TAG, "Null data in IAB activity result.");
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE extra counts as OK, so success then rests on resultCode and
            // the signature check.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // Both must say OK, e.g. RESULT_OK with response 7 still goes to the failure branch
            // and reports 7.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                logDebug("Purchase data: " + purchaseData);
                // Unsigned or mis-signed data never becomes a Purchase; verifyPurchase also
                // returns false for null data or signature.
                if (Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                    try {
                        purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        MyLog.e(TAG, "Failed to parse purchase data.");
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                } else {
                    MyLog.e(TAG, "Purchase signature verification FAILED.");
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
                }
            } else {
                MyLog.e(TAG, "Purchase failed. Result code: " + resultCode + ", response: " + response);
                // The service's own code is passed through as the response.
                result = new IabResult(response, "Problem purchasing item.");
            }
        }
        // Called on whatever thread delivers onActivityResult; purchase is non-null only on the
        // success path.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Queries owned purchases (those with a bad signature are skipped) and, when querySkuDetails,
     * the details of moreSkus, on a background thread. The listener is called on the main thread.
     *
     * @throws IllegalStateException when setup has not succeeded
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Checked on the caller's thread, so a call before setup throws there instead of inside
        // the worker.
        checkSetupDone("queryInventory");
        new Thread(new Runnable() {
            public void run() {
                // Starts as success and is replaced by the first failure; later steps are skipped
                // once an earlier one fails.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                final Inventory inv = new Inventory();
                try {
                    // On failure inv keeps whatever was added before the error, and it is still
                    // handed to the listener.
                    int response = queryPurchases(inv);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    } else if (querySkuDetails) {
                        // moreSkus must be non-null here, since querySkuDetails copies it into an
                        // ArrayList.
                        response = querySkuDetails(inv, moreSkus);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory (querying prices of items).");
                        }
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // A final copy is needed because the posted Runnable can capture only final
                // locals.
                final IabResult answer = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(answer, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes a purchase on a background thread, so it can be bought again. The listener is
     * called on the main thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.getToken());
                    // Uses the purchase's token, so a Purchase whose data had no purchaseToken
                    // sends an empty string.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Successful consume of sku " + purchase.getSku());
                    } else {
                        result = new IabResult(response, "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    // The message embeds purchase.toString, i.e. the item type and the original
                    // JSON.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
                final IabResult answer = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, answer);
                    }
                });
            }
        }).start();
    }

    /**
     * Pages through owned items: each reply may carry a continuation token that is passed back to
     * fetch the next page, and the loop ends when the token is null or empty.
     */
    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(),
                    ITEM_TYPE_INAPP, continueToken);
            int response = ownedItems.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A failing page returns its code at once; purchases from earlier pages stay in
                // inv.
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The data and signature lists are parallel, entry i of one matching entry i of the
            // other.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    // Inventory keys by sku, so a second purchase of the same sku replaces the
                    // first.
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } else {
                    MyLog.e(TAG, "Purchase signature verification FAILED, skipping: " + purchaseData);
                }
            }
            // getString gives null when the key is absent, which isEmpty treats like an empty
            // token, ending the loop.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        Bundle querySkus = new Bundle();
        // Copied because putStringArrayList takes an ArrayList while moreSkus is any List.
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(moreSkus));
        Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(),
                ITEM_TYPE_INAPP, querySkus);
        int response = skuDetails.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        // Each entry is one item's JSON; a malformed one throws JSONException out to
        // queryInventoryAsync.
        for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private void checkSetupDone(String operation) {
        // mService is null before setup succeeds and again after a disconnect.
        if (mService == null) {
            MyLog.e(TAG, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            MyLog.i(TAG, msg);
        }
    }
}
