package jp.melnozo.amber_project_1.billing;

import android.app.Activity;

import java.util.List;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. Setup succeeds and the
 * store knows of no purchase, so the game stays unpaid; a purchase attempt is answered as cancelled
 * by the user. Only a test may record a purchase, through recordPurchase.
 */
public final class BillingHelper {
    /** The store's code for a purchase the user cancelled. */
    public static final int RESULT_USER_CANCELED = 1;

    private final InventoryData inventory = new InventoryData();

    public void startSetup(QueryListener listener) {
        listener.onQueryResult(new BillingResult(0));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, InventoryListener listener) {
        listener.onInventoryResult(new BillingResult(0), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String productId, int requestCode, BillingListener listener) {
        listener.onPurchaseResult(new BillingResult(RESULT_USER_CANCELED), null);
    }

    /** For tests: the store reports this product as bought from now on. */
    public void recordPurchase(String productId, String orderId) {
        inventory.addPurchase(new PurchaseData(productId, orderId, 0));
    }
}
