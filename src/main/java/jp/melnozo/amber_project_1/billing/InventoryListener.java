/*
 * Receives the store's result together with the purchases it found.
 */
package jp.melnozo.amber_project_1.billing;

/** Told the purchases the store knows of. */
public interface InventoryListener {
    void onInventoryResult(BillingResult result, InventoryData data);
}
