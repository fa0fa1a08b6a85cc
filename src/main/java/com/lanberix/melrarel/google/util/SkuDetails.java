/*
 * Keeps one item's raw details JSON and extracts only its productId, which is used as the
 * Inventory key.
 */
package com.lanberix.melrarel.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item's details (price, title, ...) as the Play Store lists them, kept as its JSON text.
 */
public class SkuDetails {
    private String mSku;
    private String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        // optString gives "" when productId is missing; invalid JSON throws instead.
        mSku = new JSONObject(mJson).optString("productId");
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
