/*
 * Handles the result of an inventory query: a missing billing helper or a failed query shows an
 * error message code, and otherwise the stored optionState is synced with the purchase of
 * option_item_1 before message 1 is shown.
 */
package jp.melnozo.amber_project_1;

import jp.melnozo.amber_project_1.billing.BillingResult;
import jp.melnozo.amber_project_1.billing.InventoryData;
import jp.melnozo.amber_project_1.billing.InventoryListener;
import jp.melnozo.amber_project_1.billing.PurchaseData;
import jp.melnozo.engine.Preferences;

final class InventoryResultHandler
  implements InventoryListener
{
  private MainActivity activity;
  
  InventoryResultHandler(MainActivity aActivity)
  {
    activity = aActivity;
  }
  
  @Override
  public final void onInventoryResult(BillingResult result, InventoryData data)
  {
    if (activity.billing == null) {
      SceneManager.showMessage(1000);
    } else if (result.isFailure()) {
      SceneManager.showMessage(1002);
    } else {
      PurchaseData purchaseData = data.getPurchase("option_item_1");
      // If the item isn't in the inventory, optionState is left unchanged.
      if (purchaseData != null) {
        // State 0 unlocks the option and raises optionState from 0 to 1, keeping any other nonzero
        // stored value; any other state resets it to 0.
        if (purchaseData.getPurchaseState() == 0)
        {
          SceneManager.onOptionPurchased();
          
          Preferences pref = activity.controller.getPrefs();
          if (pref.getIntValue("optionState", 0) == 0) {
            pref.setInt("optionState", 1);
          }
        }
        else
        {
          activity.controller.getPrefs().setInt("optionState", 0);
        }
      }
      SceneManager.showMessage(1);
    }
  }
}
