/*
 * One callback per finished purchase flow, carrying both the result and the purchase.
 */
package jp.melnozo.amber_project_1.billing;

/** Told how a purchase ended; purchase is null when it failed. */
public interface BillingListener {
    void onPurchaseResult(BillingResult result, PurchaseData purchase);
}
