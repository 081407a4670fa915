// Stand-in for the Google Play in-app billing (v3) Inventory: the purchases and product details a
// query returned. Only the IabHelper stand-in fills it; it never holds SkuDetails.
package com.prilaria.android.billing.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    /** No store, so no product details. */
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public boolean hasDetails(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /** A new mutable list; callers sort it. */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }
}
