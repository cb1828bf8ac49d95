/*
 * Maps product ids to purchases; adding a second purchase of the same product replaces the first.
 */
package jp.melnozo.amber_project_1.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store knows of, by product id.
 */
public final class InventoryData {
    private final Map<String, PurchaseData> purchases = new HashMap<String, PurchaseData>();

    public void addPurchase(PurchaseData purchase) {
        purchases.put(purchase.getProductId(), purchase);
    }

    /** The purchase of the product, or null if it was never bought. */
    public PurchaseData getPurchase(String productId) {
        // An unknown id, null included, gives null.
        return purchases.get(productId);
    }
}
