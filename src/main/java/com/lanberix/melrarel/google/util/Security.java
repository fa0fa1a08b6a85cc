/*
 * Stateless signature check: decodes the key, verifies the data, and turns every problem into a
 * false result plus an error log.
 */
package com.lanberix.melrarel.google.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature: SHA1withRSA over the purchase data JSON text, with the app's
 * X.509 public key given in base64.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    /**
     * Returns true when signature is a valid signature of signedData under base64PublicKey. Any
     * empty input, a malformed key or signature, or a signature that does not match gives false.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty also treats null as empty, so null inputs stop here.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            MyLog.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // Uses Base64.DEFAULT decoding; bad base64 throws IllegalArgumentException and a bad
            // key InvalidKeySpecException, both caught below.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The UTF-8 bytes must match those that were signed, so signedData is used exactly as
            // received.
            sig.update(signedData.getBytes("UTF-8"));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                MyLog.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (Exception e) {
            MyLog.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
