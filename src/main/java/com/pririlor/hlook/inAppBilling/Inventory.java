package com.pririlor.hlook.inAppBilling;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU, as IabHelper.queryInventory found them.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * The purchase of the given SKU, or null if it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
