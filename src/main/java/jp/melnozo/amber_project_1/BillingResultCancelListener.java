/*
 * Hides the system UI again when the purchase result dialog is dismissed without its button, for
 * example by back or an outside tap.
 */
package jp.melnozo.amber_project_1;

import android.content.DialogInterface;

final class BillingResultCancelListener
  implements DialogInterface.OnCancelListener
{
  private BillingResultDialogRunnable dialog;
  
  BillingResultCancelListener(BillingResultDialogRunnable paramBillingResultDialogRunnable)
  {
    dialog = paramBillingResultDialogRunnable;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
	  dialog.activity.hideSystemUI();
  }
}
