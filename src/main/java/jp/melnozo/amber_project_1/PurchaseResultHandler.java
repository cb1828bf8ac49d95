/*
 * Handles a finished purchase. A failure sets pendingRequestCode to -1 and shows either the
 * cancelled dialog or the error dialog. A success for option_item_1 stores the purchase state,
 * unlocks the option and saves the order id, and then the result dialog is shown. Dialogs are
 * posted with runOnUiThread because they must be built on the UI thread.
 */
package jp.melnozo.amber_project_1;

import jp.melnozo.amber_project_1.billing.BillingHelper;
import jp.melnozo.amber_project_1.billing.BillingListener;
import jp.melnozo.amber_project_1.billing.BillingResult;
import jp.melnozo.amber_project_1.billing.PurchaseData;
import jp.melnozo.engine.Preferences;

final class PurchaseResultHandler
  implements BillingListener
{
  private MainActivity activity;
  
  PurchaseResultHandler(MainActivity aActivity)
  {
    activity = aActivity;
  }
  
  @Override
  public final void onPurchaseResult(BillingResult result, PurchaseData purchaseData)
  {
    // A null billing helper drops the result with no dialog.
    if (activity.billing != null) {
      if (result.isFailure()) {
        activity.pendingRequestCode = -1;
        // A user cancel gets its own dialog, and every other failure shows the raw response code.
        if (result.getResponse() == BillingHelper.RESULT_USER_CANCELED) {
          activity.runOnUiThread(new BillingCancelDialogRunnable(activity, activity));
        } else {
          activity.runOnUiThread(new BillingErrorDialogRunnable(activity, activity, result.getResponse()));
        }
        return;
      }
      if (purchaseData.getProductId().equals("option_item_1")) {
        // This sets the code that BillingResultDialogRunnable checks, where 0 shows success with
        // pendingText; for other products the earlier code stays and still decides the dialog.
        activity.pendingRequestCode = purchaseData.getPurchaseState();
        if (activity.pendingRequestCode == 0)
        {
          SceneManager.onOptionPurchased();
          
          Preferences pref = activity.controller.getPrefs();
          pref.setInt("optionState", 1);
          activity.pendingText = purchaseData.getOrderId();
          pref.setString("orderId", activity.pendingText);
        }
      }
      activity.runOnUiThread(new BillingResultDialogRunnable(activity, activity));
    }
  }
}
