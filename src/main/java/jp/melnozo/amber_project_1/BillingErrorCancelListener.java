/*
 * Hides the system UI again when the billing error dialog is dismissed without its button, for
 * example by back or an outside tap.
 */
package jp.melnozo.amber_project_1;

import android.content.DialogInterface;

final class BillingErrorCancelListener
  implements DialogInterface.OnCancelListener
{
  private BillingErrorDialogRunnable dialog;
  
  BillingErrorCancelListener(BillingErrorDialogRunnable paramBillingCancelDialogRunnable)
  {
    dialog = paramBillingCancelDialogRunnable;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
	  dialog.activity.hideSystemUI();
  }
}
