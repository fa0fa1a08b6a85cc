// Stand-in for the Play Store's in-app billing service, the one bound with the action
// "com.android.vending.billing.InAppBillingService.BIND" in package "com.android.vending".
// It answers unpaid: getBuyIntent answers 1 (user cancelled) until a test calls setSelling(true).
// Then it sells, signing each purchase with the private half of the key whose public half is
// base64PublicKey in assets/funcellconfig.xml, and keeps it owned until consumed.
// The store's state (selling, owned purchases) belongs to the instance.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    private static final String TAG = "PlayStoreBilling";

    // RSA private key, PKCS#8 DER in base64
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgDUGpAWPSXQPaoj6dIM/IUfkgYkqI3NjOiYlV3dE6vFPt7fvTxNd6fCAPdDYdtu2Od78MVANsO9/TvqziHCluU0oF8vlM44ZFxAQSrQYxoxL1zGu0NAkc+bf3pbU8nCBqY4rlzH10mRO5b4wnjcLTB2XbTROQMOb+76D+81p/jW2PRHx2NaBhUOVFYTjUXDgsupQowKkNxcx0aNDvXGLgjzZzApxjaldmHVnO+X19tUqYbl45PQlr6Q8ZT1tlrfrUjEtzXcRKwz2Ib7MhFEBAGfkcRR1XhsjmdpOyCHZWUfaQRuisvoOExEeqeLFxh/Gjg2r47quekAW88RQP6Fj64nV6ox5bPDPBfKrolFd9OUFVCl9+gKBwCuPjOiewWiVPJqsRr8V4jTlW3c0SCU5tLPm06LAnhMOGMnORcc8AXo+3CD8HXgnFXiyHSOiGSRApzYHoZN7gmiw8DkI8NHzu0IwxiCFKYpbhkRSCo+XCd8IK2SFdkh9mpsMX70QG1QOLk0KnTEjzP/EQkaORp50hXNvV5t1AVZBHlp8QEZn+q7YszyYvgBY1rryAc8Cnd1FNEhHrhp/nls4jpFsDTkRmW+GaIMAjmBalvIq4mytZZFpJ5tiMv1sOKJRrCEllJ1jQ3c8GeBaGm5HYptlkSS8KrG4fPqIh40Ds++aw9A+AfnvOaUCRuMEUkuoiwDPqbSstUFG4GBa6iULWTDYszqaYxGNXEdWZpGf2XN/QsSRF1DTbVIVR0kcHrXku7TIXi068zGGoKqq+yCE+wj4rpux+4TaOqtpH9+A7R9ww==";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private boolean mSelling;
    private int mOrderCount;
    // Owned, not yet consumed purchases by sku: {purchase data JSON, signature, purchase token}
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    /** @param context makes the purchase screen's PendingIntent */
    public PlayStoreBillingService(Context context) {
        mContext = context;
    }

    /** A test's switch: true makes getBuyIntent sell. */
    public synchronized void setSelling(boolean selling) {
        mSelling = selling;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Any type but "inapp" answers 3, so subscriptions read as unsupported, unlike the Play
        // Store, which supports "subs" under API version 3.
        return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** Details of every requested id (ITEM_ID_LIST), with a price computed from the id. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // The price comes from the id's hash: 1000 to 10900 in steps of 100 (hash mod 100 of
            // 37 gives 4700). The Play Store instead returns only the app's configured products at
            // their set prices, while here every requested id gets details.
            long won = 1000 + (sku.hashCode() & 0x7fffffff) % 100 * 100;
            try {
                details.add(new JSONObject()
                        .put("productId", sku)
                        .put("type", type)
                        .put("price", "KRW " + won)
                        .put("price_amount_micros", won * 1000000)
                        .put("price_currency_code", "KRW")
                        .put("title", sku)
                        .toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /**
     * 7 while sku is owned; 1 (user cancelled) unless selling; when selling, 0 with BUY_INTENT,
     * the purchase screen, whose Intent carries the screen's result as extras: RESPONSE_CODE 0,
     * INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE. The sold purchase is owned from then on.
     */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle answer = new Bundle();
        if (mOwned.containsKey(sku)) {
            Log.i(TAG, "getBuyIntent " + sku + ": already owned");
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return answer;
        }
        if (!mSelling) {
            Log.i(TAG, "getBuyIntent " + sku + ": not selling, user cancelled");
            answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return answer;
        }
        mOrderCount++;
        long purchaseTime = System.currentTimeMillis();
        String orderId = "GPA." + purchaseTime + "-" + mOrderCount;
        String token = "token." + packageName + "." + sku + "." + purchaseTime + "." + mOrderCount;
        String data;
        try {
            data = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        String signature = sign(data);
        // In this stub the purchase is owned as soon as the buy intent is made, before any screen
        // runs, whereas the Play Store records it only once the user completes the purchase. A buy
        // intent that is never launched still blocks the sku with 7.
        mOwned.put(sku, new String[] {data, signature, token});
        Log.i(TAG, "getBuyIntent " + sku + ": sold, " + data);

        Intent screenResult = new Intent("com.android.vending.billing.PURCHASE");
        screenResult.setPackage("com.android.vending");
        screenResult.putExtra("RESPONSE_CODE", RESULT_OK);
        screenResult.putExtra("INAPP_PURCHASE_DATA", data);
        screenResult.putExtra("INAPP_DATA_SIGNATURE", signature);
        // FLAG_UPDATE_CURRENT: a PendingIntent that matches an earlier one takes this one's extras.
        PendingIntent buyIntent = PendingIntent.getActivity(mContext, mOrderCount, screenResult,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", buyIntent);
        return answer;
    }

    /** The owned, not yet consumed purchases with their signatures, in one page. */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        // type and continuationToken are ignored, and no INAPP_CONTINUATION_TOKEN is returned, so
        // all owned purchases come in one answer, where the Play Store pages long lists.
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> dataList = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
            skus.add(owned.getKey());
            dataList.add(owned.getValue()[0]);
            signatures.add(owned.getValue()[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** 0 and the purchase is no longer owned; 8 for a token not owned. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // packageName is ignored here; the token alone picks the purchase.
        Iterator<String[]> it = mOwned.values().iterator();
        while (it.hasNext()) {
            if (it.next()[2].equals(purchaseToken)) {
                it.remove();
                Log.i(TAG, "consumePurchase " + purchaseToken + ": consumed");
                return RESULT_OK;
            }
        }
        Log.i(TAG, "consumePurchase " + purchaseToken + ": not owned");
        return RESULT_ITEM_NOT_OWNED;
    }

    // Base64 SHA1withRSA signature of data's UTF-8 bytes
    private static String sign(String data) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(key);
            sig.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(sig.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
