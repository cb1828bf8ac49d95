/*
 * Continues billing setup after a query: a failed result shows message 1001, a missing billing
 * helper shows 1000, and success starts an asynchronous inventory query whose result goes to the
 * activity's purchaseCallback.
 */
package jp.melnozo.amber_project_1;

import jp.melnozo.amber_project_1.billing.BillingResult;
import jp.melnozo.amber_project_1.billing.QueryListener;

final class QueryResultHandler
  implements QueryListener
{
  private MainActivity activity;
  
  QueryResultHandler(MainActivity aActivity)
  {
    activity = aActivity;
  }
  
  @Override
  public final void onQueryResult(BillingResult result)
  {
    if (!result.isSuccess()) {
      SceneManager.showMessage(1001);
    } else if (activity.billing == null) {
      SceneManager.showMessage(1000);
    } else {
      activity.billing.queryInventoryAsync(true, null, activity.purchaseCallback);
    }
  }
}
