/*
 * Holds a product id, an order id and a purchase state in final fields set once by the constructor
 * and read through getters.
 */
package jp.melnozo.amber_project_1.billing;

/**
 * One purchase of a product; purchase state 0 means bought.
 */
public final class PurchaseData {
    private final String productId;
    private final String orderId;
    private final int purchaseState;

    public PurchaseData(String productId, String orderId, int purchaseState) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
