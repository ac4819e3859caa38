/*
 * Parses the billing service's purchase JSON once, in the constructor, into final fields; a
 * missing productId makes the constructor throw JSONException, which IabHelper turns into
 * IABHELPER_BAD_RESPONSE.
 */
package ru.dalnoto.shapes.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the purchase data JSON that the billing service signs.
 */
public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject o = new JSONObject(purchaseData);
        sku = o.getString("productId");
        // A missing state or payload falls back to 0 or the empty string instead of throwing.
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
