/*
 * Hides the system UI again when the purchase-cancelled dialog is dismissed without pressing its
 * button, for example by back or an outside tap.
 */
package jp.melnozo.amber_project_1;

import android.content.DialogInterface;

final class BillingCancelCancelListener
  implements DialogInterface.OnCancelListener
{
  private BillingCancelDialogRunnable dialog;
  
  BillingCancelCancelListener(BillingCancelDialogRunnable paramBillingCancelDialogRunnable)
  {
    dialog = paramBillingCancelDialogRunnable;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
	  dialog.activity.hideSystemUI();
  }
}
