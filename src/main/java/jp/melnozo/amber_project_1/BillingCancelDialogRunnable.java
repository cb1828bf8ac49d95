/*
 * Shows the purchase-cancelled alert; its button and its cancel path both go to listeners that
 * hide the system UI through the shared activity field.
 */
package jp.melnozo.amber_project_1;

import android.app.AlertDialog;

import jp.melnozo.graphics2.ResourceHelper;

final class BillingCancelDialogRunnable
  implements Runnable
{
  final MainActivity activity;
  private MainActivity dialogContext;
  
  BillingCancelDialogRunnable(MainActivity aActivity, MainActivity aContext)
  {
    activity = aActivity;
    
    dialogContext = aContext;
  }
  
  @Override
  public final void run()
  {
    // Builds and shows a dialog, so it must run on the UI thread; dialogContext supplies the
    // dialog's context, and the listeners use activity.
    new AlertDialog.Builder(dialogContext).setTitle(ResourceHelper.getString(R.string.billing_cancel_title)).setMessage(ResourceHelper.getString(R.string.billing_cancel_msg)).setPositiveButton(17039370, new BillingCancelOkListener(this)).setOnCancelListener(new BillingCancelCancelListener(this)).create().show();
  }
}
