/*
 * Two sku-keyed maps filled by IabHelper through package-private adders; a later entry for the
 * same sku replaces the earlier one.
 */
package com.lanberix.melrarel.google.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: item details and owned purchases, each by sku.
 */
public class Inventory {
    private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /**
     * Package-private, so only code in this package can create an inventory.
     */
    Inventory() {
    }

    /** Returns the listing details for an in-app product, or null if not queried. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /** Returns a list of all owned purchases. */
    public List<Purchase> getAllPurchases() {
        // Returns a new list on each call, so changing it does not touch the inventory.
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    /** Drops a purchase from this inventory only; the Play Store still owns it until consumed. */
    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
