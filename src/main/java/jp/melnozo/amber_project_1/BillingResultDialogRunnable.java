/*
 * Shows the outcome of a purchase once the purchase handler has stored it on the activity, and
 * restores the hidden system UI after the dialog closes.
 */
package jp.melnozo.amber_project_1;

import android.app.AlertDialog;

import jp.melnozo.graphics2.ResourceHelper;

final class BillingResultDialogRunnable implements Runnable
{
  final MainActivity activity;

  private MainActivity dialogContext;

  BillingResultDialogRunnable(MainActivity aActivity, MainActivity aContext)
  {
    activity = aActivity;

    dialogContext = aContext;
  }

  @Override
  public final void run()
  {
    // pendingRequestCode 0 means the stored purchase state was 0, and pendingText then holds the
    // order id shown in the success message; any other value shows the cancelled title and
    // message.
    if (activity.pendingRequestCode == 0)
    {
      new AlertDialog.Builder(dialogContext).setTitle(ResourceHelper.getString(R.string.billing_success_title)).setMessage(ResourceHelper.getStringWithArg(R.string.billing_success_msg, activity.pendingText)).setPositiveButton(17039370, new BillingResultOkListener(this)).setOnCancelListener(new BillingResultCancelListener(this)).create().show();
    } else {
      new AlertDialog.Builder(dialogContext).setTitle(ResourceHelper.getString(R.string.billing_cancel_title)).setMessage(ResourceHelper.getString(R.string.billing_cancel_msg)).setPositiveButton(17039370, new BillingResultOkListener(this)).setOnCancelListener(new BillingResultCancelListener(this)).create().show();
    }
  }
}
