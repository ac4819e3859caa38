package ru.dalnoto.shapes.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the user owns, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase p) {
        // A second purchase of the same SKU replaces the first.
        purchases.put(p.getSku(), p);
    }

    /**
     * Returns the purchase of the given SKU, or null when it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
